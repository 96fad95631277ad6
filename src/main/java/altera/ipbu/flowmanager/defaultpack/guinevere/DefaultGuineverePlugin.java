package altera.ipbu.flowmanager.defaultpack.guinevere;

import altera.ipbu.flowbase.DATABASE;
import altera.ipbu.flowbase.FlowConstants;
import altera.ipbu.flowbase.flowmanager.UserDataInterface;
import altera.ipbu.flowbase.flowmanager.UserDataInterfaceExtension;
import altera.ipbu.flowbase.netlist.NetlistInterface;
import altera.ipbu.flowbase.netlist.NetlistPrivate;
import altera.ipbu.flowbase.netlist.NetlistPrivateInterface;
import altera.ipbu.flowbase.netlist.legacy.NetlistWriteablePrivateInterface;
import altera.ipbu.flowbase.plugin.BasePluginUIInterfaceObject;
import altera.ipbu.flowbase.plugin.PluginFrameInterface;
import altera.ipbu.flowbase.plugin.PluginInterface;
import altera.ipbu.flowbase.plugin.SpecialPluginFrameInterface;
import altera.ipbu.flowmanager.data.udi_ptf;

import java.awt.Window;
import java.io.ByteArrayInputStream;

import javax.swing.JFrame;

import jptf.jptf_2;

import sopc_wizard.sopc_context;
import sopc_wizard.sopc_ui;
import sopc_wizard.sopc_ui_wizard;
import sopc_wizard.sopc_wizard_2;

/**
 * Plugin which hosts an SOPC Wizard UI inside a plugin frame.
 */
public class DefaultGuineverePlugin extends BasePluginUIInterfaceObject  {

	/**
	 * Static, so every instance of this plugin shares one controller. It is created by the first
	 * plugin_initialize and keeps that instance's OBJBASE.
	 */
	protected static GuinevereController	m_controller = null;

	protected sopc_context					m_context = null;
	protected UserDataInterface				m_uisSection = null;

	/**
	 * Parameter used to determine if the UI is selected by the
	 * module name or by the value of a private.
	 */
	private static String IS_PARAMETERIZATION = "is_parameterization";
	/**
	 * A label which specifies the name of the private
	 * section which will be used to locate the GUI which is to be loaded.
	 */
	private static String LOCATE_UI = "locate_ui";
	/**
	 * Name of the parameter in the plugin sectionwhich is used to locate the
	 * SOPC Wizard PTF file. The value of the parameter is the path within
	 * the JAR file where the SOPC Wizard PTF is located.
	 */
	private static String SOPC_WIZARD_PTF = "sopc_wizard_ptf";

	/* The plugin has been created in the hierarchy of plugin objects.
	 * This function is used to perform additional initilization.
	 */
	protected void plugin_initialize() throws Exception {
		/* Use the application's fonts for the wizard UI. */
		sopc_ui.m_font_mono_bold = DATABASE.CONTROL_FONT_MONO_BOLD;
		sopc_ui.m_font_mono_plain = DATABASE.CONTROL_FONT_MONO;
		sopc_ui.m_font_prop_bold = DATABASE.CONTROL_FONT_BOLD;
		sopc_ui.m_font_prop_plain = DATABASE.CONTROL_FONT;
		sopc_ui.m_font_small_bold = DATABASE.CONTROL_FONT_SMALL_BOLD;
		sopc_ui.m_font_small_plain = DATABASE.CONTROL_FONT_SMALL;

		sopc_wizard_2.m_debug = FLOW_MANAGER().isDebugMode();
		/* Determine if a controller object has been created before
		 * if not create one.
		*/
		if (m_controller==null) {
			m_controller = new GuinevereController();
			m_controller.setSharedObjects(OBJBASE());
		}
		if (m_context==null) {
			m_context = new sopc_context();
		}
		m_context.add_child_data("gui_plugin_id", getPluginId());
		/* Create a plugin specific user data section holding the UI definitions. */
		m_uisSection = new UserDataInterfaceExtension(2, OBJBASE());
		m_uisSection.initialize();

		String link_to = getStringParamValue("link_to", null);

		if (link_to != null) {
			/* This GUI is linking to another GUI instance, so
			 * override any other section with the linked GUIs information
			 */
			UserDataInterfaceExtension linked_uis = getPluginData().getLinkedData(link_to);
			// If the link target is not found, the fresh, empty section created above is kept.
			if (linked_uis != null) {
				m_uisSection = linked_uis;
			}
		}
		else {
			/* Copy over the user data from the user data section
			 * to enforece specific operations for a give UI
			*/
            UserDataInterface temp_data = null;

            for (int i=0; i<getPluginData().get_child_count(); i++) {
                temp_data = getPluginData().get_child(i);
                if (temp_data.is_section()) {
                    if (temp_data.get_name().equals("WIZARD_UI")) {
                        // Each plugin-data child section named WIZARD_UI is copied into the UI
                        // section at "WIZARD_UI <its data>". For example, data "default" copies it
                        // to "WIZARD_UI default".
                        temp_data.copy_data(getUIsSection().get_section_by_path(temp_data.get_name() + " " + temp_data.get_data()));
                    }
                }
            }
		}
		UserDataInterface sopc_wizard_section = new UserDataInterfaceExtension(null, OBJBASE());

		/* Create the SOPC Wizard PTF/JPTF file information for the plugin.
		 * This is where the SOPC Wizard data file used to drive this plugin is
		 * located.
		*/
		byte[] sopc_xml = APP_RESOURCE().getResourceFromJar(getStringParamValue(SOPC_WIZARD_PTF, null));
        // If the JAR resource is missing, no DEF context is added.
        if (sopc_xml != null) {

        	sopc_wizard_section.setDataSource(new ByteArrayInputStream(sopc_xml));
        	sopc_wizard_section.initialize();
        	/* convert the PTF data from the XML section to a JPTF file format. */
        	udi_ptf jptf = udi_ptf.convert2jptf(sopc_wizard_section, null);
        	m_context.add_context("DEF", jptf);
        }
        /*
         * Copy the device family into the plugin privates if it is not set there yet.
         */
        if (PLUGIN_PRIVATES().getValue("devicefamily", "").equals("")) {
        	String device_family = PRIVATES().getValue("devicefamily", "");
        	if (device_family != null && device_family.length() > 0) {
        		((NetlistWriteablePrivateInterface)PLUGIN_PRIVATES()).addModifyPrivate(new NetlistPrivate("devicefamily", device_family));
        	}
        }
	}

	protected UserDataInterface getUIsSection(){
		return m_uisSection;
	}

	/**
	 * PluginFrame Initialization method which will be called before the frame is
	 * actually constructed.
	 *
	 *  @override from BasePluginUIInterfaceObject
	 */
	protected PluginFrameInterface getPluginFrame() {
		if (m_frame==null) {
			try {
				// If creation fails, m_frame stays null and the next call tries again.
				m_frame = OBJBASE().createPluginFrame(this);
			} catch (Exception e) {
				System.err.println("ERROR DGP-1: Failed to create SpecialPluginFrame.");
				e.printStackTrace(System.err);
			}
		}
		return m_frame;
	}

	protected void plugin_activate() {
		// Registers the shared controller with the wizard each time a plugin activates. The wizard
		// always uses the same static controller.
		sopc_wizard_2.set_controller(m_controller);
		/* convert the UI Section user data to a PTF file data format
    	 * using the current state of the user data
    	*/
    	udi_ptf jptf = udi_ptf.convert2jptf(getUIsSection(), null);

        // The UIS context is rebuilt from the current UI section on every activation, so changes
        // made since the last activation are picked up.
        m_context.add_context("UIS", jptf);

        // read_data must run before create_ui so that the FILE and EDIT contexts exist.
        m_controller.read_data(m_context);

        if (jptf!=null) {
	        String wizard_ui = null;
	        /* When parameterizing, the name of the
	         * UI will be of the format WIZARD_UI <module name>
	         */
	        if(is_parameterization()) {
	        	wizard_ui = "WIZARD_UI " + NETLIST().getModuleName();

	        	// The fallback is chosen by checking the plugin data, not jptf. A module named
	        	// "foo" uses "WIZARD_UI foo" only if the plugin data holds that section.
	        	if (getPluginData().get_child_by_path(wizard_ui)==null) {
	        		wizard_ui = "WIZARD_UI default";
	        	}
	        }
	        else {
				// The UI name is looked up in the plugin privates first, then in the netlist
				// privates, then falls back to "default".
				wizard_ui = "WIZARD_UI " + PLUGIN_PRIVATES().getValue(get_locate_ui(), PRIVATES().getValue(get_locate_ui(), "default"));
	        }
	        if (FlowConstants.isDebugIntermidate()) {
	        	System.out.println("MSG DGP-1: Loading ui " + wizard_ui + " for " + getPluginId());
	        }
			if (jptf.get_child_by_path(wizard_ui)!=null) {
				/* Look for a common icon when in mwizc2 mode */
				jptf_2 ui_section = jptf.get_child_by_path(wizard_ui);
				if (OBJBASE().getFlowManager().isMegaWizard2()) {
					// In MegaWizard2 mode the icon is always replaced. Otherwise it is set only
					// when the UI defines none.
					ui_section.add_child_data("icon", "altera/ipbu/flowmanager/resources/mwizc_small.gif");
				}
				else if (ui_section.get_child_by_path("icon")==null) {
					ui_section.add_child_data("icon", "altera/ipbu/flowmanager/resources/megawiz_16x16.gif");
				}
				/* Add the section for the specific GUI to load into the context object
            	 * to be used during the frame creation */
            	m_context.add_context("UI", ui_section);
            	// Seeds return_code with 2. GuinevereController.write_data copies edits back into
            	// privates only when it reads 4 here.
            	m_context.add_child_data("return_code", "2");
            	/* Create the ui based on the definition in the context */
            	sopc_ui sw = m_context.create_ui(null);

            	if (sw==null) {
            		System.err.println("ERROR DGP-2: Wizard could not be created!");
            		return;
            	}
            	// Only a sopc_ui_wizard is hosted. For any other result, super.plugin_activate is
            	// never called.
            	if (sw instanceof sopc_ui_wizard) {
            		/* The GUI has been created the window associated can be retrieved
            		 * in order to place it into the plugin frame
            		 *wrapper.
            		*/
            		Window w = ((sopc_ui_wizard)sw).get_window();
            		SpecialPluginFrameInterface spfi = (SpecialPluginFrameInterface)getPluginFrame().
            				getNextGenerationObject("SpecialPluginFrameInterface");
            		// The wizard window must be a JFrame.
            		spfi.setFrame((JFrame)w);
            		try {
            			// An initialize failure is only printed. The frame is still packed and
            			// activated.
            			getPluginFrame().initialize();
            		}catch (Exception e) {
            			e.printStackTrace(System.err);
            		}
            		getPluginFrame().pack();
            		super.plugin_activate();
            	}
			}
			/* Failed to find the speicific UI requested return an error and exit */
        	else {
        		System.err.println("ERROR DGP-3: Failed to locate " + wizard_ui);
        	}
        }
	}

	protected void plugin_deactivate(){
		// Base deactivation runs before the frame is disposed. Clearing m_frame makes the next
		// getPluginFrame build a new frame.
		super.plugin_deactivate();

		/* Dispose of the plugin frame associated with this plugin */
		getPluginFrame().get_window().dispose();
		/* Reset the frame pointer */
		SpecialPluginFrameInterface spfi = (SpecialPluginFrameInterface)getPluginFrame().
			    	getNextGenerationObject("SpecialPluginFrameInterface");
		spfi.setFrame(null);
		m_frame = null;

		Runtime.getRuntime().gc();
	}

	protected void plugin_uninitialize() throws Exception{
		Runtime.getRuntime().gc();
	}

	public void netlistNotification(NetlistInterface netlist) {
		// In parameterization mode the UI is chosen by module name, so any netlist change triggers
		// a refresh.
		if (is_parameterization()) {
			refresh();
		}
	}

	/**
	 * Refreshes the UI when a private section is refreshed and the UI
	 * is located through a private.
	 */
	public void nodesRefresh(Object target) {
		if (!is_parameterization()) {
			if (target instanceof NetlistPrivateInterface && get_locate_ui()!=null) {
				refresh();
			}
		}
	}

	/**
	 * Private sysmbol table has been updated.
	 * @param name - the name of the private variable which has been modified
	 * @param value - the new value of the private variable
	 * @param target - the private symbol table which is being updated
	 */
	public void nodeNotification(String name, Object value, int index, Object target) {
		if (!is_parameterization()) {
			if (target instanceof NetlistPrivateInterface && get_locate_ui()!=null) {
				/* Only the private which locates the UI triggers a refresh */
				if (name.equals(get_locate_ui())) {
					refresh();
				}
			}
		}
	}

	/**
	 * Refreshes the UI on plugin notifications of type 1.
	 */
	public void pluginNotification(PluginInterface plugin, int type, Object target) {
		if (type == 1) {
			refresh();
		}
	}

	protected boolean is_parameterization() {
		// Defaults to true when the parameter is absent.
		return getBooleanParamValue(IS_PARAMETERIZATION, true);
	}

	protected String get_locate_ui() {
		return getStringParamValue(LOCATE_UI, null);
	}

	public Object getNextGenerationObject(String label){
		if (label.equals("UDI Pointer of WIZARD_UIs")) {
			// Returns the field itself, so callers see and change this plugin's live UI section.
			return getUIsSection();
		}
		else {
			return super.getNextGenerationObject(label);
		}
	}

}
