package altera.ipbu.flowmanager;

import altera.ipbu.flowbase.plugin.BasePluginWorkerObject;

import java.io.File;
import java.io.FileWriter;
import java.util.List;
import java.util.Vector;

/**
 * A core's worker for the tests: records the order the workers start in; as hdl_generator it writes the variation
 * file and a pin plan into the project directory, as a core's HDL generator does; with fail = 1 it fails with an exception that has no message, with crash = 1 as a plugin whose library is missing.
 */
public class RecordingGenerator extends BasePluginWorkerObject
{
   /**
    * Static, so entries from earlier runs in the same JVM stay until a test clears them.
    */
   static final List<String> started = new Vector<String>();

   protected void plugin_start() throws Exception
   {
      started.add(getPluginId());
      if (getBooleanParamValue("fail", false))
         throw new Exception();
      if (getBooleanParamValue("crash", false))
         throw new NoClassDefFoundError("a library of the core's plugin");
      if (getPluginId().equals("hdl_generator"))
      {
         String top = FLOW_MANAGER().getNetlistTop();
         write(top + ".v", "module " + top + "(clk, q);\nendmodule\n");
         // The ampersand is escaped as &amp; to keep the pin plan well-formed XML.
         write(top + ".ppf", "<?xml version=\"1.0\"?>\n<pinplan><global></global><block name=\"core\">"
            + "<pin name=\"clk\" description=\"clock &amp; reset\" direction=\"input\"/><pin name=\"hidden\" direction=\"input\"/></block></pinplan>\n");
      }
   }

   private void write(String name, String text) throws Exception
   {
      FileWriter w = new FileWriter(new File(FLOW_MANAGER().getProjectDirectory(), name));
      w.write(text);
      w.close();
   }
}
