package altera.ipbu.flowbase.controls;

import java.awt.Component;

import javax.swing.JScrollPane;

/**
 * Scroll pane of the flow manager user interface.
 */
public class WScrollPane extends JScrollPane
{
  public WScrollPane()
  {
  }

  public WScrollPane(Component view)
  {
    super(view);
  }
}
