package altera.ipbu.flowbase;

import altera.ipbu.flowbase.flowmanager.UserDataInterface;

import java.io.File;
import java.util.Iterator;
import java.util.Vector;

/**
 * The SOPC Builder settings of a flow started with -sopc: the options SOPC Builder passes on the
 * command line and the target module's sections of the system PTF.
 * Options (taken out of the command privates): -system_ptf:&lt;file&gt; (its directory is the system directory),
 * -target_module:&lt;name&gt;, -generate (SOPC Builder asks for generation), -sim_model (the system wants
 * simulation models); the HDL language is that of -hdl_type:, Verilog without it.
 * The module sections are those of the state machine's system PTF, the tree that is written back; a module
 * that is not in the system yet is being added, and its section is created.
 */
public class SOPCBuilderObject
{
	protected Vector					m_commandPrivates;				// Command line arguments not used by the flow manager
	protected SharedObjectsInterface	OBJBASE;						// Shared objects
	protected String					m_szTargetModuleName	= null;
	protected String					m_szSystemDirectory		= null;
	protected String					m_szHDLLanguage			= null;
	protected String					m_szQuartusDir			= null;
	protected String					m_szSystemPtf			= null;
	protected String					m_szSimulationFiles		= null;
	protected boolean					m_bAdd					= false;
	protected boolean					m_bGenerate				= false;
	protected boolean					m_bGenerateSimulationModel	= false;
	protected boolean					m_bInstantiatedInSystem	= false;
	protected UserDataInterface			m_targetModule			= null;

	/**
	 * Constructor.
	 * @param commandPrivates the command line arguments the flow manager did not consume.
	 * @param objBase the shared objects.
	 */
	public SOPCBuilderObject(Vector commandPrivates, SharedObjectsInterface objBase)
	{
		m_commandPrivates	= commandPrivates;
		OBJBASE				= objBase;
		m_szHDLLanguage		= StaticValues._VERILOG;
		for (Iterator it = commandPrivates.iterator(); it.hasNext(); )
		{
			String	arg = (String) it.next();
			String	lower = arg.toLowerCase();
			if (lower.startsWith("-hdl_type:"))		// the flow manager's option: left in place
			{
				m_szHDLLanguage = arg.substring("-hdl_type:".length());
				continue;
			}
			if (lower.startsWith("-system_ptf:"))
				m_szSystemPtf = arg.substring("-system_ptf:".length());
			else if (lower.startsWith("-target_module:"))
				m_szTargetModuleName = arg.substring("-target_module:".length());
			else if (lower.equals("-generate"))
				m_bGenerate = true;
			else if (lower.equals("-sim_model"))
				m_bGenerateSimulationModel = true;
			else
				continue;
			it.remove();
		}
		if (m_szSystemPtf != null)
			m_szSystemDirectory = new File(m_szSystemPtf).getAbsoluteFile().getParent();
	}

	/**
	 * The target MODULE section of the system PTF, looked up once the state machine has read the system PTF;
	 * created when the module is not in the system.
	 * @return UserDataInterface the module section.
	 */
	protected UserDataInterface getTargetModule()
	{
		if (m_targetModule == null)
		{
			UserDataInterface	system = OBJBASE.getFlowManager().getStateMachine().getSOPCBuilderSystemPtf().get_section_by_path("SYSTEM");
			m_targetModule = system.get_child_by_path("MODULE " + m_szTargetModuleName);
			m_bInstantiatedInSystem = (m_targetModule != null);
			m_bAdd = !m_bInstantiatedInSystem;
			if (m_targetModule == null)
				m_targetModule = system.get_section_by_path("MODULE " + m_szTargetModuleName);
		}
		return m_targetModule;
	}

	/** @return String the target module name. */
	public String getTargetModuleName()
	{
		return m_szTargetModuleName;
	}

	/** @return String the system directory. */
	public String getSystemDirectory()
	{
		return m_szSystemDirectory;
	}

	/** @return String the HDL language of the system. */
	public String getHDLLanguage()
	{
		return m_szHDLLanguage;
	}

	/** @return String the Quartus root directory, or null. */
	public String getQuartusDir()
	{
		return m_szQuartusDir;
	}

	/** @return String the path of the system PTF file. */
	public String getSystemPtf()
	{
		return m_szSystemPtf;
	}

	/** @return boolean true when the module is newly added to the system. */
	public boolean isAdd()
	{
		getTargetModule();
		return m_bAdd;
	}

	/** @return boolean true when SOPC Builder asks for generation. */
	public boolean isGenerate()
	{
		return m_bGenerate;
	}

	/** @return boolean true when the system wants simulation models. */
	public boolean isGenerateSimulationModel()
	{
		return m_bGenerateSimulationModel;
	}

	/** @return boolean true when the target module already exists in the system. */
	public boolean isTargetModuleInstantiatedInSystem()
	{
		getTargetModule();
		return m_bInstantiatedInSystem;
	}

	/** @return UserDataInterface the WIZARD_SCRIPT_ARGUMENTS section of the target module. */
	public UserDataInterface getTargetModuleWSAUDI()
	{
		return getTargetModule().get_section_by_path("WIZARD_SCRIPT_ARGUMENTS");
	}

	/** @return UserDataInterface the MODULE section of the target module. */
	public UserDataInterface getTargetModuleUDI()
	{
		return getTargetModule();
	}

	/**
	 * setSimulationFiles.
	 * @param files the simulation model files of the target module.
	 */
	public void setSimulationFiles(String files)
	{
		m_szSimulationFiles = files;
	}
}
