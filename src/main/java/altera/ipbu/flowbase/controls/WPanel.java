package altera.ipbu.flowbase.controls;

import java.awt.BorderLayout;
import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * Panel of the flow manager user interface; without a layout given it lays out by borders (its users add to
 * BorderLayout.CENTER and SOUTH).
 */
public class WPanel extends JPanel
{
  /**
   * BorderLayout instead of JPanel's default FlowLayout, because users add to CENTER and SOUTH.
   */
  public WPanel()
  {
    super(new BorderLayout());
  }

  public WPanel(LayoutManager layout)
  {
    super(layout);
  }

  public WPanel(boolean isDoubleBuffered)
  {
    super(new BorderLayout(), isDoubleBuffered);
  }
}
