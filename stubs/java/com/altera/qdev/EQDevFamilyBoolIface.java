/*
 * Stands in for the yes/no settings of a family in Quartus's device database (com.altera.qdev, part of Quartus,
 * a host program): only BOOL_NOT_LISTED, read from the quartus.ini setting <family id>_not_listed.
 */
package com.altera.qdev;

public enum EQDevFamilyBoolIface
{
	BOOL_NOT_LISTED;

	String getSetting()
	{
		return name().substring("BOOL_".length()).toLowerCase();
	}
}
