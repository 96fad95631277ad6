package altera.ipbu.flowbase.plugin;

import altera.ipbu.flowbase.BaseInterface;

import java.util.Vector;

import javax.swing.JComponent;

/**
 * The panel that shows the task buttons of the plugins.
 */
public interface TaskPanelInterface extends BaseInterface
{
  /**
   * @param tasks the WTaskButton list
   */
  public void setTaskList(Vector tasks);

  /**
   * The component showing the buttons passed to setTaskList.
   */
  public JComponent getUIComponent();
}
