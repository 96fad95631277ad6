package altera.ipbu.flowmanager;

import altera.ipbu.flowbase.SharedObjectsInterface;
import altera.ipbu.flowbase.controls.WTaskButton;
import altera.ipbu.launcher.IPClassLoader;
import altera.ipbu.launcher.IPToolbenchController;
import altera.ipbu.launcher.IPToolbenchGenerationMsg;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

/**
 * Runs IP Toolbench in the test's JVM as the launcher does, with a termination handler that records the
 * exit code instead of ending the JVM (when the loading thread terminates, it stops there).
 */
public class Iptb implements IPToolbenchController
{
   /**
    * One entry per terminate; exitCode takes them in order.
    */
   final LinkedBlockingQueue<Integer> exits = new LinkedBlockingQueue<Integer>();
   /**
    * Set by the start thread and read by the test thread.
    */
   public volatile FlowManagerMain main;

   public void terminate(int exitCode)
   {
      exits.add(exitCode);
      // Parks the loading thread for good, as an ended JVM would stop it, so it does not run on
      // past a terminate; interrupts are ignored. Other threads return and go on.
      if (Thread.currentThread().getName().equals("IP Toolbench loading thread"))
         while (true)
            try { Thread.sleep(Long.MAX_VALUE); } catch (InterruptedException e) { }
   }

   /** A handler that is the MegaWizard Plug-In Manager's too: IP Toolbench sends it the generation messages. */
   static class MegaWizard extends Iptb implements IPToolbenchGenerationMsg
   {
      /**
       * A Vector because IP Toolbench adds messages from its own threads while the test reads
       * them.
       */
      final List<String> messages = new Vector<String>();

      public void receiveGenerateTimeMessages(String message)
      {
         messages.add(message);
      }
   }

   /** Starts IP Toolbench with these arguments in a thread of its own. */
   public static Iptb start(String... args) throws Exception
   {
      return new Iptb().run(args);
   }

   public Iptb run(final String... args) throws Exception
   {
      // The static loader is replaced before every start, since one JVM runs many starts.
      IPClassLoader.CLASS_LOADER = new IPClassLoader();
      new Thread()
      {
         // main stays null until iptb_main returns; flowManager waits for it.
         public void run() { main = FlowManagerMain.iptb_main(args, Iptb.this); }
      }.start();
      return this;
   }

   /** Writes a core's jar, name.jar, holding its wizard.ptf. */
   public static File coreJar(File dir, String name, String wizardPtf) throws Exception
   {
      File jar = new File(dir, name + ".jar");
      JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
      // For name testcore the entry is altera/ipbu/testcore/wizard.ptf.
      out.putNextEntry(new ZipEntry("altera/ipbu/" + name + "/wizard.ptf"));
      out.write(wizardPtf.getBytes());
      out.close();
      return jar;
   }

   public int exitCode() throws InterruptedException
   {
      // Waits up to 60 seconds; each call consumes one recorded code.
      Integer code = exits.poll(60, TimeUnit.SECONDS);
      if (code == null)
         throw new AssertionError("IP Toolbench did not terminate");
      return code;
   }

   public FlowManager flowManager() throws Exception
   {
      // Waits up to 60 seconds (600 × 100 ms) for main.
      for (int i = 0; main == null && i < 600; i++)
         Thread.sleep(100);
      return (FlowManager)((FlowManagerPlugin)main.m_plugin).m_flowManager;
   }

   /** The shared objects of the running IP Toolbench. */
   public SharedObjectsInterface objects() throws Exception
   {
      return flowManager().OBJBASE;
   }

   /** Waits for a visible window whose title starts with title. */
   public static Window window(String title) throws InterruptedException
   {
      for (int i = 0; i < 600; i++)
      {
         for (Window w : Window.getWindows())
         {
            // Only frames and dialogs have titles; other windows, such as a JWindow, are skipped.
            String t = w instanceof Frame ? ((Frame)w).getTitle() : w instanceof Dialog ? ((Dialog)w).getTitle() : null;
            // A prefix match, so "Test Core" finds "Test Core v1.0".
            if (w.isShowing() && t != null && t.startsWith(title))
               return w;
         }
         Thread.sleep(100);
      }
      throw new AssertionError("no window " + title);
   }

   public static <T extends Component> List<T> find(Container c, Class<T> type)
   {
      List<T> found = new ArrayList<T>();
      // Depth first in component order, so get(0) is the first such component in the tree.
      for (Component child : c.getComponents())
      {
         if (type.isInstance(child))
            found.add(type.cast(child));
         if (child instanceof Container)
            found.addAll(find((Container)child, type));
      }
      return found;
   }

   /** The labels of the task buttons shown in the main window. */
   public static Set<String> steps(Window mainWindow)
   {
      Set<String> labels = new TreeSet<String>();
      for (WTaskButton b : find(mainWindow, WTaskButton.class))
         if (b.isShowing())
            labels.add(b.getText().replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim());
      return labels;
   }

   /** Waits until the window is closed (gives up after 10 seconds). */
   public static void closed(Window w) throws InterruptedException
   {
      // Returns without failing if the window still shows after 100 × 100 ms.
      for (int i = 0; i < 100 && w.isShowing(); i++)
         Thread.sleep(100);
   }

   /** Whether the splash window, "Loading IP Toolbench...", is still there. */
   static boolean loading()
   {
      for (Window w : Window.getWindows())
         if (w instanceof JWindow && w.isDisplayable())
            for (JLabel label : find(w, JLabel.class))
               if ("Loading IP Toolbench...".equals(label.getText()))
                  return true;
      return false;
   }

   /** Clicks the button with that text in the window, once it is enabled. */
   public static void click(Window w, String text) throws Exception
   {
      for (int i = 0; i < 600; i++)
      {
         for (final AbstractButton b : find(w, AbstractButton.class))
            if (text.equals(b.getText().trim()) && b.isEnabled())
            {
               // Clicked on the event dispatch thread without waiting for its handling.
               SwingUtilities.invokeLater(new Runnable() { public void run() { b.doClick(); } });
               return;
            }
         Thread.sleep(100);
      }
      throw new AssertionError("no button " + text);
   }

   /**
    * Clicks the task button of that plugin in the main window, once loading has ended: the main window shows before
    * the loading thread disposes of the splash window, which a terminate from the task would dispose of too.
    */
   public static void task(Window mainWindow, String pluginId) throws Exception
   {
      // Waits up to 60 seconds for the splash to go.
      for (int i = 0; i < 600 && loading(); i++)
         Thread.sleep(100);
      for (final WTaskButton b : find(mainWindow, WTaskButton.class))
         if (b.getActionCommand().equals(pluginId))
         {
            SwingUtilities.invokeLater(new Runnable() { public void run() { b.doClick(); } });
            return;
         }
      throw new AssertionError("no task " + pluginId);
   }
}
