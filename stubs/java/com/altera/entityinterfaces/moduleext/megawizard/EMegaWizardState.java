/*
 * Stand-in for the MegaWizard Plug-In Manager (host program): how the user left its wizard.
 */
package com.altera.entityinterfaces.moduleext.megawizard;

public enum EMegaWizardState
{
	Finished, Canceled
}
