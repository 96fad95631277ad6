/*
 * Stands in for the factory of Quartus's device database (com.altera.qdev, part of Quartus, a host program):
 * only setIniFileForTest, which points the device database at a quartus.ini file.
 */
package com.altera.qdev;

import java.io.File;

public class QDevManagerFactory
{
	static File s_iniFile = null;

	public static void setIniFileForTest(File ini)
	{
		s_iniFile = ini;
	}
}
