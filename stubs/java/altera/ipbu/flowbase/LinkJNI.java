/*
 * Stands in for the native LinkJNI of the eperl library (a Windows ShellExecute bridge), which cannot be had:
 * opens a file or URL with its associated application through java.awt.Desktop.
 */
package altera.ipbu.flowbase;

import java.awt.Desktop;
import java.io.File;
import java.net.URI;

public class LinkJNI
{
	/**
	 * shellExecute.
	 * Opens file (a path, relative to directory, or a URL) with its associated application.
	 * @return int 0, or -1 on failure.
	 */
	public static int shellExecute(String operation, String file, String parameters, String directory, int showCommand)
	{
		try
		{
			if (StaticValues.isURL(file))
				Desktop.getDesktop().browse(new URI(file));
			else
			{
				File	f = new File(file);
				Desktop.getDesktop().open(f.isAbsolute() ? f : new File(directory, file));
			}
			return 0;
		}
		catch (Exception e)
		{
			return -1;
		}
	}
}
