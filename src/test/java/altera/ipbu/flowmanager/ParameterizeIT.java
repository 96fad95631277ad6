/*
 * Exercises the Parameterize step with the counter example core, in IP Toolbench's window and in
 * MegaWizard2 mode. It also covers the core chooser, which keeps the module name and its private
 * in step, and the CustomCoreWizardPlugin's building of a wizard from a PANEL_LIST. namespace
 * gives tests here and in LegacyIT the private section of one plugin in the running netlist.
 * startPanels assembles small test cores from string pieces.
 */
package altera.ipbu.flowmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import altera.ipbu.flowbase.netlist.NetlistPrivateInterface;
import altera.ipbu.flowbase.netlist.legacy.NetlistWriteableInterface;
import altera.ipbu.flowbase.netlist.legacy.NetlistWriteablePrivateInterface;

import java.awt.Window;
import java.io.File;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Parameterize step with the core's own panels (the example core, target/counter/counter.jar), in IP Toolbench's
 * window and in MegaWizard2 mode; the core chooser; the rules of building the wizard from a core's PANEL_LIST.
 */
public class ParameterizeIT
{
   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();

   static final String COUNTER = "-wizard_file:" + new File("target/counter/counter.jar").getAbsolutePath();

   /**
    * Waits through flowManager for the run to start, then returns the privates stored under that
    * plugin id.
    */
   static NetlistPrivateInterface namespace(Iptb iptb, String id) throws Exception
   {
      return iptb.flowManager().OBJBASE.getNetlist().getPrivateSection().getPluginPrivateSection(id);
   }

   @Test
   public void valueSetInThePanelIsKeptAndGenerated() throws Exception
   {
      File out = new File(tmp.getRoot(), "out");
      // -n starts a new variation in out.
      Iptb iptb = Iptb.start(COUNTER, "-no_lib", "-n", new File(out, "counter_top.v").getPath());
      Window main = Iptb.window("Counter v1.0");
      Iptb.task(main, "parameterization");
      Window wizard = Iptb.window("Parameter Settings - Counter");
      final JSpinner width = Iptb.find(wizard, JSpinner.class).get(0);
      // The spinner is set on the event thread before Finish is clicked.
      SwingUtilities.invokeAndWait(new Runnable() { public void run() { width.setValue(16); } });
      Iptb.click(wizard, "Finish");
      Iptb.closed(wizard);
      // The spinner value is stored as the string private width.
      assertEquals("16", namespace(iptb, "parameterization").getValue("width", null));

      Iptb.task(main, "generate");
      Iptb.click(Iptb.window("Generate - Counter"), "Exit");
      assertEquals(4, iptb.exitCode());
      String hdl = GenerationIT.read(new File(out, "counter_top.v"));
      // Width 16 gives q the range [15:0], and the private is written into the HDL's retrieval
      // info.
      assertTrue(hdl, hdl.contains("output reg [15:0] q;") && hdl.contains("<PRIVATE name = \"width\" type=\"string\"  value=\"16\" />"));
      // the model's port q follows the width
      assertTrue(hdl, hdl.contains("<PORT name = \"q\" direction=\"output\"  width=\"16\""));
   }

   @Test
   public void megaWizard2ModeHostsTheSamePanelsAndFinishGenerates() throws Exception
   {
      File out = new File(tmp.getRoot(), "out");
      Iptb.MegaWizard host = new Iptb.MegaWizard();
      // In MegaWizard2 mode the dialog is titled for the MegaWizard Plug-In Manager and its panels
      // are tabs.
      host.run(COUNTER, "-no_lib", "-n", "-hide_splash", "-parameterization.megawizard2:1", new File(out, "counter_top.v").getPath());
      Iptb.task(Iptb.window("Counter v1.0"), "parameterization");
      Window wizard = Iptb.window("MegaWizard Plug-In Manager - Counter");
      JTabbedPane pages = Iptb.find(wizard, JTabbedPane.class).get(0);
      assertEquals(Arrays.asList("Size", "Direction"), Arrays.asList(pages.getTitleAt(0), pages.getTitleAt(1)));
      Iptb.click(wizard, "Count down");
      // Finish here is expected to lead straight to the Generation window, with no generate task
      // click in between.
      Iptb.click(wizard, "Finish");
      Iptb.click(Iptb.window("Generation - Counter 1.0"), "Exit");
      assertEquals(4, host.exitCode());
      // Choosing Count down must make the counter decrement.
      assertTrue(GenerationIT.read(new File(out, "counter_top.v")).contains("q <= q - 1;"));
   }

   @Test
   public void coreChooserKeepsModuleNameAndPrivateInStep() throws Exception
   {
      // The PTF sets the chooser's private core to other, yet the run is expected to report the
      // core's own name, chooser.
      File core = Iptb.coreJar(tmp.newFolder("chooser"), "chooser", "MEGACORE { title = \"Chooser\"; version = \"1.0\"; format_version = \"120\";\n"
         + " PLUGIN_SECTION { PLUGIN core_chooser { class = \"altera.ipbu.flowmanager.defaultpack.DefaultCoreChooserBackEndPlugin\"; } }\n"
         + " NETLIST_SECTION { STATIC_SECTION { PRIVATES { NAMESPACE core_chooser { PRIVATE core { value = \"other\"; } } } } }\n}\n");
      Iptb iptb = Iptb.start("-wizard_file:" + core.getPath(), "-no_lib", "-n", new File(tmp.getRoot(), "out/top.v").getPath());
      NetlistWriteableInterface netlist = (NetlistWriteableInterface)iptb.flowManager().OBJBASE.getNetlist();
      NetlistWriteablePrivateInterface chooser = (NetlistWriteablePrivateInterface)namespace(iptb, "core_chooser");
      assertEquals("chooser", chooser.getValue("core", null));
      chooser.modifyPrivate("core", "fifo");
      // The change reaches the module name asynchronously, so the test polls for up to about 10
      // seconds.
      for (int i = 0; i < 100 && !"fifo".equals(netlist.getModuleName()); i++)
         Thread.sleep(100);
      assertEquals("fifo", netlist.getModuleName());
      netlist.setModuleName("ram");
      // The opposite direction: a new module name must show up in the private, again polled for
      // about 10 seconds.
      for (int i = 0; i < 100 && !"ram".equals(chooser.getValue("core", null)); i++)
         Thread.sleep(100);
      assertEquals("ram", chooser.getValue("core", null));
      // The run is ended through the flow manager with code 2, since this test opens no window to
      // exit from.
      iptb.flowManager().terminate(2);
   }

   /**
    * Begins right after the title's opening quote and leaves the parameterization plugin block
    * open. The panel list is therefore inserted inside that plugin, and NETLIST closes the plugin
    * and the plugin section before the netlist.
    */
   static final String PANELS = "\"; version = \"1.0\"; format_version = \"120\";\n PLUGIN_SECTION { PLUGIN parameterization {\n"
      + "  class = \"altera.ipbu.flowmanager.defaultpack.wizard.CustomCoreWizardPlugin\"; window_title = \"Wizard\"; TASK \"Parameterize\" { }\n";
   static final String NETLIST = " } }\n NETLIST_SECTION { STATIC_SECTION { PRIVATES { NAMESPACE parameterization {"
      + " PRIVATE width { value = \"8\"; } } } } }\n}\n";

   /** Starts a core of that title (its name in lower case) with the debug log on. */
   Iptb startPanels(String title, String panelList) throws Exception
   {
      // Strips spaces and lowercases the title, e.g. No Panels becomes nopanels. That name serves
      // as the folder, the jar, the ptf path and the debug log, nopanels_d.txt.
      String name = title.toLowerCase().replace(" ", "");
      File core = Iptb.coreJar(tmp.newFolder(name), name, "MEGACORE { title = \"" + title + PANELS + panelList + NETLIST);
      return Iptb.start("-wizard_file:" + core.getPath(), "-no_lib", "-n", "-debug:1", new File(tmp.getRoot(), "out/top.v").getPath());
   }

   @Test
   public void panelThatCannotBeCreatedIsReportedAndCancelCallsOnCancelAndRestores() throws Exception
   {
      // Panel a names a class that does not exist, and panel b is the recording test panel.
      Iptb iptb = startPanels("Panels", "navigation_buttons = \"1\"; PANEL_LIST { a = \"no.such.Panel\"; b = \"altera.ipbu.flowmanager.RecordingPanel\"; }\n");
      Window main = Iptb.window("Panels v1.0");
      // The debug log is read as soon as the main window shows and must already report the panel
      // that failed to be created.
      String log = GenerationIT.read(new File(tmp.getRoot(), "out/iptb_debug/panels_d.txt"));
      assertTrue(log, log.contains("ERROR CCWP-1: Failed to create panel from no.such.Panel"));
      Iptb.task(main, "parameterization");
      Window wizard = Iptb.window("Wizard - Panels");
      // Only the valid panel is built, and a single panel is not put into tabs.
      assertEquals(1, Iptb.find(wizard, RecordingPanel.class).size());
      assertTrue(Iptb.find(wizard, JTabbedPane.class).isEmpty());
      // the navigation buttons of a single panel have no other panel to go to
      for (final AbstractButton b : Iptb.find(wizard, AbstractButton.class))
         if (b.getText().trim().matches("Next|Prev"))
            SwingUtilities.invokeAndWait(new Runnable() { public void run() { b.doClick(); } });

      ((NetlistWriteablePrivateInterface)namespace(iptb, "parameterization")).modifyPrivate("width", "12");
      // width was changed to 12 through the netlist while the wizard was open. Cancel must call
      // onCancel, not call onFinish, and restore the value 8 the step started from.
      Iptb.click(wizard, "Cancel");
      Iptb.closed(wizard);
      assertTrue(RecordingPanel.calls.contains("onCancel"));
      assertFalse(RecordingPanel.calls.contains("onFinish"));
      assertEquals("8", namespace(iptb, "parameterization").getValue("width", null));
      iptb.flowManager().terminate(2);
   }

   @Test
   public void wizardWithoutPanelsIsRefusedAndHasNoStep() throws Exception
   {
      // An empty panel list leaves the plugin with no panels.
      Iptb iptb = startPanels("No Panels", "");
      Window main = Iptb.window("No Panels v1.0");
      String log = GenerationIT.read(new File(tmp.getRoot(), "out/iptb_debug/nopanels_d.txt"));
      assertTrue(log, log.contains("At least one panel must be specified for CustomCoreWizardPlugin"));
      // The refused plugin is not registered, and no Parameterize button appears among the main
      // window's steps.
      assertNull(iptb.flowManager().getPluginSynchronizer().getPlugin("parameterization"));
      assertFalse(Iptb.steps(main).toString(), Iptb.steps(main).toString().contains("Parameterize"));
      iptb.flowManager().terminate(2);
   }
}
