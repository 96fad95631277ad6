/*
 * Checks generating the demo core's variation three ways, each with the parameter width set to 12
 * and each expected to end with exit code 4. The first run is in-process through the Iptb harness:
 * it clicks the generate task and then Exit. The second launches the packaged jar as a child
 * process. The third runs under a MegaWizard host that collects the generation messages. The
 * helpers width and read inspect the files each run leaves in a fresh temporary out directory.
 */
package altera.ipbu.flowmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import altera.ipbu.flowbase.flowmanager.UserDataInterfaceExtension;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.TreeSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Generating the demo core's variation: from the Generate step, silently from the command line, and under the
 * MegaWizard Plug-In Manager.
 */
public class GenerationIT
{
   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();

   /**
    * Reads the width private back from a generated instance XML file: it points a
    * UserDataInterfaceExtension at the file, initializes it, then looks up the value by a
    * slash-separated path from MEGACORE down to PRIVATE width/value.
    */
   static String width(File instance) throws Exception
   {
      UserDataInterfaceExtension data = new UserDataInterfaceExtension(3, null);
      data.setDataSource(instance.getPath());
      data.initialize();
      return data.get_data_by_path("MEGACORE/NETLIST_SECTION/STATIC_SECTION/PRIVATES/NAMESPACE parameterization/PRIVATE width/value");
   }

   /**
    * Decodes the whole file with the platform's default charset; other test classes reuse it to
    * read HDL files and debug logs.
    */
   static String read(File file) throws Exception
   {
      return new String(Files.readAllBytes(file.toPath()));
   }

   @Test
   public void generateStepWritesTheVariationFilesAndExitEndsWithFour() throws Exception
   {
      File out = new File(tmp.getRoot(), "out");
      // The -n option, the width override and the variation path demo_top.v place every output in
      // out, which does not exist before the run.
      Iptb iptb = Iptb.start("-wizard:flowmanager", "-no_lib", "-n", "-parameterization.width:12", new File(out, "demo_top.v").getPath());
      Iptb.task(Iptb.window("Demo Core v1.0"), "generate");
      Iptb.click(Iptb.window("Generate - Demo Core"), "Exit");
      assertEquals(4, iptb.exitCode());
      // Both sides are TreeSets, so the listing order of out does not matter, but any extra or
      // missing entry fails the test.
      assertEquals(new TreeSet<String>(Arrays.asList("demo_top.html", "demo_top.qip", "demo_top.xml", "flowmanager-library")),
                   new TreeSet<String>(Arrays.asList(out.list())));
      assertEquals("12", width(new File(out, "demo_top.xml")));
      assertTrue(read(new File(out, "demo_top.html")).contains("<TD>demo_top</TD>"));
      assertTrue(read(new File(out, "demo_top.qip")).contains("demo_top.html"));
   }

   /**
    * Runs the jar as a separate JVM, resolving target/flowmanager.jar against the working
    * directory. It returns the child's exit status once the child ends.
    */
   static int launch(String... args) throws Exception
   {
      // the README's start command, run in the project directory
      String[] command = {new File(System.getProperty("java.home"), "bin/java").getPath(), "-jar", "target/flowmanager.jar",
                          "-wizard:flowmanager", "-no_lib", "-silent"};
      // Appends args after the six fixed options. For example, launch("x.v") gives a seven-element
      // array whose last element, at index 6, is x.v.
      String[] all = Arrays.copyOf(command, command.length + args.length);
      System.arraycopy(args, 0, all, command.length, args.length);
      // inheritIO sends the child's output to the test's console, and waitFor blocks until the
      // child exits.
      return new ProcessBuilder(all).inheritIO().start().waitFor();
   }

   @Test
   public void silentRunGeneratesAndASecondRunWithoutNewKeepsTheSavedValues() throws Exception
   {
      File out = new File(tmp.getRoot(), "out");
      String variation = new File(out, "demo_top.v").getPath();
      assertEquals(4, launch("-n", "-verbose", "-parameterization.width:12", variation));
      assertEquals("12", width(new File(out, "demo_top.xml")));
      assertTrue(new File(out, "demo_top.qip").isFile() && new File(out, "demo_top.html").isFile());

      // Without -n and without a width option, the second run must take width 12 from the saved
      // demo_top.xml.
      assertEquals(4, launch(variation));
      assertEquals("12", width(new File(out, "demo_top.xml")));
   }

   @Test
   public void megaWizardHostGetsTheGenerationPanelAndItsMessages() throws Exception
   {
      Iptb.MegaWizard host = new Iptb.MegaWizard();
      // megawizard2:1 switches the parameterization plugin into MegaWizard mode, and -hide_splash
      // suppresses the splash window.
      host.run("-wizard:flowmanager", "-no_lib", "-n", "-hide_splash", "-parameterization.megawizard2:1",
               new File(tmp.getRoot(), "out/demo_top.v").getPath());
      Iptb.task(Iptb.window("Demo Core v1.0"), "generate");
      Iptb.click(Iptb.window("Generation - Demo 1.0"), "Exit");
      assertEquals(4, host.exitCode());
      // Passes the collected messages as the failure text so a mismatch shows what the host did
      // receive.
      assertTrue(host.messages.toString(), host.messages.containsAll(Arrays.asList("Variation name : demo_top", "Generation successful.")));
   }
}
