package altera.ipbu.flowbase.flowmanager;

import altera.ipbu.flowbase.plugin.PluginFrameInterface;

/** The main window of the flow manager. */
public interface FlowManagerContainerInterface extends PluginFrameInterface
{
	/**
	 * Window controls of the main window, which is itself a plugin frame.
	 */
	void minimize();
	void restore();
	void close();
}
