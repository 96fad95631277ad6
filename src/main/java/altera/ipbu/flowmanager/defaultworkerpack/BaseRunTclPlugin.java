package altera.ipbu.flowmanager.defaultworkerpack;

import altera.ipbu.flowbase.FlowConstants;
import altera.ipbu.flowbase.netlist.NetlistPrivateInterface;
import altera.ipbu.flowbase.plugin.BasePluginWorkerObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

import javax.swing.JOptionPane;

/**
* This class is a base class from which you can derive a plugin that requires
* a Tcl script to be run in Quartus.
*/
public abstract class BaseRunTclPlugin extends BasePluginWorkerObject {

	/********************************************************************************
	* m_szWorkDir - The working directory for the Tcl scripts.  This is set by the 
	*				createTclWorkDir(...) method and is used thruout this 
	*				plugin's functions.
	********************************************************************************/
	private String m_szWorkDir;

	/** 
	* Copies one file to another file
	*/
	public static void copyFile(File from, File to) throws Exception
	{
		// Copies in 1024-byte chunks and overwrites an existing target. A missing source throws
		// before the target is opened.
		FileInputStream fis  = new FileInputStream(from);
		FileOutputStream fos = new FileOutputStream(to);

		byte[] buf = new byte[1024];
		int i = 0;

		while ((i = fis.read(buf)) != -1) {
			fos.write(buf, 0, i);
		}
		fis.close();
		fos.close();
	}

	/**
	 * Recursively delete directories
	 */
	protected void delete(File f) {
		if(f.exists()){
			if(f.isDirectory()){
				// Children are deleted first because File.delete only removes a directory once it
				// is empty.
				for(File childFile : f.listFiles()) delete(childFile);
			}
			f.delete();
		}
	}

	/**
	 * Constucts a line in the output tcl script with the user library path properly formatted.
	 */
	protected void addUserLibrary(PrintWriter pOutfile, String pLibraryPath)
	{
		StringBuffer sb = new StringBuffer(pLibraryPath);
		
		// replace any of the in between path separators
		int slashIndex = -5;
		// Starting at -5 makes the first search begin at 0. Each '/' becomes the 5-character Tcl
		// class [\\/], so resuming 5 past the slash skips the inserted text. For example,
		// c:/ip/lib becomes c:[\\/]ip[\\/]lib.
		while( (slashIndex = sb.toString().indexOf('/', slashIndex + 5)) != -1)
		  sb.replace(slashIndex, slashIndex + 1, "[\\\\/]");
			
		// The regsub drops any existing entry for this path from USER_LIBRARIES, with or without a
		// trailing separator. The path is then put first, so it appears once. Matching ignores
		// case on Windows.
		pOutfile.print("regsub ");
		if (FlowConstants.isWindows())
			pOutfile.print("-nocase ");

		pOutfile.println("{" + sb + "([\\\\/]|)(;|$)} [get_global_assignment -name \"USER_LIBRARIES\"] \"\" libraries");
		pOutfile.println("set_global_assignment -name USER_LIBRARIES \"" + pLibraryPath + ";$libraries\"");
	}
	

	protected void addProjectFile(PrintWriter pOutfile, String pFileName, String pFileDir, int pFileType)
	{
		// A null directory leaves the name relative. If canonicalising fails, the error is
		// reported and the line is still written with an empty path.
		File file  = new File((pFileDir != null? pFileDir + "/": "") + pFileName);
		String canonicalPath = "";
		try
		{
			canonicalPath = file.getCanonicalPath().replace('\\', '/');
		}
		catch (java.io.IOException ie)
		{
			FLOW_MANAGER().reportError("Illegal file included in project (" + pFileName + ")", JOptionPane.ERROR_MESSAGE, true);
		}
		
		// File type codes are 1 VHDL, 2 Verilog, 3 AHDL, 7 MIF, 8 HEX and 5 user library. Any
		// other code writes nothing.
		if(pFileType == 1) {
			System.out.println("MSG BRT-1: Adding VHDL file " + pFileName);
			pOutfile.println("set_global_assignment -name VHDL_FILE \"" + canonicalPath + "\"");
		}
		else if(pFileType == 2) {
			System.out.println("MSG BRT-2: Adding Verilog file " + pFileName);
			pOutfile.println("set_global_assignment -name VERILOG_FILE \"" + canonicalPath + "\"");
		}
		else if(pFileType == 3) {
			System.out.println("MSG BRT-3: Adding AHDL file " + pFileName);
			pOutfile.println("set_global_assignment -name AHDL_FILE \"" + canonicalPath + "\"");
		}
		else if(pFileType == 7){
			System.out.println("MSG BRT-3: Adding MIF file " + pFileName);
			pOutfile.println("set_global_assignment -name MIF_FILE \"" + canonicalPath + "\"");			
		}
		else if(pFileType == 8){
			System.out.println("MSG BRT-3: Adding HEX file " + pFileName);
			pOutfile.println("set_global_assignment -name HEX_FILE \"" + canonicalPath + "\"");			
		}else if(pFileType == 5) {
			System.out.println("MSG BRT-3: Adding User Library " + pFileName);
			addUserLibrary(pOutfile, canonicalPath);
		}
	}

    /**
    * Normalizes the normal project directory path to be compatible and if necessary sanitized
    * so that Tcl can consume it.
    */
    protected String getCoreProjectDir() {
    	// Returns the canonical path with forward slashes, or "" if it cannot be resolved.
    	File dirFile = new File(FLOW_MANAGER().getProjectDirectory());
    	try {
    		return dirFile.getCanonicalPath().replace('\\', '/');
    	} catch (java.io.IOException ie) {
 			System.out.println("MSG BRT-4: Could not set project directory path");
    		return "";
    	}
    }

			
    /**
    * Normalizes the normal output directory path to be compatible and if necessary sanitized
    * so that Tcl can consume it.
    */
    protected String getCoreOutputDir() {
    	// Follows the same rules as getCoreProjectDir.
    	File dirFile = new File(FLOW_MANAGER().getOutputDirectory());
    	try {
    		return dirFile.getCanonicalPath().replace('\\', '/');
    	} catch (java.io.IOException ie) {
 			System.out.println("MSG BRT-5: Could not set output directory path");
    		return "";
    	}
    }
			
    /**
    * Normalizes the normal library directory path to be compatible and if necessary sanitized
    * so that Tcl can consume it.
    */
    protected String getCoreLibraryDir() throws Exception {
    	boolean isDir = false;
    	File dirFile=null;
		try{
			// new File(null) throws NullPointerException, so an undefined library directory is
			// reported here.
			dirFile = new File(FLOW_MANAGER().getLibDirectory());
		}catch(NullPointerException npe){
			throw new Exception("No Quartus user library directory defined for this megafunction.");
		}

          try{
            isDir = dirFile.isDirectory();
    	  }catch(SecurityException se){
            throw new Exception("The megafunction\'s library directory, " + dirFile.getCanonicalPath() + ", cannot be read.");
          }
          // isDirectory is also false for a plain file, which is reported as not existing.
          if(!isDir)
            throw new Exception("The megafunction\'s library directory, " + dirFile.getCanonicalPath() + ", does not exist.");

    	try {
    		return dirFile.getCanonicalPath().replace('\\', '/');
    	} catch (java.io.IOException ie) {
 			System.out.println("MSG BRT-6: Could not set library directory path");
    		return "";
    	}
	}

	/**
	 * Creates a new work directory for the Tcl files to be used for this instance.
	 * Always a new directory is created and copied, in order to eliminate the
	 * possibility that a previous version of a file could be used.
	 */
	protected void createTclWorkDir(String pWorkDir) throws java.io.IOException
	{
		// The work directory lives under the project directory, but quartus.ini is taken from the
		// output directory.
		String projectDir = FLOW_MANAGER().getProjectDirectory();
		File quartusIni   = new File(FLOW_MANAGER().getOutputDirectory(), "quartus.ini");

    	File workDir = new File(projectDir, pWorkDir);
	    File workingIni = new File(workDir, "quartus.ini");

		// Create new directory working directory.
		if(workDir.exists()) 
		  delete(workDir);
		// Any earlier directory of this name was removed just above, so no file from a previous
		// run remains.
		workDir.mkdir();

		// copy quartus.ini if it exists to the working directory
		try
		{
			System.out.println("MSG BRT-7: Copying " + quartusIni.getName() + " to " + workingIni.getName());
			// A failed copy, for example when no quartus.ini exists, is ignored.
			copyFile(quartusIni, workingIni);
		}
		catch(Exception e) {}
        
        new File(workDir, ".tempdir").mkdir();

		// store the path in the member variable for use.
		m_szWorkDir = workDir.getPath().replace('\\', '/');
	}

	/**
	 * Removes all files within the Tcl work directory and then removes the directory itself.
	 */
	protected void removeTclTempDir(String pTclWorkDir) throws java.io.IOException 
	{
		String projectDir 	= FLOW_MANAGER().getProjectDirectory();
		File dir  = new File(projectDir, pTclWorkDir);
		
		if(dir.exists())
            delete(dir);
	}
	
	
	/**
	* Get the project name
	*/
	protected String getProjectName() {
		// Under SOPC Builder the name may sit in the "project" plugin section instead. Returns ""
		// if that section is missing.
		if(FLOW_MANAGER().isUnderSOPCBuilder()) {
			String name = PRIVATES().getValue("projectname", "");
			if(name.equals("")) {
				NetlistPrivateInterface nlpi = PRIVATES().getPluginPrivateSection("project");
                            if(nlpi == null)
                                return "";
				name = nlpi.getValue("projectname", "");
			}
			return name;
		}
		else {
			return PRIVATES().getValue("projectname", "");
		}
	}
	
	/**
	* Get the project path
	*/
	protected String getProjectPath() {
		if(FLOW_MANAGER().isUnderSOPCBuilder()) {
            		return FLOW_MANAGER().getOutputDirectory();
     		}
     		else {
			return PRIVATES().getValue("projectpath", "");
		}
	}
	
	/**
	* Get the tclWorkDir.
	*/
	protected String getTclWorkDir() {
		// Null until createTclWorkDir has run.
		return m_szWorkDir;
	}

	protected BaseRunTclPlugin() {}
}
