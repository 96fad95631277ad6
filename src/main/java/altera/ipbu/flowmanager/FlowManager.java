package altera.ipbu.flowmanager;

import altera.ipbu.flowbase.BaseInterface;
import altera.ipbu.flowbase.DATABASE;
import altera.ipbu.flowbase.FLOWBASE;
import altera.ipbu.flowbase.FlowConstants;
import altera.ipbu.flowbase.ObjectFactoryInterface;
import altera.ipbu.flowbase.SOPCBuilderObject;
import altera.ipbu.flowbase.SharedAccessInterface;
import altera.ipbu.flowbase.StaticValues;
import altera.ipbu.flowbase.controls.WLabel;
import altera.ipbu.flowbase.controls.WPanel;
import altera.ipbu.flowbase.exceptions.EntryNotFoundException;
import altera.ipbu.flowbase.flowmanager.ApplicationResourceManagerInterface;
import altera.ipbu.flowbase.flowmanager.DebugInterface;
import altera.ipbu.flowbase.flowmanager.FlowManagerContainerInterface;
import altera.ipbu.flowbase.flowmanager.FlowManagerController;
import altera.ipbu.flowbase.flowmanager.FlowManagerFrontEndInterface;
import altera.ipbu.flowbase.flowmanager.FlowManagerInterface;
import altera.ipbu.flowbase.flowmanager.FlowManagerUIInterface;
import altera.ipbu.flowbase.flowmanager.StateMachineInterface;
import altera.ipbu.flowbase.flowmanager.UserDataInterface;
import altera.ipbu.flowbase.flowmanager.events.ProcessEvent;
import altera.ipbu.flowbase.flowmanager.events.ProcessListener;
import altera.ipbu.flowbase.plugin.PluginFrameInterface;
import altera.ipbu.flowbase.plugin.PluginSpecialInterface;
import altera.ipbu.flowbase.plugin.PluginSynchronizer;
import altera.ipbu.flowbase.plugin.PluginUIInterface;
import altera.ipbu.flowbase.plugin.SpecialPluginFrameInterface;
import altera.ipbu.flowmanager.defaultpack.DefaultDebugObject;
import altera.ipbu.launcher.IPClassLoader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JWindow;

public class FlowManager extends Thread implements FlowManagerInterface,
	FlowManagerFrontEndInterface, BaseInterface, ProcessListener
{
	protected DebugInterface		m_debugObject;									// Debug object
	protected StateMachineInterface	m_stateMachine			= null;					// Instance of the state machine
	protected String				m_szFlowManagerDir		= null;					// Plugin directory, used to search for plugins and other files
	protected String				m_szWizardName			= null;					// Wizard Name
	protected String				m_szWizardJar			= null;					// Wizard jar
	protected String				m_szJarManifest			= null;					// Hold the path to the manifest file of JAR
	protected String				m_szDSPBuilderDir		= null;					// Hold the path to the DSP Builder
    protected int					m_nDebugLevel			= 0;					// Debug level (0 = off, >0 = on)
	protected boolean				m_bUnderJBuilder		= false;				// Under JBuilder
	protected String				m_szOutputDir			= FlowConstants.USER_DIR;	// Directory to output files
	protected String				m_szJavaDir				= null;                 // Java executable path
	protected String				m_szCommandFile			= null;					// Command File
	protected String				m_szQuartusRootDir		= null;					// QUARTUS_ROOTDIR
	protected String				m_szScriptFile			= null;					// Script file
	protected String				m_szCoreDir				= null;					// Home directory of the core
	protected String				m_szLibDir				= null;					// Lib directory where common files are stored.
	protected String				m_szPerlLibDir			= null;					// Perl Lib directory
	protected String				m_szNetlistTop			= null;					// Netlist top
	protected String				m_szHdlType				= "VHDL";				// Hdl Type
	protected String				m_szPTFFile				= null;					// PTF File
	protected String				m_szTempDir				= null;					// Temp directory art startup
	protected String				m_szVersion				= "1.2.0-local";

//	BOOLEANS
	protected boolean				m_bSilentMode			= false;				// Silent mode
	protected boolean				m_bServiceMode			= false;				// Service Mode
	protected boolean				m_bHiddenMode			= false;				// Hidden
	protected boolean				m_bHideSplash			= false;				// Hide splash screen
	protected boolean				m_bWriteOutPtf			= false;				// Write the out only ptf for debugging purposes.
	protected boolean				m_bVerboseMode			= false;
	protected boolean				m_bWizardName			= false;				// True if wizard name is given.
	protected boolean				m_bDSPBuilder			= false;				// Under DSP-Builder
	protected boolean				m_bSOPCBuilder			= false;				// Called from SOPC Builder
	protected boolean				m_bOpenCorePlus			= false;				// OpenCorePlus
	protected boolean				m_bLoadePerl			= true;					// Load the ePerl library
	protected boolean               m_bMegafunction         = false;                // Megafunction
	protected SOPCBuilderObject		m_sopcCmdLine			= null;					// SOPC Builder command line arguments

	protected boolean				m_bNewVariation			= false;				// Create a new variation


	private ApplicationResourceManagerInterface	m_classManager		= null;				// Class Loader
	private FlowManagerUIInterface				m_flowManagerUI		= null;				// Flow Manager UI
	private PluginSynchronizer					m_pluginSynchronizer	= null;			// Plugin Synchronizer Object
	private PluginSpecialInterface				m_flowManagerPlugin		= null;			// Flow Manager As Plugin

	protected Hashtable							m_threadTable			= new Hashtable(10);	// List of all threads.
	protected Vector							m_commandPrivates		= new Vector(10);		// Array for all command resources
	protected Vector							m_dueMethods			= new Vector(10);		// Array For all method to get executed later
	/**
	 * Events for the dispatcher thread; added under the vector's lock and removed by run after
	 * execution.
	 */
	protected Vector							m_dueEvents				= new Vector(10);
	protected Vector							m_pluginFrames			= new Vector(24);       // Vector containing references to different plugin frames
    protected Vector							m_objectList			= new Vector(15);		// Vector that contain list of objects.
	/**
	 * Parallel to m_pluginFrames: entry i holds the saved state of frame i while the window is
	 * iconified.
	 */
	protected Vector							m_frameStates			= new Vector(15);		// Stack for storing the state of the plugin frames.
	protected Vector							m_processVector			= new Vector(5);		// Vector of pending Sub process
	protected Vector							m_processThreadVector	= new Vector(5);		// Vector holding all threads that launch sub processes
    protected FLOWBASE							OBJBASE;										// Shared object class
	protected JWindow							m_splashWindow			= null;					// Splash window
	protected JProgressBar						m_progressBar			= new JProgressBar(0,100);	// Progress Bar
	private FlowManagerController				m_controller;

	/**
	 * Killable threads are interrupted during uninitialize; the others are joined until they end.
	 */
	private class ThreadStruct
	{
		private Thread	m_thread;
		private boolean	m_killable;

		private ThreadStruct(Thread thread,boolean killable)
		{
			m_thread		= thread;
			m_killable		= killable;
		}

		private Thread getThread()
		{
			return m_thread;
		}

		private boolean isKillable()
		{
			return m_killable;
		}

	}

	/**
	 * Runs one command in the user.dir directory as an untracked process, so killProcess does not
	 * see it. An exception or a non-zero exit is logged and shown without stopping the flow.
	 */
	private class threadExec implements Runnable
	{
		String	m_command;
		Process	m_proc;
		int		m_result = 0;

		/**
		 * Constructor.
		 * @param command String
		 */
		public threadExec(String command)
		{
			m_command		= command;
		}

		/**
		 * run.
		 * runs the thread ad executes a system command.
		 */
		public void run()
		{
			try
			{
				File	procDir = new File( System.getProperty("user.dir") );
				m_result = runThreadedSystemCommand(m_command, procDir, null, false);
			}
			catch (Exception e)
			{
				reportError("<HTML><B>Failed to launch external program</B><BR>" + m_command+"</HTML>",
							JOptionPane.ERROR_MESSAGE, false);
				System.err.println("ERROR FM-15: Exception during system command execution "+ m_command);
				e.printStackTrace(System.err);
				return;
			}
			if ( m_result != 0 )
			{
				System.err.println("ERROR FM-8: Failed to execute " + m_command );
				reportError("<HTML><B>Failed to launch external program</B><BR>" + m_command+"</HTML>",
							JOptionPane.ERROR_MESSAGE, false);
			}
		}
	}

	private class DueMethod
	{
		private Method	method;					// Due method
		private Object	source;					// Method source
		private Object	arguments[];			// Method argument

		private DueMethod(Object sourceObject, Method methodObject, Object args[])
		{
			method		= methodObject;
			source		= sourceObject;
			arguments	= args;
		}

		private void execute() throws Exception
		{
			method.invoke(source, arguments );
		}
	}

	/**
	 * Constructor.
	 */
  	public FlowManager()
  	{
		OBJBASE = new FLOWBASE(this);
  	}

  	/**
  	 * Sets the plugin interface of the flow manager and passes it the shared objects.
  	 * @param pluginInterface the plugin interface.
  	 */
  	public void setFlowManagerPlugin(PluginSpecialInterface pluginInterface)
  	{
		m_flowManagerPlugin = pluginInterface;
		((SharedAccessInterface) m_flowManagerPlugin).setSharedObjects( OBJBASE );
  	}

  	/**
  	 * setFlowManagerController.
  	 * @param controller the Controller.
  	 */
  	public void setFlowManagerController(FlowManagerController controller)
  	{
		m_controller = controller;
  	}

  	/**
  	 * Tests if this flow is caleld by megawizard2.
  	 * @return boolean is calld by megawizard2.
  	 */
  	public boolean isCalledFromMegaWizard2()
  	{
		return ((FlowManagerMain) m_controller).isCalledFromMegaWizard2();
  	}

  	/**
  	 * Get the plugin interface.
  	 * @return PluginSpecialInterface the plugin interface.
  	 */
  	protected PluginSpecialInterface getFlowManagerPlugin()
  	{
		return m_flowManagerPlugin;
  	}


	/**
	 * Load the entire system.
	 * LoadSystem assume that the plugin already have references to all such things about the system
	 * in the containers. The plugin should have the referenced pass on to the flow manager by the time
	 * this method is called.
	 * @throws Exception .
	 */
	protected void load() throws Exception
	{
		// Command-line flags are parsed first because the splash, debug and directory steps below
		// depend on them. The jars are added before the context class loader is switched, and
		// addLibrarianJar and addWizardJar both need m_classManager, which initialize sets before
		// calling load.
		handleCommandlineParameters( getFlowManagerPlugin().getCommandArguments() );
		if (!isSilentMode())
	  	   	if (!isSplashDisabled())
	  	   		loadSplashScreen();

		m_debugObject		= new DefaultDebugObject();
		// For a wizard named "fir" the debug file is <debug directory>/fir_d.txt.
		m_debugObject.setDebugFile(getDebugDirectory() + FlowConstants.FILE_SEPARATOR +
									m_szWizardName + "_d" + ".txt" );
		m_debugObject.enable( isDebugMode() );

		createProjectDir();
		addLibrarianJar();
		addWizardJar();

		// Base of the framework is in place, flow manager should now override
		Thread.currentThread().setContextClassLoader(m_classManager.getApplicationClassLoader());
	}

	/**
	 * Gets the flow manager container that was passed when this plugin was creaeted.
	 * @return FlowManagerContainerInterface the flow manager container.
	 */
	public FlowManagerContainerInterface getFlowManagerContainer()
	{
		return getFlowManagerPlugin().getFlowManagerContainer();
	}

  	/**
  	 * getApplicationResourceManager.
  	 * @return ApplicationResourceManagerInterface.
  	 */
	public ApplicationResourceManagerInterface getApplicationResourceManager()
	{
		return m_classManager;
	}

    /**
     * getFlowManagerUIInterface.
     * @return FlowManagerUIInterface.
     */
    public FlowManagerUIInterface getFlowManagerUIInterface()
    {
	   return m_flowManagerUI;
    }
  	/**
  	 * getStateMachine.
  	 * @return StateMachineInterface.
  	 */
	public StateMachineInterface getStateMachine()
	{
		return m_stateMachine;
	}
  	/**
  	 * getDebugObject.
  	 * @return DebugInterface.
  	 */
	public DebugInterface getDebugObject()
	{
		return m_debugObject;
	}

  	/**
  	 * getPluginSynchronizer.
  	 * @return PluginSynchronizer.
  	 */
	public PluginSynchronizer getPluginSynchronizer()
	{
		return m_pluginSynchronizer;
	}
	/**
	 * getNextGenerationObject.
	 * Implementation of getNextGenerationObject in ObjectFactoryInterface.
	 * @param objectID an id to define the type of object.
	 * @return Object the requested object.
	 */
  	public Object getNextGenerationObject(String objectID)
  	{
	  	// Ids must match exactly; an unknown id yields null.
	  	if (objectID.equals("FlowManagerInterface"))
			return this;
		if (objectID.equals("StateMachineInterface"))
			return getStateMachine();
		if (objectID.equals("FlowManagerContainerInterface"))
			return getFlowManagerContainer();
		if (objectID.equals("FlowManagerFrontEndInterface"))
			return this;
		if (objectID.equals("PluginSynchronizer"))
			return getPluginSynchronizer();
		if (objectID.equals("ApplicationResourceManagerInterface"))
			return getApplicationResourceManager();
		if (objectID.equals("DebugInterface"))
			return getDebugObject();
		if (objectID.equals("PluginSpecialInterface"))
			return getFlowManagerPlugin();
		if (objectID.equals("BaseInterface"))
			return this;

		return null;
  	}

  	/**
  	 * getCommandPrivates.
  	 * @return String[] list of all command line parameters that are not intended for the flowManager.
  	 */
	public String[] getCommandPrivates()
	{
		// With no private arguments this returns null, not an empty array.
		if (m_commandPrivates.size()>0)
		{
			String	temp[] = new String[m_commandPrivates.size()];
			for (int i=0; i<temp.length;i++)
				temp[i] = (String) m_commandPrivates.get(i);
			return temp;
		}
		else
			return null;
	}

	/**
	 * Process command-line parameters.
	 * @param szArgs array of arguments.
	 */
	protected void handleCommandlineParameters(String szArgs[])
	{
		// Every argument starting with '-' is first stored as a private argument. Switches
		// consumed by the flow manager are removed again, while value options such as -flow_dir:
		// stay visible to getCommandPrivates and the SOPC object. The value offset is the option
		// name length plus 2, skipping the '-' and the ':'. For example, "-flow_dir:/x" gives 8 +
		// 2 = 10 and the value "/x". Matching ignores case for most options, but the value keeps
		// its original case.
		boolean	bDebugOff = false;
		for (int i=0; i<szArgs.length; i++)
		{
			if (szArgs[i].startsWith("-"))
			{
				m_commandPrivates.add(szArgs[i]);
				if (szArgs[i].toLowerCase().startsWith("-flow_dir:"))
				{
					m_szFlowManagerDir = szArgs[i].substring("flow_dir".length()+2);
				}
				else if (szArgs[i].toLowerCase().startsWith("-wizard:"))
				{
					String	szTemp = szArgs[i].substring("wizard".length()+2);

					// intention here is to supply the path details and be able to supply the MANIFEST value
					// to the ApplicationResourceManager
					int	index = szTemp.lastIndexOf('/');
					if (index != -1)
					{
						m_szJarManifest = szTemp;
						szTemp          = szTemp.substring(index+1);
					}
					m_bWizardName = true;
					m_szWizardName = szTemp;
				}
				else if (szArgs[i].toLowerCase().startsWith("-wizard_file:"))
				{
					processWizardFile(szArgs[i].substring("wizard_file".length()+2));
				}
				else if (szArgs[i].toLowerCase().equals("-n"))
				{
					m_bNewVariation = true;
					m_commandPrivates.remove(szArgs[i]);
				}
				else if (szArgs[i].toLowerCase().equals("-silent"))
				{
					m_bSilentMode = true;
					m_commandPrivates.remove(szArgs[i]);
				}
				else if (szArgs[i].toLowerCase().equals("-megafunction"))
				{
				    m_bMegafunction = true;
				    m_commandPrivates.remove(szArgs[i]);
				}
				else if (szArgs[i].toLowerCase().equals("-service"))
				{
					m_bServiceMode = true;
					m_commandPrivates.remove(szArgs[i]);
				}
				else if (szArgs[i].toLowerCase().equals("-ptf"))
				{
					m_bWriteOutPtf = true;
					m_commandPrivates.remove(szArgs[i]);
				}
				else if (szArgs[i].toLowerCase().equals("-hide_iptb"))
				{
					m_bHiddenMode = true;
					m_commandPrivates.remove(szArgs[i]);
				}
				else if (szArgs[i].toLowerCase().startsWith("-debug:"))
				{
					m_nDebugLevel = StaticValues.getInteger( szArgs[i].substring("debug".length()+2) );
					// Only an explicit -debug:0 arms the debug.txt check below. With no -debug
					// option the level stays 0 without that check.
					bDebugOff = (m_nDebugLevel == 0);
					FlowConstants.CURRENT_DEBUG_LEVEL = m_nDebugLevel;
				}
				else if (szArgs[i].toLowerCase().startsWith("-verbose"))
				{
					// A bare "-verbose" (8 characters, not more than 7 + 1) turns verbose on. A
					// longer form such as "-verbose:false" has its value parsed as a boolean
					// defaulting to false.
					m_bVerboseMode = szArgs[i].length() <= "verbose".length()+1 || StaticValues.getBoolean( szArgs[i].substring("verbose".length()+2), false );
				}
				else if (szArgs[i].toLowerCase().equals("-jbuilder"))
				{
					m_commandPrivates.remove(szArgs[i]);
					m_bUnderJBuilder = true;
				}
				else if (szArgs[i].toLowerCase().startsWith("-project_dir:"))
				{
					m_szOutputDir = szArgs[i].substring("project_dir".length()+2);
				}
				else if (szArgs[i].toLowerCase().startsWith("-quartus_rootdir:"))
				{
					m_szQuartusRootDir = szArgs[i].substring("quartus_rootdir".length()+2);
				}
				else if (szArgs[i].toLowerCase().startsWith("-script_file:"))
				{
					m_szScriptFile = szArgs[i].substring("script_file".length()+2);
				}
				else if (szArgs[i].toLowerCase().startsWith("-cmd_file:"))
				{
					m_szCommandFile = szArgs[i].substring("cmd_file".length()+2);
				}
				else if (szArgs[i].toLowerCase().startsWith("-netlist_top:"))
				{
					m_szNetlistTop = szArgs[i].substring("netlist_top".length()+2);
				}
				else if (szArgs[i].toLowerCase().startsWith("-hdl_type:"))
				{
					m_szHdlType = szArgs[i].substring("hdl_type".length()+2);
				}
				else if (szArgs[i].toLowerCase().startsWith("-core_dir:"))
				{
					m_szCoreDir = szArgs[i].substring("core_dir".length()+2);
				}
				else if (szArgs[i].toLowerCase().startsWith("-lib_dir:"))
				{
					m_szLibDir  = szArgs[i].substring("lib_dir".length()+2);
				}
				else if (szArgs[i].toLowerCase().startsWith("-perl_lib_dir:"))
				{
					m_szPerlLibDir  = szArgs[i].substring("perl_lib_dir".length()+2);
				}
				else if (szArgs[i].toLowerCase().startsWith("-java_dir:"))
				{
					m_szJavaDir  = szArgs[i].substring("java_dir".length()+2);
				}
				else if (szArgs[i].equalsIgnoreCase("-no_lib"))
				{
					m_bLoadePerl = false;
					m_commandPrivates.remove(szArgs[i]);
				}
				else if (szArgs[i].equalsIgnoreCase("-lib"))
				{
					m_bLoadePerl = true;
					m_commandPrivates.remove(szArgs[i]);
				}
				else if (szArgs[i].equals("-hide_splash"))
				{
					m_bHideSplash = true;
					m_commandPrivates.remove(szArgs[i]);
				}
				else if (szArgs[i].equals("-sopc"))
				{
					m_bSOPCBuilder = true;
					m_commandPrivates.remove(szArgs[i]);
				}
				else if (szArgs[i].equals("-dsp"))
				{
					m_bDSPBuilder = true;
					m_commandPrivates.remove(szArgs[i]);
				}
				// This starts a second if chain, independent of the one above. -dsp_builder_dir:
				// both stores the path and sets DSP Builder mode, and -ocp is only tested in this
				// chain.
				if (szArgs[i].toLowerCase().startsWith("-dsp_builder_dir:"))
				{
					m_szDSPBuilderDir = szArgs[i].substring("dsp_builder_dir".length()+2);
					m_bDSPBuilder = true;
				}
				else if (szArgs[i].equals("-ocp"))
				{
					m_bOpenCorePlus = true;
					m_commandPrivates.remove(szArgs[i]);
				}

			}
			else // otherwise it is a variant file
			{
				processVariantFile(szArgs[i]);
			}
		}

		// A lib directory alone implies the core directory, so "-lib_dir:L" gives L/ip_toolbench.
		// getLibDirectory then returns L again as its parent.
		if (m_szCoreDir==null && m_szLibDir!=null)
		{
			m_szCoreDir = m_szLibDir+FlowConstants.FILE_SEPARATOR+"ip_toolbench";
		}

		// The flow directory must be settled before the lib, core and Java directory fallbacks
		// below, which can all derive from it.
		processFlowDir();

		// -debug:0 turns the debug level to 3 when the lib directory holds debug.txt
		if (bDebugOff)
		{
			File debugFile = new File(OBJBASE.getFlowManager().getLibDirectory(),"debug.txt");
			if (debugFile.exists())
				FlowConstants.CURRENT_DEBUG_LEVEL = m_nDebugLevel = 3;
		}

		processWizardDetails();

		if (m_szJavaDir==null)
		{
			m_szJavaDir = OBJBASE.getFlowFilePath(".." + FlowConstants.FILE_SEPARATOR + ".."
					+ FlowConstants.FILE_SEPARATOR + ".." + FlowConstants.FILE_SEPARATOR + "jre"
					+ FlowConstants.FILE_SEPARATOR + "1.4" + FlowConstants.FILE_SEPARATOR + "bin");
		}

		// Load the ePerl library, except if m_bLoadePerl set to false
		if (m_bLoadePerl) {
			loadePerlLibrary();
		}

		// The SOPC object is built after the loop so it sees the final private argument list, from
		// which the consumed switches such as -sopc are already removed.
		if (isUnderSOPCBuilder())
			m_sopcCmdLine = new SOPCBuilderObject(m_commandPrivates, OBJBASE);

		// This runs last because it may open a dialog or read the SOPC object created just above.
		processVariantDetails();
	}

	/**
	 * loadePerlLibrary.
	 * Loads the eperl library from the flow directory, falling back to the system path.
	 */
	private void loadePerlLibrary() {
		try
		{
			// Pick the eperl library name for the operating system
			String	flowDir = getFlowDirectory() + FlowConstants.FILE_SEPARATOR;
			String	perlLibName = "";
			// The file name depends on the OS: eperl.dll, eperl.dylib or libeperl.so.
			if (FlowConstants.isWindows())
				perlLibName = flowDir + "eperl.dll";
			else
			{
				if (FlowConstants.isDarwin()) {
					perlLibName = flowDir + "eperl.dylib";
				}
				else {
					perlLibName = flowDir + "libeperl.so";
				}
			}

			File loadFile = new File(perlLibName);
			// A library in the flow directory wins; otherwise the system library path is searched
			// for "eperl". Throwable is caught because a failed load raises UnsatisfiedLinkError,
			// and startup continues with only the message.
			if (loadFile.exists()) System.load(loadFile.getAbsolutePath());
			else
			{
				System.err.println("WARNING FMM-1: eperl library not found in the MegaWizard interface path, looking in System path.");
				System.loadLibrary("eperl");
			}
		}
		catch (Throwable e)
		{
			System.err.println("ERROR FMM-1: eperl library not found."+e.toString());
		}

	}

	/**
	 * processVariantDetails.
	 * Process the variant file details (If provided).
	 */
	private void processVariantDetails()
	{
		// if the top module is not given, prompt for one.
		if (m_szNetlistTop == null || m_szNetlistTop.length()<1 )
		{
			// Outside SOPC Builder the user is asked for the top module, and cancelling ends with
			// code 0. Choosing an existing instance file switches to edit mode. Under SOPC Builder
			// the name and directory come from its arguments.
			if (!isUnderSOPCBuilder())
			{
				JNetlistTopDialog	tempDialog = new JNetlistTopDialog();
				tempDialog.show();
				if (JOptionPane.CANCEL_OPTION == tempDialog.m_retVal)
					terminate(0);

				m_szNetlistTop = tempDialog.m_szNetlistTop;
				m_szHdlType	   = tempDialog.m_szHdlType;
				m_szOutputDir = tempDialog.m_szOutputDir;

		 		if (tempDialog.m_bUseInstFile)
		 			m_bNewVariation = false;
			}
			else
			{
				m_szNetlistTop = getSOPCBuilderObject().getTargetModuleName();
				m_szOutputDir  = getSOPCBuilderObject().getSystemDirectory();
			}
		}
	}

	/**
	 * processWizardDetails.
	 * Process the wizard details.
	 */
	private void processWizardDetails()
	{
		// prompt wizard question if none exist...
		if (m_szWizardName == null || m_szWizardName.length()<1)
		{
			WizardChooser	temp = new WizardChooser();
			temp.show();

			if (temp.getReturnValue() == JOptionPane.CANCEL_OPTION)
				terminate(0);

			if (!temp.isDemo())
			{
				m_szWizardJar	= temp.getWizardFile();
				m_szCoreDir		= temp.getWizardDir();
				m_szWizardName	= temp.getWizardName();
			}
			else
			{
				m_szCoreDir		= getFlowDirectory();
				m_szWizardName	= "flowmanager";
			}
		}

		// Try to find a valid wizard.
		if (m_szWizardJar==null)
		{
			// check if this is web
			if (StaticValues.isURL(getCoreDirectory()))
			{
				m_szWizardJar = "jar:"+getCoreDirectory()+"/"+m_szWizardName+".jar!/";
			}
			else
			{
				m_szWizardJar = OBJBASE.getCoreFilePath(m_szWizardName+".jar");
			}
		}

	}

	/**
	 * processFlowDir.
	 * Process the FLOW_DIR entry, correct it to proper value.
	 */
	private void processFlowDir()
	{
		if (m_szFlowManagerDir==null || m_szFlowManagerDir.length()<1)
		{
			// The flow directory is the parent of the class path entry ending in flowmanager.jar
			// or flowmanager/classes; with no such entry it is ".".
			Vector temp = StaticValues.splitOnChar(System.getProperty("java.class.path"),
												FlowConstants.PATH_SEPARATOR.charAt(0));
			for (int i=0; i<temp.size() ;i++)
			{
				String	tempS = (String) temp.get(i);
				if (tempS.toLowerCase().endsWith("flowmanager.jar") ||
					tempS.toLowerCase().endsWith("flowmanager"+FlowConstants.FILE_SEPARATOR+"classes"))
				{
					m_szFlowManagerDir = new File(tempS).getAbsoluteFile().getParent();
					break;
				}
			}
			if (m_szFlowManagerDir==null)
				m_szFlowManagerDir = ".";
		}

	}

	/**
	 * processWizardFile.
	 * Process the wizard File argument passed on the command line.
	 */
	private void processWizardFile(String param)
	{
		m_szWizardJar = param;

		// A plain file path fails the URL parse and is handled below. For a URL the core directory
		// is the text before the file name, minus one separator character, and the jar is wrapped
		// as "jar:<url>!/".
		try
		{
			URL			tempURL = new URL(m_szWizardJar);
			if (!m_bWizardName)
				m_szWizardName = StaticValues.getFileName(tempURL.getFile());
			m_szCoreDir			= m_szWizardJar.substring(0,StaticValues.findPattern(m_szWizardJar,
														StaticValues.getFileName(tempURL.getFile()),
														0,-1,false)-1);
			tempURL.openConnection();
			m_szWizardJar		= "jar:" + m_szWizardJar + "!/";
		}
		catch (Exception ex)
		{
			File	tempFile = new File(m_szWizardJar);
			if (tempFile.exists())
			{
				if (tempFile.getParentFile()!=null)
					m_szCoreDir	= new File(m_szWizardJar).getParentFile().getPath();
				else
					m_szCoreDir	= FlowConstants.USER_DIR;
				if (!m_bWizardName)
					m_szWizardName		= StaticValues.getFileName(m_szWizardJar);
			}
			else
			{
				// An unknown file clears the jar and core directory, and also the name unless
				// -wizard: gave one, so processWizardDetails prompts for a wizard.
				if (!m_bWizardName)
					m_szWizardName = null;
				m_szWizardJar	= null;
				m_szCoreDir		= null;
			}
		}

	}

	/**
	 * processVariantFile.
	 * Process a variant file.
	 */
	private void processVariantFile(String param)
	{
		try
		{
			File				temp = new File(param);
			m_szHdlType				 = StaticValues.getHdlTypeFromFile(param);
			m_szNetlistTop			 = StaticValues.getFileName(param);
			File	parentFile 		 = temp.getParentFile();
			// The variant file's directory becomes the output directory and is created if absent.
			// A bare file name uses the user directory, and any exception leaves earlier values in
			// place.
			if (parentFile != null) {
				if (!parentFile.exists())
					parentFile.mkdirs();
			
				m_szOutputDir = parentFile.getPath();
			}
			else {
				m_szOutputDir = FlowConstants.USER_DIR;
			}
		}
		catch (Exception ex)
		{
		}
	}

	/**
	 * loadSplashScreen.
	 * Load and display the splash screen.
	 */
	protected void loadSplashScreen()
	{
		// The splash is built only once; activate and terminate dispose of it.
		if (m_splashWindow==null)
		{
			m_splashWindow		= new JWindow();
			WPanel				tempPanel1	= new WPanel(new BorderLayout(5,0));
			tempPanel1.setBackground(DATABASE.TASK_FOCUS_COLOR);
			tempPanel1.setBorder(BorderFactory.createRaisedBevelBorder());
			WPanel				tempPanel2	= new WPanel(new BorderLayout(5,0));
			tempPanel2.setBackground(DATABASE.TASK_FOCUS_COLOR);
			WLabel				tempLabel1	= new WLabel("Loading IP Toolbench...");
			tempLabel1.setForeground(Color.white);
		    WLabel				tempLabel2	= new WLabel(new ImageIcon(getApplicationResourceManager().
		    										getResourceURL("altera/ipbu/flowmanager/resources/megawiz.gif")));
			m_progressBar.setBorderPainted(false);
			m_progressBar.setValue(10);
			m_progressBar.setBackground(Color.white);
			m_progressBar.setForeground(DATABASE.TASK_FOCUS_COLOR);
    	   	tempPanel2.add(tempLabel2,"West");
			tempPanel2.add(tempLabel1,"Center");
			tempPanel2.add(Box.createVerticalStrut(5),"South");
			tempPanel1.add(tempPanel2,"Center");
			tempPanel1.add(Box.createVerticalStrut(10),"North");
			tempPanel1.add(m_progressBar,"South");
			tempPanel1.add(Box.createHorizontalStrut(10),"East");
			tempPanel1.add(Box.createHorizontalStrut(10),"West");
    	   	m_splashWindow.getContentPane().add(tempPanel1);
	        m_splashWindow.pack();
			// Center the window
			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			Dimension windowSize = m_splashWindow.getPreferredSize();
			// The window is centred; for a 1280x1024 screen and a 400x100 window it is placed at
			// (440, 462).
			int		  x = (int) (screenSize.getWidth()  - windowSize.getWidth() ) / 2;
			int		  y = (int) (screenSize.getHeight() - windowSize.getHeight()) / 2;
			m_splashWindow.setLocation(x, y);
		 		m_splashWindow.setVisible(true);
		}
	}

  	/**
  	 * Add the wizard jar to the class path.
  	 */
  	protected void addWizardJar()
  	{
		try
		{
			if (FlowConstants.isDebugIntermidate())
			{
				System.out.println("MSG FM-2: Adding wizard jar " + m_szWizardJar );
			}
			m_classManager.addJarFile( m_szWizardJar );
		}
		catch (Exception e)
		{
			System.err.println("ERROR FM-3: Failed to add wizard Jar "+m_szWizardJar);
			e.printStackTrace(System.err);
			// A wizard jar that cannot be added is fatal: reportError tells the plugin to
			// terminate with -1.
			reportError("Unable to load wizard jar (" + m_szWizardJar + ").", JOptionPane.ERROR_MESSAGE, true);
		}

  	}

  	/**
  	 * addLibrarianJar
  	 *
  	 */
	protected void addLibrarianJar() {
		try {
			// The librarian jar is looked for under util in the flow directory, then three levels
			// up in lib. If neither exists it is skipped, and errors are only logged.
			File librarianJar = new File(getFlowDirectory(), "util" + "/librarian.jar");
    		if (!librarianJar.exists()) librarianJar = new File(getFlowDirectory(), 
    			"../../../lib/librarian.jar");
    		if (librarianJar.exists()) {
    			if (FlowConstants.isDebugIntermidate()) {
    				System.out.println("MSG FM-2: Adding " + librarianJar.getAbsolutePath());
    			}
    			m_classManager.addJarFile(librarianJar.getAbsolutePath());
    		}
		}
		catch (Exception e) {
			System.err.println("ERROR FM-3: Failed to add librarian.jar to the classpath");
			e.printStackTrace(System.err);
		}
		
	}

	/**
	 * activate.
	 * Activeate and show the flow manager.
	 * Implementation of activate in the BaseInterface class.
	 */
	public void activate()
	{
		try
		{
			if( FlowConstants.isDebugComplete())
				System.out.println("MSG FM-13: Handling deferred methods...");
			// Deferred methods run before the UI is activated; an exception among them is logged
			// and activation goes on.
			processDueMethods();
		}
		catch (Exception e)
		{
			System.err.println("ERROR FM-9: Exception thrown by some function in processDueMethods");
			e.printStackTrace(System.err);
		}
		// Call activate in the FlowManagerUI
		m_flowManagerUI.activate();
		// Now close the splash screen
		if (m_splashWindow!=null)
		{
			m_splashWindow.setVisible(false);
			m_splashWindow.dispose();
			m_splashWindow=null;
		}
		// Done loading, request a garbage collection
		System.gc();
	}

 	/**
 	 * deactivate.
 	 * Deactivate and hide the flow manager.
 	 * Implementation of deactivate in the BaseInterface class.
 	 */
	public void deactivate()
	{
		m_flowManagerUI.deactivate();
	}

 	/**
 	 * initialize.
 	 * Initialize the flow manager from the launcher.
 	 * Implementation of initialize in the BaseInterface class.
 	 */
 	public void initialize() throws Exception
  	{
		// Only the launcher's class loader is supported; m_classManager wraps it and must exist
		// before load, getManifestValue and createObject.
		if (IPClassLoader.CLASS_LOADER == null)
		{
  			throw new java.lang.IllegalAccessException("IP Toolbench cannot run outside of Launcher");
  		}

		setName("Flowmanager Event Dispatcher "+String.valueOf(this.toString().hashCode()));
  		// Add window Listener For The Containter
		getFlowManagerContainer().addWindowListener(new FlowManagerWindowAdapter());
		// Use the launcher class loader as the root class loader from now on.
		m_classManager  = new AppClassLoader( IPClassLoader.CLASS_LOADER );
		// General Manifest informations
		String szTemp = getManifestValue("Product-Version");
		// The manifest placeholder keeps the built-in version string.
		if (!szTemp.equals("@IPTB_UNKNOWN_VERSION@"))
			m_szVersion = szTemp;

	    load();

	    // The event dispatcher starts before the state machine and UI are created, so dueEvent
	    // calls made while they load are dispatched.
	    start();

		// The splash progress bar moves through 10, 30, 70, 90 and 100 as startup advances.
		m_progressBar.setValue(30);

	    loadStateMachine();

		m_progressBar.setValue(70);

		// Under SOPC Builder its HDL language overrides any -hdl_type or variant file setting.
		if (isUnderSOPCBuilder())
			m_szHdlType = getSOPCBuilderObject().getHDLLanguage();

		// Get references to the Flow Manager UI
		try
		{
			m_flowManagerUI		= (FlowManagerUIInterface) createObject("FlowManagerUIInterface",true);
		}
		catch (Exception e)
		{
			System.err.println("ERROR FM-4: FlowManagerUI Object not found");
			e.printStackTrace(System.err);
			

			terminate(-1);
		}

		// Load the Plugin Synchronizer Objects
		loadPluginSynchronizer();

		m_progressBar.setValue(90);
		m_flowManagerUI.initialize();

		m_progressBar.setValue(100);

	}

 	/**
 	 * loadStateMachine.
 	 * Creates and load the sate machine.
 	 */
 	protected void loadStateMachine()
 	{
		try
		{
			m_stateMachine	= (StateMachineInterface) createObject("StateMachineInterface",true);
			// Set the user data interface from the plugin
			m_stateMachine.setWizardData( (UserDataInterface) getFlowManagerPlugin().getNextGenerationObject("UserDataInterface"));
			String szWizDatabase;
			// The wizard database is resolved in this order: the -wizard: path plus "/wizard.ptf",
			// then the manifest "Wizard-Database" entry, then "altera/ipbu/<core>/wizard.ptf". For
			// the core "fir" the last gives "altera/ipbu/fir/wizard.ptf". A path of one character
			// is ignored.
			if (m_szJarManifest != null && m_szJarManifest.length()>1)
				szWizDatabase = m_szJarManifest+"/wizard.ptf";
			else
			{
				szWizDatabase = getManifestValue("Wizard-Database");
			
				if (szWizDatabase == null || szWizDatabase.length()<1 )
					szWizDatabase = "altera/ipbu/"+getCoreName()+"/wizard.ptf"; 
			}

			// Set the wizard database file.
			m_stateMachine.setWizardFile(szWizDatabase);
			// Create and load the state machine
			m_stateMachine.initialize();

			m_flowManagerPlugin.setPluginData( m_stateMachine.getWizardDataObject() );
		}
		catch (Exception e)
		{
			System.err.println("ERROR FM-5: Failed to create StateMachine object.");
			e.printStackTrace(System.err);
			terminate(-1);
		}
 	}

 	/**
 	 * loadPluginSynchronizer.
 	 * Creates and load the plugin synchronizer.
 	 */
 	protected void loadPluginSynchronizer() throws Exception
 	{
		try
		{
 			m_pluginSynchronizer = (PluginSynchronizer) createObject("PluginSynchronizer",true);
			m_pluginSynchronizer.initialize();
		}
		catch (Exception e)
		{
			System.err.println("ERROR FM-6: Cannot create Plugin Synchronizer Object.");
			e.printStackTrace(System.err);
			reportError("Failure while loading the MegaWizard interface", JOptionPane.ERROR_MESSAGE,true);
		}

 	}

	/**
	 * getManifestValue.
	 * Get the values of the specified key in the manifest file.
	 * @return Get the manifest value corresponding to the object.
	 */
	public String getManifestValue(String key)
	{
		return getApplicationResourceManager().getManifestValue(key);
	}

	/**
	 * registerThread.
	 * Register a thread with the flow manager. Registered threads are interrupted or
	 * joined when the flow manager is uninitialized.
	 * @param thread the thread to be registered.
	 * @param  stopTimeNow Stop the thread the first chance you get.
	 *
	 */
	public void registerThread(Thread thread,boolean  stopTimeNow)
	{
		if (thread==null)
			return;
		// Threads that are not stopped at once also become shutdown hooks. Errors from
		// addShutdownHook, such as an already registered or already started thread, are ignored.
		if (!stopTimeNow)
		{
			try {Runtime.getRuntime().addShutdownHook(thread);}
			catch (Exception ex) {}
		}
		// The table is keyed by thread name. Registering the same thread again does nothing, while
		// a different thread with the same name replaces the old entry.
		ThreadStruct	temp = (ThreadStruct) m_threadTable.get(thread.getName());
		if (temp!=null)
		{
			if (temp.getThread()==thread)
				return;
			else
				m_threadTable.remove( thread.getName());
		}
		temp = new ThreadStruct(thread,stopTimeNow);
		m_threadTable.put(thread.getName(),temp);
		if (FlowConstants.isDebugIntermidate())
			System.out.println("MSG FM-14: "+thread.getName()+" is registered with framework");
	}

 	/**
 	 * dumpParameters.
 	 * Write a parameter file before exiting.
 	 */
    public void dumpParameters()
    {
		// The file is the design file name plus ".err" in the output directory.
		String	szTempFile = getOutputDirectory() + FlowConstants.FILE_SEPARATOR
								+ StaticValues.getDesignFileName(getNetlistTop(),getHdlType()) +".err";
		try
			{ getStateMachine().writeInstanceFile( szTempFile ); }
		catch (Exception ex)
			{ reportError("Could not write parameter settings when exiting.",
									JOptionPane.ERROR_MESSAGE, false); }
    }
	/**
	 * unregisterThread.
	 * Unregister a thread from the flow manager.
	 * @param thread the thread to be unregistered.
	 */
	public void unregisterThread(Thread thread)
	{
		if (thread==null)
			return;

		// Removal is by name, so it drops whichever thread was registered under this name.
		try {Runtime.getRuntime().removeShutdownHook(thread);}
		catch (Exception ex) {}

		try
		{ m_threadTable.remove(thread.getName());}
		catch (Exception e)
		{ e.printStackTrace(System.err); return; }

		if (FlowConstants.isDebugIntermidate())
			System.out.println("MSG FM-6: "+thread.getName()+" is unregistered from framework");
	}
	/**
 	 * uninitialize.
 	 * Uninitialize the flow manager.
 	 * Implementation of uninitialize in the BaseInterface class.
 	 */
    public void uninitialize() throws Exception
    {
		if (FlowConstants.isDebugIntermidate())
			System.out.println("MSG FM-7: Calling uninitialize on FlowManager");

		// Objects are uninitialized in reverse creation order, and a failure in one does not stop
		// the others.
		for (int i=m_objectList.size()-1; i>=0; i--)
		{
			try
			{ ((BaseInterface) m_objectList.get(i)).uninitialize();	}
			catch (Exception ex)
			{ ex.printStackTrace(System.err); }
		}

	    // Delete the project directory before closing if we are not in debug mode
	    // or the generation did not complete
	    String szTemp = getProjectDirectory();
	    if (szTemp != null)
	    {
			File tempFile	= new File(szTemp);
			// Outside debug mode an existing project directory is always removed. In debug mode it
			// is kept only while the synchronizer status is 103.
			if (!isDebugMode() && tempFile.exists())
				delete(tempFile);
			// If the generation is not complete, Delete the temp directory
			else if (getPluginSynchronizer().getStatus()!=103)
				delete(tempFile);
	    }

		Object[]	threads = m_threadTable.keySet().toArray();
		for (int i=0; i< threads.length; i++)
		{
			ThreadStruct		temp = (ThreadStruct) m_threadTable.get(threads[i].toString());
			// The empty statement skips the calling thread, which must not interrupt or join
			// itself.
			if (temp.getThread().equals( Thread.currentThread() ));
			else if (temp.isKillable())
			{
				// only worry of we are not in the current thread
				if (temp.getThread().isAlive() && !temp.getThread().isInterrupted())
				{
					if (FlowConstants.isDebugIntermidate())
						System.out.println("MSG FM-11: " + temp.getThread().getName() +
												" is interrupted by framework");
					temp.getThread().interrupt();
					// Wait half a second for the thread to die
					temp.getThread().join(500);
				}
			}
			else
			{
				if (temp.getThread().isAlive())
				{
					temp.getThread().join();
					if (FlowConstants.isDebugIntermidate())
						System.out.println("MSG FM-12: "+temp.getThread().getName()+" is now dead");
				}
			}
		}

		if (m_debugObject!=null)
		{
			m_debugObject.uninitialize();
			m_debugObject = null;
		}
		// After this the queues and frame lists are null, so dueMethod, registerFrame and similar
		// calls must not follow uninitialize.
		m_commandPrivates.removeAllElements();
		m_classManager		= null;
		m_stateMachine		= null;
		m_dueMethods		= null;
		m_dueEvents			= null;
		m_flowManagerUI		= null;
		m_pluginFrames		= null;
		m_objectList		= null;
		m_pluginSynchronizer	= null;
		Runtime.getRuntime().freeMemory();
    }
	/**
	 * terminate.
	 * Terminates all the bridgest to the external program
	 * @param exitCode exit level status.
	 */
	public void terminate(int exitCode)
	{
			// Just incase, hide the splash screen
			if (m_splashWindow !=null)
			{
				m_splashWindow.setVisible(false);
				m_splashWindow.dispose();
				m_splashWindow = null;
			}
			
			// Only exit code -1 writes the parameter settings before the plugin is told to
			// terminate.
			if (exitCode == -1)
				this.dumpParameters();
			
			getFlowManagerPlugin().terminate(exitCode);
	}
	/**
	 * is under JBuider, if the constructor was passed JBuilder switch.
	 * @return boolean is under JBuilder.
	 */
	public boolean isUnderJBuilder()
	{
		return m_bUnderJBuilder;
	}
	
	public boolean isUnderDSPBuilder()
	{
		return m_bDSPBuilder;
	}
	public String getDSPBuilderDir() {
	    return m_szDSPBuilderDir;
	}
	
	public boolean isWebWizard()
	{
		try
		{
			// Any string that parses as a URL counts, including the "jar:...!/" form built for web
			// cores.
			new URL(m_szWizardJar);
			return true;
		}
		catch (Exception ex)
		{
			return false;
		}
	}
	public boolean isPtf()
	{
		return m_bWriteOutPtf;
	}
	public SOPCBuilderObject getSOPCBuilderObject()
	{
		return m_sopcCmdLine;
	}
	public boolean isUnderSOPCBuilder()
	{
		return m_bSOPCBuilder;
	}
	public boolean isOpenCorePlus()
	{
		return m_bOpenCorePlus;
	}

    /**
     * isSplashDisabled.
     * Gets a boolean indicating if the splash screen is disabled.
     * @return boolean If the splash screen is disabled.
     */
	 public boolean isSplashDisabled()
	{
		return m_bHideSplash;
	}
    /**
     * isDebugMode.
     * Gets a boolean indicating if the flow manager is in debug more.
     * @return boolean If the state machine is in debug mode.
     */
	public boolean isDebugMode()
	{
		return m_nDebugLevel>0;
	}
	/**
	 * isVerboseMode.
	 * Return true is the megawizard is in verbose mode.
	 * @return boolean return true is the megawizard is in verbose mode.
	 */
	public boolean isVerboseMode()
	{
		return m_bVerboseMode;
	}

	/**
	 * isSilentMode.
	 * Return true is the megawizard is in silent mode.
	 * @return boolean return true is the megawizard is in silent mode.
	 */
	public boolean isSilentMode()
	{
		return m_bSilentMode;
	}
	
	/**
	 * isServiceMode.
	 * Return true is the megawizard is in service mode.
	 * @return boolean return true is the megawizard is in service mode.
	 */
	public boolean isServiceMode()
	{
		return m_bServiceMode;
	}
	/**
	 * isEperlLoaded.
	 * returns true if the ePerl file should be loaded
	 * @return boolean ePerl file should be loaded
	 */
	public boolean isEperlLoaded()
	{
		return m_bLoadePerl;
	}
	
	/**
	 * isHiddenMode.
	 * Return true is the megawizard is in hidden mode.
	 * @return boolean return true is the megawizard is in hidden mode.
	 */
	public boolean isHiddenMode()
	{
		return m_bHiddenMode;
	}
	/**
	 * setSilentMode.
	 * set the silent mode
	 * @param silentMode true/false
	 */
	public void setSilentMode(boolean silentMode)
	{
		m_bSilentMode = silentMode;
	}
	/**
	 * getCoreDirectory.
	 * gets the core directory
	 * @return String core Directory
	 */
	public String getCoreDirectory()
	{
		// The core directory falls back to the user directory under JBuilder, otherwise to the
		// flow directory.
		if (m_szCoreDir!=null)
			return m_szCoreDir;
		if (m_bUnderJBuilder)
			return FlowConstants.USER_DIR;
		return m_szFlowManagerDir;
	}
	    /**
     * getLibDirectory.
     * gets the Lib directory
     *
     * @return String the Lib directory.
     */
    public String getLibDirectory()
        {
	   if (m_szLibDir!=null)
	       return m_szLibDir;

	   // Without -lib_dir: the lib directory is the parent of the core directory; for
	   // "/a/b/ip_toolbench" that is "/a/b".
	   return new File( getCoreDirectory() ).getParent();
        }
    public String getPerlLibDirectory()
    {
	String perl_path = ".";
	if (m_szPerlLibDir!=null) {
	    perl_path = m_szPerlLibDir;
	} else {
	    try {
		// The default is perl/v5.6.1/lib three levels above the canonical flow directory; if that
		// is absent or cannot be resolved, "." is returned.
		File top_file = new File(getFlowDirectory()).getCanonicalFile();
		if (top_file.getParentFile() != null &&
		    top_file.getParentFile().getParentFile() != null &&
		    top_file.getParentFile().getParentFile().getParentFile() != null)
		{
		    top_file = top_file.getParentFile().getParentFile().getParentFile();

		    // Defaults to v5.6.1, but should be overridden by perl_lib_dir.
		    File perl_file = new File(top_file.getPath() + File.separator + "perl" + File.separator + "v5.6.1" + File.separator + "lib");
		    if (perl_file.exists()) {
			perl_path = perl_file.getPath();
		    } 
		}    
	    } catch (IOException ioe) { }
	}
	return perl_path;
    }
    /**
	 * getFlowDirectory.
	 * gets the plugin directory
	 * @return String plugin directory
	 */
	public String getFlowDirectory()
	{
		return m_szFlowManagerDir;
	}
	/**
	 * getCoreName.
	 * gets the core name.
	 * Core name is the name of the core, normally corresponds to the name of the jar file that hold
	 * the resources.
	 * @return String core name
	 */
	public String getCoreName()
	{
		return m_szWizardName;
	}
    /**
	 * getNetlistTop.
	 * gets the netlist top
	 * @return String netlist top
	 */
	public String getNetlistTop()
	{
		return m_szNetlistTop;
	}
	/**
	 * getHdlType.
	 * gets the HDL legal type
	 * @return String the hdl type
	 */
	public String getHdlType()
	{
		return m_szHdlType;
	}
	public String getLegalHdlType()
	{
		// Unrecognized HDL types map to "Verilog HDL".
		if (m_szHdlType.equalsIgnoreCase("verilog"))
			return "Verilog HDL";
		else if (m_szHdlType.equalsIgnoreCase("VHDL"))
			return "VHDL";
		else if (m_szHdlType.equalsIgnoreCase("AHDL"))
			return "AHDL";
		else
			return "Verilog HDL";
	}
	/**
	 * getOutputDirectory.
	 * gets the output directory
	 * @return String output directory
	 */
	public String getOutputDirectory()
	{
		return m_szOutputDir;
	}

    /**
     * getJavaDirectory.
     * gets the java executable directory
     * @return String java directory
     */
	public String getJavaDirectory()
	{
	    return m_szJavaDir;
	}


	/**
	 * getVersion.
	 * get the current version of the megawizard
	 * @return String the version string
	 */
	public String getVersion()
	{
		return m_szVersion;
	}

	/**
	 * setOutputDirectory.
	 * set the output directory, creating it if needed.
	 * @param outputDir destination directory.
	 */
	public void setOutputDirectory(String outputDir) throws Exception
	{
		File	temp = new File(outputDir);
		if (!temp.exists())
			temp.mkdirs();
		// The stored output directory is always absolute.
		m_szOutputDir=temp.getAbsolutePath();
	}
	/**
	 * isEditMode.
	 * gets the edit mode. Edir mode is only supported if there is some document to be edited
	 * Basically in edit mode (true) the flow manager will not emit a default configuration file
	 * but rather just read the file without regenerating it again.
	 * @return boolean If we are in edit mode or not
	 */
	public boolean isEditMode()
	{
		// Edit mode holds unless -n was given and no instance file was chosen in the top-module
		// dialog.
		return !m_bNewVariation;
	}
	/**
	 * getCommandFile.
	 * gets the command file name.
	 * this file basically contains the tcl file that perform queries about this design to the internal
	 * tool. the file can be empty.
	 * @return String command file
	 */
	public String getCommandFile()
	{
		return m_szCommandFile;
	}
	/**
	 * getScriptFile.
	 * gets the script file name.
	 * this file basically contains the tcl file that perform queries about this design to the internal
	 * tool. the file can be empty.
	 * @return String script file
	 */
	public String getScriptFile()
	{
		return m_szScriptFile;
	}
	/**
	 * getQuartusRootDir.
	 * gets the quartus root directory.
	 * @return String quartus root dir
	 * @exception Exception when quartus root dir not found
	 */
	public String getQuartusRootDir() throws Exception
	{
		// Under SOPC Builder its Quartus directory replaces the system property. Only when the
		// result is null is -quartus_rootdir used, and with none of the three an exception is
		// thrown.
		String szTemp		= System.getProperty("QUARTUS_ROOTDIR");
		if (isUnderSOPCBuilder())
			szTemp = getSOPCBuilderObject().getQuartusDir();

		if (szTemp==null)
			szTemp = m_szQuartusRootDir;
			
		if (szTemp==null)
		{
			System.err.println("ERROR SG-1: Quartus Installation not found (QUARTUS_ROOTDIR not defined).");
			throw new Exception("Quartus Installation not found (QUARTUS_ROOTDIR not defined).\n");
		}

		return szTemp;
	}

	/**
	 * getProjectDirectory.
	 * Gets the current used project directory where all generation takes place.
	 * @return String the projedt directory.
	 */
	public String getProjectDirectory()
	{
		return m_szTempDir;
	}

	/**
	 * isMegaWizard2.
	 * Check if running under MegaWizard 2 (the splash screen is hidden in that case).
	 * @return true is megawizard
	 */
	public boolean isMegaWizard2()
	{
		// This reads the same flag as isSplashDisabled, set by -hide_splash.
		return m_bHideSplash;
	}
	
	/**
	 * isMegafunction.
	 * Check if running in 'megafunction' mode.
	 * @return true is megafunction mode is active
	 */
	public boolean isMegafunction()
	{
	    return m_bMegafunction;
	}
    public boolean isCycloneIIIInstalled()
    {
        if( getInstalledDeviceFamilies().contains("Cyclone III"))
            return true;
        
        return false;
    }
    
    public List<String> getInstalledDeviceFamilies()
    {
        List<String> familyList = new ArrayList<String>();
        File flowDir = new File( getFlowDirectory() );
        
        //For Cyclone III, look for a dpi.txt file in the lib folder.
        if( new File( flowDir, "../../../lib/dpi.txt").exists())
            familyList.add("Cyclone III");
        
        return familyList;
    }


	public String getDebugDirectory()
	{
		File				temp = new File(getOutputDirectory(),"iptb_debug");
		// The directory is created only in debug mode, but the path is returned either way.
		if (!temp.exists() && isDebugMode())
			temp.mkdir();
		return temp.getPath();
	}

	/**
	 * reportError.
	 * formats and display an error message to the user.
	 * normally the error message will be surrounded in "" wher when exits display correctly withing the window
	 * dialog.
	 * @param message the message to display
	 * @param messageType the message type same as the one show in joption pane.
	 * @param muststop true/false if this is a critical error that requires stopping
	 */
	public void reportError(String message,int messageType,boolean muststop)
	{
		String			line		= "";

		String szMessageType="";

		switch (messageType)
		{
			case JOptionPane.ERROR_MESSAGE: szMessageType="Error"; break;
			case JOptionPane.INFORMATION_MESSAGE: szMessageType="Information"; break;
			case JOptionPane.WARNING_MESSAGE: szMessageType="Warning"; break;
			case JOptionPane.PLAIN_MESSAGE: szMessageType = ""; break;
			default: break;
		}

		int index;

		// Reformat lines to not over 100 characters
		while (message.length()>101)
		{
			// Reset index
			index = 2;
			// See if we find any new line entry in the first 100 characters
			while (!message.substring(index-2,index).equals(StaticValues.NL) &&
					message.charAt(index)!='\n'&& index<=100)
				index++;
			// if there is a new line found in the first 100 characters do not break line, just cut off that line
			// other wise trunk it to 100
			if (message.substring(index-2,index).equals(StaticValues.NL) || message.charAt(index)=='\n')
			{
				line	= line+message.substring(0,index);
				message = message.substring(index);
			}
			else
			{
				// Get the maximum possible index before the end of last word
				index =100;
				while ((message.charAt(index)!=' ')&&
				  (!message.substring(index-2,index).equals(StaticValues.NL)) && index>80)
					index--;
				// The new part is from index 0 to index
				line = line+message.substring(0,index);
				if (!message.substring(index-2,index).equals(StaticValues.NL))
					line = line + "\n";

				if (message.charAt(index)==' ')
					index++;

				message = message.substring(index);
			}
		}
		message = line+message;

		// In silent mode the message goes to stderr instead of a dialog.
		if (isSilentMode())
			System.err.println(szMessageType+": "+message);
		else
		{
			JOptionPane.showMessageDialog( getFlowManagerContainer().get_window(),
										  message,
										  "MegaWizard "+szMessageType,
										  messageType );
		}

		if (muststop)
		{
			// This goes to the plugin directly, so unlike terminate(-1) no parameter file is
			// written.
			getFlowManagerPlugin().terminate(-1);
		}
	}

	/**
	 * createProjectDir.
	 * Create the directory that will all the generation will take place.
	 */
	private void createProjectDir() throws Exception
	{
		// createTempFile reserves a unique name such as "iptb_fir_temp" followed by digits. The
		// reserved file is deleted and a directory of the same name is created in its place. In
		// debug mode it sits under the debug directory.
		File	temp = File.createTempFile("iptb_"+ getCoreName()+"_temp","", new File( isDebugMode()?getDebugDirectory(): getOutputDirectory()));
        m_szTempDir = temp.getPath();

	  	if (temp.exists()) {
			
			delete( temp );
	  	}

		temp.mkdir();
	}

   	/**
   	 * Recursively delete
   	 * @param file file to delete.
   	 */
   	private void delete( File file ) {
   		
   		if( file.exists()) {
   			if( file.isDirectory()) {
   				File fileList[] = file.listFiles();
   				for( int i = 0; i < fileList.length; i++)
   					delete( fileList[i] );
   			}
   			file.delete();
   		}
   	}

	/**
	 * Creates an object from its ID.
	 * @param id object id.
	 * @param attach true if the object should be added to the internal list that will get uninitialized whe. true,
	 * then destruction will take place accordingly, otherwise if a new oblect is needed must arrange for the destruction
	 * of that object.
	 * @return ObjectFactoryInterface the newly created object.
	 */
  	public ObjectFactoryInterface createObject(String id, boolean attach) throws EntryNotFoundException
  	{
  		// The manifest maps an id to a class name; with no entry the id itself is loaded as a
  		// class name. The new instance may hand back a different object for the same id, which
  		// then replaces it.
  		String szTemp=getManifestValue(id);
  		Object obj = null;
  		try
  		{
  			ObjectFactoryInterface	temp;
  			if (szTemp!=null && szTemp.length()>0)
  			{
  				if (FlowConstants.isDebugComplete())
					System.out.println("MSG FM-4: Found entry for "+id+" as "+szTemp+" creating object...");
  				temp = (ObjectFactoryInterface) getApplicationResourceManager().
  						getApplicationClassLoader().loadClass(szTemp).newInstance();
  				if (temp.getNextGenerationObject(id)!=null)
  					temp = (ObjectFactoryInterface) temp.getNextGenerationObject(id);
  			}
  			else
  			{
  				if (FlowConstants.isDebugComplete())
					System.out.println("MSG FM-5: Trying to create object of "+id);
  				temp = (ObjectFactoryInterface) getApplicationResourceManager().getApplicationClassLoader().
  																loadClass(id).newInstance();
  			}
  			// Only objects implementing BaseInterface are attached, and attached objects are
  			// uninitialized by uninitialize.
  			if (attach && temp instanceof BaseInterface)
  				m_objectList.add(temp);
  			// Shared objects go to the object's SharedAccessInterface delegate if it offers one,
  			// otherwise to the object itself when it implements that interface.
  			SharedAccessInterface	temp2 = (SharedAccessInterface) temp.getNextGenerationObject("SharedAccessInterface");
  			if (temp2==null && temp instanceof SharedAccessInterface) temp2 = (SharedAccessInterface) temp;

  			if (temp2!=null) temp2.setSharedObjects( OBJBASE );
  			return temp;
  		}
  		catch (Exception e)
  		{
	  	    e.printStackTrace();
  		    // Any failure is rethrown as EntryNotFoundException; the null return is reached only
  		    // if that helper returns.
  		    EntryNotFoundException.throwEntryNotFoundException("ERROR FM-10: Failed to create object from class/interface id " + id);
   		}
   		return null;
  	}

 	/**
 	 * dueMethod.
 	 * Register a single method that is to be executed later, all methods are executed in the order they
 	 * appear in some queue.<BR><BR>
 	 *
 	 * For every method that is passed to this function, the argument list must be matched exactly following
 	 * Java rules. This can be a problem where method is accounting for inheritance or interface compliance.<BR><BR>
 	 *
 	 * The return value for the execution is not monitored, so this may not be an appropriate place to
 	 * be used when monitoring the state of execution is important.<BR>
 	 *
 	 * The method can return some values, but these values can be ignored. In case where the system has already
 	 * has called processDueMethods,any method passed to this function will wait untilnext call to processDueMethods.
 	 *
 	 * To call this method without specifying any argument, call dueMethod(obj,method,null) or
 	 * dueMethod(obj,<method name>).
 	 *
 	 * @param source the object that hold the method that is to be executed.
 	 * @param methodName the name of the method (just the simple name) to be executed.
 	 * @throws Exception when method not found.
 	 */
	public void dueMethod(Object source, String methodName) throws Exception
	{
//		Just call the complex method
		dueMethod(source,methodName,null);
	}

 	/**
 	 * dueMethod.
 	 * Register a single method that is to be executed later, all methods are executed in the order they
 	 * appear in some queue.<BR><BR>
 	 *
 	 * For every method that is passed to this function, the argument list must be matched exactly following
 	 * Java rules. This can be a problem where method is accounting for inheritance or interface compliance.<BR><BR>
 	 *
 	 * The return value for the execution is not monitored, so this may not be an appropriate place to
 	 * be used when monitoring the state of execution is important.<BR>
 	 *
 	 * The method can return some values, but these values can be ignored. In case where the system has already
 	 * has called processDueMethods,any method passed to this function will wait untilnext call to processDueMethods.
 	 *
 	 * To call this method without specifying any argument, call dueMethod(obj,method,null) or
 	 * dueMethod(obj,<method name>).
 	 *
 	 * @param source the object that hold the method that is to be executed.
 	 * @param methodName the name of the method (just the simple name) to be executed.
 	 * @param arguments the methods argument. for primitive types, use their String representation
 	 * otherwise, wrap their values inside the corresponding cleass.
 	 * @throws Exception when method not found.
 	 */
	public void dueMethod(Object source, String methodName, Object arguments[]) throws Exception
	{
		Class	argArray[] = null;

		if (arguments!=null)
		{
			argArray		  = new Class[arguments.length];
			for (int i=0; i<arguments.length;i++)
				if (arguments[i]!=null)
					argArray[i] = arguments[i].getClass();
		}
		// The method is looked up at registration, so a missing method fails here rather than when
		// the queue runs. Argument classes are the exact runtime classes, so getMethod only
		// matches public methods declared with those exact types.
		Method m = source.getClass().getMethod( methodName, argArray );
		DueMethod	temp = new DueMethod(source,m,arguments);
		m_dueMethods.add(temp);
	}
	/**
	 * Place an dueEvent in the queue, this event will beDISPATCHED later.
	 * An event is scheduled to be executed through the eventDispatcher thread. In order to have this hole mechanism
	 * works we have some limitation:
	 * a. the method should not return a value.
	 * b. the argument for this method should be simple, Strings and Primitive Arrays. if a class argument
	 * is needed, then it should extend the paramter interface...
	 *
	 * @param source the object that hold the method that is to be executed.
 	 * @param methodName the name of the method (just the simple name) to be executed.
 	 * @throws Exception when method not found.
	 */
	public void dueEvent(Object source, String methodName) throws Exception
	{
//		Just call the complex method
		dueEvent(source,methodName,null);
	}
	/**
	 * dueEvent.
	 * Register a single method that is to be executed later, all methods are executed in the order they
 	 * appear in some queue, this event will be DISPATCHED later.
 	 * An event is scheduled to be executed through the eventDispatcher thread. In order to have this hole mechanism
	 * works we have some limitation:
	 * a. the method should not return a value.
	 * b. the argument for this method should be simple, Strings and Primitive Arrays. if a class argument
	 * is needed, then it should extend the paramter interface...
	 *
 	 * @param source the object that hold the method that is to be executed.
 	 * @param methodName the name of the method (just the simple name) to be executed.
 	 * @param arguments array of method argument. same rules as above apply.
 	 * @throws Exception when method not found.
	 */
	public void dueEvent(Object source, String methodName, Object arguments[]) throws Exception
	{
		Class	argArray[] = null;
		if (arguments!=null)
		{
			argArray		  = new Class[arguments.length];
			for (int i=0; i<arguments.length;i++)
				if (arguments[i]!=null)
					argArray[i] = arguments[i].getClass();
		}
		Method m = source.getClass().getMethod( methodName, argArray );
		DueMethod	temp = new DueMethod(source,m,arguments);
		// The dispatcher thread removes from this queue, so additions lock on it.
		synchronized (m_dueEvents)
		{ m_dueEvents.add(temp); }

	}
	/**
	 * processDueMethods.
	 * Process all scheduled methods for execution.
	 * dueMethod schedule methods to get executed later, and this type of methods will never
	 * get executed until this function is called.
 	 */
	public void processDueMethods() throws Exception
	{
		// Methods run on the caller's thread in registration order, and methods added during the
		// pass also run because the size is read on each step. A method that throws ends the pass
		// before the queue is cleared, so the whole queue, including methods already run, stays in
		// place.
		for (int i=0; i<m_dueMethods.size();i++)
		{
			DueMethod	temp = (DueMethod) m_dueMethods.get(i);
			temp.execute();
		}
		m_dueMethods.removeAllElements();
	}
	/**
	 * processDueEvents.
	 * Call the eventDispatcher thread to dispatch all scheduled events...
	 */
	public void processDueEvents()
	{
		// On the dispatcher thread itself this does nothing, since that thread is already draining
		// the queue. Other threads wake it and then yield so it can run.
		if (!Thread.currentThread().equals(this))
		{
			synchronized (this)
			{
				notify();
			}
			Thread.yield();
		}
	}

	/**
	 * Executes a particular method using method invocation.
	 * This method this validate the parameters but does not make any validation foe the return values
	 * @param methodObject a reference to the object whose method is to get invoked.
	 * @param methodName the name of the method.
	 * @param args a list of method parameters, null if no parameters.
	 * @throws Exception when method not found.
	 */
	public void executeMethod(Object methodObject, String methodName,Object args[]) throws Exception
	{
		Class argArray [] = null;
		if (args!=null)
		{
			// Every argument must be non-null, since its class is taken from the value.
			argArray = new Class [args.length];
			for (int i=0; i<argArray.length; i++)
				argArray[i] = args[i].getClass();
		}
		Method method= methodObject.getClass().getMethod( methodName,argArray );
		method.invoke(methodObject,args);
	}

	/**
	 * Runs the dispatcher Thread, WHere all events will be dispatch, later.
	 */
    public void run()
    {
		// The dispatcher registers itself as killable, so uninitialize interrupts it and waits up
		// to 500 ms. The InterruptedException from wait ends the loop.
		registerThread(Thread.currentThread(),true);
		boolean stop = false;
		while ( !stop )
		{
    		try
    		{
    			// The thread sleeps only while the queue is empty. A notify that arrives while
    			// events are running is not needed, because the size is checked again before the
    			// next wait.
    			synchronized (this)
    			{ if (m_dueEvents == null || m_dueEvents.size() == 0) wait(); }
    			// Do Not ever stop this main thread, surround the HOLE THREAD EXECUTION with try catch
    			try
    			{
	    			// The head event is executed before it is removed, so an event stays queued
	    			// while it runs. An exception from one event is printed, and the outer loop
	    			// keeps the dispatcher alive.
	    			while (m_dueEvents.size()>0)
	    			{
	    				((DueMethod) m_dueEvents.get(0)).execute();
	    				// just incase kill request had cause he vector to be null
	    				if (m_dueEvents==null)
							break;
						synchronized (m_dueEvents)
						{ m_dueEvents.remove(0); }
					}
				}
				catch (InterruptedException e) { stop=true; }
				catch (Exception e) { e.printStackTrace(); }
    		}
    		catch (InterruptedException e)
    		{ stop = true; }
        }

		if (FlowConstants.isDebugIntermidate())
			System.out.println("MSG FM-9: "+Thread.currentThread().getName()+" is now dead");
    }

	/**
	 * createFrame.
	 * Creates or adds a plugin frame. This frame will be reference and will be monitored. For instance,
	 * if the plugin is hidden, then doc will close as well, but if it is only deactivated, then when
	 * restarting the flow, this frame will be selected accordingly.
	 * @param plugin the plugin that will be referenced in the frame (also for docing)
	 * @param special is that a special frame type, or is it a normal one.
	 * @return PluginFrameInterface the plugin frame.
	 * @exception Exception createFrame.
	 */
	public PluginFrameInterface createFrame(PluginUIInterface plugin, boolean special) throws Exception
	{
		if (special)
		{
			// Both frame kinds are attached to the object list; only special frames get the
			// container window as owner.
			SpecialPluginFrameInterface   pFrame=(SpecialPluginFrameInterface) createObject("SpecialPluginFrameInterface",true);
			pFrame.setPlugin(plugin);
			pFrame.setOwner(getFlowManagerContainer().get_window());
			pFrame.initialize();
			return pFrame;
		}
		else
		{
			PluginFrameInterface pFrame=(PluginFrameInterface) createObject("PluginFrameInterface",true);
			pFrame.setPlugin(plugin);
			pFrame.initialize();
			return pFrame;
		}
	}
	/**
	 * createPluginFrame.
	 * Creates or adds a plugin frame. This frame will be reference and will be monitored.
	 * @param plugin the plugin that will be referenced in the frame (also for docing)
	 * @return SpecialPluginFrameInterface the plugin frame.
	 * @exception Exception createFrame.
	 */
	public SpecialPluginFrameInterface createPluginFrame(PluginUIInterface plugin) throws Exception
	{
		SpecialPluginFrameInterface   pFrame=(SpecialPluginFrameInterface) createObject("SpecialPluginFrameInterface",true);
		pFrame.setPlugin(plugin);
		pFrame.setOwner(getFlowManagerContainer().get_window());
		return pFrame;
	}

	/**
	 * privte inner class to handle window iconify and deiconify.
	 */
	private class FlowManagerWindowAdapter extends WindowAdapter
	{
		public void windowIconified(WindowEvent e)
		{
			FlowManager.this.windowIconified(e);
		}

		public void windowDeiconified(WindowEvent e)
		{
			FlowManager.this.windowDeiconified(e);
		}

	}

	/**
	 * registerFrame.
	 * Used to register plugin frames.
	 * @param temp the new frame.
	 */
	public void registerFrame(PluginFrameInterface temp)
	{
		// A frame already in the list is not added a second time.
		if (StaticValues.findInVector(m_pluginFrames,temp)>=0)
			return;
		m_pluginFrames.add(temp);
	}
	/**
	 * unregisterFrame.
	 * unregister plugin frames.
	 * @param temp the new frame.
	 */
	public void unregisterFrame(PluginFrameInterface temp)
	{
		int i;
		if ((i = StaticValues.findInVector(m_pluginFrames,temp))>=0)
		{
			// In hidden mode, closing the last registered frame ends the flow with exit code 2.
			m_pluginFrames.remove(i);
			// Terminates when no other plugin frame is visible and hidden mode os used
			if (isHiddenMode() && m_pluginFrames.size()<1 )
				terminate(2);
		}
	}

	/**
	 * runSystemCommand.
	 * run a specific system command in a new thread.
	 * @param command command to be executed.
	 * @return integer always 0.
	 */
	public int runSystemCommand(String command)
	{
		// The exit code is not returned; it is only checked by threadExec, which reports a failure
		// to the user.
		threadExec	temp	= new threadExec(command);
		Thread		thread	= new Thread(temp);
		System.out.println("MSG FM-16: Starting new thread to execute " + command);
		thread.start();
		return 0;
	}

	/**
	 * runQuartusTcl.
	 * run a tcl script through quartus_sh.
	 * @param command script and arguments to be executed.
	 * @param procDir the upercessverking directory.
	 * @param messageHandler redirection output and stderr to this message handler.
	 * @return integer exit status.
	 * @exception Exception runQuartusTcl.
	 */
	public int runQuartusTcl(String command, File procDir, ProcessListener messageHandler) throws Exception
	{
		String	quartusRootDir = getQuartusRootDir();

		// On Windows quartus_sh is started directly; elsewhere it goes through fixenv.exe in the
		// flow directory. With root Q and command "x.tcl" the Windows form is "Q/bin/quartus_sh -t
		// x.tcl".
		if( FlowConstants.isWindows())
			command = quartusRootDir + "/bin/quartus_sh -t " + command;
		else
		{
			// Make a an absolute procDir so that we do not get screren when its time to display
			File	temp = new File(getFlowDirectory());
			command		 = temp.getCanonicalPath() + "/fixenv.exe " + quartusRootDir +
							   "/bin/quartus_sh -t " + command;
		}
		int result	= runSystemCommand(command, procDir, messageHandler);
		// The result is returned only after a further three-second pause.
		Thread.sleep(3000);
		return result;
	}
	/**
	 * runSystemCommand.
	 * run a specific system command.
	 * @param command command to be executed.
	 * @param procDir the uprocessing directory.
	 * @param messageHandler redirection output and stderr to this message handler.
	 * @return integer exit status.
	 * @exception Exception runSystemCommand.
	 */
	public int runSystemCommand(String command, File procDir, ProcessListener messageHandler)
																	throws Exception
	{
		Runtime rt = Runtime.getRuntime();

		// Runtime.exec splits the command string on whitespace, so a path containing spaces
		// becomes several arguments.
		Process proc =  rt.exec( command, null, procDir );

		if (messageHandler != null)
		{
			// With a handler, output is polled on the caller's thread every 50 ms. Once the
			// process has exited, each stream is polled one last time and the loop ends.
			while (true)
			{
				try
				{
					proc.exitValue();
					// See if he process is done, if it is break out of the look
					pollStream(proc.getInputStream(),false,messageHandler);
					pollStream(proc.getErrorStream(),true,messageHandler);
					break;
				}
				catch (IllegalThreadStateException ex)
				{
					// If process didnt run so fast, then sleep it
					try
					{
						Thread.sleep(50);
						pollStream(proc.getInputStream(),false,messageHandler);
						pollStream(proc.getErrorStream(),true,messageHandler);
					}
					catch (Exception e)
					{ System.err.println(e); }
				}
				catch (Exception ex)
				{
					// Some thing went really wrong
					System.err.println(ex);
				}

			}
		}
		else // no handler, just execute it, dropping its output
		{
			// Without a handler the output is still drained, by a MonitorProgress thread that
			// discards it. A child process that fills its pipe buffer would otherwise block, and
			// waitFor would never return.
			new MonitorProgress(proc, new ProcessListener() { public void dataReceived(ProcessEvent event) { } });
			proc.waitFor();
		}

		if (FlowConstants.isDebugComplete())
			System.out.println("MSG FM-20: runSystemCommand method is about to return exit code " + proc.exitValue());

		return proc.exitValue();
	}

	/**
	 * pollStream.
	 * Polls a specified stream if data is available send it.
	 * @param isError is stream type.
	 * @throws Exception pollStream.
	 */
	private void pollStream(InputStream stream, boolean isError, ProcessListener messageHandler)
																		throws Exception
	{
		// Only bytes already available are read, so a poll never blocks. The bytes are decoded
		// with the platform default charset.
		int nAvailableBytes = stream.available();
		if ( nAvailableBytes > 0 )
		{
			byte input_text[] = new byte[nAvailableBytes];
			stream.read(input_text);
			messageHandler.dataReceived(new ProcessEvent(isError, new String (input_text)));
		}
	}
	/**
	 * dataReceived.
	 * Implements the ProcessListener's dataReceived.
	 * This will get call now and then what ever data exits.
	 * @param event the process event.
	 */
	public void dataReceived(ProcessEvent event)
	{
		while (event.hasMoreTokens())
		{
			System.out.println(event.nextToken());
		}
	}

	/**
	 * runThreadedSystemCommand.
	 * run a specific system command in threaded mod
	 * @param command command to be executed.
	 * @param procDir the processing directory.
	 * @param messageHandler redirection output and stderr to this message handler.
	 * @param trackedThread determine If the thread get tracked or not.
	 * @return integer exit status.
	 * @exception Exception runSystemCommand.
	 */
	public int runThreadedSystemCommand(String command, File procDir, ProcessListener messageHandler,
														boolean trackedThread) throws Exception
	{
		Runtime rt = Runtime.getRuntime();

		Process proc =  rt.exec( command, null, procDir );

		if ( FlowConstants.isDebugComplete())
			System.out.println("MSG FM-21: runThreadedSystemCommand has executed command "+ command);
		// Without a handler the output is printed line by line through dataReceived.
		if (messageHandler==null)
			messageHandler = this;

		// launch monitor thread for external program
		MonitorProgress temp = new MonitorProgress(proc,messageHandler);
		if (trackedThread)
		{
			// m_processVector and m_processThreadVector are filled in pairs under the same lock,
			// so index i in both names the same process and its waiting thread. killProcess
			// depends on that pairing.
			synchronized (m_processVector)
			{
				m_processVector.add(proc);
				m_processThreadVector.add(Thread.currentThread());
			}

			proc.waitFor();

			// MonitorProgress.run holds its own monitor for the whole polling loop. Locking it
			// here therefore waits until the monitor has drained the last output, and only then
			// drops the tracked entries.
			synchronized (temp)
			{synchronized (m_processVector)
			{
				m_processVector.remove(proc);
				m_processThreadVector.remove(Thread.currentThread());
			}}
		}
		else // trackedThread==false
		{
			proc.waitFor();
		}

		if ( FlowConstants.isDebugComplete())
			System.out.println("MSG FM-16: runThreadedSystemCommand method is about to return exit code " + proc.exitValue());

		return proc.exitValue();
	}

	/**
	 * killProcess
	 * kill any sub process that is lunched, but still running.
	 */
	public void killProcess()
	{
		if (FlowConstants.isDebugComplete())
			System.out.println("MSG FM-18: KillProcess method called");

		synchronized (m_processVector)
		{

			// exitValue throws IllegalThreadStateException while a process is still running. Only
			// those processes are destroyed, and their waiting thread is interrupted unless it is
			// the caller. The interrupt makes that thread's waitFor throw InterruptedException.
			for (int i=0; i<m_processVector.size(); i++)
			{
				Process		process	= (Process) m_processVector.get(i);
				Thread		thread	= (Thread)  m_processThreadVector.get(i);

				try
				{
					process.exitValue();
					// just ignore since this indicate the process is done.
				}
				catch (IllegalThreadStateException ex)
				{
					// kill the process
					process.destroy();
					// then send a Thread.interrupt() if thread is not the same thread
					if (!thread.equals(Thread.currentThread()))
					{
						if (!thread.isInterrupted())
							thread.interrupt();
					}
				}
			}

			// Both vectors are emptied here, so the later remove in runThreadedSystemCommand finds
			// nothing for a killed process.
			m_processVector.clear();
			m_processThreadVector.clear();
			if ( FlowConstants.isDebugComplete())
				System.out.println("MSG FM-19: KillProcess method has sent out kill signal to all active sub-process");
		}
	}


	/**
	 * MonitorProgress.
	 * This private class is used to monitor and external syste command being run. It provide a thread to listen to
	 * output and redirect it to some message handler if needed.
	 */
	private class MonitorProgress implements Runnable
	{
		private Process			m_process;
		private ProcessListener	m_listener;
		/**
		 * constructor.
		 * Just pass all relevant information to the class.
		 * @param process A reference to the actual system process.
		 * @param listener the output message handler.
		 */
		public MonitorProgress(Process process, ProcessListener listener)
		{
			m_process	= process;
			m_listener	= listener;
			Thread temp = new Thread(this);
			temp.start();
		}
		/**
		 * run.
		 * Implement runnable.
		 */
		public void run()
		{
			synchronized (this)
			{
				while (true)
				{
					try
					{
						m_process.exitValue();
						// See if he process is done, if it is break out of the look
						pollStream(m_process.getInputStream(),false);
						pollStream(m_process.getErrorStream(),true);
						break;
					}
					catch (IllegalThreadStateException ex)
					{
						// If process didnt run so fast, then sleep it
						try
						{
							Thread.sleep(50);
							pollStream(m_process.getInputStream(),false);
							pollStream(m_process.getErrorStream(),true);
						}
						catch (Exception e)
						{ System.err.println(e); }
					}
					catch (Exception ex)
					{
						// Some thing went really wrong
						System.err.println(ex);
					}
				}
			}

			if (FlowConstants.isDebugComplete())
            	System.out.println("MSG FM-17: MonitorProgress thread is about to die");
		}
		/**
		 * pollStream.
		 * Poll data from the inputstream.
		 * @param isError error or stdout stream.
		 * @throws Exception if any exception.
		 */
		private void pollStream(InputStream stream, boolean isError) throws Exception
		{
			int nAvailableBytes = stream.available();
			if ( nAvailableBytes > 0 )
			{
				byte input_text[] = new byte[nAvailableBytes];
				stream.read(input_text);
				m_listener.dataReceived(new ProcessEvent(isError, new String (input_text)));
			}
		}
	}

	private void windowIconified(WindowEvent e)
	{
		// First save the state of all opened windows
		m_frameStates.removeAllElements();
		// States are saved in frame order. windowDeiconified restores them by index, so the frame
		// list must not change between the two events.
		for (int i=0; i<m_pluginFrames.size(); i++)
		{
			m_frameStates.add(new Integer(((PluginFrameInterface) m_pluginFrames.get(i)).getState()));
			((PluginFrameInterface) m_pluginFrames.get(i)).setVisible(false);
		}

	}
	private void windowDeiconified(WindowEvent e)
	{
		for (int i=0; i<m_pluginFrames.size(); i++)
		{
			((PluginFrameInterface) m_pluginFrames.get(i)).setVisible(true);
			((PluginFrameInterface) m_pluginFrames.get(i)).setState(((Integer) m_frameStates.get(i)).intValue());
		}
	}

	/**
	 * receiveGenerateTimeMessages.
	 * Passes a generate time message on to the controller.
	 * @param message a message string.
	 */
	public void receiveGenerateTimeMessages(String message)
	{
		m_controller.receiveGenerateTimeMessages(message);
	}

	protected class AppClassLoader implements ApplicationResourceManagerInterface
	{
		private IPClassLoader m_classLoader;
	    public AppClassLoader(IPClassLoader classLoader)
	    {
			m_classLoader = classLoader;
	    }

	    /**
	     * getApplicationClassLoader.
	     * @return ClassLoader class loader.
	     */
	    public ClassLoader getApplicationClassLoader()
	    {
	    	return m_classLoader;
	    }

	    /**
	     * addJarFile.
	     * Add a new jar file specified by the file path.
	     * @param pathJarFile path to jar file.
	     * @throws IOException when any IO exception occur.
	     */
	    public void addJarFile(String pathJarFile) throws IOException
	    {
	    	m_classLoader.addJarFile( pathJarFile );
	    }

	    /**
	     * getResourceFromJar.
	     * Get the data of a single file inside the Enclosed jar.
	     * @param resourceName the resource that we need to read.
	     * @return byte[] null if resource not found, else resource data.
	     */
	    public byte[] getResourceFromJar(String resourceName)
	    {
	   		return m_classLoader.getResourceFromJar( resourceName );
	    }

	    /**
	     * getResourceURL.
	     * Get the URL of a single file inside the Enclosed jar.
	     * @param resourceName the resource that we need to read.
	     * @return URL null if resource not found, else resource URL.
	     */
	    public URL getResourceURL(String resourceName)
	    {
			return m_classLoader.getResourceURL( resourceName );
	    }

	    /**
	     * getJarFileObject.
	     * Gets a JarFile object represented by the passed in path.
	     * @param pathJarFile path to jar file.
	     * @return JarFile null if not found, else the jarFile object.
	     * @throws Exception when any exception occur.
	     */
	    public JarFile getJarFileObject (String pathJarFile) throws Exception
	    {

	    	return m_classLoader.getJarFileObject( pathJarFile );
	    }

		public Manifest getManifestObject( String pathJarFile) throws Exception
		{
			return m_classLoader.getManifestObject( pathJarFile);
		}

	    /**
	     * getManifestValue.
	     * Get the value of the specified key in the manifest file.
	     * @param key the value to get information about.
	     * @return String manifest value corresponding to the key.
	     */
	    public String getManifestValue(String key)
	    {
	    	return m_classLoader.getManifestValue(key);
	    }

		public Object getNextGenerationObject(String objectID)
		{
		  	// Only this resource manager's own id resolves; everything else yields null.
		  	if (objectID.equals("ApplicationResourceManagerInterface"))
				return this;

			return null;
		}
	}

}
