package altera.ipbu.flowbase.plugin;

import altera.ipbu.flowbase.SharedAccessInterface;
import altera.ipbu.flowbase.SharedObjectsInterface;
import altera.ipbu.flowbase.StaticValues;
import altera.ipbu.flowbase.flowmanager.ApplicationResourceManagerInterface;
import altera.ipbu.flowbase.flowmanager.DebugInterface;
import altera.ipbu.flowbase.flowmanager.FlowManagerInterface;
import altera.ipbu.flowbase.flowmanager.FlowManagerUIInterface;
import altera.ipbu.flowbase.flowmanager.RuntimeStorageInterface;
import altera.ipbu.flowbase.flowmanager.StateMachineInterface;
import altera.ipbu.flowbase.flowmanager.UserDataInterface;
import altera.ipbu.flowbase.flowmanager.UserDataInterfaceExtension;
import altera.ipbu.flowbase.netlist.NetlistBaseInterface;
import altera.ipbu.flowbase.netlist.NetlistConstantInterface;
import altera.ipbu.flowbase.netlist.NetlistGlobalPrivateInterface;
import altera.ipbu.flowbase.netlist.NetlistInterface;
import altera.ipbu.flowbase.netlist.NetlistListener;
import altera.ipbu.flowbase.netlist.NetlistPortInterface;
import altera.ipbu.flowbase.netlist.NetlistPrivateInterface;
import altera.ipbu.flowbase.netlist.model.ModelBaseClass;
import altera.ipbu.flowbase.netlist.model.ModelListener;

import java.util.Vector;

/**
 * Base class of the plugins. It keeps the plugin data (the PLUGIN section), the id and the shared
 * objects, runs the initialize/uninitialize life cycle and gives the subclasses short access to the
 * shared objects. Parameters are read from the plugin's private namespace first and then from its
 * PLUGIN section.
 *
 * After plugin_initialize the plugin listens to the netlist, its ports, the model and its own private
 * namespace (plus those named with addListener). Plugin notifications sent with notifyListener reach
 * every initialized plugin, or, once a plugin has called addListener, only the plugins it named.
 */
public abstract class BasePluginInterfaceObject implements PluginInterface, SharedAccessInterface, NetlistListener, ModelListener
{
  /** the initialized plugins, the receivers of plugin notifications */
  private static Vector s_plugins = new Vector(20);

  private SharedObjectsInterface m_objBase = null;
  private UserDataInterfaceExtension m_data = null;
  private String m_id = null;
  /** the private namespaces this plugin listens to */
  private Vector m_namespaces = new Vector(2);
  /** the ids of the plugins this plugin listens to, null for all */
  private Vector m_listenIds = null;

  public BasePluginInterfaceObject()
  {
  }

  //
  // BaseInterface
  //
  public void initialize() throws Exception
  {
    boolean linked = m_objBase != null && getPluginId() != null;
    if (linked)
      listenTo(getPluginId());

    plugin_initialize();

    if (linked)
    {
      for (int i = 0; i < m_namespaces.size(); i++)
        ((NetlistPrivateInterface)m_namespaces.get(i)).addListener(this);
      NETLIST().addListener(this);
      PORTS().addListener(this);
      MODEL().addModelListener(this);
    }
    s_plugins.add(this);
  }

  public void uninitialize() throws Exception
  {
    s_plugins.remove(this);
    plugin_uninitialize();
  }

  public Object getNextGenerationObject(String name)
  {
    if (name.equals("UserDataInterface"))
      return getPluginData();
    if (name.equals("PluginInterface") || name.equals("BaseInterface") || name.equals("SharedAccessInterface"))
      return this;
    return null;
  }

  /**
   * Builds the plugin; called by initialize.
   */
  protected void plugin_initialize() throws Exception
  {
  }

  /**
   * Releases the plugin; called by uninitialize.
   */
  protected void plugin_uninitialize() throws Exception
  {
  }

  public void setSharedObjects(SharedObjectsInterface objBase)
  {
    m_objBase = objBase;
  }

  //
  // PluginInterface
  //
  public void setPluginData(UserDataInterface data)
  {
    if (data == null || data instanceof UserDataInterfaceExtension)
      m_data = (UserDataInterfaceExtension)data;
    else
      m_data = new UserDataInterfaceExtension(data, m_objBase);
  }

  public UserDataInterfaceExtension getPluginData()
  {
    return m_data;
  }

  public void setPluginId(String id)
  {
    m_id = id;
  }

  public String getPluginId()
  {
    return m_id;
  }

  /**
   * @return the private of that name in the plugin's namespace, else the entry of the PLUGIN section, else def
   */
  public String getStringParamValue(String name, String def)
  {
    String value = null;
    if (m_objBase != null && getPluginId() != null)
      value = PLUGIN_PRIVATES().getValue(name, null);
    if (value == null && m_data != null)
      value = m_data.get_data_by_path(name);
    return value == null ? def : value;
  }

  public boolean getBooleanParamValue(String name, boolean def)
  {
    return StaticValues.getBoolean(getStringParamValue(name, null), def);
  }

  public int getIntegerParamValue(String name, int def)
  {
    return StaticValues.getInteger(getStringParamValue(name, null), def);
  }

  public boolean isUIPlugin()
  {
    return false;
  }

  //
  // Listeners
  //
  public boolean isActiveListener()
  {
    return true;
  }

  public void pluginNotification(PluginInterface from, int code, Object data)
  {
  }

  /**
   * Netlist change; by default handed on to nodesRefresh.
   */
  public void netlistNotification(NetlistBaseInterface changed)
  {
    nodesRefresh(changed);
  }

  /**
   * The nodes of the netlist part target changed.
   */
  public void nodesRefresh(Object target)
  {
  }

  public void modelUpdated(ModelBaseClass model)
  {
  }

  /**
   * Listens to the plugin id: to its notifications and to its private namespace. From then on only
   * the plugins named this way are listened to. Called from plugin_initialize.
   */
  protected void addListener(String id) throws Exception
  {
    if (m_listenIds == null)
      m_listenIds = new Vector(2);
    if (!m_listenIds.contains(id))
      m_listenIds.add(id);
    listenTo(id);
  }

  private void listenTo(String id)
  {
    NetlistPrivateInterface ns = PRIVATES().getPluginPrivateSection(id);
    if (ns != null && !m_namespaces.contains(ns))
      m_namespaces.add(ns);
  }

  /**
   * @return the private namespaces this plugin listens to
   */
  protected Vector getNamespaceVector()
  {
    return m_namespaces;
  }

  protected void notifyListener(int code)
  {
    notifyListener(code, null);
  }

  /**
   * Sends pluginNotification(this, code, data) to the active plugins listening to this plugin.
   */
  protected void notifyListener(int code, Object data)
  {
    Object[] plugins = s_plugins.toArray();
    for (int i = 0; i < plugins.length; i++)
    {
      BasePluginInterfaceObject p = (BasePluginInterfaceObject)plugins[i];
      if (p.isActiveListener() && (p.m_listenIds == null || p.m_listenIds.contains(getPluginId())))
        p.pluginNotification(this, code, data);
    }
  }

  //
  // Progress of the generation
  //
  protected void setProgressValue(int value)
  {
    PLUGIN_MANAGER().getProgressBar().setValue(value);
  }

  protected void setProgressText(String text)
  {
    PLUGIN_MANAGER().getProgressLabel().setText(text);
  }

  //
  // Shared objects
  //
  protected SharedObjectsInterface OBJBASE()
  {
    return m_objBase;
  }

  protected FlowManagerInterface FLOW_MANAGER()
  {
    return m_objBase.getFlowManager();
  }

  protected FlowManagerUIInterface FLOW_MANAGER_UI()
  {
    return m_objBase.getFlowManagerUI();
  }

  protected ApplicationResourceManagerInterface APP_RESOURCE()
  {
    return m_objBase.getAppResource();
  }

  protected StateMachineInterface STATE_MACHINE()
  {
    return FLOW_MANAGER().getStateMachine();
  }

  protected PluginSynchronizer PLUGIN_MANAGER()
  {
    return m_objBase.getPluginManager();
  }

  protected NetlistInterface NETLIST()
  {
    return m_objBase.getNetlist();
  }

  protected ModelBaseClass MODEL()
  {
    return m_objBase.getModel();
  }

  protected NetlistGlobalPrivateInterface PRIVATES()
  {
    return NETLIST().getPrivateSection();
  }

  /**
   * @return the plugin's own private namespace (NAMESPACE id)
   */
  protected NetlistPrivateInterface PLUGIN_PRIVATES()
  {
    return PRIVATES().getPluginPrivateSection(getPluginId());
  }

  protected NetlistPrivateInterface getPluginPrivates()
  {
    return PLUGIN_PRIVATES();
  }

  protected NetlistPortInterface PORTS()
  {
    return NETLIST().getPortSection();
  }

  protected NetlistConstantInterface CONSTANTS()
  {
    return NETLIST().getConstantSection();
  }

  /**
   * @return the generation report
   */
  protected DebugInterface REPORT()
  {
    return STATE_MACHINE().getReportObject();
  }

  protected RuntimeStorageInterface RUNTIME_STORAGE()
  {
    return STATE_MACHINE().getRuntimeStorageInterface();
  }
}
