/*
 * Stand-in for the Quartus message model of the MegaWizard Plug-In Manager (host program): the message categories
 * IP Toolbench uses.
 */
package com.altera.entityinterfaces.message;

public enum EMessageID
{
	Other, GenerationRelated
}
