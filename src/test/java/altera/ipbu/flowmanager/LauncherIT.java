/*
 * Starts the demo core through the real launcher entry point, IPClassLoader.main, instead of the
 * Iptb harness. It then checks the main window's step labels and that a temporary folder appears
 * in the output directory.
 */
package altera.ipbu.flowmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import altera.ipbu.launcher.IPClassLoader;

import java.io.File;
import java.util.Arrays;
import java.util.TreeSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LauncherIT
{
   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();

   @Test
   public void launcherOpensTheMainWindowWithTheDemoCoresSteps() throws Exception
   {
      final String variation = new File(tmp.getRoot(), "out/demo_top.v").getPath();
      // The launcher runs on a thread of its own so the test thread can poll for the main window
      // meanwhile. Exceptions are only printed, so a failed launch shows up as the window wait
      // timing out.
      new Thread()
      {
         public void run()
         {
            try { IPClassLoader.main(new String[] {"-wizard:flowmanager", "-no_lib", "-n", variation}); }
            catch (Exception e) { e.printStackTrace(); }
         }
      }.start();
      // Iptb.steps strips HTML tags and collapses whitespace in the button texts, so these are
      // plain labels and are compared as sets.
      assertEquals(new TreeSet<String>(Arrays.asList("About this Core", "Documentation", "Step 1: Parameterize", "Step 2: Set Up Simulation", "View Symbol", "Constraints", "UI Editor", "Step 3: Generate", "Licensing")),
                   Iptb.steps(Iptb.window("Demo Core v1.0")));
      // Only the first entry of out is checked.
      assertTrue(new File(tmp.getRoot(), "out").list()[0].startsWith("iptb_flowmanager_temp"));
   }
}
