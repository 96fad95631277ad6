/*
 * Bridges the SOPC wizard and the flow manager by answering the wizard's callbacks: it loads
 * classes and icons, activates plugins and moves values between netlist privates and the wizard's
 * data. read_data copies the plugin's privates into a WIZARD_SCRIPT_ARGUMENTS section before the
 * wizard shows, and write_data copies that section back only when the wizard's return code is 4.
 * Every callback that reaches the application goes through the shared objects, so setSharedObjects
 * must run first.
 */
package altera.ipbu.flowmanager.defaultpack.guinevere;

import altera.ipbu.flowbase.FlowConstants;
import altera.ipbu.flowbase.SharedAccessInterface;
import altera.ipbu.flowbase.SharedObjectsInterface;
import altera.ipbu.flowbase.StaticValues;
import altera.ipbu.flowbase.exceptions.EntryNotFoundException;
import altera.ipbu.flowbase.netlist.NetlistPrivate;
import altera.ipbu.flowbase.netlist.NetlistPrivateInterface;
import altera.ipbu.flowbase.netlist.legacy.NetlistWriteablePrivateInterface;
import altera.ipbu.flowbase.netlist.model.WriteablePropertyInterface;
import altera.ipbu.flowbase.plugin.PluginInterface;
import altera.ipbu.flowbase.plugin.PluginUIInterface;

import javax.swing.ImageIcon;

import jptf.jptf_2;

import sopc_ptf.sopc_file;

import sopc_wizard.sopc_context;
import sopc_wizard.sopc_wizard_interface;

/**
 * Provide the methods for gathering any information between SOPC WIzard and the
 * BeanBuilder environment
 *
 * SPECIAL NOTE: THIS VERSION OF THE GUINEVERE CONTROLLER IS MOVING data INTO
 * NETLIST PRIVATE VALUES VIA WIZARD_SCRIPT_ARGUMENTS.
 */
public class GuinevereController implements sopc_wizard_interface, SharedAccessInterface  {

    /**
     * Stays null until setSharedObjects runs; most methods below dereference it without a check.
     */
    SharedObjectsInterface OBJBASE = null;

    /**
     * Section whose children carry one name/value pair per private, filled by createWSASection and
     * read back by createNetlistPrivates.
     */
    protected static String WIZARD_SCRIPT_ARGUMENTS = "WIZARD_SCRIPT_ARGUMENTS";

    public void run() {
    }

    /**
     * The plugin is found by the gui_plugin_id stored in the root context; if no plugin has that
     * id, nothing is refreshed.
     */
    public void refresh(sopc_context root_context) {
    	String plugin_name = root_context.get_root_arg("gui_plugin_id");
    	PluginInterface plugin = OBJBASE.getPluginManager().getPlugin(plugin_name);

    	if (plugin!=null) {
    		PluginUIInterface ui_plugin = (PluginUIInterface)plugin;
    		ui_plugin.refresh();
    	}
    }

	public void setSharedObjects(SharedObjectsInterface shared) {
		OBJBASE = shared;
	}

    public boolean read_data(sopc_context root_context) {
        jptf_2 root = root_context.get_context("FILE");
        jptf_2 edit = root_context.get_context("EDIT");

        String plugin_name = root_context.get_root_arg("gui_plugin_id");
        NetlistPrivateInterface nods = OBJBASE.getNetlist().getPrivateSection().getPluginPrivateSection(plugin_name);

        // With no FILE context yet, an in-memory tree SYSTEM / MODULE child is built and
        // registered as FILE and EDIT, so later calls take the else branch and refill the existing
        // EDIT section.
        if (root==null) {
        	root = jptf_2.new_jptf_file("temp.txt");
        	jptf_2 system = root.get_section_by_path("SYSTEM");
        	system.get_section_by_path(WIZARD_SCRIPT_ARGUMENTS);
        	jptf_2 module = system.get_section_by_path("MODULE child");

            try {
            	// A null private section throws inside createWSASection and is swallowed here, so
            	// the wizard opens without script arguments.
            	createWSASection(module, OBJBASE.getNetlist().getPrivateSection().getPluginPrivateSection(plugin_name));
            }catch(Exception e) {}

	        sopc_file sopc_file_data = new sopc_file(root);
	        edit = sopc_file_data.get_child_by_path("SYSTEM/MODULE child");
	        sopc_file_data.set_data(sopc_file_data.get_name());
	        // The base path matches the path used for EDIT.
	        root_context.set_base_path("SYSTEM/MODULE child");
	        root_context.add_context("FILE", sopc_file_data);
	        root_context.add_context("EDIT", edit);
        }
        else {
        	try{
        		createWSASection(edit, nods);
        	}catch(Exception e) {}
        }
        return true;
    }

    public boolean write_data(sopc_context root_context) {
        // A missing or unparsable return_code counts as 2; the hosting plugin sets "2" on
        // activation, so nothing is written back unless the wizard changes it to 4.
        int ret = StaticValues.getInteger(root_context.get_root_context().get_data_by_path("return_code"), 2);

        if (4 == ret) {
            jptf_2 edit = root_context.get_context("EDIT");
            String plugin_name = root_context.get_root_arg("gui_plugin_id");
        	if (edit!=null) {
        		createNetlistPrivates(edit, OBJBASE.getNetlist().getPrivateSection().getPluginPrivateSection(plugin_name));
            }
            return true;
        }

        return false;
    }

    public void close_wizard(sopc_context root_context) {

    }

    /**
     * Any loading failure returns null with no message.
     */
    public Class java_load_class(String path) {
        try {
            return OBJBASE.getAppResource().getApplicationClassLoader().loadClass(path);
        }catch (Exception e) {
            return null;
        }
    }

    /**
     * Needs an accessible no-argument constructor; a failure is printed and null is returned.
     */
    public Object java_new_class_instance(String path) {
        try {
            Class loaded = OBJBASE.getAppResource().getApplicationClassLoader().loadClass(path);
            return loaded.newInstance();
        }catch (Exception e) {
            System.err.println("ERROR GC-1: Guinevere Controller Class Loader");
            e.printStackTrace(System.err);
            return null;
        }
    }

    public ImageIcon get_icon(String path) {
        // A null or empty path yields no icon rather than an error.
        if (path!=null && path.length()>0) {
            return new ImageIcon(OBJBASE.getAppResource().getResourceFromJar(path));
        }
        return null;
    }

    public void show_url(String path) {
        // The path is used as a plugin id to activate.
        OBJBASE.getPluginManager().activatePlugin(path);
    }

    public void debug_message(String reason, Object data) {
    	// Prints only at the complete debug level, where data must not be null.
    	if (FlowConstants.isDebugComplete()) {
    		System.out.println("MSG GC-2: " + reason + ": " + data.toString());
    	}
    }

    public void log_message(String reason, Object data) {
    	if (FlowConstants.isDebugComplete()) {
    		System.out.println("MSG GC-3: " + reason + ": " + data.toString());
    	}
    }

    /**
     * Updates the information provided to the wizard using the nodes section of the Netlist.
     *
     * @param editUpdate - a section where the data will be updated
     * @param pls - the Plugin node section which will provide the data to include in the update
     */
    protected void createWSASection(jptf_2 editUpdate, NetlistPrivateInterface pls) throws Exception {
    	// Throws for a null section, before anything is added to the edit section.
    	if (pls==null) {
    		throw new NullPointerException("NetlistPrivateInterface object is null in createWSASection...");
    	}
    	// Each private's value is added as a child named after it, in the order getPrivates
    	// returns them.
    	jptf_2 wsa = editUpdate.get_section_by_path(WIZARD_SCRIPT_ARGUMENTS);
    	NetlistPrivate[] pl_list = pls.getPrivates();

    	if (pl_list!=null) {
    		for (int k=0; k<pl_list.length; k++) {
		    	NetlistPrivate pl = pl_list[k];
    			wsa.add_child_data(pl.getName(), pl.getValue());
		    }
    	}
    }

    protected void createNetlistPrivates(jptf_2 editUpdate, NetlistPrivateInterface pls){
    	if (pls==null) {
    		throw new NullPointerException("NetlistPrivateInterface object is null in createWSASection...");
    	}
    	// Unlike createWSASection, only an existing arguments section is read; without one nothing
    	// is written.
    	jptf_2 wsa = editUpdate.get_child_by_path(WIZARD_SCRIPT_ARGUMENTS);
    	int child_count = 0;
    	jptf_2 child = null;
    	NetlistPrivate priv = null;

    	if (wsa!=null) {
    		child_count = wsa.get_child_count();
    		for (int i=0; i<child_count; i++) {
    			child = wsa.get_child(i);
    			// Comment children are skipped, so they never become privates.
    			if (!child.is_comment()) {
    				try {
    					priv = pls.getPrivate(child.get_name());

    					// Only values that differ from the wizard's text are written; for example,
    					// an integer private holding 4 with a child "8" is updated as the integer
    					// 8.
    					boolean different = !priv.getValue().equals(child.get_data());

    					if (different) {
    						if (priv instanceof WriteablePropertyInterface) {
    							((WriteablePropertyInterface)priv).setValue(child.get_data());
    						}
    						/* type 2: boolean private */
    						else if (priv.getType()==2) {
    							// A section that is not writeable silently keeps its old value.
    							if (pls instanceof NetlistWriteablePrivateInterface) {
    								((NetlistWriteablePrivateInterface)pls).modifyPrivate(priv.getName(), StaticValues.getBoolean(child.get_data()));
    							}
    						}
    						/* type 3: integer private */
    						else if (priv.getType()==3) {
    							if (pls instanceof NetlistWriteablePrivateInterface) {
    								((NetlistWriteablePrivateInterface)pls).modifyPrivate(priv.getName(), StaticValues.getInteger(child.get_data()));
    							}
    						}
    						else {
    	    					if (pls instanceof NetlistWriteablePrivateInterface) {
    	    						((NetlistWriteablePrivateInterface)pls).modifyPrivate(priv.getName(), child.get_data());
    	    					}
    						}
    					}
    				}catch(EntryNotFoundException enfe) {
    	    			// A name with no matching private becomes a new private holding the text
    	    			// value.
    	    			if (pls instanceof NetlistWriteablePrivateInterface) {
        					((NetlistWriteablePrivateInterface)pls).addPrivate(child.get_name(), child.get_data());
	    				}
    				}catch(Exception e) {
    					// Other failures are reported per private, and the loop goes on with the
    					// next child.
    					System.err.println("ERROR GC-2: Failed to update private " + child.get_name());
    					e.printStackTrace();
    				}
    			}
    		}
    	}
    }
}
