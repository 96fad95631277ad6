/*
 * Runs the final HDL generation step on a dedicated worker thread, showing a report window or, in
 * silent mode, writing to standard output. The worker is started by createWorkerThread and waits
 * on m_generateSignal. Each notify of that object runs one generation in run(); activateHelper
 * sends it in silent mode, and FinishWindowAdapter sends it otherwise when the report window
 * opens. run() reports through notifyListener with codes 101 started, 102 cancelled, 103 failed
 * and 104 succeeded, and pluginNotification reacts to those codes. m_szRetAction, m_nExitCode and
 * the volatile m_nStatus are shared between the UI and worker threads and decide what
 * plugin_deactivate and cancel() do.
 */
package altera.ipbu.flowmanager.finish;

import altera.ipbu.flowbase.DATABASE;
import altera.ipbu.flowbase.FlowConstants;
import altera.ipbu.flowbase.StaticValues;
import altera.ipbu.flowbase.controls.WButton;
import altera.ipbu.flowbase.controls.WPanel;
import altera.ipbu.flowbase.exceptions.EntryNotFoundException;
import altera.ipbu.flowbase.exceptions.ProcessExecException;
import altera.ipbu.flowbase.exceptions.UserCancelException;
import altera.ipbu.flowbase.flowmanager.DebugInterface;
import altera.ipbu.flowbase.flowmanager.SummaryPageInterface;
import altera.ipbu.flowbase.netlist.NetlistBooleanPrivate;
import altera.ipbu.flowbase.netlist.NetlistPrivate;
import altera.ipbu.flowbase.netlist.legacy.NetlistWriteablePrivateInterface;
import altera.ipbu.flowbase.plugin.BasePluginUIInterfaceObject;
import altera.ipbu.flowbase.plugin.ConflictingFile;
import altera.ipbu.flowbase.plugin.PluginFrameInterface;
import altera.ipbu.flowbase.plugin.PluginInterface;
import altera.ipbu.flowbase.plugin.PluginWorkerInterface;
import altera.ipbu.flowbase.plugin.SpecialPluginFrameInterface;
import altera.ipbu.flowbase.plugin.SummaryFile;
import altera.ipbu.flowmanager.FlowManager;

import com.altera.entityinterfaces.message.EMessageID;
import com.altera.entityinterfaces.message.EMessageLevel;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Date;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Serves as its own Runnable for the worker thread and its own ActionListener for the Exit and
 * Cancel buttons. run(), actionPerformed and pluginNotification therefore all read and write the
 * same instance state.
 */
public class StdFinishPlugin extends BasePluginUIInterfaceObject implements Runnable, ActionListener {

	// MW2 option set
	protected static String MW2_KEY = "megawizard2"; // false =>regular MW; true
														// =>MW2

	private boolean bMegaWizard2 = false;
	
	// worker thread
	protected Thread m_workerThread = null;
	
	// error message
	protected String m_szErrorMessage = "";
	
	// OCP warning key
	protected static final String OCP_WARNING = "ocp_warning";
	
	// signals the worker thread to start a generation
	protected Object m_generateSignal = new Object();
	/**
	 * Decides what plugin_deactivate does. "_EXIT" terminates the flow manager with m_nExitCode
	 * before any teardown, while "_CANCEL" and "_CROSS" (set while generation is shown) take the
	 * normal deactivate path.
	 */
	protected String m_szRetAction = "_CANCEL"; // action chosen on close
	/**
	 * Exit code handed to terminate on the "_EXIT" path. run() resets it to 2 before each
	 * generation, and a 104 (success) notification raises it to 4.
	 */
	protected int m_nExitCode = 2; // termination return
									// code
	
	protected static String LIMITFILES_KEY = "limitfiles";
	/**
	 * Plugin parameter naming the class to instantiate for the summary page; when it is absent,
	 * the string "SummaryPageInterface" is passed to createObject instead.
	 */
	private static final String SUMMARY_PAGE_CLASS = "summary_page_class";
	/**
	 * Last status stored by pluginNotification, -1 before any. It is volatile so that cancel()'s
	 * polling loop sees writes made from another thread.
	 */
	protected volatile int m_nStatus = -1;
	
	// UI components
	protected WPanel m_buttonPanel = new WPanel(new BorderLayout(4, 4));
	protected WButton m_exitButton = new WButton("Exit");
	protected WButton m_cancelButton = new WButton("Cancel");
	/**
	 * Optional summary page; it stays null when creating it fails, and each use below checks it
	 * for null first.
	 */
	protected SummaryPageInterface m_summary = null;
	/**
	 * Created by activateHelper only in non-silent MW2 mode (bMegaWizard2), and null until then.
	 */
	private GenerationPanel generationDialog = null;
	/**
	 * Last progress-label text forwarded by the polling threads, so that each change is sent only
	 * once.
	 */
	private String currentMessage = "";
	
	
	/**
	 * The worker thread is started first. createWorkerThread blocks until that thread signals it
	 * is ready, so the worker is already waiting on m_generateSignal before any activation can
	 * notify it.
	 */
	protected void plugin_initialize() throws Exception {
		createWorkerThread();
		
		try {
			// Any exception from creating or initializing the summary page is swallowed. If
			// creation failed, m_summary stays null, and both the summary view and the HTML report
			// are skipped.
			m_summary = (SummaryPageInterface) OBJBASE().createObject(getStringParamValue(
					SUMMARY_PAGE_CLASS, "SummaryPageInterface"));
			m_summary.initialize();
		} catch (Exception ex) {
			// Well, no summary
		}
		
		// In silent mode no buttons or progress row are built; the plugin is activated through the
		// flow manager's dueMethod instead of by the user.
		if (FLOW_MANAGER().isSilentMode()) {
			// send out message to notify current plugin is activated
			FLOW_MANAGER().dueMethod(this, "activate", null);
		} else {
			
			// hide the plugin task when SOPC Builder is not generating
			if (FLOW_MANAGER().isUnderSOPCBuilder() && !FLOW_MANAGER().getSOPCBuilderObject().isGenerate()) {
				( (NetlistWriteablePrivateInterface) PLUGIN_PRIVATES()).addModifyPrivate(new NetlistBooleanPrivate(
						"plugin_task_visible", false, (short) 3));
			}
			
			// Initialize the buttons here
			// set up button panel
			m_exitButton.setIcon(new ImageIcon(APP_RESOURCE().getResourceFromJar(
					"altera/ipbu/flowmanager/resources/megawiz_16x16.gif")));
			// Exit and Cancel share this object as listener, and actionPerformed tells them apart
			// only by these action command strings.
			m_exitButton.setActionCommand("_EXIT");
			m_exitButton.addActionListener(this);
			
			m_cancelButton.setActionCommand("_CANCEL");
			m_cancelButton.addActionListener(this);
			m_buttonPanel.add(m_exitButton, BorderLayout.EAST);
			
			// if XML file allows users have cancel capability
			boolean bSupportCancel = getBooleanParamValue("support_cancel", true);
			// Cancel is placed in the panel only when the support_cancel parameter (default true)
			// allows it, but the button is wired to this listener either way.
			if (bSupportCancel) {
				m_buttonPanel.add(m_cancelButton, BorderLayout.WEST);
			}
			
			WPanel panel = new WPanel();
			panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
			// The progress label and bar belong to the plugin manager; adding them here moves them
			// into this row at the top of the button panel.
			PLUGIN_MANAGER().getProgressLabel().setPreferredSize(new Dimension(340, 20));
			PLUGIN_MANAGER().getProgressBar().setBackground(DATABASE.DEFAULT_BACKGROUND);
			panel.add(Box.createHorizontalStrut(2));
			panel.add(PLUGIN_MANAGER().getProgressLabel());
			panel.add(PLUGIN_MANAGER().getProgressBar());
			panel.setBorder(BorderFactory.createEtchedBorder());
			PLUGIN_MANAGER().getProgressBar().setBorderPainted(false);
			
			// add the panel in the north region
			m_buttonPanel.add(panel, BorderLayout.NORTH);
		}

		addListener(getPluginId());
	}
	
	
	@Override
	protected PluginFrameInterface getPluginFrame() {
		// The frame is created lazily. If creation fails, the error is printed and null is
		// returned, and the next call tries again because m_frame is still null.
		if (m_frame == null) {
			try {
				m_frame = OBJBASE().createPluginFrame(this);
			} catch (Exception ex) {
				System.err.println("ERROR SFP-1: Failed to create SpecialPluginFrame");
				ex.printStackTrace(System.err);
			}
		}
		return m_frame;
	}
	
	
	protected void createWorkerThread() {
		// A new thread is started only when none exists, the old one has finished, or its
		// interrupt flag is set; a live worker is reused across activations.
		if (m_workerThread == null || !m_workerThread.isAlive() || m_workerThread.isInterrupted()) {
			
			// only spawn worker threads once
			m_workerThread = new Thread(this, "Worker thread: " + this.toString().hashCode());
			m_workerThread.start();
			
			// Blocks the caller until run() calls notify() on this object, which run() does while
			// holding m_generateSignal, just before it waits for a generation request.
			synchronized (this) { // Wait for thread to initialize instead of
									// sleeping
				try {
					wait();
				} catch (InterruptedException ignore) {
					ignore.printStackTrace();
				}
			}
		}
	}
	
	
	/**
	 * Interrupting the worker while it waits between generations makes m_generateSignal.wait()
	 * throw InterruptedException, so run() leaves its loop; join() waits for that before the
	 * reference is dropped.
	 */
	protected void plugin_uninitialize() throws Exception {
		// stop the worker thread
		if ((m_workerThread != null) && m_workerThread.isAlive()) {
			m_workerThread.interrupt();
			m_workerThread.join();
			m_workerThread = null;
		}
	}
	
	
	@Override
	protected void plugin_activate() {
		
		// get the mw2 flag
		NetlistPrivate np = null;
		// The flag becomes true only when the parameterization private "megawizard2" equals "1",
		// ignoring case. A missing section (null pointer) or a missing entry leaves bMegaWizard2
		// at its previous value, which is false on the first activation.
		try {
			np = PRIVATES().getPluginPrivateSection("parameterization").getPrivate(MW2_KEY);
		} catch (NullPointerException e) {
			np = null;
		} catch (EntryNotFoundException e) {
			np = null;
		}
		if (np != null) {
			bMegaWizard2 = np.getValue().equalsIgnoreCase("1");
		}

		// restart the worker thread if needed
		createWorkerThread();
		
		// re-initialize some UI components
		if (!FLOW_MANAGER().isSilentMode()) {
			FLOW_MANAGER().getFlowManagerContainer().minimize();
		}
		
		// Resets the shared status and progress display so a previous 103 or 104 does not carry
		// over; FinishWindowAdapter.windowClosing reads this status.
		PLUGIN_MANAGER().setStatus(-1);
		setProgressValue(0);
		setProgressText("");

		activateHelper();
		
	}
	

	/**
	 * Builds the report UI and arranges for the generation to start. In silent mode the worker is
	 * released at once through m_generateSignal; otherwise the release happens in
	 * FinishWindowAdapter.windowOpened, after the report window is shown.
	 */
	private void activateHelper() {
		
		if (FLOW_MANAGER().isSilentMode()) {
			// Outside debug mode, report output is echoed to standard output through this
			// listener; plugin_deactivate removes it again in silent mode.
			if (!FLOW_MANAGER().isDebugMode()) { // add the System.out listener
				REPORT().addListener(DebugInterface.System_Out);
			}
			REPORT().enable(true);
			
			// Wakes the worker waiting in run(); one notify runs one generation.
			synchronized (m_generateSignal) {
				m_generateSignal.notify();
			}
			// Silent runs called from MW2 still show the report window, with Exit and Cancel
			// disabled, and forward progress text to the flow manager.
			if (((FlowManager) FLOW_MANAGER()).isCalledFromMegaWizard2()) {
				
				REPORT().enable(true);

				JFrame swing_container = new JFrame();
				swing_container.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

				// hide the container window
				FLOW_MANAGER().getFlowManagerContainer().setVisible(false);
				PLUGIN_MANAGER().getProgressBar().setVisible(true);
				
				try {
					getPluginFrame().initialize();
					getPluginFrame().setClosingOption(false);
					// addObject returns false when "Report_Window" is already stored. The existing
					// entry is then replaced, so the key refers to this frame.
					if (!RUNTIME_STORAGE().addObject("Report_Window", getPluginFrame(), this)) {
						// just replace existing one
						RUNTIME_STORAGE().replaceObject("Report_Window", getPluginFrame(), this);
					}
				} catch (Exception ex) {
					ex.printStackTrace(System.err);
				}

				m_exitButton.setEnabled(false);
				m_cancelButton.setEnabled(false);
				
				// This value is neither "_EXIT" nor "_CANCEL", so a deactivate before any button
				// is used goes through the normal teardown rather than terminating.
				m_szRetAction = "_CROSS";
				
				// show the report window
				getPluginFrame().activate();
				
				// this will start the thread to keep on track of generate time message.
				Thread tmp = new Thread () {
					// Polls the progress label every 500 ms and forwards the text only when it
					// differs, ignoring case, from the last text sent; for example, "Writing"
					// followed by "writing" is forwarded once.
					public void run () {
						while (true) {
							if (PLUGIN_MANAGER()!=null && PLUGIN_MANAGER().getProgressLabel() != null) {
								if (!PLUGIN_MANAGER().getProgressLabel().getText().equalsIgnoreCase(currentMessage)) {
									currentMessage = PLUGIN_MANAGER().getProgressLabel().getText();
									FLOW_MANAGER().receiveGenerateTimeMessages(currentMessage);
								}
							}
							try {
								sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				};
				tmp.start();
			}
		} else {
			REPORT().enable(true);

			// Closing this frame does nothing by default. It is handed to the plugin frame's
			// SpecialPluginFrameInterface object below through setFrame.
			JFrame swing_container = new JFrame();
			swing_container.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
			// hide the container window
			FLOW_MANAGER().getFlowManagerContainer().setVisible(false);
			PLUGIN_MANAGER().getProgressBar().setVisible(true);
			
			((SpecialPluginFrameInterface) getPluginFrame().getNextGenerationObject("SpecialPluginFrameInterface")).setFrame(swing_container);
			
			try {
				getPluginFrame().initialize();
				getPluginFrame().setClosingOption(false);
				if (!RUNTIME_STORAGE().addObject("Report_Window", getPluginFrame(), this)) { // just replace
																								// existing
																								// one
					RUNTIME_STORAGE().replaceObject("Report_Window", getPluginFrame(), this);
				}
			} catch (Exception ex) {
				ex.printStackTrace(System.err);
			}
			
			
			// MW2 mode shows its own GenerationPanel, which is given this plugin. Classic mode
			// instead lays out the summary page (when present) above the button panel in the
			// report window and packs it.
			if (bMegaWizard2) {
				generationDialog = new GenerationPanel(STATE_MACHINE().getMegawizardShortTitle(), STATE_MACHINE().getMegawizardVersion(), this);
				generationDialog.setExtendedState(JFrame.ICONIFIED); // minimize first
				generationDialog.setExtendedState(JFrame.NORMAL); // then change back to normal
				generationDialog.setVisible(true);
				generationDialog.toFront();
				
			} else {
				getPluginFrame().getContainerWindow().setLayout(new BorderLayout(3, 3));
				if (m_summary != null) {
					getPluginFrame().getContainerWindow().add(BorderLayout.CENTER, m_summary.getUIComponent());
				}
				getPluginFrame().getContainerWindow().add(BorderLayout.SOUTH, m_buttonPanel);
				getPluginFrame().pack();
			}

			// add special cap to window adapter for this too
			getPluginFrame().addWindowListener(new FinishWindowAdapter());
			
			// Both buttons stay disabled at first: generate() enables Cancel once workers run, and
			// a 103 or 104 notification enables Exit.
			m_exitButton.setEnabled(false);
			m_cancelButton.setEnabled(false);
			
			m_szRetAction = "_CROSS";
			
			// show the report window
			getPluginFrame().activate();
			
			// this will start the thread to keep on track of generate time message.
			// we should hide Report window in case of Megawizard.
			Thread tmp;
			// In MW2 mode the report frame is hidden again after activate(). Progress text is
			// logged to the GenerationPanel as Info messages prefixed with the netlist top name,
			// and it is also forwarded to the flow manager.
			if (bMegaWizard2) {
				getPluginFrame().setVisible(false);
				tmp = new Thread () {
					public void run () {
						while (true) {
							if (PLUGIN_MANAGER()!=null && PLUGIN_MANAGER().getProgressLabel() != null) {
								if (!PLUGIN_MANAGER().getProgressLabel().getText().equalsIgnoreCase(currentMessage)) {
									currentMessage = PLUGIN_MANAGER().getProgressLabel().getText();
									Message message = Message.create(EMessageID.GenerationRelated);
									message.setLevel(EMessageLevel.Info);
									message.setProblemDescription(FLOW_MANAGER().getNetlistTop() + ": " + currentMessage);
									generationDialog.logMessage(message);
									
									FLOW_MANAGER().receiveGenerateTimeMessages(currentMessage);
								}
							}
							try {
								sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				};
				tmp.start();
			}
			
		} // end else if is_silent_mode()
	}
	
	
	@Override
	protected void plugin_deactivate() {
		// Removes the System.out listener that activateHelper adds in silent mode.
		if (FLOW_MANAGER().isSilentMode()) { // remove the System.out listener
			REPORT().removeListener(DebugInterface.System_Out);
		}

		// In debug mode the report is left open.
		if (!FLOW_MANAGER().isDebugMode()) {
			REPORT().close();
		}
		
		// On "_EXIT", the flow manager terminates with m_nExitCode (2, or 4 after a successful
		// generation), and the rest of the teardown, including super.plugin_deactivate, is
		// skipped.
		if (m_szRetAction.equals("_EXIT")) {
			FLOW_MANAGER().terminate(m_nExitCode);
			return;
		}
		
		super.plugin_deactivate();
		
		// Non-silent runs dispose the report window and bring the flow manager container back.
		// Silent runs that did not exit call terminate(2), for example after a cancellation.
		if (!FLOW_MANAGER().isSilentMode()) {
			try {
				getPluginFrame().getContainerWindow().removeAll();
				
				getPluginFrame().get_window().dispose();
				
				getPluginFrame().uninitialize();
			} catch (Exception ex) {
				ex.printStackTrace(System.err);
			}
			FLOW_MANAGER().getFlowManagerContainer().setVisible(true);
			FLOW_MANAGER().getFlowManagerContainer().restore();
		} else {
			
			FLOW_MANAGER().terminate(2);
		}
	}
	
	
	/**
	 * Action Listener implementation
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// Dispatches only on the action command: "_EXIT" goes to exit(), "_CANCEL" goes to the
		// cancel path, and other commands are ignored.
		String actionCommand = e.getActionCommand();
		e.getSource();
		
		if (actionCommand.equals("_EXIT")) {
			exit();
		} else if (actionCommand.equals("_CANCEL")) {
			// In MW2 mode the cancel request is logged and the GenerationPanel is switched to its
			// cancelling state. cancel() is queued with invokeLater so it runs after the current
			// event. If no GenerationPanel exists, nothing happens.
			if (bMegaWizard2) {
				if (generationDialog != null) {
					Message message = Message.create(EMessageID.GenerationRelated);
					message.setLevel(EMessageLevel.Info);
					message.setProblemDescription(FLOW_MANAGER().getNetlistTop()
							+ ": Canceling generation...");
					generationDialog.logMessage(message);
					FLOW_MANAGER().receiveGenerateTimeMessages("Canceling generation..");
					generationDialog.cancelling();
					
					// run cancel() later so the GenerationPanel can show the
					// canceling state first
					java.awt.EventQueue.invokeLater(new Runnable() {
						public void run() {
							cancel();
						}
					});
				}
			} else {
				// cancel() runs on the calling thread and does not return until the worker leaves
				// status 101.
				cancel();
			}
		}
	}
	
	
	/**
	 * PluginInterface implementation
	 */
	public void pluginNotification(PluginInterface from, int nStatus, Object value) {
		// set status to local variable, for cancel()
		m_nStatus = nStatus;
		
		// m_nStatus is stored before the sender is checked, so it also reflects statuses sent by
		// others. The 500 ms pause delays every notification, including the ones ignored below.
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();

		}
		
		// ONLY respond to the status message from myself
		if (from.equals(this)) {
			
			// The codes match run(): 101 started, 102 cancelled, 103 failed, 104 succeeded; any
			// other code is ignored.
			switch (nStatus) {
				// At the start of generation, the variation name, HDL language and absolute output
				// directory are logged to the GenerationPanel in non-silent MW2 mode. They are
				// forwarded to the flow manager in every mode.
				case 101:
					PLUGIN_MANAGER().setStatus(nStatus);
					if (!FLOW_MANAGER().isSilentMode()) {
						if (bMegaWizard2) {
							Message message = Message.create(EMessageID.GenerationRelated);
							message.setLevel(EMessageLevel.Info);
							message.setProblemDescription(FLOW_MANAGER().getNetlistTop()
									+ ": Variation name : "
									+ FLOW_MANAGER().getNetlistTop());
							generationDialog.logMessage(message);
							message = Message.create(EMessageID.GenerationRelated);
							message.setLevel(EMessageLevel.Info);
							message.setProblemDescription(FLOW_MANAGER().getNetlistTop()
									+ ": Variation language : "
									+ FLOW_MANAGER().getLegalHdlType());
							generationDialog.logMessage(message);
							message = Message.create(EMessageID.GenerationRelated);
							message.setLevel(EMessageLevel.Info);
							message.setProblemDescription(FLOW_MANAGER().getNetlistTop()
									+ ": Output directory : "
									+ new File(FLOW_MANAGER().getOutputDirectory()).getAbsolutePath());
							generationDialog.logMessage(message);
							message = Message.create(EMessageID.GenerationRelated);
							message.setLevel(EMessageLevel.Info);
							message.setProblemDescription(FLOW_MANAGER().getNetlistTop()
									+ ": Generating HDL... ");
							generationDialog.logMessage(message);
						}
					}
					FLOW_MANAGER().receiveGenerateTimeMessages("Variation name : " + FLOW_MANAGER().getNetlistTop());
					FLOW_MANAGER().receiveGenerateTimeMessages("Variation language : " + FLOW_MANAGER().getLegalHdlType());
					FLOW_MANAGER().receiveGenerateTimeMessages("Output directory : " + new File(FLOW_MANAGER().getOutputDirectory()).getAbsolutePath());
					FLOW_MANAGER().receiveGenerateTimeMessages("Generating HDL... ");
					break;
				
				// On cancellation in silent mode, deactivate() runs at once and, with "_CANCEL"
				// set, ends in terminate(2). In the classic window, deactivate() is called only
				// when value is a UserCancelException, which run() passes for a declined file
				// dialog or a worker cancel. An interrupt-driven cancel passes no value and leaves
				// deactivation to cancel() itself.
				case 102:
					PLUGIN_MANAGER().setStatus(nStatus);
					m_szRetAction = "_CANCEL";
					
					System.out.println(STATE_MACHINE().getIPTypeTitle()
							+ " Generation cancelled.");
					if (FLOW_MANAGER().isSilentMode()) {
						deactivate();
					} else {
						if (bMegaWizard2) {
							Message message = Message.create(EMessageID.GenerationRelated);
							message.setLevel(EMessageLevel.Info);
							message.setProblemDescription(FLOW_MANAGER().getNetlistTop()
									+ ": Generation cancelled.");
							generationDialog.logMessage(message);
							generationDialog.updateButtons(true);
						} else {
							setProgressText(STATE_MACHINE().getIPTypeTitle()
									+ ": Generation cancelled.");
							PLUGIN_MANAGER().getProgressBar().setValue(
									PLUGIN_MANAGER().getProgressBar().getMinimum());
							if (value instanceof UserCancelException) {
								deactivate();
							}
						}
					}
					FLOW_MANAGER().receiveGenerateTimeMessages("Generation cancelled.");
					break;
				
				// On failure, value is the text run() builds from the exception: its message, or
				// toString() when the message is null. Silent mode terminates with -1. Otherwise
				// the error is shown and only Exit is re-enabled; Exit then terminates with the
				// exit code still at 2.
				case 103:
					PLUGIN_MANAGER().setStatus(nStatus);
					
					m_szRetAction = "_CANCEL";
					
					System.err.println("ERROR: " + value.toString());
					System.err.println(STATE_MACHINE().getIPTypeTitle()
							+ ": Generation failed.");

					if (FLOW_MANAGER().isSilentMode()) {
						FLOW_MANAGER().terminate(-1);
					} else {
						if (bMegaWizard2) {
							Message message = Message.create(EMessageID.GenerationRelated);
							message.setLevel(EMessageLevel.Error);
							message.setProblemDescription(FLOW_MANAGER().getNetlistTop()
									+ ": " + value.toString());
							generationDialog.logMessage(message);
							message.setLevel(EMessageLevel.Error);
							message.setProblemDescription(FLOW_MANAGER().getNetlistTop()
									+ ": Generation failed.");
							generationDialog.logMessage(message);
							generationDialog.updateButtons();
						} else {
							setProgressText(STATE_MACHINE().getIPTypeTitle()
									+ ": Generation failed.");
							PLUGIN_MANAGER().getProgressBar().setValue(
									PLUGIN_MANAGER().getProgressBar().getMinimum());
							
							FLOW_MANAGER().reportError(STATE_MACHINE().getIPTypeTitle()
									+ " Generation Error"
									+ StaticValues.NL + value.toString(), JOptionPane.ERROR_MESSAGE, false);
							
							m_exitButton.setEnabled(true);
							m_exitButton.requestFocus();
						}
					}

					FLOW_MANAGER().receiveGenerateTimeMessages(value.toString());
					FLOW_MANAGER().dumpParameters();
					break;
				
				// Success sets exit code 4, so a later Exit, or the silent path below (which sets
				// "_EXIT" itself), terminates with 4. In the classic window, Cancel stays enabled
				// only in debug mode.
				case 104:
					PLUGIN_MANAGER().setStatus(nStatus);
					
					m_nExitCode = 4;
					

					System.out.println(STATE_MACHINE().getIPTypeTitle()
							+ " Generation successful.");
					if (FLOW_MANAGER().isSilentMode()) {
						m_szRetAction = "_EXIT";
						deactivate();
					} else {
						if (bMegaWizard2) {
							Message message = Message.create(EMessageID.GenerationRelated);
							message.setLevel(EMessageLevel.Info);
							message.setProblemDescription(FLOW_MANAGER().getNetlistTop()
									+ ": Generation successful.");
							generationDialog.logMessage(message);
							generationDialog.updateButtons();
						} else {
							setProgressText(STATE_MACHINE().getIPTypeTitle()
									+ " Generation successful.");
							PLUGIN_MANAGER().getProgressBar().setValue(
									PLUGIN_MANAGER().getProgressBar().getMinimum());
							PLUGIN_MANAGER().getProgressBar().setVisible(false);
							
							m_exitButton.setEnabled(true);
							m_cancelButton.setEnabled(FLOW_MANAGER().isDebugMode());
							m_exitButton.requestFocus();
						}
					}
					FLOW_MANAGER().receiveGenerateTimeMessages("Generation successful.");

					break;
				
				default:
					break;
			}
		}
	}
	
	
	// /////////////////////
	// Runnable interface
	// ////////////////////
	@Override
	public void run() {
		
		// initialize
		try {
			// This pause comes before the first ready notify; the thread that called
			// createWorkerThread is blocked on this object until then.
			Thread.currentThread().sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();

		}
		
		if (FlowConstants.isDebugIntermidate()) {
			System.out.println("MSG-SFP-2: Thread " + Thread.currentThread().getName() + " started");
		}
		OBJBASE().registerThread(Thread.currentThread(), true);
		// wait for each activation and run one generation
		while (!Thread.currentThread().isInterrupted()) {
			try {

				// Wait here until notified; each notification runs one
				// generation of the HDL.
				synchronized (m_generateSignal) {
					// Notifying this object while holding m_generateSignal means no generation
					// request sent after createWorkerThread returns can arrive before wait()
					// releases that lock. The ready notify repeats on every loop, but only the
					// first one has a waiter.
					synchronized (this) {
						notify(); // Notify of initialization
					}
					m_generateSignal.wait();
				}
				
				// Each generation starts with exit code 2; only a 104 notification raises it to 4.
				m_nExitCode = 2;
				
				// run the generation steps
				notifyListener(101);

				// write report entries
				printReportHeader(FLOW_MANAGER().getNetlistTop());
				
				// writing files can fail; any failure is reported as a
				// generation error
				try {
					// 1. prepare the worker threads
					PLUGIN_MANAGER().prepareWorkers();

					// 2.0 Add Reports 
					boolean reportDisabled = PRIVATES().getBooleanValue(LIMITFILES_KEY, false) && 
					                         !PRIVATES().getBooleanValue("report", false) && 
					                         !PRIVATES().getPluginPrivateSection("hdl_generator").getBooleanValue(
							                                 "report", false);

					// Reports are disabled only when limitfiles is true and both the top-level and
					// the hdl_generator "report" flags are false. For example, limitfiles=true,
					// report=false and hdl_generator report=true keeps the report. The HTML file
					// is registered as a generate-time file, so it takes part in the overwrite
					// checks.
					if (!reportDisabled) {
						PLUGIN_MANAGER().addGenerateTimeFile(FLOW_MANAGER().getNetlistTop() + ".html",
						"The " + FLOW_MANAGER().getStateMachine().getIPType()
						+ " report file.");
					}
					
					// 2. check conflict and locking
					if (!FLOW_MANAGER().isSilentMode()) {
						// show file summary to make user aware of generation
						// outcomes
						if (m_summary != null) {
							m_summary.update();
						}
						// Locked files are checked first, so every existing file that reaches the
						// conflict check is writable. Either check throws UserCancelException when
						// the user declines, and that is reported as 102.
						warnUserOfLockedFiles();
						
						// DSP Builder will issue its own warning, so don't need
						// warn here.
						if (!FLOW_MANAGER().isUnderDSPBuilder()) {
							warnUserOfConflictingFiles();
						}
					}
					
					// 3. start actual generation
					generate();
					
					// 4. write report file
					reportDisabled = PRIVATES().getBooleanValue(LIMITFILES_KEY, false) && 
                                     !PRIVATES().getBooleanValue("report", false) && 
                                     !PRIVATES().getPluginPrivateSection("hdl_generator").getBooleanValue(
							                                 "report", false);
					// reportDisabled is re-read after generate(), so the privates as they stand
					// after the workers ran decide whether the summary is written to the output
					// directory as <netlist top>.html.
					if ((m_summary != null) && !reportDisabled ) {
						
						StaticValues.serializeBuffer(m_summary.getSummary().getBytes(),
								FLOW_MANAGER().getOutputDirectory() + "/" + FLOW_MANAGER().getNetlistTop()
								+ ".html");
					}
					
					// 5.notify success
					notifyListener(104);
				} catch (InterruptedException ie) {
					// thread interrupted: user cancel
					notifyListener(102);
					// Clearing the flag keeps the while condition true, so after a cancel the
					// worker goes back to waiting for the next activation instead of exiting.
					Thread.interrupted(); // clear the interrupted status
				} catch (UserCancelException uce) {
					// The exception is passed along so pluginNotification can tell a declined
					// dialog or worker cancel apart from an interrupt.
					notifyListener(102, uce);
				} catch (Exception e) {
					e.printStackTrace();

					// getMessage() can be null, in which case toString() supplies the text that
					// the 103 handler shows.
					notifyListener(103, e.getMessage() != null ? e.getMessage() : e.toString());
				}
			} catch (InterruptedException ie) {
				// thread interrupted: nothing to do, normal exit
				break;
			} catch (Exception e) {
				// Other exceptions raised outside the generation block are printed, and the loop
				// goes back to waiting.
				e.printStackTrace();
				// do nothing for other exception
			}
		}
		
		if (FlowConstants.isDebugIntermidate()) {
			System.out.println("MSG SFP-3: " + Thread.currentThread().getName() + " is now dead");
		}
	}
	
	
	/**
	 * Runs the plugin manager's workers in list order on the worker thread, resetting the shared
	 * progress bar to its minimum before each one. Cancel is enabled here, once generation is
	 * actually under way.
	 */
	protected void generate() throws Exception {
		PluginWorkerInterface[] workerList = PLUGIN_MANAGER().getWorkerList();
		
		m_cancelButton.setEnabled(true);
		
		for (int i = 0; i < workerList.length; i++) {
			PluginWorkerInterface worker = workerList[i];
			
			try {
				// FlowManager Component Progress Bar
				PLUGIN_MANAGER().getProgressBar().setValue(
						PLUGIN_MANAGER().getProgressBar().getMinimum());
				worker.start();
			} catch (Exception e) {
				// Interrupts and user cancels kill any running process and stop the current
				// worker. A ProcessExecException does the same and also terminates the flow
				// manager with -1. Any other exception goes straight to cleanup.
				if (e instanceof InterruptedException || e instanceof UserCancelException) {
					// ensure any running process is stopped
					FLOW_MANAGER().killProcess();
					
					worker.stop();
				} else if (e instanceof ProcessExecException) {
					FLOW_MANAGER().killProcess();
					
					worker.stop();
					FLOW_MANAGER().terminate(-1);
				}
				
				// clean up the workers that already ran
				for (int j = 0; j < i; j++) {
					// Only workers before index i are cleaned up. For example, with three workers
					// and a failure in workerList[2], workers 0 and 1 are cleaned and the failing
					// one is not.
					workerList[j].cleanup();
				}
				
				// If the thread's interrupt flag is set, any exception is rethrown as
				// InterruptedException, so run() reports 102 (cancelled) rather than 103.
				if (Thread.currentThread().isInterrupted()) {
					throw new InterruptedException("Worker thread is interrupted");
				} else {
					throw e;
				}
			}
		}
	}
	
	
	/**
	 * Writes the report header to standard output; the variation and module names are trimmed, and
	 * the working directory is printed as an absolute path.
	 */
	private void printReportHeader(String localVariantName) {
		System.out.println(STATE_MACHINE().getMegawizardTitle() + " "
				+ STATE_MACHINE().getMegawizardVersion());
		System.out.println("Date Stamp: " + new Date().toString());
		System.out.println("Entity Name: " + NETLIST().getModuleName().trim() + "\tVendor: "
				+ STATE_MACHINE().getMegawizardVendor());
		System.out.println("Variation Name: " + localVariantName.trim() + "\t"
				+ "Variation Language: " + FLOW_MANAGER().getLegalHdlType());
		System.out.println("Working Directory: " + new File(FLOW_MANAGER().getOutputDirectory()).getAbsolutePath());
	}
	
	
	/**
	 * A file counts as locked when it exists and canWrite() is false; files that do not exist yet
	 * never block generation.
	 */
	private void warnUserOfLockedFiles() throws UserCancelException {
		
		SummaryFile[] files = PLUGIN_MANAGER().getGenerateTimeFiles();
		
		Vector lockedFiles = new Vector(20);
		
		for (int i = 0; i < files.length; i++) {
			if (files[i].exists()) {
				if (!files[i].canWrite()) {
					lockedFiles.add(files[i]);
				}
			}
		}
		
		if (lockedFiles.size() > 0) {
			// Under SOPCBuilder, we cannot display a dialog. Therefore, throw an
			// exception.
			if (FLOW_MANAGER().isUnderSOPCBuilder()) {
				// When isUnderSOPCBuilder() is true, no dialog is shown. The space-separated list
				// of paths goes into a UserCancelException, which run() reports as 102.
				String details = "The following file(s) cannot be overwritten: ";
				for (int i = 0; i < lockedFiles.size(); i++) {
					details += ((SummaryFile) lockedFiles.get(i)).getPath() + " ";
				}
				throw new UserCancelException(details);
			}
			// else (regular Megawizard mode), display a confirm dialog:
			
			String displayMessage = "<HTML>";
			// Singular or plural wording is chosen by count, and each path gets its own HTML line.
			if (lockedFiles.size() > 1) {// plural
				displayMessage += "The following files exist in the working directory and cannot be overwritten:<BR><BR>";
			} else {
				displayMessage += "The following file exists in the working directory and cannot be overwritten:<BR><BR>";
			}
			
			for (int i = 0; i < lockedFiles.size(); i++) {
				displayMessage += ((SummaryFile) lockedFiles.get(i)).getPath()
						+ "<BR>";
			}
			
			displayMessage += "<BR>" + "Click \"OK\" to try again or \"Cancel\" to abort.</HTML>";
			
			int showAnswer =
					JOptionPane.showConfirmDialog(getPluginFrame().get_window(), displayMessage,
							"File Overwrite / Conflict Warning - "
							+ STATE_MACHINE().getMegawizardTitle(),
							JOptionPane.OK_CANCEL_OPTION);
			// Any answer but OK, including closing the dialog, aborts with UserCancelException.
			if (showAnswer != JOptionPane.OK_OPTION) {
				throw new UserCancelException("Cancelled by user");
			} else {
				// OK rescans from scratch, so the dialog comes back with the current set of locked
				// files until none remain or the user cancels; each retry adds one stack frame.
				warnUserOfLockedFiles(); // Recursively show the dialog until
				// either user cancels or all locked
				// files are unlocked
			}
		} // end if lockedFilesSize
	}
	
	
	/**
	 * Warns before overwriting existing outputs. Only existing non-directory files count.
	 * ConflictingFile entries are listed apart from ordinary files that will be overwritten, and
	 * one dialog covers both groups. run() calls this only when isUnderDSPBuilder() is false.
	 */
	private void warnUserOfConflictingFiles() throws UserCancelException {
		
		// non exist, locked files will be caught by
		// warnUserOfLockedFiles() already
		SummaryFile[] files = PLUGIN_MANAGER().getGenerateTimeFiles();

		if (files != null) {
			Vector riskyFiles = new Vector(20);
			Vector conflictingFiles = new Vector(2);
			for (int i = 0; i < files.length; i++) {
				if (files[i].exists() && !files[i].isDirectory()) {
					if (files[i] instanceof ConflictingFile) {
						conflictingFiles.add(files[i]);
					} else {
						riskyFiles.add(files[i]);
					}
				}
			}
			
			// When none of the listed files exist, no dialog is shown and generation continues.
			if (riskyFiles.size() > 0 || conflictingFiles.size() > 0) {
				// There is a risk here. Some of the files to be generated will
				// overwrite some previously generated files, and some of the
				// previously generated files may conflict with files included
				// in a design by name, but not actually with identical
				// filepath. For each, a warning dialog should be displayed to
				// the user.
				
				String displayMessage = "<HTML>";
				
				if (riskyFiles.size() > 0) {
					// Warn of overwrite files in this format:
					
					if (riskyFiles.size() > 1) {
						displayMessage += "The following files already exist in the working directory and will be overwritten<BR>"
								+ "if you choose to continue<BR><BR>";
					} else {
						displayMessage += "The following file already exists in the working directory and will be overwritten<BR>"
								+ "if you choose to continue<BR><BR>";
					}
					
					for (int i = 0; i < riskyFiles.size(); i++) {
						displayMessage += ((SummaryFile) riskyFiles.get(i)).getPath()
								+ "<BR>";
					}
					
					displayMessage += "<BR>"
							+ "Note: If the updated variation file changes the interface, you will need to<BR>"
							+ "update your previous instantiations of this function to reflect the changes.<BR><BR>";
				}
				
				if (conflictingFiles.size() > 0) {
					// Warn of conflicting file in this format:
					
					if (conflictingFiles.size() > 1) {
						displayMessage += "The following design files, which have identical names but different extensions<BR>"
								+ "than the specified variation file, already exist in the working directory:<BR><BR>";
					} else {
						displayMessage += "The following design file, which has an identical name but different extension<BR>"
								+ "from the specified variation file, already exists in the working directory:<BR><BR>";
					}
					
					for (int i = 0; i < conflictingFiles.size(); i++) {
						displayMessage += ((ConflictingFile) conflictingFiles.get(i)).getPath()
								+ "<BR>";
					}
					
					displayMessage += "<BR>"
							+ "Note: This may create a conflict of design files and lead to undesirable side effects<BR><BR>";
					
					displayMessage += "Is it OK to continue generating this "
							+ STATE_MACHINE().getIPType() + "?</HTML>";
				}
				
				// The dialog text contains only the groups that are non-empty; any answer but OK
				// aborts with UserCancelException.
				int showAnswer =
						JOptionPane.showConfirmDialog(getPluginFrame().get_window(), displayMessage,
								"File Overwrite / Conflict Warning - "
								+ STATE_MACHINE().getMegawizardTitle(),
								JOptionPane.OK_CANCEL_OPTION);
				if (showAnswer != JOptionPane.OK_OPTION) {
					throw new UserCancelException("Cancelled by user");
				}
			} // end if risky/conflicting files
		} // end if files != null
	}
	
	
	/**
	 * Because "_EXIT" is set first, plugin_deactivate terminates with the current m_nExitCode.
	 */
	private void exit() {
		m_szRetAction = "_EXIT";
		deactivate();
	}
	
	
	/**
	 * Cancels and deactivates. When the status is not 101 (not started, or already finished), it
	 * deactivates at once.
	 */
	private void cancel() {
		m_szRetAction = "_CANCEL";
		
		// stop the worker thread
		try {
			// Nothing to do if generation has already terminated.
			if (m_nStatus == 101) {
				// The wait cursor is set only in MW2 mode, on the GenerationPanel or, when there
				// is none, on the report window.
				if (bMegaWizard2) {
					if (generationDialog != null) {
						generationDialog.setCursor(new Cursor(Cursor.WAIT_CURSOR));
					} else {
						getPluginFrame().get_window().setCursor(new Cursor(Cursor.WAIT_CURSOR));
					}
				}
				
				// Wait until the worker thread leaves the generating state
				while (m_nStatus == 101) {
					// The interrupt is re-sent whenever the flag is clear, because code that
					// catches InterruptedException clears it. The loop ends once a notification
					// moves m_nStatus off 101.
					if (!m_workerThread.isInterrupted()) {
						m_workerThread.interrupt();
					}
					Thread.sleep(50);
				}
				
				// Both cursors are restored whatever the mode.
				getPluginFrame().get_window().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				if (generationDialog != null)
					generationDialog.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				
			}

			// With "_CANCEL" set, plugin_deactivate tears down the window (or calls terminate(2)
			// in silent mode) instead of exiting with m_nExitCode.
			deactivate();
			
		} catch (Exception ex) {
			// shouldn't happen
			ex.printStackTrace();
		}
	}
	
	
	// CLASS: FinishWindowAdapter
	private class FinishWindowAdapter extends WindowAdapter {
		
		/**
		 * In non-silent mode, opening the report window is what releases the worker, so generation
		 * begins once the window is shown.
		 */
		@Override
        public void windowOpened(WindowEvent e) {
			synchronized (m_generateSignal) {
				m_generateSignal.notify();
			}
		}
		
		
		/**
		 * Closing acts as Exit only after a failure (103) or a success (104); in any other status,
		 * such as during generation, the close is ignored here.
		 */
		@Override
        public void windowClosing(WindowEvent e) {
			
			// After a finished generation, closing the window acts
			// just like the exit action.
			if (PLUGIN_MANAGER().getStatus() == 103
						|| (PLUGIN_MANAGER().getStatus() == 104)) {
				exit();
			}
		}
		
	} // end class FinishWindowAdapter

}
