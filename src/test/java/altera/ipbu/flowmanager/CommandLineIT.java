/*
 * Starts the demo core once for the whole class and checks the run's results: privates taken from
 * the command line and from a command file, a plugin left out, the debug log and the instance file
 * written back. The four tests share the single flow manager in fm, and JUnit does not fix their
 * order, so a test that changes the netlist puts it back before it ends.
 */
package altera.ipbu.flowmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import altera.ipbu.flowbase.flowmanager.UserDataInterface;
import altera.ipbu.flowbase.flowmanager.UserDataInterfaceExtension;
import altera.ipbu.flowbase.netlist.NetlistGlobalPrivateInterface;
import altera.ipbu.flowbase.netlist.legacy.NetlistWriteablePortInterface;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.TreeSet;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * One start of the demo core with privates on the command line and in a command file, a plugin left out and
 * the debug log on.
 */
public class CommandLineIT
{
   @ClassRule
   public static TemporaryFolder tmp = new TemporaryFolder();
   static FlowManager fm;
   static File out;

   @BeforeClass
   public static void start() throws Exception
   {
      // The command file holds a comment line, an unquoted private, a quoted one ended by a
      // semicolon, a quoted one without it and a NAMESPACE block;
      // commandLineAndCommandFileSetPrivates checks each of these forms, for example width:16
      // inside the block landing in the parameterization namespace.
      File cmd = tmp.newFile("cmd.txt");
      FileWriter w = new FileWriter(cmd);
      w.write("// privates for the demo core\nmode:fast\n\"quoted:yes\";\n\"wrapped:on\"\nNAMESPACE parameterization\nwidth:16\nEND_NAMESPACE\n");
      w.close();
      out = new File(tmp.getRoot(), "out");
      // A dotted name goes to a namespace, so -simgen_enable.enabled:1 sets enabled to 1 in
      // simgen_enable, while -foo:bar sets the global private foo; -license:0 leaves the license
      // plugin out. The output folder out is the parent of the variation file demo_top.v.
      fm = Iptb.start("-wizard:flowmanager", "-no_lib", "-n", "-ptf", "-debug:1", "-license:0", "-foo:bar", "-simgen_enable.enabled:1",
                      "-cmd_file:" + cmd.getPath(), new File(out, "demo_top.v").getPath()).flowManager();
   }

   @Test
   public void commandLineAndCommandFileSetPrivates() throws Exception
   {
      NetlistGlobalPrivateInterface privates = fm.OBJBASE.getNetlist().getPrivateSection();
      assertEquals("bar", privates.getValue("foo", null));
      assertEquals("fast", privates.getValue("mode", null));
      assertEquals("yes", privates.getValue("quoted", null));
      assertEquals("on", privates.getValue("wrapped", null));
      assertEquals("16", privates.getPluginPrivateSection("parameterization").getValue("width", null));
      assertEquals("1", privates.getPluginPrivateSection("simgen_enable").getValue("enabled", null));
   }

   @Test
   public void pluginSetToZeroIsLeftOutWithItsStep() throws Exception
   {
      assertNull(fm.getPluginSynchronizer().getPlugin("license"));
      // A TreeSet is compared so the check ignores the order of the steps; the licensing step must
      // be missing from the set.
      assertEquals(new TreeSet<String>(Arrays.asList("About this Core", "Documentation", "Step 1: Parameterize", "Step 2: Set Up Simulation", "View Symbol", "Constraints", "UI Editor", "Step 3: Generate")),
                   Iptb.steps(Iptb.window("Demo Core v1.0")));
   }

   @Test
   public void debugLevelWritesTheDebugLog() throws Exception
   {
      System.out.println((Object)null);
      assertTrue(new File(out, "iptb_debug/flowmanager_d.txt").isFile());
   }

   @Test
   public void netlistIsWrittenBackToPtf() throws Exception
   {
      File instance = new File(out, "demo_top.ptf");
      // The netlist is written as an instance file and read back through a fresh
      // UserDataInterfaceExtension, so the assertions see what was written rather than the live
      // netlist.
      fm.getStateMachine().writeInstanceFile(instance.getPath());
      UserDataInterfaceExtension data = new UserDataInterfaceExtension(2, fm.OBJBASE);
      data.setDataSource(instance.getPath());
      data.initialize();
      assertEquals("Demo Core", data.get_data_by_path("MEGACORE/title"));
      assertEquals("120", data.get_data_by_path("MEGACORE/format_version"));
      UserDataInterface statics = data.get_child_by_path("MEGACORE/NETLIST_SECTION/STATIC_SECTION");
      assertEquals("8", statics.get_data_by_path("PORTS/PORT d/width"));
      assertEquals("output", statics.get_data_by_path("PORTS/PORT q/direction"));
      assertEquals("bidir", statics.get_data_by_path("PORTS/PORT io/direction"));
      assertEquals("16", statics.get_data_by_path("PRIVATES/NAMESPACE parameterization/PRIVATE width/value"));
      assertEquals("1", statics.get_data_by_path("PRIVATES/NAMESPACE simgen_enable/PRIVATE enabled/value"));

      // written again once the model has removed every port: no port stays behind
      NetlistWriteablePortInterface ports = (NetlistWriteablePortInterface)fm.OBJBASE.getNetlist().getPortSection();
      // The ports are archived under the key test and restored after the second write, so the
      // other tests, which share fm, still see them.
      ports.archive("test");
      ports.removeAllPorts();
      fm.getStateMachine().writeInstanceFile(instance.getPath());
      ports.restore("test");
      data = new UserDataInterfaceExtension(2, fm.OBJBASE);
      data.setDataSource(instance.getPath());
      data.initialize();
      assertNull(data.get_child_by_path("MEGACORE/NETLIST_SECTION/STATIC_SECTION/PORTS/PORT d"));
   }
}
