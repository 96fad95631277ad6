package altera.ipbu.flowbase.exceptions;

/**
 * A vector literal that does not match its radix.
 */
public class NetlistInvalidRadixException extends Exception
{
	public NetlistInvalidRadixException(String message)
	{
		super(message);
	}
}
