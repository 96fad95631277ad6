/*
 * Produces a functional simulation model for an IP core by driving Quartus command-line tools, and
 * reports their output as progress and errors. plugin_prepare must run first: it reads parameters
 * and private settings to choose the netlist top name, whether generation is enabled, the HDL
 * language, the output extension and the device family. plugin_start then appends RELATED_FILES
 * and IPFS_FILES entries to a .ntv script. It writes and runs a Tcl script that builds a Quartus
 * project from the model's HDL files, runs quartus_map with --simgen, and moves the result to its
 * destination. dataReceived is the process listener for both tool runs; it fills m_szErrorText and
 * m_infoLines, which plugin_start reads afterwards. The static fields are shared by every instance
 * in the process.
 */
package altera.ipbu.flowmanager.defaultworkerpack;

import altera.ipbu.flowbase.FlowConstants;
import altera.ipbu.flowbase.exceptions.UserCancelException;
import altera.ipbu.flowbase.flowmanager.events.ProcessEvent;
import altera.ipbu.flowbase.flowmanager.events.ProcessListener;
import altera.ipbu.flowbase.netlist.NetlistFile;
import altera.ipbu.flowbase.netlist.NetlistPrivate;
import altera.ipbu.flowbase.netlist.NetlistPrivateInterface;
import altera.ipbu.flowbase.netlist.legacy.NetlistWriteablePrivateInterface;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.nio.file.Files;

public class DefaultSimgenPlugin extends BaseRunTclPlugin implements ProcessListener {
	/**
	 * Parameter whose value names the private section holding the enable flag and language;
	 * plugin_prepare uses "simgen_enable" when the parameter is absent.
	 */
	private static final String GUINAMESPACE_KEY = "gui_namespace";
	/**
	 * Name passed to removeTclTempDir whenever temporary files are dropped outside debug mode.
	 */
	private static final String TEMPDIR_NAME = "iptbsimgen";
	/**
	 * Base name for the Quartus project, the generated model file and the IPFS_FILES entry; it is
	 * either the alternate top or the wrapper top.
	 */
	protected String m_szNetlistTop;
	/**
	 * Holds only the first error text captured from tool output, through setFirstError, and is
	 * reported when a tool exits nonzero.
	 */
	protected String m_szErrorText;
	private boolean m_bSimgenEnable;
	private String m_szSimgenLanguage;
	private String m_szQuartusLanguage;
	private String m_szSimgenFamily;
	private String m_szSimgenCommand;
	private String m_szSimgenParameter;
	private String m_szAltTop;
	private String m_szWrapperTop;
	private boolean m_bUseAltTop;
	private String m_szSimgenExt;
	private String m_szNtvExcludes;
	private String m_szNtvIncludes;
	/**
	 * Multiplier from the "scaling_factor" parameter; progress milestones are divided by it and
	 * the running count is multiplied by it.
	 */
	private Double m_scalingFactor;
	// Number of lines of output received from simgen at this time.
	private int m_infoLines;
	/**
	 * Static, so it holds the description chosen by the most recently prepared instance.
	 */
	private static String SIMGEN_MODEL_DESCRIPTION;
	/**
	 * Static, so only the first plugin_start in the process writes the RELATED_FILES line; later
	 * instances add only IPFS_FILES lines.
	 */
	private static boolean firstInstance = true;

	public DefaultSimgenPlugin() {
	}

	protected void plugin_initialize() throws Exception {
	}

	/**
	 * In debug mode the temporary directory is kept so its files can be inspected.
	 */
	protected void cleanUpTempDir() throws Exception {
		if (FLOW_MANAGER().isDebugMode() == false) {
			removeTclTempDir(TEMPDIR_NAME);
		}
	}

	protected void plugin_prepare() throws Exception {
		// Falls back to this plugin's own private section when the namespaced section does not
		// exist.
		NetlistPrivateInterface param_privates = PRIVATES().getPluginPrivateSection(getStringParamValue(GUINAMESPACE_KEY, "simgen_enable"));
		if(param_privates == null) 
			param_privates = PLUGIN_PRIVATES();		
		// Backslashes become forward slashes so the name works as a file name and inside the
		// generated Tcl.
		m_szWrapperTop = PLUGIN_PRIVATES().getStringValue("netlist_top", FLOW_MANAGER().getNetlistTop()).replace('\\', '/');
		m_szAltTop = getStringParamValue("alt_top", m_szWrapperTop);
		m_bUseAltTop = getBooleanParamValue("use_alt_top", false);
		m_szNtvExcludes = getStringParamValue("nativelink_excludes", "");
		m_szNtvIncludes = getStringParamValue("nativelink_includes", "");
		if (m_bUseAltTop == true) {
			m_szNetlistTop = m_szAltTop;
		} else {
			m_szNetlistTop = m_szWrapperTop;
		}
		if (PRIVATES().getBooleanValue("sim_netlist", false) == true) {
			m_bSimgenEnable = true;
			m_szSimgenLanguage = FLOW_MANAGER().getHdlType();
		}
		// Host tools take precedence: SOPC Builder settings win, DSP Builder forces the SimgenC
		// language, and otherwise the private section decides.
		if (FLOW_MANAGER().isUnderSOPCBuilder())
		{
			m_bSimgenEnable = FLOW_MANAGER().getSOPCBuilderObject().isGenerateSimulationModel();
			m_szSimgenLanguage = FLOW_MANAGER().getSOPCBuilderObject().getHDLLanguage();
		}
		// for Simgen-c on
		else if (FLOW_MANAGER().isUnderDSPBuilder()) {
			m_bSimgenEnable = true;
			m_szSimgenLanguage = "simgenc";
		} else {
			m_bSimgenEnable = param_privates.getBooleanValue("enabled", false) || PRIVATES().getBooleanValue("sim_netlist", false);
			m_szSimgenLanguage = param_privates.getValue("language", FLOW_MANAGER().getHdlType());
		}
		// getDeviceFamily reads m_bSimgenEnable, so it must run after the enable decision above.
		m_szSimgenFamily = getDeviceFamily();
		m_szSimgenCommand = getStringParamValue("command", "");
		m_szSimgenParameter = getStringParamValue("parameter", "");
		m_infoLines = 0;
		// A non-numeric scaling_factor makes Double.valueOf throw NumberFormatException, which
		// aborts preparation.
		m_scalingFactor = Double.valueOf(getStringParamValue("scaling_factor", "1"));

		// Language matching ignores case; for example "vhdl" selects CBX_HDL_LANGUAGE=VHDL and the
		// .vho extension, and an unrecognised language throws after the temporary directory is
		// cleaned up.
		if (m_szSimgenLanguage.equalsIgnoreCase("Verilog HDL") || m_szSimgenLanguage.equalsIgnoreCase("Verilog")) {
			SIMGEN_MODEL_DESCRIPTION = "Verilog HDL IP functional simulation model";
			m_szQuartusLanguage = "CBX_HDL_LANGUAGE=VERILOG";
			m_szSimgenExt = ".vo";
		} else if (m_szSimgenLanguage.equalsIgnoreCase("SimgenC")) {
			SIMGEN_MODEL_DESCRIPTION = "DSP Builder Model";
			m_szQuartusLanguage = "SIMGEN_C_NETLIST=ON";
			m_szSimgenExt = ".vo";
		}
		else if (m_szSimgenLanguage.equalsIgnoreCase("vhdl")) {
			SIMGEN_MODEL_DESCRIPTION = "VHDL IP functional simulation model";
			m_szQuartusLanguage = "CBX_HDL_LANGUAGE=VHDL";
			m_szSimgenExt = ".vho";
		} else {
			cleanUpTempDir();
			throw new Exception("Unknown IP Function Simulation Model Language.");
		}
		// for Simgen-c
		if (m_bSimgenEnable && (!(FLOW_MANAGER().isUnderDSPBuilder()) || FLOW_MANAGER().getDSPBuilderDir() == null)){
			PLUGIN_MANAGER().addGenerateTimeFile(m_szNetlistTop + m_szSimgenExt, SIMGEN_MODEL_DESCRIPTION);	
		}

		((NetlistWriteablePrivateInterface) PLUGIN_PRIVATES()).addModifyPrivate(new NetlistPrivate("filename", m_szNetlistTop + m_szSimgenExt));
	}

	protected void plugin_start() throws Exception {
		int i;

		if (m_bSimgenEnable == false) {
			return;
		}

		// Add the simulation model to the script
		File scriptFile = new File(FLOW_MANAGER().getProjectDirectory(), m_szWrapperTop + ".ntv");
		// Opened in append mode so several instances can add entries to the same wrapper .ntv
		// script.
		BufferedOutputStream scriptStream = new BufferedOutputStream(new FileOutputStream(scriptFile, true));
		PrintWriter scriptWriter = new PrintWriter(scriptStream, true);
		NetlistFile[] hdlFiles = MODEL().getFiles();
		// Add related files to the script
		if (firstInstance) {
			firstInstance = false;

			scriptWriter.write("RELATED_FILES: ");
			boolean first = true;
			if (hdlFiles != null) {
				for (i = 0; i < hdlFiles.length; i++) {
					NetlistFile hdlFile = hdlFiles[i];
					// Only files with use 1 or 2 are listed, and only those in location 2, the
					// project directory.
					if (hdlFile.getUse() == 2 || hdlFile.getUse() == 1) {
						// With an alternate top, the wrapper's own .v and .vhd files are left out
						// of the related files.
						if (m_bUseAltTop == false || (hdlFile.getName().equals(m_szWrapperTop + ".v") == false && hdlFile.getName().equals(m_szWrapperTop + ".vhd") == false)) {
							if(hdlFile.getFileLocation() == 2) {
								if (first)
									first = false;
								else
									scriptWriter.write(", ");
								scriptWriter.write(hdlFile.getName());
							}						
						}
					}
				}
				if (m_szNtvExcludes.equals("") == false) {
					scriptWriter.write(", " + m_szNtvExcludes);
				}
				// Example: files a.v and b.v with nativelink_excludes "x.v" give "RELATED_FILES:
				// a.v, b.v, x.v;".
				scriptWriter.write(";\n");
			}
			else
				scriptWriter.write(";\n");
		}
		// Add out file to the script
		scriptWriter.write("IPFS_FILES: ");
		if (m_szNtvIncludes.equals("") == false) {
			scriptWriter.write(m_szNtvIncludes + ", ");
		}
		scriptWriter.write(m_szNetlistTop + m_szSimgenExt);
		scriptWriter.write(";\n");
		// Closing flushes the script before any tool is started.
		scriptWriter.close();

		// Run quartus_simgen
		setProgressValue(0);
		if (FLOW_MANAGER().isDebugMode()) {
			System.out.println("MSG SG-1: Generating Simgen Model ");
		}
		System.out.println("Generating " + SIMGEN_MODEL_DESCRIPTION + " using device family " + m_szSimgenFamily + " ...");
		setProgressText("Generating " + SIMGEN_MODEL_DESCRIPTION + " ...");

		createTclWorkDir("simgen");

		String userLibDir = getCoreLibraryDir();
		// The user library is required because model files in location 1 are resolved against it.
		if (userLibDir == null || userLibDir.equals("")) {
			throw new Exception("No user library passed on the MegaWizard interface command-line.");
		}

		// Create quartus_simgen.tcl in the work directory
		String outputDir = getCoreProjectDir();

		try {
			File mapTclFile = new File(getTclWorkDir(), "quartus_simgen.tcl");
			BufferedOutputStream mapTclStream = new BufferedOutputStream(new FileOutputStream(mapTclFile));
			PrintWriter mapTclWriter = new PrintWriter(mapTclStream, true);
			mapTclWriter.println("package require ::quartus::project");
			mapTclWriter.println("set project_name " + m_szNetlistTop);
			// Reopens an existing project of this name, or creates a new one if opening fails.
			mapTclWriter.println("if [catch {project_open $project_name}] {");
			mapTclWriter.println("        project_new $project_name");
			mapTclWriter.println("}");
			mapTclWriter.println("set_global_assignment -name \"FAMILY\" \"" + m_szSimgenFamily + "\"");
			mapTclWriter.println("export_assignments");
			mapTclWriter.println("set_global_assignment -name \"COMPILER_SETTINGS\" \"" + m_szNetlistTop + "\"");
			mapTclWriter.println("set_global_assignment -name \"SIMULATOR_SETTINGS\" \"" + m_szNetlistTop + "\"");
			// Dir type: location;
			// Relative file name: name;
			// 1: user lib;
			// 3: quartus lib;
			// 2: project dir
			String dirName = "";
			// Uses the same use filter as RELATED_FILES but accepts every location, mapping each
			// location code to a base directory.
			if (hdlFiles != null) {
				for (i = 0; i < hdlFiles.length; i++) {
					dirName = "";
					NetlistFile hdlFile = hdlFiles[i];

					if (hdlFile.getUse() == 2 || hdlFile.getUse() == 1) {
						if (hdlFile.getFileLocation() == 1)
							dirName = userLibDir;
						else if (hdlFile.getFileLocation() == 3)
							dirName = FLOW_MANAGER().getQuartusRootDir();
						else if (hdlFile.getFileLocation() == 2)
							dirName = outputDir;	
						else {
							cleanUpTempDir();
							throw new Exception("IP Functional Simulation Model Creation Failed due to an internal error.  There was an unknown directory type specified for an IP HDL file.");
						}			
						addProjectFile(mapTclWriter, hdlFile.getName(), dirName, hdlFile.getFileType());
					}
				}
			}

			// we insert a user library so quartus_map can look for files in the
			// user lib 
			if (getStringParamValue("use_libdir", "1").equals("1"))
				mapTclWriter.println("set_global_assignment -name USER_LIBRARIES \"" + userLibDir + "\"");

			mapTclWriter.println("set_global_assignment -name \"STRATIX_OPTIMIZATION_TECHNIQUE\" \"SPEED\"");
			mapTclWriter.println("set_global_assignment -name \"DEVICE\" \"AUTO\";");
			mapTclWriter.println("project_close");
			mapTclStream.flush();
			mapTclWriter.close();
		} catch (Exception e) {
			// We catch exceptions here because we need to remove all temporary
			// files
			cleanUpTempDir();
			throw new Exception("IP Functional Simulation Model Creation Failed.  Failed to create file: quartus_simgen.tcl.");
		}

		File workingDir = new File(getTclWorkDir());

		String quartusPath = FLOW_MANAGER().getQuartusRootDir();

		// Start quartus_sh
		int rc;
		try {
			// This plugin is passed as the listener so dataReceived can capture errors; any
			// exception counts as a failed run with code -1.
			rc = FLOW_MANAGER().runQuartusTcl("quartus_simgen.tcl", workingDir, this);
		} catch (Exception e) {
			rc = -1;
		}

		if (rc != 0) {
			System.err.println("ERROR SG-2: Simulation model project creation failed: quartus_sh -t quartus_simgen.tcl");
			System.err.println("Message: " + m_szErrorText);
			cleanUpTempDir();
			throw new Exception("IP Functional Simulation Model Project Creation Failed. The following error was returned:\n" + m_szErrorText);
		}

		// The leading comma joins the extra parameter to the language setting in one value, for
		// example "CBX_HDL_LANGUAGE=VHDL,foo=1".
		if (m_szSimgenParameter.equals("") == false) {
			m_szSimgenParameter = "," + m_szSimgenParameter;
		}

		// Start quartus_map
		String cmd = "";
		if (FlowConstants.isWindows()) {
			cmd = quartusPath + "/bin/quartus_map " + m_szNetlistTop + " --simgen --simgen_parameter=\"" + m_szQuartusLanguage + m_szSimgenParameter + "\" "
					+ m_szSimgenCommand;
		} else {
			// Outside Windows the command is prefixed with fixenv.exe from the flow directory.
			File flowDir = new File(FLOW_MANAGER().getFlowDirectory());
			cmd = flowDir.getCanonicalPath() + "/fixenv.exe " + quartusPath + "/bin/quartus_map " + m_szNetlistTop + " --simgen --simgen_parameter=\""
					+ m_szQuartusLanguage + m_szSimgenParameter + "\" " + m_szSimgenCommand;
		}

		try {
			if (m_bSimgenEnable) {
				rc = FLOW_MANAGER().runThreadedSystemCommand(cmd, workingDir, this, true);
			}
		} catch (InterruptedException e) {
			throw new UserCancelException();
		} catch (Exception e) {
			rc = -1;
		}
		if (rc != 0) {
			System.err.println("ERROR SG-3: Simulation model map command failed: " + cmd);
			cleanUpTempDir();
			// A null error text means no error line was captured, so only the exit code can be
			// reported.
			if (m_szErrorText == null) {
				throw new Exception("IP Functional Simulation Model Creation Failed.  Code == " + rc);
			} else {
				System.err.println("Message: " + m_szErrorText);
				throw new Exception("IP Functional Simulation Model Creation Failed.  The following error was returned:\n" + m_szErrorText);
			}
		}

		setProgressValue(100);

		// Move the simulation model file to the project directory.
		System.out.println(m_szNetlistTop + m_szSimgenExt + " : Simulation Model");
		try {
			// for Simgen-c
			String dspbuilderDir = FLOW_MANAGER().getDSPBuilderDir();
			File destFile = null;
			if ((FLOW_MANAGER().isUnderDSPBuilder()) && (dspbuilderDir != null)){
				destFile = new File(dspbuilderDir, m_szNetlistTop + m_szSimgenExt);
			}else{
				destFile = new File(FLOW_MANAGER().getProjectDirectory(), m_szNetlistTop + m_szSimgenExt);
			}

			// An existing destination is deleted first, because File.renameTo can fail when the
			// target exists and Files.move without options refuses to overwrite.
			if (destFile.exists()) {
				delete(destFile);
			}
			File sourceFile = new File(getTclWorkDir(), m_szNetlistTop + m_szSimgenExt);
			// renameTo can fail, for example across file systems, so Files.move is tried next; if
			// it throws, the catch below reports the failure.
			if (!sourceFile.renameTo(destFile)) Files.move(sourceFile.toPath(), destFile.toPath());
		} catch (Exception e) {
			cleanUpTempDir();
			throw new Exception("IP Functional Simulation Model Creation Failed.  Failed to move simulation model file to project directory.");
		}

		// Now add the file to SOPC Builder
		if (FLOW_MANAGER().isUnderSOPCBuilder()) {
			// The path is given relative to the __PROJECT_DIRECTORY__ token instead of as an
			// absolute path.
			FLOW_MANAGER().getSOPCBuilderObject().setSimulationFiles("__PROJECT_DIRECTORY__/" + m_szNetlistTop + m_szSimgenExt);
		}
		if (FLOW_MANAGER().isDebugMode() == false) {
			removeTclTempDir(TEMPDIR_NAME);
		}
	}

	protected void plugin_uninitialize() throws Exception {
	}

	/**
	 * Keeps the earliest error; later errors are ignored while one is already recorded.
	 */
	private void setFirstError(String error) {
		if (m_szErrorText == null)
			m_szErrorText = error;
	}

	// This method is called every time some text is received on either stdout
	// or stderr from a system command
	@Override
	public void dataReceived(ProcessEvent pe) {
		// Stdout tokens are checked for errors, version information and progress markers; stderr
		// tokens are checked only for errors.
		if (pe.isStdErr() == false) {
			while (pe.hasMoreTokens()) {
				String token = pe.nextToken();
				// The license failure is replaced by a message naming the IP type.
				if (token.startsWith("Error: Can't run Simgen -- can't find license required for running Simgen")) {
					setFirstError("The current " + STATE_MACHINE().getIPType() + " license does not permit generation of simulation models.");
				} else if (token.startsWith("Info: Processing of Quartus II Software Version")) {
					// Position 47 is the length of the matched prefix; for example " 9.1 Build
					// 222" trims and splits into 9, 1 and 222, giving major 9 and minor 1.
					String[] version = token.substring(47).trim().split("\\D+");
					int major = Integer.parseInt(version[0]);
					int minor = Integer.parseInt(version[1]);
					// A tool version below 4.0 is printed and recorded as the error to report.
					if (major < 4) {
						System.out.println("This " + STATE_MACHINE().getIPType()
								+ " requires Quartus(R) II Software 4.0 or above to generate simulation models.  Detected Quartus II Version " + major + "." + minor);
						setFirstError("This " + STATE_MACHINE().getIPType()
								+ " requires Quartus(R) II Software 4.0 or above to generate simulation models.  Detected Quartus II Version " + major + "." + minor);
					}
				} else if (token.startsWith("Error: ")) {
					setFirstError(token);
				}
				if (token.startsWith("Error:") || FLOW_MANAGER().isVerboseMode()) {
					System.out.println(token);
				} else if (FLOW_MANAGER().isDebugMode()) {
					System.out.println(token);
				}

				// The milestones add 15, 7, 15 and 8 divided by the scaling factor, and the
				// compound assignment truncates to int; with factor 2 the start line adds 7.5, so
				// the count goes from 0 to 7.
				if (token.startsWith("SIMGEN_PROGRESS Start of Model generation")) {
					m_infoLines += 15. / m_scalingFactor;
				} else if (token.startsWith("SIMGEN_PROGRESS Phase 1 : Internal Objects created")) {
					m_infoLines += 07. / m_scalingFactor;
				} else if (token.startsWith("SIMGEN_PROGRESS Phase 2 : Connections between internal objects made")) {
					m_infoLines += 15. / m_scalingFactor;
				}
				// This is a separate if, so a Phase 3 line adds its weight and is not also counted
				// as an Info line; any other Info line adds one.
				if (token.startsWith("SIMGEN_PROGRESS Phase 3 : Netlist generated")) {
					m_infoLines += 08. / m_scalingFactor;
				} else if (token.startsWith("Info:")) {
					m_infoLines++;
				}
				if (FLOW_MANAGER().isDebugMode()) {
					setProgressText("Generating " + m_szSimgenLanguage + " functional simulation model ... (" + ((int) (m_infoLines * m_scalingFactor.doubleValue())) + ")");
				}
				// With factor 1, the four milestones alone give 45, and each other Info line adds
				// 1 to the progress value.
				setProgressValue((int) (m_infoLines * m_scalingFactor));
			}
		} else {
			// In verbose mode every stderr token is printed and offered as the first error, not
			// only lines starting with "Error:".
			while (pe.hasMoreTokens()) {
				String token = pe.nextToken();
				if (token.startsWith("Error:") || FLOW_MANAGER().isVerboseMode()) {
					System.out.println(token);
					setFirstError(token);
				} else if (FLOW_MANAGER().isDebugMode()) {
					System.out.println(token);
				}
			}
		}
	}

	/**
	 * Resolves the family from the "family" parameter, passed through processPTFAlias. The value
	 * "default" is replaced from the parameterization section (family, devicefamily,
	 * intended_family), then empty values fall back to the devicefamily and family privates. If no
	 * parameterization section exists, "default" is returned unchanged.
	 */
	public String getDeviceFamily() throws Exception {
		String familyName = "";
		
		familyName = getStringParamValue("family", "");
		if (familyName.equals("") == false) {
			familyName = processPTFAlias(familyName);
		}

		NetlistPrivateInterface p = PRIVATES().getPluginPrivateSection("parameterization");
		if (p != null) {
			if (familyName.equalsIgnoreCase("default") == true) {
				familyName = p.getStringValue("family", "");
				if (familyName.equals(""))
					familyName = p.getStringValue("devicefamily", "");
				if (familyName.equals(""))
					familyName = p.getStringValue("intended_family", "");
			}
		}

		if (familyName.equals("")) {
			familyName = PRIVATES().getValue("devicefamily", "");
		}

		p = PRIVATES().getPluginPrivateSection("quartus_settings");

		if (familyName.equals("")) {
			familyName = PRIVATES().getValue("family", "");
		}

		// The else binds to this if, so "hardcopy stratix" becomes "stratix" whether or not
		// generation is enabled, while an empty family becomes "stratix" only when it is enabled.
		if (m_bSimgenEnable == true && familyName.equals(""))
			familyName = "stratix";

		else if(familyName.equalsIgnoreCase("hardcopy stratix")) 
			familyName = "stratix";
		
		return familyName;
	}
}
