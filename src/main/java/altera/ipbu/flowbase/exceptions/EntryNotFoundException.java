package altera.ipbu.flowbase.exceptions;

/**
 * A named entry (object id, netlist entry, document ...) was not found.
 */
public class EntryNotFoundException extends Exception
{
	public EntryNotFoundException(String message)
	{
		super(message);
	}

	/**
	 * Throws a new EntryNotFoundException.
	 * @param message the message.
	 * @throws EntryNotFoundException always.
	 */
	public static void throwEntryNotFoundException(String message) throws EntryNotFoundException
	{
		throw new EntryNotFoundException(message);
	}
}
