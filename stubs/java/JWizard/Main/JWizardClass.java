/*
 * Stand-in for the legacy JWizard engine (JWizard.Main.JWizardClass): the window of a legacy JWizard parameter
 * wizard, with what IP Toolbench hands the wizard before its iptb_main runs and the return code the wizard leaves
 * (0 when the user finished, anything else when cancelled).
 */
package JWizard.Main;

import altera.ipbu.flowbase.SharedObjectsInterface;
import altera.ipbu.flowbase.netlist.NetlistPrivateInterface;

import javax.swing.JFrame;

public class JWizardClass extends JFrame
{
	protected static boolean m_underIPTB = false;
	protected static SharedObjectsInterface m_objBase = null;
	protected static Object m_wizardPlugin = null;
	protected static NetlistPrivateInterface m_wizardPrivates = null;
	protected static boolean m_showSummaryPage = true;
	protected static boolean m_showSymbol = true;
	protected static int m_returnCode = -1;

	public static void setUnderIPTB(boolean underIPTB)
	{
		m_underIPTB = underIPTB;
	}

	public static void setIPTBSharedObjects(SharedObjectsInterface objBase)
	{
		m_objBase = objBase;
	}

	public static void setIPTBWizardPlugin(Object plugin)
	{
		m_wizardPlugin = plugin;
	}

	public static void setIPTBWizardPrivates(NetlistPrivateInterface privates)
	{
		m_wizardPrivates = privates;
	}

	public static void setShowSummaryPage(boolean show)
	{
		m_showSummaryPage = show;
	}

	public static void setShowSymbol(boolean show)
	{
		m_showSymbol = show;
	}

	public static int getReturnCode()
	{
		return m_returnCode;
	}
}
