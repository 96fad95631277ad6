/*
 * A Swing frame that hosts one plugin's user interface and acts as its top-level window.
 * initialize turns on key-event delivery and gives the content pane a BorderLayout. Every key
 * event the frame processes is passed to the attached plugin, so setPlugin must run before the
 * frame can receive keys. minimize, restore and close change the window state and then dispatch a
 * matching WindowEvent, so window listeners react as if the user had acted.
 * getNextGenerationObject answers three interface ids with the frame itself.
 */
package altera.ipbu.flowmanager;

import altera.ipbu.flowbase.FlowConstants;
import altera.ipbu.flowbase.flowmanager.FlowManagerContainerInterface;
import altera.ipbu.flowbase.plugin.PluginUIInterface;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.UIManager;

public class FlowManagerContainer extends JFrame implements FlowManagerContainerInterface
{
   //
   // ---------------------------------------------------------------------------
   // Instance Variables
   // ---------------------------------------------------------------------------
   //
   protected PluginUIInterface m_flowPlugin = null;

   //
   // ---------------------------------------------------------------------------
   // FlowManagerContainerInterface Implementation
   // ---------------------------------------------------------------------------
   //
   public void initialize() throws Exception
   {
      // Without this mask, processKeyEvent would receive no key events unless a KeyListener were
      // registered; enabling it routes keys to the override further down.
      enableEvents(AWTEvent.KEY_EVENT_MASK);

      //
      // Create content pane.
      //
      getContentPane().setLayout(new BorderLayout());
   }

   public void setPlugin(PluginUIInterface flowPlugin)
   {
      // The stored plugin receives every key event from processKeyEvent; nothing here checks it
      // for null.
      m_flowPlugin = flowPlugin;
   }
   
   public PluginUIInterface getPlugin() {
       return m_flowPlugin;
   }

   public void uninitialize() throws Exception
   {
      // Only hides the frame; it is not disposed, so it can be shown again.
      setVisible(false);
   }

   public void activate()
   {
   }

   public void deactivate()
   {
   }

   public void setClosingOption( boolean closingOption )
   {
   }

   public void setLookAndFeel(String lookAndFeel)
   {
      try
      {
         // A null or empty name leaves the current look and feel unchanged, and no fallback runs.
         if ((lookAndFeel != null) && (lookAndFeel.length() > 0))
         {
            UIManager.setLookAndFeel(lookAndFeel);
         }
      }
      catch(Exception e)
      {
         try
         {
            // The system look and feel is used as a fallback only on Windows; on other platforms a
            // failed name leaves the current look and feel in place, and errors from the fallback
            // are ignored.
            if (FlowConstants.isWindows())
            {
                  UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            }
         }
         catch(Exception exp)
         {
         }
      }
   }

   public JComponent getContainerWindow()
   {
      // The cast relies on the content pane being a JComponent, which the default JFrame content
      // pane is.
      return (JComponent)getContentPane();
   }

   //
   // ---------------------------------------------------------------------------
   // Generating Object Retrieval Methods
   // ---------------------------------------------------------------------------
   //
   public Object getNextGenerationObject(String interfaceId)
   {
      // Exactly three ids resolve to this frame and any other id gives null; a null id throws
      // NullPointerException from equals.
      if (interfaceId.equals("FlowManagerContainerInterface"))
         return this;
      else if (interfaceId.equals("PluginFrameInterface"))
         return this;
      else if (interfaceId.equals("BaseInterface"))
         return this;
      else
         return null;
   }

   public Window get_window()
   {
      return this;
   }

   //
   // ---------------------------------------------------------------------------
   // AWTEvent Handling
   // ---------------------------------------------------------------------------
   //
   public void processKeyEvent(KeyEvent event)
   {
      // Pressed, released and typed events are all forwarded, and the plugin decides which to act
      // on.
      this.getPlugin().handleKeyEvent(event);
   }

   public void minimize()
   {
      setExtendedState(ICONIFIED);
      // After the state change, WINDOW_ICONIFIED is dispatched through the frame's own event
      // processing so registered WindowListeners are notified.
      dispatchEvent(new WindowEvent(get_window(),WindowEvent.WINDOW_ICONIFIED));
   }

   public void restore()
   {
      setExtendedState(NORMAL);
      // Mirrors minimize, with the normal state and a WINDOW_DEICONIFIED event.
      dispatchEvent(new WindowEvent(get_window(), WindowEvent.WINDOW_DEICONIFIED));
   }
   
   public void close()
   {
      // Only the closing event is dispatched and the frame is not disposed here;
      // FlowManagerPlugin's window listener turns this event into a controller terminate.
      dispatchEvent(new WindowEvent(get_window(), WindowEvent.WINDOW_CLOSING));
   }
}
