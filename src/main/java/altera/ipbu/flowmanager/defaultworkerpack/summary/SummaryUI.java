/*
 * Shows an HTML generation report for a variation in a read-only Swing editor pane inside a scroll
 * pane. initialize switches the pane to HTML and sets its scrolling, and setSharedObjects supplies
 * the object base that getSummary reads. update builds the page and displays it. getSummary either
 * lists default details taken from the model, flow manager and plugin manager, or uses the string
 * from setData instead, with optional header and footer strings around that body. update then
 * swaps a placeholder in the title row for a cell holding the wizard image.
 */
package altera.ipbu.flowmanager.defaultworkerpack.summary;

public class SummaryUI implements altera.ipbu.flowbase.flowmanager.SummaryPageInterface
{
    /*
     * summary data
     */
    protected String                           m_header = null;
    protected String                           m_footer = null;
    protected String                           m_szData = null;

    protected javax.swing.JEditorPane          m_textPane = new javax.swing.JEditorPane();;
    protected altera.ipbu.flowbase.controls.WScrollPane m_scrollPane = 
       new altera.ipbu.flowbase.controls.WScrollPane(m_textPane);
    protected String                           m_szTitle = null;
    /**
     * Source of every model, flow manager and resource value read by update and getSummary. It is
     * dereferenced without a null check, so setSharedObjects must run before either of them.
     */
    protected altera.ipbu.flowbase.SharedObjectsInterface     OBJBASE = null;
    int retVal = 1;

   /**
    * set summary data to display
    * @param data is the data to display
    */
    public void setData(String data)
    {
        // A non-null value replaces the whole default report body in getSummary; only the title,
        // header and footer remain around it.
        m_szData = data;
    }

   /**
    * set summary header to display
    * @param header is the header of summary
    */
    public void setHeader(String header)
    {
        m_header = header;
    }

   /**
    * set summary footer to display
    * @param footer is the footer of summary
    */
    public void setFooter(String footer)
    {
        m_footer = footer;
    }

    public void uninitialize() throws Exception
    {
       // not used
    }

    public void initialize() throws Exception
    {
        m_textPane.setEditable(false);
        m_textPane.setFocusable(false);
        javax.swing.text.html.HTMLEditorKit kit = new javax.swing.text.html.HTMLEditorKit();
	// JEditorPane starts with a plain-text kit; the HTML kit makes setText in update render the
	// report markup.
	m_textPane.setEditorKit(kit);


        m_scrollPane.setBackground(altera.ipbu.flowbase.DATABASE.DEFAULT_BACKGROUND);
        m_scrollPane.setHorizontalScrollBarPolicy(javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        // Only vertical scrolling is offered, and the vertical bar is always visible.
        m_scrollPane.setVerticalScrollBarPolicy(javax.swing.JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

    }
    
    public Object getNextGenerationObject(String szInterfaceName)
    {
        // Names are compared case-sensitively. The four recognized interface names all resolve to
        // this object, and any other name yields null.
        if (szInterfaceName.equals("SharedAccessInterface"))
            return this;
        else if (szInterfaceName.equals("SummaryPageInterface"))
            return this;
        else if (szInterfaceName.equals("UIComponentInterface"))
            return this;
        else if (szInterfaceName.equals("BaseInterface"))
            return this;
        return null;
    }
    public void setSharedObjects(altera.ipbu.flowbase.SharedObjectsInterface sharedObjects)
    {
       OBJBASE = sharedObjects;
    }

    public javax.swing.JComponent getUIComponent()
    {
        return m_scrollPane;
    }

    public void update() throws Exception
    {
        // The image path comes from the image_file private, defaulting to the bundled symbol, and
        // is resolved to a URL through the application resources.
        java.net.URL url = OBJBASE.getAppResource().getResourceURL( OBJBASE.getNetlist().getPrivateSection().getValue("image_file", "altera/ipbu/flowmanager/resources/symbol.gif"));
        String szImageCell = "<TD><IMG src=\"" + url.toExternalForm() + "\"></TD>";
        // getSummary leaves an empty WIZARD element in the title row, and it is replaced here by a
        // table cell holding that image.
        m_textPane.setText(getSummary().replace("<WIZARD></WIZARD>", szImageCell));
    }

    public String getSummary(){
        // This is only the initial capacity; the buffer grows as the report is appended.
        StringBuffer info = new StringBuffer(10000);
        info.append("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01//EN\">"      + altera.ipbu.flowbase.StaticValues.NL);
        info.append("<HTML>"                                      + altera.ipbu.flowbase.StaticValues.NL);
        // When the stylesheet is found in the jar it is inlined into the head, with its bytes
        // decoded in the platform default charset. Without it, the page has no head section.
        byte data[] = OBJBASE.getAppResource().getResourceFromJar("altera/ipbu/flowmanager/defaultpack/html/iptb.css");
        if (data != null)
        {
            info.append("<HEAD>" + altera.ipbu.flowbase.StaticValues.NL + "<STYLE type=\"text/css\">" + 
                altera.ipbu.flowbase.StaticValues.NL + new String(data) + altera.ipbu.flowbase.StaticValues.NL +
                "</style></HEAD>");
        }
        // Opens the outer table and its first row, which holds the title table and any header. The
        // placeholder in the title row is filled in by update.
        info.append("<BODY align=\"left\" style='background-color: #ffffff;'><DIV align=\"left\"><TABLE width=\"95%\" border=0 cellpadding=2><TR><TD>" +
            "<TABLE cellpadding=2 border=0 >" +
           "<TR><WIZARD></WIZARD><TD><H1>Generation Report - " + OBJBASE.getFlowManager().getStateMachine().getMegawizardTitle() + " v" +
             OBJBASE.getFlowManager().getStateMachine().getMegawizardVersion() + "</H1></TD></TR></TABLE>");
        if (m_header != null)
           info.append(m_header);
        info.append("</TD></TR>");
        // With no data string set, the default report is built: a details table, the file summary,
        // debug-only parameter tables and the port list.
        if (m_szData == null) 
        {
	        info.append("<TR><TD>" +
            "<TABLE cellpadding=2 border=1 width=\"60%\">");
            info.append("<TR><TD><B>Entity Name</B></TD><TD>" + OBJBASE.getModel().getModuleName() + "</TD></TR>");
        	try 
        	{
        	    // Any exception from the ordering code lookup is swallowed, so the row is simply
        	    // left out; a null value also omits it.
        	    String ordering_code = OBJBASE.getModel().getPrivate("ordering_code").getValue();
        	    if (ordering_code != null)
        	        info.append("<TR><TD><B>Ordering Code</B></TD><TD>" + ordering_code + "</TD></TR>");
            }
            catch (Exception e) {
            }

            info.append("<TR><TD><B>Variation Name</B></TD><TD>" + OBJBASE.getFlowManager().getNetlistTop() + "</TD></TR>");

            info.append("<TR><TD><B>Variation HDL</B></TD><TD>" + OBJBASE.getFlowManager().getLegalHdlType() + "</TD></TR>");
            info.append("<TR><TD><B>Output Directory</B></TD><TD>" + OBJBASE.getFlowManager().getOutputDirectory() + "</TD></TR>");
            
            info.append("</TABLE></TD></TR>");



            altera.ipbu.flowbase.plugin.SummaryFile summaryFiles[] = OBJBASE.getPluginManager().getGenerateTimeFiles();
            if (summaryFiles != null)
            {
               info.append("<TR><TD><h2>File Summary</h2>The MegaWizard interface is creating the following files in the output directory:</TD></TR>");
               info.append("<TR><TD><TABLE cellspacing=2 cellpadding=2 border=1 width=\"100%\">");
               info.append("<TR align=\"left\"><TH align=\"left\" align=\"top\" width=\"25%\"><B>File</B></TH><TH align=\"left\"><B>Description</B></TH></TR>");

               for ( int loop = 0 ; loop < summaryFiles.length ; loop++ ) 
               {
                  // Conflicting files are left out of the list, and every other file supplies its
                  // own table row HTML.
                  if ( summaryFiles[loop] instanceof altera.ipbu.flowbase.plugin.ConflictingFile)
                      continue;
                  info.append(summaryFiles[loop].getHTML());
               }
               info.append("</TABLE></TD></TR>");
            }

            altera.ipbu.flowbase.netlist.NetlistPrivate priv[] = OBJBASE.getModel().getPrivates();
            // Both parameter tables, privates here and constants below, appear only in debug mode
            // and only when the model returns an array.
            if (priv != null && OBJBASE.getFlowManager().isDebugMode()) 
            {
                info.append("<TR><TD><h2>" + OBJBASE.getFlowManager().getStateMachine().getIPTypeTitle() + " Parameters</h2>");
                info.append("<TABLE border=1 cellpadding=2 cellspacing=0 width=\"75%\">");
                info.append("<TR align=\"left\"><TH align=\"left\"><B>Name</B></TH><TH align=\"left\"><B>Value</B></TH></TR>");
                for (int loop= 0 ; loop < priv.length ; loop++)
                {
                    /*
                     * Ignore temporary privates
                     */
                    if ( priv[loop].isTemporary() )
                      continue;
                	info.append((("<TR><TD>" + priv[loop].getName() +"</TD><TD>" + priv[loop].getValue() + "</TD></TR>" )));
                }
                info.append("</TABLE></TD></TR>");
            }

            /*
             * Parameters
             */
            altera.ipbu.flowbase.netlist.NetlistConstant cnst[] = OBJBASE.getModel().getConstants();
            if (cnst != null && OBJBASE.getFlowManager().isDebugMode()) 
            {
                info.append("<TR><TD><h2>" + OBJBASE.getFlowManager().getStateMachine().getIPTypeTitle() + " Variation File Parameters</h2>");
                info.append("<TABLE border=1 cellpadding=2 cellspacing=0 width=\"75%\">");
                info.append("<TR align=\"left\"><TH align=\"left\"><B>Name</B></TH><TH align=\"left\"><B>Value</B></TH></TR>");
                for (int loop= 0 ; loop < cnst.length ; loop++)
                	info.append("<TR ><TD>" + cnst[loop].getName() +"</TD><TD>" + cnst[loop].getValue() + "</TD></TR>" );
                info.append("</TABLE></TD></TR>");
            }
            
            /*
             * Ports
             */
            altera.ipbu.flowbase.netlist.NetlistPort ports[] = OBJBASE.getModel().getPorts();
            if (ports != null)
            {
                info.append("<TR><TD><h2>" + OBJBASE.getFlowManager().getStateMachine().getIPTypeTitle() + " Variation File Ports</h2>");
                info.append("<TABLE border=1 cellpadding=2 cellspacing=0 width=\"75%\">");
                info.append("<TR align=\"left\"><TH align=\"left\"><B>Name</B></TH><TH align=\"left\"><B>Direction</B></TH><TH align=\"left\"><B>Width</B></TH></TR>");


                for (int loop= 0 ; loop < ports.length ; loop++)
                { 
                    /* ignore if not 'pulled out',
                     * but also show inverted ports
                     */
                    if (ports[loop].isPulledOut() || ports[loop].isInverted() )
                    {
                	// Shows the connect port name when it is non-null and not blank after
                	// trimming, and otherwise the port's own name.
                	info.append((("<TR><TD>" + (ports[loop].getConnectPortName() != null && ports[loop].getConnectPortName().trim().length() > 0 ? ports[loop].getConnectPortName() : ports[loop].getName()) +"</TD><TD>" + 
            	ports[loop].getTypeAsString() + "</TD><TD>" + 
            	ports[loop].getWidth() + "</TD></TR>" )));
                    }
                }
                info.append("</TABLE></TD></TR>");
            }
        }
        else
        {
            info.append(m_szData);
        }
        
        if (m_footer != null)
            info.append(m_footer);
        // Closes the outer cell, row, table, division and document opened before the header.
        info.append("</TD></TR></TABLE></DIV></BODY></HTML>");

        return info.toString();
    }

}
