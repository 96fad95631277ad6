/*
 * Adds a UI lifecycle to the Perl plug-in: activate, deactivate and refresh call Perl hooks of the
 * same names and drive the plug-in frame. m_bActive tracks activation. activate on an already
 * active plug-in only shows the frame again; otherwise it marks the plug-in active, calls the Perl
 * hook, activates any existing frame and notifies listeners with 11, and deactivate does the
 * reverse with 12. The frame is created lazily by getPluginFrame and then reused.
 */
package altera.ipbu.flowmanager.defaultpack.perl;

import altera.ipbu.flowbase.plugin.PluginFrameInterface;
import altera.ipbu.flowbase.plugin.PluginUIInterface;

import java.awt.event.KeyEvent;

public class DefaultPerlUIPlugin extends DefaultPerlPlugin implements
    PluginUIInterface {
  /**
   * Null until getPluginFrame succeeds; plugin_activate and plugin_deactivate only use it when
   * non-null and never create it.
   */
  protected PluginFrameInterface m_frame = null;

  private boolean m_bActive = false;

  public final boolean isUIPlugin() {
    return true;
  }

  /**
   * Answers PluginUIInterface with this plug-in; any other name goes to the superclass.
   */
  public Object getNextGenerationObject(String interfaceName) {
    if (interfaceName.equals("PluginUIInterface")) {
      return this;
    }

    return super.getNextGenerationObject(interfaceName);
  }

  /**
   * If createFrame throws, the error is printed and null is returned, and the next call tries
   * again.
   */
  protected PluginFrameInterface getPluginFrame() {
    if (m_frame != null)
      return m_frame;

    try {
      m_frame = this.OBJBASE().createFrame(this);
    } catch (Exception e) {
      System.err.println("ERROR DPUIP-1: Failed to create PluginFrame");
      e.printStackTrace(System.err);
    }

    return m_frame;
  }

  public final void activate() {
    if (this.isActive()) {
      if (m_frame != null) {
        m_frame.setVisible(true);
      }

      return;
    }

    this.setActive(true);

    plugin_activate();

    this.notifyListener(11);
  }

  /**
   * Has no guard on the current state, so calling it twice runs the Perl hook and notifies 12
   * twice.
   */
  public final void deactivate() {
    this.setActive(false);

    plugin_deactivate();

    this.notifyListener(12);
  }

  public final void refresh() {
    plugin_refresh();
  }

  public final boolean isActive() {
    return m_bActive;
  }

  protected void setActive(boolean bActive) {
    m_bActive = bActive;
  }

  protected void plugin_activate() {
    Object[] perl_args;

    if (this.m_bPerlWorks) {
      perl_args = new Object[2];
      perl_args[0] = this.getPluginId();
      perl_args[1] = "plugin_activate";

      try {
        perl.eval_Perl_Function(perl_args);
      } catch (Exception e) {
        e.printStackTrace(System.err);
      }
    }

    if (m_frame != null) {
      m_frame.activate();
    }
  }

  protected void plugin_deactivate() {
    Object[] perl_args;

    if (this.m_bPerlWorks) {
      perl_args = new Object[2];
      perl_args[0] = this.getPluginId();
      perl_args[1] = "plugin_deactivate";

      try {
        perl.eval_Perl_Function(perl_args);
      } catch (Exception e) {
        e.printStackTrace(System.err);
      }
    }

    if (m_frame != null) {
      m_frame.deactivate();
    }
  }

  protected void plugin_refresh() {
    Object[] perl_args;

    if (m_bPerlWorks) {
      perl_args = new Object[2];
      perl_args[0] = this.getPluginId();
      perl_args[1] = "plugin_refresh";

      try {
        perl.eval_Perl_Function(perl_args);
      } catch (Exception e) {
        e.printStackTrace(System.err);
      }
    }
  }

  /**
   * Deactivation runs first so the Perl plugin_deactivate hook is called while m_bPerlWorks is
   * still true and the interpreter is alive.
   */
  protected void plugin_uninitialize() throws Exception {
    deactivate();

    super.plugin_uninitialize();
  }

  /**
   * Key events are dropped when the script has not loaded; Perl exceptions are printed, not
   * rethrown.
   */
  public void handleKeyEvent(KeyEvent event) {
    Object[] perl_args;

    if (m_bPerlWorks) {
      perl_args = new Object[3];
      perl_args[0] = this.getPluginId();
      perl_args[1] = "handleKeyEvent";
      perl_args[2] = event;

      try {
        perl.eval_Perl_Function(perl_args);
      } catch (Exception e) {
        e.printStackTrace(System.err);
      }
    }
  }
}
