package altera.ipbu.flowbase;

import altera.ipbu.flowbase.flowmanager.ApplicationResourceManagerInterface;
import altera.ipbu.flowbase.flowmanager.FlowManagerInterface;
import altera.ipbu.flowbase.flowmanager.FlowManagerUIInterface;
import altera.ipbu.flowbase.flowmanager.UserDataInterface;
import altera.ipbu.flowbase.netlist.NetlistInterface;
import altera.ipbu.flowbase.netlist.model.ModelBaseClass;
import altera.ipbu.flowbase.plugin.PluginFrameInterface;
import altera.ipbu.flowbase.plugin.PluginSynchronizer;
import altera.ipbu.flowbase.plugin.PluginUIInterface;
import altera.ipbu.flowbase.plugin.SpecialPluginFrameInterface;

/**
 * The hub of shared objects handed to every plugin and component.
 */
public interface SharedObjectsInterface
{
	FlowManagerInterface getFlowManager();

	/**
	 * createObject.
	 * Creates an object from an interface id (looked up in the manifest) or a class name.
	 * @param id the id or class name.
	 * @return Object the new object.
	 * @throws Exception when the object cannot be created.
	 */
	Object createObject(String id) throws Exception;

	ApplicationResourceManagerInterface getAppResource();

	NetlistInterface getNetlist();

	ModelBaseClass getModel();

	/**
	 * Named getPluginManager, but it returns the PluginSynchronizer.
	 */
	PluginSynchronizer getPluginManager();

	UserDataInterface getWizardData();

	FlowManagerUIInterface getFlowManagerUI();

	/**
	 * Creates a dialog-style frame for the plugin, which can wrap an outside window or take an
	 * owner; throws when it can't be built.
	 */
	SpecialPluginFrameInterface createPluginFrame(PluginUIInterface plugin) throws Exception;

	/**
	 * Creates an ordinary frame for the plugin; throws when it can't be built.
	 */
	PluginFrameInterface createFrame(PluginUIInterface plugin) throws Exception;

	void registerThread(Thread thread, boolean stopTimeNow);

	/**
	 * Adds the frame to those the hub tracks; unregisterFrame removes it again.
	 */
	void registerFrame(PluginFrameInterface frame);

	void unregisterFrame(PluginFrameInterface frame);

	/**
	 * linkJNI.
	 * Binds the native methods of the eperl library to a class.
	 * @param loader the loader of the class.
	 * @param jniClassName the class name in JNI form, e.g. "altera/ipbu/flowbase/perl/ePerlJNI".
	 * @return int 0 on success.
	 */
	int linkJNI(ClassLoader loader, String jniClassName);

	/** @return String the path of relativePath in the core directory. */
	String getCoreFilePath(String relativePath);

	/** @return String the path of relativePath in the flow directory. */
	String getFlowFilePath(String relativePath);

	/** @return String the path of fileName in the project (generation) directory. */
	String getProjectFilePath(String fileName);
}
