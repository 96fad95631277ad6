/*
 * Fits the FlowManager front end into the plugin lifecycle and ties it to the window that hosts
 * it. plugin_initialize creates the FlowManager, links it to this plugin and the controller, gets
 * the frame from the controller, initializes the front end, and adds a window listener so closing
 * the frame calls terminate on the controller with m_exitCode. activate and deactivate set the
 * active flag and register or unregister the frame. terminate stores the exit code and then either
 * ends at once or dispatches a close event that comes back through the window listener. Releasing
 * Escape asks for confirmation and then takes the same close-event path.
 */
package altera.ipbu.flowmanager;

import altera.ipbu.flowbase.controls.WConfirmDialog;
import altera.ipbu.flowbase.flowmanager.FlowManagerContainerInterface;
import altera.ipbu.flowbase.flowmanager.FlowManagerController;
import altera.ipbu.flowbase.flowmanager.FlowManagerFrontEndInterface;
import altera.ipbu.flowbase.flowmanager.UserDataInterface;
import altera.ipbu.flowbase.plugin.BasePluginInterfaceObject;
import altera.ipbu.flowbase.plugin.PluginFrameInterface;
import altera.ipbu.flowbase.plugin.PluginSpecialInterface;
import altera.ipbu.flowbase.plugin.PluginUIInterface;

import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JOptionPane;

public class FlowManagerPlugin extends BasePluginInterfaceObject implements PluginSpecialInterface, PluginUIInterface
{
   
   // Exit code passed to the controller when the window is closed.
    private int m_exitCode = 2;
      
    /**
     * The array reference passed to the constructor is held as is, so later changes by the caller
     * show through getCommandArguments.
     */
    private String[] m_commandArgs;
   
   private void setCommandArguments( String[] arguments )
   {
      m_commandArgs = arguments;
   }
   
   public String[] getCommandArguments()
   {
      return m_commandArgs;
   }
   
          
   /**
    * Created in plugin_initialize; activate, deactivate and plugin_uninitialize use it without a
    * null check, so they need that step first.
    */
   protected FlowManagerFrontEndInterface m_flowManager = null;

   /**
    * Comes from the controller's createFrame; with FlowManagerMain this is the single
    * FlowManagerContainer.
    */
   protected PluginFrameInterface m_frame = null;

   protected FlowManagerController m_controller = null;

   /**
    * Decides which path terminate takes: a direct windowClosing call when false, a dispatched
    * close event when true.
    */
   protected boolean m_bActive = false;

   public void setFlowManagerController(FlowManagerController flowController)
   {
      m_controller = flowController;
   }
 
   /**
    * FlowManagerPlugin Constructor
    * stores the command arguments, the controller and the plugin data.
    */
   public FlowManagerPlugin( FlowManagerController fmMain, String args[], UserDataInterface data )
   { 
      // The constructor only stores its arguments; the front end and the frame are built later in
      // plugin_initialize.
      setCommandArguments(args);
      setFlowManagerController(fmMain);
      setPluginData( data );       
   }
   
   public Object getNextGenerationObject(String interfaceId)
   {
      // Only PluginUIInterface is answered here; every other id goes to the base class.
      if (interfaceId.equals("PluginUIInterface")) {
         return this;
      } else {
            return super.getNextGenerationObject(interfaceId);
      }
   }
   
   /**
    * This plugin always has a user interface.
    */
   public boolean isUIPlugin() {
      return true;
   }

   //
   //---------------------------------------------------------------------------
   // BaseInterface Methods
   //---------------------------------------------------------------------------
   //
   public void plugin_initialize() throws Exception
   {        
      m_flowManager = new FlowManager();
      // The front end is linked to this plugin and the controller before the frame is created and
      // before it is initialized.
      m_flowManager.setFlowManagerPlugin(this);
      
      ((FlowManager)m_flowManager).setFlowManagerController(m_controller);
      // createFrame also gives the container this plugin, which is how the frame's key events
      // reach handleKeyEvent.
      m_frame = m_controller.createFrame(this,false);
      m_flowManager.initialize();
      
      // handle closing of the frame window
      m_frame.addWindowListener(new FlowManagerPluginWindowAdapter(this));
   }

  
   /**
    * @return PluginFrameInterface (now referred to as FlowManagerContainerInterface)
    */
   public FlowManagerContainerInterface getFlowManagerContainer() {
      // Relies on the controller's frame implementing FlowManagerContainerInterface, as
      // FlowManagerMain's FlowManagerContainer does.
      return (FlowManagerContainerInterface)m_frame;
   }

   public void activate()
   {
      // The flag is set before the frame is registered and the front end is activated.
      m_bActive = true;
      //
      // Register plugin.
      //
      m_controller.registerFrame(m_frame);  
      m_flowManager.activate();
   }

   public void deactivate()
   {
      m_bActive = false;
      //
      // Unregister plugin.
      //
      m_controller.unregisterFrame(m_frame);
      m_flowManager.deactivate();
   }

   public void plugin_uninitialize() throws Exception
   {
      // The front end is torn down before the frame is unregistered; m_frame keeps its reference.
      m_flowManager.uninitialize();
      //
      // Unregister plugin.
      //
      m_controller.unregisterFrame(m_frame);
   }
   
   //
   //---------------------------------------------------------------------------
   // PluginInterface Methods
   //---------------------------------------------------------------------------
   //
   public void terminate( int exitCode )
   {
      // Stored first because the close-event path reads m_exitCode later; for example,
      // terminate(0) while active dispatches WINDOW_CLOSING, the adapter calls windowClosing, and
      // the controller receives 0.
      m_exitCode = exitCode;
      // While inactive no close event is posted, and the controller is told to terminate directly.
      if( !isActive() )
         windowClosing();
      else
      {
         System.out.println("MSG FMP-1: Posting close event for IP Toolbench. Application will exit now with code " + exitCode );
         ((FlowManagerContainerInterface)m_frame.getNextGenerationObject("FlowManagerContainerInterface")).close();
      }
   }
 
   public void refresh()
   {
   }
   //
   //---------------------------------------------------------------------------
   // PluginUIInterface Methods
   //---------------------------------------------------------------------------
   //
   public boolean isActive()
   {
      return m_bActive;
   }
   //
   //---------------------------------------------------------------------------
   // Private Methods
   //---------------------------------------------------------------------------
   //
   private class FlowManagerPluginWindowAdapter extends WindowAdapter
   {
      FlowManagerPlugin m_flowPlugin;

      public FlowManagerPluginWindowAdapter( FlowManagerPlugin flowPlugin )
      {
         m_flowPlugin = flowPlugin;
      }
      public void windowClosing( WindowEvent event)
      {
         // Every closing event, whether from the user, from close or from Escape, ends in the same
         // method.
         m_flowPlugin.windowClosing();
      }
   }
 
   void windowClosing()
   {
      System.out.println("MSG FMP-2: Calling windowClosing. Application will exit now with the code " + m_exitCode );
      // Uses the last code given to terminate, or 2 when terminate was never called.
      m_controller.terminate(m_exitCode); 
   }
   
   // Allow esc to close the dialog top level frame
   public void handleKeyEvent(KeyEvent event) {

      // react on key release only
      boolean released = (event.getID() == KeyEvent.KEY_RELEASED);
      // Acts only on the release of Escape, so a single press and release asks once; the event is
      // consumed before the confirmation dialog opens.
      if (event.getKeyCode() == KeyEvent.VK_ESCAPE && released) {
            if(!event.isConsumed())
                event.consume();
            int value = WConfirmDialog.showConfirmDialog(null, "Closing dialog", "Would you like to close the MegaWizard interface?", JOptionPane.YES_NO_OPTION);
            // Only Yes closes; the dispatched WINDOW_CLOSING follows the same listener path as the
            // window's close control.
            if(value == JOptionPane.YES_OPTION)
                m_frame.dispatchEvent(new WindowEvent(m_frame.get_window(), WindowEvent.WINDOW_CLOSING));
      }
   }

   
    public void runService (String pluginId)
    {
        // Activation by id is handed to the plugin manager inherited from the base class.
        PLUGIN_MANAGER().activatePlugin(pluginId);
    }
}
