/*
 * Runs a JWizard-style wizard as a plugin, either interactively in its own frame or silently when
 * files are generated. Initialization requires writeable netlist and plugin-private objects,
 * passes shared objects, display flags and fonts into JWizardClass and CnxGlobal static settings,
 * and fills in the device family. Activation archives the netlist and clears ports, constants and
 * libraries in pre_run. It then launches the wizard through run_wizard inside a special plugin
 * frame and re-enables notification in post_run. Deactivation keeps the result when the wizard's
 * return code is 0 and restores the archive otherwise; prepare runs the same wizard silently
 * inside the same pre_run/post_run pair.
 */
package altera.ipbu.flowmanager.defaultpack.legacy;

import JWizard.Main.JWizardClass;
import JWizard.Utilities.CnxGlobal;

import altera.ipbu.flowbase.DATABASE;
import altera.ipbu.flowbase.FlowConstants;
import altera.ipbu.flowbase.StaticValues;
import altera.ipbu.flowbase.flowmanager.UserDataInterface;
import altera.ipbu.flowbase.netlist.NetlistPrivate;
import altera.ipbu.flowbase.netlist.legacy.NetlistWriteableConstantInterface;
import altera.ipbu.flowbase.netlist.legacy.NetlistWriteableInterface;
import altera.ipbu.flowbase.netlist.legacy.NetlistWriteableLibraryInterface;
import altera.ipbu.flowbase.netlist.legacy.NetlistWriteablePortInterface;
import altera.ipbu.flowbase.netlist.legacy.NetlistWriteablePrivateInterface;
import altera.ipbu.flowbase.plugin.BasePluginUIInterfaceObject;
import altera.ipbu.flowbase.plugin.PluginFrameInterface;
import altera.ipbu.flowbase.plugin.PluginWorkerInterface;
import altera.ipbu.flowbase.plugin.SpecialPluginFrameInterface;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Vector;
import java.util.jar.JarFile;

/**
 * Base class for super legacy plugins with most methods implemented
 * for plugins using JWizard API
 */
public class DefaultSuperLegacyPlugin extends BasePluginUIInterfaceObject
    implements PluginWorkerInterface {

    /**
     * Set to true only in plugin_deactivate when the wizard returned 0; prepare reads it to choose
     * its progress text, and nothing shown resets it to false.
     */
    private boolean              m_ranWizard = false;
    /**
     * Starts at -1, the same value cleanup sets; every change goes through setStatus so listeners
     * see it.
     */
    private int                  m_nStatus = -1;
    /**
     * Path of the plugin-data section whose non-comment, non-section children become extra "-name
     * value" wizard arguments in run_wizard.
     */
    private static final String  WIZARD_ARGS = "WIZARD_ARGUMENTS";
    /**
     * Jar path, relative to the core directory, that holds the wizard; when empty or absent,
     * run_wizard falls back to "<core name>.jar".
     */
    private static final String  WIZARD_JAR = "wizard_jar";
    private static final String  WIZARD_SUMMARY_PAGE = "wizard_summary_page";
    private static final String  WIZARD_SYMBOL = "wizard_symbol";
    /**
     * Explicit wizard class name; when empty or absent, run_wizard reads Main-Class from the jar
     * manifest instead.
     */
    private static final String  WIZARD_MAIN_CLASS = "wizard_main_class";

    // ------------------------------------------------------------------------------------------------

    protected void plugin_initialize () throws Exception
    {
        // Both objects are cast to their writeable forms later (pre_run, and the device-family
        // update below), so any other netlist type is rejected here with an exception.
        if (!(NETLIST () instanceof NetlistWriteableInterface) || !(PLUGIN_PRIVATES () instanceof NetlistWriteablePrivateInterface))
            throw new Exception ("DefaultSuperLegacy Plugin can't work with Model netlist");

        // These static setters hand the flow's shared objects, this plugin and its privates to
        // JWizardClass before any wizard is started; the summary-page and symbol flags default to
        // false when the parameters are absent.
        JWizardClass.setUnderIPTB (true);

        JWizardClass.setIPTBSharedObjects    (OBJBASE ());
        JWizardClass.setIPTBWizardPlugin     (this);
        JWizardClass.setIPTBWizardPrivates   (PLUGIN_PRIVATES ());
        JWizardClass.setShowSummaryPage      (getBooleanParamValue (WIZARD_SUMMARY_PAGE, false));
        JWizardClass.setShowSymbol           (getBooleanParamValue (WIZARD_SYMBOL, false));

        // Copies the flow's fonts into CnxGlobal's static font fields.
        CnxGlobal.STD_ARIAL_BOLD             = DATABASE.CONTROL_FONT_BOLD;
        CnxGlobal.STD_ARIAL_PLAIN            = DATABASE.CONTROL_FONT;
        CnxGlobal.STD_COURIER_PLAIN          = DATABASE.CONTROL_FONT_MONO;
        CnxGlobal.STD_HELVETICA_PLAIN        = DATABASE.BROWSER_FONT;
        CnxGlobal.STD_TITLED_BORDER_FONT = DATABASE.CONTROL_FONT;

        // ----------------------------------------------------------------------------------------------------
        // make sure Devicefamily is set properly before calling wizard
        if (PLUGIN_PRIVATES().getValue ("devicefamily", "").equals (""))
        { // not set
            // The plugin's own devicefamily is empty, so it is copied from the global privates,
            // but only when that value is non-null and non-empty; an existing plugin value is
            // never overwritten.
            String deviceFamily = PRIVATES().getValue ("devicefamily", "");

            if ((deviceFamily != null) && (deviceFamily.length () > 0))
                ((NetlistWriteablePrivateInterface)PLUGIN_PRIVATES()).addModifyPrivate (new NetlistPrivate ("devicefamily", deviceFamily));
        }
    }

    //-----------------------------------------------------------------------------------------------------
    protected void plugin_activate()
    {
        // Order matters: archive comes first so a cancelled wizard can be undone in
        // plugin_deactivate, and pre_run clears old data before the wizard fills the netlist. Any
        // exception still reaches post_run in the catch, so notification is always re-enabled.
        try {
            // ----------------------------------------------------------------------------------------------------
            // make sure VHDL conversion has been completed since plugin started
            // all files in the design have been properly converted to-from VHDL path has been resolved

            archive ();

            // ----------------------------------------------------------------------------------------------------
            // we need to reconstruct how name was mangled after VHDL conversion

            String netlistName = StaticValues.getDesignFileName (
                FLOW_MANAGER().getProjectDirectory() + FlowConstants.FILE_SEPARATOR +
                FLOW_MANAGER().getNetlistTop(),
                FLOW_MANAGER().getHdlType());

            // add calls to superclass or data structure clear in subclass
            pre_run ();

            // ----------------------------------------------------------------------------------------------------
            JWizardClass jwc = run_wizard (netlistName, false);

            // ----------------------------------------------------------------------------------------------------
            ((SpecialPluginFrameInterface)getPluginFrame ().getNextGenerationObject ("SpecialPluginFrameInterface")).setFrame (jwc);

            // A frame initialization failure is only printed, so packing and activation continue.
            try {
                getPluginFrame ().initialize ();
            } catch (Exception e) { e.printStackTrace (System.err);
            }

            // ----------------------------------------------------------------------------------------------------
            getPluginFrame ().pack ();
            // The superclass activation runs only after the frame has been given the wizard and
            // packed.
            super.plugin_activate ();

            post_run ();
        } catch (Exception e) { e.printStackTrace (); post_run (); }
    }

    // ------------------------------------------------------------------------------------------------
    // help function to be part of activate for subclassed plugins
    // clears up netlist structures so old data does not collide with new data

    protected void pre_run ()
    {
        // Ports and constants have notification switched off before they are cleared, so listeners
        // are not told about each removal; post_run turns it back on and fires one notification.
        if (NETLIST() instanceof NetlistWriteableInterface)
            ((NetlistWriteableLibraryInterface)NETLIST().getLibrarySection ()).removeAllLibraries ();

        // Each section is touched only when it is writeable; read-only sections keep their data.
        if (PORTS() instanceof NetlistWriteablePortInterface)
        {
            ((NetlistWriteablePortInterface)PORTS()).enableNotification (false);
            ((NetlistWriteablePortInterface)PORTS()).removeAllPorts ();
        }

        if (CONSTANTS() instanceof NetlistWriteableConstantInterface)
        {
            ((NetlistWriteableConstantInterface)CONSTANTS()).enableNotification (false);
            ((NetlistWriteableConstantInterface)CONSTANTS()).removeAllConstants ();
        }
    }

    // ------------------------------------------------------------------------------------------------
    // help function to be part of deactivate for subclassed plugins
    // enables netlist notification and netlist data structures

    protected void post_run ()
    {
        // Must follow every pre_run, including the failure paths, or port and constant listeners
        // stay silenced.
        if (PORTS() instanceof NetlistWriteablePortInterface)
        {
            ((NetlistWriteablePortInterface)PORTS()).enableNotification (true);
            ((NetlistWriteablePortInterface)PORTS()).notifyListener ();
        }

        if (CONSTANTS() instanceof NetlistWriteableConstantInterface)
        {
            ((NetlistWriteableConstantInterface)CONSTANTS()).enableNotification (true);
            ((NetlistWriteableConstantInterface)CONSTANTS()).notifyListener ();
        }
    }

    // ------------------------------------------------------------------------------------------------
    protected void plugin_deactivate()
    {
        // JWizardClass.getReturnCode gives 0 when the wizard's changes are kept; any other value
        // rolls the netlist back to what archive saved during activation.
        super.plugin_deactivate();

        // ----------------------------------------------------------------------------------------------------
        if (JWizardClass.getReturnCode() == 0)
            m_ranWizard = true;
        else
        {
            // restore archived netlist on cancel
            restore ();
        }
        // ----------------------------------------------------------------------------------------------------
        getPluginFrame ().get_window ().dispose ();
        ((SpecialPluginFrameInterface)getPluginFrame ().getNextGenerationObject ("SpecialPluginFrameInterface")).setFrame (null);
        // Clearing the cached frame makes the next getPluginFrame call create a new one, because
        // the old window has just been disposed.
        m_frame = null;
        Runtime.getRuntime ().gc ();
    }

    // ------------------------------------------------------------------------------------------------
    // we want to conflict the getPluginFrame from the parent, so we bypass framemanager and
    // create our own instance of special plugin frame

    protected PluginFrameInterface getPluginFrame ()
    {
        // The frame is created lazily from OBJBASE and cached in m_frame; if creation throws, the
        // error is printed and null is returned.
        if (m_frame == null)
            try {
                m_frame = OBJBASE().createPluginFrame (this);
            } catch (Exception e) {
                System.err.println ("ERROR DSLP-1: Failed to create SpecialPluginFrame.");
                e.printStackTrace (System.err);
            }

        return m_frame;
    }

    // ------------------------------------------------------------------------------------------------
    // make sure we don't initialize again during generate stage

    protected void plugin_uninitialize() throws Exception {}

    // ------------------------------------------------------------------------------------------------
    // this will allow wizard to be run in whatever phase the plugin was before generate started

    public void cleanup() throws Exception
    {
        // Resetting to -1 puts the status back to the value a new plugin starts with.
        setStatus (-1);
    }

    // ------------------------------------------------------------------------------------------------
    public void stop() throws Exception
    {
        // 100, 101 and 102 are set by prepare, start and stop respectively and sent to listeners
        // through setStatus.
        setStatus (102);
    }

    // ------------------------------------------------------------------------------------------------
    // command generation code

    public void prepare() throws Exception
    {
        setStatus (100);

        // Without a completed interactive run, the silent run below builds the netlist from the
        // wizard's default parameters.
        if (!m_ranWizard) setProgressText ("Generating netlist for default parameters...");

        // ----------------------------------------------------------------------------------------------------
        // we need to reconstruct how name was mangled after VHDL conversion

        String netlistName = StaticValues.getDesignFileName (
            FLOW_MANAGER().getProjectDirectory() + FlowConstants.FILE_SEPARATOR +
            FLOW_MANAGER().getNetlistTop(),
            FLOW_MANAGER().getHdlType());

        // add calls to superclass or data structure clear in subclass
        pre_run ();

        // runSilently=true adds "-silent" to the arguments; post_run sits in finally so
        // notification is restored even when the wizard throws.
        try {
            run_wizard (netlistName, true);
        } finally {
            // add calls to superclass or data structure clear in subclass
            post_run ();
        }
    }

    // ------------------------------------------------------------------------------------------------

    public void start() throws Exception
    {
        setStatus (101);
    }

    // ------------------------------------------------------------------------------------------------

    public int getStatus ()
    {
        return m_nStatus;
    }

    // ------------------------------------------------------------------------------------------------

    protected void setStatus (int status)
    {
        // The field is updated before listeners are notified, so a listener calling getStatus sees
        // the new value.
        m_nStatus = status;

        notifyListener (m_nStatus);
    }

    // ------------------------------------------------------------------------------------------------

    protected JWizardClass run_wizard (String netlistName, boolean runSilently) throws Exception
    {
        // Base of 2 covers the core-directory argument and the netlist name; each active flag
        // reserves one more slot.
        int countOfArgs = 2;

        if (runSilently) countOfArgs++;
        if (FLOW_MANAGER().isOpenCorePlus()) countOfArgs++;
        if (FLOW_MANAGER().isUnderDSPBuilder()) countOfArgs++;
        if (FLOW_MANAGER().isUnderSOPCBuilder()) countOfArgs++;

        // ----------------------------------------------------------------------------------------------------
        // grep plugin data for additional arguments
        
        UserDataInterface wizArgs = getPluginData().get_child_by_path (WIZARD_ARGS);
        
        // This array is used as is when no extra plugin-data arguments exist.
        String [] inArgs = new String [countOfArgs];

        if (wizArgs != null)
        {
           // User arguments are formatted as "-" plus the name plus the data, with no separator; a
           // child named x with data 5 gives "-x5", and null data gives just "-x".
           Vector args = new Vector (4);
           for (int i=0; i<wizArgs.get_child_count (); i++)
           {
                UserDataInterface arg = wizArgs.get_child (i);
    
                if (arg.is_comment () || arg.is_section ()) continue;
    
                countOfArgs++;
    
                args.add ("-" + arg.get_name() + ((arg.get_data() != null) ? arg.get_data() : ""));
           }
    
           // The array is rebuilt larger and the user arguments fill it from index 0, while the
           // fixed arguments below fill it from the end. Example: silent and OpenCorePlus set with
           // two user arguments gives 6 slots: [0],[1] user, [2] "-ocp", [3] "-silent", [4]
           // netlist name, [5] "-d" plus core directory.
           if (args.size() > 0)
           {
                inArgs = new String [countOfArgs];
    
                for (int i=0; i<args.size(); i++)
                    inArgs[i] = (String)args.get(i);
           }
        }

        // ----------------------------------------------------------------------------------------------------
        // construct argument list

        int pos = inArgs.length - 1;

        // Filling runs backwards from the last slot, matching the slots reserved by the counts
        // above, so each fixed argument has exactly one place.
        inArgs[pos--] = "-d" + FLOW_MANAGER().getCoreDirectory ();
        inArgs[pos--] = netlistName;

        if (runSilently) inArgs[pos--] = "-silent";

        if (FLOW_MANAGER().isOpenCorePlus()) inArgs[pos--] = "-ocp";
        if (FLOW_MANAGER().isUnderDSPBuilder()) inArgs[pos--] = "-dsp";
        if (FLOW_MANAGER().isUnderSOPCBuilder()) inArgs[pos--] = "-sopc";

        String wizardJar = getStringParamValue (WIZARD_JAR, null);
        JarFile wizardMF = null;

        String wizardMain = getStringParamValue (WIZARD_MAIN_CLASS, null);

        // An explicitly named jar must exist under the core directory; if the resource manager has
        // not loaded it yet, it is added and looked up again.
        if (wizardJar != null && wizardJar.length() > 0) {
            File jarFile = new File (FLOW_MANAGER().getCoreDirectory() + "/" + wizardJar);
    
            if (jarFile.exists()) {
                wizardMF = APP_RESOURCE().getJarFileObject (jarFile.getPath ());
                if (wizardMF == null) {
                    APP_RESOURCE().addJarFile (jarFile.getPath());
                    wizardMF = APP_RESOURCE().getJarFileObject(jarFile.getPath());
                }
            }
        } else {
            wizardMF = APP_RESOURCE().getJarFileObject (OBJBASE ().getCoreFilePath (FLOW_MANAGER().getCoreName() + ".jar"));
        }
        
        // Fails only when neither a jar nor an explicit main class is available; a named main
        // class lets loading go ahead without a jar.
        if (wizardMF == null && (wizardMain == null || wizardMain.length() < 1)) {
            throw new Exception (WIZARD_JAR + " assignment is missing in plugin's ptf description");
        }
        
        if (wizardMain == null || wizardMain.length() < 1) {
            // Reached only when wizardMF is non-null, because the case of no jar and no main class
            // has already thrown.
            wizardMain = wizardMF.getManifest().getMainAttributes().getValue("Main-Class");
        }

        // The manifest may have no Main-Class attribute, which leaves wizardMain null here.
        if (wizardMain == null) {
            throw new Exception("No main class found in Manifest.MF or " + WIZARD_MAIN_CLASS +
                                " assignment is missing in wizard.ptf");
        }
        
        try {

            // The class comes from the application class loader, which is where a jar added above
            // is registered.
            Class  wizardClass = APP_RESOURCE().getApplicationClassLoader().loadClass(wizardMain);
            
            // iptb_main must take exactly one String[] parameter, which is inArgs' own class.
            Method iptbMain =
                wizardClass.getMethod ("iptb_main", new Class [] {inArgs.getClass ()});
            if (!Modifier.isPublic (iptbMain.getModifiers()))
            {
                throw new Exception (iptbMain.toString () + " is not public method");
            }

            // The wizard's JWizardClass result is returned to plugin_activate for the special
            // frame; prepare discards it.
            return (JWizardClass) iptbMain.invoke (wizardClass, new Object [] {inArgs});

        } catch (NullPointerException e) {
            System.err.println(e);
            throw new Exception (wizardMain + " is not found in the wizard package. Please verify class name or package");
        } catch (IllegalAccessException e) {
           System.err.println(e);
           throw new IllegalAccessException ("Problem with accessing class " + wizardMain + " check if it has 'public' access");
        } catch (IllegalArgumentException e) {
           System.err.println(e);
           throw new IllegalArgumentException ("Problem with accessing 'iptb_main', please make sure it has 'public static' access in " + wizardMain);
        } catch (Exception e) {
           throw e;
        }
    }

    // ------------------------------------------------------------------------------------------------

    protected void plugin_refresh()
    {
        // ----------------------------------------------------------------------------------------------------
        // to move from active to non active stated

        if (getPluginFrame ().get_window () != null && getPluginFrame ().get_window ().isVisible ()) deactivate ();

        // ----------------------------------------------------------------------------------------------------
        activate ();
    }

    // ------------------------------------------------------------------------------------------------
    // PluginWorkerInterface


    public final boolean canWork() { return getBooleanParamValue ("plugin_worker", true); }

    /**
     * Order among plugin workers comes from the plugin_worker_sequence parameter, defaulting to 0.
     */
    public final int getSequence()
    {
        return getIntegerParamValue ("plugin_worker_sequence", 0);
    }

    // ------------------------------------------------------------------------------------------------

    public Vector getSummaryOfFiles () { return null; }
}
