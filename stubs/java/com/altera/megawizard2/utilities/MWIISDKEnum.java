/*
 * Stand-in for the MegaWizard Plug-In Manager 2 (host program): the action commands its wizard sends.
 */
package com.altera.megawizard2.utilities;

public enum MWIISDKEnum
{
	MW_ABOUT_ACTION, MW_DOCUMENTATION_ACTION
}
