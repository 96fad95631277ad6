/*
 * Starts a test core whose parameterization plugin declares two WIZARD_UIs, default and one named
 * after the module testcore, and checks from the dialog's labels that the module's own UI is the
 * one shown.
 */
package altera.ipbu.flowmanager;

import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The parameterization step of a test core with a WIZARD_UI of its own module and a default one.
 */
public class GuinevereRulesIT
{
   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();

   @Test
   public void theModulesWizardUiWinsOverDefault() throws Exception
   {
      // The jar and ptf directory are both named testcore, which matches the second WIZARD_UI's
      // name.
      File core = Iptb.coreJar(tmp.newFolder("testcore"), "testcore", "MEGACORE {\n title = \"Test Core\"; version = \"1.0\"; format_version = \"120\";\n"
         + " PLUGIN_SECTION { PLUGIN parameterization { class = \"altera.ipbu.flowmanager.defaultpack.guinevere.DefaultGuineverePlugin\";\n"
         + "  window_title = \"Params\"; TASK \"Parameterize\" { type = \"config\"; }\n"
         + "  WIZARD_UI default { title = \"Default UI\"; } WIZARD_UI testcore { title = \"Module UI\"; } } }\n"
         + " NETLIST_SECTION { STATIC_SECTION { PRIVATES { NAMESPACE parameterization { PRIVATE width { value = \"8\"; } } } } }\n}\n");
      Iptb.start("-wizard_file:" + core.getPath(), "-no_lib", "-n", new File(tmp.getRoot(), "test_top.v").getPath());
      // Typing the unchanged value 8 and cancelling just opens and closes the dialog. The returned
      // window still holds its components for the label scan.
      Window w = GuinevereIT.edit(Iptb.window("Test Core v1.0"), "Params - Test Core", "width", "8", "Cancel");
      List<String> labels = new ArrayList<String>();
      for (JLabel l : Iptb.find(w, JLabel.class))
         labels.add(l.getText());
      // The labels list is the failure message, and the test requires Module UI present and
      // Default UI absent.
      assertTrue(labels.toString(), labels.contains("Module UI") && !labels.contains("Default UI"));
   }
}
