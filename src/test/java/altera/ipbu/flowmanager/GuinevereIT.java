/*
 * Drives the demo core's Parameter Settings dialog and UI Editor from a single start shared by
 * both tests. The tests use the flow manager and main window that start opens. The edit helper
 * opens the parameterization task, types into a named text field on the event thread, clicks a
 * button and waits for the dialog to close; GuinevereRulesIT reuses it.
 */
package altera.ipbu.flowmanager;

import static org.junit.Assert.assertEquals;

import altera.ipbu.flowbase.controls.WTextPane;
import altera.ipbu.flowbase.flowmanager.UserDataInterfaceExtension;
import altera.ipbu.flowbase.netlist.NetlistPrivateInterface;

import java.awt.Window;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * One start of the demo core: the parameterization step in SOPC Builder's wizard engine, and the editor of its UI
 * definitions. (The engine's controller is shared by every start in a JVM, so each test class starts once.)
 */
public class GuinevereIT
{
   @ClassRule
   public static TemporaryFolder tmp = new TemporaryFolder();
   /**
    * Set once in start and shared by both tests, so each test's edits are visible to the other.
    */
   static FlowManager fm;
   static Window main;

   @BeforeClass
   public static void start() throws Exception
   {
      fm = Iptb.start("-wizard:flowmanager", "-no_lib", "-n", new File(tmp.getRoot(), "demo_top.v").getPath()).flowManager();
      main = Iptb.window("Demo Core v1.0");
   }

   static void onEdt(Runnable r) throws Exception
   {
      // Blocks until r has run on the event dispatch thread, so a Swing change is done before the
      // caller goes on.
      SwingUtilities.invokeAndWait(r);
   }

   /** Opens the parameterization step, types the value into the field of that name, clicks the button. */
   static Window edit(Window main, String title, String name, final String value, String button) throws Exception
   {
      Iptb.task(main, "parameterization");
      Window w = Iptb.window(title);
      // Every text field whose name equals name gets the value.
      for (final JTextField f : Iptb.find(w, JTextField.class))
         if (f.getName().equals(name))
            onEdt(new Runnable() { public void run() { f.setText(value); } });
      Iptb.click(w, button);
      // closed gives up after about 10 seconds of polling without failing. The window is returned
      // even when closed, so callers can still search its components.
      Iptb.closed(w);
      return w;
   }

   @Test
   public void okStoresTheEditedValueAsAPrivateAndCancelLeavesIt() throws Exception
   {
      // The plugin's private section is fetched once, and the same object is read after each edit.
      NetlistPrivateInterface privates = fm.OBJBASE.getNetlist().getPrivateSection().getPluginPrivateSection("parameterization");
      edit(main, "Parameter Settings - Demo Core", "width", "12", "OK");
      assertEquals("12", privates.getValue("width", null));
      // Typing 99 and then cancelling must leave the 12 stored by OK.
      edit(main, "Parameter Settings - Demo Core", "width", "99", "Cancel");
      assertEquals("12", privates.getValue("width", null));
   }

   @Test
   public void editorCommitsAnEditAndSavesAFileThatParsesBack() throws Exception
   {
      Iptb.task(main, "ui_editor");
      Window editor = Iptb.window("UI Editor - Demo Core");
      final WTextPane text = Iptb.find(editor, WTextPane.class).get(0);
      onEdt(new Runnable() { public void run() { text.setText("WIZARD_UI default { title = \"Edited UI\"; }"); } });
      // Commit comes before Save XML, so the saved file is expected to carry the edited text.
      Iptb.click(editor, "Commit");
      Iptb.click(editor, "Save XML");
      final JFileChooser chooser = Iptb.find(Iptb.window("Select output file!"), JFileChooser.class).get(0);
      final File saved = new File(tmp.getRoot(), "ui.xml");
      onEdt(new Runnable() { public void run() { chooser.setSelectedFile(saved); chooser.approveSelection(); } });
      // An empty task on the event thread returns only after the events queued before it have run,
      // so any events the approval queued are done before the file is read.
      onEdt(new Runnable() { public void run() { } });
      UserDataInterfaceExtension data = new UserDataInterfaceExtension(null, null);
      data.setDataSource(saved.getPath());
      data.initialize();
      // The saved XML is read back through the same path lookup as the instance files, and the
      // title must equal the text committed in the editor.
      assertEquals("Edited UI", data.get_data_by_path("WIZARD_UI default/title"));
   }
}
