package altera.ipbu.flowbase.exceptions;

/**
 * The user cancelled the generation.
 */
public class UserCancelException extends Exception
{
	public UserCancelException()
	{
		super();
	}

	public UserCancelException(String message)
	{
		super(message);
	}
}
