/*
 * Runs the register example core, whose legacy JWizard wizard is the jar's Main-Class, through the
 * Parameterize, Generate and silent flows. It also checks a core that names a missing wizard jar.
 * Results are read back from the running netlist through ParameterizeIT.namespace and from the HDL
 * files with GenerationIT.read.
 */
package altera.ipbu.flowmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import JWizard.Main.JWizardClass;

import java.awt.Window;
import java.io.File;

import javax.swing.JSpinner;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Parameterize step with a core's legacy JWizard wizard (the example core, target/register/register.jar, whose
 * wizard is the jar's Main-Class), and the rules it rests on.
 */
public class LegacyIT
{
   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();

   /**
    * Resolved against the working directory when the class loads, so the tests need the example
    * jar built under target first.
    */
   static final String REGISTER = "-wizard_file:" + new File("target/register/register.jar").getAbsolutePath();

   @Test
   public void wizardWindowFinishedIsKeptCancelledIsRestoredAndGenerateDeliversItsFile() throws Exception
   {
      File out = new File(tmp.getRoot(), "out");
      Iptb iptb = Iptb.start(REGISTER, "-no_lib", "-n", new File(out, "register_top.v").getPath());
      Window main = Iptb.window("Register v1.0");
      Iptb.task(main, "parameterization");
      Window wizard = Iptb.window("Parameter Settings - Register");
      // The dialog must be the legacy wizard's own JWizardClass window.
      assertTrue(wizard instanceof JWizardClass);
      Iptb.click(wizard, "Cancel");
      Iptb.closed(wizard);
      // After Cancel the width private stays unset and the netlist has no ports.
      assertNull(ParameterizeIT.namespace(iptb, "parameterization").getValue("width", null));
      assertEquals(0, iptb.objects().getNetlist().getPortSection().getPorts().length);

      Iptb.task(main, "parameterization");
      wizard = Iptb.window("Parameter Settings - Register");
      final JSpinner width = Iptb.find(wizard, JSpinner.class).get(0);
      // The spinner is changed on the event thread.
      SwingUtilities.invokeAndWait(new Runnable() { public void run() { width.setValue(12); } });
      Iptb.click(wizard, "Finish");
      Iptb.closed(wizard);
      assertEquals("12", ParameterizeIT.namespace(iptb, "parameterization").getValue("width", null));

      Iptb.task(main, "generate");
      Iptb.click(Iptb.window("Generate - Register"), "Exit");
      assertEquals(4, iptb.exitCode());
      String hdl = GenerationIT.read(new File(out, "register_top.v"));
      // Width 12 makes d and q 12 bits wide, shown as the range [11:0].
      assertTrue(hdl, hdl.startsWith("module register_top (clock, d, q);\n   input clock;\n   input [11:0] d;\n   output reg [11:0] q;"));
   }

   @Test
   public void silentGenerationRunsTheJarsMainClassWithTheVariationFileAndWizardArguments() throws Exception
   {
      File out = new File(tmp.getRoot(), "out");
      // No width option is given, and the expected HDL is 16 bits wide: d is [15:0] and q is
      // recorded with width 16.
      Iptb iptb = Iptb.start(REGISTER, "-no_lib", "-n", "-silent", new File(out, "reg_top.v").getPath());
      assertEquals(4, iptb.exitCode());
      String hdl = GenerationIT.read(new File(out, "reg_top.v"));
      assertTrue(hdl, hdl.startsWith("module reg_top (clock, d, q);\n   input clock;\n   input [15:0] d;"));
      assertTrue(hdl, hdl.contains("//Retrieval info:     <PORT name = \"q\" direction=\"output\"  width=\"16\""));
   }

   @Test
   public void missingWizardJarFailsTheGenerationAndIsReported() throws Exception
   {
      // The legacy plugin names missing.jar, which is never written next to the core.
      File core = Iptb.coreJar(tmp.newFolder("nojar"), "nojar", "MEGACORE { title = \"No Jar\"; version = \"1.0\"; format_version = \"120\";\n"
         + " PLUGIN_SECTION { PLUGIN parameterization { class = \"altera.ipbu.flowmanager.defaultpack.legacy.DefaultSuperLegacyPlugin\";"
         + " wizard_jar = \"missing.jar\"; } }\n NETLIST_SECTION { STATIC_SECTION { } }\n}\n");
      File out = new File(tmp.getRoot(), "out");
      // -debug:1 makes the run write its log to iptb_debug/nojar_d.txt under the variation's
      // folder, named after the core.
      Iptb iptb = Iptb.start("-wizard_file:" + core.getPath(), "-no_lib", "-n", "-silent", "-debug:1", new File(out, "top.v").getPath());
      // The silent generation fails with -1 and leaves top.v.err next to the requested variation.
      assertEquals(-1, iptb.exitCode());
      assertTrue(new File(out, "top.v.err").isFile());
      String debug = GenerationIT.read(new File(out, "iptb_debug/nojar_d.txt"));
      assertTrue(debug, debug.contains("ERROR: wizard_jar assignment is missing in plugin's ptf description"));
   }
}
