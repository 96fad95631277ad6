/*
 * Stands in for the device families of Quartus's device database (com.altera.qdev, part of Quartus, a host
 * program): a family known by its name, with an id that is the name in lower case without spaces or other signs.
 */
package com.altera.qdev;

public class EQDevFamily
{
	private String m_id;

	private EQDevFamily(String id)
	{
		m_id = id;
	}

	/**
	 * @return the family of that name (e.g. "Stratix II"), or null for no name
	 */
	public static EQDevFamily getEnumFromName(String name)
	{
		String id = name == null ? "" : name.toLowerCase().replaceAll("[^a-z0-9]", "");
		return id.length() == 0 ? null : new EQDevFamily(id);
	}

	String getId()
	{
		return m_id;
	}
}
