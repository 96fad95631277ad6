package altera.ipbu.flowbase;

/**
 * Query interface: gives the object that plays a role named by an id string.
 */
public interface ObjectFactoryInterface
{
	/**
	 * getNextGenerationObject.
	 * @param objectID the id of a role, e.g. "SharedAccessInterface".
	 * @return Object the object providing that role, or null if it is not supported.
	 */
	Object getNextGenerationObject(String objectID);
}
