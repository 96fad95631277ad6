/*
 * Stand-in for the Quartus message model of the MegaWizard Plug-In Manager (host program): message levels.
 */
package com.altera.entityinterfaces.message;

public enum EMessageLevel
{
	Error, Info
}
