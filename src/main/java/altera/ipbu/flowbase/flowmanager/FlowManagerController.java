package altera.ipbu.flowbase.flowmanager;

import altera.ipbu.flowbase.ObjectFactoryInterface;
import altera.ipbu.flowbase.exceptions.EntryNotFoundException;
import altera.ipbu.flowbase.plugin.PluginFrameInterface;
import altera.ipbu.flowbase.plugin.PluginUIInterface;

/** The host side of the flow manager: creates objects and frames, ends the program, passes on generation messages. */
public interface FlowManagerController
{
	/**
	 * The result is an ObjectFactoryInterface, so callers ask it for a role with
	 * getNextGenerationObject; an unknown id throws EntryNotFoundException.
	 */
	ObjectFactoryInterface createObject(String id, boolean attach) throws EntryNotFoundException;
	PluginFrameInterface createFrame(PluginUIInterface plugin, boolean special) throws Exception;
	void registerFrame(PluginFrameInterface frame);
	void unregisterFrame(PluginFrameInterface frame);
	void terminate(int exitCode);
	void receiveGenerateTimeMessages(String message);
}
