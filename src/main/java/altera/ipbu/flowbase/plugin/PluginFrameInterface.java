package altera.ipbu.flowbase.plugin;

import altera.ipbu.flowbase.BaseInterface;

import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.WindowListener;

import javax.swing.JComponent;

/**
 * The window that shows the user interface of a plugin.
 */
public interface PluginFrameInterface extends BaseInterface
{
  public void setPlugin(PluginUIInterface plugin);

  /**
   * Registers the frame and makes it visible.
   */
  public void activate();

  /**
   * Unregisters the frame and hides it.
   */
  public void deactivate();

  public void setVisible(boolean visible);

  public int getState();

  public void setState(int state);

  public void addWindowListener(WindowListener listener);

  public void dispatchEvent(AWTEvent event);

  public Window get_window();

  public JComponent getContainerWindow();

  public void pack();

  /**
   * @param closing false removes the listener that deactivates the plugin when the window closes
   */
  public void setClosingOption(boolean closing);

  public void setTitle(String title);

  public Dimension getSize();

  public Point getLocation();

  public void setLocation(Point location);

  public void setSize(Dimension size);

  public void setIconImage(Image image);

  public void setResizable(boolean resizable);
}
