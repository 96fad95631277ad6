package altera.ipbu.flowbase.plugin;

import altera.ipbu.flowbase.netlist.NetlistBaseInterface;
import altera.ipbu.flowbase.netlist.NetlistInterface;

import java.awt.event.KeyEvent;
import java.util.Vector;

/**
 * Base class of the plugins with a user interface. The plugin builds its content in the frame given by
 * getPluginFrame (usually in plugin_initialize); activate shows it and deactivate hides it.
 */
public abstract class BasePluginUIInterfaceObject extends BasePluginInterfaceObject implements PluginUIInterface
{
  /** the plugin frame, null until created */
  protected PluginFrameInterface m_frame = null;

  private boolean m_bActive = false;

  public BasePluginUIInterfaceObject()
  {
  }

  public boolean isUIPlugin()
  {
    return true;
  }

  public Object getNextGenerationObject(String name)
  {
    if (name.equals("PluginUIInterface"))
      return this;
    return super.getNextGenerationObject(name);
  }

  /**
   * @return the plugin frame, created on first use
   */
  protected PluginFrameInterface getPluginFrame()
  {
    if (m_frame == null)
    {
      try
      {
        m_frame = OBJBASE().createFrame(this);
      }
      catch (Exception e)
      {
        System.err.println("ERROR BPUIO-1: Failed to create PluginFrame for " + getPluginId());
        e.printStackTrace(System.err);
      }
    }
    return m_frame;
  }

  /**
   * Shows the plugin; an active plugin only brings its frame back.
   */
  public void activate()
  {
    if (isActive())
    {
      if (m_frame != null)
        m_frame.setVisible(true);
      return;
    }
    setActive(true);
    plugin_activate();
    notifyListener(11);
  }

  public void deactivate()
  {
    setActive(false);
    plugin_deactivate();
    notifyListener(12);
  }

  public void refresh()
  {
    plugin_refresh();
  }

  public boolean isActive()
  {
    return m_bActive;
  }

  protected void setActive(boolean active)
  {
    m_bActive = active;
  }

  /**
   * Shows the plugin frame.
   */
  protected void plugin_activate()
  {
    PluginFrameInterface frame = getPluginFrame();
    if (frame != null)
      frame.activate();
  }

  /**
   * Hides the plugin frame; the frame itself is kept.
   */
  protected void plugin_deactivate()
  {
    if (m_frame != null)
      m_frame.deactivate();
  }

  /**
   * Rebuilds an active plugin by deactivating and activating it again.
   */
  protected void plugin_refresh()
  {
    if (isActive())
    {
      deactivate();
      activate();
    }
  }

  public void handleKeyEvent(KeyEvent event)
  {
  }

  /**
   * Keeps the state of the netlist (module name, ports, constants, files, libraries and the private
   * namespaces of the plugin) under the plugin id, so that restore can undo the user's changes.
   */
  protected void archive()
  {
    NetlistBaseInterface[] parts = getNetlistParts();
    for (int i = 0; i < parts.length; i++)
      parts[i].archive(getPluginId());
  }

  /**
   * Brings back the netlist state kept by archive.
   */
  protected void restore()
  {
    NetlistBaseInterface[] parts = getNetlistParts();
    for (int i = 0; i < parts.length; i++)
      parts[i].restore(getPluginId());
  }

  private NetlistBaseInterface[] getNetlistParts()
  {
    NetlistInterface netlist = NETLIST();
    Vector parts = new Vector(getNamespaceVector());
    parts.add(netlist);
    parts.add(netlist.getPortSection());
    parts.add(netlist.getConstantSection());
    parts.add(netlist.getFileSection());
    parts.add(netlist.getLibrarySection());
    return (NetlistBaseInterface[])parts.toArray(new NetlistBaseInterface[parts.size()]);
  }
}
