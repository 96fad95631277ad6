/*
 * Turns a DOCUMENTS section of the plugin's user data into an HTML table structure before the
 * inherited viewer initializes. plugin_initialize builds a shared lookup of Swing's HTML tags
 * once, then, when DOCUMENTS has children, creates the HTML_DOCUMENTS/HTML/TABLE section, sets
 * table attributes from plugin parameters, adds a header row and walks the document tree with
 * addTableData. The walk turns each CATEGORY into a full-width heading row, each ENTRY into a link
 * row with version, date and size cells, and any section named after an HTML tag into a nested
 * element whose children are walked beneath it.
 */
package altera.ipbu.flowmanager.defaultpack;

import altera.ipbu.flowbase.flowmanager.UserDataInterface;

import java.util.Hashtable;

import javax.swing.text.html.HTML;

/** displays HTML Documents as a table.
*/
public class DefaultDocumentationPlugin extends DefaultHtmlViewer
{
    protected static String DOCUMENTS_SECTION = "DOCUMENTS";
    /**
     * Path under the plugin data where the generated table is written.
     */
    protected static String DOCUMENTS_HTML_SECTION = "HTML_DOCUMENTS/HTML/TABLE";
    protected static String CATEGORY_SECTION = "CATEGORY";
    protected static String ENTRY_SECTION = "ENTRY";
    protected static String NAME_KEY = "section_name";
    protected static String SRC_KEY = "src";
    protected static String VERSION_KEY = "version";
    protected static String RELEASE_DATE_KEY = "release_date";
    protected static String TYPE_KEY = "type";
    protected static String SIZE_KEY = "size";
    protected static String DESCRIPTION_KEY = "description";
    /**
     * Four headings, matching the colspan of 4 used for category rows.
     */
    protected static String[] columnHeader = 
    { 
        "Title", "Version", "Release Date", "File Size" 
    };
    /**
     * Shared by all instances, keyed by each HTML.Tag's name text, and null until the first
     * plugin_initialize.
     */
    protected static Hashtable m_tagTable = null;


    public DefaultDocumentationPlugin()
    {
        super();
    }
    protected void plugin_initialize () throws Exception
    {
        // show links to all documents available in the design
        // add a HTML section to the UserData file which is filled with the
        // table values
        if (m_tagTable == null)
        {
            m_tagTable = new Hashtable(100);
            HTML.Tag[] arTags = HTML.getAllTags();
            for (int i=0; i < arTags.length; ++i)
                m_tagTable.put(arTags[i].toString(), arTags[i]);
        }
        UserDataInterface documents = getPluginData().get_child_by_path (DOCUMENTS_SECTION);
        // With a missing or empty DOCUMENTS section no table is built, but the parent
        // initialization still runs.
        if ((documents != null) && (documents.get_child_count() > 0))
        {
            UserDataInterface htmlTable = getPluginData().get_section_by_path (DOCUMENTS_HTML_SECTION);
            htmlTable.add_child_data ("width", getStringParamValue ("table_width", "640"));
            htmlTable.add_child_data ("border", getStringParamValue ("table_border", "1"));
            htmlTable.add_child_data ("bgcolor", getStringParamValue ("table_bgcolor", "#ffffff"));
            htmlTable.add_child_data ("align", "left");
            htmlTable.add_child_data ("valign", "top");
            htmlTable.add_child_data ("cellspacing", "0");
            htmlTable.add_child_data ("cellpadding", "2");
            addTableHeader (htmlTable, DefaultDocumentationPlugin.columnHeader);
            addTableData (htmlTable, documents);
        }
        // Called after the table section has been added to the plugin data.
        super.plugin_initialize();
    }
    protected void addTableHeader (UserDataInterface p_table, String[] p_columnHeader)
    {
        UserDataInterface trUd = p_table.get_section_by_path ("TR header");
        UserDataInterface tdUd = null;
        // put in all the column header
        trUd.set_data ("");
        trUd.add_child_data ("bgcolor", getStringParamValue ("header_bgcolor", "#000099"));
        UserDataInterface fontUd = null;
        for (int i=0; i < p_columnHeader.length; ++i)
        {
            // The index suffix gives each header cell its own path, TH 0 to TH 3 for the default
            // headings; the heading text goes into a B path under FONT.
            tdUd = trUd.get_section_by_path ("TH " + i);
            tdUd.set_data("");
            fontUd = tdUd.get_section_by_path ("FONT");
            fontUd.add_child_data ("color", getStringParamValue ("header_color", "#ffffff"));
            fontUd.get_section_by_path ("B " + p_columnHeader[i]);
        }
    }
    protected void addTableData (UserDataInterface p_table, UserDataInterface p_userData)
    {
        // Only sections are handled; plain values are read by the ENTRY branch through
        // get_data_by_path.
        if (p_userData.is_section ())
        {
            // add the user data.
            if (p_userData.get_name().equals (DefaultDocumentationPlugin.CATEGORY_SECTION))
            {
                // a new category was found
                // create and fill category header row
                UserDataInterface trUd = p_table.get_section_by_path ("TR " + p_userData.get_data());
                // A category with data Manuals gives row TR Manuals holding one cell across all
                // four columns with bold text Manuals.
                trUd.set_data ("");
                trUd.add_child_data ("bgcolor", getStringParamValue ("category_bgcolor", "#e0e0e0"));
                UserDataInterface tdUd = trUd.get_section_by_path ("TD");
                tdUd.add_child_data ("colspan", "4");
                trUd.get_section_by_path ("TD/B " + p_userData.get_data());
            }
            else if (p_userData.get_name().equals (DefaultDocumentationPlugin.ENTRY_SECTION))
            {
                // a new document entry was found
                // First of all create the anchor and add the infos coming from the
                // entry subsections
                UserDataInterface trUd = p_table.get_section_by_path ("TR " + p_userData.get_data());
                trUd.set_data ("");
                // The link cell is named after the entry's data and takes src as href plus
                // section_name and doc_type.
                UserDataInterface tdUd = trUd.get_section_by_path ("TD/A " + p_userData.get_data());
                tdUd.add_child_data ("section_name", p_userData.get_data_by_path(DefaultDocumentationPlugin.NAME_KEY));
                tdUd.add_child_data ("href", p_userData.get_data_by_path(DefaultDocumentationPlugin.SRC_KEY));
                tdUd.add_child_data ("doc_type", p_userData.get_data_by_path(DefaultDocumentationPlugin.TYPE_KEY));
                // goto the other three columns and add data
                trUd.add_child_data ("TD " + p_userData.get_data_by_path (DefaultDocumentationPlugin.VERSION_KEY) + "/align", "center");
                trUd.add_child_data ("TD " + p_userData.get_data_by_path (DefaultDocumentationPlugin.RELEASE_DATE_KEY) + "/align", "center");
                trUd.add_child_data ("TD " + p_userData.get_data_by_path (DefaultDocumentationPlugin.SIZE_KEY) + "/align", "center");
            }
            else if (getTag (p_userData.get_name().toLowerCase()) != null)
            {
                // this seems to be a top level HTML tag
                // so add this to the document structure and create a new root entry for the user data
                UserDataInterface htmlUd = null;
                // Appending a fresh Object's hash makes the path differ between calls; p_table now
                // points at this new section, so the recursion below nests children inside it.
                p_table = p_table.get_section_by_path (
                        p_userData.get_name() + " " + p_userData.get_data() + new Object().hashCode());
                p_table.set_data (p_userData.get_data());
                // Fill the newly created root tag with data or section data
                for (int i=0; i < p_userData.get_child_count(); ++i)
                {
                    htmlUd = p_userData.get_child(i);
                    // Plain data children become attributes; section children are left to the
                    // recursion below.
                    if ((htmlUd.is_section() == false) && (htmlUd.is_comment() == false))
                    {
                        p_table.add_child_data (htmlUd.get_name(), htmlUd.get_data());
                    }
                }
            }
            // Children of CATEGORY and ENTRY sections are walked against the same table, so nested
            // entries become sibling rows.
            if (p_userData.get_child_count() > 0)
            {
                for (int i=0; i < p_userData.get_child_count(); ++i)
                {
                    addTableData (p_table, p_userData.get_child(i));
                }
            }
        }
    }

    protected HTML.Tag getTag (String p_tagName)
    {
        // Before plugin_initialize has filled the shared table, every name yields null.
        if (m_tagTable != null)
            return (HTML.Tag)m_tagTable.get (p_tagName.toLowerCase());
        return null;
    }
}
