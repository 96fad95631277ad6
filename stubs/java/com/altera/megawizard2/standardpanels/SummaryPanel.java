/*
 * Stand-in for the MegaWizard Plug-In Manager 2 (host program): only its class loader is used, to find the
 * MegaWizard icon resource.
 */
package com.altera.megawizard2.standardpanels;

public class SummaryPanel
{
}
