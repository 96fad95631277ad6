/*
 * Adds a worker lifecycle to the Perl plug-in: prepare, start, stop and cleanup each call a Perl
 * hook and set a status code, and listeners are notified only when the code changes. Status starts
 * at -1 and becomes 100 after prepare, 101 before start, 103 after stop and -1 after cleanup.
 * These hooks let Perl exceptions propagate, so a failing prepare, stop or cleanup leaves the
 * status unchanged, while start has already set 101. canWork and getSequence read the
 * plugin_worker (default true) and plugin_worker_sequence (default 0) parameters.
 */
package altera.ipbu.flowmanager.defaultpack.perl;

import altera.ipbu.flowbase.plugin.PluginWorkerInterface;

public class DefaultPerlWorkerPlugin extends DefaultPerlPlugin implements
    PluginWorkerInterface {
  private int m_status = -1;

  public final boolean isUIPlugin() {
    return false;
  }

  /**
   * The equality check stops repeat notifications; calling prepare twice notifies 100 only once.
   */
  protected final void setStatus(int status) {
    if (m_status != status) {
      m_status = status;

      this.notifyListener(m_status);
    }
  }

  public final int getStatus() {
    return m_status;
  }

  /**
   * Status is set before the hook, so listeners see 101 even if plugin_start throws.
   */
  public final void start() throws Exception {
    setStatus(101);

    plugin_start();
  }

  public final void prepare() throws Exception {
    plugin_prepare();

    setStatus(100);
  }

  public final void stop() throws Exception {
    plugin_stop();

    setStatus(103);
  }

  public final void cleanup() throws Exception {
    plugin_cleanup();

    setStatus(-1);
  }

  protected void plugin_cleanup() throws Exception {
    Object[] perl_args;

    if (m_bPerlWorks) {
      perl_args = new Object[2];
      perl_args[0] = this.getPluginId();
      perl_args[1] = "plugin_cleanup";

      perl.eval_Perl_Function(perl_args);
    }
  }

  protected void plugin_start() throws Exception {
    Object[] perl_args;

    if (m_bPerlWorks) {
      perl_args = new Object[2];
      perl_args[0] = this.getPluginId();
      perl_args[1] = "plugin_start";

      perl.eval_Perl_Function(perl_args);
    }
  }

  protected void plugin_prepare() throws Exception {
    Object[] perl_args;

    if (m_bPerlWorks) {
      perl_args = new Object[2];
      perl_args[0] = this.getPluginId();
      perl_args[1] = "plugin_prepare";

      perl.eval_Perl_Function(perl_args);
    }
  }

  protected void plugin_stop() throws Exception {
    Object[] perl_args;

    if (m_bPerlWorks) {
      perl_args = new Object[2];
      perl_args[0] = this.getPluginId();
      perl_args[1] = "plugin_stop";

      perl.eval_Perl_Function(perl_args);
    }
  }

  /**
   * Answers PluginWorkerInterface with this plug-in; any other name goes to the superclass.
   */
  public Object getNextGenerationObject(String interfaceName) {
    if (interfaceName.equals("PluginWorkerInterface")) {
      return this;
    }

    return super.getNextGenerationObject(interfaceName);
  }

  public final boolean canWork() {
    return this.getBooleanParamValue("plugin_worker", true);
  }

  public final int getSequence() {
    return this.getIntegerParamValue("plugin_worker_sequence", 0);
  }
}
