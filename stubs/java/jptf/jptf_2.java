/*
 * Stand-in for the jptf PTF library (jptf.jptf_2): the in-memory PTF tree with its parser and writer.
 * PTF text: sections "NAME [id] { ... }" (an id with blanks is quoted), data items "name = "value";",
 * comments from '#' to the end of the line. Comments, order and duplicates are kept; text is written
 * one statement per line.
 */
package jptf;

import java.io.ByteArrayOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.util.Vector;

public class jptf_2
{
	protected boolean m_is_file;
	protected boolean m_is_comment;
	protected boolean m_is_section;
	protected String m_name;
	protected String m_data;
	protected jptf_2 m_parent;
	protected Vector<jptf_2> m_children = new Vector<jptf_2>();

	/** A plain node (a data item once named). */
	public jptf_2()
	{
	}

	/** A section; the parent is only recorded, the caller adds the section to it. */
	public jptf_2(jptf_2 parent, String name, String data)
	{
		m_parent = parent;
		m_name = name;
		m_data = data;
		m_is_section = true;
	}

	public static jptf_2 new_jptf_file(String name)
	{
		jptf_2 file = new jptf_2(null, name, "");
		file.m_is_file = true;
		return file;
	}

	/** Parses PTF text into a new file node; a null stream gives an empty one. */
	public static jptf_2 new_jptf_from_file(InputStream in) throws IOException
	{
		jptf_2 file = new_jptf_file("temp.txt");
		if (in != null)
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte buf[] = new byte[8192];
			for (int n; (n = in.read(buf)) > 0; )
				bytes.write(buf, 0, n);
			Lexer lex = new Lexer();
			lex.m_text = bytes.toString();
			parse(lex, file, false);
		}
		return file;
	}

	private static class Lexer
	{
		String m_text;
		int m_pos;
		String m_back;

		/** Next token: one of { } = ;  a comment "#...", a quoted string (returned with its opening quote) or a word; null at the end. */
		String next() throws IOException
		{
			String s = m_text;
			if (m_back != null)
			{
				String t = m_back;
				m_back = null;
				return t;
			}
			while (m_pos < s.length() && Character.isWhitespace(s.charAt(m_pos)))
				m_pos++;
			if (m_pos >= s.length())
				return null;
			int start = m_pos++;
			char c = s.charAt(start);
			if (c == '#')
			{
				while (m_pos < s.length() && s.charAt(m_pos) != '\n' && s.charAt(m_pos) != '\r')
					m_pos++;
			}
			else if (c == '"')
			{
				int end = s.indexOf('"', m_pos);
				if (end < 0)
					throw error("unterminated string");
				m_pos = end + 1;
				return s.substring(start, end);
			}
			else if ("{}=;".indexOf(c) < 0)
			{
				while (m_pos < s.length() && !Character.isWhitespace(s.charAt(m_pos)) && "{}=;\"".indexOf(s.charAt(m_pos)) < 0)
					m_pos++;
			}
			return s.substring(start, m_pos);
		}

		IOException error(String msg)
		{
			int line = 1;
			for (int i = 0; i < m_pos && i < m_text.length(); i++)
				if (m_text.charAt(i) == '\n')
					line++;
			return new IOException("PTF syntax error at line " + line + ": " + msg);
		}
	}

	private static boolean isSymbol(String t)
	{
		return t.length() == 1 && "{}=;".indexOf(t.charAt(0)) >= 0;
	}

	private static String text(String t)
	{
		return t.startsWith("\"") ? t.substring(1) : t;
	}

	private static void parse(Lexer lex, jptf_2 parent, boolean inSection) throws IOException
	{
		for (String t = lex.next(); ; t = lex.next())
		{
			if (t == null || t.equals("}"))
			{
				if ((t == null) == inSection)
					throw lex.error(t == null ? "missing }" : "unexpected }");
				return;
			}
			if (t.startsWith("#"))
			{
				jptf_2 comment = new jptf_2();
				comment.m_is_comment = true;
				comment.m_data = t.substring(1);
				parent.add_child(comment);
				continue;
			}
			if (isSymbol(t))
				throw lex.error("unexpected " + t);
			String name = text(t);
			String id = null;
			while ((t = lex.next()) != null && !t.equals("=") && !t.equals("{"))
			{
				if (isSymbol(t) || t.startsWith("#"))
					throw lex.error("unexpected " + t + " after " + name);
				id = (id == null) ? text(t) : id + " " + text(t);
			}
			if (t == null)
				throw lex.error("missing { or = after " + name);
			if (t.equals("{"))
			{
				jptf_2 section = new jptf_2(parent, name, (id == null) ? "" : id);
				parent.add_child(section);
				parse(lex, section, true);
				continue;
			}
			t = lex.next();
			if (id != null || t == null || t.startsWith("#") || (isSymbol(t) && !t.equals(";")))
				throw lex.error("bad value of " + name);
			jptf_2 item = new jptf_2();
			item.m_name = name;
			item.m_data = t.equals(";") ? "" : text(t);
			parent.add_child(item);
			if (!t.equals(";") && (t = lex.next()) != null && !t.equals(";"))
				lex.m_back = t;
		}
	}

	//---------- node ----------
	public String get_name() { return m_name; }
	public String get_data() { return m_data; }
	public void set_name(String name) { m_name = name; }
	public void set_data(String data) { m_data = data; }
	public jptf_2 get_parent() { return m_parent; }
	public void set_parent(jptf_2 parent) { m_parent = parent; }
	public boolean is_file() { return m_is_file; }
	public boolean is_comment() { return m_is_comment; }
	public boolean is_section() { return m_is_section && !m_is_file && !m_is_comment; }

	//---------- children ----------
	public int get_child_count() { return m_children.size(); }

	public jptf_2 get_child(int index)
	{
		return (index >= 0 && index < m_children.size()) ? m_children.get(index) : null;
	}

	public void add_child(jptf_2 child)
	{
		m_children.add(child);
		child.m_parent = this;
	}

	public void insert_child(jptf_2 child, int index)
	{
		m_children.insertElementAt(child, index);
		child.m_parent = this;
	}

	/** Removes that very child (compared by identity). */
	public boolean delete_ptf(jptf_2 child)
	{
		for (int i = 0; i < m_children.size(); i++)
		{
			if (m_children.get(i) == child)
			{
				m_children.remove(i);
				return true;
			}
		}
		return false;
	}

	public void removeAllElements()
	{
		m_children.clear();
	}

	//---------- paths: "/"-separated "NAME" (first child of that name) or "NAME id" (section with that id) ----------
	private jptf_2 find(String element, boolean sectionOnly)
	{
		int space = element.indexOf(' ');
		String name = (space < 0) ? element : element.substring(0, space);
		String id = (space < 0) ? "" : element.substring(space + 1).trim();
		for (int i = 0; i < m_children.size(); i++)
		{
			jptf_2 child = m_children.get(i);
			if (name.equals(child.m_name) && (!sectionOnly || child.is_section())
				&& (id.length() == 0 || (child.is_section() && id.equals(child.m_data))))
				return child;
		}
		return null;
	}

	/** The node at the path, or null. */
	public jptf_2 get_child_by_path(String path)
	{
		jptf_2 node = this;
		String elements[] = path.split("/");
		for (int i = 0; i < elements.length && node != null; i++)
			node = node.find(elements[i], false);
		return node;
	}

	/** The section at the path; missing sections are created. */
	public jptf_2 get_section_by_path(String path)
	{
		jptf_2 node = this;
		String elements[] = path.split("/");
		for (int i = 0; i < elements.length; i++)
		{
			jptf_2 child = node.find(elements[i], true);
			if (child == null)
			{
				int space = elements[i].indexOf(' ');
				child = (space < 0) ? new jptf_2(node, elements[i], "")
					: new jptf_2(node, elements[i].substring(0, space), elements[i].substring(space + 1).trim());
				node.add_child(child);
			}
			node = child;
		}
		return node;
	}

	public String get_data_by_path(String path)
	{
		jptf_2 node = get_child_by_path(path);
		return (node == null) ? null : node.m_data;
	}

	/** Sets data item <code>name</code> (it may be "SECTION/.../name"), replacing the value of an existing one. */
	public boolean add_child_data(String name, String data)
	{
		int slash = name.lastIndexOf('/');
		jptf_2 parent = (slash < 0) ? this : get_section_by_path(name.substring(0, slash));
		name = name.substring(slash + 1);
		for (int i = 0; i < parent.m_children.size(); i++)
		{
			jptf_2 child = parent.m_children.get(i);
			if (name.equals(child.m_name) && !child.is_section() && !child.m_is_file)
			{
				child.m_data = data;
				return true;
			}
		}
		jptf_2 item = new jptf_2();
		item.m_name = name;
		item.m_data = data;
		parent.add_child(item);
		return true;
	}

	//---------- text ----------
	/** One line: the comment, the data item statement, or the name (and id) of a section or file. */
	public String toString()
	{
		if (m_is_comment)
			return "#" + m_data;
		if (!is_section() && !m_is_file)
			return m_name + " = \"" + ((m_data == null) ? "" : m_data) + "\";";
		if (m_data == null || m_data.length() == 0)
			return m_name;
		boolean quote = false;
		for (int i = 0; i < m_data.length(); i++)
			quote |= Character.isWhitespace(m_data.charAt(i)) || "{}=;#".indexOf(m_data.charAt(i)) >= 0;
		return m_name + (quote ? " \"" + m_data + "\"" : " " + m_data);
	}

	/** PTF text of this node and everything below it (a file writes only its children). */
	public String toStringDeep()
	{
		StringBuffer text = new StringBuffer();
		write(text, "");
		return text.toString();
	}

	private void write(StringBuffer text, String indent)
	{
		if (!m_is_file)
			text.append(indent).append(toString()).append('\n');
		if (is_section())
			text.append(indent).append("{\n");
		for (int i = 0; i < m_children.size(); i++)
			m_children.get(i).write(text, m_is_file ? indent : indent + "   ");
		if (is_section())
			text.append(indent).append("}\n");
	}

	/** Writes toStringDeep() to the file; errors are reported on System.err. */
	public void write_ptf_file(String path)
	{
		try
		{
			Writer out = new FileWriter(path);
			out.write(toStringDeep());
			out.close();
		}
		catch (IOException e)
		{
			System.err.println("ERROR: could not write PTF file " + path + ": " + e.getMessage());
		}
	}
}
