package altera.ipbu.flowbase.plugin;

import altera.ipbu.flowbase.flowmanager.UserDataInterface;
import altera.ipbu.flowbase.netlist.NetlistPrivateInterface;

/**
 * Base class of the plugins that take part in the generation. The plugin manager calls prepare on
 * every worker, then start in sequence; stop and cleanup follow a cancel or a failure. Each step
 * sets the status (100 prepared, 101 started, 103 stopped, -1 reset), which is sent as a plugin
 * notification when it changes.
 */
public abstract class BasePluginWorkerObject extends BasePluginInterfaceObject implements PluginWorkerInterface
{
  private int m_status = -1;

  public BasePluginWorkerObject()
  {
  }

  public Object getNextGenerationObject(String name)
  {
    if (name.equals("PluginWorkerInterface"))
      return this;
    return super.getNextGenerationObject(name);
  }

  public void prepare() throws Exception
  {
    plugin_prepare();
    setStatus(100);
  }

  public void start() throws Exception
  {
    setStatus(101);
    plugin_start();
  }

  public void stop() throws Exception
  {
    plugin_stop();
    setStatus(103);
  }

  public void cleanup() throws Exception
  {
    plugin_cleanup();
    setStatus(-1);
  }

  public boolean canWork()
  {
    return getBooleanParamValue("plugin_worker", true);
  }

  public int getSequence()
  {
    return getIntegerParamValue("plugin_worker_sequence", 0);
  }

  public int getStatus()
  {
    return m_status;
  }

  protected void setStatus(int status)
  {
    if (m_status != status)
    {
      m_status = status;
      notifyListener(status);
    }
  }

  /**
   * Registers the generate-time files and checks the inputs before the generation starts.
   */
  protected void plugin_prepare() throws Exception
  {
  }

  /**
   * The generation step of the worker.
   */
  protected abstract void plugin_start() throws Exception;

  protected void plugin_stop() throws Exception
  {
  }

  protected void plugin_cleanup() throws Exception
  {
  }

  /**
   * Resolves an alias: "$name" is the value of the global private name, "$ns/name" that of the
   * private name in namespace ns. Other values, and aliases of missing privates, come back unchanged.
   */
  protected String processPTFAlias(String value)
  {
    if (value == null || !value.startsWith("$"))
      return value;
    String name = value.substring(1);
    int slash = name.indexOf('/');
    NetlistPrivateInterface ns = slash < 0 ? PRIVATES() : PRIVATES().getPluginPrivateSection(name.substring(0, slash));
    String resolved = ns == null ? null : ns.getValue(name.substring(slash + 1), null);
    return resolved == null ? value : resolved;
  }

  /**
   * Replaces, in place, the alias values (see processPTFAlias) of the entries of the section and of
   * its subsections.
   */
  protected void evaluateUDI(UserDataInterface section) throws Exception
  {
    for (int i = 0; i < section.get_child_count(); i++)
    {
      UserDataInterface child = section.get_child(i);
      if (child.is_section())
        evaluateUDI(child);
      else if (!child.is_comment())
      {
        String value = child.get_data();
        String resolved = processPTFAlias(value);
        if (resolved != value)
          child.set_data(resolved);
      }
    }
  }
}
