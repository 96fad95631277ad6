package altera.ipbu.flowbase.controls;

import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * Panel of the flow manager user interface.
 */
public class WPanel extends JPanel
{
  public WPanel()
  {
  }

  public WPanel(LayoutManager layout)
  {
    super(layout);
  }

  public WPanel(boolean isDoubleBuffered)
  {
    super(isDoubleBuffered);
  }
}
