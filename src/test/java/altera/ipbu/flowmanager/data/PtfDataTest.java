/*
 * Exercises the PTF reader and writer through UserDataInterfaceExtension, where parse() feeds text
 * to a type-2 instance from memory. The tests check the written line format and byte-exact round
 * trips. They also check path lookups, where a path element matches a section by type and optional
 * id and a section path creates what is missing. Merging and an unbalanced-brace syntax error are
 * covered as well. The last test does a write-and-read round trip with type 3 and an .xml file.
 */
package altera.ipbu.flowmanager.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import altera.ipbu.flowbase.flowmanager.UserDataInterface;
import altera.ipbu.flowbase.flowmanager.UserDataInterfaceExtension;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The PTF data every part of the tool reads and writes, through the wrapper the program uses (type 2 = PTF).
 */
public class PtfDataTest
{
   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();

   /**
    * The sample holds a comment line, two duplicate jar entries, and sections with plain and
    * quoted ids (TASK "Read me"), so a round trip must keep all three.
    */
   static final String PTF = "# a comment\n"
      + "MEGACORE\n{\n   title = \"Demo Core\";\n   JAR_FILES\n   {\n      jar = \"a.jar\";\n      jar = \"b.jar\";\n   }\n"
      + "   PLUGIN_SECTION {\n      PLUGIN intro { class = \"x.Y\"; TASK \"Read me\" { type = \"config\"; } }\n"
      + "      PLUGIN docs { class = \"x.Z\"; }\n   }\n}\n";

   /**
    * Parses from an in-memory stream. The text is ASCII, so the platform charset used by getBytes
    * does not change it.
    */
   static UserDataInterface parse(String text) throws Exception
   {
      UserDataInterfaceExtension data = new UserDataInterfaceExtension(2, null);
      data.setDataSource(new ByteArrayInputStream(text.getBytes()));
      data.initialize();
      return data;
   }

   @Test
   public void writtenPtfParsesBackToTheSameTreeWithCommentsAndDuplicates() throws Exception
   {
      File file = new File(tmp.getRoot(), "a.ptf");
      parse(PTF).write_data(file.getPath());
      String written = new String(Files.readAllBytes(file.toPath()));
      // Each written line must be a lone brace, a comment, one key = "value"; entry, or a section
      // header with an optional plain or quoted id.
      for (String line : written.split("\n"))
         assertTrue("one statement per line: " + line, line.trim().matches("[{}]|#.*|\\w+ = \".*\";|\\w+( \\w+| \".*\")?"));

      // Reading the written text must give the same tree, and writing that tree again must give
      // the same bytes.
      UserDataInterface again = parse(written);
      assertTrue(again.get_child(0).is_comment());
      assertEquals("Demo Core", again.get_data_by_path("MEGACORE/title"));
      assertEquals(2, again.get_child_by_path("MEGACORE/JAR_FILES").get_child_count());
      // A path element without an id, such as TASK, matches the first section of that type.
      // get_data returns its id, here the quoted "Read me".
      assertEquals("config", again.get_data_by_path("MEGACORE/PLUGIN_SECTION/PLUGIN intro/TASK/type"));
      assertEquals("Read me", again.get_child_by_path("MEGACORE/PLUGIN_SECTION/PLUGIN intro/TASK").get_data());
      File second = new File(tmp.getRoot(), "b.ptf");
      again.write_data(second.getPath());
      assertEquals(written, new String(Files.readAllBytes(second.toPath())));
   }

   @Test
   public void pathsFindSectionsByIdAndSectionPathsCreateWhatIsMissing() throws Exception
   {
      UserDataInterface data = parse(PTF);
      assertEquals("x.Z", data.get_data_by_path("MEGACORE/PLUGIN_SECTION/PLUGIN docs/class"));
      // PLUGIN with no id finds the first plugin, intro, and returns that id.
      assertEquals("intro", data.get_child_by_path("MEGACORE/PLUGIN_SECTION/PLUGIN").get_data());
      assertNull(data.get_child_by_path("MEGACORE/PLUGIN_SECTION/PLUGIN other"));
      assertNull(data.get_data_by_path("MEGACORE/version"));

      // get_section_by_path creates PLUGIN other and its BUTTON_PANEL, whereas get_child_by_path
      // returned null for the same section above.
      UserDataInterface created = data.get_section_by_path("MEGACORE/PLUGIN_SECTION/PLUGIN other/BUTTON_PANEL");
      created.add_child_data("id", "_OK");
      assertEquals("_OK", data.get_data_by_path("MEGACORE/PLUGIN_SECTION/PLUGIN other/BUTTON_PANEL/id"));
      // PLUGIN other holds only the new BUTTON_PANEL, and PLUGIN_SECTION now has three children:
      // intro, docs and other.
      assertEquals(1, data.get_section_by_path("MEGACORE/PLUGIN_SECTION/PLUGIN other").get_child_count());
      assertEquals(3, data.get_child_by_path("MEGACORE/PLUGIN_SECTION").get_child_count());

      // add_child_data replaces an existing entry and takes a section path
      data.add_child_data("MEGACORE/title", "New");
      // NETLIST_SECTION does not exist yet and is created along the way.
      data.add_child_data("MEGACORE/NETLIST_SECTION/active_core", "top");
      assertEquals("New", data.get_data_by_path("MEGACORE/title"));
      assertEquals("top", data.get_data_by_path("MEGACORE/NETLIST_SECTION/active_core"));
   }

   @Test
   public void mergeCopiesEntriesAndSectionsIntoTheTarget() throws Exception
   {
      UserDataInterface config = parse("MEGACORE { title = \"Configured\"; PLUGIN_SECTION { PLUGIN docs { data_source = \"d.html\"; } } }");
      UserDataInterface wizard = parse(PTF);
      // merge_data copies from the receiver into its argument. Config's title replaces the
      // wizard's, data_source is added to PLUGIN docs, and docs keeps its existing class.
      config.get_child_by_path("MEGACORE").merge_data(wizard.get_child_by_path("MEGACORE"));
      assertEquals("Configured", wizard.get_data_by_path("MEGACORE/title"));
      assertEquals("d.html", wizard.get_data_by_path("MEGACORE/PLUGIN_SECTION/PLUGIN docs/data_source"));
      assertEquals("x.Z", wizard.get_data_by_path("MEGACORE/PLUGIN_SECTION/PLUGIN docs/class"));
   }

   @Test(expected = Exception.class)
   public void unbalancedSectionIsASyntaxError() throws Exception
   {
      // The closing brace is missing, so the test passes only if parse throws.
      parse("MEGACORE { title = \"x\";");
   }

   @Test
   public void xmlInstanceDataReadsBackThroughTheDomReader() throws Exception
   {
      // Without setDataSource, initialize gives an empty tree to build into.
      UserDataInterfaceExtension xml = new UserDataInterfaceExtension(3, null);
      xml.initialize();
      UserDataInterface core = xml.get_section_by_path("MEGACORE");
      core.add_child_data("title", "Demo Core");
      // One call creates the whole nested chain of sections down to PRIVATE width.
      core.get_section_by_path("NETLIST_SECTION/STATIC_SECTION/PRIVATES/NAMESPACE parameterization/PRIVATE width").add_child_data("value", "8");
      File file = new File(tmp.getRoot(), "top.xml");
      xml.write_data(file.getPath());

      UserDataInterfaceExtension back = new UserDataInterfaceExtension(3, null);
      back.setDataSource(file.getPath());
      back.initialize();
      assertEquals("Demo Core", back.get_data_by_path("MEGACORE/title"));
      assertNotNull(back.get_child_by_path("MEGACORE/NETLIST_SECTION/STATIC_SECTION/PRIVATES/NAMESPACE parameterization/PRIVATE width"));
      assertEquals("8", back.get_data_by_path("MEGACORE/NETLIST_SECTION/STATIC_SECTION/PRIVATES/NAMESPACE parameterization/PRIVATE width/value"));
   }
}
