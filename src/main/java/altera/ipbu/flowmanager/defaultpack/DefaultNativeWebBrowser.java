/*
 * Variant of the native document plugin that passes its data_source to a browser without copying
 * it. plugin_initialize keeps the name as given unless a file or directory of that name exists
 * under the core directory, in which case the absolute path is used. plugin_activate then opens it
 * like the parent, but also refuses a configured browser path that does not exist.
 */
package altera.ipbu.flowmanager.defaultpack;

import altera.ipbu.flowbase.FlowConstants;
import altera.ipbu.flowbase.LinkJNI;
import altera.ipbu.flowbase.StaticValues;
import altera.ipbu.flowbase.netlist.NetlistPrivateInterface;

import java.io.File;

import javax.swing.JOptionPane;

public class DefaultNativeWebBrowser extends altera.ipbu.flowmanager.defaultpack.DefaultNativeDocumentPlugin
{
	protected void plugin_initialize() throws Exception
	{
		String szHelp = getStringParamValue(DATASOURCE_KEY, null);

		File tmpFile = new File(FLOW_MANAGER().getCoreDirectory()+FlowConstants.FILE_SEPARATOR+szHelp);

		// A URL, or any name not found under the core directory, is kept unchanged and later
		// opened as given.
		if(tmpFile.exists())
		{
			if(tmpFile.isFile()||tmpFile.isDirectory())
			{
				szHelp = tmpFile.getAbsolutePath();
			}
		}
		setURL(szHelp);
	}

	public void plugin_activate()
	{
		if(FlowConstants.isWindows())
		{
			LinkJNI.shellExecute("open", getURL(), null, FLOW_MANAGER().getOutputDirectory(), 4);
		}
		else
		{
			NetlistPrivateInterface plugin = PRIVATES().getPluginPrivateSection("quartus_settings");
			if (plugin == null) {
				FLOW_MANAGER().reportError("Could not load quartus settings - missing quartus_settings plugin", JOptionPane.ERROR_MESSAGE, false);
				return;
			}
			String browser = plugin.getStringValue("WEB_BROWSER", "none");
			if (browser.equals("none")) {
				FLOW_MANAGER().reportError("No web browser has been set up for " +
								"use with Quartus II software -- specify a web browser\n" +
								"in the Internet Connectivity page of the Options dialog box (Tools menu).  After configuring\n" + 
								"a web browser, you must restart the MegaWizard interface for the change to take effect.", JOptionPane.ERROR_MESSAGE, false);
				return;
			} else if (FlowConstants.isDebugComplete()) {
	  				System.out.println("MSG DNDV-01: browser is " + browser);
			}
			File file = new File(browser);
			// The configured browser must be an existing path, unlike in the parent, which passes
			// it straight to exec.
			if (file.exists() == false) {
				FLOW_MANAGER().reportError("A non-existent web browser valid has been configured for " +
								"use with Quartus II software -- specify a web browser\n" +
								"in the Internet Connectivity page of the Options dialog box (Tools menu).  After configuring\n" + 
								"a web browser, you must restart the MegaWizard interface for the change to take effect.", JOptionPane.ERROR_MESSAGE, false);
				return;
			}
  			
 			File projectPath = new File(FLOW_MANAGER().getProjectDirectory());

			try
			{
				String address = getURL();
				if(!StaticValues.isURL(address))
				{
					//local path to URL
					address = new File(address).toURL().toExternalForm();
				}
				String[] cmd = new String[] { browser, address };
				Runtime.getRuntime().exec(cmd);
			}
			catch (Exception e)
			{
				FLOW_MANAGER().reportError("Failed to launch native web browser: " + browser, JOptionPane.ERROR_MESSAGE, false);
			}
		}

		// Marks the plugin inactive after a launch attempt; the early error returns leave the
		// state unchanged.
		setActive(false);
	}
}
