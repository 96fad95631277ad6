/*
 * Builds the flow manager's window: a main panel holding a flow component, which is assembled from
 * an optional task component, an optional symbol component and a wizard label, and placed in the
 * shared container window. Window size, title, icon, resizability, location and look-and-feel are
 * read from user data paths, with coded fallbacks. setSharedObjects and setGUIData must be called
 * before initialize, because configure and every property getter dereference OBJBASE and
 * getGUIData(). initialize builds the flow component if none was supplied and then configure
 * installs the main panel and applies the window settings. A toggle button collapses the main
 * panel out of the window through scroll and puts it back through restore.
 */
package altera.ipbu.flowmanager.defaultpack;

import altera.ipbu.flowbase.DATABASE;
import altera.ipbu.flowbase.FlowConstants;
import altera.ipbu.flowbase.SharedAccessInterface;
import altera.ipbu.flowbase.SharedObjectsInterface;
import altera.ipbu.flowbase.StaticValues;
import altera.ipbu.flowbase.controls.WPanel;
import altera.ipbu.flowbase.flowmanager.FlowManagerUIInterface;
import altera.ipbu.flowbase.flowmanager.UserDataInterface;
import altera.ipbu.flowmanager.shape.WizLabel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.UIManager;

public class DefaultFlowManagerUI
    implements FlowManagerUIInterface, SharedAccessInterface, ActionListener
{
    /**
     * The one panel placed at the centre of the container window; updateMainPanel replaces its
     * children and switches it from the initial GridLayout to BorderLayout.
     */
    protected     JPanel                  m_mainFlowPanel = new JPanel(new GridLayout(1, 1));
    protected     JComponent              m_flowComponent = null;
    protected     JComponent              m_symbolComponent = null;
    protected     JComponent              m_taskComponent = null;
    protected     Dimension               m_size            = new Dimension(200,500);
    protected     boolean                 m_bResizable      = false;
    protected     boolean                 m_bVisible        = true;
    protected     SharedObjectsInterface  OBJBASE           = null;
    /**
     * Static, so setLookAndFeel on any instance changes the fallback for all of them;
     * getLookAndFeel still prefers the user data value.
     */
    private       static String           LOOK_AND_FEEL     = UIManager.getSystemLookAndFeelClassName();
    protected     WizLabel                m_wizLabel        = null;
    protected     JToggleButton           m_toggle;
    /**
     * Caches the icon on the first getIcon call, so later changes to the icon path in user data
     * are not picked up.
     */
    private       Image                   m_imageIcon       = null;
    private       Window                  m_toggleWindow    = null;
    private       Point                   m_location        = null;
    private       MyWindowAdapter         m_windowAdapter   = new MyWindowAdapter();
    private       MyMouseAdapter          m_mouseAdapter    = new MyMouseAdapter();
    private       JMenuBar                m_menuComponent   = null;
    /**
     * Looked up as bare keys, unlike the other window properties, which are read under the
     * "MEGACORE/" path.
     */
    private final static String           IPTB_LOOKNFEEL_KEY     = "window_looknfeel";
    private final static String           IPTB_TASKPANELSIZE_KEY = "window_taskpanelsize";

    private UserDataInterface   m_iptbData = null;

    public void setSharedObjects(SharedObjectsInterface soi)
    {
        OBJBASE = soi;
    }
    public void setGUIData(UserDataInterface guiData)
    {
        m_iptbData = guiData;
    }
    protected UserDataInterface getGUIData()
    {
        return m_iptbData;
    }
    public void initialize() throws Exception
    {
        // A failure while building the flow component is ignored; the window is configured anyway.
        if(m_flowComponent == null)
        {
            try
            {
                createFlowComponent();
            }
            catch(Exception e)
            {
            }
        }
        // Runs even when building the flow component failed; in that case updateMainPanel never
        // ran and the main panel is added empty.
        configure();
    }
    public void activate()
    {
        setVisible(true);
    }
    public void deactivate()
    {
        setVisible(false);
    }
    private void configure()
    {
        // Clearing the container window first means a repeated configure replaces the main panel
        // rather than stacking a second copy.
        OBJBASE.getFlowManager().getFlowManagerContainer().getContainerWindow().removeAll();
        OBJBASE.getFlowManager().getFlowManagerContainer().getContainerWindow().setBackground(DATABASE.DEFAULT_BACKGROUND);
        OBJBASE.getFlowManager().getFlowManagerContainer().getContainerWindow().add(m_mainFlowPanel,BorderLayout.CENTER);
        // Set before pack so that pack sizes the window around this preferred size.
        m_mainFlowPanel.setPreferredSize(getPreferredSize());
        OBJBASE.getFlowManager().getFlowManagerContainer().pack();
        OBJBASE.getFlowManager().getFlowManagerContainer().setIconImage(getIcon());
        OBJBASE.getFlowManager().getFlowManagerContainer().setTitle(getTitle());
        OBJBASE.getFlowManager().getFlowManagerContainer().setResizable(isResizable());
        // The location is computed from getPreferredSize, not from the size pack produced, so the
        // two can differ when the layout adds borders.
        OBJBASE.getFlowManager().getFlowManagerContainer().setLocation(getPreferredLocation());
    }
    public void setFlowComponent(JComponent flowComponent)
    {
        m_flowComponent = flowComponent;
        updateMainPanel();
    }
    protected JComponent getFlowComponent()
    {
        if(m_flowComponent != null)
            return m_flowComponent;
        return null;
    }
    public void setSymbolComponent(JComponent symbolComponent)
    {
        m_symbolComponent = symbolComponent;
    }
    public void setTaskComponent(JComponent taskComponent)
    {
        m_taskComponent = taskComponent;
    }
    protected JComponent getTaskComponent()
    {
        return m_taskComponent;
    }
    protected JComponent getSymbolComponent()
    {
        return m_symbolComponent;
    }
    protected void createFlowComponent() throws Exception
    {
        if(m_flowComponent == null)
        {
            // The wizard label is created once and reused if the flow component is rebuilt later.
            if(m_wizLabel == null)
            {
                //---------------------------------------------------------
                // Shape Initialize
                //---------------------------------------------------------
                m_wizLabel = new WizLabel(20);

                // The state machine's own image wins; the gradient resource and the text title are
                // used only when it returns null.
                Image img = OBJBASE.getFlowManager().getStateMachine().getMegawizardImage();
                if(img != null)
                    m_wizLabel.setImage(img);
                else
                {
                    Image gradiantImg = Toolkit.getDefaultToolkit().
                                            createImage(OBJBASE.getAppResource().getResourceFromJar("altera/ipbu/flowmanager/resources/gradiant.gif"));
                    m_wizLabel.setImage(gradiantImg);
                    m_wizLabel.setTitle(OBJBASE.getFlowManager().getStateMachine().getMegawizardTitle());
                }
            }

            // Initialize the combination of wizard symbol, page title and frame.
            m_flowComponent = new JPanel(new BorderLayout());
            // A 2-pixel strut on the west edge separates the content from the wizard label panel.
            m_flowComponent.add(BorderLayout.WEST,Box.createHorizontalStrut(2));
            if(getTaskComponent() != null)
                m_flowComponent.add(BorderLayout.CENTER,getTaskComponent());
            // If symbol component is supplied, allocate an area on the north part of
            // flow component.
            if(getSymbolComponent() != null)
            {
                WPanel _northPanel = new WPanel();
                _northPanel.setBorder(BorderFactory.createEtchedBorder());
                _northPanel.add(getSymbolComponent());
                // getSymbolComponentSize reads the task component's preferred size, so a symbol
                // component here requires a task component to have been set.
                getSymbolComponent().setPreferredSize(getSymbolComponentSize());
                m_flowComponent.add(BorderLayout.NORTH,_northPanel);
            }
            // Goes through setFlowComponent rather than just the field so that updateMainPanel
            // rebuilds the main panel with the new component and the label.
            setFlowComponent(m_flowComponent);
        }
    }

    /**
     * Only these three names map to this object; any other name yields null.
     */
    public Object getNextGenerationObject(String interfaceName)
    {
        if(interfaceName.equals("FlowManagerUIInterface")) return this;
        if(interfaceName.equals("BaseInterface")) return this;
        if(interfaceName.equals("SharedAccessInterface")) return this;
        return null;
    }
    public void setPreferredSize(int width, int height)
    {
        // Mutates the current Dimension in place, so a Dimension earlier passed to the other
        // overload is changed too.
        m_size.setSize(width,height);
    }
    public void setPreferredSize(Dimension preferredSize)
    {
        // Keeps the caller's object itself, so later changes the caller makes to it show up here.
        m_size = preferredSize;
    }
    public Dimension getPreferredSize()
    {
        // Precedence: a window_size value longer than one character, then a size derived from the
        // task component, then the flow component, then the container window.
        String prop = getGUIData().get_data_by_path("MEGACORE/window_size");
        if(prop != null && prop.length() > 1)
            return StaticValues.getDimension(prop);

        if(getTaskComponent() != null)
        {
            int wid = (int) getTaskComponent().getPreferredSize().getWidth() +
                      (int) ((m_wizLabel != null)? m_wizLabel.getPreferredSize().getWidth() : 0);
            int hei = (int) getTaskComponent().getPreferredSize().getHeight() +
                      ((getSymbolComponent() != null)? 105 : 0);
            return new Dimension(wid,hei);
        }
        if(getFlowComponent() != null)
            return getFlowComponent().getPreferredSize();

        return OBJBASE.getFlowManager().getFlowManagerContainer().getContainerWindow().getPreferredSize();
    }
    /**
     * Both silent and hidden mode make the window report itself as not visible.
     */
    public boolean isVisible()
    {
        // If silent mode, visibility is always false !!!
        if(OBJBASE.getFlowManager().isSilentMode())
            return false;
        if(OBJBASE.getFlowManager().isHiddenMode())
            return false;
        return true;
    }
    public boolean isResizable()
    {
        String prop = getGUIData().get_data_by_path("MEGACORE/window_resizable");
        // Any non-empty value is accepted here, while the size and look-and-feel values need more
        // than one character.
        if(prop != null && prop.length() > 0)
            return StaticValues.getBoolean(prop);
        return false;
    }
    public void setResizable(boolean bResizable)
    {
        // Has effect only when user data marks the window resizable; otherwise the request is
        // ignored.
        if(isResizable())
            OBJBASE.getFlowManager().getFlowManagerContainer().setResizable(bResizable);
    }
    public void setVisible(boolean bVisible)
    {
        // When isVisible is false the call is dropped entirely, so setVisible(false) does not hide
        // the window in silent or hidden mode either.
        if(isVisible())
            OBJBASE.getFlowManager().getFlowManagerContainer().setVisible(bVisible);
    }
    public void setLookAndFeel(String laf)
    {
        // Values of length 0 or 1 are ignored and the previous look-and-feel is kept.
        if(laf != null && laf.length() > 1)
            LOOK_AND_FEEL = laf;
    }
    public String getLookAndFeel()
    {
        String prop = getGUIData().get_data_by_path(IPTB_LOOKNFEEL_KEY);
        if(prop != null && prop.length() > 1)
            return prop;
        return LOOK_AND_FEEL;
    }
    public void revalidate()
    {
        OBJBASE.getFlowManager().getFlowManagerContainer().getContainerWindow().validate();
    }
    public Point getLocation()
    {
        return OBJBASE.getFlowManager().getFlowManagerContainer().getLocation();
    }
    public Dimension getTaskComponentSize(Dimension defaultSize)
    {
        String prop = getGUIData().get_data_by_path(IPTB_TASKPANELSIZE_KEY);
        // An override longer than one character is parsed as a dimension; otherwise the caller's
        // default is returned unchanged.
        if(prop != null && prop.length() > 1)
            return StaticValues.getDimension(prop);
        return defaultSize;
    }
    public String getTitle()
    {
        String prop = getGUIData().get_data_by_path("MEGACORE/window_title");
        // The property only switches the title on; its text is not used. For example, wizard title
        // "FIR" and version "1.0" in web mode give "FIR v1.0 (WEB)".
        if(prop != null && prop.length() > 0)
            return OBJBASE.getFlowManager().getStateMachine().getMegawizardTitle() + " v" +
                    OBJBASE.getFlowManager().getStateMachine().getMegawizardVersion() +
                    (OBJBASE.getFlowManager().isWebWizard()? " (WEB)" : "");
        return "IP Toolbench :";
    }
    public Image getIcon()
    {
        if(m_imageIcon != null)
            return m_imageIcon;

        String prop = getGUIData().get_data_by_path("MEGACORE/window_icon");
        // In MegaWizard2 mode this icon overrides any icon path set in user data.
        if(OBJBASE.getFlowManager().isMegaWizard2())
            prop = "altera/ipbu/flowmanager/resources/mwizc.gif";
        else
        {
            if(prop == null || prop.length() < 1)
                prop = "altera/ipbu/flowmanager/resources/megawiz.gif";
        }

        // The path is resolved through the application class loader, and the Toolkit image loads
        // lazily.
        URL url = OBJBASE.getAppResource().getApplicationClassLoader().getResource(prop);
        final Image image = Toolkit.getDefaultToolkit().getImage(url);
        m_imageIcon = image;
        return image;
    }
    public Point getPreferredLocation()
    {
        String prop = getGUIData().get_data_by_path("MEGACORE/window_location");
        Dimension size = null;
        Dimension frame_size = null;
        size = Toolkit.getDefaultToolkit().getScreenSize();
        // The insets of the screen holding the container window keep the default and explicit
        // positions clear of desktop bars.
        Insets inset = Toolkit.getDefaultToolkit().getScreenInsets(OBJBASE.getFlowManager().getFlowManagerContainer().get_window().getGraphicsConfiguration());

        frame_size = getPreferredSize();
        int new_x = (int) FlowConstants.DEFAULT_MANAGER_LOCATION.getX() + inset.left;
        int new_y = (int) FlowConstants.DEFAULT_MANAGER_LOCATION.getY() + inset.top;

        if(prop != null && prop.length() > 0)
        {
            // Keywords are matched case-insensitively; anything else that is non-empty is treated
            // as a point.
            if(prop.toLowerCase().equals("center"))
            {
                // Centring ignores the insets; a 1920x1080 screen and a 520x405 frame give (700,
                // 337), because the cast happens before the integer division.
                new_x = (int) (size.getWidth() - frame_size.getWidth()) / 2;
                new_y = (int) (size.getHeight() - frame_size.getHeight()) / 2;
            }
            else if(prop.toLowerCase().equals("lower_left"))
            {
                new_x = inset.left;
                new_y = (int) (size.getHeight() - frame_size.getHeight() - inset.bottom);
            }
            else if(prop.toLowerCase().equals("lower_right"))
            {
                new_x = (int) (size.getWidth() - frame_size.getWidth() - inset.right);
                new_y = (int) (size.getHeight() - frame_size.getHeight() - inset.bottom);
            }
            else if(prop.toLowerCase().equals("upper_right"))
            {
                new_x = (int) (size.getWidth() - frame_size.getWidth() - inset.right);
                new_y = inset.top;
            }
            else
            {
                // An explicit point is shifted by the left and top insets, so "0,0" lands just
                // inside the usable screen area.
                Point p = StaticValues.getPoint(prop);
                new_x = (int) p.getX() + inset.left;
                new_y = (int) p.getY() + inset.top;
            }
        }
        return new Point(new_x,new_y);
    }
    protected Dimension getSymbolComponentSize()
    {
        // For a task-based layout, total adds 105 when a symbol is present, so the symbol height
        // is normally 105 unless window_size overrides it; a 300-high task inside a 405-high total
        // gives 105.
        Dimension total = getPreferredSize();
        Dimension taskSize = getTaskComponent().getPreferredSize();
        int symbolHeight = (int) (total.getHeight() - taskSize.getHeight());
        int symbolWidth = (int) taskSize.getWidth();
        return new Dimension(symbolWidth,symbolHeight);
    }
    public Dimension getSize()
    {
        return OBJBASE.getFlowManager().getFlowManagerContainer().getSize();
    }
    public void uninitialize() throws Exception
    {
    }
    public void actionPerformed(ActionEvent e)
    {
        // An unselected toggle collapses the window and a selected one restores it.
        if(e.getSource().equals(m_toggle))
        {
            if(!m_toggle.isSelected())
            {
                scroll();
            }
            else
            {
                restore();
            }
        }
    }
    private void updateMainPanel()
    {
        m_mainFlowPanel.removeAll();
        // The flow component is added without a constraint, so BorderLayout places it in the
        // centre and the label panel goes to the west.
        m_mainFlowPanel.setLayout(new BorderLayout(0,0));
        m_mainFlowPanel.add(m_flowComponent);
        if(m_wizLabel != null)
        {
            WPanel wp = new WPanel();
            wp.setBorder(BorderFactory.createEtchedBorder());
            wp.add(m_wizLabel);
            m_mainFlowPanel.add(BorderLayout.WEST, wp);
        }
        // Validate and repaint so that the new children show on a window that may already be
        // visible.
        m_mainFlowPanel.validate();
        m_mainFlowPanel.repaint();
    }
    private void scroll()
    {
        // The size is captured before the panel is removed. For example, a 520x405 window that
        // packs to a height of 150 becomes 820x150.
        Dimension   defSize    = OBJBASE.getFlowManager().getFlowManagerContainer().getSize();
        OBJBASE.getFlowManager().getFlowManagerContainer().getContainerWindow().remove(m_mainFlowPanel);

        OBJBASE.getFlowManager().getFlowManagerContainer().pack();

        Dimension packSize = OBJBASE.getFlowManager().getFlowManagerContainer().getSize();

        // The width grows by 300 pixels past the old width, while the height shrinks to what the
        // remaining content needs.
        OBJBASE.getFlowManager().getFlowManagerContainer().setSize(new Dimension((int) defSize.getWidth() + 300, (int) packSize.getHeight()));
    }
    private void restore()
    {
        // The panel is added back at the centre and the window is repacked, which gives it the
        // preferred size set in configure again.
        OBJBASE.getFlowManager().getFlowManagerContainer().getContainerWindow().add(m_mainFlowPanel, BorderLayout.CENTER);
        OBJBASE.getFlowManager().getFlowManagerContainer().pack();
    }
    private class MyWindowAdapter extends WindowAdapter
    {
        /**
         * Losing focus collapses the window and clears the toggle so its state matches.
         */
        public void windowDeactivated(WindowEvent e)
        {
            m_toggle.setSelected(false);
            scroll();
        }
    }
    private class MyMouseAdapter extends MouseAdapter
    {
        /**
         * A click restores the main panel and selects the toggle to match.
         */
        public void  mouseClicked(MouseEvent e)
        {
            m_toggle.setSelected(true);
            restore();
        }
    }
}
