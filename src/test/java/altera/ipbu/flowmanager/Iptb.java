package altera.ipbu.flowmanager;

import altera.ipbu.flowbase.controls.WTaskButton;
import altera.ipbu.launcher.IPClassLoader;
import altera.ipbu.launcher.IPToolbenchController;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

/**
 * Runs IP Toolbench in the test's JVM as the launcher does, with a termination handler that records the
 * exit code instead of ending the JVM (when the loading thread terminates, it stops there).
 */
public class Iptb implements IPToolbenchController
{
   final LinkedBlockingQueue<Integer> exits = new LinkedBlockingQueue<Integer>();
   volatile FlowManagerMain main;

   public void terminate(int exitCode)
   {
      exits.add(exitCode);
      if (Thread.currentThread().getName().equals("IP Toolbench loading thread"))
         while (true)
            try { Thread.sleep(Long.MAX_VALUE); } catch (InterruptedException e) { }
   }

   /** Starts IP Toolbench with these arguments in a thread of its own. */
   static Iptb start(final String... args) throws Exception
   {
      IPClassLoader.CLASS_LOADER = new IPClassLoader();
      final Iptb iptb = new Iptb();
      new Thread()
      {
         public void run() { iptb.main = FlowManagerMain.iptb_main(args, iptb); }
      }.start();
      return iptb;
   }

   int exitCode() throws InterruptedException
   {
      Integer code = exits.poll(60, TimeUnit.SECONDS);
      if (code == null)
         throw new AssertionError("IP Toolbench did not terminate");
      return code;
   }

   FlowManager flowManager() throws Exception
   {
      for (int i = 0; main == null && i < 600; i++)
         Thread.sleep(100);
      return (FlowManager)((FlowManagerPlugin)main.m_plugin).m_flowManager;
   }

   /** Waits for a visible window whose title starts with title. */
   static Window window(String title) throws InterruptedException
   {
      for (int i = 0; i < 600; i++)
      {
         for (Window w : Window.getWindows())
         {
            String t = w instanceof Frame ? ((Frame)w).getTitle() : w instanceof Dialog ? ((Dialog)w).getTitle() : null;
            if (w.isShowing() && t != null && t.startsWith(title))
               return w;
         }
         Thread.sleep(100);
      }
      throw new AssertionError("no window " + title);
   }

   static <T extends Component> List<T> find(Container c, Class<T> type)
   {
      List<T> found = new ArrayList<T>();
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
   static Set<String> steps(Window mainWindow)
   {
      Set<String> labels = new TreeSet<String>();
      for (WTaskButton b : find(mainWindow, WTaskButton.class))
         if (b.isShowing())
            labels.add(b.getText().replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim());
      return labels;
   }

   /** Clicks the button with that text in the window. */
   static void click(Window w, final String text) throws Exception
   {
      for (final AbstractButton b : find(w, AbstractButton.class))
         if (text.equals(b.getText()))
         {
            SwingUtilities.invokeLater(new Runnable() { public void run() { b.doClick(); } });
            return;
         }
      throw new AssertionError("no button " + text);
   }
}
