package altera.ipbu.flowmanager.finish;

import java.util.Hashtable;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.ListModel;

/** This class aggregates the list of messages into a single window object.
 *  What that object is could change - for now it's just a JList but we could add
 *  more functionality to it if it was part of this class.
 */
public class MessageWindow extends JList {

    /**
     * The adapter only stores the map, so null is accepted.
     */
    public MessageWindow(DefaultListModel messageListModel, Hashtable Error_Controls_Map) {
        super();

        setModel(messageListModel);

        // Install a cell renderer
        this.setCellRenderer(new MessageCellRenderer());

        // Add a mouse adapter to handle clicks on messages
        this.addMouseListener(new MyMouseAdapter(Error_Controls_Map));
    }

    // Constructor without a mouse adapter
    public MessageWindow(ListModel messageListModel) {
        super();
        setModel(messageListModel);
        setCellRenderer(new MessageCellRenderer());
    }
}
