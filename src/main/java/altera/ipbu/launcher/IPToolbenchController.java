package altera.ipbu.launcher;

/**
 * Termination handler of a host that launches IP Toolbench.
 */
public interface IPToolbenchController
{
	/**
	 * terminate.
	 * Ends the IP Toolbench session.
	 * @param exitCode exit status.
	 */
	void terminate(int exitCode);
}
