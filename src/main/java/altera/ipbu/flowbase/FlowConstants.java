package altera.ipbu.flowbase;

import java.awt.Point;
import java.io.File;

/**
 * System constants, the debug level and the message types.
 */
public class FlowConstants
{
	public static final String	FILE_SEPARATOR		= File.separator;
	public static final String	PATH_SEPARATOR		= File.pathSeparator;
	public static final String	USER_DIR			= System.getProperty("user.dir");
	public static final String	TEMP_DIR			= System.getProperty("java.io.tmpdir");
	public static final Point	DEFAULT_MANAGER_LOCATION = new Point(0, 0);	// Default top-left of the main window

	// Message types (same values as the JOptionPane message types)
	public static final int		ERROR_MESSAGE		= 0;
	public static final int		INFO_MESSAGE		= 1;
	public static final int		WARNING_MESSAGE		= 2;
	public static final int		HELP_MESSAGE		= 3;

	/** Debug level set by -debug:N (0 = off, 1 = basic, 2 = intermediate, 3 = complete). */
	public static int			CURRENT_DEBUG_LEVEL	= 0;

	private static final String	OS_NAME				= System.getProperty("os.name").toLowerCase();

	public static boolean isDebugBasic()
	{
		return CURRENT_DEBUG_LEVEL >= 1;
	}

	public static boolean isDebugIntermidate()
	{
		return CURRENT_DEBUG_LEVEL >= 2;
	}

	public static boolean isDebugComplete()
	{
		return CURRENT_DEBUG_LEVEL >= 3;
	}

	public static boolean isWindows()
	{
		return OS_NAME.startsWith("windows");
	}

	public static boolean isDarwin()
	{
		return OS_NAME.startsWith("mac");
	}

	/**
	 * terminate.
	 * Ends the JVM.
	 * @param exitCode exit status.
	 */
	public static void terminate(int exitCode)
	{
		System.exit(exitCode);
	}
}
