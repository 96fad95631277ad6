package altera.ipbu.flowbase.controls;

import altera.ipbu.flowbase.StaticValues;
import altera.ipbu.flowbase.flowmanager.ApplicationResourceManagerInterface;
import altera.ipbu.flowbase.flowmanager.UserDataInterface;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
 * Button of a button panel, built from a <code>BUTTON label</code> section: <code>id</code> is the action
 * command, <code>normal_icon</code> and <code>mouseclick_icon</code> are the icon resources,
 * <code>leading_text = "1"</code> puts the text before the icon and <code>position</code>
 * (<code>west</code>/<code>east</code>) docks the button at a side of the panel.
 */
public class WizardButton extends JButton
{
  protected String m_position;

  public WizardButton(UserDataInterface buttonSection, ApplicationResourceManagerInterface res)
  {
    super(buttonSection.get_data());
    setActionCommand(buttonSection.get_data_by_path("id"));
    Icon icon = loadIcon(res, buttonSection.get_data_by_path("normal_icon"));
    if (icon != null)
      setIcon(icon);
    icon = loadIcon(res, buttonSection.get_data_by_path("mouseclick_icon"));
    if (icon != null)
      setPressedIcon(icon);
    if (StaticValues.getBoolean(buttonSection.get_data_by_path("leading_text"), false))
      setHorizontalTextPosition(LEADING);
    m_position = buttonSection.get_data_by_path("position");
  }

  public boolean isWestButton()
  {
    return "west".equalsIgnoreCase(m_position);
  }

  public boolean isEastButton()
  {
    return "east".equalsIgnoreCase(m_position);
  }

  /**
   * @return the icon of the resource, null when there is none
   */
  static Icon loadIcon(ApplicationResourceManagerInterface res, String path)
  {
    byte[] image = (path == null || res == null) ? null : res.getResourceFromJar(path);
    return image == null ? null : new ImageIcon(image);
  }
}
