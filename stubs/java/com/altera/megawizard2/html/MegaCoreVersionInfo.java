/*
 * Stand-in for the MegaWizard Plug-In Manager's reader of a core's version.txt
 * (com.altera.megawizard2.html.MegaCoreVersionInfo). The file here holds "key = value" lines
 * (java.util.Properties syntax) with the keys version, release_date and long_version, e.g.
 *   version = 9.1
 *   release_date = 2009.11
 *   long_version = 9.1 Build 350
 */
package com.altera.megawizard2.html;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class MegaCoreVersionInfo
{
	private Properties m_info = new Properties();

	/** Reads the file; throws when it is missing, unreadable or lacks one of the three keys. */
	public MegaCoreVersionInfo(File versionFile) throws IOException
	{
		InputStream in = new FileInputStream(versionFile);
		try
		{
			m_info.load(in);
		}
		finally
		{
			in.close();
		}
		if (getShortString() == null || getReleaseDate() == null || getLongString() == null)
			throw new IOException(versionFile + " lacks version, release_date or long_version");
	}

	public String getShortString() { return m_info.getProperty("version"); }
	public String getReleaseDate() { return m_info.getProperty("release_date"); }
	public String getLongString() { return m_info.getProperty("long_version"); }
}
