/*
 * Stand-in for the MegaWizard Plug-In Manager 2 (host program): its device family of a family name, here the name
 * itself, trimmed ("" for none).
 */
package com.altera.megawizard2.utilities;

public class MWParameterDescriptorHelper
{
	public static String getIDeviceFamilyFromString(String family)
	{
		return family == null ? "" : family.trim();
	}
}
