package altera.ipbu.flowbase.plugin;

import altera.ipbu.flowbase.flowmanager.FlowManagerContainerInterface;

/**
 * The system plugin that hosts the flow manager itself.
 */
public interface PluginSpecialInterface extends PluginUIInterface
{
  /**
   * The arguments the flow manager was started with, e.g. "-wizard:flowmanager".
   */
  public String[] getCommandArguments();

  public FlowManagerContainerInterface getFlowManagerContainer();

  /**
   * Ends the application with the exit code (2 cancel, 4 success, -1 error).
   */
  public void terminate(int exitCode);
}
