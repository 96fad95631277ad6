package altera.ipbu.flowbase.plugin;

import altera.ipbu.flowbase.BaseInterface;
import altera.ipbu.flowbase.flowmanager.UserDataInterface;

import javax.swing.JLabel;
import javax.swing.JProgressBar;

/**
 * The plugin manager: creates the plugins, activates them and runs the workers.
 */
public interface PluginSynchronizer extends BaseInterface
{
  public void activatePlugin(String id);

  public PluginInterface getPlugin(String id);

  public void createPlugin(UserDataInterface pluginSection) throws Exception;

  public JLabel getProgressLabel();

  public JProgressBar getProgressBar();

  public void setStatus(int status);

  public int getStatus();

  public void prepareWorkers() throws Exception;

  public PluginWorkerInterface[] getWorkerList();

  public void addGenerateTimeFile(String relName, String description);

  /**
   * @return the files generated in the output directory, null when there are none
   */
  public SummaryFile[] getGenerateTimeFiles();
}
