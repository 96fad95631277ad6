package altera.ipbu.flowmanager.defaultpack;

import altera.ipbu.flowbase.DATABASE;
import altera.ipbu.flowbase.SharedAccessInterface;
import altera.ipbu.flowbase.SharedObjectsInterface;
import altera.ipbu.flowbase.StaticValues;
import altera.ipbu.flowbase.plugin.PluginFrameInterface;
import altera.ipbu.flowbase.plugin.PluginUIInterface;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.WindowConstants;

/**
 * Base class for plugin user interfaces. This class implements the <code>PluginFrameInterface</code> on top of a
 * <code>Swing</code> <code>JFrame</code>. A class can use this class directly or extend it.
 */
public class DefaultPluginFrame implements PluginFrameInterface, SharedAccessInterface
{
  /**
   * Subclasses that replace m_frame must keep a JFrame: the constructor, setTitle, setIconImage,
   * getContainerWindow, getState and setState all cast it to JFrame.
   */
  protected Window m_frame = null;
  protected SharedObjectsInterface OBJBASE = null;
  protected PluginUIInterface m_plugin = null;
  /**
   * While false, setVisible neither shows nor hides the frame and leaves the key listener alone.
   */
  protected boolean m_bVisible = true;
  /**
   * Set by loadWindowSettings when no window_location is given, and cleared by activate after it
   * applies the default placement once.
   */
  protected boolean m_bSetDefaultLocation = false;
  protected KeyAdapter m_keyAdapter = new KeyAdapter();
  protected WindowAdapter m_winAdapter = new WindowAdapter();
  /**
   * Read by initialize to decide whether the closing listener is attached; setClosingOption
   * changes it later.
   */
  protected boolean m_bClosingOption = true;

  /**
   * Default constructor.
   */
  public DefaultPluginFrame()
  {
    // The frame overrides pack() so that the default close operation is set
    // to DO_NOTHING after each pack; closing is handled by the window listener
    m_frame = new JFrame()
    {
      public void pack()
      {
        super.pack();
        // JFrame otherwise hides itself on close before the plugin is deactivated; with DO_NOTHING
        // the close button only acts through m_winAdapter, so with the closing option off it does
        // nothing.
        this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
      }
    };
    ( (JFrame)m_frame).getContentPane().setLayout(new BorderLayout());
  }

  /**
   * SharedAccessInterface method
   * @param obj SharedObjectsInterface
   */
  public void setSharedObjects(SharedObjectsInterface obj)
  {
    OBJBASE = obj;
  }

  /**
   * PluginWindowInterface method
   */
  public void activate()
  {
    // Register this frame with the shared objects
    if (!OBJBASE.getFlowManager().isSilentMode())
      OBJBASE.registerFrame(this);

    // No location was configured, so place the frame to the right of the
    // ip toolbench window, inside the screen insets
    if (m_bSetDefaultLocation)
    {
      Insets screenInsets = Toolkit.getDefaultToolkit().getScreenInsets(this.get_window().getGraphicsConfiguration());
      // With a toolbench preferred width of 400 and a left inset of 0, the frame goes to x = 405
      // at the top inset.
      setLocation( (int)OBJBASE.getFlowManagerUI().getPreferredSize().getWidth() + 5 + screenInsets.left, screenInsets.top);
      // Cleared so later activations keep wherever the user has moved the frame.
      m_bSetDefaultLocation = false;
    }
    // In silent mode this call does nothing, so the frame is neither registered nor shown.
    setVisible(true);
  }

  /**
   * PluginWindowInterface method
   */
  public void deactivate()
  {
    if (!OBJBASE.getFlowManager().isSilentMode())
      OBJBASE.unregisterFrame(this);
    setVisible(false);
  }

  /**
   * Returns the frame size
   * @return Dimension
   */
  public Dimension getSize()
  {
    return m_frame.getSize();
  }

  /**
   * Setting the plugin that the frame is associated with
   * @param plugin PluginUIInterface
   */
  public void setPlugin(PluginUIInterface plugin)
  {
    m_plugin = plugin;
  }

  /**
   * Accessing the plugin variable
   * @return PluginUIInterface
   */
  public PluginUIInterface getPlugin()
  {
    return m_plugin;
  }

  /**
   * setTitle
   *
   * @param title String
   */
  public void setTitle(String title)
  {
    ( (JFrame)m_frame).setTitle(title);
  }

  /**
   * setSize
   *
   * @param size Dimension
   */
  public void setSize(Dimension size)
  {
    m_frame.setSize(size);
  }

  /**
   * setIconImage
   *
   * @param image Image
   */
  public void setIconImage(Image image)
  {
    ( (JFrame)m_frame).setIconImage(image);
  }

  /**
   * Adds or removes the window listener that handles closing the frame
   * @param bClosing boolean
   */
  public void setClosingOption(boolean bClosing)
  {
    m_bClosingOption = bClosing;
    // Removing first keeps the listener from being attached twice; removing an absent listener
    // does nothing.
    removeWindowListener(m_winAdapter);
    if (m_bClosingOption)
    {
      addWindowListener(m_winAdapter);
    }
  }

  /**
   * PluginFrameInterface method
   * @return JComponent
   */
  public JComponent getContainerWindow()
  {
    return (JComponent) ( (JFrame)m_frame).getContentPane();
  }

  /**
   * PluginFrameInterface method
   */
  public void pack()
  {
    m_frame.pack();
    // Settings are applied after the pack, so window_size overrides the packed size and corner
    // positions use the final size.
    loadWindowSettings();
  }

  /**
   * This method uses the window settings from the plugin parameters and applies them to the window presented to the user.
   */
  protected void loadWindowSettings()
  {
    if (getPlugin() == null)
    {
      // Without a plugin, no settings are read and the default location flag stays as it was.
      return;
    }

    boolean megawizard2 = OBJBASE.getFlowManager().isMegaWizard2();

    String size = getPlugin().getStringParamValue("window_size", null);
    String location = getPlugin().getStringParamValue("window_location", null);
    // The title falls back to the plugin id.
    String title = getPlugin().getStringParamValue("window_title", getPlugin().getPluginId());
    String icon = null;

    // Try to locate the correct icon image to use based on the MegaWizard type running in the system
    if (megawizard2)
    {
      icon = getPlugin().getStringParamValue("window_icon", "altera/ipbu/flowmanager/resources/mwizc.gif");
      setTitle(title);
      setIconImage( (m_frame.getToolkit().getImage(OBJBASE.getAppResource().getApplicationClassLoader().getResource(icon))));
    }
    else
    {
      icon = getPlugin().getStringParamValue("window_icon", "altera/ipbu/flowmanager/resources/plugin.gif");
      // Outside MegaWizard2 the title carries the state machine's MegaWizard title as a suffix,
      // e.g. "Plugin - Title".
      setTitle(title + " - " + OBJBASE.getFlowManager().getStateMachine().getMegawizardTitle());
      setIconImage( (m_frame.getToolkit().getImage(OBJBASE.getAppResource().getApplicationClassLoader().getResource(icon))));
    }

    setResizable(getPlugin().getBooleanParamValue("window_resizable", false));

    // A missing or empty window_size keeps the packed size.
    if (size != null && size.length() > 0)
    {
      setSize(StaticValues.getDimension(size));
    }

    if (location != null && location.length() > 0)
    {
      // Positions other than the center are placed inside the screen insets
      Dimension dimScreen = Toolkit.getDefaultToolkit().getScreenSize();
      Insets inScreenInsets = Toolkit.getDefaultToolkit().getScreenInsets(this.get_window().getGraphicsConfiguration());
      // Read after any setSize above, so corner placements use the configured size.
      Dimension dimDialog = this.get_window().getSize();

      // Keywords are case-insensitive. Center ignores the insets: a 400x300 frame on a 1280x1024
      // screen goes to (440, 362).
      if (location.toLowerCase().equals("center") )
      {
        setLocation( (int) (dimScreen.getWidth() - dimDialog.getWidth()) / 2, (int) (dimScreen.getHeight() - dimDialog.getHeight()) / 2);
      }
      else if (location.toLowerCase().equals("lower_left") )
      {
        setLocation(0 + inScreenInsets.left, (int) (dimScreen.getHeight() - dimDialog.getHeight() - inScreenInsets.bottom));
      }
      else if (location.toLowerCase().equals("lower_right") )
      {
        // With a bottom inset of 40 and no right inset, a 400x300 frame on 1280x1024 goes to (880,
        // 684).
        setLocation( (int) (dimScreen.getWidth() - dimDialog.getWidth() - inScreenInsets.right), (int) (dimScreen.getHeight() - dimDialog.getHeight() - inScreenInsets.bottom));
      }
      else if (location.toLowerCase().equals("upper_right") )
      {
        setLocation( (int) (dimScreen.getWidth() - dimDialog.getWidth() - inScreenInsets.right), 0 + inScreenInsets.top);
      }
      else
      {
        // Any other value is parsed as a point and taken relative to the top-left corner inside
        // the screen insets.
        Point strPoint = StaticValues.getPoint(location);
        setLocation( (int) strPoint.getX() + inScreenInsets.left, (int) strPoint.getY() + inScreenInsets.top);
      }
    }
    else
    {
      // Placement is left to the next activate call.
      m_bSetDefaultLocation = true;
    }
  }

  /**
   * PluginFrameInterface method
   * @param bVisible boolean
   */
  public void setVisible(boolean bVisible)
  {
    // Both the m_bVisible flag and non-silent mode are required; otherwise the call does nothing.
    if (m_bVisible && !OBJBASE.getFlowManager().isSilentMode())
    {
      m_frame.setVisible(bVisible);

      // Only attach the key listener when the frame is visible
      if (bVisible)
      {
        m_frame.addKeyListener(m_keyAdapter);
      }
      else
      {
        m_frame.removeKeyListener(m_keyAdapter);
      }
    }
  }

  /**
   * setResizable. The frame is always made resizable.
   * @param bResize boolean
   */
  public void setResizable(boolean bResize)
  {
    if (m_frame instanceof Frame)
    {
      ( (Frame)m_frame).setResizable(true);
    }
    else if (m_frame instanceof Dialog)
    {
      ( (Dialog)m_frame).setResizable(true);
    }
  }

  /**
   * getLocation
   *
   * @return Point
   */
  public Point getLocation()
  {
    return m_frame.getLocation();
  }

  /**
   * setLocation
   *
   * @param x int
   * @param y int
   */
  public void setLocation(int x, int y)
  {
    m_frame.setLocation(x, y);
  }

  /**
   * setLocation
   *
   * @param loc Point
   */
  public void setLocation(Point loc)
  {
    m_frame.setLocation(loc);
  }

  /**
   * addWindowListener
   *
   * @param listener WindowListener
   */
  public void addWindowListener(WindowListener listener)
  {
    m_frame.addWindowListener(listener);
  }

  /**
   * removeWindowListener
   * @param listener WindowListener
   */
  public void removeWindowListener(WindowListener listener)
  {
    m_frame.removeWindowListener(listener);
  }

  /**
   * getState
   *
   * @return int
   */
  public int getState()
  {
    return ( (JFrame)m_frame).getState();
  }

  /**
   * setState
   *
   * @param i int
   */
  public void setState(int i)
  {
    ( (JFrame)this.get_window()).setState(i);
  }

  public void validate()
  {
    this.get_window().validate();
  }

  /**
   * dispatchEvent
   *
   * @param event AWTEvent
   */
  public void dispatchEvent(AWTEvent event)
  {
    this.get_window().dispatchEvent(event);
  }

  /**
   * get_window
   *
   * @return Window
   */
  public Window get_window()
  {
    return m_frame;
  }

  /**
   * initialize.
   * BaseInterface method
   */
  public void initialize() throws Exception
  {
    getContainerWindow().setBackground(DATABASE.DEFAULT_BACKGROUND);
    // A later setClosingOption call can still remove or re-add this listener.
    if (m_bClosingOption)
      addWindowListener(m_winAdapter);
  }

  /**
   * Returns this object for the interface names it implements.
   * BaseInterface method
   * @param interfaceName String
   * @return Object
   */
  public Object getNextGenerationObject(String interfaceName)
  {
    // interfaceName must not be null; unknown names give null.
    if (interfaceName.equals("BaseInterface"))
    {
      return this;
    }
    else if (interfaceName.equals("PluginFrameInterface"))
    {
      return this;
    }
    else if (interfaceName.equals("SharedAccessInterface"))
    {
      return this;
    }
    return null;
  }

  /**
   * uninitialize
   * BaseInterface method
   */
  public void uninitialize() throws Exception
  {
    if (m_frame != null)
      m_frame.dispose();
  }

  /**
   * Handles the escape key by sending a window closing event to the frame. All
   * other keys are passed to the plugin.
   * @param event KeyEvent
   */
  protected void processKeyEvent(KeyEvent event)
  {
    if (event.getKeyCode() == KeyEvent.VK_ESCAPE)
    {
      if (!event.isConsumed())
        event.consume();
      // Escape goes through the same WINDOW_CLOSING path as the close button, so it only closes
      // the frame when the closing listener is attached.
      this.dispatchEvent(new WindowEvent(this.get_window(), WindowEvent.WINDOW_CLOSING));
    }
    else
    {
      // Needs a plugin to be set; this is reached on every released key except escape.
      getPlugin().handleKeyEvent(event);
    }
  }

  private class WindowAdapter extends java.awt.event.WindowAdapter
  {
    public void windowClosing(WindowEvent e)
    {
      // The plugin's deactivate is preferred so the plugin takes part in closing; only a frame
      // without a plugin deactivates itself.
      if (getPlugin() != null)
        getPlugin().deactivate();
      else
        deactivate();
    }
  }

  /**
   * Only key releases are forwarded, so escape acts when the key comes up.
   */
  private class KeyAdapter extends java.awt.event.KeyAdapter
  {
    /**
     * keyReleased
     *
     * @param e KeyEvent
     */
    public void keyReleased(KeyEvent e)
    {
      processKeyEvent(e);
    }
  }
}
