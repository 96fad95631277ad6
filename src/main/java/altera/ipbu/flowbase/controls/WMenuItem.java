package altera.ipbu.flowbase.controls;

import altera.ipbu.flowbase.flowmanager.UserDataInterface;

import javax.swing.JMenuItem;

/**
 * Menu item built from a section of the description data; the section data is the label.
 */
public class WMenuItem extends JMenuItem
{
  protected UserDataInterface m_data;

  public WMenuItem(UserDataInterface section)
  {
    super(section.get_data());
    m_data = section;
  }

  /**
   * @return the section the item was built from
   */
  public UserDataInterface get_data()
  {
    return m_data;
  }
}
