/*
 * Stand-in for the MegaWizard Plug-In Manager (host program): a MegaWizard; only the tool it runs under is used.
 */
package com.altera.entityinterfaces.moduleext.megawizard;

public interface IMegaWizard
{
	enum EToolContext
	{
		STANDALONE
	}
}
