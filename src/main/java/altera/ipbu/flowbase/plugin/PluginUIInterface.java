package altera.ipbu.flowbase.plugin;

import java.awt.event.KeyEvent;

/**
 * A plugin with a user interface.
 */
public interface PluginUIInterface extends PluginInterface
{
  public void activate();

  public void deactivate();

  public void refresh();

  /**
   * Tells whether the plugin is currently activated.
   */
  public boolean isActive();

  /**
   * Key events forwarded from the plugin frame.
   */
  public void handleKeyEvent(KeyEvent event);
}
