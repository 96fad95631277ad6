/*
 * Stand-in for SOPC Builder's wizard engine (sopc_wizard): its globals, the debug flag and the host's controller.
 */
package sopc_wizard;

public class sopc_wizard_2
{
	public static boolean m_debug = false;
	static sopc_wizard_interface m_controller = null;

	public static void set_controller(sopc_wizard_interface controller)
	{
		m_controller = controller;
	}
}
