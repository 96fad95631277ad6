package altera.ipbu.flowmanager.defaultpack.html;

import javax.swing.text.Document;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

// Editor kit that creates IPTBHtmlDocument instances, whose reader
// collects the contents of <wizard> tags.

public class IPTBHtmlEditorKit extends HTMLEditorKit
{
	public Document createDefaultDocument()
	{
    StyleSheet styles = getStyleSheet();
    // A new sheet that links to the kit's shared sheet, so each document's own style rules stay
    // out of the shared one.
    StyleSheet ss = new StyleSheet();
		
    ss.addStyleSheet(styles);

    IPTBHtmlDocument doc = new IPTBHtmlDocument(ss);
    doc.setParser(getParser());
    // Loads in the background at priority 4, inserting parsed content in batches of 100 tokens.
    doc.setAsynchronousLoadPriority(4);
    doc.setTokenThreshold(100);
    return doc;
	}
}
