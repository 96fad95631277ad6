package altera.ipbu.flowmanager.defaultworkerpack;

import altera.ipbu.flowbase.flowmanager.events.ProcessEvent;
import altera.ipbu.flowbase.flowmanager.events.ProcessListener;
import altera.ipbu.flowbase.netlist.NetlistFile;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.nio.file.Files;

/**
* This plugin adds the files in the generated library to the Quartus II project.
*/
public class DefaultAddProjectFilesPlugin extends BaseRunTclPlugin implements ProcessListener {
	
	/**
	 * Work directory name under the project directory. It is removed after each run unless in
	 * debug mode.
	 */
	private static final String TEMPDIR_NAME 		= "iptbaddfiles";
	
	protected String m_szErrorText;
	protected String m_szTclScriptFile;
	
	private static String QSF_KEY="qsf";
	private static String QIP_KEY="qip";
	
	
	/**
	 * Performs all the necessary initialization tasks so that
	 * the plugin is ready to run.
	 */
	protected void plugin_initialize()  throws Exception
	{
	}
	 
	protected void plugin_prepare()  throws Exception
	{
	}
	
	/**
	 * Only type 6 writes a line, and its path is joined as given, not canonicalised. The log
	 * message is printed for every file.
	 */
	protected void addSdcFile(PrintWriter pOutfile, String pFileName, String pFileDir, int pFileType)
	{
		System.out.println("MSG APF-1: Adding Tcl file " + pFileName);
		// file type 6: SDC file
		if(pFileType == 6) {
			pOutfile.println("set_global_assignment -name SDC_FILE \"" + (pFileDir != null? pFileDir + "/": "") + pFileName + "\";");
		}
	}
	
	/**
	 * Only type 4 writes a source line. The message is printed for every file passed in.
	 */
	protected void addTclFile(PrintWriter pOutfile, String pFileName, String pFileDir, int pFileType)
	{
		System.out.println("MSG APF-1: Adding Tcl file " + pFileName);
		// file type 4: Tcl script
		if(pFileType == 4) {
			pOutfile.println("source \"" + (pFileDir != null? pFileDir + "/": "") + pFileName + "\";");
                }
	}
	
	/**
	* Writes the Tcl script that adds the files to the Quartus II project
	* and runs it.
	*/
	protected void plugin_start()  throws Exception
	{
		String projectName = getProjectName();
		String projectPath = getProjectPath();		
		String coreDir = "";
		String libDir = "";
		
		
		setProgressValue(0);
		if(FLOW_MANAGER().isDebugMode())
			System.out.println("MSG APF-2: Adding Project Files");
		
		// Verify we have some good file data.  If we don't then report the file addition 
		// mishap, and exit.
		if(!FLOW_MANAGER().isUnderDSPBuilder()) {
			// The literal string "null" counts as missing. Under DSP Builder no project is opened,
			// so name and path are not checked.
			if(projectName == null || projectName.equals("") || projectName.equals("null")) {
				System.out.println("MSG APF-3: No project name defined, files not added to Quartus project.");
				return;
			}
			if(projectPath == null || projectPath.equals("") || projectPath.equals("null")) {
				System.out.println("MSG APF-4: No project path defined, files not added to Quartus project.");
				return;
			}
		}
		
		System.out.println("Adding design files to Quartus II project ...");
		setProgressText("Adding design files to Quartus II project ...");
		
		// create the temporary tcl work directory for the output files
		createTclWorkDir(TEMPDIR_NAME);
	
		// Throws if the library directory is undefined or not a directory, before the script is
		// opened.
		libDir  = getCoreLibraryDir();
		coreDir = getCoreOutputDir();
		
		PrintWriter 			pw = null;
		BufferedOutputStream 	fos = null;
		
		// open the output temporary Tcl script file.
		m_szTclScriptFile = FLOW_MANAGER().getNetlistTop() + "_add.tcl";
		try {
			File file = new File(getTclWorkDir(), m_szTclScriptFile);
			
			// A creation failure ends the run with only a message; no exception reaches the
			// caller.
			fos = new BufferedOutputStream(new FileOutputStream(file));
			
			// Open the output file for the control tcl script
			pw = new java.io.PrintWriter(fos, true);
		}
		catch (FileNotFoundException fne) {
			System.out.println("MSG APF-5: Couldn't create Tcl file (" + m_szTclScriptFile + "), files not added to Quartus project.");
			
			// remove the temporary directory stuff if not debugging
			if(!FLOW_MANAGER().isDebugMode())
				removeTclTempDir(TEMPDIR_NAME);
			return;
		}
		
		// Open the project, but only if not running under DSP Builder.
		if(!FLOW_MANAGER().isUnderDSPBuilder()) {
			String szProjectDir = projectPath.replace('\\', '/');
			pw.println("cd \"" + szProjectDir + "\"");
			// Opens the first revision that get_project_revisions lists.
			pw.println("set revision [lindex [get_project_revisions \"" + projectName + "\"] 0]");
			pw.println("project_open \"" + projectName + "\" -revision \"$revision\"");
		}
		
		NetlistFile pfile[] = MODEL().getFiles();
        
		int n;
		
		// The HDL files are added only if the model has the qsf key=1.
		if (!PRIVATES().getBooleanValue(QSF_KEY,false)){

			// Add all files in the library directory to the Quartus II project
			// according to the user settings.
			if(getStringParamValue("use_libdir","1").equals("1") && (libDir != null && !libDir.equals("")))
			{
				// handle the library path here.  if it has a subdirectory "lib", then put it in the lib directory, 
				// and strip the trailing lib part from the library path.
				String[] path = libDir.split("[\\\\/]");
				// libDir is split on either separator, so c:/ip/mycore/lib gives libPath "mycore".
				if(path.length >= 2 && path[path.length-1].equalsIgnoreCase("lib"))
				{
					// make sure we are pushing the library directory back one place.
					String libPath = path[path.length-2];
					
					// we have to pull the library path and get rid of any
					// occurrence of the library path, including versionned
					// lib parts "qsys-v1.0.0", for example.
					pw.println("set library_path [get_global_assignment -name USER_LIBRARIES]");
					// The generated Tcl collects USER_LIBRARIES (split on ';') and all SEARCH_PATH
					// values, then removes both assignments. It re-adds every non-empty entry as
					// SEARCH_PATH except this core's lib directory, so existing user libraries
					// become search paths.
					pw.println("set library_path_elements [split $library_path \";\"]");
					pw.println("set search_path_elements {}");
					pw.println("set asgn_col [get_all_global_assignments -name SEARCH_PATH]");
					pw.println("foreach_in_collection asgn $asgn_col {");
					pw.println("	 lappend search_path_elements [lindex $asgn 2]");
					pw.println("}");
					pw.println("remove_all_global_assignments -name SEARCH_PATH");
					pw.println("remove_all_global_assignments -name USER_LIBRARIES");
					pw.println("foreach path_element $library_path_elements {");
					// This is a case-insensitive match of <libPath>/lib or <libPath>-vX.Y.Z/lib
					// with an optional trailing separator, e.g. .../mycore-v1.0.0/lib/. libPath is
					// inserted into the pattern as is.
					pw.println("	 if {([string length $path_element] > 0) && (![regexp -nocase {(^|[\\\\/])" + libPath + "(-v\\d.\\d.\\d)?[\\\\/]lib([\\\\/]?)$} $path_element])} {");
				    pw.println("	     set_global_assignment -name SEARCH_PATH $path_element");
                    pw.println("    }");
					pw.println("}");
					pw.println("foreach path_element $search_path_elements {");
					pw.println("	 if {([string length $path_element] > 0) && (![regexp -nocase {(^|[\\\\/])" + libPath + "(-v\\d.\\d.\\d)?[\\\\/]lib([\\\\/]?)$} $path_element])} {");
				    pw.println("	     set_global_assignment -name SEARCH_PATH $path_element");
                    pw.println("    }");
					pw.println("}");
				}

			}

			// add the qip file if the qip flag is set, or in silent mode unless the limitfiles flag is set (default false)
			if (!FLOW_MANAGER().isUnderDSPBuilder() && (PRIVATES().getBooleanValue(QIP_KEY,false) || FLOW_MANAGER().isSilentMode() && !PRIVATES().getBooleanValue("limitfiles",false)))
				pw.println("set_global_assignment -name QIP_FILE \"" + FLOW_MANAGER().getNetlistTop() + ".qip\"");
		}
		// The qsf key is set so we must add HDL files
		else{
       
			// Add all files in the pfile array to the Quartus II project 
			// according to the user settings.
			if(pfile != null) {
				for(n = 0; n < pfile.length; n++) {
					NetlistFile nlFile = pfile[n];
					
					System.out.println("MSG APF-6: Processing " + nlFile.getName());
					
					// Skip all files that aren't used in the project or the file list.
					if(nlFile.getUse() == 3 || nlFile.getUse() == 1) {
						String dir = "";
						// locations: 1 = library directory, 3 = Quartus root directory, 2 = core output directory
						if(nlFile.getFileLocation() == 1)
							dir = libDir;
						else if(nlFile.getFileLocation() == 3)
							dir = FLOW_MANAGER().getQuartusRootDir();
						else if(nlFile.getFileLocation() == 2)
							dir = coreDir;
						else {
							// An unknown location aborts the whole run without throwing, and the
							// partial script is never run.
							System.out.println("MSG APF-7: Unknown file location (" + nlFile.getFileLocation() + "), files not added to Quartus project.");
							
							// remove the temporary directory stuff if not debugging
							if(!FLOW_MANAGER().isDebugMode())
								removeTclTempDir(TEMPDIR_NAME);
							return;
						}
						
						addProjectFile(pw, nlFile.getName(), dir, nlFile.getFileType());
					}
				}
			}
			
			// If the user has indicated that the user_libraries must be set automatically
			// then do it now.
			if(getStringParamValue("use_libdir","1").equals("1"))
			{
				// With qsf=1 and use_libdir at its default "1", an empty library path is an error
				// rather than a skip.
				if(libDir == null || libDir.equals("")) {
					throw new Exception("No user library passed on the MegaWizard interface command-line.");
				} 
				else {
					addUserLibrary(pw, libDir);
				}
			}
		}
		/* This section adds Tcl & SDC files to the custom Tcl script. */
		if(pfile != null) {
			// This second pass runs whatever the qsf key, so Tcl and SDC entries are always
			// written. An unknown location aborts here too.
			for(n = 0; n < pfile.length; n++) {
				NetlistFile nlFile = pfile[n];
					
				System.out.println("MSG APF-8: Processing " + nlFile.getName());
					
				// Skip all files that aren't used in the project or the file list.
				if(nlFile.getUse() == 3 || nlFile.getUse() == 1) {
					String dir = "";
					if(nlFile.getFileLocation() == 1)
						dir = libDir;
					else if(nlFile.getFileLocation() == 3)
						dir = FLOW_MANAGER().getQuartusRootDir();
					else if(nlFile.getFileLocation() == 2)
						dir = coreDir;
					else {
						System.out.println("MSG APF-9: Unknown file location (" + nlFile.getFileLocation() + "), files not added to Quartus project.");
						
						// remove the temporary directory stuff if not debugging
						if(!FLOW_MANAGER().isDebugMode())
							removeTclTempDir(TEMPDIR_NAME);
						return;
					}
					
					// Each call writes only for its own type code (4 or 6), so each file yields at
					// most one line.
					addTclFile(pw, nlFile.getName(), dir, nlFile.getFileType());
					addSdcFile(pw, nlFile.getName(), dir, nlFile.getFileType());
				}
			}
		}

		
		// Close the project, but only if not under DSP Builder.
		if(!FLOW_MANAGER().isUnderDSPBuilder()) {
			pw.println("project_close");
		}
		
		// Closing the PrintWriter also closes the stream below it.
		fos.flush();
		pw.close();
		
		// Run the Tcl script, but only if not under DSP Builder.  
		// If under DSP Builder move it to the DSP Builder directory.
		if(FLOW_MANAGER().isUnderDSPBuilder()) {
			// Increase the status bar.
			setProgressValue(80);
				
			File inFile = new File(getTclWorkDir(), m_szTclScriptFile);
			String dspBuilderTempDir = FLOW_MANAGER().getDSPBuilderDir();
				
			if(dspBuilderTempDir != null) {
				System.out.println("MSG APF-10: Copying Tcl script to DSP Builder temp directory.");
				File outFile = new File(dspBuilderTempDir, m_szTclScriptFile);
				try
				{
					// delete the file if it exists, then attempt to move the file
					if(outFile.exists()) 
            delete(outFile);
					// renameTo can fail, for example across file systems, so Files.move is the
					// fallback. Any failure becomes one generic exception.
					if(!inFile.renameTo(outFile)) Files.move(inFile.toPath(), outFile.toPath());
				}
				catch(Exception e) {
					throw new Exception("Could not move tcl script to DSP Builder script directory.");
				}
			}
			else {
				System.out.println("MSG APF-11: Skipping copy, DSP Builder temp directory is not defined.");
			}
		}
		else {
			// Increase the status bar.
			setProgressValue(30);
				
			// Launch Quartus2 and run the generated Tcl script.
			File workingDir = new File(getTclWorkDir());
			String executable = FLOW_MANAGER().getQuartusRootDir();
			int retValue = -1;
				
			// pass in the arguments and run Quartus.
			try {
				// Passing this routes the Quartus output to dataReceived. An exception is treated
				// as return value -1.
				retValue = FLOW_MANAGER().runQuartusTcl(m_szTclScriptFile, workingDir, this);
			}
			catch(Exception e) {
				retValue = -1;
			}
				
			// A non-zero result is only logged together with the first recorded error. The method
			// returns without throwing.
			if(retValue != 0) {
				System.out.println("ERROR APF-12: Failed to add IP HDL files: quartus_sh -t " + m_szTclScriptFile);
				System.out.println( "Message: " + m_szErrorText);
				
				// remove the temporary directory stuff if not debugging
				if(!FLOW_MANAGER().isDebugMode())
					removeTclTempDir(TEMPDIR_NAME);
				return;
			}
		}
		
		// Increase the status bar.
		setProgressValue(100);
		
		// remove the temporary directory stuff if not debugging
		if(!FLOW_MANAGER().isDebugMode())
			removeTclTempDir(TEMPDIR_NAME);
	}
	
	/**
	* Performs all the necessary uninitialization so that
	* the plugin can safely close.
	*/
	protected void plugin_uninitialize()  throws Exception
	{
	}

		/**
	* Set the error text to the first error repported by the Tcl scripts.
	*/
	private void setFirstError(String pMessage) {
		// Keeps only the first message.
		if(m_szErrorText == null)
			m_szErrorText = pMessage;
	}
	
	/**
	* Handles the output of the Quartus Tcl process.
	*/
	public void dataReceived(ProcessEvent evt) {
		String msg;
		if(evt.isStdErr()) {
			while(evt.hasMoreTokens()) {
				msg = evt.nextToken();
				// On stderr, lines starting with "Error:" are recorded. In verbose mode every
				// stderr line is printed and can become the first error.
				if(msg.startsWith("Error:") || FLOW_MANAGER().isVerboseMode()) {
				  System.out.println(msg);
				  setFirstError(msg);
				}
				else if(FLOW_MANAGER().isDebugMode()) {
				  System.out.println(msg);
				}
			}
		}
		else {
			while (evt.hasMoreTokens()) {
				msg = evt.nextToken();
				// On stdout only "Error: " with a trailing space is recorded, while any "Error:"
				// line is printed.
				if(msg.startsWith("Error: ")) 
					setFirstError(msg);
				if(msg.startsWith("Error:") || FLOW_MANAGER().isVerboseMode())
				  System.out.println(msg);
				else if(FLOW_MANAGER().isDebugMode())
				  System.out.println(msg);
				// Each Info: line advances the bar by 2, so ten lines move it from 30 to 50.
				if(msg.startsWith("Info:")) {
					int prog = PLUGIN_MANAGER().getProgressBar().getValue() + 2;
					setProgressValue(prog);
				}
			}
		}
	}
}
