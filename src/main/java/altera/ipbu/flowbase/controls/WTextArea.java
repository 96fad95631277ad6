package altera.ipbu.flowbase.controls;

import javax.swing.JTextArea;

/**
 * Text area of the flow manager user interface.
 */
public class WTextArea extends JTextArea
{
  public WTextArea()
  {
  }
}
