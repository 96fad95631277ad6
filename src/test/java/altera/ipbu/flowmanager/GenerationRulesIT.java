/*
 * Generates a test core from a jar that Iptb.coreJar builds out of the CORE text. Every plugin in
 * that core is a RecordingGenerator. A single silent run in generateOnce fills the shared out
 * folder, and the order, pin-plan and reopening tests inspect that run. The other tests start
 * their own runs in fresh folders to cover a worker's sequence override, a failing worker, a
 * failing task and an instance of another core.
 */
package altera.ipbu.flowmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Silent generations of a test core whose workers write the HDL file and a pin plan: the rules generation rests on;
 * and its task list, where one plugin fails.
 */
public class GenerationRulesIT
{
   @ClassRule
   public static TemporaryFolder tmp = new TemporaryFolder();
   static File core;
   static File out;

   /**
    * Three plugins share the RecordingGenerator class. broken is not a worker (plugin_worker 0)
    * but has a task, and first gets worker sequence 1. The port hidden is not pulled out, and q is
    * 4 bits wide.
    */
   static final String CORE = "MEGACORE {\n title = \"Test Core\"; version = \"2.0\"; format_version = \"120\";\n"
      + " PLUGIN_SECTION {\n"
      + "  PLUGIN hdl_generator { class = \"altera.ipbu.flowmanager.RecordingGenerator\"; }\n"
      + "  PLUGIN broken { class = \"altera.ipbu.flowmanager.RecordingGenerator\"; plugin_worker = \"0\"; crash = \"1\"; TASK \"Broken\" { } }\n"
      + "  PLUGIN first { class = \"altera.ipbu.flowmanager.RecordingGenerator\"; plugin_worker_sequence = \"1\"; }\n }\n"
      + " NETLIST_SECTION { STATIC_SECTION {\n"
      + "  PRIVATES { NAMESPACE parameterization { PRIVATE width { value = \"8\"; } } }\n"
      + "  PORTS { PORT clk { direction = \"input\"; } PORT hidden { direction = \"input\"; pulled_out = \"0\"; }\n"
      + "          PORT q { direction = \"output\"; width = \"4\"; } } } }\n}\n";

   /**
    * Arrays.copyOf pads the four fixed arguments with nulls up to 4 + args.length, and arraycopy
    * then fills those slots. The extra options therefore follow the variation path test_top.v.
    */
   static Iptb generate(File dir, String... args) throws Exception
   {
      String[] all = Arrays.copyOf(new String[] {"-wizard_file:" + core.getPath(), "-no_lib", "-silent", new File(dir, "test_top.v").getPath()},
                                   4 + args.length);
      System.arraycopy(args, 0, all, 4, args.length);
      return Iptb.start(all);
   }

   @BeforeClass
   public static void generateOnce() throws Exception
   {
      // The folder must be named after the core: coreJar stores wizard.ptf under a path built from
      // the name testcore.
      File coreDir = tmp.newFolder("cores", "testcore");
      core = Iptb.coreJar(coreDir, "testcore", CORE);
      out = tmp.newFolder("out");
      // This width-16 generation is the output that the pin-plan and reopening tests read. The
      // test's only check on RecordingGenerator.started covers the order of its first two entries.
      assertEquals(4, generate(out, "-n", "-parameterization.width:16").exitCode());
   }

   @Test
   public void workersStartInTheirWorkerSequence()
   {
      // first has sequence 1 and so must precede hdl_generator, even though the PTF lists it after
      // hdl_generator.
      assertEquals(Arrays.asList("first", "hdl_generator"), RecordingGenerator.started.subList(0, 2));
   }

   @Test
   public void sequenceCountsOnlyTheWorkersThatCanWork() throws Exception
   {
      File dir = tmp.newFolder("sequence");
      // Sequence 6 is larger than the number of workers, and the run must still generate and exit
      // with 4.
      assertEquals(4, generate(dir, "-n", "-first.plugin_worker_sequence:6").exitCode());
      assertTrue(new File(dir, "test_top.v").isFile());
   }

   @Test
   public void taskThatFailsLeavesTheOtherTasksWorking() throws Exception
   {
      // No -silent here, so the main window opens and its tasks can be clicked one after another.
      Iptb iptb = Iptb.start("-wizard_file:" + core.getPath(), "-no_lib", "-n", new File(tmp.newFolder("tasks"), "test_top.v").getPath());
      Window main = Iptb.window("Test Core");
      Iptb.task(main, "broken");
      // After the broken task, the license task must still open its Licensing window.
      Iptb.task(main, "license");
      Iptb.window("Licensing - Test Core");
      // Closing the main window instead of generating is expected to end the run with code 2.
      iptb.main.close();
      assertEquals(2, iptb.exitCode());
   }

   @Test
   public void pinPlanKeepsOnlyThePulledOutPorts() throws Exception
   {
      String ppf = GenerationIT.read(new File(out, "test_top.ppf"));
      // q is 4 bits wide, so its pin name carries the range 3..0. The ppf text is the failure
      // message of each assertion.
      assertTrue(ppf, ppf.contains("variation_name=\"test_top\"") && ppf.contains("<pin name=\"q[3..0]\""));
      assertTrue(ppf, ppf.contains("<pin name=\"clk\" description=\"clock &amp; reset\" direction=\"input\" />"));
      // hidden has pulled_out 0, so it must not appear anywhere in the pin plan.
      assertFalse(ppf, ppf.contains("hidden"));
   }

   @Test
   public void reopeningReadsTheInstanceDataBackFromTheHdlFile() throws Exception
   {
      String hdl = GenerationIT.read(new File(out, "test_top.v"));
      assertTrue(hdl, hdl.contains("//@Altera, IP Toolbench@") && hdl.contains("//Retrieval info: "));
      // The out folder holds no test_top.xml, so a later run can only find its saved data in the
      // HDL file.
      assertFalse(new File(out, "test_top.xml").exists());

      // No -n and no width option: the value 16 must come back from the retrieval info of
      // test_top.v.
      assertEquals(4, generate(out).exitCode());
      hdl = GenerationIT.read(new File(out, "test_top.v"));
      assertTrue(hdl, hdl.contains("//Retrieval info:      <PRIVATE name = \"width\" type=\"string\"  value=\"16\" />"));
   }

   @Test
   public void failingWorkerLeavesTheErrFileAndStatus103() throws Exception
   {
      File dir = tmp.newFolder("failed");
      // The fail option on first makes that worker fail. The run must exit with -1, leave
      // test_top.v.err and not write test_top.v.
      Iptb iptb = generate(dir, "-n", "-first.fail:1");
      assertEquals(-1, iptb.exitCode());
      assertEquals(103, iptb.flowManager().getPluginSynchronizer().getStatus());
      assertTrue(new File(dir, "test_top.v.err").isFile());
      assertFalse(new File(dir, "test_top.v").exists());
   }

   @Test
   public void instanceOfAnotherCoreEndsTheSilentRunWithTwo() throws Exception
   {
      File dir = tmp.newFolder("other");
      FileWriter w = new FileWriter(new File(dir, "test_top.xml"));
      // The XML's title, Other Core, does not match Test Core, so a non-new run on this folder is
      // expected to end with 2.
      w.write("<?xml version=\"1.0\"?>\n<MEGACORE title=\"Other Core\" version=\"1.0\"><NETLIST_SECTION/></MEGACORE>\n");
      w.close();
      assertEquals(2, generate(dir).exitCode());
   }
}
