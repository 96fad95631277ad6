/*
 * Runs the demo core's Quartus jobs with the Quartus root set to stubs/quartus and reads back what
 * the runs stored. The checks cover the instance's PRIVATE values in the .xml written next to the
 * variation, the generated model and netlist files, and the assignments added to a Quartus
 * project's .qsf. All tests share the class-wide TemporaryFolder, so each one writes into its own
 * subdirectory. home() points user.home there once, before any test, so runs read the quartus2.ini
 * written in it. GUI tests find dialogs by title and click buttons by label through the Iptb
 * helpers, then leave through Exit in the Generate window.
 */
package altera.ipbu.flowmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import altera.ipbu.flowbase.flowmanager.UserDataInterfaceExtension;

import java.awt.Window;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Quartus jobs of the demo core with the Quartus stand-in (stubs/quartus): simulation set-up, model and
 * netlist, the Quartus project's data and files, constraints. The home directory is a temporary one.
 */
public class QuartusIT
{
   /**
    * Declared as a ClassRule so the folder exists for the whole class, which home() needs before
    * the first test runs.
    */
   @ClassRule
   public static TemporaryFolder tmp = new TemporaryFolder();
   /**
    * Resolved against the working directory when the class loads.
    */
   static final String QUARTUS = "-quartus_rootdir:" + new File("stubs/quartus").getAbsolutePath();

   /**
    * Creates the parent directories first, so tests can write into nested paths such as
    * home/.altera.quartus that don't exist yet. An existing file is overwritten.
    */
   static void write(File file, String text) throws Exception
   {
      file.getParentFile().mkdirs();
      FileWriter w = new FileWriter(file);
      w.write(text);
      w.close();
   }

   /**
    * Reads one PRIVATE value from an instance .xml through the data wrapper of type 3. The path
    * argument is the part under PRIVATES: "NAMESPACE simgen_enable/PRIVATE language" reads
    * MEGACORE/NETLIST_SECTION/STATIC_SECTION/PRIVATES/NAMESPACE simgen_enable/PRIVATE
    * language/value.
    */
   static String value(File instance, String path) throws Exception
   {
      UserDataInterfaceExtension data = new UserDataInterfaceExtension(3, null);
      data.setDataSource(instance.getPath());
      data.initialize();
      return data.get_data_by_path("MEGACORE/NETLIST_SECTION/STATIC_SECTION/PRIVATES/" + path + "/value");
   }

   /**
    * Queues r on the event dispatch thread, then waits on an empty task queued after it. The queue
    * runs in order, so when invokeAndWait returns, r has run and the widget already shows its
    * change.
    */
   static void onEdt(Runnable r) throws Exception
   {
      SwingUtilities.invokeLater(r);
      SwingUtilities.invokeAndWait(new Runnable() { public void run() { } });
   }

   @BeforeClass
   public static void home() throws Exception
   {
      // Later reads of user.home by the tool see the temporary home instead of the real one.
      System.setProperty("user.home", tmp.newFolder("home").getPath());
      // The WIDGET_BROWSER line is read back by the silent run test as the quartus_settings
      // PRIVATE WEB_BROWSER.
      write(new File(tmp.getRoot(), "home/.altera.quartus/quartus2.ini"), "WEB_BROWSER=/opt/browser\n");
   }

   @Test
   public void simulationStepChoicesGiveTheModelTheNetlistAndTheNativeLinkLines() throws Exception
   {
      File out = new File(tmp.getRoot(), "gui");
      // No -silent, so the wizard window opens and is driven step by step.
      Iptb iptb = Iptb.start("-wizard:flowmanager", "-no_lib", "-n", QUARTUS, new File(out, "demo_top.v").getPath());
      Window main = Iptb.window("Demo Core v1.0");
      Iptb.task(main, "simgen_enable");
      Window sim = Iptb.window("Simulation - Demo Core");
      Iptb.click(sim, "Generate Simulation Model");
      Iptb.click(sim, "Generate netlist");
      // The first combo box in the Simulation dialog is taken as the language choice. It is set on
      // the event thread before OK is clicked.
      final JComboBox language = Iptb.find(sim, JComboBox.class).get(0);
      onEdt(new Runnable() { public void run() { language.setSelectedItem("VHDL"); } });
      Iptb.click(sim, "OK");
      // Generation runs from the generate task. Exit in its window then ends the session, which is
      // expected to return 4.
      Iptb.task(main, "generate");
      Iptb.click(Iptb.window("Generate - Demo Core"), "Exit");
      assertEquals(4, iptb.exitCode());

      File instance = new File(out, "demo_top.xml");
      // The simulation choices are kept in the instance as PRIVATEs of the simgen_enable
      // namespace. Both ticked boxes store "1", and the combo item is stored as its text.
      assertEquals("1", value(instance, "NAMESPACE simgen_enable/PRIVATE enabled"));
      assertEquals("1", value(instance, "NAMESPACE simgen_enable/PRIVATE gb_enabled"));
      assertEquals("VHDL", value(instance, "NAMESPACE simgen_enable/PRIVATE language"));
      // The .vho model, the _syn.v netlist naming the device family, and the .ntv file that lists
      // the model.
      assertTrue(GenerationIT.read(new File(out, "demo_top.vho")).contains("VHDL IP functional simulation model"));
      assertTrue(GenerationIT.read(new File(out, "demo_top_syn.v")).contains("Family: Stratix II"));
      assertTrue(GenerationIT.read(new File(out, "demo_top.ntv")).contains("IPFS_FILES: demo_top.vho;"));
   }

   @Test
   public void silentRunReadsTheQuartusSettingsAndAddsTheFilesToTheProject() throws Exception
   {
      File project = tmp.newFolder("project");
      // A minimal project: the .qpf names the revision chip, and the .qsf sets the family the run
      // must read back into quartus_settings.
      write(new File(project, "chip.qpf"), "PROJECT_REVISION = \"chip\"\n");
      write(new File(project, "chip.qsf"), "set_global_assignment -name FAMILY \"Cyclone II\"\n");
      File out = new File(tmp.getRoot(), "silent");
      // -simgen_enable.enabled:1 sets one PRIVATE from the command line, and -projectname and
      // -projectpath point the run at the project above.
      assertEquals(4, Iptb.start("-wizard:flowmanager", "-no_lib", "-n", "-silent", QUARTUS, "-simgen_enable.enabled:1",
                                 "-projectname:chip", "-projectpath:" + project, new File(out, "demo_top.v").getPath()).exitCode());

      File instance = new File(out, "demo_top.xml");
      assertEquals("/opt/browser", value(instance, "NAMESPACE quartus_settings/PRIVATE WEB_BROWSER"));
      assertEquals("Cyclone II", value(instance, "NAMESPACE quartus_settings/PRIVATE FAMILY"));
      // The run must append a QIP_FILE assignment for the generated .qip to chip.qsf.
      assertTrue(GenerationIT.read(new File(project, "chip.qsf")).contains("set_global_assignment -name QIP_FILE demo_top.qip"));
      // With only simgen enabled and gb_enabled left unset, the silent run writes a Verilog model
      // (.vo) and no _syn.v netlist.
      assertTrue(new File(out, "demo_top.vo").isFile());
      assertFalse(new File(out, "demo_top_syn.v").exists());
   }

   @Test
   public void constraintFileChoiceIsKeptOnReopeningAndOkKeepsTheUntickedBox() throws Exception
   {
      // The constraint files go in ip/flowmanager/const_files, beside the lib directory given with
      // -lib_dir. The two files there must give the combo box exactly two items.
      File lib = tmp.newFolder("ip", "lib");
      write(new File(tmp.getRoot(), "ip/flowmanager/const_files/fast.tcl"), "set_global_assignment -name FMAX_REQUIREMENT 200MHz\n");
      write(new File(tmp.getRoot(), "ip/flowmanager/const_files/slow.tcl"), "set_global_assignment -name FMAX_REQUIREMENT 50MHz\n");
      File out = new File(tmp.getRoot(), "constraints");
      // An empty debug.txt in the lib directory, together with -debug:0, is expected to produce
      // the iptb_debug/flowmanager_d.txt checked at the end.
      write(new File(lib, "debug.txt"), "");
      Iptb iptb = Iptb.start("-wizard:flowmanager", "-no_lib", "-n", "-debug:0", "-lib_dir:" + lib, "-core_dir:" + new File("target").getAbsolutePath(),
                             new File(out, "demo_top.v").getPath());
      Window main = Iptb.window("Demo Core v1.0");
      Iptb.task(main, "constraints");
      Window w = Iptb.window("Constraints - Demo Core");
      final JComboBox files = Iptb.find(w, JComboBox.class).get(0);
      assertEquals(2, files.getItemCount());
      Iptb.click(w, "Generate Constraint File (Select file in following Combo Box)");
      // the first listed file is selected: choose the other
      onEdt(new Runnable() { public void run() { files.setSelectedIndex(1 - files.getSelectedIndex()); } });
      // The item text names the file and its directory, as "fast.tcl [<dir>]". The final assertion
      // rebuilds this form from the saved path.
      String chosen = files.getSelectedItem().toString();
      Iptb.click(w, "Ok");
      Iptb.closed(w);
      // Reopens the dialog twice. Cancel must keep the earlier choice, and Ok after clicking the
      // box a second time must keep the choice with the box unticked, so the saved enabled is "0".
      for (String leave : new String[] {"Cancel", "Ok"})
      {
         Iptb.task(main, "constraints");
         w = Iptb.window("Constraints - Demo Core");
         // files is still the combo box found on the first opening, so the reopened dialog must
         // reuse that widget for this check to see the kept selection.
         assertEquals(chosen, files.getSelectedItem().toString());
         if (leave.equals("Ok"))
            Iptb.click(w, "Generate Constraint File (Select file in following Combo Box)");
         Iptb.click(w, leave);
         Iptb.closed(w);
         assertFalse(w.isShowing());
      }
      Iptb.task(main, "generate");
      Iptb.click(Iptb.window("Generate - Demo Core"), "Exit");
      assertEquals(4, iptb.exitCode());

      File instance = new File(out, "demo_top.xml");
      assertEquals("0", value(instance, "NAMESPACE constraints/PRIVATE enabled"));
      assertEquals("flowmanager", value(instance, "NAMESPACE constraints/PRIVATE module"));
      File saved = new File(value(instance, "NAMESPACE constraints/PRIVATE constraint_file"));
      // Rebuilds the item text from the saved file path: "/x/const_files/slow.tcl" gives "slow.tcl
      // [/x/const_files]".
      assertEquals(chosen, saved.getName() + " [" + saved.getParent() + "]");
      assertTrue(new File(out, "iptb_debug/flowmanager_d.txt").isFile());
   }

   /**
    * The 120 s timeout bounds the run of a Tcl script that prints 5000 lines.
    */
   @Test(timeout = 120000)
   public void quartusScriptWithoutAHandlerEndsWhateverItPrints() throws Exception
   {
      File script = new File(tmp.getRoot(), "report.tcl");
      write(script, "for {set i 0} {$i < 5000} {incr i} { puts \"Info: line $i of a long report\" }\n");
      Iptb iptb = Iptb.start("-wizard:flowmanager", "-no_lib", "-n", QUARTUS, new File(tmp.getRoot(), "report/demo_top.v").getPath());
      Iptb.window("Demo Core v1.0");
      // With a null handler the call must still return, and with 0.
      assertEquals(0, iptb.flowManager().runQuartusTcl(script.getPath(), tmp.getRoot(), null));
      // Closing the main window ends the session, which is expected to return 2.
      iptb.main.close();
      assertEquals(2, iptb.exitCode());
   }

   @Test
   public void quartusErrorIsTheWorkersFirstErrorAndFailsTheGeneration() throws Exception
   {
      // A core with simgen and greybox workers whose netlist lists missing.v, a file Quartus can't
      // find.
      File core = Iptb.coreJar(tmp.newFolder("cores", "testcore"), "testcore",
         "MEGACORE {\n title = \"Test Core\"; version = \"2.0\"; format_version = \"120\";\n"
         + " PLUGIN_SECTION { PLUGIN simgen { class = \"altera.ipbu.flowmanager.defaultworkerpack.DefaultSimgenPlugin\"; }\n"
         + "  PLUGIN greybox { class = \"altera.ipbu.flowmanager.defaultworkerpack.DefaultGreyboxPlugin\"; parameterization = \"\"; } }\n"
         + " NETLIST_SECTION { STATIC_SECTION { FILES { FILE missing.v { location = \"2\"; } } } }\n}\n");
      // Each pass enables one worker through its PRIVATE. Both must fail the generation with the
      // same Quartus error.
      for (String[] run : new String[][] {{"simgen", "-simgen_enable.enabled:1"}, {"greybox", "-greybox.gb_enabled:1"}})
      {
         File out = tmp.newFolder("failed-" + run[0]);
         Iptb iptb = Iptb.start("-wizard_file:" + core, "-no_lib", "-n", "-silent", QUARTUS, run[1], "-devicefamily:Stratix",
                                new File(out, "test_top.v").getPath());
         assertEquals(-1, iptb.exitCode());
         // The synchronizer is expected to end with status 103. The worker's private m_szErrorText
         // is then read by reflection and must hold the "Can't find design file" error line.
         assertEquals(103, iptb.flowManager().getPluginSynchronizer().getStatus());
         Object plugin = iptb.flowManager().getPluginSynchronizer().getPlugin(run[0]);
         Field error = plugin.getClass().getDeclaredField("m_szErrorText");
         error.setAccessible(true);
         assertTrue((String)error.get(plugin), ((String)error.get(plugin)).matches("Error: Can't find design file .*/missing.v"));
      }
      // a model that can't be moved to the DSP Builder directory fails the generation too
      assertEquals(-1, Iptb.start("-wizard:flowmanager", "-no_lib", "-n", "-silent", QUARTUS, "-add_files:0", "-dsp_builder_dir:" + new File(tmp.getRoot(), "none"),
                                  new File(tmp.getRoot(), "dsp/demo_top.v").getPath()).exitCode());
   }

   @Test
   public void projectGetsTheCoresSdcFile() throws Exception
   {
      // The core has only the add_files worker, plus gen_inst_file = 1 and a file entry
      // sdc_top.sdc with location 2.
      File core = Iptb.coreJar(tmp.newFolder("cores", "sdccore"), "sdccore",
         "MEGACORE {\n title = \"SDC Core\"; version = \"1.0\"; format_version = \"120\";\n"
         + " PLUGIN_SECTION { PLUGIN add_files { class = \"altera.ipbu.flowmanager.defaultworkerpack.DefaultAddProjectFilesPlugin\"; } }\n"
         + " NETLIST_SECTION { STATIC_SECTION { PRIVATES { PRIVATE gen_inst_file { value = \"1\"; } } FILES { FILE sdc_top.sdc { location = \"2\"; } } } }\n}\n");
      File project = tmp.newFolder("sdcproject");
      write(new File(project, "chip.qpf"), "PROJECT_REVISION = \"chip\"\n");
      File out = tmp.newFolder("sdc");
      assertEquals(4, Iptb.start("-wizard_file:" + core, "-no_lib", "-n", "-silent", QUARTUS, "-projectname:chip", "-projectpath:" + project,
                                 new File(out, "sdc_top.v").getPath()).exitCode());
      // Compared with the canonical output path, so a symbolic link in the temporary folder's path
      // does not change the expected text.
      assertTrue(GenerationIT.read(new File(project, "chip.qsf")).contains("-name SDC_FILE " + out.getCanonicalPath() + "/sdc_top.sdc"));
   }
}
