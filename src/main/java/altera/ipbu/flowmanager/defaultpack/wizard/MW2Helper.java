/*
 * Prepares a MegaWizard GUI for a custom core wizard that runs standalone. setSimulationOutput and
 * enableGreybox only store flags that init reads later, so they take effect only when called
 * before init. init configures the title, legacy output settings and device family on the
 * inherited base class and runs the base initialisation. It then turns the stored flags into a
 * preferences string and returns the wizard's root panel.
 */
package altera.ipbu.flowmanager.defaultpack.wizard;

import com.altera.entityinterfaces.moduleext.megawizard.IMegaWizard;
import com.altera.megawizard2.MWGUIBaseClass;
import com.altera.megawizard2.container.MWContainer;
import com.altera.megawizard2.utilities.MWParameterDescriptorHelper;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
* This class is used by the plugins to initialize the Megawizard instance 
* for a custom core wizard.
*/

public class MW2Helper extends MWGUIBaseClass
{

    /**
     * Stays false unless setSimulationOutput turns it on; when true, init adds the simgen_enabled
     * and simgen_language preferences.
     */
    private boolean genSimulationModel = false;
    private String simulationLanguage =  null;
    private boolean genGreybox = false;
    
    public MW2Helper(MWContainer mwContainer) {
    	super(mwContainer);
    }

  public void setSimulationOutput(boolean gen, String lang)
  {
	   genSimulationModel = gen;
	   simulationLanguage = lang;
  }


    public void enableGreybox(boolean gen)
    {
        genGreybox = gen;
    }


  /**
   * lang and dir feed only the legacy generation settings; the simulation language stored earlier
   * is a separate value.
   */
  public JPanel init(CustomCoreWizardPlugin pMegaFunctionHelp, JScrollPane pMessageJScrollPane, String inTitle,
  					  String inVersion, String legacyFunction, String lang, String dir, boolean genLegacySymbolFile)
  {		

        getMWContainer().setMsgPanel(pMessageJScrollPane); 
	  
  		// IMPORTANT: The about documentation action for the upper panel is set to the external MF
	    this.setExternalAboutDocActionListener(pMegaFunctionHelp); 

		setTitle(inTitle);
		setLegacyModuleName(legacyFunction);
 		setLegacyGenerationLanguage(lang);
	  	setLegacyGenerationDirectory(dir);
	  	setDeviceFamily(MWParameterDescriptorHelper.getIDeviceFamilyFromString(pMegaFunctionHelp.m_DeviceFamily));

    // Only titles beginning with PCI Express switch on the legacy custom wrapper; any other title
    // leaves the base class setting as it was.
    if (inTitle.startsWith("PCI Express")) {
      this.setLegacyCustomWrapper(true);
    }
	  
    
	setToolContext(IMegaWizard.EToolContext.STANDALONE);
	init(null);
	
	// collect the generation preferences
	Map map = new HashMap();
		
    if (genLegacySymbolFile) 
      map.put("symbol","1");
	  	  	
    if(genGreybox)
      map.put("greybox_enabled", "1");
    
    if(genSimulationModel){
      map.put("simgen_enabled", "1");
      map.put("simgen_language", simulationLanguage);
    }
	  
    // Preferences are set only when at least one flag applied. The string has the HashMap.toString
    // form, so symbol plus greybox gives {symbol=1, greybox_enabled=1}, with the entry order not
    // fixed by the map.
    if (map.size()>0)
      setPreferences(map.toString()); 
	  
    return getMegaWizardRoot(null, pMegaFunctionHelp);
  }

	public void  setToolContext(IMegaWizard.EToolContext tool_context)
  {
		myMWContainer.setToolContext(tool_context);
  }
  
  
}
