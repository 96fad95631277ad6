/*
 * Stand-in for the MegaWizard Plug-In Manager (host program): an event of its wizard.
 */
package com.altera.entityinterfaces.moduleext.megawizard;

public interface IMegaWizardEvent
{
	EMegaWizardState getState();
}
