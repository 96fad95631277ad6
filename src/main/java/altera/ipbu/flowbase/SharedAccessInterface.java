package altera.ipbu.flowbase;

/**
 * Objects that receive the shared objects hub.
 */
public interface SharedAccessInterface
{
	/**
	 * Receives the hub through which the object reaches the netlist, model and flow manager.
	 */
	void setSharedObjects(SharedObjectsInterface sharedObjects);
}
