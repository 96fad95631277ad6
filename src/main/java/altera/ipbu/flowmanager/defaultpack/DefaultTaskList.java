/*
 * Builds a panel of task buttons stacked top to bottom and runs the plugins they name on a
 * separate dispatcher thread, so a click only queues its event. Call setSharedObjects, then
 * setTaskList, then initialize: initialize starts the thread through OBJBASE, and jbInit reads
 * m_buttons once, calling addTask for each button. addTask grows m_defaultWidth and
 * m_defaultHeight, which jbInit then turns into the preferred size. actionPerformed and run share
 * m_events, using this object's monitor for the add, notify and wait.
 */
package altera.ipbu.flowmanager.defaultpack;

import altera.ipbu.flowbase.DATABASE;
import altera.ipbu.flowbase.FlowConstants;
import altera.ipbu.flowbase.SharedAccessInterface;
import altera.ipbu.flowbase.SharedObjectsInterface;
import altera.ipbu.flowbase.controls.WMenuItem;
import altera.ipbu.flowbase.controls.WPanel;
import altera.ipbu.flowbase.controls.WTaskButton;
import altera.ipbu.flowbase.plugin.TaskPanelInterface;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * DefaultTaskList
 *
 * This creates the default task list for the IPTB Standard Task List
 *
 */
public class DefaultTaskList extends JPanel implements
        ActionListener,
        TaskPanelInterface,
        SharedAccessInterface,
        Runnable {


    // Task buttons passed in through setTaskList
    protected Vector m_buttons = null;

    /**
     * Must be set before initialize, because initialize and run both dereference it.
     */
    protected SharedObjectsInterface OBJBASE = null;

    /**
     * DefaultTaskList Constructor
     *
     */
    public DefaultTaskList() {
        // JPanel(boolean) here turns on double buffering.
        super(true);
    }


    // ============================================================
    // Shared Access Interface
    // ============================================================

    public void setSharedObjects(SharedObjectsInterface oi) {
        OBJBASE = oi;
    }

    // ============================================================
    // TaskPanelInterface Methods
    // ============================================================
    public void setTaskList(Vector v) {
        // Stored, not copied, and read only when jbInit runs; every element must be a WTaskButton
        // or the cast in jbInit throws.
        m_buttons = v;
    }

    /**
     * initialize - Initializes the Task panel
     *
     * @throws Exception
     */
    public void initialize() throws Exception {
        // The null check keeps a second initialize call from starting a second dispatcher,
        // although jbInit still runs again.
        if (m_dispatchThread == null) {
            m_dispatchThread = new Thread(this,"Task dispatcher thread "+String.valueOf(this.toString().hashCode()));
            // Plugins activated on this thread load their classes through the application class
            // loader.
            m_dispatchThread.setContextClassLoader(OBJBASE.getAppResource().getApplicationClassLoader());
            m_dispatchThread.start();
        }
        jbInit();

    }

    /**
     * uninitialize - Uninitializes the task panel
     *
     * @throws Exception
     */
     public void uninitialize() throws Exception {

     }

    /**
     * getUIComponent Method
     * This retrieves the UI component for display
     *
     * @return JComponent
     */
    public JComponent getUIComponent() {
        return this;
    }

   /**
    * jbInit - builds the displayed UI
    *
    * @throws Exception
    */
    private void jbInit() throws Exception {

        this.setBackground(DATABASE.DEFAULT_BACKGROUND);
        this.setLayout(new BorderLayout());

        m_taskPanel.setBackground(DATABASE.DEFAULT_BACKGROUND);
        m_taskPanel.setLayout(new BorderLayout());


        m_innerTaskPanel.setLayout(new BoxLayout(m_innerTaskPanel,BoxLayout.Y_AXIS));
        m_innerTaskPanel.setBackground(DATABASE.DEFAULT_BACKGROUND);

        // Add all items from passed collection

        STEP_COUNTER=1; // We start numbering steps at 1

        // A null list still produces the panel, holding only the one-pixel strut.
        if (m_buttons!=null) {
            for (int i=0; i<m_buttons.size(); i++) {
                addTask((WTaskButton)m_buttons.get(i));
            }
        }

        // NORTH gets a one-pixel strut and CENTER the stacked buttons; addTask may already have
        // put a special button in SOUTH.
        m_taskPanel.add(Box.createVerticalStrut(1),BorderLayout.NORTH);
        m_taskPanel.add(m_innerTaskPanel,BorderLayout.CENTER);
        this.add(m_taskPanel, BorderLayout.CENTER);

        // Must come after all addTask calls, since they are what set the width and height.
        this.setPreferredSize(getReasonableDefaultSize());
    }

    // ------------------------------------------------------------
    // Utility Methods
    // ------------------------------------------------------------

    protected void addTask(WTaskButton b) {

        // "config" matches in any case, "generate" only in lower case. For config, info, generate
        // the labels become "Step 1", unnumbered, "Step 2"; the counter is static, so all
        // instances share it.
        if (b.getTaskType().equalsIgnoreCase("config") || b.getTaskType().equals("generate")) {
          b.setText("<HTML><FONT size=2>Step "+ STEP_COUNTER++ + ":</FONT><BR>" + b.getText() + "</HTML>");
        } else {
             b.setText("<HTML>" + b.getText() + "</HTML>");
        }

        // Measured after the HTML label is set, then widened by 13%: 150 gives 169 (169.5
        // truncated), which raises m_defaultWidth from 165 to 169. Holders already added keep the
        // width that was current when they were built.
        int w = (int)((int)b.getPreferredSize().getWidth() * 1.13);
        int h = (int)b.getPreferredSize().getHeight();


        if (w > m_defaultWidth) {
            m_defaultWidth = w;
        }

        // Clicks reach actionPerformed, which only queues them.
        b.addActionListener(this);
        WPanel pnlHolder = new WPanel(new GridLayout(1,1) );
        pnlHolder.setBorder(BorderFactory.createRaisedBevelBorder());
        pnlHolder.setBackground(DATABASE.DEFAULT_BACKGROUND);
        pnlHolder.add(b);

        // Ordinary buttons are at least 45 high and go into the vertical stack, after their
        // optional separator strut.
        if (!b.isSpecial())   {
            if (h  < 45) {
                h = 45;
            }
            pnlHolder.setPreferredSize(new Dimension(m_defaultWidth, h  ));
            m_defaultHeight += h;
            if (b.getSeparator()>0) {

                Component comp = Box.createVerticalStrut(b.getSeparator());
                comp.setBackground(b.getBackground());
                m_innerTaskPanel.add(comp);

                m_defaultHeight += b.getSeparator();
            }
            m_innerTaskPanel.add(pnlHolder);
        }
        else {
            // Special buttons are at least 50 high and go in m_taskPanel's SOUTH region, which
            // holds one component, so a later special button takes the place of an earlier one;
            // its separator strut still goes at the end of the inner stack.
            if (h < 50) {
                h = 50;
            }
            pnlHolder.setPreferredSize(new Dimension(m_defaultWidth, h));
            m_defaultHeight += h;
            if (b.getSeparator()>0) {
                m_innerTaskPanel.add(Box.createVerticalStrut(b.getSeparator()));
                m_defaultHeight += b.getSeparator();
            }
            m_taskPanel.add(pnlHolder,BorderLayout.SOUTH);
        }
    }


    // ------------------------------------------------------------

    /**
     * getReasonableDefaultSize
     *
     * Gets the default preferred size for this window,
     *
     */
    public Dimension getReasonableDefaultSize() {

        // Adds a 5-pixel margin: width 169 and heights 45, 45, 50 plus a 10 separator give 174 by
        // 155.
        return new Dimension(m_defaultWidth + 5, m_defaultHeight + 5);

    }

    /**
     * Exact, case-sensitive names; each of the three known names returns this panel and any other
     * name returns null.
     */
    public Object getNextGenerationObject(String requestedInterface) {
        if (requestedInterface.equals("BaseInterface"))
            return this;
        else if (requestedInterface.equals("SharedAccessInterface"))
            return this;
        else if (requestedInterface.equals("TaskPanelInterface"))
            return this;
        else
            return null;
    }


    // ------------------------------------------------------------
    // Event Handling
    // ------------------------------------------------------------


    /**
     * actionPerformed
     *
     * @param e ActionEvent
     * General purpose event dispatcher for Default Task List panel.
     *
     */
    public void actionPerformed(ActionEvent e) {
        // notify needs the monitor, and holding it here pairs the add with run's size check and
        // wait, so no wake-up is lost.
        synchronized (this)
        {
            m_events.add(e);
            this.notify();
        }
    }


    /**
     * The source must be a WTaskButton or a WMenuItem, or the cast throws; run catches that.
     */
    protected void handleAction(ActionEvent e)
    {
        Object c = e.getSource();

            if (c instanceof WTaskButton) {
                ((WTaskButton)c).setCursor(waitCursor);
                ((WTaskButton)c).get_data();
            }
            else {
                ((WMenuItem)c).get_data();
            }

            try {
                // The action command is taken as the name of the plugin to activate; the finally
                // block restores the hand cursor even if activation throws.
                OBJBASE.getPluginManager().activatePlugin(e.getActionCommand());
            }
            finally {
                if (c instanceof WTaskButton) {
                    ((WTaskButton)c).setCursor(handCursor);
                }
            }
    }

    // Implements runnable
    public void run() {
      // Registers this dispatcher with the shared objects before any events are handled.
      OBJBASE.registerThread(m_dispatchThread,true);
      // Stops when the thread is interrupted, either seen here or as InterruptedException from
      // wait.
      while (!Thread.currentThread().isInterrupted())
      {
        try {
            // wait for events
            synchronized(this)
            {if (m_events.size()==0) wait();}

            // Each event is handled while it is still at index 0 and removed afterwards, so events
            // queued meanwhile are drained in the same pass.
            while (m_events.size()>0) {
                // a failing task must not stop the dispatcher
                try {
                    handleAction((ActionEvent)m_events.get(0));
                }
                catch (Throwable t) {
                    // The stack trace is printed and the failed event is still removed, so it does
                    // not repeat.
                    t.printStackTrace();
                }
                m_events.remove(0);
            }
        }
        catch (InterruptedException ex) {
            break;
        }
      }

        // Printed only when complete debugging is on, after the loop has ended.
        if (FlowConstants.isDebugComplete()) {
            System.out.println("MSG DTL-1: " + Thread.currentThread().getName() + " is now dead");
        }

    }

    // ============================================================
    // Event/Thread variables
    // ============================================================
    protected Thread m_dispatchThread = null;
    /**
     * Vector's own synchronized methods cover reads made outside the monitor in run.
     */
    protected Vector m_events = new Vector(5);


    // ============================================================
    // UI Variables
    // ============================================================
    protected Cursor waitCursor = new Cursor(Cursor.WAIT_CURSOR);
    protected Cursor handCursor = new Cursor(Cursor.HAND_CURSOR);

    protected WPanel m_innerTaskPanel = new WPanel();
    protected WPanel m_taskPanel = new WPanel();
    /**
     * Starting and minimum width; addTask only ever raises it.
     */
    protected int m_defaultWidth  = 165;
    protected int m_defaultHeight = 0;
    /**
     * Static, so every DefaultTaskList shares this count; jbInit resets it to 1.
     */
    protected static int STEP_COUNTER = 1;
}
