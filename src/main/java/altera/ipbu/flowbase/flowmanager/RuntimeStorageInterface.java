package altera.ipbu.flowbase.flowmanager;

import altera.ipbu.flowbase.ObjectFactoryInterface;

/** Objects kept by key for the run of the program. */
public interface RuntimeStorageInterface extends ObjectFactoryInterface
{
	/** Stores the object; false if the key is already taken. */
	boolean addObject(String key, Object value, Object owner);
	void replaceObject(String key, Object value, Object owner);
}
