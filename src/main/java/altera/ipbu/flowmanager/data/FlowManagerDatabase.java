package altera.ipbu.flowmanager.data;

import altera.ipbu.flowbase.FlowConstants;
import altera.ipbu.flowbase.SharedAccessInterface;
import altera.ipbu.flowbase.SharedObjectsInterface;
import altera.ipbu.flowbase.StaticValues;
import altera.ipbu.flowbase.controls.WConfirmDialog;
import altera.ipbu.flowbase.flowmanager.ApplicationResourceManagerInterface;
import altera.ipbu.flowbase.flowmanager.DebugInterface;
import altera.ipbu.flowbase.flowmanager.RegistryInterface;
import altera.ipbu.flowbase.flowmanager.RuntimeStorageInterface;
import altera.ipbu.flowbase.flowmanager.StateMachineInterface;
import altera.ipbu.flowbase.flowmanager.UserDataInterface;
import altera.ipbu.flowbase.flowmanager.UserDataInterfaceExtension;
import altera.ipbu.flowbase.netlist.NetlistPrivate;
import altera.ipbu.flowbase.netlist.model.ModelBaseClass;

import com.altera.megawizard2.html.MegaCoreVersionInfo;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

public class FlowManagerDatabase implements StateMachineInterface,SharedAccessInterface {
  protected ModelBaseClass                                       m_model = null;
  protected RegistryInterface                                    m_regInterface = null;
  protected RuntimeStorageInterface                              m_runtimeStorageInterface = null;
  protected UserDataInterfaceExtension                           m_wizardDataObject = null;
  protected DebugInterface                                       m_reportObject = null;
  protected String                                               m_szWizardFile = null;
  protected SharedObjectsInterface                               OBJBASE = null;
  protected UserDataInterfaceExtension                           m_readWriteSection = null;
  protected UserDataInterfaceExtension                           m_sopcBuilderSystemPtf = null;
  protected final static   String                                IPTB_SIGNATURE = "@Altera, IP Toolbench@";
  protected final static  String                                 DATA_SIGNATURE  = "Retrieval info: ";

  //---------- METHOD ---------------------------------------------------------------------------------------------------      
  public ModelBaseClass getModel() {
    return m_model;
  }

  //---------- METHOD ---------------------------------------------------------------------------------------------------      
  public DebugInterface getReportObject() {
    return m_reportObject;
  }
  //---------- METHOD --------------------------------------------------------------------------------------------------      
  @Override
  public void setWizardData(UserDataInterface inWizardDataObject) {
    if(null != inWizardDataObject) {
      if(inWizardDataObject instanceof UserDataInterfaceExtension)
        m_wizardDataObject = (UserDataInterfaceExtension)inWizardDataObject;
      else
        m_wizardDataObject = new UserDataInterfaceExtension(inWizardDataObject,OBJBASE);
    }

    inWizardDataObject = null;
  }

  //----------
  public RegistryInterface getRegistryInterface() {
    return m_regInterface;
  }

  //----------
  public RuntimeStorageInterface getRuntimeStorageInterface() {
    return m_runtimeStorageInterface;
  }

  //----------
  protected ApplicationResourceManagerInterface getAppResource() {
    return OBJBASE.getFlowManager().getApplicationResourceManager();
  }

  @Override
  public void setWizardFile(String inWizardFile) {
    m_szWizardFile = inWizardFile;
  }

  protected String getWizardFile() { return m_szWizardFile; }

  @Override
  public void setSharedObjects(SharedObjectsInterface obj) {
    OBJBASE = obj;
  }

  
  @Override
  public void initialize()  throws Exception {
    // If eperl library has been loaded, we will first link the eLicense and perl classes.
    if (OBJBASE.getFlowManager().isEperlLoaded()) {
      System.setProperty(OBJBASE.getAppResource().getApplicationClassLoader().loadClass("altera.ipbu.flowbase.LinkJNI").getName(), 
                         OBJBASE.getAppResource().getApplicationClassLoader().toString().hashCode()+"");
      if (OBJBASE.linkJNI(OBJBASE.getAppResource().getApplicationClassLoader(),
                          "altera/ipbu/flowbase/license/eLicense") != 0 ||
          OBJBASE.linkJNI(OBJBASE.getAppResource().getApplicationClassLoader(),
                          "altera/ipbu/flowbase/perl/ePerlJNI") != 0) {
        System.err.println("ERROR FMD-7: Linking to eperl library functions failed");
      }
    }

    // Initialize runtime storage
    createRuntimeStorage();

    String szWizardFile = getWizardFile();
    if(FlowConstants.isDebugIntermidate()) 
      System.out.println("MSG FMD-1: Input wizard file: " + szWizardFile);

    byte data[] = getAppResource().getResourceFromJar(szWizardFile);
    InputStream wizardDataStream = null;
    if (null != data) {
      wizardDataStream = new ByteArrayInputStream(data); 
    }
    else { 
      //Not found in the jar file, so read it from disk
      wizardDataStream = new FileInputStream(getWizardFile()); 
    }

    //Generate UserDataInterface object
    try {
      if(null == getWizardDataObject()) {
        String overrideUDIClass = OBJBASE.getFlowManager().getManifestValue("Database-Class");
        if(null != overrideUDIClass) {
          UserDataInterface obj = (UserDataInterface) OBJBASE.getAppResource().getApplicationClassLoader().loadClass(overrideUDIClass).newInstance();
          obj.setDataSource(wizardDataStream);
          obj.initialize();
          setWizardData(new UserDataInterfaceExtension(obj,OBJBASE));
        } else {
          setWizardData(new UserDataInterfaceExtension(2,OBJBASE));
          getWizardDataObject().setDataSource(wizardDataStream);
          getWizardDataObject().initialize();
        }
      } //if(null == getWizardDataObject())

      // Merge config.ptf file
      File configFile = new File(OBJBASE.getCoreFilePath("config.ptf"));
      if (configFile.exists()) {
        FileInputStream configStream = new FileInputStream(configFile);
        UserDataInterface dataobject =
            new UserDataInterfaceExtension(2,OBJBASE);
        dataobject.setDataSource(configStream);
        dataobject.initialize();
        UserDataInterface wizardMegacore = getWizardDataObject().get_child_by_path("MEGACORE");
        UserDataInterface configMegacore = dataobject.get_child_by_path("MEGACORE");
        if (null != wizardMegacore && null != configMegacore) {
          configMegacore.merge_data(wizardMegacore);
        }
      }

      // Append the version info to WizardDataObject
      mergeVersionInfo();

    } catch(Exception err) {
      System.err.println("ERROR FMD-1: Failed to create UserDataInterface object");
      err.printStackTrace(System.err);
      OBJBASE.getFlowManager().reportError("Invalid wizard.ptf file.  The MegaWizard interface could not read wizard.ptf.", JOptionPane.ERROR_MESSAGE, true);
    } //Catch, Generate UserDataInterface object

    if(getFileFormatVersion() < 120) {
      String msgCannotOpenFile = "Invalid wizard.ptf version.  Make sure you specify \"MEGACORE/format_version\" to be atleast 120";
      if (!OBJBASE.getFlowManager().isSilentMode()) {
        OBJBASE.getFlowManager().reportError(msgCannotOpenFile, JOptionPane.ERROR_MESSAGE, true);
      }
      throw new Exception (msgCannotOpenFile);
    }

    loadAdditionalJarFiles();

    if(OBJBASE.getFlowManager().isUnderSOPCBuilder()) {
      initializeSOPCBuilderSystemPtf();
    }

    createReadWriteSection();
    initializeNetlistInterface();
    initializeReportObject();
  }

  protected void mergeVersionInfo() {

    MegaCoreVersionInfo versionInfo = null;
    try {      
      File libDir = new File(OBJBASE.getFlowManager().getLibDirectory());
      if (libDir.exists()) {
        File versionFile = new File(libDir.getParentFile(),"doc/version.txt");
        if (!versionFile.exists()) {
          versionFile = new File(libDir.getParentFile(),"../common/version.txt");
        }
        versionInfo = new MegaCoreVersionInfo(versionFile);
        if (null != versionInfo) {
          getWizardDataObject().add_child_data("MEGACORE/version",versionInfo.getShortString());
          getWizardDataObject().add_child_data("MEGACORE/release_date",versionInfo.getReleaseDate());
          getWizardDataObject().add_child_data("MEGACORE/long_version",versionInfo.getLongString());
          return;
        }
      }
    } catch (Exception e) {
      if(FlowConstants.isDebugIntermidate()) 
        System.out.println("MSG FMD-6: MegaCoreVersionInfo not found. " + e.getMessage());
    }

    //If you can't find the MegaCoreVersionInfo file
    //Display the version and add a build number
    getWizardDataObject().add_child_data("MEGACORE/long_version",
        getMegawizardVersion() + " Build "
        + getWizardDataObject().get_data_by_path("MEGACORE/build"));
  }

  // Method:     initializeSOPCBuilderSystemPtf()
  // Purpose:    load and initialize SOPCBuilder System ptf
  // Overrides:  none
  
  protected void initializeSOPCBuilderSystemPtf() throws Exception {
    m_sopcBuilderSystemPtf = new UserDataInterfaceExtension(2,OBJBASE);
    m_sopcBuilderSystemPtf.setDataSource(OBJBASE.getFlowManager().getSOPCBuilderObject().getSystemPtf());
    m_sopcBuilderSystemPtf.initialize();
  }

  //---------- METHOD --------------------------------------------------------------------------------------------------      
  protected void initializeReportObject() throws Exception {
    if(null == m_reportObject) {
      OBJBASE.getFlowManager().getNetlistTop();
      m_reportObject = (DebugInterface) getAppResource().getApplicationClassLoader().loadClass("altera.ipbu.flowmanager.defaultpack.DefaultDebugObject").newInstance();   
      m_reportObject.setCaptureStdErr(false);
      m_reportObject.setCaptureStdOut(false);
      m_reportObject.setEnableStdErr(false);
      m_reportObject.setEnableStdOut(OBJBASE.getFlowManager().isDebugMode());     
    }
  }


  // Method:     initializeNetlistInterface()
  // Purpose:    initialize model.
  // Overrides:  none

  //---------- METHOD --------------------------------------------------------------------------------------------------      
  protected void initializeNetlistInterface() throws Exception {
    UserDataInterface instanceNetlistData = getInstanceNetlistData();
    UserDataInterface wizardNetlist = getWizardDataObject().get_child_by_path("MEGACORE/NETLIST_SECTION");

    UserDataInterface portsUDI  = null;
    UserDataInterface constantsUDI = null;
    String nlClass = wizardNetlist.get_data_by_path("class");
    if (null == nlClass || 0 >= nlClass.length())
      m_model = (ModelBaseClass) OBJBASE.createObject("ModelBaseClass");
    else
      m_model = (ModelBaseClass) OBJBASE.createObject(nlClass);

    if(null != instanceNetlistData) {
      portsUDI = wizardNetlist.get_child_by_path("STATIC_SECTION/PORTS");
      if( null != portsUDI)
        portsUDI.get_parent().delete_child(portsUDI);
      constantsUDI = wizardNetlist.get_child_by_path("STATIC_SECTION/CONSTANTS");
      if( null != constantsUDI)      
        constantsUDI.get_parent().delete_child(constantsUDI);
      instanceNetlistData.merge_data(wizardNetlist);
    }

    processCommandlinePrivates(OBJBASE.getFlowManager().getCommandPrivates(), wizardNetlist);
    m_model.serialize(wizardNetlist, (byte) 1, OBJBASE);
  }

  
  @Override
  public UserDataInterface getWizardDataObject() {
    return m_wizardDataObject;
  }

  //---------- METHOD --------------------------------------------------------------------------------------------------      
  protected void initializeRegistryInterface() throws Exception {
    if(null == m_regInterface) {
      m_regInterface = (RegistryInterface) OBJBASE.createObject("RegistryInterface");
      m_regInterface.initialize();
    }
  }

  //---------- METHOD --------------------------------------------------------------------------------------------------      
  public void processCommandlinePrivates(String commandPrivates[], UserDataInterface wizardNetlist) throws Exception {
    // Handle command file
    if(null != OBJBASE.getFlowManager().getCommandFile())
      handleCommandFile(OBJBASE.getFlowManager().getCommandFile(), wizardNetlist);

    // Handle command line privates
    if(null != commandPrivates) {
      for(int i=0; i<commandPrivates.length; i++) processCommandArgument(commandPrivates[i], wizardNetlist);
    }
  }

  //---------- METHOD --------------------------------------------------------------------------------------------------      
  public Object getNextGenerationObject(String inRequest) {
    if(inRequest.equals("StateMachineInterface"))         { return this; }
    if(inRequest.equals("RuntimeStorageInterface"))       { return getRuntimeStorageInterface(); }
    if(inRequest.equals("ModelBaseClass"))                { return getModel(); }
    if(inRequest.equals("RegistryInterface"))             { return getRegistryInterface(); }
    if(inRequest.equals("ApplicationResourceManagerInterface")) { return getAppResource(); }
    if(inRequest.equals("BaseInterface"))                 { return this; }
    if(inRequest.equals("SharedAccessInterface"))         { return this; }
    return null;
  }

  //---------- METHOD --------------------------------------------------------------------------------------------------      
  protected void handleCommandFile(String commandFile, UserDataInterface wizardNetlist) throws Exception {
    if(FlowConstants.isDebugIntermidate()) System.out.println("MSG FMD-4: Process command file...");

    File file = new File(commandFile);
    if(file.exists()) {
      // Retrieve data stream from file
      FileInputStream is = new FileInputStream(file);
      byte data[] = new byte[(int)file.length()];
      is.read(data);
      is.close();

      // Process each line
      StringTokenizer st = new StringTokenizer(new String(data), StaticValues.NL);
      boolean fNameSpace = false;
      String  szNameSpace = null;
      String  szNameSpaceDef = "NAMESPACE";
      String  szNameSpaceEnd = "END_NAMESPACE";

      while(st.hasMoreTokens()) {
        String token = st.nextToken();
        token = token.trim();
        if(null == token || 0 >= token.length()) continue;

        // does token contains comment?
        if(token.startsWith("//"))               continue;

        // does token end the namespace?
        if(token.toUpperCase().startsWith(szNameSpaceEnd)) {
          fNameSpace = false;
          continue;
        }
        if(token.toUpperCase().startsWith(szNameSpaceDef)) {
          szNameSpace = token.substring(szNameSpaceDef.length()).trim();
          if(null != szNameSpace && 0 < szNameSpace.length()) {
            fNameSpace = true;
          }
          continue;
        }

        // Remove '"' from token
        if(token.startsWith("\"")) {
          token = token.substring(1, token.lastIndexOf('"') > 0 ? token.lastIndexOf('"') : token.length());
        }
        if(fNameSpace) {
          token = "-" + szNameSpace + "." + token;
        } else {
          if(!token.startsWith("-")) {
            token = "-" + token;
          }
        }

        processCommandArgument(token, wizardNetlist);
      }
    }
  }

  //---------- METHOD --------------------------------------------------------------------------------------------------      
  protected void processCommandArgument(String argument, UserDataInterface wizardNetlist) {
    String command = null;
    String value = null;

    int index = StaticValues.findPattern(argument, ":", 0, -1, false);
    if(index > -1) {
      command = argument.substring(1,index);
      value   = argument.substring(index+1);
    } else {
      command = argument.substring(1);
      value   = "1";
    }

    if(command.equals("active_core")) {
      if(FlowConstants.isDebugIntermidate()) System.out.println("MSG FMD-5: Setting entity name to " + value);
      wizardNetlist.add_child_data("active_core", value);
      return;
    }

    UserDataInterface root = wizardNetlist.get_section_by_path("STATIC_SECTION/PRIVATES");
    index = StaticValues.findPattern(command, ".", 0, -1, false);
    String  section = null;
    if(index >= 0) {
      section = command.substring(0,index);
      command = command.substring(index+1);
    }

    // if it is under a namespace
    if(null != section && 0 < section.length()) {
      root = root.get_section_by_path("NAMESPACE "+section);
    } else {
      section = null; // set to null
    }

    UserDataInterface commandStream = root.get_section_by_path("PRIVATE "+command);
    commandStream.add_child_data("value", value);

    if(FlowConstants.isDebugIntermidate()) System.out.println("MSG FMD-6: Setting " + (section != null ? ("Namespace "+section) : "Global ") + " private "+command+" to "+value);
  }

  //---------- METHOD --------------------------------------------------------------------------------------------------      
  protected UserDataInterface getInstanceNetlistData() {
    if(OBJBASE.getFlowManager().isUnderSOPCBuilder()) {
      if(!OBJBASE.getFlowManager().getSOPCBuilderObject().isAdd()) {
        // get ptf read (targetModuleWSAUDI)
        UserDataInterface instanceNetlistData = OBJBASE.getFlowManager().getSOPCBuilderObject().getTargetModuleWSAUDI();

        try {
          if(checkSignature(instanceNetlistData)) {
            OBJBASE.getFlowManager().terminate(2);
            return null;
          }
          UserDataInterface netlistSection = instanceNetlistData.get_child_by_path("MEGACORE/NETLIST_SECTION");

          instanceNetlistData.clear();
          return netlistSection;
        } catch ( Exception e) {
          return null;
        }
      }
      return null;
    } else if (!OBJBASE.getFlowManager().isEditMode()) {
      return null;
    }

    try {
      String instanceFile = OBJBASE.getFlowManager().getOutputDirectory() + FlowConstants.FILE_SEPARATOR
                          + OBJBASE.getFlowManager().getNetlistTop() + (OBJBASE.getFlowManager().isPtf()? ".ptf": ".xml");
      File file = new File(instanceFile);

      int fileType = OBJBASE.getFlowManager().isPtf() ? 2 : 3;
      File designFile = new File(OBJBASE.getFlowManager().getOutputDirectory(),
                                    StaticValues.getDesignFileName(OBJBASE.getFlowManager().getNetlistTop(),OBJBASE.getFlowManager().getHdlType()));

      if (designFile.exists()) {
        FileInputStream is = new FileInputStream(designFile);
        byte data[] = new byte[(int)designFile.length()];
        is.read(data);
        is.close();
        String instanceData = new String(data);
        int  index = StaticValues.findPattern(instanceData, IPTB_SIGNATURE, 0, -1, false);
        if(index > 0) {
          instanceData = instanceData.substring(index);
          StringBuffer ptfData = new StringBuffer(instanceData.length());
          String comment = StaticValues.getHDLCommentString(OBJBASE.getFlowManager().getHdlType()) + DATA_SIGNATURE;
          StringTokenizer st = new StringTokenizer(instanceData, StaticValues.NL, false);
          while (st.hasMoreTokens()) {
            instanceData = st.nextToken();
            if (instanceData.startsWith(comment)) {            
              ptfData.append(instanceData.substring(comment.length()) + StaticValues.NL);
            } //if starts with DATA_SIGNATURE
          } // while

          UserDataInterfaceExtension ptfobject = new UserDataInterfaceExtension(fileType,OBJBASE);          
          ptfobject.setDataSource(new ByteArrayInputStream(ptfData.toString().getBytes()));
          ptfobject.initialize();
          try {
            if (!checkSignature(ptfobject)) {
              return ptfobject.get_child_by_path("MEGACORE/NETLIST_SECTION");
            }
            OBJBASE.getFlowManager().terminate(2);
          } catch ( Exception e) {          
            return null;
          } //Catch , sign match test
        } //index > 0
      } //designFile exists 
      if (file.exists()) {
        UserDataInterfaceExtension ptfobject = new UserDataInterfaceExtension(fileType,OBJBASE);
        ptfobject.setDataSource(instanceFile);
        ptfobject.initialize();
        try {
          if (!checkSignature(ptfobject)) {
            return ptfobject.get_child_by_path("MEGACORE/NETLIST_SECTION");
          }
          else {
            OBJBASE.getFlowManager().terminate(2);
            return null;
          }
        } catch ( Exception e) {          
        } //Catch , sign match test
      } //if .ptf file exists 
    } //try, instanceFile block
    catch(Exception e) { 
      System.err.println(e.toString());                
    } //Catch instanceFile block

    return null;
  }

  // Method:     checkSignature(ptfobject)
  // Purpose:    check the ptf is a valid megawizard created ptf.
  // Overrides:  none

  //---------- METHOD --------------------------------------------------------------------------------------------------      
  protected boolean checkSignature(UserDataInterface ptfobject) throws Exception {
    String inst_title = ptfobject.get_data_by_path("MEGACORE/title");
    ptfobject.get_data_by_path("MEGACORE/version");

    if(null != inst_title && 0 < inst_title.trim().length()) {    
      StringTokenizer isttk = new StringTokenizer(inst_title," ");
      StringTokenizer wsttk = new StringTokenizer(getMegawizardTitle()," ");
      String inst_sign = isttk.nextToken();
      if(!wsttk.nextToken().equalsIgnoreCase(inst_sign))  {
        if(!OBJBASE.getFlowManager().isSilentMode()||OBJBASE.getFlowManager().isServiceMode()) {
          int state = WConfirmDialog.showConfirmDialog(null,
                                                       "Instance file mismatch",
                                                       "<HTML>Existing instance file is not created using "+getMegawizardTitle()+"<BR>Click on Yes to overwrite or No to exit.</HTML>",
                                                       JOptionPane.YES_NO_OPTION);
          // No means the user chose to exit
          if(state==JOptionPane.NO_OPTION) {
            return true;
          } else {
            throw new Exception ("Invalid signature in the instance file");
          }
        } else {      
          System.err.println("Invalid signature : " + inst_title + ", found in the instance file. This core's signature is " + getMegawizardTitle() + ".");
          OBJBASE.getFlowManager().terminate(2);
        }
      }
    }
    return false;
  } //checkSignature( ) 

  // Method:     createRuntimeStorage()
  // Purpose:    initialize Runtimestorage Interface object.
  // Overrides:  none

  //---------- METHOD --------------------------------------------------------------------------------------------------      
  protected void createRuntimeStorage() throws Exception {
    m_runtimeStorageInterface = (RuntimeStorageInterface) OBJBASE.createObject("RuntimeStorageInterface");
  }

  //---------- METHOD --------------------------------------------------------------------------------------------------      
  protected void loadAdditionalJarFiles() {
    loadAdditionalJarFiles_helper(getWizardDataObject().get_section_by_path("MEGACORE/JAR_FILES"));
    //So if you want to add a common resource setup outside the wizard.ptf
    String jarfilesResource = OBJBASE.getFlowManager().getManifestValue("JarFiles");
    if(jarfilesResource != null && jarfilesResource.length() > 0 ) {
      try {
        //need a dummy object to read the jarFiles content
        UserDataInterfaceExtension dummy = new UserDataInterfaceExtension(null,OBJBASE);
        dummy.setDataSource(OBJBASE.getAppResource().getResourceURL(jarfilesResource));
        dummy.initialize();
        loadAdditionalJarFiles_helper(dummy.get_section_by_path("JAR_FILES"));
      } catch (Exception e){
        //Rather no have the core die, write out to err and process
        System.err.println("ERROR FMD-5: Couldn't load jarfiles-ptf resource based on Manifest");
        e.printStackTrace();
      }
    }
  }

  //---------- METHOD --------------------------------------------------------------------------------------------------      
  protected void loadAdditionalJarFiles_helper(UserDataInterface jar_files_section) {
    if(null != jar_files_section) {
      String jar_filename ;
      int counter = jar_files_section.get_child_count();
      for(int i=0; i<counter; i++) {
        UserDataInterface data_section = jar_files_section.get_child(i);
        if(data_section.is_comment()) continue;
        if(data_section.is_section()) continue;

        jar_filename = data_section.get_data();
        if(null != jar_filename && 0 < jar_filename.length()) {
          if(!(StaticValues.isURL(jar_filename))) {
            File jfl = new File(OBJBASE.getCoreFilePath(jar_filename));
            if(jfl.exists() == true)
              jar_filename = jfl.getPath();
            else
              jar_filename = OBJBASE.getFlowFilePath(jar_filename);
          } 
          try{
            if(FlowConstants.isDebugIntermidate()) System.out.println("MSG FMD-3: Adding jar file " + jar_filename);
            getAppResource().addJarFile(jar_filename);
          } catch (Exception e) {
            System.err.println("ERROR FMD-3: Failed to add " + jar_filename);
            OBJBASE.getFlowManager().reportError("Unable to load required jar ("+jar_filename+").", JOptionPane.ERROR_MESSAGE, true);
          }

        }
      }
    }
  }


  //---------- METHOD --------------------------------------------------------------------------------------------------      
  @Override
  public String getMegawizardTitle() {
    String value = getWizardDataObject().get_data_by_path("MEGACORE/title");
    if (null != value && value.length() > 0 )
      return value;

    // backup name
    return OBJBASE.getFlowManager().getCoreName();
  }

  //---------- METHOD --------------------------------------------------------------------------------------------------      
  @Override
  public String getMegawizardVersion() {
    String value = getWizardDataObject().get_data_by_path("MEGACORE/version");
    if (null != value && value.length() > 0 )
      return value;

    return "(UNKNOWN VERSION)";
  }

  //---------- METHOD --------------------------------------------------------------------------------------------------      
  @Override
  public String getMegawizardVendor() {
    String value = getWizardDataObject().get_data_by_path("MEGACORE/vendor");
    if (null != value && value.length() > 0 )
      return value;

    return "Altera Corporation";
  }

  //---------- METHOD --------------------------------------------------------------------------------------------------      
  @Override
  public String getMegawizardShortTitle() {
    String value = getWizardDataObject().get_data_by_path("MEGACORE/short_title");
    if( null != value && value.length() > 0 ) 
      return value;

    return OBJBASE.getFlowManager().getCoreName();
  }


  // Method:     getReadWriteSection()
  // Purpose:    obtian this UserDataInterface object so that serialization can write out correctly here.
  // Overrides:  none

  //---------- METHOD --------------------------------------------------------------------------------------------------      
  public UserDataInterface getReadWriteSection() {
    return m_readWriteSection;
  }

  
  // Method:     getSOPCBuilderSystemPtf()
  // Purpose:    obtian this UserDataInterface object so that serialization can write systemptf out correctly here.
  // Overrides:  none

  //---------- METHOD --------------------------------------------------------------------------------------------------      
  public UserDataInterface getSOPCBuilderSystemPtf() {
    return m_sopcBuilderSystemPtf;
  }

  //---------- METHOD ---------------------------------------------------------------------------------------------------      
  protected void createReadWriteSection() throws Exception {
    if(null == m_readWriteSection) {
      if(OBJBASE.getFlowManager().isPtf()) {
        m_readWriteSection = new UserDataInterfaceExtension(2,OBJBASE);
      } else {
        m_readWriteSection = new UserDataInterfaceExtension(3,OBJBASE);
      }

      m_readWriteSection.initialize();
    }
  }

  //---------- METHOD ---------------------------------------------------------------------------------------------------      
  @Override
  public void writeInstanceFile(String inInstanceFile) throws Exception {
    // Add megawizard information
    write(getReadWriteSection());
    getReadWriteSection().write_data(inInstanceFile);
  }

  //---------- METHOD ---------------------------------------------------------------------------------------------------      
  protected void write(UserDataInterface instanceNetlistData) throws Exception {
    UserDataInterface section = instanceNetlistData.get_section_by_path("MEGACORE");
    section.add_child_data("title",         UDIXMLObject.normalize(OBJBASE.getNetlist().getPrivateSection().getValue("megawiz_name", getMegawizardTitle())));
    section.add_child_data("version",       UDIXMLObject.normalize(getMegawizardVersion()));
    if(getWizardDataObject().get_data_by_path("MEGACORE/build")!=null) {
      section.add_child_data("build",getWizardDataObject().get_data_by_path("MEGACORE/build"));
    }
    section.add_child_data("iptb_version", UDIXMLObject.normalize(OBJBASE.getFlowManager().getVersion()));
    section.add_child_data("format_version","120");
    getModel().serialize(section, (byte) 2, OBJBASE);
  }

  //---------- METHOD ---------------------------------------------------------------------------------------------------      
  protected void writeSystemPtf() throws Exception {
    write(OBJBASE.getFlowManager().getSOPCBuilderObject().getTargetModuleWSAUDI());
    // -------------------------------------------------------------------------------------
    // Some legacy MC may report config parameters using this UDI, rather than their MTDs
    // They can modify the "legacy_wsa" private, such that it writes out the data here
    String legacy_wsa = OBJBASE.getNetlist().getPrivateSection().getValue("legacy_wsa", "0");
    if (StaticValues.getBoolean(legacy_wsa, false)) {  
      NetlistPrivate privates[] = OBJBASE.getModel().getPrivates();
      if (null != privates) {
        for(int i=0; i<privates.length; i++) {
          OBJBASE.getFlowManager().getSOPCBuilderObject().getTargetModuleWSAUDI().add_child_data(privates[i].getName(), privates[i].getValue());      
        } //For loop, privates
      }
    } //set from parameters
    // -------------------------------------------------------------------------------------

    getSOPCBuilderSystemPtf().write_data(OBJBASE.getFlowManager().getSOPCBuilderObject().getSystemPtf());
  }

  //---------- METHOD ---------------------------------------------------------------------------------------------------      
  @Override
  public Image getMegawizardImage() {
    String szMegaImageSource = getWizardDataObject().get_data_by_path("MEGACORE/image");
    byte data[] = OBJBASE.getAppResource().getResourceFromJar(szMegaImageSource);
    if(null != data) {
      return Toolkit.getDefaultToolkit().createImage(data);
    }

    return null;
  }

  //---------- METHOD ---------------------------------------------------------------------------------------------------      
  @Override
  public String getIPType() {

    boolean bAMPPCore = false;
    String attr = getWizardDataObject().get_data_by_path("MEGACORE/ampp_core");
    
    if (StaticValues.getBoolean(attr,false) || OBJBASE.getFlowManager().isMegafunction()) {
        bAMPPCore = true;
    }
    
    return (bAMPPCore == false ? "MegaCore function" : "megafunction");
  }

  //---------- METHOD ---------------------------------------------------------------------------------------------------      
  @Override
  public String getIPTypeWithTM() {
    boolean bAMPPCore = false;
    String attr = getWizardDataObject().get_data_by_path("MEGACORE/ampp_core");
    
    if (StaticValues.getBoolean(attr,false) || OBJBASE.getFlowManager().isMegafunction()) {
        bAMPPCore = true;
    }
    
    return (bAMPPCore == false ? "MegaCore<small><sup>&reg</sup></small> function" : "megafunction");
  }
  
  //---------- METHOD ---------------------------------------------------------------------------------------------------      
  @Override
  public String getIPTypeTitle() {
    String attr = getWizardDataObject().get_data_by_path("MEGACORE/ampp_core");
    
    if (StaticValues.getBoolean(attr,false)) {
      return "Megafunction";      
    } else {
      return "MegaCore Function";            
    }    
  }
  
  //---------- METHOD --------------------------------------------------------------------------------------------------
  public int getFileFormatVersion() {
    int result = 0;
    String version = getWizardDataObject().get_data_by_path("MEGACORE/format_version");
    if ((version != null ) && (version.length() > 0))
      result = StaticValues.getInteger(version,0);
    return result;
  }
  
  public void uninitialize() {
  }

  //---------- METHOD --------------------------------------------------------------------------------------------------      
  @Override
  public void updateState(boolean moveToOutput) throws Exception {
    if(!OBJBASE.getFlowManager().isUnderSOPCBuilder()) {
      String instanceFile = OBJBASE.getFlowManager().getProjectDirectory() + FlowConstants.FILE_SEPARATOR 
                          + OBJBASE.getFlowManager().getNetlistTop() + (OBJBASE.getFlowManager().isPtf()? ".ptf": ".xml");
      String ntvFile      = OBJBASE.getFlowManager().getProjectDirectory() + FlowConstants.FILE_SEPARATOR 
                          + OBJBASE.getFlowManager().getNetlistTop() + ".ntv";

      writeInstanceFile(instanceFile);

      String str = OBJBASE.getNetlist().getPrivateSection().getValue("gen_inst_file", "0");
      if (!StaticValues.getBoolean(str, false)) {
        mergeInstanceData(instanceFile, ntvFile);        
      }
    } else {
      if (!(OBJBASE.getFlowManager().getSOPCBuilderObject().isGenerate() && 
            StaticValues.getBoolean(OBJBASE.getNetlist().getPrivateSection().getValue("legacy_wsa", "0"), false))) {
        writeSystemPtf();
      }
    }

    if(moveToOutput) {
        move(new File(OBJBASE.getFlowManager().getProjectDirectory()), new File(OBJBASE.getFlowManager().getOutputDirectory()));    
    }
  }

  //--------------------------------------------------------------------------------------------------------------------      
  private void mergeInstanceData(String instanceFile, String ntvFile) throws Exception {
    String comment       = StaticValues.getHDLCommentString(OBJBASE.getFlowManager().getHdlType());
    String CR            = StaticValues.NL;

    File hdlFile = new File(OBJBASE.getProjectFilePath(StaticValues.getDesignFileName(OBJBASE.getFlowManager().getNetlistTop(),OBJBASE.getFlowManager().getHdlType())));

    File file = new File(instanceFile);
    FileInputStream is = new FileInputStream(hdlFile);
    byte data[] = new byte[(int)hdlFile.length()];
    is.read(data);
    is.close();
    StringBuffer mergedFile = new StringBuffer(64*1024);
    mergedFile.append(new String(data)); // Append the generated entity file at the very beginning

    mergedFile.append(CR);
    mergedFile.append(comment + "=========================================================" + CR);
    mergedFile.append(comment + getMegawizardShortTitle() + " Wizard Data" + CR);
    mergedFile.append(comment + "===============================" + CR);
    mergedFile.append(comment + "DO NOT EDIT FOLLOWING DATA"  + CR);
    mergedFile.append(comment + IPTB_SIGNATURE + CR);
    mergedFile.append(comment + "Warning: If you modify this section, " + getMegawizardShortTitle() + " Wizard may not be able to reproduce your chosen configuration." + CR);
    mergedFile.append(comment + CR);

    is = new FileInputStream(file);
    data = new byte[(int)file.length()];
    is.read(data);
    is.close();

    StringTokenizer st = new StringTokenizer(new String(data), CR,false);
    while(st.hasMoreTokens()) {
      mergedFile.append(comment + DATA_SIGNATURE + st.nextToken() + CR);
    }
    mergedFile.append(comment + "=========================================================" + CR);

    File ntv = new File(ntvFile);
    if(ntv.exists()) {
      is = new FileInputStream(ntv);
      data = new byte[(int)ntv.length()];
      is.read(data);
      is.close();

      st = new StringTokenizer(new String(data), CR,false);
      while(st.hasMoreTokens()) {
        mergedFile.append(comment + st.nextToken() + CR);
      }
      mergedFile.append(comment + "=========================================================" + CR);
    }
    if (ntv.exists()) ntv.delete();

    FileOutputStream fos = new FileOutputStream(hdlFile);
    fos.write(mergedFile.toString().getBytes());
    fos.close();

    if(!OBJBASE.getFlowManager().isDebugMode()) file.delete();
  }

  //---------- METHOD --------------------------------------------------------------------------------------------------      
  private void delete(File inSrcFile) {
    if(inSrcFile.exists()) {
      if(inSrcFile.isDirectory()) {
        File filelist[] = inSrcFile.listFiles();
        for(int i=0; i<filelist.length; i++) {
          delete(filelist[i]);
        }
      }
      inSrcFile.delete();
    }
  }

  //---------- METHOD --------------------------------------------------------------------------------------------------      
  private void move(File inSrcFile, File inDstFile) throws Exception {
    if(inSrcFile.exists()) {
      if(inSrcFile.isDirectory()) {
        File filelist[] = inSrcFile.listFiles();
        for(int i=0; i<filelist.length; i++) {
          if(filelist[i].getName().equalsIgnoreCase(".tempdir")) {
            delete(new File(inSrcFile, ".tempdir"));
            return;
          }
        }
        if(!inDstFile.exists()) inDstFile.mkdir();
        for(int i=0; i<filelist.length; i++) {
          move(filelist[i], new File(inDstFile, filelist[i].getName()));
        }
      } else {
        // File
        if(inDstFile.exists()) inDstFile.delete();
        if(!inSrcFile.renameTo(inDstFile)) Files.move(inSrcFile.toPath(), inDstFile.toPath());
      }
    }
  }

  //--------------------------------------------------------------------------------------------------------------------      
  private void cleanupContrast(File inSrcFile) throws Exception {
    String filename = inSrcFile.getName();
    File tmpFile1 = null;
    File tmpFile2 = null;
    if(filename.endsWith(".tdf")) {
      filename = filename.substring(0, filename.length()-4);
      tmpFile1 = new File(inSrcFile.getParent(), StaticValues.getDesignFileName(filename,StaticValues._VHDL));
      tmpFile2 = new File(inSrcFile.getParent(), StaticValues.getDesignFileName(filename,StaticValues._VERILOG));
    } else if(filename.endsWith(".vhd")) {
      filename = filename.substring(0, filename.length()-3);
      tmpFile1 = new File(inSrcFile.getParent(), StaticValues.getDesignFileName(filename,StaticValues._AHDL));
      tmpFile2 = new File(inSrcFile.getParent(), StaticValues.getDesignFileName(filename,StaticValues._VERILOG));
    } else if(filename.endsWith(".v")) {
      filename = filename.substring(0, filename.length()-3);
      tmpFile1 = new File(inSrcFile.getParent(), StaticValues.getDesignFileName(filename,StaticValues._AHDL));
      tmpFile2 = new File(inSrcFile.getParent(), StaticValues.getDesignFileName(filename,StaticValues._VHDL));
    }

    if(null != tmpFile1 && tmpFile1.exists()) {
      move(tmpFile1, new File(tmpFile1.getParent(), tmpFile1.getName()+".bak"));
    }
    if(null != tmpFile2 && tmpFile2.exists()) {
      move(tmpFile2, new File(tmpFile2.getParent(), tmpFile2.getName()+".bak"));
    }
  }
}
