/*
 * Example host that stands in for the MegaWizard Plug-In Manager's part: it launches IP Toolbench with itself as the
 * termination handler, prints the generation messages IP Toolbench sends it and ends with IP Toolbench's exit code.
 * Run it as README.md says, with the arguments of a normal start, e.g. -parameterization.megawizard2:1 -hide_splash.
 */
import altera.ipbu.flowmanager.FlowManagerMain;
import altera.ipbu.launcher.IPClassLoader;
import altera.ipbu.launcher.IPToolbenchController;
import altera.ipbu.launcher.IPToolbenchGenerationMsg;

import java.io.PrintStream;

public class MW2Host implements IPToolbenchController, IPToolbenchGenerationMsg
{
   // the console, kept before IP Toolbench takes over System.out
   private final PrintStream console = System.out;

   public void receiveGenerateTimeMessages(String message)
   {
      console.println("MegaWizard: " + message);
   }

   public void terminate(int exitCode)
   {
      console.println("MegaWizard: IP Toolbench ended with " + exitCode);
      System.exit(exitCode);
   }

   public static void main(String[] args) throws Exception
   {
      IPClassLoader.CLASS_LOADER = new IPClassLoader();
      FlowManagerMain.iptb_main(args, new MW2Host());
   }
}
