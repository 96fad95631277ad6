/*
 * Boots the flow manager and serves as the controller its plugin calls back into. iptb_main builds
 * the object (the constructor sets a platform look and feel), stores the termination handler in a
 * static field, then initializes a FlowManagerPlugin and activates it. The plugin obtains its
 * single FlowManagerContainer from createFrame, which later minimize, restore and close cast and
 * drive, so those need createFrame to have run. terminate tears down the container and plugin
 * unless the code is -1, then exits through either the stored handler or FlowConstants. Generation
 * messages are passed on only when the handler implements IPToolbenchGenerationMsg.
 */
package altera.ipbu.flowmanager;

import altera.ipbu.flowbase.BaseInterface;
import altera.ipbu.flowbase.FlowConstants;
import altera.ipbu.flowbase.ObjectFactoryInterface;
import altera.ipbu.flowbase.exceptions.EntryNotFoundException;
import altera.ipbu.flowbase.flowmanager.FlowManagerController;
import altera.ipbu.flowbase.plugin.PluginFrameInterface;
import altera.ipbu.flowbase.plugin.PluginSpecialInterface;
import altera.ipbu.flowbase.plugin.PluginUIInterface;
import altera.ipbu.launcher.IPToolbenchController;
import altera.ipbu.launcher.IPToolbenchGenerationMsg;

import javax.swing.UIManager;

public class FlowManagerMain implements FlowManagerController
{
   //
   // ---------------------------------------------------------------------------
   // Instance Variables
   // ---------------------------------------------------------------------------
   //
   PluginFrameInterface m_container = null;
   /**
    * Set by initialize and cleared by uninitialize; activate and deactivate tolerate null.
    */
   PluginSpecialInterface m_plugin = null;
   //
   // ---------------------------------------------------------------------------
   // Public Constructor.
   // ---------------------------------------------------------------------------
   //
   public FlowManagerMain()
   {
      //
      // Set the look and feel.
      //
      try
      {
         // Windows and macOS get the system look and feel and every other platform gets Metal; an
         // exception leaves the Swing default in place.
         if(FlowConstants.isWindows() || FlowConstants.isDarwin())
         {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());   
         }
         else
         {
            // Use Metal on all other platforms
            UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");
         }
      }
      catch( Exception exception )
      {
      }
   }
   //
   // ---------------------------------------------------------------------------
   // Public
   // ---------------------------------------------------------------------------
   //
   public void minimize()
   {
      ((FlowManagerContainer)m_container).minimize();
      ((FlowManagerContainer)m_container).setVisible(false);
   }

   /**
    * Reverses minimize, which iconifies and then hides the frame: the state is restored first and
    * then the frame is shown again.
    */
   public void restore()
   {  
      ((FlowManagerContainer)m_container).restore();
      ((FlowManagerContainer)m_container).setVisible(true);
   }

   /**
    * The dispatched WINDOW_CLOSING reaches the listener FlowManagerPlugin adds, which calls
    * terminate on this controller.
    */
   public void close()
   {
      ((FlowManagerContainer)m_container).close();
   }

   /**
    * Always returns the new instance, even after a startup failure has already triggered
    * terminate(-1).
    */
   public static FlowManagerMain iptb_main( String args[], Object terminationHandler )
   {
      FlowManagerMain flowMain = new FlowManagerMain();
      // The handler is static, so the most recent call to iptb_main sets it for every instance.
      m_terminationHandler = terminationHandler;
      //
      // Initialize the flow manager.
      //
      try
      {
         // Initialize objects.
         //
         flowMain.initialize( args );
         //
         // Activate flow.
         //
         flowMain.activate();
      }
      catch(Exception e)
      {
         e.printStackTrace();
         // Exit code -1 makes terminate skip uninitialize and go straight to the exit path.
         flowMain.terminate( -1 );
      }
      return flowMain;
   }

   public void initialize( String args[] ) throws Exception
   {
      // Renames whichever thread called iptb_main; the name stays after this returns.
      Thread.currentThread().setName("IP Toolbench loading thread");
      //
      // Create system plugins.
      //
      m_plugin = new FlowManagerPlugin( this, args, null );
      //
      // Initialize plug-in.
      //
      m_plugin.initialize();
   }

   /**
    * Requires initialize to have run, since m_plugin is cast and used without a null check.
    */
   public void runService (String pluginId)
   {
      ((FlowManagerPlugin)m_plugin).runService(pluginId);
   }

   public void activate()
   {
      // The null check lets activate run before initialize or after uninitialize without effect.
      if (m_plugin != null)
         m_plugin.activate();
   }

   public void deactivate()
   {
      if (m_plugin != null)
	 m_plugin.deactivate();
   }

   public void uninitialize() throws Exception
   {
      // The container is torn down before the plugin, and both fields are cleared so a second call
      // does nothing and a later createFrame builds a fresh container.
      if (m_container != null)
         m_container.uninitialize();
      if (m_plugin != null)
	 m_plugin.uninitialize();
      m_container = null;
      m_plugin = null;
   }

   //
   // ---------------------------------------------------------------------------
   // FlowManagerController
   // ---------------------------------------------------------------------------
   //
   public ObjectFactoryInterface createObject( String className, boolean isUI) throws EntryNotFoundException
   {
      try
      {
         ClassLoader clsLoader = getClass().getClassLoader();
         // The class is loaded by name through this class's loader; newInstance needs an
         // accessible no-argument constructor.
         Class cls = clsLoader.loadClass(className);
         return (BaseInterface)cls.newInstance();
      }
      catch(Exception e)
      {
         // Any failure (missing class, no usable constructor, or a class that is not a
         // BaseInterface) lands here and is reported with the class name.
         EntryNotFoundException.throwEntryNotFoundException("ERROR FMM-02: Could not create instance of" + className);
         e.printStackTrace();
         return null;
      }
   }

   /**
    * When the container is reused, the plugin is reassigned and initialize runs again on each
    * call.
    */
   public PluginFrameInterface createFrame(PluginUIInterface plugin, boolean isUI) throws Exception
   {
      // Only one container is ever created; reuse it if it already exists.
      if (m_container == null)
      {
	 // Create frame.
	 m_container = new FlowManagerContainer();
      }
      //
      // Assign plugin to container.
      //
      m_container.setPlugin(plugin);
      //
      // Intialize container.
      //
      m_container.initialize();
      return m_container;
   }

   public void registerFrame(PluginFrameInterface frame)
   {
   }

   public void unregisterFrame(PluginFrameInterface frame)
   {
   }


   public void terminate( int exitCode )
   {
      // -1 marks a failed startup from iptb_main, so teardown is skipped; otherwise an
      // uninitialize failure is printed and termination still goes ahead.
      if( exitCode != -1 )
      {
         try
         {
            uninitialize();
         }
         catch( Exception exception  )
         {
            System.out.println("ERROR FMM-01: uninitialize() failed");
            exception.printStackTrace( System.out );
         }
      }
      // Without a handler the process exit goes through FlowConstants; a set handler must be an
      // IPToolbenchController or the cast throws.
      if( m_terminationHandler == null)
      {
         FlowConstants.terminate(exitCode);
      }
      else
         ((IPToolbenchController)m_terminationHandler).terminate(exitCode);
   }
   


   /**
    * Static and shared by every instance; written only by iptb_main.
    */
   static Object m_terminationHandler = null;

   public void receiveGenerateTimeMessages (String message){
   	if(m_terminationHandler != null){
   		// A message is dropped when there is no handler or the handler does not implement
   		// IPToolbenchGenerationMsg.
   		if(IPToolbenchGenerationMsg.class.isAssignableFrom(m_terminationHandler.getClass())){
			((IPToolbenchGenerationMsg)m_terminationHandler).receiveGenerateTimeMessages(message);
		}
	}
   }

   // Checks whether IP Toolbench was launched from MegaWizard2.
    public boolean isCalledFromMegaWizard2(){
        // The result depends only on the handler's type: it is true exactly when a handler is set
        // and implements IPToolbenchGenerationMsg, the same test receiveGenerateTimeMessages uses.
        if(m_terminationHandler != null)
            if(IPToolbenchGenerationMsg.class.isAssignableFrom(m_terminationHandler.getClass()))
                return true;
        return false;        
    }

  
}
