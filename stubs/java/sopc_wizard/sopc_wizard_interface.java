/*
 * Stand-in for SOPC Builder's wizard engine (sopc_wizard): the calls the engine makes to its host when the user
 * closes the wizard.
 */
package sopc_wizard;

public interface sopc_wizard_interface
{
	/** Takes the edited values when the context's return_code is 4. */
	boolean write_data(sopc_context context);

	void close_wizard(sopc_context context);
}
