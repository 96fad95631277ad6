/*
 * Reads the DEVICE and FAMILY global assignments of the current Quartus project into plugin
 * privates during plugin_initialize. It writes quartus_settings.tcl, which prints each assignment
 * as "@iptb-NAME@-VALUE", runs it with this object as listener, and dataReceived parses matching
 * lines into privates. Before that, on non-Windows systems, WEB_BROWSER and LICENSE_FILE are
 * copied from ~/.altera.quartus/quartus2.ini. A failing script run is reported but not thrown, and
 * a missing project name or path skips the script.
 */
package altera.ipbu.flowmanager.defaultworkerpack;

import altera.ipbu.flowbase.FlowConstants;
import altera.ipbu.flowbase.flowmanager.events.ProcessEvent;
import altera.ipbu.flowbase.flowmanager.events.ProcessListener;
import altera.ipbu.flowbase.netlist.NetlistPrivate;
import altera.ipbu.flowbase.netlist.legacy.NetlistWriteablePrivateInterface;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DefaultQuartusProjectDataPlugin extends BaseRunTclPlugin implements ProcessListener
{
    private static Pattern privateExpr = Pattern.compile("@iptb-([^@]*)@-(.*)");

    private static final String TEMPDIR_NAME = "iptbqprojdata";
    
	protected String m_szErrorText;

	protected void getGlobalSetting(PrintWriter writer, String setting) {
		// Tcl substitutes the bracketed call inside the quoted puts, so the printed line carries
		// the value itself.
		writer.println("puts \"@iptb-"+setting+"@-[get_global_assignment -name \""+setting+"\"]\"");
	}
	
	protected void readIniFile() throws Exception {
		if (FlowConstants.isWindows()) {
			return;
		}
		
		// A missing or unreadable ini file is ignored and no private is added.
		try {
            File dir = new File (System.getProperty("user.home"), ".altera.quartus");
            File file = new File (dir, "quartus2.ini");
            FileInputStream fis = new FileInputStream(file);
            
            // Read properties file.
            Properties properties = new Properties();
            properties.load(fis);
            
            addPropertyAsPrivate(properties, "WEB_BROWSER");
            addPropertyAsPrivate(properties, "LICENSE_FILE");
        
        }
        catch (Exception e) {
        	// Failed to process - do nothing
        }
	}

	protected void addPropertyAsPrivate(Properties properties, String prop) {
		System.out.println("MSG QPD-6: Adding property "+prop);
        String value = properties.getProperty(prop);
        if (value != null) {
        	System.out.println("MSG QPD-7: Setting "+prop+" to " + value);
        }
		// Add as a private
		if (value != null)
	    ((NetlistWriteablePrivateInterface)PLUGIN_PRIVATES()).
	    	addModifyPrivate(new NetlistPrivate(prop, value));
			
	}
	
	protected void plugin_prepare() throws  Exception {
	}

	protected void plugin_initialize() throws  Exception {
		
		int result = 0;
		
		// Read settings from Quartus Project file
		
		String projectName = getProjectName();
		String projectPath = getProjectPath();
    	
		if (FLOW_MANAGER().isDebugMode()) {
			System.out.println("MSG QPD-1: Reading Quartus Project Settings");
		}

		// Update private fields based on quartus2.ini.
		readIniFile();

		// These checks follow readIniFile, so ini values are stored even when the project cannot
		// be read; no work directory is created in that case.
		if (projectName == null || projectName.equals("")) {
			System.out.println("MSG QPD-2: No project name defined, Cannot Read Project Settings");
			return; 	    			
		}
		
		if (projectPath == null || projectPath.equals("")) {
			System.out.println("MSG QPD-3: No project path defined, Cannot Read Project Settings");
			return; 	    			
		}

		createTclWorkDir(TEMPDIR_NAME);

		String lib_dir     = getCoreLibraryDir();
      	String project_dir = getCoreProjectDir();
      	
    	//  Create Quartus settings script
    	
    	File file = new File (getTclWorkDir(), "quartus_settings.tcl");
    	BufferedOutputStream printBuffer = new BufferedOutputStream(new FileOutputStream(file));
    	PrintWriter writer = new PrintWriter(printBuffer, true);
    	writer.println("cd \""+projectPath+"\"");
    	// The first revision listed for the project is opened.
    	writer.println("set revision [lindex [get_project_revisions \"" + projectName + "\"] 0]");
    	writer.println("project_open \"" + projectName + "\" -revision \"$revision\"");
    	writer.println("set_acf_manager -enable_bool_data ignore_filepath_error_in_qsf");

    	getGlobalSetting(writer, "DEVICE");
    	getGlobalSetting(writer, "FAMILY");

    	writer.println("project_close");
    		
    	printBuffer.flush();
    	writer.close();

		setProgressValue(20);
    		
		// Run Quartus script
		
    	File work_dir = new File(getTclWorkDir());

    	String quartus_dir = FLOW_MANAGER().getQuartusRootDir();

		result  = FLOW_MANAGER().runQuartusTcl("quartus_settings.tcl", work_dir, this);
		// A failure is only printed; progress still reaches 100 and the work directory is removed.
		if (result != 0) {
			System.out.println("ERROR QPD-4: Failed to get Quartus settings: quartus_sh -t quartus_settings.tcl");
			System.out.println("Message: " + m_szErrorText);
		}
			
		setProgressValue(100);
		if (!FLOW_MANAGER().isDebugMode()) {
            removeTclTempDir(TEMPDIR_NAME);
        }
	}

	
	protected void plugin_start() throws Exception {
	}

	protected void plugin_uninitialize() throws Exception {
	}
	
	// Private utility routines
	private void setFirstError (String text) {
		if (m_szErrorText == null) {
			m_szErrorText = text;
		}
	}

	// Parse the process output and update status
	@Override
	public void dataReceived(ProcessEvent event)
	{
	    // Stdout and stderr tokens are handled the same way here.
	    while(event.hasMoreTokens() ) {
	    	String nextToken = event.nextToken();
	    	if (nextToken.startsWith("Error: ")) {
    			setFirstError(nextToken);
	    	}

	    	if (nextToken.startsWith("Error:") || FLOW_MANAGER().isVerboseMode()) {
	    	    System.out.println(nextToken);
	    	}
	    	
	    	// Now read out the settings we recognize as valid
			Matcher matcher = privateExpr.matcher(nextToken);
			// Only lines printed by the generated script match; any other output is ignored.
			if (matcher.matches()) {
				String setting = matcher.group(1);
				String value   = matcher.group(2);
	    	    ((NetlistWriteablePrivateInterface)PLUGIN_PRIVATES()).addModifyPrivate(new NetlistPrivate(setting, value));
				System.out.println("MGS QPD-5 Found Quartus Project Setting "+setting+" = "+value);
			}
	    }
	}

}
