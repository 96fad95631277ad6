package altera.ipbu.flowbase.plugin;

/**
 * A plugin that takes part in the generation.
 */
public interface PluginWorkerInterface extends PluginInterface
{
  /**
   * Generation steps, declared in the order prepare, start, stop, cleanup; each throws to report
   * failure.
   */
  public void prepare() throws Exception;

  public void start() throws Exception;

  public void stop() throws Exception;

  public void cleanup() throws Exception;

  /**
   * @return false when the worker is left out of the generation
   */
  public boolean canWork();

  /**
   * @return the 1-based position in the generation order, 0 for registration order
   */
  public int getSequence();
}
