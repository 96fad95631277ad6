/*
 * Holds objects by string key in a synchronized Hashtable for the program run. addObject refuses a
 * key that is already present and returns false, whereas replaceObject overwrites.
 */
package altera.ipbu.flowmanager.data;

import altera.ipbu.flowbase.flowmanager.RuntimeStorageInterface;

import java.util.Hashtable;

/** Objects kept by key for the run of the program (manifest id RuntimeStorageInterface). */
public class RuntimeStorageObject implements RuntimeStorageInterface
{
	protected Hashtable m_objects = new Hashtable();

	public synchronized boolean addObject(String key, Object value, Object owner)
	{
		if (m_objects.containsKey(key))
			return false;
		m_objects.put(key, value);
		return true;
	}

	public synchronized void replaceObject(String key, Object value, Object owner)
	{
		m_objects.put(key, value);
	}

	public Object getNextGenerationObject(String id)
	{
		// Answers itself only for this id, and null for any other.
		return id.equals("RuntimeStorageInterface") ? this : null;
	}
}
