/*
 * An HTML document whose reader treats the custom <wizard> and <filler> tags as character-level
 * elements. When a <wizard> tag opens, the first text chunk after it is stored in the document's
 * data list. That text is shown in the document as a single space. The wizard element gets the id
 * "wizN", where N is the list size at that moment, so N is the index of the text it stores.
 */
package altera.ipbu.flowmanager.defaultpack.html;

import java.net.URL;
import java.util.Vector;

import javax.swing.text.Document;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

public class IPTBHtmlDocument extends HTMLDocument
{
	/**
	 * Set when a <wizard> start tag is read. It is cleared by that tag's end tag or by the next
	 * text chunk, so at most one chunk per tag is captured.
	 */
	protected boolean m_wizard = false;

	protected Vector m_dataList = new Vector(20);
	public HTML.Tag WIZARD = new HTML.UnknownTag("wizard");
	public HTML.Tag FILLER = new HTML.UnknownTag("filler");
	
	public IPTBHtmlDocument(StyleSheet styles)
	{
		super(styles);
	}

	/**
	 * Both reader factories set the document base from a URL stream description before parsing, so
	 * relative references can resolve against it.
	 */
	public HTMLEditorKit.ParserCallback getReader(int pos)
	{
		Object stream = getProperty(Document.StreamDescriptionProperty);
		if (stream instanceof URL)
		{
			setBase((URL)stream);
		}
		return new IPTBHtmlReader(pos, this);
	}

	public HTMLEditorKit.ParserCallback getReader
		(int pos, int popDepth, int pushDepth, HTML.Tag insertTag)
	{
		Object stream = getProperty(Document.StreamDescriptionProperty);
		if (stream instanceof URL)
		{
			setBase((URL)stream);
		}
		return new IPTBHtmlReader(pos, popDepth, pushDepth, insertTag, this);
	}

  public Vector getDataList() {
    return m_dataList;
  }

	protected class IPTBHtmlReader extends HTMLReader
	{
		protected IPTBHtmlDocument m_doc;

		public IPTBHtmlReader(int offset, IPTBHtmlDocument doc)
		{
			super(offset);
			m_doc = doc;
			// Registering both tags as character actions makes them inline character attributes
			// instead of unknown block content.
			registerTag(m_doc.WIZARD, new CharacterAction());
			registerTag(m_doc.FILLER, new CharacterAction());
		}

		public IPTBHtmlReader(int offset, int popDepth, int pushDepth,
							HTML.Tag insertTag,
							IPTBHtmlDocument doc)
		{
			super(offset, popDepth, pushDepth, insertTag);
			m_doc = doc;
			registerTag(m_doc.FILLER, new CharacterAction());
			registerTag(m_doc.WIZARD, new CharacterAction());
		}

		public void handleSimpleTag(HTML.Tag t, MutableAttributeSet a,
				int pos)
		{
			if (t instanceof HTML.UnknownTag)
			{
				// The parser reports unknown tags here, marking closing tags with the ENDTAG
				// attribute; each is routed to the start or end handler.
				if (t.equals(m_doc.WIZARD))
				{
					if (a.getAttribute(HTML.Attribute.ENDTAG) != null) {
						m_wizard = false;
						handleEndTag(t, pos);
					}
					else {
						m_wizard = true;
						// With two texts already stored, this tag gets "wiz2", and the text
						// captured next is stored at index 2.
						a.addAttribute(HTML.Attribute.ID, "wiz"+
							Integer.toString(m_doc.getDataList().size()));
						handleStartTag(t, a, pos);
					}
				}
				else
				{
					if (a.getAttribute(HTML.Attribute.ENDTAG) != null)
					{
						handleEndTag(t, pos);
					}
					else
					{
						handleStartTag(t, a, pos);
					}
				}
				return;
			}
			super.handleSimpleTag(t, a, pos);
		}

		public void handleText(char[] data, int pos) {
			if (m_wizard) {
				m_wizard = false;
				// An empty chunk is not stored, but the flag is still cleared, so text after it is
				// no longer captured.
				if (data.length > 0) {
					// Store unprocessed text at container specific representation
					m_doc.getDataList().add(new String(data));

					// Replace the stored text with a single space
					data = new char[1];
					data[0] = ' ';
				}
			}
			super.handleText(data, pos);
		}
	}
}
