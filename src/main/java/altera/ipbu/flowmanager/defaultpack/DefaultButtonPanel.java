/*
 * Builds a panel of wizard buttons from the section children of a user-data node, placing each
 * button on the west, on the east, or in a centred row, and records them so callers can enable,
 * disable or fetch a button by its action command. The setters must run before initialize, which
 * reads the data, resource manager and listener once; uninitialize empties the button list.
 */
package altera.ipbu.flowmanager.defaultpack;

import altera.ipbu.flowbase.controls.WPanel;
import altera.ipbu.flowbase.controls.WizardButton;
import altera.ipbu.flowbase.flowmanager.ApplicationResourceManagerInterface;
import altera.ipbu.flowbase.flowmanager.ButtonPanelInterface;
import altera.ipbu.flowbase.flowmanager.UserDataInterface;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;

public class DefaultButtonPanel extends WPanel implements ButtonPanelInterface 
{
 
  /** border layout */
  private BorderLayout borderLayout = new BorderLayout(3, 3);

  /** system main interface */
  private ApplicationResourceManagerInterface RESOURCE_MANAGER = null;
  private UserDataInterface m_data = null;
  private String PANEL_SIZE = "panel_size";
  /**
   * Holds every button that initialize created, in child order; enable, disable, getButton and
   * getButtons all search or copy only this list.
   */
  private Vector m_buttonList = new Vector(5);
  private ActionListener m_actionListener = null;
 
  /**
   * default constructor
   */
  public DefaultButtonPanel()
  {
    
  }

  public void setResourceManager(ApplicationResourceManagerInterface armi)
  {
    RESOURCE_MANAGER = armi;
  }

  public void setPanelData(UserDataInterface pdi)
  {
    m_data = pdi;
  }

  public void setActionListener(ActionListener al)
  {
    m_actionListener = al;
  }
 
  public void initialize() throws Exception
  {
     setLayout(borderLayout);
     WPanel centerPanel = new WPanel(new GridBagLayout());

     // Without panel data no buttons are built and the panel stays empty.
     if (m_data!= null)
     {
       int childCount = m_data.get_child_count();
       int centerIndex = 0;
       for (int i=0; i<childCount; i++)
       {
          UserDataInterface child_data = m_data.get_child(i);
          // Only non-null children that are sections become buttons; all other children are
          // skipped.
          if ((child_data != null) && child_data.is_section())
          {
             WizardButton button = new WizardButton(child_data, RESOURCE_MANAGER);
             if (button.isWestButton())
             {
                // BorderLayout shows one component per region, so later west or east buttons take
                // the place of earlier ones in the layout while staying in the list.
                add("West", button);
             }
             else if (button.isEastButton())
             {
                add("East", button);
                button.setHorizontalTextPosition(WizardButton.LEADING);
             }
             else
             {
                // centerIndex gives each centre button the next column of row 0, so three centre
                // buttons land at gridx 0, 1 and 2 from left to right.
                centerPanel.add(button, 
                            new GridBagConstraints(centerIndex++, 0, 
                                                   1, 1, 0.0, 0.0, 
                                                   GridBagConstraints.CENTER, 
                                                   GridBagConstraints.NONE, 
                                                   new Insets(2, 5, 2, 0), 
                                                   2, 2));

             }
             if (m_actionListener != null)
                button.addActionListener(m_actionListener);
             button.setEnabled(true);
             m_buttonList.add(button);
          }
       }
       // The grid panel is added only when at least one button went into it, so no empty centre is
       // shown.
       if (centerIndex > 0)
          add("Center", centerPanel);
     }

  
  }

  public JComponent getUIComponent()
  {
    return this;
  }


  public Object getNextGenerationObject(String classID)
  {
     if (classID.equals("BaseInterface"))
     {
        return this;
     }
     else if (classID.equals("ButtonPanelInterface"))
     {
        return this;
     }
     else if (classID.equals("UIComponentInterface"))
     {
        return this;
     }
     return null;
  }

  public void uninitialize() throws Exception
  {
      // Only the list is cleared: the buttons stay in the panel, but later lookups by action
      // command find nothing.
      m_buttonList.removeAllElements();
  }

  public void enable(String actionCommand)
  {
  
      // Only the first button with a matching command is enabled and given focus; if none matches,
      // nothing happens.
      for (int i=0; i<m_buttonList.size(); i++)
      {
         WizardButton wb = (WizardButton)m_buttonList.get(i);
         if (wb.getActionCommand().equals(actionCommand))
         {
            wb.setEnabled(true);
            wb.requestFocus();
            break;
         }
      }
  }

  public void  disable(String actionCommand)
  {
    
      for (int i=0; i<m_buttonList.size(); i++)
      {
         WizardButton wb = (WizardButton)m_buttonList.get(i);
         if (wb.getActionCommand().equals(actionCommand))
         {
            wb.setEnabled(false);
            break;
         }
      }

  }
  
  /**
   * Returns null when no button has the given command.
   */
  public JButton getButton(String actionCommand)
  {
     
      for (int i=0; i<m_buttonList.size(); i++)
      {
         JButton wb = (JButton)m_buttonList.get(i);
         if (wb.getActionCommand().equals(actionCommand))
         {
            return wb;
         }
      }
      return null;
  }
                                                      
  public JButton[] getButtons()
  {
     // A new array is built on each call, in the order the buttons were created.
     JButton[] bl = new JButton[m_buttonList.size()];
     for (int i=0; i<m_buttonList.size(); i++)
     {
         bl[i] = (JButton)m_buttonList.get(i);
     }
     return bl;
  }

}
