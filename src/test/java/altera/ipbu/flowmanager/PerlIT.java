/*
 * Drives whole tool runs through Iptb.start with Perl plugins and checks what the Perl side leaves
 * behind. A user script's subs append lines to a log in the temporary folder, so the order of
 * plugin_initialize, pluginNotification and plugin_uninitialize can be read back after the run.
 * Each test builds its inputs in the per-test TemporaryFolder, waits on the run's exit code, then
 * asserts on files the run wrote. A finished silent generation is expected to end with 4, a failed
 * one with -1.
 */
package altera.ipbu.flowmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Perl plugins through the machine's perl: a user's -script_file script, the example core's Perl worker, and the
 * rules they rest on.
 */
public class PerlIT
{
   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();

   /**
    * Writes the text to a file of that name in the temporary folder, overwriting any earlier one,
    * and returns the file.
    */
   File write(String name, String text) throws Exception
   {
      File file = new File(tmp.getRoot(), name);
      FileWriter w = new FileWriter(file);
      w.write(text);
      w.close();
      return file;
   }

   @Test
   public void scriptFileRunsItsSubsFromStartToExitWithoutTheNativeLibrary() throws Exception
   {
      // The note sub opens this log in append mode on every call, so each call adds one line and
      // calls keep their order.
      File log = new File(tmp.getRoot(), "subs.log");
      // plugin_initialize logs the netlist top and then @INC, pluginNotification logs the sender's
      // plugin id and the code it got, and plugin_uninitialize logs the last line.
      File script = write("user.pl", "sub note { open(my $f, '>>', '" + log.getPath() + "'); print $f @_, \"\\n\"; close $f; }\n"
         + "sub plugin_initialize { my ($objbase, $plugin) = @_; note('plugin_initialize ', $objbase->getFlowManager->getNetlistTop);"
         + " note(join(' ', @INC)); }\n"
         + "sub pluginNotification { my ($from, $code) = @_; note('pluginNotification ', $from->getPluginId, ' ', $code); }\n"
         + "sub plugin_uninitialize { note('plugin_uninitialize'); }\n");
      // Two library directories joined by '+'. The check below expects them at the start of @INC
      // separated by spaces: "<tmp>/a+<tmp>/b" becomes "<tmp>/a <tmp>/b ".
      String libs = new File(tmp.getRoot(), "a").getPath() + "+" + new File(tmp.getRoot(), "b").getPath();
      Iptb iptb = Iptb.start("-wizard:flowmanager", "-n", "-silent", "-perl_lib_path:" + libs, "-script_file:" + script.getPath(),
                             new File(tmp.getRoot(), "out/demo_top.v").getPath());
      // The log is read only after the run has exited, so plugin_uninitialize has had its turn to
      // write.
      assertEquals(4, iptb.exitCode());
      List<String> subs = Files.readAllLines(log.toPath());
      assertEquals("plugin_initialize demo_top", subs.get(0));
      // The second line is @INC, checked by prefix only. The trailing space in the prefix requires
      // more entries after the two given paths.
      assertTrue(subs.get(1), subs.get(1).startsWith(libs.replace('+', ' ') + " "));
      // Checked with contains rather than a fixed index, so other lines may come between
      // initialization and uninitialization.
      assertTrue(subs.toString(), subs.contains("pluginNotification serializer 101"));
      assertEquals("plugin_uninitialize", subs.get(subs.size() - 1));
   }

   @Test
   public void secondSessionEndingLeavesThePerlOfTheFirstSessionWorking() throws Exception
   {
      // The two sessions below share this one log file.
      File log = new File(tmp.getRoot(), "subs.log");
      File script = write("user.pl", "sub note { open(my $f, '>>', '" + log.getPath() + "'); print $f @_, \"\\n\"; close $f; }\n"
         + "sub plugin_initialize { note('plugin_initialize'); }\nsub plugin_uninitialize { note('plugin_uninitialize'); }\n");
      // The first session has no -silent, so it stays open after plugin_initialize while the
      // second one runs.
      Iptb first = Iptb.start("-wizard:flowmanager", "-no_lib", "-n", "-script_file:" + script.getPath(), new File(tmp.getRoot(), "a/demo_top.v").getPath());
      // Polls up to 600 times every 100 ms, about a minute, because the log exists only once the
      // first session's plugin_initialize has written to it.
      for (int i = 0; i < 600 && !log.exists(); i++)
         Thread.sleep(100);
      // The second, silent session runs to its end while the first is still open. Its
      // plugin_uninitialize must not stop the Perl the first session still uses.
      assertEquals(4, Iptb.start("-wizard:flowmanager", "-no_lib", "-n", "-silent", "-script_file:" + script.getPath(),
                                 new File(tmp.getRoot(), "b/demo_top.v").getPath()).exitCode());
      // The first session ends only now. Its own plugin_uninitialize line can appear last only if
      // its Perl still works.
      first.flowManager().terminate(2);
      // Expected order: both initializations, then the second session's uninitialize, then the
      // first's.
      assertEquals(Arrays.asList("plugin_initialize", "plugin_initialize", "plugin_uninitialize", "plugin_uninitialize"),
                   Files.readAllLines(log.toPath()));
   }

   @Test
   public void perlWorkerOfTheExampleCoreWritesItsFileAtGeneration() throws Exception
   {
      File out = new File(tmp.getRoot(), "out");
      // Generates the counter core with width 12 through its Perl worker. The testbench must then
      // declare q as [11:0], which is width minus one down to zero.
      Iptb iptb = Iptb.start(ParameterizeIT.COUNTER, "-no_lib", "-n", "-silent", "-parameterization.width:12", new File(out, "counter_top.v").getPath());
      assertEquals(4, iptb.exitCode());
      String testbench = GenerationIT.read(new File(out, "counter_top_tb.v"));
      assertTrue(testbench, testbench.contains("wire [11:0] q;") && testbench.contains("counter_top dut (.clock(clock), .q(q));"));
   }

   @Test
   public void perlErrorFailsTheGenerationAndAMissingScriptIsReported() throws Exception
   {
      // plugin_start dies with a message, which the debug log below must carry prefixed with
      // "Perl: ".
      File script = write("broken.pl", "sub plugin_start { die \"no HDL today\\n\" }\n");
      // The core jar has two Perl plugins: noscript with no plugin_script at all, and
      // hdl_generator running the dying script.
      File core = Iptb.coreJar(tmp.newFolder("perlcore"), "perlcore", "MEGACORE { title = \"Perl Core\"; version = \"1.0\"; format_version = \"120\";\n"
         + " PLUGIN_SECTION { PLUGIN noscript { class = \"altera.ipbu.flowmanager.defaultpack.perl.DefaultPerlPlugin\"; }\n"
         + "  PLUGIN hdl_generator { class = \"altera.ipbu.flowmanager.defaultpack.perl.DefaultPerlWorkerPlugin\";"
         + " plugin_script = \"" + script.getPath() + "\"; } }\n NETLIST_SECTION { STATIC_SECTION { } }\n}\n");
      File out = new File(tmp.getRoot(), "out");
      // -debug:1 is what makes the run write iptb_debug/perlcore_d.txt in the output directory,
      // which is read below.
      Iptb iptb = Iptb.start("-wizard_file:" + core.getPath(), "-no_lib", "-n", "-silent", "-debug:1", new File(out, "top.v").getPath());
      // The failed generation ends with -1 and leaves top.v.err next to the requested top.v.
      assertEquals(-1, iptb.exitCode());
      assertTrue(new File(out, "top.v.err").isFile());
      String debug = GenerationIT.read(new File(out, "iptb_debug/perlcore_d.txt"));
      assertTrue(debug, debug.contains("No plugin_script specified for plug-in noscript"));
      assertTrue(debug, debug.contains("Perl: no HDL today"));
   }
}
