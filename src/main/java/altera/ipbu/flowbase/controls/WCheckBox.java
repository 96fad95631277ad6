package altera.ipbu.flowbase.controls;

import javax.swing.JCheckBox;

/**
 * Check box of the flow manager user interface.
 */
public class WCheckBox extends JCheckBox
{
  public WCheckBox()
  {
  }
}
