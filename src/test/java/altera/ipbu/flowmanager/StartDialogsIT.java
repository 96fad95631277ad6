/*
 * Starts the tool with part of the command line left out and answers the dialog that then opens.
 * Exit in the core chooser or in the variation file dialog ends with 0. A core jar whose wizard
 * PTF has format_version 100 gets a MegaWizard Error naming MEGACORE/format_version, after which
 * the run ends with -1.
 */
package altera.ipbu.flowmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;

import javax.swing.JOptionPane;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * What the start asks for when the command line leaves it out, and the refusal of an old wizard.ptf.
 */
public class StartDialogsIT
{
   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();

   @Test
   public void exitInTheWizardChooserEndsWithZero() throws Exception
   {
      // No -wizard option is given, so the core chooser opens.
      Iptb iptb = Iptb.start("-no_lib", "-n", new File(tmp.getRoot(), "demo_top.v").getPath());
      Iptb.click(Iptb.window("IP Toolbench - Select Core"), "Exit");
      assertEquals(0, iptb.exitCode());
   }

   @Test
   public void exitInTheVariationDialogEndsWithZero() throws Exception
   {
      // No variation file path is given, so the variation file dialog opens.
      Iptb iptb = Iptb.start("-wizard:flowmanager", "-no_lib");
      Iptb.click(Iptb.window("IP Toolbench - Specify Variation File"), "Exit");
      assertEquals(0, iptb.exitCode());
   }

   @Test
   public void wizardPtfBelowFormatVersion120IsRefused() throws Exception
   {
      File jar = Iptb.coreJar(tmp.getRoot(), "oldcore", "MEGACORE { title = \"Old Core\"; format_version = \"100\"; NETLIST_SECTION { } }");
      Iptb iptb = Iptb.start("-wizard_file:" + jar.getPath(), "-no_lib", "-n", new File(tmp.getRoot(), "old_top.v").getPath());
      Window error = Iptb.window("MegaWizard Error");
      assertTrue(String.valueOf(Iptb.find(error, JOptionPane.class).get(0).getMessage()).contains("MEGACORE/format_version"));
      Iptb.click(error, "OK");
      assertEquals(-1, iptb.exitCode());
   }
}
