package altera.ipbu.flowmanager.defaultpack;

import altera.ipbu.flowbase.DATABASE;
import altera.ipbu.flowbase.plugin.SpecialPluginFrameInterface;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.WindowConstants;

/**
 * Class SpecialPluginFrame
 */
public class SpecialPluginFrame extends DefaultPluginFrame implements SpecialPluginFrameInterface {

    protected Window m_owner = null;
    protected boolean m_bNative = true;


    /**
     * SpecialPluginFrame - constructor
     *
     */
    public SpecialPluginFrame() {

    }

    public void setFrame(Window frame) {
        this.m_frame = frame;
        // A frame supplied from outside stops initialize from creating its own dialog.
        m_bNative = false;
    }

    protected boolean isNative() {
        return m_bNative;
    }

    /**
     * setTitle Method
     *
     * sets the title for this frame
     *
     * @param title
     */
    public void setTitle(String title) {

        // For dialogs the title is set directly on the window; otherwise the superclass handles
        // it.
        if (m_frame instanceof Dialog) {
            ((Dialog)m_frame).setTitle(title);
        }
        else {
          super.setTitle(title);
        }
    }

    public void setIconImage(java.awt.Image image) {

        // Icon images are dropped for JDialog windows.
        if (m_frame instanceof JDialog) {
            // We will ignore this.
        }
        else {
            super.setIconImage(image);
        }
    }

    public JComponent getContainerWindow() {
        if (m_frame instanceof JDialog) {
            // For a dialog, the content pane is returned as the container and must be a JComponent
            // for the cast to succeed.
            return (JComponent)((JDialog)m_frame).getContentPane();
        }
        else
            return super.getContainerWindow();

    }

    public void pack() {
        // Allow the plugin to change the background color if
        // iptb_background is set to "TRUE" in the parameters

        if (getPlugin().getBooleanParamValue(IPTB_BACKGROUND,false)) {

            setIPTBBackground(getContainerWindow());

        }
        // Runs after the background change, so saved window settings are applied last.
        loadWindowSettings();
    }

    protected void setIPTBBackground(java.awt.Component c) {

        c.setBackground(DATABASE.DEFAULT_BACKGROUND);

        // Recurses depth first, giving every nested component the default background.
        if (c instanceof java.awt.Container) {
            for (int i=0; i<((java.awt.Container)c).getComponentCount(); i++) {
                setIPTBBackground(((java.awt.Container)c).getComponent(i));
            }
        }
    }

    /**
     * setResizable Method
     *
     * Sets the frame to resizable (is only valid if frame is enabled)
     *
     * @param b
     */
    public void setResizable(boolean b) {

        // Dialogs are always made resizable, and b only applies to other window types.
        if (m_frame instanceof Dialog) {
            ((Dialog)m_frame).setResizable(true);
        }
        else {
            super.setResizable(b);
        }

    }


    /**
     * getState Method
     * Gets the current frame state
     *
     * @return int
     */
    public int getState() {

        if (m_frame instanceof Frame) {
            return super.getState();
        }
        else {
            // Windows that are not Frames always report NORMAL, and setState ignores them.
            return Frame.NORMAL;
        }
    }

    /**
     * setState Method
     * Sets the current frame state
     *
     * @param i int
     */
    public void setState(int i) {

        if (m_frame instanceof Frame) {
            super.setState(i);
        }
    }


    public void initialize() throws Exception {
      // setOwner must be called before this, because a native frame gets a non-modal JDialog only
      // when the owner is a Frame or Dialog. Otherwise m_frame is left to the superclass.
      if (isNative() )  {
          if (m_owner instanceof Frame) {
            m_frame = new JDialog( (Frame)m_owner, false)
            {
                public void pack() {
                    super.pack();
                    // Reapplied after each pack so the window's close button never closes the
                    // dialog.
                    this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
                }
            };
        }
        else if (m_owner instanceof Dialog) {
            m_frame = new JDialog( (Dialog)m_owner, false)
            {

              public void pack() {
                super.pack();
                this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
            }

            };

        }
      }
        super.initialize();
    }

    /**
     * getNextGenerationObject Method
     *
     * Handles delayed generation ... can be implemented by plugin for delayed generation
     *
     * @param name String
     * @return Object
     */
    public Object getNextGenerationObject(String name) {
        // Answers for its own interface and defers every other name to the superclass.
        if (name.equals("SpecialPluginFrameInterface")) {
            return this;
        }
        else {
            return super.getNextGenerationObject(name);
        }
    }

    /**
     * setOwner Method
     *
     * @param owner Window
     */
    public void setOwner(Window owner) {
        m_owner = owner;
    }


    protected static final String IPTB_BACKGROUND = "iptb_background";

}
