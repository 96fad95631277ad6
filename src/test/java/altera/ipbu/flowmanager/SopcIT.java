/*
 * Runs the demo core in SOPC Builder mode against a system PTF that each test builds, then reads
 * the PTF files the run rewrote through the type-2 data wrapper. Each test writes a system holding
 * a cpu module and a demo_top module with a body it chooses. It starts Iptb with -system_ptf and
 * -target_module:demo_top and expects exit code 4. The checks cover the demo_top module, the cpu
 * module, and the class.ptf written under <core name>/ next to the system file.
 */
package altera.ipbu.flowmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import altera.ipbu.flowbase.flowmanager.UserDataInterface;
import altera.ipbu.flowbase.flowmanager.UserDataInterfaceExtension;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.TreeSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The demo core run by SOPC Builder (-sopc) on a hand-made system PTF that holds its module, demo_top.
 */
public class SopcIT
{
   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();

   /**
    * Path of the width parameter inside a module section, where the module keeps the wizard's
    * instance data under WIZARD_SCRIPT_ARGUMENTS.
    */
   static final String WIDTH = "WIZARD_SCRIPT_ARGUMENTS/MEGACORE/NETLIST_SECTION/STATIC_SECTION/PRIVATES/NAMESPACE parameterization/PRIVATE width/value";

   /** Writes the system PTF, with that text in the module section. */
   File system(String module) throws Exception
   {
      // newFolder fails if "system" already exists, so each test can call system() only once.
      File ptf = new File(tmp.newFolder("system"), "demo_system.ptf");
      FileWriter w = new FileWriter(ptf);
      w.write("SYSTEM demo_system {\n MODULE cpu { class = \"cpu\"; }\n MODULE demo_top {\n" + module + " }\n}\n");
      w.close();
      return ptf;
   }

   static UserDataInterface read(File ptf) throws Exception
   {
      UserDataInterfaceExtension data = new UserDataInterfaceExtension(2, null);
      data.setDataSource(ptf.getPath());
      data.initialize();
      return data;
   }

   @Test
   public void silentGenerationWritesClassPtfAndUpdatesTheModule() throws Exception
   {
      // Both sections carry disable_section = "1". After generation the module must have neither
      // of them.
      File ptf = system("SIMULATION { disable_section = \"1\"; } DEBUG { disable_section = \"1\"; }");
      assertEquals(4, Iptb.start("-wizard:flowmanager", "-no_lib", "-silent", "-sopc", "-generate", "-system_ptf:" + ptf,
                                 "-target_module:demo_top", "-class_ptf.plugin_worker:1", "-parameterization.width:16").exitCode());
      UserDataInterface module = read(ptf).get_child_by_path("SYSTEM/MODULE demo_top");
      assertEquals("16", module.get_data_by_path(WIDTH));
      assertEquals("1", module.get_data_by_path("SYSTEM_BUILDER_INFO/registered"));
      assertEquals("inout", module.get_data_by_path("PORT_WIRING/PORT io/direction"));
      assertEquals("8", module.get_data_by_path("PORT_WIRING/PORT d/width"));
      assertNull(module.get_child_by_path("SIMULATION"));
      assertNull(module.get_child_by_path("DEBUG"));
      UserDataInterface classPtf = read(new File(ptf.getParentFile(), "flowmanager/class.ptf"));
      assertEquals("16", classPtf.get_data_by_path("CLASS flowmanager/MODULE_DEFAULTS/WIZARD_SCRIPT_ARGUMENTS/width"));
      assertEquals("flowmanager", classPtf.get_data_by_path("CLASS flowmanager/MODULE_DEFAULTS/class"));
   }

   @Test
   public void classPtfKeepsOnlyThePortsOfTheModel() throws Exception
   {
      // The class_ptf section lists ports a, gone and b, while the netlist has only a and b. The
      // written class.ptf must keep a and b with the directions from the netlist and drop gone.
      File core = Iptb.coreJar(tmp.newFolder("cores", "sopccore"), "sopccore", "MEGACORE { title = \"Sopc Core\"; format_version = \"120\";\n"
         + " PLUGIN_SECTION { PLUGIN class_ptf { class = \"altera.ipbu.flowmanager.defaultworkerpack.DefaultClassPTFGenerator\";\n"
         + "  SOPC_BUILDER { MODULE_DEFAULTS { } PORT_WIRING { PORT a { } PORT gone { } PORT b { } } } } }\n"
         + " NETLIST_SECTION { STATIC_SECTION { PORTS { PORT a { direction = \"input\"; } PORT b { direction = \"output\"; } } } } }");
      File ptf = system("");
      assertEquals(4, Iptb.start("-wizard_file:" + core, "-no_lib", "-silent", "-sopc", "-generate", "-system_ptf:" + ptf,
                                 "-target_module:demo_top").exitCode());
      UserDataInterface wiring = read(new File(ptf.getParentFile(), "sopccore/class.ptf")).get_child_by_path("CLASS sopccore/PORT_WIRING");
      assertEquals("input", wiring.get_data_by_path("PORT a/direction"));
      assertNull(wiring.get_child_by_path("PORT gone"));
      assertEquals("output", wiring.get_data_by_path("PORT b/direction"));
   }

   @Test
   public void withoutGenerateFinishSavesTheSystemAndExitsWithFour() throws Exception
   {
      File ptf = system("WIZARD_SCRIPT_ARGUMENTS { MEGACORE { title = \"Demo Core\"; NETLIST_SECTION { STATIC_SECTION { PRIVATES {\n"
                        + " NAMESPACE parameterization { PRIVATE width { value = \"20\"; } } } } } } }");
      // Without -generate the wizard opens. The serializer task then saves the system and ends the
      // run with 4.
      Iptb iptb = Iptb.start("-wizard:flowmanager", "-no_lib", "-sopc", "-system_ptf:" + ptf, "-target_module:demo_top");
      assertEquals(new TreeSet<String>(Arrays.asList("About this Core", "Documentation", "Step 1: Parameterize", "Constraints", "UI Editor", "Finish", "Licensing")),
                   Iptb.steps(Iptb.window("Demo Core v1.0")));
      Iptb.task(Iptb.window("Demo Core v1.0"), "serializer");
      assertEquals(4, iptb.exitCode());
      // Width 20 from the module's existing WIZARD_SCRIPT_ARGUMENTS must survive the save, the cpu
      // module must be kept, and no demo_top.html must be written.
      assertEquals("20", read(ptf).get_child_by_path("SYSTEM/MODULE demo_top").get_data_by_path(WIDTH));
      assertEquals("cpu", read(ptf).get_data_by_path("SYSTEM/MODULE cpu/class"));
      assertFalse(new File(ptf.getParentFile(), "demo_top.html").exists());
   }
}
