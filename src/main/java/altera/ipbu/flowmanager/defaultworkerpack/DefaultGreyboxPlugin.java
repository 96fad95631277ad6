/*
 * Builds a timing and resource estimation Verilog netlist, <top>_syn.v, and moves it into the
 * project directory. plugin_prepare must run first: it decides whether generation is enabled,
 * fixes the netlist top name and registers the output file. plugin_start then writes
 * quartus_greybox.tcl, which lists the IP's HDL files in a project, runs that script, and then
 * runs quartus_map and quartus_eda on the project. Each process run passes this object as
 * listener, so dataReceived keeps the first error line in m_szErrorText for plugin_start's failure
 * messages and drives the progress bar. The temporary work directory is removed on failure and on
 * success unless debug mode is on.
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

public class DefaultGreyboxPlugin extends BaseRunTclPlugin implements ProcessListener
{

	// Constants
	private static final String GUINAMESPACE_KEY	= "parameterization";
	private static final String TEMPDIR_NAME	= "iptbgreybox";

	// Engine Data
	protected String m_szNetlistTop;
	/**
	 * First error line seen in process output, kept by setFirstError; nothing in this class sets
	 * it back to null.
	 */
	protected String m_szErrorText;
    
	private boolean m_bGreyboxEnable;
	private boolean m_bUseSimFiles;
	
	private String  m_szGreyboxFamily;
	private String  m_szAltTop;
	private String  m_szGreyboxFile;
	private String  m_szWrapperTop;
	private boolean m_bUseAltTop;
	private boolean m_bDisableCutChecks;
	private String  m_szGreyboxCommand;
	/**
	 * Parsed from the "scaling_factor" parameter (default "1"); it divides the progress weights of
	 * phase markers and multiplies m_infoLines when progress is shown.
	 */
	private Double  m_scalingFactor;
	/**
	 * Progress counter in lines; int, so each "+= weight/m_scalingFactor" truncates, e.g. 0 +
	 * 15/2.0 = 7.5 stores 7.
	 */
	private int     m_infoLines;

	private static String GREYBOX_MODEL_DESCRIPTION = "A timing and resource estimation netlist for use in some third-party synthesis tools.";
	private static boolean firstInstance = true;

	/**
	 * Get the device family for generating the model.
	 * First check for the ip setting "family". If not set, get the default project family.
	 *
	 */
	public String getDeviceFamily() throws Exception {
    	// Resolution order: "family" parameter (through processPTFAlias), then the
    	// parameterization section's family, devicefamily and intended_family keys only when the
    	// parameter is "default", then the private devicefamily, then family.
    	String p_family = new String("");
        p_family = getStringParamValue("family", p_family);
        if (!p_family.equals("")) {
        	p_family = processPTFAlias(p_family);
        }
        
        NetlistPrivateInterface guiNamespace = PRIVATES().getPluginPrivateSection(GUINAMESPACE_KEY);
        // If "family" is "default" but there is no parameterization section, p_family stays
        // "default", which is not empty, so the fallbacks below are skipped.
        if (guiNamespace != null) {
        	// Check for specific dialog setting
	    	if (p_family.equalsIgnoreCase("default")) {
	    		p_family = new String("");
	    		p_family = guiNamespace.getStringValue("family", p_family);
	    		if (p_family.equals(""))
	    			p_family = guiNamespace.getStringValue("devicefamily", p_family);
	    		if (p_family.equals(""))
	    			p_family = guiNamespace.getStringValue("intended_family", p_family);
	    	}
      }

      // check default private
      if (p_family.equals(""))
		  p_family = PRIVATES().getValue("devicefamily", p_family);

      NetlistPrivateInterface quartusSettings = PRIVATES().getPluginPrivateSection ("quartus_settings");
      
      // check default project family
      if (p_family.equals(""))
		  p_family = PRIVATES().getValue("family", p_family);
      
      // m_bGreyboxEnable comes from plugin_prepare; with generation disabled an empty family is
      // returned instead of thrown.
      if (m_bGreyboxEnable && p_family.equals("")) {
        	throw new Exception ("Third-party timing and resource estimation model creation failed due to an internal error.  No device family was set for model generation.");
      }
    
      if (p_family.equalsIgnoreCase("hardcopy stratix"))
          p_family = "stratix";

      return p_family;
    }

		    
	/**
	 * Reads the configuration and decides whether the model will be generated.
	 */
	protected void plugin_prepare() throws Exception
	{
		PLUGIN_PRIVATES();
		// Backslashes become forward slashes because the name is later joined into file names and
		// Tcl text.
		m_szWrapperTop = PLUGIN_PRIVATES().getStringValue("netlist_top", FLOW_MANAGER().getNetlistTop()).replace('\\', '/');
    	// alt_top defaults to the wrapper top, so use_alt_top without alt_top changes nothing.
    	String altTop  = getStringParamValue("alt_top", m_szWrapperTop);

		m_szAltTop       = altTop;  
    	m_bUseAltTop     = getBooleanParamValue("use_alt_top", false);
		m_szGreyboxFile  = getStringParamValue("alt_file", "");
    	m_bUseSimFiles   = getBooleanParamValue("sim_files", false);
    	m_bDisableCutChecks = getBooleanParamValue("disable_cut_checks", false);
    	m_szGreyboxCommand  = getStringParamValue("command", "");
    	
    	// This replaces any "command" parameter instead of adding to it.
    	if (m_bDisableCutChecks)
	    		m_szGreyboxCommand = "--ini=greybox_disable_cut_checks=on";

    	if (m_bUseAltTop) {
	    	m_szNetlistTop = altTop;
    	}
    	else {
	    	m_szNetlistTop = m_szWrapperTop;
    	}
    	
		// Running under SOPC Builder or DSP Builder disables generation whatever the settings say.
		if (FLOW_MANAGER().isUnderSOPCBuilder()) {
			// Is under SOPC builder so do not generate timing model
			m_bGreyboxEnable = false;
		} 
		else if (FLOW_MANAGER().isUnderDSPBuilder()) {
			// Under DSP Builder, do not generate timing model
			m_bGreyboxEnable = false;
		}
		else {
	        // Enabled if any one source says so: plugin gb_enabled, gb_enabled in the section
	        // named by the parameterization parameter (default "simgen_enable"), global greybox,
	        // or global synth_netlist.
	        m_bGreyboxEnable = PLUGIN_PRIVATES().getBooleanValue("gb_enabled", false) ||
	                        PRIVATES().getPluginPrivateSection(getStringParamValue(GUINAMESPACE_KEY, "simgen_enable")) != null && PRIVATES().getPluginPrivateSection(getStringParamValue(GUINAMESPACE_KEY, "simgen_enable")).getBooleanValue("gb_enabled", false)||
	                        PRIVATES().getBooleanValue("greybox", false) ||
	                        PRIVATES().getBooleanValue("synth_netlist", false);
		}

		m_infoLines = 0;
		// A non-numeric value throws NumberFormatException here; a value of 0 makes the phase
		// weights infinite, which the int cast in dataReceived saturates to Integer.MAX_VALUE.
		m_scalingFactor = Double.valueOf(getStringParamValue("scaling_factor", "1"));

		if (m_bGreyboxEnable) {
			// The "filename" private below is recorded even when generation is disabled; only this
			// registration depends on the flag.
			PLUGIN_MANAGER().addGenerateTimeFile(m_szNetlistTop+"_syn.v", GREYBOX_MODEL_DESCRIPTION);
		}

		((NetlistWriteablePrivateInterface)PLUGIN_PRIVATES()).
        addModifyPrivate(new NetlistPrivate("filename", m_szNetlistTop + "_syn.v"));

	}

	protected void plugin_initialize() throws Exception
	{
	}

	/**
	 * Creates the model in a temporary directory. The temporary directory is
	 * removed afterwards unless debug mode is enabled.
	 */
	protected void plugin_start() throws Exception
	{
		int result  = 0;
		int edaResult = 0;

		// Do nothing if greybox not enabled
		if (!m_bGreyboxEnable)
			return;
		
		setProgressValue(0);
		
		// Resolved here, not in prepare, so a missing family fails only when generation actually
		// runs.
		m_szGreyboxFamily = getDeviceFamily();

		if (FLOW_MANAGER().isDebugMode()) {
			System.out.println("MSG SG-1: Generating Simgen Model ");
		}
        System.out.println("Generating third-party timing and resource estimation model ...");
        setProgressText("Generating third-party timing and resource estimation model ...");

		createTclWorkDir(TEMPDIR_NAME);

    	NetlistFile[] files = MODEL().getFiles();

    	String coreLibraryDir = getCoreLibraryDir();
    	String coreProjectDir = getCoreProjectDir();

		String wrapper_suffix = getStringParamValue("wrapper_suffix", "");
		
    	// The same name is used in the Tcl script and as the project argument to quartus_map and
    	// quartus_eda.
    	String projectName = m_szNetlistTop + wrapper_suffix;
		
    	//  Create Quartus Project File
    	try {
    		
    		File file = new File (getTclWorkDir(), "quartus_greybox.tcl");
    		BufferedOutputStream printBuffer = new BufferedOutputStream(new FileOutputStream(file));
    		PrintWriter writer = new PrintWriter(printBuffer, true);
    		writer.println("package require ::quartus::project");
        	writer.println("set project_name "+projectName);
    		// Opens the project if it exists, else creates it, so a rerun in a kept debug
    		// directory reuses it.
    		writer.println("if [catch {project_open $project_name}] {");
    		writer.println("        project_new $project_name");
    		writer.println("}");
    		
    		writer.println("set_global_assignment -name \"FAMILY\" \""+m_szGreyboxFamily+"\"");
    		writer.println("export_assignments");
        
    		writer.println("set_global_assignment -name \"COMPILER_SETTINGS\" \""+m_szNetlistTop+"\"");
    		writer.println("set_global_assignment -name \"SIMULATOR_SETTINGS\" \""+m_szNetlistTop+"\"");
        
    		writer.println("set_global_assignment -name DISABLE_OCP_HW_EVAL ON");
        
    		// When getFiles returns null, neither the alt_file model nor any IP file is added.
    		if (files != null) {
    			if (!m_szGreyboxFile.equals("")) {

			    	int fileType;
    			
    				// Add synthesis timing model: 1 = VHDL, 2 = Verilog
    			
    				if (m_szGreyboxFile.endsWith(".vhd")) {
		              	fileType = 1;
    				}
    				else {
	                  	fileType = 2;
    				}
    			
		            addProjectFile(writer, m_szGreyboxFile, coreProjectDir, fileType);

    			}
    			
    			for (int i = 0; i < files.length; i++) {
    	            
	                String file_location = "";
	              	String file_name     = files[i].getName();
	              	NetlistFile netlistFile = files[i];
	              	
	              	// Only add simulation (2) or synthesis (3) files depending on setting, plus files of use 1
	              	
              		if ( (!m_bUseSimFiles && netlistFile.getUse() == 3) 
              			 	|| (m_bUseSimFiles && netlistFile.getUse() == 2) 
              			 	|| (netlistFile.getUse() == 1)) {

	              		// Location codes: 1 core library dir, 3 Quartus root, 2 core project dir;
	              		// any other code aborts.
	              		if (netlistFile.getFileLocation() == 1) {
			                  file_location = coreLibraryDir;
	              		}
	              		else if(netlistFile.getFileLocation() == 3) {
	    					file_location = FLOW_MANAGER().getQuartusRootDir();
	              		}
	              		else if(netlistFile.getFileLocation() == 2) {
			                  file_location = coreProjectDir;
	              		}
	              		else {
		                    // Error - unknown directory type for this file.
				  			cleanUpTempDir();
	                  		// Like every exception in this try, this one is caught below and
	                  		// replaced by the quartus_greybox.tcl message.
	                  		throw new Exception ("Third-party timing and resource estimation model creation failed due to an internal error.  There was an unknown directory type specified for an IP HDL file.");
	              		}
		            
		            	addProjectFile(writer, file_name, file_location, netlistFile.getFileType());
	              	}
    			}
    		}
    		// Add user defined libraries
			String strUseLibdir   = getStringParamValue("use_libdir", "1");
			String greyboxLibdirs = getStringParamValue("gb_extra_libdirs", "");

    		if (strUseLibdir.equals("1")) {
    			
    			// Example: library "/l", project "/p", extras "/x" gives "/l;/p;/p/..;/x"; with no
    			// extras the last entry is left off.
    			String libdirs = coreLibraryDir + ";" + coreProjectDir + ";" + coreProjectDir + "/.."
    			               + (greyboxLibdirs.equals("") ? "" : (";" + greyboxLibdirs));
    			
        		writer.println("set_global_assignment -name USER_LIBRARIES \"" + libdirs + "\"");
    		}
    		
    		writer.println("set_global_assignment -name \"STRATIX_OPTIMIZATION_TECHNIQUE\" \"SPEED\"");
    		writer.println("set_global_assignment -name \"DEVICE\" \"AUTO\";");
    		
    		writer.println("project_close");
    		
    		printBuffer.flush();
    		writer.close();

    	}
        catch (Exception e)
        {
        	cleanUpTempDir();
            throw new Exception("Third-party timing and resource estimation model creation failed.  Failed to create file: quartus_greybox.tcl.");
        }
    		
    	File work_dir  = new File(getTclWorkDir());

		String quartus_dir = FLOW_MANAGER().getQuartusRootDir();

		// Create the Quartus project
		
  		try {
			// Passing this as listener lets dataReceived fill m_szErrorText; an exception counts
			// as result -1.
			result  = FLOW_MANAGER().runQuartusTcl("quartus_greybox.tcl", work_dir, this);
		}
		catch ( Exception e ) {
			result  = -1;
		}
  		
		if (result != 0) {
			System.err.println("ERROR SG-2: Third-party timing and resource estimation model project creation failed: quartus_sh -t quartus_greybox.tcl");
			System.err.println("Message: " + m_szErrorText);
			cleanUpTempDir();
			throw new Exception("Third-party timing and resource estimation model project creation failed. The following error was returned:\n"+m_szErrorText);
		}

  		String cmd   = "";
  		String edaCmd = ""; 

  		// Outside Windows each binary is launched through fixenv.exe from the flow directory.
  		if( FlowConstants.isWindows() ) {

  			// An empty command leaves two spaces between the binary and the project name.
  			cmd   = quartus_dir + "/bin/quartus_map " + m_szGreyboxCommand + " " + projectName;
  			edaCmd = quartus_dir + "/bin/quartus_eda " + projectName + " --greybox --netlist=\"" + m_szNetlistTop+"_syn.v\"";
  			
        }
        else {
    		File flowDir = new File (FLOW_MANAGER().getFlowDirectory());

    		cmd   = flowDir.getCanonicalPath() + "/fixenv.exe " + quartus_dir + "/bin/quartus_map " + m_szGreyboxCommand + " " + projectName;
  			edaCmd = flowDir.getCanonicalPath() + "/fixenv.exe " + quartus_dir + "/bin/quartus_eda " + projectName + " --greybox --netlist=\"" + m_szNetlistTop+"_syn.v\"";
  			
        }
  		
        // Map netlist and generate the model
        try {
        	if (m_bGreyboxEnable) {
				// quartus_eda runs even when quartus_map returned non-zero; both results are
				// checked afterwards.
				result  = FLOW_MANAGER().runThreadedSystemCommand(cmd, work_dir, this, true);
				edaResult = FLOW_MANAGER().runThreadedSystemCommand(edaCmd, work_dir, this, true);
        	}
        	else {
				System.out.println("No third-party timing and resource estimation model generated..." + cmd);
            }
        }
        catch (InterruptedException e) {
			// Interruption becomes a user cancel.
			throw new UserCancelException();
		}
        catch ( Exception e ) {
        	// Here edaResult can stay 0; result alone marks the failure.
        	result  = -1;
        }
        

        if (result != 0 || edaResult != 0) {
            
      	  // The map command is named when it failed, otherwise the eda command; the code in the
      	  // message follows the same choice.
      	  System.err.println("ERROR SG-3: Third-party timing and resource estimation model map command failed: " + (result != 0 ? cmd : edaCmd));
      	  cleanUpTempDir();
      	  if (m_szErrorText == null) {
      		  throw new Exception("Third-party timing and resource estimation model Creation Failed.  Code == " + (result != 0 ? result : edaResult));
      	  }
      	  System.err.println("Message: " + m_szErrorText);
            
          throw new Exception("Third-party timing and resource estimation model creation failed.  The following error was returned:\n"+m_szErrorText);
        }
        else {
			setProgressValue(100);
        	System.out.println(m_szNetlistTop+"_syn.v : Third-party timing and resource estimation model");
        	
            try {
                File destFile = new File(FLOW_MANAGER().getProjectDirectory(), m_szNetlistTop+"_syn.v");
                
                // An existing model is deleted first so the rename or Files.move, which has no
                // replace option here, does not hit an existing target.
                if (destFile.exists())
                    delete(destFile);
                
                File sourceFile = new File(getTclWorkDir(), m_szNetlistTop+"_syn.v");
                // renameTo can fail, for example across file systems, so Files.move is tried next.
                if (!sourceFile.renameTo(destFile)) Files.move(sourceFile.toPath(), destFile.toPath());
            }
            catch(Exception e)
            {
            	cleanUpTempDir();
                throw new Exception("Third-party timing and resource estimation model Creation Failed.  Failed to move model file to project directory.");
            }
                        
            if (!FLOW_MANAGER().isDebugMode()) {
            	removeTclTempDir(TEMPDIR_NAME);
            }
        }
	}

	protected void plugin_uninitialize() throws Exception
	{
	}

	// Utility Routines
	protected void cleanUpTempDir() throws Exception {

		// In debug mode the work directory is kept so its script and outputs can be inspected.
		if (!FLOW_MANAGER().isDebugMode()) {
            removeTclTempDir(TEMPDIR_NAME);
        }
    }

	// Private utility routines
	private void setFirstError (String text) {
		// Only the first message is kept, so later errors never overwrite the root cause.
		if (m_szErrorText == null) {
			m_szErrorText = text;
		}
	}

	// Parse the process output and update status
	@Override
	public void dataReceived(ProcessEvent event)
	{
	    // Stdout tokens are parsed for errors, the version and progress; stderr tokens are handled
	    // in the loop below.
	    while(!event.isStdErr() && event.hasMoreTokens() ) {
	    	String nextToken = event.nextToken();
	    	if (nextToken.startsWith("Error: Can't run Simgen -- can't find license required for running Simgen")) {
	    		setFirstError("The current "+ STATE_MACHINE().getIPType() + " license does not permit generation of simulation models.");

	    	}
	    	else if (nextToken.startsWith("Info: Processing of Quartus II Software Version")) {
	    		// The prefix is 47 characters long; e.g. " 13.1 Build 162" trims and splits on
	    		// non-digits into ["13","1","162"], giving major 13, minor 1.
	    		String[] version = nextToken.substring(47).trim().split("\\D+");
	    		int maj_version = Integer.parseInt(version[0]);
	    		int min_version = Integer.parseInt(version[1]);
	    		if (maj_version < 4) {
	    			// Simgen needs Quartus 4.0 or up for this design
	    			System.out.println("This "+ STATE_MACHINE().getIPType() + " requires Quartus(R) II Software 4.0 or above to generate simulation models.  Detected Quartus II Version " + String.valueOf(maj_version) + "." + String.valueOf(min_version));
	    			setFirstError("This "+ STATE_MACHINE().getIPType() + " requires Quartus(R) II Software 4.0 or above to generate simulation models.  Detected Quartus II Version " + String.valueOf(maj_version) + "." + String.valueOf(min_version));
	    		}
	    	}
	    	else if (nextToken.startsWith("Error: ")) {
    			// Needs "Error: " with a space; the print test below needs only "Error:".
    			setFirstError(nextToken);
	    	}

	        // Error lines and verbose mode print; debug mode prints everything else too.
	        if ( nextToken.startsWith("Error:") || FLOW_MANAGER().isVerboseMode())
	        	System.out.println ( nextToken );
	        else if (FLOW_MANAGER().isDebugMode())
	            System.out.println ( nextToken );

	        // Calculate progress: each SIMGEN_PROGRESS phase marker counts for a fixed
	        // number of lines, every other "Info:" line counts for one line.
	        if ( nextToken.startsWith("SIMGEN_PROGRESS Start of Model generation") )
			    m_infoLines += 15/m_scalingFactor;
	        else if ( nextToken.startsWith("SIMGEN_PROGRESS Phase 1 : Internal Objects created") )
			    m_infoLines += 7/m_scalingFactor;
	        else if ( nextToken.startsWith("SIMGEN_PROGRESS Phase 2 : Connections between internal objects made") )
			    m_infoLines += 15/m_scalingFactor;

	        // A separate if from the chain above; phase markers do not start with "Info:", so no
	        // token is counted twice.
	        if ( nextToken.startsWith("SIMGEN_PROGRESS Phase 3 : Netlist generated") )
			    m_infoLines += 8/m_scalingFactor;
	        else if ( nextToken.startsWith("Info:") )
			    m_infoLines++;
			
      		if (FLOW_MANAGER().isDebugMode()) {
      			setProgressText("Generating third-party timing and resource estimation model ... (" + String.valueOf((int)(m_infoLines*m_scalingFactor)) + ")");      				
	        }
	        // Example with scaling factor 1: the start marker gives 15, Phase 1 22, Phase 2 37,
	        // Phase 3 45, plus one per Info: line.
	        setProgressValue((int)(m_infoLines*m_scalingFactor));        
	    }
      
	    while(event.isStdErr() && event.hasMoreTokens()) {
	    	String txt = event.nextToken();

	       // In verbose mode any stderr line, not just errors, can become the first error.
	       if (txt.startsWith("Error:") || FLOW_MANAGER().isVerboseMode() ) {
	    	   System.out.println(txt);
	    	   setFirstError(txt);
	       }
	       else if (FLOW_MANAGER().isDebugMode())
	            System.out.println(txt);
	    }
	}

}
