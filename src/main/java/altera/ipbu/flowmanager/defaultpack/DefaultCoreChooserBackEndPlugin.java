package altera.ipbu.flowmanager.defaultpack;

import altera.ipbu.flowbase.netlist.NetlistBaseInterface;
import altera.ipbu.flowbase.netlist.NetlistInterface;
import altera.ipbu.flowbase.netlist.NetlistPrivate;
import altera.ipbu.flowbase.netlist.NetlistPrivateInterface;
import altera.ipbu.flowbase.netlist.legacy.NetlistWriteableInterface;
import altera.ipbu.flowbase.netlist.legacy.NetlistWriteablePrivateInterface;
import altera.ipbu.flowbase.netlist.model.WriteablePropertyInterface;
import altera.ipbu.flowbase.plugin.BasePluginInterfaceObject;

/**
 * DefaultCoreChooserBackEndPlugin is a plugin to set Module name 
 * to 
 * Known Core.   Accepts a parameter of String DATASOURCE_KEY if a 
 * different 
 * private contains the setting for the Module Name
 */
public class DefaultCoreChooserBackEndPlugin 
       extends BasePluginInterfaceObject 
{
  /**
   * Name of the parameter that names the private holding the module name; "core" when the
   * parameter is not given.
   */
  public static String DATASOURCE_KEY = "data_source";

  public DefaultCoreChooserBackEndPlugin()
  {
  }

  protected void plugin_uninitialize() throws Exception
  {
   
    // Release any members that need it
  }
 
  /**
   * on initialization of plugin, synchronize with the current netlist
   */
  protected void plugin_initialize() throws Exception
  {
     // Pushes the current netlist module name into the data source private at start-up.
     netlistNotification(NETLIST());
  }
 
  /**
   * This is a backend plugin, doesn't have ui
   */
  public boolean isUIPlugin()
  {
     return false;
  }


  /**
   * Keeps the data source private and the netlist module name in sync.
   */
  public void netlistNotification(NetlistBaseInterface nbi)
  {
    // A netlist notice copies its module name into the private; a private notice copies the
    // private into the netlist.
    if (nbi instanceof NetlistInterface)
    {
      String datasource = getStringParamValue(DATASOURCE_KEY, "core");
      NetlistPrivateInterface privates = PLUGIN_PRIVATES();
      String moduleName = privates.getStringValue(datasource, null);
      // Only a private that already exists is updated; an absent one is not created.
      if (moduleName != null)
      {
        if (!NETLIST().getModuleName().equals(moduleName))
        {
          try
          {
            // Without a writeable private interface the private is set as a property; if it is
            // neither, nothing changes.
            if (privates instanceof NetlistWriteablePrivateInterface)
             ((NetlistWriteablePrivateInterface)privates).modifyPrivate(datasource, NETLIST().getModuleName());
            else
            {
              NetlistPrivate np = privates.getPrivate(datasource);
              if (np instanceof WriteablePropertyInterface )
              {
                 ((WriteablePropertyInterface)np).setValue(NETLIST().getModuleName());
              }
            }
          }
          catch(Exception e)
          {
             System.err.println("ERROR DCCBEP-1: Failed to set private " + datasource);
             e.printStackTrace(System.err);
          }   
        }
      }
    }
    else if (nbi instanceof NetlistPrivateInterface)
       update_netlist((NetlistPrivateInterface)nbi);
  }
  
  /**
   * Set the netlist module name from the data source private
   */
  protected void update_netlist(NetlistPrivateInterface privates)
  {
     try{
        String datasource = getStringParamValue(DATASOURCE_KEY, "core");
        String moduleName = privates.getValue(datasource, null);
        // Equal names skip the set and the notification, as does a netlist that cannot be written.
        if ((moduleName != null) && (!moduleName.equals(NETLIST().getModuleName())
            && (NETLIST() instanceof NetlistWriteableInterface)))
         {
           ((NetlistWriteableInterface)NETLIST()).setModuleName(moduleName);
           notifyListener(1, new Integer(1));
        }                 
     }
     catch(Exception e)
     {
          System.err.println("ERROR DCCBEP-2: Failed to set core name!");
          e.printStackTrace(System.err);
     }

  }
  
}
