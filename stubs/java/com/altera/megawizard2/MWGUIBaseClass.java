/*
 * Stand-in for the MegaWizard Plug-In Manager 2 (host program): the frame work that hosts a core's wizard pages.
 */
package com.altera.megawizard2;

public class MWGUIBaseClass
{
}
