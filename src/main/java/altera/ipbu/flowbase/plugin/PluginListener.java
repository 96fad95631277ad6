package altera.ipbu.flowbase.plugin;

import altera.ipbu.flowbase.BaseListener;

/**
 * Receiver of plugin notifications (status codes sent by plugins through notifyListener).
 */
public interface PluginListener extends BaseListener
{
  /**
   * Called when a plugin sends a notification.
   * @param from the sending plugin, null when the plugin manager sends it
   * @param code the notification code
   * @param data the data attached to the notification, may be null
   */
  public void pluginNotification(PluginInterface from, int code, Object data);
}
