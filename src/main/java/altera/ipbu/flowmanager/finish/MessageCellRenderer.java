/*
 * Draws each row of a message list by reconfiguring this one label and returning it. The item's
 * type picks one of four icons, and its printable message becomes the text. The list's selection
 * colours, enabled state and font are copied so the row matches the list.
 */
package altera.ipbu.flowmanager.finish;

import altera.ipbu.flowbase.FlowConstants;
import altera.ipbu.flowbase.MessageItem;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/** This class exists to generate the cell renderer for the message
 *  list.  Basically, we just want to print text with an icon next to it, and
 *  color it on selection.
 */
class MessageCellRenderer extends JLabel implements ListCellRenderer {

    /**
     * The icons are loaded from the class path once per renderer instance, not once per row.
     */
    final ImageIcon warningIcon = new ImageIcon(this.getClass().getClassLoader().getResource("altera/ipbu/flowmanager/resources/warning.gif"));
    final ImageIcon infoIcon = new ImageIcon(this.getClass().getClassLoader().getResource("altera/ipbu/flowmanager/resources/info.gif"));
    final ImageIcon errorIcon = new ImageIcon(this.getClass().getClassLoader().getResource("altera/ipbu/flowmanager/resources/error.gif"));
    final ImageIcon helpIcon = new ImageIcon(this.getClass().getClassLoader().getResource("altera/ipbu/flowmanager/resources/help.gif"));

    public MessageCellRenderer() {
        super();
        // A JLabel does not paint its background by default, so without this the selection
        // background set below would not show.
        setOpaque(true);
    }

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        MessageItem thisMessageItem = (MessageItem) value;

        if (thisMessageItem.getType() == FlowConstants.WARNING_MESSAGE) {
            setIcon(warningIcon);
        } else if (thisMessageItem.getType() == FlowConstants.ERROR_MESSAGE) {
            setIcon(errorIcon);
        } else if (thisMessageItem.getType() == FlowConstants.INFO_MESSAGE){
            setIcon(infoIcon);
        } else {  // default to help message
            // Any type other than warning, error or info falls through to the help icon.
            setIcon(helpIcon);
        }

        setText(thisMessageItem.getPrintableMessage());

        // Colours are set in both branches because the same label is reused for every row;
        // otherwise a previously selected row's colours would carry over.
        if (isSelected) {
            setBackground(list.getSelectionBackground());
            setForeground(list.getSelectionForeground());
        }
        else {
            setBackground(list.getBackground());
            setForeground(list.getForeground());
        }

        setEnabled(list.isEnabled());
        setFont(list.getFont());
        return this;
    }
}
