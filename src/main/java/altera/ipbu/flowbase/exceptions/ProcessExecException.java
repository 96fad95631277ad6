package altera.ipbu.flowbase.exceptions;

/**
 * An external process failed to execute.
 */
public class ProcessExecException extends Exception
{
	public ProcessExecException(String message)
	{
		super(message);
	}
}
