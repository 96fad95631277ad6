/*
 * Stand-in for the MegaWizard Plug-In Manager 2 (host program): its look and feel, here Swing's cross-platform one.
 */
package com.altera.megawizard2.theme;

import javax.swing.UIManager;

public class JRMWThemeManager
{
	/**
	 * Sets the look and feel of the MegaWizard windows (the flags of the MegaWizard's themes are not used).
	 * @return boolean true once it is set.
	 */
	public static boolean initializeLookAndFeel(boolean theme, boolean fonts)
	{
		try
		{
			UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}
}
