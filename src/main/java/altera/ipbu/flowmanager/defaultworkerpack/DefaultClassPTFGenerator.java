/*
 * Builds a SOPC Builder class.ptf for the core from a SOPC_BUILDER data tree. The tree comes from
 * the plugin data or, when that has none, from the wizard's MEGACORE/SOPC_BUILDER section.
 * plugin_start adds associated-file and user-label entries, then resolves private-value references
 * and PORT entries across the whole tree. It then renames the root to CLASS and writes it into a
 * directory named after the core under the project directory.
 */
package altera.ipbu.flowmanager.defaultworkerpack;

import altera.ipbu.flowbase.FlowConstants;
import altera.ipbu.flowbase.flowmanager.UserDataInterface;
import altera.ipbu.flowbase.exceptions.EntryNotFoundException;
import altera.ipbu.flowbase.netlist.NetlistPort;
import altera.ipbu.flowbase.netlist.NetlistPrivateInterface;
import altera.ipbu.flowbase.plugin.BasePluginWorkerObject;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This plugin is used for auto-generating a base class.ptf for SOPC Builder. 
 * The SOPC Builder files that are associated with the IP and the models
 * .sopc_builder data are copied into this class.ptf file for convenience to 
 * the IP designer.
 */
public class DefaultClassPTFGenerator extends BasePluginWorkerObject
{
   /**
    * Matches a whole value of the form .plugin.private. The first group cannot hold a dot, so
    * ".project.a.b" gives plugin "project" and private "a.b"; an empty plugin name, as in "..x",
    * also matches.
    */
   static private Pattern privateExpr = Pattern.compile("\\.([^\\.]*)\\.(.*)");

	/**
	 * Performs all the necessary initialization tasks so that
	 * the plugin is ready to run.
	 */
	protected void plugin_initialize() throws Exception
	{
	}
	
	protected void plugin_start() throws Exception
	{
		System.out.println("Generating SOPC Builder class.ptf File...");		
		
		OBJBASE().getModel().getPrivates();
		UserDataInterface pluginData = getPluginData();
		
		// Plugin data takes precedence; the wizard tree is used only when the plugin has no
		// SOPC_BUILDER child.
		UserDataInterface sopcb_class = pluginData.get_child_by_path("SOPC_BUILDER");
		if (sopcb_class == null)
			sopcb_class = STATE_MACHINE().getWizardDataObject().get_child_by_path("MEGACORE/SOPC_BUILDER");
		insert_associated_files(sopcb_class);
		insert_user_interface(sopcb_class);
		// This runs after the file and label entries are added, so they are scanned too. It runs
		// before modify_class, so the CLASS value and the MODULE_DEFAULTS class entry that
		// modify_class sets are never scanned.
		insert_private_data(sopcb_class);
		modify_class(sopcb_class);
		String sopc_class_dir = FLOW_MANAGER().getProjectDirectory() + FlowConstants.FILE_SEPARATOR + FLOW_MANAGER().getCoreName();
		(new File(sopc_class_dir)).mkdir();		
		sopcb_class.write_data(sopc_class_dir + FlowConstants.FILE_SEPARATOR + "class.ptf");
	}
	
	   
	
	/**
	 * Performs all the necessary uninitialization so that
	 * the plugin can safely close.
	 */
	protected void plugin_uninitialize() throws Exception
	{
	}
	
	/**
	 * Appends to the ASSOCIATED_FILES section already in the tree; the add and edit entries name
	 * the same script.
	 */
	private void insert_associated_files(UserDataInterface sopcb_class) throws Exception
	{
		UserDataInterface associatedNode = sopcb_class.get_section_by_path("ASSOCIATED_FILES");
		associatedNode.add_child_data("Add_Program", "core_add_program.pl");
		associatedNode.add_child_data("Edit_Program", "core_add_program.pl");
		associatedNode.add_child_data("Generator_Program", "iptb_deployment.pl");
	}
	private void insert_user_interface(UserDataInterface sopcb_class) throws Exception
	{
		// The labels combine the state machine's wizard title and vendor with fixed license and
		// technology values.
		UserDataInterface userLabels = sopcb_class.get_section_by_path("USER_INTERFACE").get_section_by_path("USER_LABELS");
		userLabels.add_child_data("name", OBJBASE().getFlowManager().getStateMachine().getMegawizardTitle());
		userLabels.add_child_data("license", "eval");
		userLabels.add_child_data("technology", "MegaCore");
		userLabels.add_child_data("provider", OBJBASE().getFlowManager().getStateMachine().getMegawizardVendor());
	}
	private void modify_class(UserDataInterface sopcb_class) throws Exception
	{
		// The root is renamed so the written tree starts with a CLASS entry valued with the core
		// name, repeated as class under MODULE_DEFAULTS.
		sopcb_class.set_name("CLASS");
		sopcb_class.set_data(FLOW_MANAGER().getCoreName());
		(sopcb_class.get_child_by_path("MODULE_DEFAULTS")).add_child_data("class", FLOW_MANAGER().getCoreName());
	}
   /**
    * Walks the tree depth first. A node whose value matches privateExpr gets that private's value
    * from the named plugin section, and PORT nodes are then checked against the model's ports.
    */
   private void insert_private_data(UserDataInterface sopcb_class) throws Exception
	{
		String dataString = sopcb_class.get_data();
		String dataName = sopcb_class.get_name();
		Matcher m = privateExpr.matcher(dataString);
		if (m.matches()){
         String model_plugin = m.group(1);
         String model_private = m.group(2);
       	NetlistPrivateInterface pluginModelPrivates = PRIVATES().getPluginPrivateSection(model_plugin);
         dataString = pluginModelPrivates.getPrivate(model_private).getValue();
		   sopcb_class.set_data(dataString);
		}
		// The port lookup uses the value after substitution, so a PORT valued .p.x is looked up by
		// the value of private x in section p.
		if (dataName.equalsIgnoreCase("PORT")){
         // Only include ports that are in the model
         NetlistPort port = null;
         try { port = PORTS().getPort(dataString); } catch (EntryNotFoundException e) { }
         // A missing port, whether signalled by null or by EntryNotFoundException, removes the
         // PORT node from its parent; a found port gets width and direction children instead.
         if (port == null){
            sopcb_class.get_parent().delete_child(sopcb_class);
         } else {
         	sopcb_class.add_child_data("width", Integer.toString(port.getWidth()));
         	sopcb_class.add_child_data("direction", port.getTypeAsSOPCBuilderString());
         }
     }
		
      // Children are visited from last to first, so if a PORT child deletes itself, only indexes
      // already visited can move. The width and direction entries just added are visited as well.
      for (int i = sopcb_class.get_child_count() - 1; i >= 0; i--)
			insert_private_data(sopcb_class.get_child(i));
	}


}
