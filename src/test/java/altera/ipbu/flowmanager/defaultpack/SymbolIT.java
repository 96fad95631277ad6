/*
 * Starts one toolbench session for the whole class, with its output under a temporary folder,
 * opens the symbol task and keeps the main window, the shared objects and the symbol window's
 * panel in static fields that every test reads. Tests read the panel's private port list by
 * reflection, polling until a named port is drawn, and place each port left or right of the
 * panel's middle by the x of its oval. Tests share this session, so a port added by one test is
 * still drawn in later ones.
 */
package altera.ipbu.flowmanager.defaultpack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import altera.ipbu.flowbase.SharedObjectsInterface;
import altera.ipbu.flowmanager.Iptb;
import altera.ipbu.flowmanager.defaultpack.license.LicensingPanel;
import altera.ipbu.flowmanager.netlist.NetlistPortObject;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The demo core's block symbol, in the main window and in its own window, and the licensing step.
 */
public class SymbolIT
{
   /**
    * A class rule, so the folder outlives every test and the output path given to the session
    * stays valid.
    */
   @ClassRule
   public static TemporaryFolder tmp = new TemporaryFolder();
   static SharedObjectsInterface objects;
   static Window mainWindow;
   static DefaultSymbolPanel symbol;

   @BeforeClass
   public static void start() throws Exception
   {
      Iptb iptb = Iptb.start("-wizard:flowmanager", "-no_lib", "-n", new File(tmp.getRoot(), "out/demo_top.v").getPath());
      mainWindow = Iptb.window("Demo Core v1.0");
      objects = iptb.objects();
      Iptb.task(mainWindow, "symbol");
      symbol = Iptb.find(Iptb.window("Symbol - Demo Core"), DefaultSymbolPanel.class).get(0);
   }

   /** The ports the panel draws, each with the side of the symbol it is on, once it draws the port named. */
   static Map<String, String> sides(DefaultSymbolPanel panel, String port) throws Exception
   {
      Field list = DefaultSymbolPanel.class.getDeclaredField("m_portList");
      list.setAccessible(true);
      Map<String, String> sides = new TreeMap<String, String>();
      // Up to 300 rounds of 100 ms, about 30 seconds; if the port never appears the last snapshot
      // is returned and the caller's assertion fails showing it.
      for (int i = 0; i < 300 && !sides.containsKey(port); i++)
      {
         Thread.sleep(100);
         // Each round starts afresh so ports from an older snapshot don't linger.
         sides.clear();
         // Example: with a panel 200 wide, an oval at x 40 is below 100 and so counts as left.
         for (Object probe : ((Vector)list.get(panel)).toArray())
            sides.put(((PortProbe)probe).port.getName(), ((PortProbe)probe).ovalX < panel.getWidth() / 2 ? "left" : "right");
      }
      return sides;
   }

   @Test
   public void symbolWindowAndMainWindowShowEveryPortOnItsSide() throws Exception
   {
      Map<String, String> ports = new TreeMap<String, String>();
      ports.put("clk", "left");
      ports.put("d", "left");
      ports.put("io", "right");
      ports.put("q", "right");
      Map<String, String> drawn = sides(symbol, "io");
      // containsAll rather than equals, so extra ports such as "extra" from another test don't
      // fail this check.
      assertTrue(drawn.toString(), drawn.entrySet().containsAll(ports.entrySet()));
      drawn = sides(Iptb.find(mainWindow, DefaultSymbolPanel.class).get(0), "io");
      assertTrue(drawn.toString(), drawn.entrySet().containsAll(ports.entrySet()));
   }

   @Test
   public void portAddedToTheNetlistReachesTheSymbol() throws Exception
   {
      ((NetlistPortObject)objects.getNetlist().getPortSection()).addOutputPort("extra", 2);
      // An output port is expected on the right, like q.
      assertEquals("right", sides(symbol, "extra").get("extra"));
   }

   @Test
   public void probeOverAPortNamesItInTheStatusBar() throws Exception
   {
      // Waits until "d" is drawn, so the probe list copied next holds it.
      sides(symbol, "d");
      List<PortProbe> probes = new Vector<PortProbe>();
      for (Object probe : ((Vector)fieldOf(symbol, "m_portList")).toArray())
         probes.add((PortProbe)probe);
      for (final PortProbe probe : probes)
         if (probe.port.getName().equals("d"))
            SwingUtilities.invokeAndWait(new Runnable()
            {
               public void run()
               {
                  // invokeAndWait lets the panel handle the move before the status text is read;
                  // the point is just inside the port's start, halfway between its start and end
                  // y, e.g. 10 and 20 give 15.
                  symbol.dispatchEvent(new MouseEvent(symbol, MouseEvent.MOUSE_MOVED, 0, 0, probe.startX + 1, (probe.startY + probe.endY) / 2, 0, false));
               }
            });
      JLabel status = (JLabel)fieldOf(symbol, "m_statusBarLabel");
      assertEquals("Data input", status.getText());
   }

   /**
    * Looks the field up on the object's own runtime class only, not its superclasses.
    */
   static Object fieldOf(Object o, String name) throws Exception
   {
      Field f = o.getClass().getDeclaredField(name);
      f.setAccessible(true);
      return f.get(o);
   }

   @Test
   public void licensingStepShowsItsPanelAndOkClosesIt() throws Exception
   {
      Iptb.task(mainWindow, "license");
      Window licensing = Iptb.window("Licensing - Demo Core");
      assertFalse(Iptb.find(licensing, LicensingPanel.class).isEmpty());
      Iptb.click(licensing, "Ok");
      // Waits for the window to close before its showing state is checked.
      Iptb.closed(licensing);
      assertFalse(licensing.isShowing());
   }
}
