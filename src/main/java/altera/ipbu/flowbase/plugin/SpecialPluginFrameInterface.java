package altera.ipbu.flowbase.plugin;

import java.awt.Window;

/**
 * A plugin frame that is a dialog owned by the main window or wraps a window built elsewhere.
 */
public interface SpecialPluginFrameInterface extends PluginFrameInterface
{
  /**
   * Wraps an externally built window, null to release it.
   */
  public void setFrame(Window frame);

  /**
   * The window owning the dialog, normally the flow manager's main window.
   */
  public void setOwner(Window owner);
}
