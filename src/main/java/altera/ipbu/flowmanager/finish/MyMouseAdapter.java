package altera.ipbu.flowmanager.finish;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Hashtable;

/** This class handles mouse clicks on the message window.
 *
 */
class MyMouseAdapter extends MouseAdapter {

    /**
     * Stored here, but not read in this class.
     */
    Hashtable Error_Controls_Map;

    public MyMouseAdapter(Hashtable map) {
        this.Error_Controls_Map = map;
    }

    /* Double clicks on messages are currently not handled.
     */
    public void mouseClicked(MouseEvent e) {
        e.getSource();

        if (e.getClickCount() > 1) {
        }
    }

    /**
     * Wraps text into lines of at most about 100 characters. A line breaks at a newline found
     * within the first 100 characters, or else at the last space in positions 81 to 100 (the space
     * is dropped), or else hard at position 80. Example: 150 characters with one space at index 95
     * gives 95 characters plus "\n", and the remaining 54 characters are appended unwrapped.
     */
    private void reportError(String text, int break_length, boolean no_OK) {
        int l = 0;
        int x = 0;
        String new_text = "";
        // The length > 101 guard keeps every index up to 101 in range below.
        while (text.length() > 101) {
            //check first for return in message
            for (l = 2; !(text.substring(l - 2, l).equals(System.getProperty("line.separator"))) && (text.charAt(l) != '\n') && l <= 100; l++);

            // This compares the two characters before l with the line separator, so a
            // one-character separator such as "\n" is caught only by the charAt check.
            if ((text.substring(l - 2, l).equals(System.getProperty("line.separator"))) || (text.charAt(l) == '\n')) {
                new_text += text.substring(0, l); // place text in line
                text = text.substring(l); // remove text from line
            } else {
                // Loop back from position 100 until either a space or a line separator is
                // found or position 80 is reached
                for (x = 100; (text.charAt(x) != ' ') && !(text.substring(x - 2, x).equals(System.getProperty("line.separator"))) && (x > 80); x--) ;
                new_text += text.substring(0, x); // place text in line
                if (!(text.substring(x - 2, x).equals(System.getProperty("line.separator")))) {
                    new_text += "\n"; // add in line feed
                }
                // if a breaking space has been found then chop it off otherwise leave the rest of the line so it can be chopped later
                x = (text.charAt(x) == ' ') ? x + 1 : x;
                text = text.substring(x); //remove text from line
            }
        }
        // Add any remainder
        new_text += text;
    }
}
