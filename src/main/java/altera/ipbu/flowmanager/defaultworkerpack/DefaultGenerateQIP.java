/*
 * Writes a QIP file, a list of Tcl set_global_assignment lines that tells the project which files
 * and settings belong to the generated core. plugin_prepare must run before plugin_start, because
 * it sets szQIPFile, which plugin_start opens in the core output directory. plugin_start writes
 * the tool name and version. It then adds one entry per model netlist file through addProjectFile,
 * followed by search paths and, optionally, a copied user library. Next comes an optional extra
 * simulation library chosen from the family that getFamily resolves. It ends with every registered
 * generate-time file.
 */
package altera.ipbu.flowmanager.defaultworkerpack;

import altera.ipbu.flowbase.netlist.NetlistFile;
import altera.ipbu.flowbase.netlist.NetlistPrivateInterface;
import altera.ipbu.flowbase.plugin.SummaryFile;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;

import javax.swing.JOptionPane;

public class DefaultGenerateQIP extends BaseRunTclPlugin {
	
	/**
	 * Read with a default of true in both places it is used; when true, files from the user
	 * library are copied into a "<core>-library" folder and referenced relative to the QIP path
	 * instead of from the library directory.
	 */
	private  static String COPYLIB_KEY     = "copylib";
	private  static String LIBRARY_KEY     = "nolib";
	/**
	 * Read with a default of false; only when true does plugin_start write an extra simulation
	 * library assignment for the device family.
	 */
	private  static String GX_LIBS_KEY     = "gx_libs";
	
	//
	// szQIPFile = name of the QIP file generated
	//
	String szQIPFile = "";
	//
	// utility function used to convert library paths to Quartus root relative paths ready to be put in a QIP file
	private String normalizeLibDir(String szLibName) {
	    
	    // Splits on '/' only and decides by the third-from-last segment, so the path needs at
	    // least three segments. For example "x/ip/pkg/lib" gives "[file join
	    // $::quartus(quartus_rootdir) ../ip/pkg/lib]", and any other third-from-last segment
	    // returns the path unchanged.
	    String [] parts = szLibName.split("/");
	    int last = parts.length - 1;
	    int last_parent = parts.length - 2;
	    int last_parent_parent = parts.length - 3;
	    
	    String rc = "";
	    if (parts[last_parent_parent].equalsIgnoreCase("ip")) 
	    	rc = "[file join $::quartus(quartus_rootdir) ../ip/" + parts[last_parent] + "/" + parts[last] + "]";
	    else if (parts[last_parent_parent].equalsIgnoreCase("common"))
	    	rc = "[file join $::quartus(quartus_rootdir) common/" + parts[last_parent] + "/" + parts[last] + "]";
	    else 
	    	rc = szLibName;
	    
	    return rc;
	}

	/**
	 * The name is the netlist top plus ".qip", e.g. "mycore" becomes "mycore.qip". Registering it
	 * here also puts the QIP itself into the generate-time list that plugin_start writes at the
	 * end.
	 */
	protected void plugin_prepare() throws Exception {
	    
	    // Calculate the QIP file path name
	    szQIPFile = FLOW_MANAGER().getNetlistTop() + ".qip";
	    
	    // Add the QIP file to the list of automatically generated file
		PLUGIN_MANAGER().addGenerateTimeFile(szQIPFile, "Contains Quartus II project information for your MegaCore function variation.");
	}

	
	/**
	 * Progress goes from 0 to 100 around the whole write; an exception or early return leaves it
	 * short of 100.
	 */
	protected void plugin_start() throws Exception {
		
		setProgressValue(0);
		if (FLOW_MANAGER().isDebugMode()) {
		    System.out.println("MSG QIP-1: Generating QIP file");
		}
        System.out.println("Generating QIP file ...");
		setProgressText("Generating QIP file ...");
		
		// The library directory serves two purposes: location-1 files are taken from it when
		// copying is off, and the use_libdir block requires it to be non-empty.
		String szLibDir = getCoreLibraryDir();
		String szLibraryName = FLOW_MANAGER().getCoreName() + "-library";
		String szQIPDir = getCoreOutputDir();	
		PrintWriter container = null;
		// The PrintWriter is created with auto-flush on; if the file cannot be created, a message
		// is printed and the exception is rethrown, so nothing is written.
		try {
            File myFile = new File(szQIPDir,szQIPFile);
			BufferedOutputStream locStream = new BufferedOutputStream(new FileOutputStream(myFile));
			container = new PrintWriter(locStream, true);
		} catch (FileNotFoundException e) {
			System.out.println("MSG APF-5: Couldn't create QIP file (" + szQIPFile + ").");
			throw e;
		}
		// The private "megawiz_name" value takes precedence; the state machine's short title is
		// only the fallback.
		container.println("set_global_assignment -name IP_TOOL_NAME \"" + PRIVATES().getStringValue("megawiz_name",FLOW_MANAGER().getStateMachine().getMegawizardShortTitle()) + "\"");			
		container.println("set_global_assignment -name IP_TOOL_VERSION \"" + FLOW_MANAGER().getStateMachine().getMegawizardVersion() + "\"");
		
		NetlistFile nfs[] = MODEL().getFiles();
		if (nfs != null) {
		    
		    for (int i = 0; i < nfs.length; i++) {
	            
	            String szTobeCopied = nfs[i].getName();
	            // Starts as "<core>-library", so by default a file's name gets that folder as a
	            // prefix; the location branches below clear it where the file is not copied.
	            String szLibTobeCopied = szLibraryName;
	            
	            System.out.println("MSG APF-6: Processing " + szTobeCopied);
	            
	            // Only use codes 1 and 3 produce a project entry; files with any other use are
	            // logged and skipped.
	            if (nfs[i].getUse() == 3 || nfs[i].getUse() == 1) {
	                
	                // directory the file is taken from, null for the QIP path
	                String szFileDir;
	                
	                // Location 1 is either copied (QIP path plus the "<core>-library/" prefix) or
	                // read in place from the library directory with no prefix. Location 3 resolves
	                // against the root directory and location 2 against the QIP path, both without
	                // a prefix.
	                if (nfs[i].getFileLocation() == 1) {
	                    
	                    if (getBooleanParamValue(COPYLIB_KEY,true)) {
	                        szFileDir = null;	                        
	                    } else {
	                        szFileDir = szLibDir;
	                        szLibTobeCopied = "";
	                    }

	                } else if (nfs[i].getFileLocation() == 3)  {
	                    
	                    szFileDir = FLOW_MANAGER().getQuartusRootDir();
	                    szLibTobeCopied = "";
	                    
	                } else if (nfs[i].getFileLocation() == 2) {
	                    szFileDir = null;
	                    szLibTobeCopied = "";
	                } else {
	                    // Any other location code returns from plugin_start at once, so none of
	                    // the later search paths, library files or generate-time files are written
	                    // for this run.
	                    System.out.println("MSG APF-7: Unknown file location (" + nfs[i].getFileLocation() + "), files not added to Quartus project.");
	                    return;
	                }
	                
                    // Example: name "sub | a.v" at location 1 with copylib on becomes [file join
                    // $::quartus(qip_path) "core-library/sub/a.v"] when the core is named "core".
                    addProjectFile(container, szLibTobeCopied, nfs[i].getName(), szFileDir, nfs[i].getFileType(), nfs[i].getVHDLLibrary());
                    
	            }
		    } // end of for loop
		}
		
		//
		// Add the QIP file's directory as SEARCH_PATH
		//
		container.println("set_global_assignment -name SEARCH_PATH  [file join $::quartus(qip_path) \".\" ]");

	    // Defaults to "1", so the user library is required unless the parameter is set to
	    // something else; the exception comes after the file entries are already written.
	    if (getStringParamValue("use_libdir","1").equals("1")) {
                
	        if (szLibDir == null || szLibDir.equals("")) {
	            
	            throw new Exception("No user library passed on the MegaWizard interface command-line.");
	        }
	        else {
	            File userLibDir = new File(szLibDir);
	            //
	            // copy v, vhd, tdf, inc and ocp files from the user library into the <core>-library directory
	            //
	            if (getBooleanParamValue(COPYLIB_KEY,true)) {
	                
	                //
	                // first create the library directory name
	                //
	                String szOutDirName = FLOW_MANAGER().getCoreName() + "-library";
	                
	                String szCurrDir = FLOW_MANAGER().getProjectDirectory();
	                // The folder is created under the project directory, while the SEARCH_PATH
	                // written below is relative to the QIP path. mkdir's result is ignored, so an
	                // existing folder is simply reused.
	                File libDir = new File(szCurrDir,szOutDirName);
	                
	                // create the "library" directory under currDir
	                libDir.mkdir();
	                
	                // SEARCH_PATH to the library directory under QIP_PATH
	                container.println("set_global_assignment -name SEARCH_PATH [file join $::quartus(qip_path) " + szOutDirName + " ]");
	                
	                // add all copied files to project
	                File[] listFiles = userLibDir.listFiles(new FilenameFilter() {
	                    
	                    // Tests a plain suffix without the dot, so any name ending in 'v', "vhd",
	                    // "tdf", "inc" or "ocp" passes; "rev" would also pass.
	                    public boolean accept(File dir, String name) {
	                        
	                        if (name.endsWith("v"))
	                            return true;
	                        if (name.endsWith("vhd"))
	                            return true;
	                        if (name.endsWith("tdf"))
	                            return true;
	                        if (name.endsWith("inc"))
	                            return true;
	                        if (name.endsWith("ocp"))
	                            return true;
	                        
	                        return false;
	                    }
	                    
	                    
	                });
	                
	                File outputFile;
	                // Each accepted file is copied into the library folder and recorded relative
	                // to the QIP path, as OCP_FILE for ".ocp" and as MISC_FILE for everything
	                // else.
	                for (File curr : listFiles) {
	                    
	                    outputFile = new File(libDir, curr.getName());
	                    
	                    copyFile(curr, outputFile);
	                    if (curr.getName().endsWith(".ocp")) {
	                        container.println("set_global_assignment -name OCP_FILE [file join $::quartus(qip_path) " + szOutDirName + "/" + curr.getName() + " ]");
	                    } else {
	                        container.println("set_global_assignment -name MISC_FILE [file join $::quartus(qip_path) " + szOutDirName + "/" + curr.getName() + " ]");
	                    }
	                }
	                
	            } // end if copy
	            else {
	                // replace SEARCH_PATH with abs path to userLibDir
	                container.println("set_global_assignment -name SEARCH_PATH " + szLibDir);  
	            }
	            
	        }
	    } // end use_libdir
		
		    //
		    // Add the extra simulation library for the device family of this design.
		    //
		    if (getBooleanParamValue(GX_LIBS_KEY,false)) {
		        
		        // Resolved through getFamily, which may fall back to private values and return "".
		        String szDevFamily = getFamily();
		        
		        
		        // A "vhdl" HDL type selects library names without the "_ver" suffix; any other HDL
		        // type selects the "_ver" variants. Three groups of family names are matched
		        // case-insensitively, and a family outside them writes nothing.
		        if (FLOW_MANAGER().getHdlType().equalsIgnoreCase("vhdl")) {
		            
		            if (szDevFamily.equalsIgnoreCase("Stratix IV") ||
		            		szDevFamily.equalsIgnoreCase("HardCopy III") ||
		            		szDevFamily.equalsIgnoreCase("HardCopy IV")) {
		                
		                container.println ("set_global_assignment -name EDA_DESIGN_EXTRA_ALTERA_SIM_LIB stratixiii" +  " -section_id eda_simulation");
		                
		            } else if (szDevFamily.equalsIgnoreCase("Stratix II GX") ||
		                       szDevFamily.equalsIgnoreCase("Arria GX") ||
		            		   szDevFamily.equalsIgnoreCase("HardCopy II")) {
		                
		                container.println ("set_global_assignment -name EDA_DESIGN_EXTRA_ALTERA_SIM_LIB stratixii" +  " -section_id eda_simulation");
		                
		            } else if (szDevFamily.equalsIgnoreCase("Tarpon") ||
		            		   szDevFamily.equalsIgnoreCase("Cyclone LPS") ||
		            		   szDevFamily.equalsIgnoreCase("Cyclone III LS")) {

		                container.println ("set_global_assignment -name EDA_DESIGN_EXTRA_ALTERA_SIM_LIB cycloneiii" +  " -section_id eda_simulation");
		                
		            } 
		        } else {
		            
		            if (szDevFamily.equalsIgnoreCase("Stratix IV") ||
		            		szDevFamily.equalsIgnoreCase("HardCopy III") ||
		            		szDevFamily.equalsIgnoreCase("HardCopy IV")) {
		                
		                container.println ("set_global_assignment -name EDA_DESIGN_EXTRA_ALTERA_SIM_LIB stratixiii_ver" +  " -section_id eda_simulation");
		                
		            } else if (szDevFamily.equalsIgnoreCase("Stratix II GX") ||
		                       szDevFamily.equalsIgnoreCase("Arria GX") ||
		            		  szDevFamily.equalsIgnoreCase("HardCopy II")) {
		                
		                container.println ("set_global_assignment -name EDA_DESIGN_EXTRA_ALTERA_SIM_LIB stratixii_ver" +  " -section_id eda_simulation");
		                
		            } else if (szDevFamily.equalsIgnoreCase("Tarpon") ||
		            		   szDevFamily.equalsIgnoreCase("Cyclone LPS") ||
		            		   szDevFamily.equalsIgnoreCase("Cyclone III LS")) {
		                
		                container.println ("set_global_assignment -name EDA_DESIGN_EXTRA_ALTERA_SIM_LIB cycloneiii_ver" +  " -section_id eda_simulation");
		                
		            } 
		        } // verilog lib
		        
		    } // gx_libs		        
		
		    
		    //
		    // Add the generate-time files
		    //
	        SummaryFile sfs[] =  OBJBASE().getPluginManager().getGenerateTimeFiles();

		    // Every file registered as generate-time is listed relative to the QIP path. This
		    // includes the QIP itself, registered in plugin_prepare.
		    if (sfs != null) {
		        for (int i = 0; i < sfs.length; i++) {
		            // MISC_FILE is the default. ".sdc" names are kept as MISC_FILE here rather
		            // than SDC_FILE, ".ocp" becomes OCP_FILE and ".ipa" becomes IPA_FILE.
		            String szMiscFileType = "MISC_FILE";
		            // Names use " | " as a separator, which is turned into '/', e.g. "sim | tb.v"
		            // becomes "sim/tb.v".
		            String szMiscFile = sfs[i].getName().replace(" | ","/");

		            if (szMiscFile.endsWith(".sdc")) {
		                szMiscFileType = "MISC_FILE";
		            } else if (szMiscFile.endsWith(".ocp")) {
		                szMiscFileType = "OCP_FILE";
		            }
		            else if (szMiscFile.endsWith(".ipa")) {
                        szMiscFileType = "IPA_FILE";
                    }
		            
		            container.println("set_global_assignment -name " + szMiscFileType + " [file join $::quartus(qip_path) " + szMiscFile + " ]");
		        }
		    }
		    
		    // push the QIP now
		    container.flush();
		    // Closing also closes the underlying file stream; the file is only closed when the
		    // method gets this far.
		    container.close();
		
		setProgressValue(100);
	}

	/**
	 * Writes one assignment for a file, picked by a numeric type code. A null directory means the
	 * QIP path variable; otherwise the directory's canonical path is used. A non-empty library
	 * name is prepended as a folder.
	 */
	protected void addProjectFile(PrintWriter container, String szLibraryName, String FileName, String szDirName, int iFileType, String szVHDL_Library) {
		
		String szSafeDir = "";
		if (szDirName == null) 
		    szSafeDir = "$::quartus(qip_path)";
		else {
    		// get and store the canonical path of the current library
    	    File f = new File(szDirName);
    	    try {
                // Backslashes become '/' so the path works inside the Tcl file join, e.g.
                // "C:\work\lib" becomes "C:/work/lib".
                szSafeDir =  f.getCanonicalPath().replace('\\','/');
            } catch (IOException e) {
                // After reporting the error the method carries on with an empty directory, so the
                // entry is written as "[file join  ...]" with no directory part.
                FLOW_MANAGER().reportError("Illegal file included in project (" + FileName + ")", JOptionPane.ERROR_MESSAGE, true);
            }
		}
	    // The separator is replaced before prefixing, so the library prefix and the inner path
	    // both end up '/'-separated.
	    FileName = FileName.replace(" | ","/");
	    
	    if (szLibraryName.length() > 0) {
	    	FileName = szLibraryName + "/" + FileName;
	    }
	    
	    // Type codes: 1 VHDL (with "-library" only when a VHDL library name is given), 2 Verilog,
	    // 7 MIF, 8 HEX, 5 search path, 9 pin planner, 10 IP advisor, 6 SDC; any other code writes
	    // nothing.
	    if (iFileType == 1) {
	        System.out.println("MSG QIP-1: Adding VHDL file " + FileName );
	        if (szVHDL_Library != null && !szVHDL_Library.equals("")) {
	            container.println("set_global_assignment -name VHDL_FILE [file join " + szSafeDir + " \"" + FileName + "\"] -library " + szVHDL_Library);
	            
	        } else {
	            container.println("set_global_assignment -name VHDL_FILE [file join " + szSafeDir + " \"" + FileName + "\"]");
	        }
	    } else if (iFileType == 2) {
	       System.out.println("MSG QIP-2: Adding Verilog file " + FileName );
		   container.println("set_global_assignment -name VERILOG_FILE [file join " + szSafeDir + " \"" + FileName + "\"]");
	   } else if (iFileType == 7) {	// MIF FILE
	       System.out.println("MSG QIP-3: Adding MIF file " + FileName );
		   container.println("set_global_assignment -name MIF_FILE [file join " + szSafeDir + " \"" + FileName + "\"]");
	   } else if (iFileType == 8) {
	       System.out.println("MSG QIP-4: Adding HEX file " + FileName );
		   container.println("set_global_assignment -name HEX_FILE [file join " + szSafeDir + " \"" + FileName + "\"]");
	   } else if (iFileType == 5) {
	       System.out.println("MSG QIP-5: Adding User Library " + FileName );
		   // Unlike the other types, this writes the name alone, without the directory, as a
		   // search path.
		   container.println("set_global_assignment -name SEARCH_PATH  " + FileName);
	   } else if (iFileType == 9) {
	       System.out.println("MSG QIP-6: Adding Pin Planner file " + FileName );
		   container.println("set_global_assignment -name PPF_FILE  [file join " + szSafeDir + " \"" + FileName + "\"]");
	   } else if (iFileType == 10) {
	       System.out.println("MSG QIP-7: Adding IP Advisor file " + FileName );
           container.println("set_global_assignment -name IPA_FILE  [file join " + szSafeDir + " \"" + FileName + "\"]");
	   } else if (iFileType == 6) {
	       System.out.println("MSG QIP-8: Adding SDC file " + FileName );
           container.println("set_global_assignment -name SDC_FILE [file join " + szSafeDir + " \"" + FileName + "\"]");
	   }
	}
	
    /**
     * The initialize and uninitialize lifecycle hooks do nothing for this plugin.
     */
    protected void plugin_initialize() throws Exception { }

    protected void plugin_uninitialize() throws Exception { }
    
    /*********************************************************************
     * E N D   O F   P L U G I N   L I F E   C Y C L E   E V E N T S
     *********************************************************************/
    
    public String getFamily() {
        
        // Resolution order: the "family" parameter, after alias processing. If that equals
        // "default" and a parameterization section exists, the section's "family", "devicefamily"
        // and then "intended_family" are tried. Then the private "devicefamily", and last the
        // private "family". The first non-empty value wins.
        String family = getStringParamValue("family", "");
        if (!family.equals("")) {
            family = processPTFAlias(family);
        }
        NetlistPrivateInterface pSec = PRIVATES().getPluginPrivateSection("parameterization");
        // A "default" family with no parameterization section stays "default", since the private
        // fallbacks below only apply to an empty value.
        if (pSec != null && family.equalsIgnoreCase("default")) {
            
            family = pSec.getStringValue("family", "");
            if (family.equals("")) {
                family = pSec.getStringValue("devicefamily", "");
            }
            if (family.equals("")) {
                family = pSec.getStringValue("intended_family", "");
            }
            
        }
        if (family.equals("")) { // get it from private
            family = PRIVATES().getValue("devicefamily", "");
        }
        
        pSec = PRIVATES().getPluginPrivateSection("quartus_settings");
        if (family.equals("")) {
            family = PRIVATES().getValue("family", "");
        }
 
        return family;
    }
    
}
