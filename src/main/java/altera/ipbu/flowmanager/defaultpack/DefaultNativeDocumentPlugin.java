/*
 * Makes a document available as a local file and opens it with an external program when activated.
 * plugin_initialize resolves data_source to a path and stores it through setURL. When no file
 * exists under the core directory, it copies remote, core-relative or jar content into the temp
 * directory first. plugin_activate hands that path to the Windows shell or to the browser named in
 * the settings plugin section.
 */
package altera.ipbu.flowmanager.defaultpack;

import altera.ipbu.flowbase.FlowConstants;
import altera.ipbu.flowbase.LinkJNI;
import altera.ipbu.flowbase.StaticValues;
import altera.ipbu.flowbase.exceptions.EntryNotFoundException;
import altera.ipbu.flowbase.netlist.NetlistPrivateInterface;
import altera.ipbu.flowbase.plugin.BasePluginUIInterfaceObject;

import java.io.File;
import java.net.URL;

import javax.swing.JOptionPane;

public class DefaultNativeDocumentPlugin extends BasePluginUIInterfaceObject
{
	String m_szURL = null;

	protected static String DATASOURCE_KEY = "data_source";
	private static final String IPTOOLBENCH_PDFVIEWER = "iptb_pdfviewer";

	protected void setURL(String szDocument)
	{
		m_szURL = new String(szDocument);
		if(FlowConstants.isDebugIntermidate())
			System.out.println("MSG DNDP-1: "+szDocument);
	}

	protected String getURL()
	{
		return m_szURL;
	}

	protected void plugin_initialize() throws Exception
	{
		{
			String szDocument = getStringParamValue(DATASOURCE_KEY, null);
			String szPath;

			// An existing file under the core directory is used in place; anything else is copied.
			File f = new File(FLOW_MANAGER().getCoreDirectory()+FlowConstants.FILE_SEPARATOR+szDocument);
			if(!f.exists())
			{
				URL docurl = null;

				try
				{
					// The name is tried as a URL first, then as a core file path turned into a
					// URL. If both fail, the jar is tried below.
					docurl = new URL(szDocument);
				}
				catch(Exception e1)
				{
					try
					{
						docurl = new URL(OBJBASE().getCoreFilePath(szDocument));
					}
					catch(Exception e2)
					{
						docurl = null;
					}
				}

				String docName = StaticValues.getFullFileName(szDocument);
				// The separator is added only when TEMP_DIR lacks a trailing one. For example,
				// /tmp with guide.pdf gives /tmp/guide.pdf, and /tmp/ gives the same.
				String lastChar = FlowConstants.TEMP_DIR.substring(FlowConstants.TEMP_DIR.length() - 1,FlowConstants.TEMP_DIR.length());

				szPath = FlowConstants.TEMP_DIR + (lastChar.equals(FlowConstants.FILE_SEPARATOR) ? "":FlowConstants.FILE_SEPARATOR) + docName;

				byte[] buffer;
				if(docurl!=null)
				{
					try
					{
						StaticValues.serializeStream(docurl.openStream(),szPath);
					}
					catch(Exception e)
					{
						e.printStackTrace(System.err);
						// A failed download is reported as a missing entry instead of the
						// underlying I/O error.
						EntryNotFoundException.throwEntryNotFoundException(szDocument+" document not found!");
					}
				}
				else if((buffer=APP_RESOURCE().getResourceFromJar(szDocument))!=null)
				{
					StaticValues.serializeBuffer(buffer,szPath);
				}
				else
				{
					EntryNotFoundException.throwEntryNotFoundException(szDocument+" document not found!");
					return;
				}
			} 
			else
			{
				szPath	 = f.getAbsolutePath();
			}
			setURL(szPath);
		}
	}//plugin_initialize

	public void plugin_activate()
	{
		if(FlowConstants.isWindows())
		{
			// On Windows the shell opens the path, with the output directory as the working
			// directory.
			LinkJNI.shellExecute("open", getURL(), null, FLOW_MANAGER().getOutputDirectory(), 4);
		}
		else
		{
			NetlistPrivateInterface plugin = PRIVATES().getPluginPrivateSection("quartus_settings");
			if (plugin == null) {
				FLOW_MANAGER().reportError("Could not load quartus settings - missing quartus_settings plugin", JOptionPane.ERROR_MESSAGE, false);
				return;
			} else {
				// none is the default when no browser is configured, and it stops activation with
				// an error.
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
  			
 			File projectPath = new File(FLOW_MANAGER().getProjectDirectory());

				try
				{
					String address = getURL();
					if(!StaticValues.isURL(address))
					{
						// Local paths are turned into file URLs before they are passed to the
						// browser.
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
		}

		// Reached after a launch or a launch failure, but not after the settings errors that
		// return early.
		setActive(false);
	}
}//DefaultNativeDocumentPlugin
