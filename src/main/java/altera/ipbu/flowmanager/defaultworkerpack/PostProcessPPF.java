/*
 * Rewrites the project's pin planning (.ppf) file for the current variation in place. plugin_start
 * renames the existing file to a temporary name and streams it through a SAX parser whose PPFSax
 * handler writes a new file under the original name. startDocument opens that output, startElement
 * and endElement copy or regenerate elements, and endDocument closes it. The pinplan header is
 * rebuilt from flow-manager values and parameters, and the global section is regenerated from the
 * netlist ports. Pin elements for ports that are not pulled out are dropped, and the temporary
 * copy is deleted once a parse completes.
 */
package altera.ipbu.flowmanager.defaultworkerpack;

public class PostProcessPPF extends altera.ipbu.flowbase.plugin.BasePluginWorkerObject
{
    protected void plugin_start() throws Exception
    {
        org.xml.sax.XMLReader parser;
        parser = org.xml.sax.helpers.XMLReaderFactory.createXMLReader();
        // do not resolve external entities from the pin plan file
        parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
        parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

        PPFSax ppfSax = new PPFSax();
        parser.setContentHandler(ppfSax);
        // PPFSax keeps DefaultHandler's error handling, so a fatal parse error is thrown out of
        // parse while recoverable errors and warnings are ignored.
        parser.setErrorHandler(ppfSax);

        String filename = FLOW_MANAGER().getNetlistTop() + ".ppf";
        java.io.File ppfFile = new java.io.File(FLOW_MANAGER().getProjectDirectory(), filename);
        // If there is no pin plan file for this variation, there is nothing to post-process.
        if (!ppfFile.exists()) {return;}

        java.io.File tmpPpfFile = new java.io.File(FLOW_MANAGER().getProjectDirectory(), "iptb_tmp.ppf");
        // Renaming frees the original path, so startDocument can create the rewritten file there
        // while the parser reads the renamed copy. If the rename fails, the file is left as it
        // was.
        if (ppfFile.renameTo(tmpPpfFile))
        {
            java.io.FileReader inFile = new java.io.FileReader(tmpPpfFile);
            parser.parse( new org.xml.sax.InputSource( inFile ) );            
            inFile.close();
            // This point is reached only when parse returns normally, after endDocument has closed
            // the new file.
            tmpPpfFile.delete(); 
        }
    }

    protected void plugin_initialize() throws Exception
    {
    }
    protected void plugin_uninitialize() throws Exception
    {
    }


    /**
     * SAX handler that writes the filtered and regenerated pin plan while it reads the source. Its
     * fields hold state across the callbacks of a single parse.
     */
    private class PPFSax extends org.xml.sax.helpers.DefaultHandler
    {

        /**
         * Writer for the new .ppf file. It is created in startDocument and closed in endDocument,
         * so every other callback relies on startDocument having run.
         */
        private java.io.OutputStreamWriter ppfOut;
        /**
         * Set when the source contains a global element, so that endElement does not append a
         * second generated section at the end of pinplan.
         */
        private boolean hasGlobalSection = false;
        /**
         * Names of ports that are not pulled out, filled by generateGlobal. A pin element is
         * dropped only if its name was collected before that pin is reached.
         */
        private java.util.List<String> notPulledOut;
       
        public PPFSax() {}

        public void startDocument()
        {
            try
            {
                // The output path is the one plugin_start renamed the file away from, so this
                // recreates the pin plan under its original name.
                java.io.FileOutputStream fileOut = new java.io.FileOutputStream(
                    FLOW_MANAGER().getProjectDirectory() + 
                    java.io.File.separator + 
                    FLOW_MANAGER().getNetlistTop() + 
                    ".ppf");

                ppfOut = new java.io.OutputStreamWriter(fileOut);
                ppfOut.write("<?xml version=\"1.0\"?>\r\n");
                notPulledOut = new java.util.ArrayList<String>();
            }
            catch (java.io.FileNotFoundException nfe)
            {
                nfe.printStackTrace();
                // A writer that cannot be opened ends the whole flow, because every later callback
                // writes through ppfOut.
                FLOW_MANAGER().terminate(-1);
            }
            catch (java.io.IOException ioe)
            {
                ioe.printStackTrace();
                FLOW_MANAGER().terminate(-1);
            }
        }

        public void endDocument()
        {
            try
            {
                ppfOut.close();
            }
            catch (java.io.IOException e)
            {
               e.printStackTrace();
               FLOW_MANAGER().terminate(-1);
            }
        }

        /**
         * Writes the attribute only when the source element has it. The ampersand is escaped first
         * so that entities added by the later replacements are not escaped again; for example a<"b
         * becomes a&lt;&quot;b.
         */
        public void copyAttr(org.xml.sax.Attributes attributes, String attrname) throws java.io.IOException
        {

            if (attributes.getValue(attrname) != null) 
                 ppfOut.write(" " + attrname+"=\"" + attributes.getValue(attrname).replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;")+"\"");
        }
        /**
         * Maps the port type code to a direction keyword: 1 gives input, 2 output, 3 bidir, and
         * any other value undefined.
         */
        public String getDirection(int type) throws java.io.IOException {
            String dir;
            switch (type) {
                case 1:
                   dir = "input";
                   break;
                case 2:
                   dir = "output";
                   break;
                case 3:
                   dir = "bidir";
                   break;                   
                default:
                   dir = "undefined";
                   break;                   
            }
            return dir;
        }

        /**
         * Writes the opening global tag and one pin per pulled-out port, but no closing tag. For a
         * source global element the generic close in endElement supplies it; the fallback at the
         * end of pinplan writes it itself.
         */
        protected void generateGlobal() throws java.io.IOException
        {
           // With specify_username set, each pin also gets a username attribute equal to its name.
           boolean specifyUserName = getBooleanParamValue("specify_username",false);
           ppfOut.write("<global>\r\n");
           altera.ipbu.flowbase.netlist.NetlistPort ports[] = PORTS().getPorts();
           if (ports != null) {
               for ( int i = 0 ; i < ports.length ; i++) {
                  altera.ipbu.flowbase.netlist.NetlistPort port = ports[i];
                  if (port.isPulledOut()) {
                     int type = port.getType();
                     int highWidth = port.getHighWidth();     
                     int lowWidth =  port.getLowWidth();     
                     // Equal bounds mean a single-bit port, which is written as one plain pin.
                     if (highWidth == lowWidth) {
                         ppfOut.write("<pin name=\"" + port.getConnectPortName()  + "\" direction=\"" + getDirection(type));
                         if (specifyUserName) {
                             ppfOut.write("\" username=\"" + port.getConnectPortName());  
                         }
                         ppfOut.write("\"/>\r\n");
                     } else {
                         // A bus gets one pin for the whole range, followed by one per bit from
                         // high to low; for example, high 3 and low 0 give x[3..0], then x[3],
                         // x[2], x[1] and x[0].
                         ppfOut.write("<pin name=\"" + port.getConnectPortName() + "[" + port.getHighWidth() + ".."+ port.getLowWidth() + "]" + "\"  direction=\"" + getDirection(type));
                         if (specifyUserName) {
                            ppfOut.write("\" username=\"" + port.getConnectPortName() + "[" + port.getHighWidth() + ".." + port.getLowWidth() + "]");
                         }
                         ppfOut.write("\"/>\r\n");

                         for (int bit=highWidth; bit >= lowWidth; bit--) {
                             ppfOut.write("<pin name=\"" + port.getConnectPortName() + "[" + bit + "]" + "\"  direction=\"" + getDirection(type));
                             if (specifyUserName) {
                                 ppfOut.write("\" username=\"" + port.getConnectPortName() + "[" + bit+ "]" );
                             } 
                             ppfOut.write("\"/>\r\n");
                         }
                     }
                  } else {
                      // Stores getName rather than the connect name, and pin elements are matched
                      // against these names.
                      notPulledOut.add(port.getName());
                   }
               }
           }
        }

        public void startElement(String namespaceURI, String sName, String qName, org.xml.sax.Attributes attributes)
        {

            // Only elements without a namespace are handled; any others produce no output here.
            if ("".equals(namespaceURI))
            {
                try
                {
                  // Rebuilds the pinplan start tag. The variation and megafunction names come from
                  // the flow, and the intended device and family parameters are written when
                  // non-empty. The matching source attributes are copied after them.
                  if (qName.equalsIgnoreCase("pinplan"))
                  {
                     ppfOut.write("<pinplan variation_name=\"" + FLOW_MANAGER().getNetlistTop() +
                         "\" megafunction_name=\"" + STATE_MACHINE().getMegawizardShortTitle() + "\" default_scope=\"internal\" specifies=\"all_ports\"");
                     String intendedDevice  = getStringParamValue("intended_device",""); 
                     if (! intendedDevice.equals("")) ppfOut.write(" intended_device=\"" + intendedDevice + "\"");
                     String intendedFamily = getStringParamValue("intended_family","");
                     if (! intendedFamily.equals("")) ppfOut.write(" intended_family=\"" + intendedFamily + "\"");
                     copyAttr(attributes,"fileref");
                     copyAttr(attributes,"blockname");
                     copyAttr(attributes,"intended_device");
                     copyAttr(attributes,"intended_family");
                     ppfOut.write(" >\r\n");
                  }
                  // The source global element is replaced by a section generated from the netlist
                  // ports. The flag suppresses the fallback at the end of pinplan.
                  if (qName.equalsIgnoreCase("global")) {
                      generateGlobal();
                      hasGlobalSection = true;
                   }
                   // These container elements keep only their name attribute.
                   if (qName.equalsIgnoreCase("block") || qName.equalsIgnoreCase("device") ||
                       qName.equalsIgnoreCase("family")) {
                     ppfOut.write("<" + qName);
                     copyAttr(attributes,"name");
                     ppfOut.write(">\r\n");
                   }
                   // Pins are copied with a fixed set of attributes and self-closed, so endElement
                   // writes no closing tag for them. A pin whose name belongs to a port that is
                   // not pulled out is skipped.
                   if (qName.equalsIgnoreCase("pin") &&
                      (! notPulledOut.contains(attributes.getValue("name")))) {
                      ppfOut.write("<pin");
                      copyAttr(attributes,"name");
                      copyAttr(attributes,"username");
                      copyAttr(attributes,"io_standard");
                      copyAttr(attributes,"drive_strength");
                      copyAttr(attributes,"location");
                      copyAttr(attributes,"description");
                      copyAttr(attributes,"direction");
                      copyAttr(attributes,"source");
                      copyAttr(attributes,"scope");
                      ppfOut.write(" />\r\n");
                   }
                }
                catch (java.io.IOException e)
                {
                   // A write failure is reported, and parsing continues with the next event.
                   e.printStackTrace();
                }
            }
        }


        public void endElement(String namespaceURI, String sName, String qName)
        {
            if ("".equals(namespaceURI))
            {
                if (qName.equalsIgnoreCase("pinplan"))
                {
                   try {
                      // When the source has no global element, the section is generated and closed
                      // here, so that it lands just before the pinplan closing tag written below.
                      if (! hasGlobalSection) {
                           generateGlobal();
                           ppfOut.write("</global>\r\n");
                      }
                   } 
                   catch (java.io.IOException ie)
                   {
                      ie.printStackTrace();
                   }
                }
                // Every other element gets a closing tag with the source's own qName spelling;
                // pins are already self-closed.
                if (!qName.equalsIgnoreCase("pin"))
                {
                   try {
                           ppfOut.write("</"+qName + ">\r\n");
                   } 
                   catch (java.io.IOException ie)
                   {
                      ie.printStackTrace();
                   }
                }
            }
        }
    }
}
