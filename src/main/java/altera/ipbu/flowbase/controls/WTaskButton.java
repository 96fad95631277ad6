package altera.ipbu.flowbase.controls;

import altera.ipbu.flowbase.StaticValues;
import altera.ipbu.flowbase.flowmanager.ApplicationResourceManagerInterface;
import altera.ipbu.flowbase.flowmanager.UserDataInterface;
import altera.ipbu.flowbase.netlist.NetlistBaseInterface;
import altera.ipbu.flowbase.netlist.NetlistListener;
import altera.ipbu.flowbase.netlist.NetlistPrivateInterface;

import java.awt.Cursor;

import javax.swing.Icon;
import javax.swing.JButton;

/**
 * Task button of the task panel, built from the <code>TASK label</code> section of a plugin:
 * <code>type</code> is the task type (<code>config</code> and <code>generate</code> tasks are numbered as
 * steps), <code>special = "1"</code> docks the task at the bottom of the panel, <code>separator</code>
 * is a gap in pixels before the task and <code>icon</code> an icon resource.
 * It listens to the plugin's private namespace and follows its <code>plugin_task_enabled</code> and
 * <code>plugin_task_visible</code> privates.
 */
public class WTaskButton extends JButton implements NetlistListener
{
  protected UserDataInterface m_data;
  protected String m_type;
  protected boolean m_bSpecial;
  protected int m_separator;

  public WTaskButton(UserDataInterface taskSection, ApplicationResourceManagerInterface res)
  {
    super(taskSection.get_data());
    m_data = taskSection;
    m_type = taskSection.get_data_by_path("type");
    if (m_type == null)
      m_type = "";
    m_bSpecial = StaticValues.getBoolean(taskSection.get_data_by_path("special"), false);
    m_separator = StaticValues.getInteger(taskSection.get_data_by_path("separator"), 0);
    Icon icon = WizardButton.loadIcon(res, taskSection.get_data_by_path("icon"));
    if (icon != null)
      setIcon(icon);
    setCursor(new Cursor(Cursor.HAND_CURSOR));
  }

  public String getTaskType()
  {
    return m_type;
  }

  public boolean isSpecial()
  {
    return m_bSpecial;
  }

  public int getSeparator()
  {
    return m_separator;
  }

  /**
   * @return the TASK section the button was built from
   */
  public UserDataInterface get_data()
  {
    return m_data;
  }

  public boolean isActiveListener()
  {
    return true;
  }

  /**
   * Follows plugin_task_enabled and plugin_task_visible of the plugin's namespace; a hidden task
   * also hides the holder it was placed in.
   */
  public void netlistNotification(NetlistBaseInterface changed)
  {
    if (changed instanceof NetlistPrivateInterface)
    {
      NetlistPrivateInterface privates = (NetlistPrivateInterface)changed;
      setEnabled(privates.getBooleanValue("plugin_task_enabled", isEnabled()));
      boolean visible = privates.getBooleanValue("plugin_task_visible", isVisible());
      setVisible(visible);
      if (getParent() != null)
        getParent().setVisible(visible);
    }
  }
}
