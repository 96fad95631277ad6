package altera.ipbu.flowmanager.finish;

import altera.ipbu.flowbase.StaticValues;
import altera.ipbu.flowbase.flowmanager.UserDataInterface;
import altera.ipbu.flowbase.netlist.NetlistBooleanPrivate;
import altera.ipbu.flowbase.netlist.NetlistPort;
import altera.ipbu.flowbase.netlist.legacy.NetlistWriteablePrivateInterface;
import altera.ipbu.flowbase.plugin.BasePluginWorkerObject;

import java.util.HashMap;
import java.util.Vector;

/**
 * Project: altera.ipbu.flowmanager.finish<br>
 */
public class WizardStateSerializerPlugin extends BasePluginWorkerObject {

  /**
   * Default constructor.
   */
  public WizardStateSerializerPlugin() {
    super();
  }

  /**
   * Must be defined by child.
   * This function is called when the worker object first instantiated.
   */
  protected void plugin_initialize() throws Exception {
    // determine if the dipslayed in TaskMgr based a couple of criteria
    if (FLOW_MANAGER().isUnderSOPCBuilder() && !FLOW_MANAGER().getSOPCBuilderObject().
            isGenerate()) {
      ((NetlistWriteablePrivateInterface) PLUGIN_PRIVATES()).
              addModifyPrivate(
                      new NetlistBooleanPrivate("plugin_task_visible", true,
                              (short) 3
                      )
              );
    } else {
      ((NetlistWriteablePrivateInterface) PLUGIN_PRIVATES()).
              addModifyPrivate(
                      new NetlistBooleanPrivate("plugin_task_visible", false,
                              (short) 3
                      )
              );
    }
  }

  /**
   * This function is called to begin plugin execution.
   * It is called after all plugin dependencies are satisfied.
   * It has to be defined by Child.
   */
  protected void plugin_start() throws Exception {
    // Before committing any state information, notify the model that the GUI is
    // finishing up executing.  This will allow the model to make any updates it may choose,
    // so that its state will be up to date when it is serialized later in this method.
    MODEL().onCompletion();

    // If running under SOPC builder, update the builder's target module info.
    if (FLOW_MANAGER().isUnderSOPCBuilder()) {
      // The same progress text is also echoed to standard output.
      setProgressText("Updating the " + STATE_MACHINE().getIPType() +
              "'s system builder info...");
      System.out.println("Updating the " + STATE_MACHINE().getIPType() +
              "'s system builder info...");

      // Without a MEGACORE/SOPC_BUILDER section nothing is pushed to the builder, but progress
      // still moves to 40.
      UserDataInterface sopc_udi =
              OBJBASE().getWizardData().get_child_by_path("MEGACORE/SOPC_BUILDER");
      if (sopc_udi != null) {
        // Order matters: the section is evaluated, merged into the target module, and only then
        // are disabled sections pruned and port wiring rewritten on the merged target.
        evaluateUDI(sopc_udi);
        sopc_udi.merge_data(FLOW_MANAGER().getSOPCBuilderObject().
                getTargetModuleUDI());
        removeDisabledSections(FLOW_MANAGER().getSOPCBuilderObject().
                getTargetModuleUDI());
        updatePortWiring(FLOW_MANAGER().getSOPCBuilderObject().
                getTargetModuleUDI());
      }
      // Only reached under SOPC Builder; otherwise progress goes straight to 100.
      setProgressValue(40);
    }


    setProgressText("Updating user's project directory...");

    // note that passing false to this function suppresses writing out the WIZARD section
    // this section is the state serialized to file. For SOPC builder we only write it out under
    // specific circumstances
    if (FLOW_MANAGER().isUnderSOPCBuilder() && !FLOW_MANAGER().getSOPCBuilderObject().
            isGenerate()) {
      // Under SOPC Builder without generation, the same condition that makes the task visible in
      // plugin_initialize also terminates the flow below.
      STATE_MACHINE().updateState(false);
    } else {
      STATE_MACHINE().updateState(true);
    }

    // We're done
    setProgressValue(100);

    // Terminate the flow if under SOPC Builder and not generating (Exit)
    if (FLOW_MANAGER().isUnderSOPCBuilder() && !FLOW_MANAGER().getSOPCBuilderObject().
            isGenerate()) {
      // Runs only after the state is written and progress reads 100.
      FLOW_MANAGER().terminate(4);
    }
  }

  protected void plugin_uninitialize() throws Exception {
  }

  /**
   * A section flagged disable_section (false passed as default) is deleted with its whole subtree.
   * A flagged top-level section needs a parent to delete it from.
   */
  protected void removeDisabledSections(UserDataInterface section) {

    // remove sections that have their disable_section flag set to true
    if (section == null || !section.is_section()) {
      return;
    }

    if (StaticValues.getBoolean(section.get_data_by_path("disable_section"),
            false)) {
      section.get_parent().delete_child(section);
    } else {
      // Walking backwards keeps a deletion from shifting the next unvisited child into an index
      // already passed.
      for (int i = section.get_child_count() - 1; i >= 0; i--) {
        removeDisabledSections(section.get_child(i));
      }
    }
  }

  protected void updatePortWiring(UserDataInterface section) {

    //Do special processing for port section - we want to remove any not pulled out from the wizard data
    if (section == null || !section.is_section()) {
      return;
    }

    // Recursion stops at the first PORT_WIRING section on each branch; nested sections inside it
    // are not searched.
    if (section.get_name().equals("PORT_WIRING")) {
      // Comparing with "1" first means missing preserve data does not throw. Only the value "1"
      // keeps the section untouched.
      if (!"1".equals(section.get_data_by_path("preserve"))) {
        updatePorts(section);
      }
    } else {
      for (int i = 0; i < section.get_child_count(); i++) {
        updatePortWiring(section.get_child(i));
      }
    }
  }

  /**
   * Rebuilds the section to hold only ports that are pulled out and already have a matching entry,
   * adding direction, width and, when set, __exclusive_name. If two ports share a connect name,
   * the first wins. With null model ports the section is left unchanged; if no port qualifies, it
   * is emptied.
   */
  protected void updatePorts(UserDataInterface section) {

    /*This routine will loop through all ports in the model's port array, search the section to find
    * the port, check it it is pulled out and then move it to another vector to replace the port
    * section of the wizard data
     */
    NetlistPort[] ports = MODEL().getPorts();
    HashMap portsMap = new HashMap(10);
    Vector pulledOutPorts = new Vector(10);

    if (ports != null) {
      for (int i = 0; i < ports.length; i++) {
        NetlistPort port = ports[i];
        // The child path is "PORT " plus the connect name, e.g. "PORT clk".
        UserDataInterface port_udi = section.get_child_by_path("PORT " + port.getConnectPortName());
        if (port.isPulledOut() && port_udi != null) {
          if (!portsMap.containsKey(port.getConnectPortName())) {
            portsMap.put(port.getConnectPortName(), "");
            port_udi.add_child_data("direction", port.getTypeAsSOPCBuilderString());
            port_udi.add_child_data("width", "" + port.getWidth());
            if (port.getSOPCName() != null && !port.getSOPCName().equals("")) {
              port_udi.add_child_data("__exclusive_name", port.getSOPCName());
            }
            pulledOutPorts.add(port_udi);
          }
        }
      }
      // Clearing happens after the collection pass, so only the kept port entries are added back.
      section.clear();  // remove all ports
      if (pulledOutPorts.size() > 0) {
        for (int i = 0; i < pulledOutPorts.size(); i++) {
          section.add_child((UserDataInterface) pulledOutPorts.get(i));
        }
      }
    }
  }
}
