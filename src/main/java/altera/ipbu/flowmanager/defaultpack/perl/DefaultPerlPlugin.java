/*
 * Hosts a plug-in whose behaviour lives in a Perl script run by an embedded interpreter held in
 * perl. plugin_initialize builds the interpreter's argument list from library paths and runs a
 * shell script loaded from the jar. It then loads the plug-in script from the jar or the file
 * system and evaluates it under the plug-in id. Every later callback forwards to Perl as an array
 * whose first two entries are the plug-in id and a function name, followed by that callback's own
 * arguments. m_bPerlWorks is set only after the plug-in script is evaluated, and
 * plugin_uninitialize calls the Perl hook and then exits the interpreter.
 */
package altera.ipbu.flowmanager.defaultpack.perl;

import altera.ipbu.flowbase.FlowConstants;
import altera.ipbu.flowbase.netlist.NetlistBaseInterface;
import altera.ipbu.flowbase.netlist.NetlistPrivateInterface;
import altera.ipbu.flowbase.netlist.model.ModelBaseClass;
import altera.ipbu.flowbase.perl.ePerlJNI;
import altera.ipbu.flowbase.plugin.BasePluginInterfaceObject;
import altera.ipbu.flowbase.plugin.PluginInterface;

import java.io.File;
import java.io.FileInputStream;
import java.util.Vector;

public class DefaultPerlPlugin extends BasePluginInterfaceObject {
  /**
   * Created in plugin_initialize and shut down in plugin_uninitialize, so it is null before
   * initialization.
   */
  protected ePerlJNI perl = null;

  /**
   * Parameter names: the shell script resource path, the plug-in script path, and a flag that
   * passes the plug-in script to Perl as a String instead of bytes.
   */
  protected static String _SHELL_SCRIPT = "shell_script";

  protected static String _PLUGIN_SCRIPT = "plugin_script";

  protected static String _TEXT_SCRIPT = "text_script";

  /**
   * True only once the plug-in script has been evaluated; pluginNotification, netlistNotification,
   * modelUpdated and the subclass hooks do nothing while it is false.
   */
  protected boolean m_bPerlWorks = false;

  /**
   * The Perl hook runs only if the script loaded, and the flag is cleared so later callbacks are
   * ignored; the interpreter is exited whether or not the script ever loaded.
   */
  protected void plugin_uninitialize() throws Exception {
    Object[] perl_args;

    if (m_bPerlWorks) {
      perl_args = new Object[2];
      perl_args[0] = this.getPluginId();
      perl_args[1] = "plugin_uninitialize";

      perl.eval_Perl_Function(perl_args);

      m_bPerlWorks = false;
    }

    perl.exit_ePerlJNI();
  }

  protected void plugin_initialize() throws Exception {
    // Falls back to the bundled persistent.pl when no shell_script parameter is set.
    String shellScriptPath = this.getStringParamValue(_SHELL_SCRIPT,
        "altera/ipbu/flowmanager/defaultpack/perl/persistent.pl");

    // Has no default; a missing value is rejected only after the interpreter has already started.
    String pluginScriptPath = this.getStringParamValue(_PLUGIN_SCRIPT, null);

    byte[] persistent_PerlScript = this.APP_RESOURCE().getResourceFromJar(
        shellScriptPath);

    if (persistent_PerlScript == null) {
      throw new NullPointerException("Shell script " + shellScriptPath
          + " not found!");
    }

    // Built in order: a leading "ePerl" entry, -I options from the plug-in's own perl_lib_path and
    // then the global one, three fixed library directories, and "-e 0" so the interpreter starts
    // with a trivial program; earlier -I paths come first in Perl's search order.
    Vector v = new Vector(10);
    v.add("ePerl");

    this.addPerlLibraryPath(v, this.getPluginPrivates().getValue(
        "perl_lib_path", ""));
    this.addPerlLibraryPath(v, PRIVATES().getValue("perl_lib_path", ""));

    v.add("-I" + FLOW_MANAGER().getCoreDirectory() + FlowConstants.FILE_SEPARATOR + "util"
        + FlowConstants.FILE_SEPARATOR + "lib");
    v.add("-I" + FLOW_MANAGER().getFlowDirectory() + FlowConstants.FILE_SEPARATOR + "util"
        + FlowConstants.FILE_SEPARATOR + "lib");
    v.add("-I" + FLOW_MANAGER().getPerlLibDirectory());
    v.add("-e");
    v.add("0");

    String[] perlArgs = new String[v.size()];

    for (int i = 0; i < v.size(); i++) {
      perlArgs[i] = (String) v.get(i);
    }

    perl = new ePerlJNI(OBJBASE());

    perl.init_ePerlJNI(perlArgs);

    // Under JBuilder the script is decoded to a String with the default charset; otherwise the raw
    // bytes go to the byte[] overload.
    if (FLOW_MANAGER().isUnderJBuilder()) {
      perl.run_Perl_Script(new String(persistent_PerlScript));
    } else {
      perl.run_Perl_Script(persistent_PerlScript);
    }

    byte[] pluginScript = null;

    // At this point perl is already initialized, so throwing here leaves the interpreter running
    // with m_bPerlWorks still false.
    if (pluginScriptPath == null) {
      throw new NullPointerException("No plugin_script specified for plug-in "
          + this.getPluginId());
    }
    pluginScript = this.APP_RESOURCE().getResourceFromJar(pluginScriptPath);

    // Lookup order is the jar resource, then the path as given, then the path resolved by
    // getCoreFilePath.
    if (pluginScript == null) {
      File scriptFile = new File(pluginScriptPath);

      if (!scriptFile.exists()) {
        scriptFile = new File(this.OBJBASE().getCoreFilePath(pluginScriptPath));
      }

      if (scriptFile.exists()) {
        FileInputStream fis = new FileInputStream(scriptFile);

        pluginScript = new byte[(int) scriptFile.length()];

        fis.read(pluginScript);

        fis.close();
      }
    }

    // If the script was found nowhere, the method returns without error and m_bPerlWorks stays
    // false, so the forwarding callbacks remain no-ops.
    if (pluginScript != null) {
      if (this.getBooleanParamValue(_TEXT_SCRIPT, false)
          || this.FLOW_MANAGER().isUnderJBuilder()) {
        perl.eval_Perl_Buffer(new String(pluginScript), getPluginId());
      } else {
        perl.eval_Perl_Buffer(pluginScript, getPluginId());
      }

      // Set before the hook and triggerNamespaceNotifications run, because netlistNotification
      // only forwards when this is true.
      m_bPerlWorks = true;

      Object[] perl_args = new Object[4];
      perl_args[0] = this.getPluginId();
      perl_args[1] = "plugin_initialize";
      // Perl receives the object base and this plug-in, giving the script Java objects to call
      // back into.
      perl_args[2] = this.OBJBASE();
      perl_args[3] = this;

      perl.eval_Perl_Function(perl_args);

      this.triggerNamespaceNotifications();
    }
  }

  /**
   * Splits libPath on '+' and adds one -I entry per piece, skipping empty pieces before a '+'; for
   * example "a+b" gives -Ia and -Ib, and "+a" gives only -Ia. Null or empty input adds nothing.
   */
  protected void addPerlLibraryPath(Vector v, String libPath) {
    if (libPath != null && libPath.length() > 0) {
      int index = libPath.indexOf("+");

      while (index != -1) {
        if (index > 0) {
          v.add("-I" + libPath.substring(0, index));
        }

        libPath = libPath.substring(index + 1);

        index = libPath.indexOf("+");
      }

      v.add("-I" + libPath);
    }
  }

  public boolean isUIPlugin() {
    return false;
  }

  /**
   * Forwards event, path, the boxed nodeId and node; this one does not check m_bPerlWorks. Perl
   * exceptions are printed to stderr, not rethrown.
   */
  protected void nodeNotification(String event, Object path, int nodeId, Object node) {
    Object[] perl_args = new Object[6];
    perl_args[0] = this.getPluginId();
    perl_args[1] = "nodeNotification";
    perl_args[2] = event;
    perl_args[3] = path;
    perl_args[4] = new Integer(nodeId);
    perl_args[5] = node;

    try {
      perl.eval_Perl_Function(perl_args);
    } catch (Exception e) {
      e.printStackTrace(System.err);
    }
  }

  /**
   * Exceptions from Perl are printed to stderr rather than propagated to the notifier.
   */
  public void pluginNotification(PluginInterface notifier, int notification, Object contextData) {
    if (m_bPerlWorks) {
      Object[] perl_args = new Object[5];
      perl_args[0] = this.getPluginId();
      perl_args[1] = "pluginNotification";
      perl_args[2] = notifier;
      perl_args[3] = new Integer(notification);
      perl_args[4] = contextData;

      try {
        perl.eval_Perl_Function(perl_args);
      } catch (Exception e) {
        e.printStackTrace(System.err);
      }
    }
  }

  public void netlistNotification(NetlistBaseInterface parentNamespace) {
    if (m_bPerlWorks) {
      Object[] perl_args = new Object[3];
      perl_args[0] = this.getPluginId();
      perl_args[1] = "netlistNotification";
      perl_args[2] = parentNamespace;

      try {
        perl.eval_Perl_Function(perl_args);
      } catch (Exception e) {
        e.printStackTrace(System.err);
      }
    }
  }

  public void modelUpdated(ModelBaseClass updatedClass) {
    if (m_bPerlWorks) {
      Object[] perl_args = new Object[3];
      perl_args[0] = this.getPluginId();
      perl_args[1] = "modelUpdated";
      perl_args[2] = updatedClass;

      try {
        perl.eval_Perl_Function(perl_args);
      } catch (Exception e) {
        e.printStackTrace(System.err);
      }
    }
  }

  /**
   * Sends netlistNotification for each entry of getNamespaceVector; each entry is cast to
   * NetlistPrivateInterface, so any other element type throws ClassCastException.
   */
  protected void triggerNamespaceNotifications() {
    Vector namespaceVector = this.getNamespaceVector();

    if (namespaceVector != null && namespaceVector.size() > 0) {
      for (int i = 0; i < namespaceVector.size(); i++) {
        this.netlistNotification((NetlistPrivateInterface) namespaceVector.get(i));
      }
    }
  }
}
