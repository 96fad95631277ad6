/*
 * Fixed colours and fonts of the user interface, kept as constants for other classes to read. The
 * task focus colour and the side panel background share RGB 0, 51, 153, and both are paired with
 * white.
 */
package altera.ipbu.flowbase;

import java.awt.Color;
import java.awt.Font;

/**
 * Colours and fonts of the user interface.
 */
public class DATABASE
{
	public static final Color	DEFAULT_BACKGROUND		= new Color(212, 208, 200);
	public static final Color	DEFAULT_FOREGROUND		= Color.black;
	public static final Color	TASK_FOCUS_COLOR		= new Color(0, 51, 153);
	public static final Color	TASK_FOCUS_TEXT_COLOR	= Color.white;
	public static final Color	HTML_BACKGROUND			= Color.white;
	public static final Color	SIDE_PANEL_BACKGROUND	= new Color(0, 51, 153);
	public static final Color	SIDE_PANEL_COLOR		= Color.white;

	/**
	 * Control fonts are 11 point Arial and the mono and report fonts are 12 point Courier. If a
	 * family name is not installed, AWT falls back to a default font, so the sizes and styles hold
	 * but the look may differ.
	 */
	public static final Font	CONTROL_FONT			= new Font("Arial", Font.PLAIN, 11);
	public static final Font	CONTROL_FONT_BOLD		= new Font("Arial", Font.BOLD, 11);
	public static final Font	CONTROL_FONT_MONO		= new Font("Courier", Font.PLAIN, 12);
	public static final Font	CONTROL_FONT_MONO_BOLD	= new Font("Courier", Font.BOLD, 12);
	public static final Font	CONTROL_FONT_SMALL		= new Font("Arial", Font.PLAIN, 9);
	public static final Font	CONTROL_FONT_SMALL_BOLD	= new Font("Arial", Font.BOLD, 9);
	public static final Font	BROWSER_FONT			= new Font("Helvetica", Font.PLAIN, 12);
	public static final Font	REPORT_FONT				= new Font("Courier", Font.PLAIN, 12);
	public static final Font	SYMBOL_FONT_SMALL		= new Font("Arial", Font.PLAIN, 9);
	public static final Font	SYMBOL_FONT_LARGE		= new Font("Arial", Font.PLAIN, 12);
	public static final Font	SIDE_TITLE_FONT			= new Font("Arial", Font.BOLD, 20);
}
