/*
 * Stand-in for the legacy JWizard engine (JWizard.Utilities.CnxGlobal): the fonts legacy wizards draw with, which
 * IP Toolbench sets to its own.
 */
package JWizard.Utilities;

import java.awt.Font;

public class CnxGlobal
{
	public static Font STD_ARIAL_BOLD;
	public static Font STD_ARIAL_PLAIN;
	public static Font STD_COURIER_PLAIN;
	public static Font STD_HELVETICA_PLAIN;
	public static Font STD_TITLED_BORDER_FONT;
}
