package altera.ipbu.flowbase.flowmanager;

import altera.ipbu.flowbase.BaseInterface;
import altera.ipbu.flowbase.plugin.PluginSpecialInterface;

/** The flow manager as seen by the plugin that hosts it. */
public interface FlowManagerFrontEndInterface extends BaseInterface
{
	/**
	 * Gives the front end the plugin that hosts it.
	 */
	void setFlowManagerPlugin(PluginSpecialInterface plugin);
	void activate();
	void deactivate();
}
