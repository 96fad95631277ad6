/*
 * Maps XML documents to and from the user-data tree. initialize parses the stream given to
 * setDataSource and adds the root element under this object: each element becomes a node, its name
 * attribute becomes the node's data, other attributes become leaf children, and nested elements
 * become child nodes. write_data reverses this. File nodes are passed through, and every other
 * node prints as an element whose leaf children become attributes, while sections and link_to
 * entries nest as child elements.
 */
package altera.ipbu.flowmanager.data;

import altera.ipbu.flowbase.flowmanager.UserDataInterface;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class UDIXMLObject extends UserDataInterfaceObject
{
	public UDIXMLObject(UserDataInterfaceObject a_udiParent, String a_szName, String a_szData)
	{
		super(a_udiParent, a_szName, a_szData);
	}
	public UDIXMLObject()
	{
		super();
	}

	@Override
	public void initialize() throws Exception
	{
		parseXML(getDataSource());
	}

	@Override
	public void write_data(String a_szPath)
	{
		if( !isDataNull() )
		{
			write_data_xml(a_szPath);
		}
	}

	/**
	 * Escapes <, >, & and double quote for use in attribute values; carriage returns and newlines
	 * fall to the default branch and are copied unchanged. A null input yields an empty string,
	 * and "a<b" becomes "a&lt;b".
	 */
	public static String normalize(String s)
	{
		StringBuffer str = new StringBuffer();

		int len = (s != null) ? s.length() : 0;
		for (int i = 0; i < len; i++)
		{
			char ch = s.charAt(i);
			switch (ch)
			{
				case '<':
				{
					str.append("&lt;");
					break;
				}
				case '>':
				{
					str.append("&gt;");
					break;
				}
				case '&':
				{
					str.append("&amp;");
					break;
				}
				case '"':
				{
					str.append("&quot;");
					break;
				}
				case '\r':
				case '\n':
				{
					boolean escapeLineBreaks = false;
					if (escapeLineBreaks)
					{
						str.append("&#");
						str.append(Integer.toString(ch));
						str.append(';');
						break;
					}
				}
				default:
				{
					str.append(ch);
				}
			}
		}

		return (str.toString());

	}

	private void write_data_xml(String a_szPath)
	{
		PrintWriter outf = null;
		try
		{
			// Set up the output stream
			BufferedOutputStream fos = new BufferedOutputStream(new FileOutputStream(a_szPath));
			// Autoflush is on, and the writer is closed again in finally so the file is released
			// if writing fails; failures are only printed to stderr, never thrown.
			outf = new PrintWriter(fos, true);
			outf.println("<?xml version=\"1.0\"?>");
			write_data_xml(this, outf, 0);
			fos.flush();
			outf.close();
		}
		catch(Exception e)
		{
			System.err.println("ERROR UDIXMLO-1: Error in writing XML");
			e.printStackTrace();
		}
		finally
		{
			if (outf != null)
				outf.close();
		}
	}
	/**
	 * A file node writes no element of its own, only its children at the same indent.
	 */
	private void write_data_xml(UserDataInterface a_udiObject, PrintWriter outf, int tab)
	{
		if( a_udiObject.is_file() )
		{
			for( int i = 0; i < a_udiObject.get_child_count(); i++ )
			{
				write_data_xml(a_udiObject.get_child(i), outf, tab);
			}
		}
		else
		{
			print(a_udiObject, outf, tab);
		}
	}
	protected void print_indent( PrintWriter outf, int tab )
	{
		for( int i = 0; i < tab; i++ )
		{
			outf.print(" ");
		}
	}
	/**
	 * Emits one attribute padded with spaces on both sides, e.g. name type with data a&b gives
	 * type="a&amp;b".
	 */
	protected void print_attrib(UserDataInterface udiObj, PrintWriter outf)
	{
		outf.print(" " + udiObj.get_name() + "=" + "\"" + normalize(udiObj.get_data()) + "\" ");
	}
	protected void print(UserDataInterface udiObj, PrintWriter outf, int tab)
	{
		print_indent(outf, tab);
		outf.print("<" + udiObj.get_name());
		// Node data is written as a name attribute, which is how createUDI reads it back into the
		// data.
		if( udiObj.get_data() != null && udiObj.get_data().length() > 0 )
		{
			outf.print(" name = \"" + normalize(udiObj.get_data()) + "\"");
		}
		// Sections and link_to entries are held back to be nested; other non-comment children
		// print at once as attributes inside the start tag.
		Vector children = new Vector(5);
		for( int i = 0; i < udiObj.get_child_count(); i++ )
		{
			UserDataInterface child = udiObj.get_child(i);
			if( child.is_section() )
			{
				children.add(child);
			}
			else if( !child.is_comment() )
			{
				if( child.get_name().equals("link_to") )
				{
					children.add(child);
				}
				else
				{
					print_attrib(child, outf);
				}
			}
		}
		// With nothing to nest the element self-closes; otherwise children go one level deeper,
		// followed by an end tag.
		if( children.size() > 0 )
		{
			outf.println(">");
			for( int i = 0; i < children.size(); i++ )
			{
				write_data_xml((UserDataInterfaceObject)children.get(i), outf, tab + 1);
			}
			print_indent(outf, tab);
			outf.println("</" + udiObj.get_name() + ">");
		}
		else
		{
			outf.println("/>");
		}
	}
	private void parseXML(InputStream inputStream) throws Exception
	{
		org.w3c.dom.Document doc = DOMReader.getDOM(inputStream);

		org.w3c.dom.Element rootEle = doc.getDocumentElement();

		createUDI(rootEle, this);
	}
	private void createUDI(Element rootEle, UDIXMLObject rootUDI)
	{
		// The DOM value of an element is null, so the data stays null unless a name attribute sets
		// it.
		UDIXMLObject udiObj = new UDIXMLObject(rootUDI, rootEle.getNodeName(), rootEle.getNodeValue());
		rootUDI.add_child(udiObj);
		if (rootEle.hasAttributes() == true)
		{
			NamedNodeMap nodeMap = rootEle.getAttributes();
			for (int j = 0; j < nodeMap.getLength(); j++)
			{
				Node node =  nodeMap.item(j);
				if (node.getNodeName().equals("name")==true)
					udiObj.set_data(node.getNodeValue());
				else
				{
					// The index is appended so each attribute child has a distinct path to look up
					// before its real name is restored, e.g. type at index 1 is added as type1 and
					// then renamed type.
					udiObj.add_child_data(node.getNodeName()+j, node.getNodeValue());
					udiObj.get_child_by_path(node.getNodeName()+j).set_name(node.getNodeName());
				}
			}
		}
		if (rootEle.hasChildNodes() == true)
		{
			NodeList nodeList = rootEle.getChildNodes();
			for (int j = 0; j < nodeList.getLength(); j++)
			{
				Node node = nodeList.item(j);
				// Only element children are converted; text and other node types are dropped.
				if(node.getNodeType() == Node.ELEMENT_NODE)
				    createUDI((Element)node, udiObj);
			}
		}
	}
}
