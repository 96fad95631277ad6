package altera.ipbu.flowbase;

import altera.ipbu.flowbase.flowmanager.UserDataInterface;

import java.util.Vector;

/**
 * The SOPC Builder settings of a flow started with -sopc: the options SOPC Builder passes on the
 * command line and the sections of the system PTF.
 * The option parsing and the system PTF sections are not in place yet: until then every value is unset
 * (null or false).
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

	/**
	 * Constructor.
	 * @param commandPrivates the command line arguments the flow manager did not consume.
	 * @param objBase the shared objects.
	 */
	public SOPCBuilderObject(Vector commandPrivates, SharedObjectsInterface objBase)
	{
		m_commandPrivates	= commandPrivates;
		OBJBASE				= objBase;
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
		return m_bInstantiatedInSystem;
	}

	/** @return UserDataInterface the WIZARD_SCRIPT_ARGUMENTS section of the target module. */
	public UserDataInterface getTargetModuleWSAUDI()
	{
		return null;
	}

	/** @return UserDataInterface the MODULE section of the target module. */
	public UserDataInterface getTargetModuleUDI()
	{
		return null;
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
