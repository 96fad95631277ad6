package altera.ipbu.flowbase.controls;

import javax.swing.JRadioButton;

/**
 * Radio button of the flow manager user interface.
 */
public class WRadioButton extends JRadioButton
{
  public WRadioButton()
  {
  }
}
