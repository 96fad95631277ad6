/*
 * Single access point handed to plugins and wizards: each getter and factory forwards to the flow
 * manager given at construction, to its state machine or to its directories. The model and netlist
 * are looked up again on every call through the state machine's next-generation object
 * "ModelBaseClass", so they follow whatever model the state machine holds at that moment. The path
 * helpers join a relative name to the core, flow or project directory, and linkJNI binds nothing.
 */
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

import java.io.File;

/**
 * The shared objects hub: answers everything by delegating to the flow manager.
 */
public class FLOWBASE implements SharedObjectsInterface
{
	/**
	 * Every method except linkJNI reads through this field, so a null flow manager makes them
	 * throw NullPointerException.
	 */
	private FlowManagerInterface	m_flowManager;

	/**
	 * Constructor.
	 * @param flowManager the flow manager that owns this hub.
	 */
	public FLOWBASE(FlowManagerInterface flowManager)
	{
		m_flowManager = flowManager;
	}

	public FlowManagerInterface getFlowManager()
	{
		return m_flowManager;
	}

	public Object createObject(String id) throws Exception
	{
		return m_flowManager.createObject(id, true);
	}

	public ApplicationResourceManagerInterface getAppResource()
	{
		return m_flowManager.getApplicationResourceManager();
	}

	public NetlistInterface getNetlist()
	{
		// Throws NullPointerException when the state machine has no model object.
		return getModel().getNetlist();
	}

	public ModelBaseClass getModel()
	{
		// Throws ClassCastException if the next-generation object is not a ModelBaseClass.
		return (ModelBaseClass) m_flowManager.getStateMachine().getNextGenerationObject("ModelBaseClass");
	}

	public PluginSynchronizer getPluginManager()
	{
		return m_flowManager.getPluginSynchronizer();
	}

	public UserDataInterface getWizardData()
	{
		return m_flowManager.getStateMachine().getWizardDataObject();
	}

	public FlowManagerUIInterface getFlowManagerUI()
	{
		return m_flowManager.getFlowManagerUIInterface();
	}

	public SpecialPluginFrameInterface createPluginFrame(PluginUIInterface plugin) throws Exception
	{
		return m_flowManager.createPluginFrame(plugin);
	}

	public PluginFrameInterface createFrame(PluginUIInterface plugin) throws Exception
	{
		return m_flowManager.createFrame(plugin, false);
	}

	public void registerThread(Thread thread, boolean stopTimeNow)
	{
		m_flowManager.registerThread(thread, stopTimeNow);
	}

	public void registerFrame(PluginFrameInterface frame)
	{
		m_flowManager.registerFrame(frame);
	}

	public void unregisterFrame(PluginFrameInterface frame)
	{
		m_flowManager.unregisterFrame(frame);
	}

	/**
	 * linkJNI.
	 * The native methods live in the eperl library, which does not exist on these machines:
	 * binding always fails.
	 * @return int -1 (failure).
	 */
	public int linkJNI(ClassLoader loader, String jniClassName)
	{
		return -1;
	}

	public String getCoreFilePath(String relativePath)
	{
		String	dir = m_flowManager.getCoreDirectory();
		// A URL core directory is joined as text with a forward slash, because File would collapse
		// its double slash and, on Windows, turn its slashes into backslashes; for example,
		// directory D and name a/b.ptf become D/a/b.ptf.
		if (StaticValues.isURL(dir))
			return dir + "/" + relativePath;
		// A plain directory is joined with File, so the platform separator is used.
		return new File(dir, relativePath).getPath();
	}

	public String getFlowFilePath(String relativePath)
	{
		return new File(m_flowManager.getFlowDirectory(), relativePath).getPath();
	}

	public String getProjectFilePath(String fileName)
	{
		return new File(m_flowManager.getProjectDirectory(), fileName).getPath();
	}
}
