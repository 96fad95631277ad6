package altera.ipbu.flowbase.flowmanager.events;

/** Receives the output of a child process. */
public interface ProcessListener
{
	void dataReceived(ProcessEvent event);
}
