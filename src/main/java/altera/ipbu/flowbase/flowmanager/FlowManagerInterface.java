/*
 * Declares the flow manager that other code reaches for the state machine, resource manager, UI,
 * plugin synchronizer and frames, and for run settings such as directories, HDL type, core name
 * and mode flags. It also declares method calls named by string (dueMethod, dueEvent,
 * processDueEvents) and runs of external commands or Quartus Tcl. Those runs hand their output to
 * a ProcessListener as ProcessEvent objects, each a chunk of stdout or stderr whose tokens are its
 * non-empty lines.
 */
package altera.ipbu.flowbase.flowmanager;

import altera.ipbu.flowbase.ObjectFactoryInterface;
import altera.ipbu.flowbase.SOPCBuilderObject;
import altera.ipbu.flowbase.flowmanager.events.ProcessListener;
import altera.ipbu.flowbase.plugin.PluginSynchronizer;
import altera.ipbu.flowbase.plugin.PluginUIInterface;
import altera.ipbu.flowbase.plugin.SpecialPluginFrameInterface;

import java.io.File;

/** The flow manager: run settings, directories, shared objects, deferred calls and external processes. */
public interface FlowManagerInterface extends FlowManagerController, ObjectFactoryInterface
{
	FlowManagerContainerInterface getFlowManagerContainer();
	StateMachineInterface getStateMachine();
	ApplicationResourceManagerInterface getApplicationResourceManager();
	FlowManagerUIInterface getFlowManagerUIInterface();
	PluginSynchronizer getPluginSynchronizer();
	SOPCBuilderObject getSOPCBuilderObject();
	SpecialPluginFrameInterface createPluginFrame(PluginUIInterface plugin) throws Exception;
	void registerThread(Thread thread, boolean stopTimeNow);

	String getNetlistTop();
	String getCoreName();
	String getHdlType();
	String getLegalHdlType();
	String getVersion();
	/**
	 * Also declared on ApplicationResourceManagerInterface, which getApplicationResourceManager
	 * returns.
	 */
	String getManifestValue(String key);
	String getScriptFile();
	String getCommandFile();
	String[] getCommandPrivates();
	String getProjectDirectory();
	String getOutputDirectory();
	String getCoreDirectory();
	String getLibDirectory();
	String getPerlLibDirectory();
	String getFlowDirectory();
	String getDSPBuilderDir();
	String getQuartusRootDir() throws Exception;

	boolean isDebugMode();
	boolean isVerboseMode();
	boolean isSilentMode();
	boolean isServiceMode();
	boolean isHiddenMode();
	boolean isEditMode();
	boolean isPtf();
	boolean isMegaWizard2();
	boolean isMegafunction();
	boolean isWebWizard();
	boolean isOpenCorePlus();
	boolean isEperlLoaded();
	boolean isUnderSOPCBuilder();
	boolean isUnderDSPBuilder();
	boolean isUnderJBuilder();

	void reportError(String message, int messageType, boolean mustStop);
	void dumpParameters();
	/**
	 * The method is named by a string that the compiler never checks against the source object's
	 * methods, so renaming that method also means changing every caller's string.
	 */
	void dueMethod(Object source, String methodName) throws Exception;
	void dueMethod(Object source, String methodName, Object arguments[]) throws Exception;
	void dueEvent(Object source, String methodName, Object arguments[]) throws Exception;
	void processDueEvents();
	/**
	 * The handler gets output chunks marked by isStdErr, so stdout and stderr can be told apart.
	 */
	int runQuartusTcl(String command, File procDir, ProcessListener handler) throws Exception;
	int runThreadedSystemCommand(String command, File procDir, ProcessListener handler, boolean trackedThread) throws Exception;
	void killProcess();
}
