package altera.ipbu.flowbase;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Static helpers and constants.
 */
public class StaticValues
{
	/**
	 * The platform line separator, so text written with it matches the local convention.
	 */
	public static final String	NL			= System.getProperty("line.separator");

	// HDL types
	public static final String	_VHDL		= "VHDL";
	public static final String	_VERILOG	= "Verilog";
	public static final String	_AHDL		= "AHDL";

	public static final Color	BLACK		= Color.black;
	public static final Color	WHITE		= Color.white;
	public static final Color	LIGHT_GRAY	= Color.lightGray;
	public static final Color	BLUE		= Color.blue;

	/**
	 * getBoolean.
	 * @param value a flag: "1", "true", "yes" or "on" is true.
	 * @return boolean the flag, false for anything else.
	 */
	public static boolean getBoolean(String value)
	{
		// Unknown words such as "maybe" give false here.
		return getBoolean(value, false);
	}

	/**
	 * getBoolean.
	 * @param value a flag: "1", "true", "yes", "on" or "0", "false", "no", "off" (any case).
	 * @param defaultValue returned for null or any other value.
	 * @return boolean the flag.
	 */
	public static boolean getBoolean(String value, boolean defaultValue)
	{
		if (value == null)
			return defaultValue;
		// Trimmed and lower-cased, so " TRUE " and "On" both match.
		String	v = value.trim().toLowerCase();
		if (v.equals("1") || v.equals("true") || v.equals("yes") || v.equals("on"))
			return true;
		if (v.equals("0") || v.equals("false") || v.equals("no") || v.equals("off"))
			return false;
		// Unrecognised values such as "2" or "y" fall back to the default.
		return defaultValue;
	}

	/**
	 * getInteger.
	 * @param value a decimal number.
	 * @return int the number, 0 if it cannot be parsed.
	 */
	public static int getInteger(String value)
	{
		return getInteger(value, 0);
	}

	/**
	 * getInteger.
	 * @param value a decimal number.
	 * @param defaultValue returned for null or unparseable input.
	 * @return int the number.
	 */
	public static int getInteger(String value, int defaultValue)
	{
		// Null input (NullPointerException) and bad digits (NumberFormatException) both give the
		// default; " 42 " parses to 42, "0x10" does not.
		try
			{ return Integer.parseInt(value.trim()); }
		catch (Exception e)
			{ return defaultValue; }
	}

	/**
	 * getDimension.
	 * @param spec "width:height".
	 * @return Dimension the size, 0x0 if spec cannot be parsed.
	 */
	public static Dimension getDimension(String spec)
	{
		// A new Dimension on each call, so a caller may change the result without affecting
		// others.
		return getDimension(spec, new Dimension(0, 0));
	}

	/**
	 * getDimension.
	 * @param spec "width:height".
	 * @param defaultValue returned for null or unparseable input.
	 * @return Dimension the size.
	 */
	public static Dimension getDimension(String spec, Dimension defaultValue)
	{
		try
		{
			// Without ':' the index is -1, substring throws and the default is returned; "640:480"
			// and " 640 : 480 " both give 640x480.
			int	index = spec.indexOf(':');
			return new Dimension(Integer.parseInt(spec.substring(0, index).trim()),
								 Integer.parseInt(spec.substring(index + 1).trim()));
		}
		catch (Exception e)
		{
			// The caller's own object is returned, not a copy.
			return defaultValue;
		}
	}

	/**
	 * getPoint.
	 * @param spec "x:y".
	 * @return Point the location, (0,0) if spec cannot be parsed.
	 */
	public static Point getPoint(String spec)
	{
		// Reuses the "w:h" parsing, so "10:20" gives (10,20).
		Dimension	d = getDimension(spec);
		return new Point(d.width, d.height);
	}

	/**
	 * splitOnChar.
	 * @param text the text to split.
	 * @param separator the separator.
	 * @return Vector the non-empty pieces (Strings).
	 */
	public static Vector splitOnChar(String text, char separator)
	{
		Vector			result = new Vector();
		// Runs of separators are merged and empty pieces dropped: "a,,b," split on ',' gives [a,
		// b].
		StringTokenizer	st = new StringTokenizer(text, String.valueOf(separator));
		while (st.hasMoreTokens())
			result.add(st.nextToken());
		return result;
	}

	/**
	 * findPattern.
	 * Finds the first occurrence of pattern in text between start and end.
	 * @param text the text to search.
	 * @param pattern the pattern.
	 * @param start first index searched.
	 * @param end index where the search stops, -1 for the end of the text.
	 * @param ignoreCase compare ignoring case.
	 * @return int index of the first occurrence, or -1.
	 */
	public static int findPattern(String text, String pattern, int start, int end, boolean ignoreCase)
	{
		// last is the highest start index at which the pattern still fits; text length 10, pattern
		// length 3, end -1 gives 7. A pattern longer than the range makes the loop run zero times.
		int	last = (end < 0 || end > text.length() ? text.length() : end) - pattern.length();
		for (int i = start; i <= last; i++)
		{
			if (text.regionMatches(ignoreCase, i, pattern, 0, pattern.length()))
				return i;
		}
		return -1;
	}

	/**
	 * getFullFileName.
	 * @param path a file path or URL.
	 * @return String the last path component, with extension.
	 */
	public static String getFullFileName(String path)
	{
		// Both separators are checked so Windows paths and URLs work; with no separator the index
		// becomes 0 and the whole string is returned.
		return path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1);
	}

	/**
	 * getFileName.
	 * @param path a file path or URL.
	 * @return String the last path component without extension ("dir/top.vhd" gives "top").
	 */
	public static String getFileName(String path)
	{
		String	name = getFullFileName(path);
		int		index = name.lastIndexOf('.');
		// index > 0 keeps names like ".cshrc" whole; "top.tar.gz" gives "top.tar".
		return index > 0 ? name.substring(0, index) : name;
	}

	/**
	 * getHdlTypeFromFile.
	 * @param fileName a design file name.
	 * @return String _VHDL for ".vhd", _AHDL for ".tdf", otherwise _VERILOG.
	 */
	public static String getHdlTypeFromFile(String fileName)
	{
		// Lower-cased first, so "TOP.VHD" is VHDL; any other extension, or none, is treated as
		// Verilog.
		String	name = fileName.toLowerCase();
		if (name.endsWith(".vhd"))
			return _VHDL;
		if (name.endsWith(".tdf"))
			return _AHDL;
		return _VERILOG;
	}

	/**
	 * getDesignFileName.
	 * @param baseName the file name without extension (may include a directory).
	 * @param hdlType the HDL type.
	 * @return String baseName with ".vhd" (VHDL), ".tdf" (AHDL) or ".v" (anything else).
	 */
	public static String getDesignFileName(String baseName, String hdlType)
	{
		// Case-insensitive, so "vhdl" also gives ".vhd".
		if (hdlType.equalsIgnoreCase(_VHDL))
			return baseName + ".vhd";
		if (hdlType.equalsIgnoreCase(_AHDL))
			return baseName + ".tdf";
		return baseName + ".v";
	}

	/**
	 * getHDLCommentString.
	 * @param hdlType the HDL type.
	 * @return String the line comment prefix: "--" for VHDL and AHDL, "//" otherwise.
	 */
	public static String getHDLCommentString(String hdlType)
	{
		if (hdlType.equalsIgnoreCase(_VHDL) || hdlType.equalsIgnoreCase(_AHDL))
			return "--";
		return "//";
	}

	/**
	 * isURL.
	 * @param s a string.
	 * @return boolean true when s is a URL with a known protocol (not a local path).
	 */
	public static boolean isURL(String s)
	{
		// Only the protocol is checked; a drive path like "C:\dir" gives false because "c" is not
		// a known protocol.
		try
			{ new URL(s); return true; }
		catch (MalformedURLException e)
			{ return false; }
	}

	/**
	 * findInVector.
	 * @param v the vector.
	 * @param o the object.
	 * @return int the index of o in v, or -1.
	 */
	public static int findInVector(Vector v, Object o)
	{
		// Compares with equals, not identity.
		return v.indexOf(o);
	}

	/**
	 * serializeBuffer.
	 * Writes data to a file, replacing it.
	 * @param data the bytes.
	 * @param filePath the file.
	 * @throws IOException on write errors.
	 */
	public static void serializeBuffer(byte[] data, String filePath) throws IOException
	{
		// An existing file is truncated; the stream is closed even when the write fails.
		FileOutputStream	out = new FileOutputStream(filePath);
		try
			{ out.write(data); }
		finally
			{ out.close(); }
	}

	/**
	 * serializeStream.
	 * Copies a stream into a file, replacing it, and closes the stream.
	 * @param in the stream.
	 * @param filePath the file.
	 * @throws IOException on read or write errors.
	 */
	public static void serializeStream(InputStream in, String filePath) throws IOException
	{
		FileOutputStream	out = null;
		try
		{
			out = new FileOutputStream(filePath);
			byte	buffer[] = new byte[8192];
			int		n;
			// read returns -1 at the end of the stream, which stops the loop.
			while ((n = in.read(buffer)) > 0)
				out.write(buffer, 0, n);
		}
		finally
		{
			if (out != null)
				out.close();
			// The input stream is closed here too, even when the file can't be opened.
			in.close();
		}
	}
}
