package altera.ipbu.flowbase.flowmanager;

import altera.ipbu.flowbase.BaseInterface;

import java.io.PrintStream;

/** A print stream that sends what it gets to its listeners; it can take the place of System.out/err. */
public abstract class DebugInterface extends PrintStream implements BaseInterface
{
	/** The console stream as it was before any debug object redirected it. */
	public static final PrintStream System_Out = System.out;

	protected DebugInterface()
	{
		super(System_Out);
	}

	public abstract void setDebugFile(String path);
	public abstract void enable(boolean enable);
	public abstract void setCaptureStdErr(boolean capture);
	public abstract void setCaptureStdOut(boolean capture);
	public abstract void setEnableStdErr(boolean enable);
	public abstract void setEnableStdOut(boolean enable);
	public abstract void addListener(PrintStream listener);
	public abstract void removeListener(PrintStream listener);
}
