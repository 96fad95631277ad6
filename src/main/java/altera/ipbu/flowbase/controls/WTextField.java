package altera.ipbu.flowbase.controls;

import javax.swing.JTextField;

/**
 * Text field of the flow manager user interface.
 */
public class WTextField extends JTextField
{
  public WTextField()
  {
  }
}
