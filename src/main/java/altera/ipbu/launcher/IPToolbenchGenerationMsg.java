package altera.ipbu.launcher;

/**
 * Receiver of the generation progress messages (implemented by the MegaWizard2 host).
 */
public interface IPToolbenchGenerationMsg
{
	/**
	 * Called with each progress message while the generation runs.
	 */
	void receiveGenerateTimeMessages(String message);
}
