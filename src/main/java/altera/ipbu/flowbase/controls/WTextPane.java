package altera.ipbu.flowbase.controls;

import javax.swing.JTextPane;

/**
 * Text pane of the flow manager user interface.
 */
public class WTextPane extends JTextPane
{
  public WTextPane()
  {
  }
}
