package altera.ipbu.flowmanager.defaultpack.wizard;

import altera.ipbu.flowbase.DATABASE;
import altera.ipbu.flowbase.FlowConstants;
import altera.ipbu.flowbase.MessageItem;
import altera.ipbu.flowbase.StaticValues;
import altera.ipbu.flowbase.controls.WLabel;
import altera.ipbu.flowbase.controls.WPanel;
import altera.ipbu.flowbase.controls.WizardPanelInterface;
import altera.ipbu.flowbase.flowmanager.ButtonPanelInterface;
import altera.ipbu.flowbase.flowmanager.UserDataInterface;
import altera.ipbu.flowbase.netlist.NetlistBooleanPrivate;
import altera.ipbu.flowbase.netlist.NetlistPrivate;
import altera.ipbu.flowbase.netlist.NetlistPrivateInterface;
import altera.ipbu.flowbase.netlist.legacy.NetlistWriteablePrivateInterface;
import altera.ipbu.flowbase.netlist.model.ModelBaseClass;
import altera.ipbu.flowbase.netlist.model.ModelListener;
import altera.ipbu.flowbase.plugin.BasePluginUIInterfaceObject;
import altera.ipbu.flowbase.plugin.PluginWorkerInterface;

import com.altera.entityinterfaces.moduleext.megawizard.EMegaWizardState;
import com.altera.entityinterfaces.moduleext.megawizard.IMegaWizardEvent;
import com.altera.entityinterfaces.moduleext.megawizard.IMegaWizardEventHandler;
import com.altera.megawizard2.container.MWContainer;
import com.altera.megawizard2.theme.JRMWThemeManager;
import com.altera.megawizard2.utilities.MWIISDKEnum;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.AbstractListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ListCellRenderer;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Wizard plugin that builds its pages from the class names listed under PANEL_LIST. In MegaWizard
 * mode the pages are hosted by mwGUI. Otherwise they are shown in the plugin frame, with Cancel,
 * Prev, Next and Finish buttons and an optional message window.
 */
public class CustomCoreWizardPlugin extends BasePluginUIInterfaceObject
	implements ActionListener, KeyListener, PluginWorkerInterface, ChangeListener, IMegaWizardEventHandler {

	// protected member variables --------------------------------------------
	protected static String PANEL_LIST = "PANEL_LIST";

	protected static String MW2_KEY = "megawizard2";
	protected static String GREYBOX_KEY = "nogreybox";
	protected static String MESSAGEWIN_KEY = "message_window";

	/**
	 * In MegaWizard mode this holds only the first created panel. Otherwise it holds every created
	 * panel in file order, and each index matches the tab index used by stateChanged.
	 */
	protected Vector m_panelList = new Vector(5);
	protected ButtonPanelInterface m_buttonPanel = null;
	protected WizardPanelInterface m_activePanel = null;
	protected JTabbedPane m_tabbedPane = null;
	protected boolean m_bUseNavButtons;
	protected Robot m_robot = null;
	/**
	 * Stays -1 until prepare, start or stop sets it.
	 */
	protected int m_status = -1;

	protected JScrollPane m_mwPanel = null;			// container for message window
	protected JList m_messageWindow = null;			// message list area
	
	protected WPanel m_titleContainer;
	protected WPanel m_wizardContainer;

	// member variables for switching between MegaWizard Plug-In Manager
	// and Flow Manager GUI.
	MW2Helper mwGUI = new MW2Helper(new MWContainer());	// the Plug-In mode GUI
	private boolean bMegaWizard2;					// if in Plug-In mode
	
	// KEY for the control symbol enable option
	protected static String SYMBOL_KEY = "cef";
	private boolean bForceSymbolOn;
	
	public String m_DeviceFamily = null;

	/**
	 * getResource returns null for a missing image, and the ImageIcon URL constructor then throws,
	 * so all four images must be on the class path or construction fails.
	 */
	final ImageIcon warningIcon = new ImageIcon(this.getClass().getClassLoader().getResource(
		"altera/ipbu/flowmanager/resources/warning.gif"));
	final ImageIcon infoIcon = new ImageIcon(this.getClass().getClassLoader().getResource(
		"altera/ipbu/flowmanager/resources/info.gif"));
	final ImageIcon errorIcon = new ImageIcon(this.getClass().getClassLoader().getResource(
		"altera/ipbu/flowmanager/resources/error.gif"));
	final ImageIcon helpIcon = new ImageIcon(this.getClass().getClassLoader().getResource(
		"altera/ipbu/flowmanager/resources/help.gif"));

	// protected method -------------------------------------------------

	/**
	 * plugin_initialize();
	 * @throws Exception 
	 * 
	 */
	protected void plugin_initialize() throws Exception {
		// Read the related privates.
		bMegaWizard2 = getBooleanParamValue(MW2_KEY, false);
		// Read force_symbol privates.
		bForceSymbolOn = PRIVATES().getBooleanValue(SYMBOL_KEY, false);
		
		m_DeviceFamily = PRIVATES().getStringValue("devicefamily", "");

		// Initialize the MegaWizard look and feel in MW2 mode.
		if (bMegaWizard2) {
			// This runs before any Swing component below is created, so those components are built
			// with this look and feel.
			JRMWThemeManager.initializeLookAndFeel(true, true);
		}
		boolean showMessageWindow = getBooleanParamValue(MESSAGEWIN_KEY, true);
		
		UserDataInterface udi = getPluginData().get_child_by_path(PANEL_LIST);
		// Acts as a flag: 1 until the first panel has been created, then 0.
		int firstPanel = 1;
		if ((udi != null) && (udi.get_child_count() > 0)) {
			for (int index = 0; index < udi.get_child_count(); index++) {
				UserDataInterface child = udi.get_child(index);
				// Comment entries, section entries and empty class names are skipped.
				if (!child.is_comment() && !child.is_section()) {
					String classname = child.get_data();

					if (classname != null && classname.length() > 0) {
						// Try to create the object from the classname.
						try {
							// The class must implement WizardPanelInterface, and in MegaWizard
							// mode it must also be a JPanel. A failed cast lands in the catch
							// below, like any creation or initialize failure.
							WizardPanelInterface panel = (WizardPanelInterface) OBJBASE().createObject(classname);

							// Set the wizard private namespace for the panel.
							panel.setWizardPrivates(PRIVATES().getPluginPrivateSection(getPluginId()));
							
							// Now let's initialize the plugin panel object.
							panel.initialize();

							// In MW mode, add all panels to be wizard steps
							// but show the first page.
							if (bMegaWizard2) {
								// Only the first panel joins m_panelList in this mode. Finish,
								// cancel, start, key events and the Prev/Next logic therefore
								// reach only that panel, while mwGUI holds all of them as steps.
								if (firstPanel == 1) {
									m_panelList.add(panel);
									firstPanel = 0;
								}
								mwGUI.addPanel(panel.getName(), (JPanel) panel);
							// Otherwise, add every panel to the panel list.
							} else {
								m_panelList.add(panel);
							}
						} catch (Exception ex) {
							// A failing panel is reported and skipped, and the loop continues. If
							// every panel fails, the list stays empty and initialization throws
							// below.
							System.err.println("ERROR CCWP-1: Failed to create panel from " + classname);
							ex.printStackTrace(System.err);
						}
					}
				}
			}
		}

		// The model reads messages live on every call and fires no change events, so the list only
		// refreshes through the updateUI call in the model listener. getElementAt assumes
		// getMessages() has at least getNumberOfMessages() entries.
		AbstractListModel messageListModel = new AbstractListModel() {
			public int getSize() {
				return OBJBASE().getModel().getNumberOfMessages();
			}

			public Object getElementAt(int index) {
				return OBJBASE().getModel().getMessages()[index];
			}
		};

		m_messageWindow = new JList(messageListModel);

		// set the background to gray in none MW2 mode.
		if(!bMegaWizard2) {
			m_messageWindow.setBackground(StaticValues.LIGHT_GRAY);
		}
		m_messageWindow.setForeground(DATABASE.DEFAULT_FOREGROUND);
		m_messageWindow.setSelectionBackground(DATABASE.TASK_FOCUS_COLOR);
		m_messageWindow.setSelectionForeground(DATABASE.TASK_FOCUS_TEXT_COLOR);
		m_messageWindow.setFont(DATABASE.CONTROL_FONT);
		m_messageWindow.setCellRenderer(new MessageCellRenderer());

		m_mwPanel = new JScrollPane(m_messageWindow, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		// A preferred width of 0 leaves the width to the layout; only the 80 pixel height is
		// requested.
		m_mwPanel.setPreferredSize(new Dimension(0, 80));
		m_messageWindow.addMouseListener(new MyMouseAdapter());

		m_wizardContainer = new WPanel();
		m_wizardContainer.setBackground(StaticValues.WHITE);

		// Bottom status panel holding the message window and the buttons.
		WPanel statusPanel = new WPanel();

		// Add the message window to the status panel if requested.
		if (showMessageWindow) {
			statusPanel.add(m_mwPanel, BorderLayout.CENTER);
			// Add listener.
			MODEL().addModelListener(new ModelListener() {
				public void modelUpdated(ModelBaseClass mbc) {
					// This listener is registered only when the message window is shown, so a
					// hidden window is never refreshed.
					m_messageWindow.updateUI();
				}
			});
		}

		// When true, Prev and Next appear even with a single panel. They then do nothing, because
		// actionPerformed ignores them while m_tabbedPane is null.
		m_bUseNavButtons = getBooleanParamValue("navigation_buttons", false);

		// no processing requred if we don't have panels.
		if (m_panelList.size() > 0) {

			// Get the button panel section.
			UserDataInterface buttons = getPluginData().get_section_by_path("BUTTON_PANEL");

			// Add the cancel button id.
			UserDataInterface button = buttons.get_section_by_path("BUTTON Cancel");
			// Each id is written into the section before setPanelData and initialize, so the
			// button panel is built with it. The ids are the action commands matched in
			// actionPerformed.
			button.add_child_data("id", "_CANCEL");

			// If more than one panel or navigation buttons are requested, add navigation buttons.
			if ((m_panelList.size() > 1) || m_bUseNavButtons) {
				// add the "prev" button id
				button = buttons.get_section_by_path("BUTTON Prev");
				button.add_child_data("id", "_PREV");
				button.add_child_data("normal_icon", "altera/ipbu/flowmanager/resources/PrevButton.gif");
				button.add_child_data("mouseclick_icon", "altera/ipbu/flowmanager/resources/PrevPressedButton.gif");

				// add the "next" button id
				button = buttons.get_section_by_path("BUTTON Next");
				button.add_child_data("id", "_NEXT");
				button.add_child_data("leading_text", "1");
				button.add_child_data("normal_icon", "altera/ipbu/flowmanager/resources/NextButton.gif");
				button.add_child_data("mouseclick_icon", "altera/ipbu/flowmanager/resources/NextPressedButton.gif");
			}

			// Add the "finish" buttion id.
			button = buttons.get_section_by_path("BUTTON Finish");
			button.add_child_data("id", "_FINISH");

			// Create the button panel.
			m_buttonPanel = (ButtonPanelInterface) OBJBASE().createObject("ButtonPanelInterface");
			m_buttonPanel.setResourceManager(APP_RESOURCE());
			m_buttonPanel.setActionListener(this);
			// Order matters: the data and listener must be set before initialize builds the
			// buttons.
			m_buttonPanel.setPanelData(buttons);
			m_buttonPanel.initialize();

			// Outside MW2 mode the buttons go below the message window.
			if (!bMegaWizard2) {
				statusPanel.add(m_buttonPanel.getUIComponent(), BorderLayout.SOUTH);
			}

			// If there is more than one panel, then we need a tabbed pane to
			// manage the panels.
			if (m_panelList.size() > 1) {

				// create the tabbed pane.
				m_tabbedPane = new JTabbedPane(JTabbedPane.TOP);

				// assign the font.
				m_tabbedPane.setFont(DATABASE.CONTROL_FONT);

				// assign the tabbed pane background color.
				m_tabbedPane.setBackground(DATABASE.DEFAULT_BACKGROUND);

				// loop through the panel object list.
				for (int index = 0; index < m_panelList.size(); index++) {
					// add the panel as a tab and update it.
					m_tabbedPane.addTab(
						((WizardPanelInterface) m_panelList.get(index)).getName(),
						((WizardPanelInterface) m_panelList.get(index)).getPanel());
					((WizardPanelInterface) m_panelList.get(index)).onUpdate();
				}

				// register a listener to hear about page changes
				m_tabbedPane.addChangeListener(this);
			}

			// set the currenlty selected panel.
			m_activePanel = (WizardPanelInterface) m_panelList.get(0);

			// update the panel.
			m_activePanel.onUpdate();

			// add the tabbed pane.
			if (m_tabbedPane != null) {
				// Manipulate the container window directly.
				getPluginFrame().getContainerWindow().add("Center", m_tabbedPane);
			}
			// if only one panel is specified, simply add the contents of that
			// panel
			// to the dialog.
			else {
				// Manipulate the container window directly.
				getPluginFrame().getContainerWindow().add("Center", m_activePanel.getPanel());
			}

			// In MegaWizard mode statusPanel is never attached. The message scroll pane goes to
			// mwGUI.init instead, and the page content is placed in the frame's content pane.
			if (bMegaWizard2) {
				if (!FLOW_MANAGER().isUnderDSPBuilder()) {
					// If the nogreybox private is false or missing, the MegaCore simulation page
					// is enabled; if it is true, the legacy page is enabled.
					if (PRIVATES().getBooleanValue(GREYBOX_KEY, false) == false)
						mwGUI.enableMegacoreSimulationPage(true);
					else
						mwGUI.enableLegacySimulationPage(true);
					mwGUI.enableSummaryPage(true);
				}
				
				// Enable/disable the grey box page indicator.
				NetlistPrivateInterface privates = PRIVATES().getPluginPrivateSection(getStringParamValue("gui_namespace", "simgen_enable"));
				mwGUI.enableGreybox(privates.getBooleanValue("gb_enabled", false));
				// When no language private exists, the flow manager's HDL type is used.
				mwGUI.setSimulationOutput(privates.getBooleanValue("enabled", false),
					privates.getValue("language", FLOW_MANAGER().getHdlType()));

				JPanel sitePanel = new JPanel(new BorderLayout());
				sitePanel.add(
					new JScrollPane(
					mwGUI.init(this, m_mwPanel, STATE_MACHINE().getMegawizardShortTitle(),
					STATE_MACHINE().getMegawizardVersion().toString(),
					FLOW_MANAGER().getNetlistTop(), FLOW_MANAGER().getHdlType(), FLOW_MANAGER().getOutputDirectory(), bForceSymbolOn)),
					BorderLayout.CENTER);
				
				((JFrame) getPluginFrame().get_window()).getContentPane().add(sitePanel);
			} else {
				// Outside MegaWizard mode the message window and buttons sit below the pages.
				getPluginFrame().getContainerWindow().add("South", statusPanel);
			}

			// Resize the panel
			getPluginFrame().pack();

			// Closing is routed through the listener below, so closing the window runs the same
			// doCancel path as the Cancel button.
			getPluginFrame().setClosingOption(false);

			// cancel the wizard when the window is closed.
			getPluginFrame().addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent event) {
					doCancel();
				}
			});

			// Add a key listener to the frame.
			getPluginFrame().get_window().addKeyListener(this);

		}
		// without panels the wizard cannot be built.
		else {
			// Reached when PANEL_LIST is missing, empty, or every listed class failed to load.
			throw (new IllegalArgumentException("At least one panel must be specified for CustomCoreWizardPlugin"));
		}
	}

	/**
	 * plugin_activate()
	 * 
	 */
	public void plugin_activate() {
		// Each activation starts on the first panel and calls archive(); doCancel calls restore()
		// afterwards.
		reset_wizard();
		archive();
		
		// Set the title if it is in MW2 mode.
		if (bMegaWizard2) {
			getPluginFrame().setTitle("MegaWizard Plug-In Manager - " + STATE_MACHINE().getMegawizardShortTitle());
		}

		// Let the super class do the real work.
		super.plugin_activate();

		// Prev and Next exist only with more than one panel. m_buttonPanel is created whenever the
		// list is non-empty, so it is set here.
		if (m_panelList.size() > 1) {
			// try to disable the previous button because we are on the first
			// panel.
			m_buttonPanel.disable("_PREV");

			// enable the next button.
			m_buttonPanel.enable("_NEXT");
		}

	}

	/**
	 * actionPerformed
	 * 
	 * @param event
	 */
	public void actionPerformed(ActionEvent event) {
		// get the command string.
		String command = event.getActionCommand();

		// see if the cancel button was pushed.
		if (command.equals("_CANCEL")) {
			doCancel();
		}
		// Show the MW about information.
		else if (command.equals(MWIISDKEnum.MW_ABOUT_ACTION.toString())) {
			// Activate the introduction plugin.
			OBJBASE().getPluginManager().activatePlugin("introduction");
		}
		// Show the MW help information.
		else if (command.equals(MWIISDKEnum.MW_DOCUMENTATION_ACTION.toString())) {
			// activate the documentation plugin.
			OBJBASE().getPluginManager().activatePlugin("documentation");
		}

		// see if we pushed the finish button.
		else if (command.equals("_FINISH")) {
			// if the finish button was pushed and we are in mw2 mode,
			// attempt to launch the MW generation plugin.
			if (bMegaWizard2) {
				// In MegaWizard mode "generate" is activated before the panels' onFinish runs, and
				// whether or not they succeed.
				PLUGIN_MANAGER().activatePlugin("generate");
			}

			// loop through panels and tell each to finish until one fails.
			boolean success = true;
			for (int index = 0; index < m_panelList.size(); index++) {
				// Short-circuits: once a panel returns false, later panels' onFinish is not called
				// and the wizard stays open.
				success = success && ((WizardPanelInterface) m_panelList.get(index)).onFinish();
			}

			// deactivate if success
			if (success) {
				deactivate();

				// notify the listener that we want to continue
				notifyListener(1, new Integer(4));
			}
		}

		// see if we pushed the next button.
		else if (command.equals("_NEXT") && (m_tabbedPane != null)) {
			// There is no bounds check here. Stepping relies on stateChanged disabling Next on the
			// last page and Prev on the first, because JTabbedPane rejects an out-of-range index.
			// The pane also notifies this listener when the selection changes, so stateChanged and
			// onUpdate can run twice.
			m_tabbedPane.setSelectedIndex(m_tabbedPane.getSelectedIndex() + 1);
			stateChanged(new ChangeEvent(m_tabbedPane));
		}

		// see if we pushed the prev button
		else if (command.equals("_PREV") && (m_tabbedPane != null)) {
			m_tabbedPane.setSelectedIndex(m_tabbedPane.getSelectedIndex() - 1);
			stateChanged(new ChangeEvent(m_tabbedPane));
		}
		// Check if simgen is enable or disable.
		else if (command.equals("simgen_enabled")) {
			// All simulation, grey box and language commands write into the "simgen_enable"
			// section, which must be writable for this cast.
			NetlistWriteablePrivateInterface priv = (NetlistWriteablePrivateInterface)
				PRIVATES().getPluginPrivateSection("simgen_enable");
			priv.addModifyPrivate(new NetlistBooleanPrivate("enabled", true));
		}
		else  if (command.equals("simgen_disabled")) {
			NetlistWriteablePrivateInterface priv = (NetlistWriteablePrivateInterface)
				PRIVATES().getPluginPrivateSection("simgen_enable");
			priv.addModifyPrivate(new NetlistBooleanPrivate("enabled", false));
		}
		// Check if greybox is enable or disable.
		else if (command.equals("gb_enabled")) {
			NetlistWriteablePrivateInterface priv = (NetlistWriteablePrivateInterface)
				PRIVATES().getPluginPrivateSection("simgen_enable");
			priv.addModifyPrivate(new NetlistBooleanPrivate("gb_enabled", true));
		}
		else  if (command.equals("gb_disabled")) {
			NetlistWriteablePrivateInterface priv = (NetlistWriteablePrivateInterface)
				PRIVATES().getPluginPrivateSection("simgen_enable");
			priv.addModifyPrivate(new NetlistBooleanPrivate("gb_enabled", false));
		}
		// Check the selected simulation option.
		else if (command.equals("simgen_language_verilog")) {
			NetlistWriteablePrivateInterface priv = (NetlistWriteablePrivateInterface)
				PRIVATES().getPluginPrivateSection("simgen_enable");
			priv.addModifyPrivate(new NetlistPrivate("language", "Verilog HDL"));
		}
		else  if (command.equals("simgen_language_vhdl")) {
			NetlistWriteablePrivateInterface priv = (NetlistWriteablePrivateInterface)
				PRIVATES().getPluginPrivateSection("simgen_enable");
			priv.addModifyPrivate(new NetlistPrivate("language", "VHDL"));
		}
		// Check if control modifier is enabled.
		else if (command.equals("generate_blackbox")) {
			// The blackbox, symbol, component and report switches are all stored in the
			// "hdl_generator" section.
			NetlistWriteablePrivateInterface priv = (NetlistWriteablePrivateInterface)
				PRIVATES().getPluginPrivateSection("hdl_generator");
			priv.addModifyPrivate(new NetlistBooleanPrivate("blackbox", true));
		}
		else  if (command.equals("supress_blackbox")) {
			NetlistWriteablePrivateInterface priv = (NetlistWriteablePrivateInterface)
				PRIVATES().getPluginPrivateSection("hdl_generator");
			priv.addModifyPrivate(new NetlistBooleanPrivate("blackbox", false));
		}
		else if (command.equals("generate_symbol")) {
			NetlistWriteablePrivateInterface priv = (NetlistWriteablePrivateInterface)
				PRIVATES().getPluginPrivateSection("hdl_generator");
			priv.addModifyPrivate(new NetlistBooleanPrivate("symbol", true));
		}
		else  if (command.equals("supress_symbol")) {
			NetlistWriteablePrivateInterface priv = (NetlistWriteablePrivateInterface)
				PRIVATES().getPluginPrivateSection("hdl_generator");
			priv.addModifyPrivate(new NetlistBooleanPrivate("symbol", false));
		}
		else if (command.equals("generate_component")) {
			NetlistWriteablePrivateInterface priv = (NetlistWriteablePrivateInterface)
				PRIVATES().getPluginPrivateSection("hdl_generator");
			priv.addModifyPrivate(new NetlistBooleanPrivate("component", true));
		}
		else  if (command.equals("supress_component")) {
			NetlistWriteablePrivateInterface priv = (NetlistWriteablePrivateInterface)
				PRIVATES().getPluginPrivateSection("hdl_generator");
			priv.addModifyPrivate(new NetlistBooleanPrivate("component", false));
		}
		else if (command.equals("generate_report")) {
			NetlistWriteablePrivateInterface priv = (NetlistWriteablePrivateInterface)
				PRIVATES().getPluginPrivateSection("hdl_generator");
			priv.addModifyPrivate(new NetlistBooleanPrivate("report", true));
		}
		else  if (command.equals("supress_report")) {
			NetlistWriteablePrivateInterface priv = (NetlistWriteablePrivateInterface)
				PRIVATES().getPluginPrivateSection("hdl_generator");
			priv.addModifyPrivate(new NetlistBooleanPrivate("report", false));
		}
	}

	/**
	 * doCancel()
	 * 
	 */
	protected void doCancel() {
		// call the onCancel for each panel to clean up
		for (int index = 0; index < m_panelList.size(); index++) {
			((WizardPanelInterface) m_panelList.get(index)).onCancel();
		}
		
		// try to get the frame focus component and let it recover the focus.
		Component focusOwner = getPluginFrame().get_window().getFocusOwner();
		
		// Focus moves to the container and the old owner is sent FOCUS_LOST, so a component being
		// edited runs its focus-lost handling before the frame is deactivated and the state
		// restored.
		if (focusOwner != null) {
			getPluginFrame().getContainerWindow().requestFocus();
			focusOwner.dispatchEvent(new FocusEvent(focusOwner, FocusEvent.FOCUS_LOST));
		}

		// deactivate the frame.
		deactivate();

		// restore the original state
		restore();

		// notify the listener that we want to cancel.
		notifyListener(1, new Integer(2));
	}
	
	// KeyListener -------------------------------------------------------

	/**
	 * handleKeyEvent()
	 * 
	 */
	public void handleKeyEvent(KeyEvent event) {
		// get the key code.
		int code = event.getKeyCode();

		// m_activePanel is set during initialization, so this requires plugin_initialize to have
		// succeeded.
		m_activePanel.onWizardPageKeyEvent(code);

		// consume the event.
		event.consume();
	}

	/**
	 * keyPressed()
	 * 
	 */
	public void keyPressed(KeyEvent event) {
		// ignore this event.
	}

	/**
	 * keyTyped()
	 * 
	 */
	public void keyTyped(KeyEvent event) {
		// ignore this event.
	}

	/**
	 * keyReleased()
	 * 
	 */
	public void keyReleased(KeyEvent event) {
		// ignore this event.
	}

	// private method ----------------------------------------------------

	/**
	 * reset_wizard()
	 * 
	 */
	private void reset_wizard() {
		// set the active panel to the first in the list.
		m_activePanel = (WizardPanelInterface) m_panelList.get(0);

		// update the active panel.
		m_activePanel.onUpdate();

		// update tabbed pane.
		if (m_tabbedPane != null) {

			// Selecting the first page makes the pane fire a change event when the selection
			// actually moves, which resets the Prev/Next state through stateChanged.
			m_tabbedPane.setSelectedComponent(m_activePanel.getPanel());
			m_tabbedPane.validate();
		}
	}

	// ChangeListener Methods --------------------------------------------

	/**
	 * stateChanged
	 * 
	 * @param event
	 */
	public void stateChanged(ChangeEvent event) {
		// ensure that tabbed pane has a selected index
		if (m_tabbedPane.getSelectedIndex() >= 0) {
			// synchronize the active page with the one the user selected
			m_activePanel = (WizardPanelInterface) m_panelList.get(m_tabbedPane.getSelectedIndex());

			// enable both buttons first.
			m_buttonPanel.enable("_PREV");
			// Both buttons are enabled, then the one at an end is disabled. With 3 panels, index 0
			// disables Prev, index 2 (greater than 3 - 2) disables Next, and index 1 keeps both.
			// With 2 panels, index 1 disables Next. m_tabbedPane exists only when there is more
			// than one panel, so this method must not be reached otherwise.
			m_buttonPanel.enable("_NEXT");
			
			// Check if the prev button should be disabled.
			if (m_panelList.indexOf(m_activePanel) < 1) {

				// make a pvevious button un-pushable.
				m_buttonPanel.disable("_PREV");
				m_buttonPanel.enable("_NEXT");
			}
			// Check if we the next button should be disabled.
			else if (m_panelList.indexOf(m_activePanel) > (m_panelList.size() - 2)) {
				// disable the next button.
				m_buttonPanel.enable("_PREV");
				m_buttonPanel.disable("_NEXT");
			}
			
			// Update the page after the button manipulation.
			m_activePanel.onUpdate();
			m_tabbedPane.validate();
		}
	}

	/**
	 * mouseMove()
	 * 
	 * @param identifer
	 */
	private void mouseMove(String identifer) {
		try {
			if (getPluginFrame().get_window().isVisible()) {

				// get the button to be pushed.
				JButton button = m_buttonPanel.getButton(identifer);

				// move the mouse to the button if it exists.
				if (button != null) {

					// get the location of the button.
					Point location = button.getLocationOnScreen();

					// compute the x and y of the button's centre for the robot to move to.
					int xCenter = (int) (location.getX() + button.getSize().getWidth() / 2);
					int yCenter = (int) (location.getY() + button.getSize().getHeight() / 2);

					if (m_robot == null) {
						m_robot = new Robot();
					}

					// move the mouse.
					m_robot.mouseMove(xCenter, yCenter);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace(System.err);
		}
	}

	// PluginWorkerInterface -------------------------------------------------
	/**
	 * cleanup
	 * 
	 * @throws Exception
	 */
	public void cleanup() throws Exception {

	}

	/**
	 * start
	 * 
	 * @throws Exception
	 */
	public void start() throws Exception {
		// start the process.
		setStatus(101);

		// set the progress text.
		setProgressText("Generating netlist using chosen parameters...");

		// make each panel to updates it model.
		for (int index = 0; index < m_panelList.size(); index++) {
			((WizardPanelInterface) m_panelList.get(index)).onUpdate();
		}

		// set the progress value to 50 percent.
		setProgressValue(50);

		// make each panel to finish.
		for (int index = 0; index < m_panelList.size(); index++) {
			((WizardPanelInterface) m_panelList.get(index)).onFinish();
		}

		// done
		setProgressValue(100);

		// Unlike the Finish button, this runs onFinish on every panel and ignores the results.
		setStatus(104);
	}

	/**
	 * stop
	 * 
	 * @throws Exception
	 */
	public void stop() throws Exception {
		// stop the process
		setStatus(102);
	}

	/**
	 * prepare
	 * 
	 * @throws Exception
	 */
	public void prepare() throws Exception {
		// set the status.
		setStatus(100);
	}

	/**
	 * getStatus
	 * 
	 * @return int
	 */
	public int getStatus() {
		return m_status;
	}
	/**
	 * @param status
	 */
	private void setStatus(int status) {
		m_status = status;
	}

	public final boolean canWork() {
		// Acts as a worker unless the plugin_worker parameter is false. The sequence defaults to
		// 0.
		return getBooleanParamValue("plugin_worker", true);
	}

	public final int getSequence() {
		return getIntegerParamValue("plugin_worker_sequence", 0);
	}
	
	// MegaWizard event handler
	public void processEvent(IMegaWizardEvent event) {
		// Initialize the Action event.
		ActionEvent evt = null;
		// Check the state of the megawizard.
		if(event.getState().toString().equalsIgnoreCase(EMegaWizardState.Finished.toString())) {
			// finish the wizard.
			evt = new ActionEvent(this, 101, "_FINISH");
		}
		else if(event.getState().toString().equalsIgnoreCase(EMegaWizardState.Canceled.toString())) {
			// process the event like the cancel button was pushed.
			evt = new ActionEvent(this, 101, "_CANCEL");
			// Terminate the flow manager.
			FLOW_MANAGER().terminate(2);			
		}
		
		// Call the actionPerformed() with the built action event.
		if(evt != null)
			actionPerformed(evt);
	}

	// inner classes -----------------------------------------------------

	/**
	 * MyMouseAdapter
	 * 
	 */
	private class MyMouseAdapter extends MouseAdapter {
		public void mouseClicked(MouseEvent event) {
			// get the event source.
			Object source = event.getSource();

			// check for double click.
			if (event.getClickCount() > 1) {
				// check if the message window was double clicked.
				if (source.equals(m_messageWindow)) {
					MessageItem message = (MessageItem) m_messageWindow.getSelectedValue();

					if (message != null) {
					}
				}
			}
		}
	}

	/**
	 * MessageCellRenderer
	 * 
	 */
	protected class MessageCellRenderer extends WLabel implements ListCellRenderer {
		public MessageCellRenderer() {
			// Opacity is required for the row background set below to be painted.
			setOpaque(true);
		}

		// This is the only method defined by ListCellRenderer.
		// We just reconfigure the JLabel each time we're called.
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			// Every list value is expected to be a MessageItem from the model. Any other message
			// type falls through to the info icon.
			MessageItem message = (MessageItem) value;

			if (message.getType() == FlowConstants.WARNING_MESSAGE) {
				setIcon(warningIcon);
			} else if (message.getType() == FlowConstants.ERROR_MESSAGE) {
				setIcon(errorIcon);
			} else if (message.getType() == FlowConstants.HELP_MESSAGE) {
				setIcon(helpIcon);
			} else {
				setIcon(infoIcon);
			}

			setText(message.getPrintableMessage());
			// One label is reused for every row, so the colors are reset on each call; otherwise a
			// row would keep another row's selection colors.
			if (isSelected) {
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			} else {
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}
			setEnabled(list.isEnabled());
			setFont(list.getFont());
			return this;
		}
	}
}
