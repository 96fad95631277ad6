/*
 * Stands in for Quartus's device database (com.altera.qdev, part of Quartus, a host program): answers the
 * settings of a family from the quartus.ini file (the one QDevManagerFactory.setIniFileForTest named, else
 * <dir>/quartus.ini), a setting being <family id>_<setting> = on|off; e.g. stratixiii_not_listed = on marks
 * Stratix III as not listed.
 */
package com.altera.qdev;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

public class QDevManager
{
	private Properties m_settings = new Properties();

	private QDevManager(File ini)
	{
		try
		{
			InputStream in = new FileInputStream(ini);
			m_settings.load(in);
			in.close();
		}
		catch (Exception e)
		{
			// no ini file: no settings
		}
	}

	public static QDevManager getDevManager(File dir)
	{
		return new QDevManager(QDevManagerFactory.s_iniFile != null ? QDevManagerFactory.s_iniFile : new File(dir, "quartus.ini"));
	}

	/**
	 * @return the family's setting, or null when the ini file does not set it
	 */
	public Boolean getFamilyData(EQDevFamilyBoolIface key, EQDevFamily family)
	{
		String value = family == null ? null : m_settings.getProperty(family.getId() + "_" + key.getSetting());
		if (value == null)
			return null;
		value = value.trim();
		return Boolean.valueOf(value.equalsIgnoreCase("on") || value.equals("1") || value.equalsIgnoreCase("true"));
	}
}
