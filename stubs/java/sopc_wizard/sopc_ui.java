/*
 * Stand-in for SOPC Builder's wizard engine (sopc_wizard): the base of the user interfaces it builds, with the
 * fonts they use.
 */
package sopc_wizard;

import java.awt.Font;

public class sopc_ui
{
	public static Font m_font_mono_bold;
	public static Font m_font_mono_plain;
	public static Font m_font_prop_bold;
	public static Font m_font_prop_plain;
	public static Font m_font_small_bold;
	public static Font m_font_small_plain;
}
