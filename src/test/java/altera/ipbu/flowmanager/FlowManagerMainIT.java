/*
 * Drives the calls a launcher makes on FlowManagerMain against one start of the demo core: it
 * opens the licensing service, minimizes and restores the main window, then closes the session.
 * The close is checked by its exit code and by the output folder it leaves behind.
 */
package altera.ipbu.flowmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.Window;
import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The calls FlowManagerMain offers its launcher: runService, minimize, restore and close.
 */
public class FlowManagerMainIT
{
   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();

   @Test
   public void launcherDrivesAServiceTheMainWindowAndTheExit() throws Exception
   {
      File out = new File(tmp.getRoot(), "out");
      Iptb iptb = Iptb.start("-wizard:flowmanager", "-no_lib", "-n", new File(out, "demo_top.v").getPath());
      Window mainWindow = Iptb.window("Demo Core v1.0");
      iptb.flowManager();

      iptb.main.runService("license");
      assertTrue(Iptb.window("Licensing - Demo Core").isShowing());

      // Minimizing both hides the main window and iconifies it; restore must undo both.
      iptb.main.minimize();
      assertFalse(mainWindow.isVisible());
      assertEquals(Frame.ICONIFIED, ((Frame)mainWindow).getExtendedState());
      iptb.main.restore();
      assertTrue(mainWindow.isVisible());
      assertEquals(Frame.NORMAL, ((Frame)mainWindow).getExtendedState());

      // Before the close the output folder holds one entry; closing ends with exit code 2, the
      // cancel code of terminate, and leaves the folder empty.
      assertEquals(1, out.list().length);
      iptb.main.close();
      assertEquals(2, iptb.exitCode());
      assertEquals(0, out.list().length);
   }
}
