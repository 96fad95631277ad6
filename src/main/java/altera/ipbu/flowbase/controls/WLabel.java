package altera.ipbu.flowbase.controls;

import javax.swing.Icon;
import javax.swing.JLabel;

/**
 * Label of the flow manager user interface.
 */
public class WLabel extends JLabel
{
  public WLabel()
  {
  }

  public WLabel(String text)
  {
    super(text);
  }

  public WLabel(Icon icon)
  {
    super(icon);
  }
}
