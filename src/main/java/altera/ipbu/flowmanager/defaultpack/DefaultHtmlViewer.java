/*
 * Shows an HTML page inside the plugin frame and turns its links into plugin launches.
 * plugin_initialize finds the page, loads a stylesheet and reads the page. It then replaces each
 * numbered hook element with markup that getHtml, getHtmlFromUDI and translate2Html build from
 * plugin or wizard data. hyperlinkUpdate registers a plugin for a clicked anchor the first time
 * and activates it by name. Entries of a HIDDEN_DEVICES section are shown only when the device
 * manager does not flag their family as unlisted. Finding the ini file for that check may run an
 * external shell command, whose output is drained by two StreamGobbler threads.
 */
package altera.ipbu.flowmanager.defaultpack;

import altera.ipbu.flowbase.DATABASE;
import altera.ipbu.flowbase.FlowConstants;
import altera.ipbu.flowbase.StaticValues;
import altera.ipbu.flowbase.controls.WScrollPane;
import altera.ipbu.flowbase.flowmanager.UserDataInterface;
import altera.ipbu.flowbase.plugin.BasePluginUIInterfaceObject;
import altera.ipbu.flowmanager.defaultpack.html.IPTBHtmlDocument;
import altera.ipbu.flowmanager.defaultpack.html.IPTBHtmlEditorKit;

import com.altera.qdev.EQDevFamily;
import com.altera.qdev.EQDevFamilyBoolIface;
import com.altera.qdev.QDevManager;
import com.altera.qdev.QDevManagerFactory;

import java.awt.Cursor;
import java.awt.Dimension;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.Vector;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;

public class DefaultHtmlViewer extends BasePluginUIInterfaceObject implements HyperlinkListener
{
	/**
	 * Page location. When it is set before plugin_initialize runs, the data_source lookup is
	 * skipped.
	 */
	protected URL m_url = null;
	protected Cursor m_handCursor = new Cursor(Cursor.HAND_CURSOR);
	protected JEditorPane m_htmlPane = null;
	protected HTMLEditorKit m_htmlKit = null;

	/**
	 * Parameter naming the page to show. It is tried as a packaged resource, then as a file under
	 * the core directory, then as a literal URL.
	 */
	protected static String DATASOURCE_KEY = "data_source";

	/**
	 * Parameter giving the header image source. When present, its src, width and height are
	 * written under HEADER_IMAGE_LINK_SECTION.
	 */
	protected static String HEADER_IMAGE_KEY = "header_image";

	/**
	 * Size parameter parsed by StaticValues.getDimension, which falls back to 640 by 60.
	 */
	protected static String HEADER_IMAGE_SIZE_KEY = "header_image_size";

	/**
	 * Plugin-data path that receives the header image attributes. A hook naming the HTML level
	 * above it renders an IMAGE tag through translate2Html.
	 */
	protected static String HEADER_IMAGE_LINK_SECTION = "HEADER_IMAGE_LINK/HTML/IMAGE";

    /**
     * Parameter naming the stylesheet resource in the jar; it defaults to the bundled iptb.css.
     */
    protected static String CSS = "css";

	/**
	 * Last visibility answer. It starts false and is returned unchanged when no ini file is found
	 * or the family lookup throws.
	 */
	private boolean isDeviceFamilyVisible = false;
	
	/**
	 * Path of the ini file once found. It is kept across calls, so the external command runs only
	 * while it is still null.
	 */
	protected String iniFile = null;

	protected URL getURL()
	{
		return m_url;
	}

	protected void setURL(URL url)
	{
		m_url = url;
	}

	protected void plugin_initialize() throws Exception
	{
		if (m_url == null)
		{
			String szPage = getStringParamValue(DATASOURCE_KEY, null);

			URL url = APP_RESOURCE().getResourceURL(szPage);

			if(url == null)
			{
				// Not a packaged resource, so the name is tried as a file relative to the core
				// directory before it is treated as a URL. new URL throws MalformedURLException
				// for a plain name that is neither.
				File file = new File(FLOW_MANAGER().getCoreDirectory()+FlowConstants.FILE_SEPARATOR+szPage);
				if(file.exists() && file.isFile())
				{
					url = file.toURL();
				}
				else
					url = new URL(szPage);
			}

			setURL(url);
		}

		m_htmlPane = new JEditorPane();
		m_htmlKit = new IPTBHtmlEditorKit();
		m_htmlPane.setEditorKit(m_htmlKit);
		m_htmlPane.setEditable(false);
		m_htmlPane.setFont(DATABASE.BROWSER_FONT);

		// A fresh document from the kit, so the stylesheet rules and base URL below are set before
		// any content is read.
		IPTBHtmlDocument doc = (IPTBHtmlDocument) m_htmlKit.createDefaultDocument();

		byte[] cssBuffer = APP_RESOURCE().getResourceFromJar(getStringParamValue(CSS, "altera/ipbu/flowmanager/defaultpack/html/iptb.css"));
		if(cssBuffer != null)
		{
			// A missing stylesheet resource is skipped, and the page still loads with the kit's
			// default styles.
			doc.getStyleSheet().loadRules(new StringReader(new String(cssBuffer)),null);

			if(FlowConstants.isDebugComplete())
				System.out.println("MSG DHV-02: Default CSS stylesheet is loaded and changes are set with DefaultHTMLViewer");
		}
		// The base lets relative image and link references in the page resolve against the page's
		// own location.
		doc.setBase(getURL());
		InputStream page = (getURL()).openStream();
		// The stream is closed in finally even if parsing throws, and the exception still
		// propagates out of plugin_initialize.
		try { m_htmlKit.read(page, doc, 0); }
		finally { page.close(); }

		String szHeader = getStringParamValue(HEADER_IMAGE_KEY, null);

		// The header data is written before the hook loop below, so a hook that reads
		// HEADER_IMAGE_LINK sees the image attributes.
		if(szHeader != null)
		{
			Dimension headerDim = StaticValues.getDimension(getStringParamValue(HEADER_IMAGE_SIZE_KEY, null), new Dimension(640,60));
			UserDataInterface section = getPluginData().get_section_by_path(HEADER_IMAGE_LINK_SECTION);
			section.add_child_data("src", szHeader);
			section.add_child_data("width", ""+(int)headerDim.getWidth());
			section.add_child_data("height", ""+(int)headerDim.getHeight());
		}

		try
		{
			// Hook i pairs the element with id wiz<i> with the i-th entry of the document's data
			// list. For example, index 2 pairs element wiz2 with the third stored path. A missing
			// element is skipped.
			for (int i = 0; i < doc.getDataList().size(); i++)
			{
				Element e;
				if ((e = doc.getElement("wiz" + Integer.toString(i))) != null)
				{
					String html = getHtml((String) doc.getDataList().get(i));					
					// Non-blank markup replaces the whole hook element. A null or blank result
					// removes the element's text range, so no placeholder is shown.
					if(html != null && !html.trim().equalsIgnoreCase(""))
						doc.setOuterHTML(e, html);
					else if (e != null)
						doc.remove(e.getStartOffset(), e.getEndOffset() - e.getStartOffset());
				}
			}

		}
		catch (Exception e)
		{
			// One failing hook ends the loop, because the catch is outside it, but the page is
			// still installed and shown.
			e.printStackTrace(System.err);
		}

		m_htmlPane.setDocument(doc);
		// The viewer handles its own link clicks in hyperlinkUpdate.
		m_htmlPane.addHyperlinkListener(this);

		WScrollPane scrollPane = new WScrollPane(m_htmlPane);
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		// The scroll pane fills the centre of the frame's container, and pack sizes the frame to
		// it.
		getPluginFrame().getContainerWindow().add("Center", scrollPane);
		getPluginFrame().pack();
	}

	protected void plugin_deactivate()
	{
		super.plugin_deactivate();
	}

	public void hyperlinkUpdate(HyperlinkEvent hle)
	{
		// Only clicks are handled; hover enter and exit events fall through without action.
		if (hle.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
		{
			AttributeSet a = hle.getSourceElement().getAttributes();
			// The anchor's attributes are stored under the A tag key of the clicked text element.
			// doc_type takes precedence over jname as the link kind.
			MutableAttributeSet target = (MutableAttributeSet) a.getAttribute(HTML.Tag.A);
			String jName = (String) target.getAttribute("doc_type");
			if (jName == null)
				jName = (String) target.getAttribute("jname");
			String descr = (String) target.getAttribute(HTML.Attribute.HREF);
			String name = (String) target.getAttribute(HTML.Attribute.NAME);
			if (descr != null && name == null)
			{
				// An anchor with an href but no name gets a plugin name from the href hash. For
				// example, an href hashing to -42 becomes DHV:-42, so the same href maps to the
				// same plugin each time.
				name = "DHV:" + descr.hashCode();
				// Registration happens only the first time; an existing plugin of that name is
				// just activated below.
				if (PLUGIN_MANAGER().getPlugin(name) == null)
				{
					if (jName != null)
					{
						try
						{

							UserDataInterface section = null;
							// The kind document (any case) opens the href with
							// DefaultNativeDocumentPlugin, and browser (exact case) with
							// DefaultNativeWebBrowser. Each is built from a new PLUGIN section
							// holding data_source and class.
							if (jName.equalsIgnoreCase("document"))
							{
								section = getPluginData().get_section_by_path("PLUGIN " + name);
								section.add_child_data("data_source", descr);
								section.add_child_data("class", "altera.ipbu.flowmanager.defaultpack.DefaultNativeDocumentPlugin");
							}
							else if (jName.equals("browser"))
							{
								section = getPluginData().get_section_by_path("PLUGIN "+ name);
								section.add_child_data("data_source", descr);
								section.add_child_data("class", "altera.ipbu.flowmanager.defaultpack.DefaultNativeWebBrowser");
							}
							else
							{
								// Any other kind is taken as the name of an existing plugin, and
								// no section is created.
								name = jName;
							}
							if (section != null) { 
								PLUGIN_MANAGER().createPlugin(section);
							}
							// Writing the name back and dropping the kind attributes means later
							// clicks on this anchor skip registration and go straight to
							// activation.
							target.addAttribute(HTML.Attribute.NAME, name);
							target.removeAttribute("jname");
							target.removeAttribute("doc_type");
						}
						catch (Exception e)
						{
							System.err.println("ERROR DHV-01: Failed to create/handle plugin.");
							System.err.println(e);
						}
					}

				}
			}

			// Activation by name covers explicit anchor names, generated names and named plugins.
			// Success returns before the debug message.
			if (name != null)
			{
				try
				{
					m_htmlPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					PLUGIN_MANAGER().activatePlugin(name);
					m_htmlPane.setCursor(Cursor.getDefaultCursor());
					return;
				}
				catch (Exception e)
				{
					e.printStackTrace(System.err);
				}
			}

			// Reached when no name could be found or activation threw.
			if(FlowConstants.isDebugIntermidate())
				System.out.println("MSG DHV-01: "+hle.getDescription()+" could not be handled.");
		}
	}

	protected String getHtml(String hookStr)
	{
		// Hook paths are trimmed and looked up first in this plugin's data, then in the wizard
		// data object. When neither has the path, null is returned and the hook element is
		// removed.
		UserDataInterface section = getPluginData().get_child_by_path(hookStr.trim());
		if(section == null)
			section = STATE_MACHINE().getWizardDataObject().get_child_by_path(hookStr.trim());
		if (section != null)
		{
			return getHtmlFromUDI(section);
		}
		return null;
	}

	protected String getHtmlFromUDI(UserDataInterface section)
	{
		String data = null;
		if (section.is_section())
		{
			data = "";
			// An HTML section contributes only its subsections, each rendered as a tag by
			// translate2Html. Its plain children are ignored.
			if(section.get_name().equals("HTML"))
			{
				for (int i = 0; i < section.get_child_count(); i++)
				{	
					if(section.get_child(i).is_section())	
						data+=translate2Html(section.get_child(i));					
				}
			}			
			else
			{
				boolean first = true;
				for (int i = 0; i < section.get_child_count(); i++)
				{
					UserDataInterface child = section.get_child(i);
					if(!child.is_comment())
					{
						// Entries are joined with <BR>, and comments are skipped. No separator is
						// added while the text is still empty, so children yielding "" then "b"
						// give "b", not "<BR>b".
						if(first || data.equalsIgnoreCase(""))
							first = false;
						else				
							data += "<BR>";						
							
						// Children of a HIDDEN_DEVICES section are filtered by device family
						// visibility instead of being rendered recursively.
						if (section.get_name().equalsIgnoreCase("HIDDEN_DEVICES"))							
							data += getHtmlFromUDIforHiddenDevices(child);	
						else
							data += getHtmlFromUDI(child);
					}
				}
			}
		}
		else
		{
			// A comment leaf yields null; other leaves get their trademark markers turned into
			// HTML.
			if(!section.is_comment())			
				data = processData(section.get_data());					
		}

		return data;
	}
	
	//builds an HTML tag from a section: plain children become attributes, sub-sections become nested tags
	private String translate2Html(UserDataInterface section) 
	{					
		StringBuffer data = new StringBuffer(1000);
		data.append("<"+section.get_name());
		
		Vector sections = new Vector(4);
		for (int i = 0; i < section.get_child_count(); i++)
		{
			UserDataInterface child = section.get_child(i);
			// section_name children supply the element text rather than an attribute, and comments
			// are dropped.
			if(!child.is_comment() && !child.get_name().equalsIgnoreCase("section_name"))
			{
				if(!child.is_section())
					data.append(" "+child.get_name()+" = \""+child.get_data()+"\"");	
				else
					sections.add(child);	
			}
		}		
		data.append(" >");
						
		String sectionName=section.get_data_by_path("section_name");//extract the section name from section in the form of "<tag_name>sectionName</tag_name>"
		// Without a section_name child, the section's own data becomes the element text.
		if(sectionName == null || sectionName.length()<1)
			sectionName = section.get_data();		
						
		// With no text and no subsections, the open tag is returned alone, for example <IMAGE src
		// = "a.png" > with no closing tag.
		if((sectionName==null || sectionName.length()<1) && sections.size()<1)
			return data.toString();
		
		if(sectionName != null)
			data.append(sectionName);
		
		// Subsections are rendered recursively after the text, in child order.
		for(int j=0;j<sections.size();j++)    //append all child sections
			data.append(translate2Html((UserDataInterface)sections.get(j)));						
		
		data.append("</"+section.get_name()+">");
		return data.toString();
	}
	
	private String processData(String data)
	{
		data = data.replaceAll("\\(SM\\)", "<small><sup>SM</sup></small>");
		data = data.replaceAll("\\(TM\\)", "<small><sup>TM</sup></small>");
		data = data.replaceAll("\\(R\\)", "<small><sup>&reg;</sup></small>");
		data = data.replaceAll("\\(C\\)", "&copy;");
		return data;
	}
	
	private String stripTradeMarks(String data)
	{
		// Removes the same four markers as processData, so Foo(R) becomes Foo and gives a plain
		// family name for the lookup.
		data = data.replaceAll("\\(SM\\)", "");
		data = data.replaceAll("\\(TM\\)", "");
		data = data.replaceAll("\\(R\\)", "");
		data = data.replaceAll("\\(C\\)", "");
		return data;
	}
	
	protected String getHtmlFromUDIforHiddenDevices(UserDataInterface section)
	{
		// Visible entries are shown with trademark markup; hidden ones add an empty string.
		return (isDeviceFamilyVisible(stripTradeMarks(section.get_data())))?processData(section.get_data()):"";
	}
	
	private boolean isDeviceFamilyVisible(String deviceFamily) {
		 
		String outputDir = OBJBASE().getFlowManager().getOutputDirectory();

		//find the iniFile
		File file = new File(outputDir);
    	    	
		//Check the ini file in derectory pointed by the outputDir
    	if(file != null) {	    		
    		// An ini file in the flow manager's output directory is preferred over asking the
    		// external shell.
    		String filename = file.getAbsolutePath() + "/quartus.ini";
    		if(isExistingFile(filename)) 		
    			iniFile = filename;
    	}	
    			    	
    	//If ini file not found in that project directory
    	if(iniFile == null) {
	    	String command[] = null;
	    	  
    		String currentOSName = System.getProperty("os.name").toLowerCase();				
			// On Linux and SunOS the shell is started through fixenv.exe from the flow directory;
			// elsewhere it is run directly.
			if (currentOSName.startsWith("linux") || currentOSName.startsWith("sunos"))
			{	    	    	
				command = new String[4];
				command[0] = OBJBASE().getFlowManager().getFlowDirectory()+"/fixenv.exe";
				command[1] = this.getQuartusBin() + "/../bin/quartus_sh";
				command[2] = "--tcl_eval";
				command[3] = "get_ini_file";						
			}
			else
			{
				command = new String[3];
				command[0] = this.getQuartusBin() + "/../bin/quartus_sh";
				command[1] = "--tcl_eval";    	    		
				command[2] = "get_ini_file";
			}
	    	    	    	    	
			// Failures are logged, and the method continues with whatever iniFile holds.
			try {
				runQuartusCommand(command);
			} catch (Exception e) {
				System.out.println("Exception in isDeviceFamilyVisible\t----------- "+e.toString());
			}
    	}
    	
    	if(iniFile != null) {
    		try { 
    			// The device manager is pointed at the ini file before it is created, then asked
    			// whether the family is flagged BOOL_NOT_LISTED.
    			QDevManagerFactory.setIniFileForTest(new File(iniFile)); 
	    		QDevManager qdm = QDevManager.getDevManager(file);
	    		EQDevFamily family = EQDevFamily.getEnumFromName(deviceFamily); 
	    		Boolean fam = qdm.getFamilyData(EQDevFamilyBoolIface.BOOL_NOT_LISTED, family);
	    		// Only an explicit true hides the family; false or null shows it.
	    		if (fam != null && fam == true){
	    			isDeviceFamilyVisible = false;
	    		} else {
	    			isDeviceFamilyVisible = true;
	    		}
    		}catch(Throwable t){
    			// Any Throwable leaves the previous visibility value in place.
    			t.printStackTrace();
    		}    		
    	}
		    						
		return 	isDeviceFamilyVisible;
	}
		
	private static boolean isExistingFile(String filename) {		
		// null counts as missing, and directories do not count as files.
		if(filename == null) 
			return false;
				
		File file = new File(filename);
		return file.isFile();
	}

	private String getQuartusBin()
	{
		String quartusBinPath = null;   
		String currentOSName = System.getProperty("os.name").toLowerCase();
		try {
			quartusBinPath = System.getenv("QUARTUS_ROOTDIR") + File.separator; 
		}catch(Exception e) {			
			e.printStackTrace();
		}		
		// OS names starting with windows, or equal to linux or sunos, get bin appended. Other
		// systems get the root path with only the trailing separator.
		if(currentOSName.startsWith("windows"))
			quartusBinPath += "bin";
		else if (currentOSName.equals("linux"))
			quartusBinPath += "bin";
		else if	(currentOSName.equals("sunos"))
			quartusBinPath += "bin";   	

		return quartusBinPath;
	}
	
	private void runQuartusCommand(String[] command) {
		Process process = null;
	   	
		// Try to launch the quartus command shell
		try {
	   	 	// No environment or working directory is given, so the child process inherits both
	   	 	// from this process.
	   	 	process = Runtime.getRuntime().exec(command, null, null);
     		
	   	 	// Both output streams are drained on separate threads, so the child cannot stall on a
	   	 	// full pipe while waitFor blocks.
	   	 	StreamGobbler errorGobbler = new StreamGobbler(process.getErrorStream(), "ERROR", this);
	   	 	StreamGobbler outputGobbler = new StreamGobbler(process.getInputStream(), "OUTPUT", this);
     	
	   	 	errorGobbler.start();
	   	 	outputGobbler.start();
     	
	   	 	int exitValue = process.waitFor();
	   	 	// Joining after waitFor ensures all output has been consumed before this method
	   	 	// returns.
	   	 	errorGobbler.join();
	   	 	outputGobbler.join();
	   	 	// A non-zero exit is only logged; no exception reaches the caller.
	   	 	if(exitValue != 0) {
	   	 		System.out.println("**** -> Exit Value = "+exitValue);
	   	 		System.out.println(this.getQuartusBin()+File.separator+"quartus_sh   "+"Failed to execute !!!!");
	   	 	}
     	
	   	} catch (IOException ioe) {
	   	 	System.out.println("IOException in isDeviceFamilyVisible\t----------- "+ioe.toString());
    	
	   	} catch (InterruptedException ie) {
	   	 	System.out.println("InterruptedException in isDeviceFamilyVisible\t----------- "+ie.toString());
	   	}
   }
}
