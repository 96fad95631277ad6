package altera.ipbu.flowbase.flowmanager.events;

import java.util.StringTokenizer;

/** One chunk of a child process's stdout or stderr; its tokens are the chunk's non-empty lines. */
public class ProcessEvent extends StringTokenizer
{
	protected boolean m_isStdErr;

	public ProcessEvent(boolean isStdErr, String text)
	{
		super(text, "\r\n");
		m_isStdErr = isStdErr;
	}

	public boolean isStdErr()
	{
		return m_isStdErr;
	}
}
