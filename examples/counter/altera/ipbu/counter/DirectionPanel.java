/*
 * Second counter page: two grouped radio buttons mirror the "direction" private, and clicking
 * either one stores "down" or "up". initialize groups, adds and wires the buttons, then calls
 * onUpdate to show the stored value.
 */
package altera.ipbu.counter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

/**
 * The second page: whether the counter counts up or down.
 */
public class DirectionPanel extends CounterPanel implements ActionListener
{
   private JRadioButton m_up = new JRadioButton("Count up");
   private JRadioButton m_down = new JRadioButton("Count down");

   public DirectionPanel()
   {
      super("Direction");
   }

   public void initialize()
   {
      ButtonGroup group = new ButtonGroup();
      group.add(m_up);
      group.add(m_down);
      add(m_up);
      add(m_down);
      m_up.addActionListener(this);
      m_down.addActionListener(this);
      onUpdate();
   }

   public void actionPerformed(ActionEvent e)
   {
      // The selection is read after the click, so the stored value is the new state.
      store("direction", m_down.isSelected() ? "down" : "up");
   }

   public void onUpdate()
   {
      // Any value other than "down", including a missing private, selects up.
      boolean down = "down".equals(m_privates.getValue("direction", "up"));
      m_down.setSelected(down);
      m_up.setSelected(!down);
   }
}
