package altera.ipbu.flowbase.exceptions;

/**
 * An illegal width or range of a port or vector.
 */
public class NetlistInvalidWidthException extends Exception
{
	public NetlistInvalidWidthException(String message)
	{
		super(message);
	}
}
