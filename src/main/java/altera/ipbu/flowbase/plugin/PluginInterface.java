package altera.ipbu.flowbase.plugin;

import altera.ipbu.flowbase.BaseInterface;
import altera.ipbu.flowbase.flowmanager.UserDataInterface;
import altera.ipbu.flowbase.flowmanager.UserDataInterfaceExtension;

/**
 * A plugin of the flow manager, described by a PLUGIN section of the description data.
 */
public interface PluginInterface extends BaseInterface, PluginListener
{
  public void setPluginData(UserDataInterface data);

  public UserDataInterfaceExtension getPluginData();

  public void setPluginId(String id);

  public String getPluginId();

  public String getStringParamValue(String name, String def);

  public boolean getBooleanParamValue(String name, boolean def);

  public int getIntegerParamValue(String name, int def);

  public boolean isUIPlugin();
}
