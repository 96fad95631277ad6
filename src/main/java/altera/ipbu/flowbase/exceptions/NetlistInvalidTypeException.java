package altera.ipbu.flowbase.exceptions;

/**
 * A netlist section or value of the wrong type was supplied.
 */
public class NetlistInvalidTypeException extends Exception
{
	public NetlistInvalidTypeException(String message)
	{
		super(message);
	}

	/**
	 * Throws a new NetlistInvalidTypeException.
	 * @param message the message.
	 * @throws NetlistInvalidTypeException always.
	 */
	public static void throwNetlistInvalidTypeException(String message) throws NetlistInvalidTypeException
	{
		throw new NetlistInvalidTypeException(message);
	}

	/**
	 * Throws a new NetlistInvalidTypeException with a default message.
	 * @throws NetlistInvalidTypeException always.
	 */
	public static void throwNetlistInvalidTypeException() throws NetlistInvalidTypeException
	{
		throw new NetlistInvalidTypeException("Invalid netlist type");
	}
}
