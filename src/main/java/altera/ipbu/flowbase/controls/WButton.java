package altera.ipbu.flowbase.controls;

import javax.swing.JButton;

/**
 * Button of the flow manager user interface.
 */
public class WButton extends JButton
{
  public WButton()
  {
  }

  public WButton(String text)
  {
    super(text);
  }
}
