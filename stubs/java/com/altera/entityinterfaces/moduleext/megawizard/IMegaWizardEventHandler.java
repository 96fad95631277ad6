/*
 * Stand-in for the MegaWizard Plug-In Manager (host program): receives Finish and Cancel of its wizard.
 */
package com.altera.entityinterfaces.moduleext.megawizard;

public interface IMegaWizardEventHandler
{
	void processEvent(IMegaWizardEvent event);
}
