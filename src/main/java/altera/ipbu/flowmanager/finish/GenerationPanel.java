/*
 * Shows a generation progress window. Messages passed to logMessage are turned by the inner logger
 * into items in a scrolling message list, and below the list sit a status label, an indeterminate
 * progress bar, and Cancel and Exit buttons. The two inner panels assign the label, bar and button
 * fields during initialize, so the status methods can only be used once construction has finished.
 * Both buttons send their "_CANCEL" and "_EXIT" commands to the listener given to the constructor.
 * A run is closed out with updateButtons, which picks the final status text by whether any logged
 * message has error level.
 */
package altera.ipbu.flowmanager.finish;

import com.altera.entityinterfaces.message.EMessageLevel;
import com.altera.entityinterfaces.message.IMessage;
import com.altera.entityinterfaces.message.IMessageLogger;
import com.altera.entityinterfaces.moduleext.megawizard.IMegaWizardEventHandler;
import com.altera.megawizard2.MWGUIBaseClass;
import com.altera.megawizard2.container.MessageItem;
import com.altera.megawizard2.standardpanels.SummaryPanel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

public class GenerationPanel extends JFrame {
  private JProgressBar progressBar;
  /**
   * Assigned by ProgressPanel's constructor; updateButtons and cancelling rewrite its text to
   * report the final state.
   */
  private JLabel label = null;
  protected Thread m_workerThread = null;
  IMegaWizardEventHandler megaWizardEventLogger;
  private MWGUIBaseClass guiBaseClass;
  /**
   * The GenerationPanel's panel for providing Cancel and Exit buttons
   */
  private ButtonPanel myButtonPanel;
  /**
   * The GenerationPanel's Cancel button
   */
  private JButton m_cancelBtn;
  /**
   * The GenerationPanel's Exit button
   */
  private JButton m_exitBtn;
  /**
   * Shared list model: the logger appends to it, the message window displays it, and errorExists
   * scans it.
   */
  protected DefaultListModel dlm = new DefaultListModel(); //The model for the message list
  private ActionListener actionListner;
  private ModuleMessageLogger logger;

  /**
   * Constructor.
   *
   * @param PRODUCT_NAME
   * @param PRODUCT_VERSION
   */
  public GenerationPanel(String PRODUCT_NAME, String PRODUCT_VERSION, ActionListener generateListener) {
    String title= PRODUCT_NAME + " " + PRODUCT_VERSION;
    URL url = SummaryPanel.class.getClassLoader().getResource("com/altera/megawizard2/resources/megawizard_icon.png");
    Image icon = new ImageIcon(url).getImage();
    this.setIconImage(icon);
    // Must be stored before initialize runs, because ButtonPanel registers this listener on both
    // buttons as it creates them.
    actionListner = generateListener;
    logger = new ModuleMessageLogger();
    this.setTitle("Generation" + " - " + title);
    initialize();
  }

  /**
   * Log a message into the logger.
   *
   * @param pMessage
   */
  public void logMessage(IMessage pMessage) {
    logger.receiveMessage(pMessage);
  }

  /**
   * One-time GUI initialization
   */
  private void initialize() {
    JPanel externalPanel = new JPanel();
    Border internalBorder = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
            ""); // must have a real ""
    Border externalBorder = externalPanel.getBorder();
    ((TitledBorder) internalBorder).setTitleFont(this.getFont());
    externalPanel.setBorder(BorderFactory.createCompoundBorder(externalBorder,
            BorderFactory.createEmptyBorder(5, 5, 5, 5)));
    externalPanel.setLayout(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 0;
    // default
    gbc.weightx = 1.0;
    // The message list gets all of the extra vertical space, because the rows added after it set
    // weighty to 0.0.
    gbc.weighty = 0.8;
    gbc.fill = GridBagConstraints.BOTH;
    Dimension size = new Dimension(450, 200);

// GUI view
    com.altera.megawizard2.container.MessageWindow messageList = new com.altera.megawizard2.container.MessageWindow(dlm, null);
    // Scroll bars appear only when the messages outgrow the 450 by 200 preferred view.
    JScrollPane pScroller = new JScrollPane(messageList, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    pScroller.setPreferredSize(size);
    externalPanel.add(pScroller, gbc);
    gbc.gridy++;
    gbc.weighty = 0.0;
    ProgressPanel progressPanel = new ProgressPanel();
    externalPanel.add(progressPanel, gbc);

// Cancel and Exit panel
    gbc.gridy++;
    externalPanel.add(new ButtonPanel(), gbc);
    this.getContentPane().add(externalPanel);
// pack it!
    this.pack();
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    // Dividing the spare space by 2.5 rather than 2 places the window above and left of centre; on
    // a 1920 pixel wide screen with a 500 pixel wide window, x is 1420 / 2.5 = 568 instead of 710.
    this.setLocation((int) ((screenSize.getWidth() - this.getWidth()) / 2.5),
            (int) ((screenSize.getHeight() - this.getHeight()) / 2.5));
    // Closing from the title bar is ignored, so the window is left only through the Exit button's
    // action listener.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
//Add a component listener.
//This allows the overall window resizing and places a limitation 
//on the minimum size that can be entered
    this.addComponentListener(new ComponentAdapter() {
      public void componentResized(ComponentEvent e) {
        JFrame source = (JFrame) (e.getSource());
        // If either dimension drops below the preferred size, both are reset to it; dragging a
        // window with a 600 by 300 preferred size to 700 by 250 snaps it back to 600 by 300.
        if ((source.getWidth() < source.getPreferredSize().width) ||
                (source.getHeight() < source.getPreferredSize().height)) {
          source.setSize(source.getPreferredSize().width,
                  source.getPreferredSize().height);
        }
      }
    });
  }

  // ------------------------------------------------------------------------
  // HELPER METHOD

  public boolean errorExists() {
    // Each element is cast to MessageItem, which holds for everything added through logMessage; an
    // empty list reports no error, so the status reads successful.
    for (int i = 0; i < dlm.size(); i++) {
      MessageItem item = (MessageItem) dlm.get(i);
      if (item.getType() == EMessageLevel.Error) {
        return true;
      }
    }
    return false;
  }

  /**
   * Update the GUI.
   * <p/>
   * This method enables the Exit button, disables the Cancel button,
   * updates the status and hides the progress bar.
   */
  public void updateButtons() {
    // Exit starts disabled and is enabled only here or in the overload, so the user cannot leave
    // until a run is reported finished.
    m_exitBtn.setEnabled(true);
    m_cancelBtn.setEnabled(false);
    m_cancelBtn.setText("Cancel");
    if (errorExists()) {
      label.setText("Generation failed");
    } else {
      label.setText("Generation successful");
    }
    progressBar.setVisible(false);
  }

  public void updateButtons(boolean cancelled) {
    m_exitBtn.setEnabled(true);
    m_cancelBtn.setEnabled(false);
    m_cancelBtn.setText("Cancel");
    // A cancelled run reports cancellation even when error messages were logged.
    if (cancelled) {
      label.setText("Generation cancelled");
    } else {
      if (errorExists()) {
        label.setText("Generation failed");
      } else {
        label.setText("Generation successful");
      }
    }
    progressBar.setVisible(false);
  }

  public void cancelling() {
    // Exit stays disabled here; a later updateButtons call is needed to enable it.
    m_cancelBtn.setEnabled(false);
    label.setText("Canceling generation...");
    progressBar.setVisible(false);
  }

  // ------------------------------------------------------------------------

  // Define the logger class as an implementation of the MessageLogger.
// This will log all the received messages to the message window
  class ModuleMessageLogger implements IMessageLogger {
    // Log a message.
    public void receiveMessage(IMessage message) {
      // Only the problem description and level are kept; the object name, suggestion and message
      // ID are not shown.
      MessageItem mess = new MessageItem(message.getProblemDescription(), "", message.getLevel(), "");
      dlm.addElement(mess);
    }
  }

  /**
   * The GenerationPanel's button panel
   * This panel contains a Cancel and an Exit button
   */
  private class ButtonPanel extends JPanel {
    /**
     * Constructor
     */
    ButtonPanel() {
      setLayout(new GridBagLayout());
      GridBagConstraints gbc = new GridBagConstraints();
      gbc.gridx = 0;
      gbc.gridy = 0;
      gbc.weightx = 1.0;
      gbc.weighty = 0.0;
      gbc.fill = GridBagConstraints.BOTH;
      gbc.anchor = GridBagConstraints.EAST;
      this.
              setBorder(
                      BorderFactory.createTitledBorder(BorderFactory.
                              createEmptyBorder())
              );
      Border outerBorder = this.getBorder();
      this.setBorder(BorderFactory.createCompoundBorder(
              BorderFactory.createCompoundBorder(
                      BorderFactory.createEmptyBorder(0, 2, 2, 0),
                      outerBorder
              ),
              BorderFactory.createEmptyBorder(0, 2, 2, 0)));
      // Assigns the outer class's button fields, which the status-updating methods rely on.
      m_cancelBtn = new JButton();
      m_cancelBtn.setText("Cancel");
      m_cancelBtn.setActionCommand("_CANCEL");
      m_cancelBtn.addActionListener(actionListner);
      m_exitBtn = new JButton();
      m_exitBtn.setText("  Exit  ");
      m_exitBtn.setActionCommand("_EXIT");
      m_exitBtn.setEnabled(false);
      m_exitBtn.addActionListener(actionListner);
      JLabel spacerLbl = new JLabel("                      ");
      // The spacer takes 95 percent of the spare width, pushing the buttons toward the right edge.
      gbc.weightx = 0.95;
      this.add(spacerLbl, gbc); // pads out space
      gbc.gridx++;
      gbc.weightx = 0.05;
      this.add(m_cancelBtn, gbc);
      gbc.gridx = gbc.gridx + 1;
      this.add(new JLabel(" "));
      gbc.gridx = gbc.gridx + 1;
      this.add(m_exitBtn, gbc);
    }
  }

  /**
   * The GenerationPanel's progress panel
   * This panel contains the status label and the progress bar
   */
  private class ProgressPanel extends JPanel {
    /**
     * Constructor
     */
    ProgressPanel() {
      setLayout(new GridBagLayout());
      GridBagConstraints gbc = new GridBagConstraints();
      gbc.gridx = 0;
      gbc.gridy = 0;
      gbc.weightx = 1.0;
      gbc.weighty = 0.0;
      gbc.fill = GridBagConstraints.BOTH;
      gbc.anchor = GridBagConstraints.EAST;
      Border outerBorder = this.getBorder();
      this.setBorder(BorderFactory.createCompoundBorder(
              BorderFactory.createCompoundBorder(
                      BorderFactory.createEmptyBorder(2, 2, 2, 0),
                      outerBorder
              ),
              BorderFactory.createEmptyBorder(2, 2, 2, 0)));
      gbc.weightx = 0.10;
      label = new JLabel("Generating integration files : ");
      label.setVisible(true);
      this.add(label, gbc);
      progressBar = new JProgressBar();
      // Indeterminate mode animates without a progress value, since nothing in this class ever
      // sets one.
      progressBar.setIndeterminate(true);
      progressBar.setVisible(true);
      progressBar.setBorderPainted(true);
      // Widens the bar to 150 pixels while keeping the look and feel's own preferred height.
      progressBar.setPreferredSize(new Dimension(150, progressBar.getPreferredSize().height));
      gbc.gridx++;
      gbc.weightx = 0.9;
      this.add(progressBar, gbc);
    }
  }

}
