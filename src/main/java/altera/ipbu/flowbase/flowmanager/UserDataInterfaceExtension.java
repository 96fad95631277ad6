package altera.ipbu.flowbase.flowmanager;

import altera.ipbu.flowbase.SharedObjectsInterface;
import altera.ipbu.flowmanager.data.UDIXMLObject;
import altera.ipbu.flowmanager.data.UserDataInterfaceObject;
import altera.ipbu.flowmanager.data.udi_ptf;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Wrapper around a UserDataInterface implementation: type 2 is PTF (UserDataInterfaceObject),
 * any other type XML (UDIXMLObject). Every node it hands out is wrapped the same way, as a live view.
 * Built around <code>null</code>, it picks the implementation from the data when it is initialized
 * (XML if the text starts with '&lt;', else PTF).
 */
public class UserDataInterfaceExtension implements UserDataInterface
{
	protected UserDataInterface m_data;
	protected SharedObjectsInterface m_objBase;
	protected InputStream m_source;

	public UserDataInterfaceExtension(int type, SharedObjectsInterface objBase)
	{
		this(type == 2 ? new UserDataInterfaceObject() : new UDIXMLObject(), objBase);
	}

	public UserDataInterfaceExtension(UserDataInterface data, SharedObjectsInterface objBase)
	{
		m_data = unwrap(data);
		m_objBase = objBase;
	}

	protected static UserDataInterface unwrap(UserDataInterface udi)
	{
		return (udi instanceof UserDataInterfaceExtension) ? ((UserDataInterfaceExtension)udi).m_data : udi;
	}

	protected UserDataInterfaceExtension wrap(UserDataInterface udi)
	{
		return (udi == null) ? null : new UserDataInterfaceExtension(udi, m_objBase);
	}

	//---------- data source ----------
	public void setDataSource(InputStream in)
	{
		m_source = in;
	}

	public void setDataSource(String filePath) throws Exception
	{
		m_source = new FileInputStream(filePath);
	}

	public void setDataSource(URL url) throws Exception
	{
		m_source = url.openStream();
	}

	/** Reads the data source given last, if any; without one the data stays as it is. */
	public void initialize() throws Exception
	{
		if (m_source == null)
		{
			if (m_data == null)
				m_data = new UserDataInterfaceObject();
			return;
		}
		try
		{
			if (m_data == null)
			{
				m_source = new BufferedInputStream(m_source);
				m_source.mark(1 << 16);
				int c;
				do c = m_source.read(); while (c >= 0 && Character.isWhitespace(c));
				m_source.reset();
				m_data = (c == '<') ? new UDIXMLObject() : new UserDataInterfaceObject();
			}
			m_data.setDataSource(m_source);
			m_data.initialize();
		}
		finally
		{
			m_source.close();
			m_source = null;
		}
	}

	/**
	 * Resolves a <code>link_to</code> value: a path looked up from this node and then from each ancestor,
	 * else an application resource or a file of the core, read as a new file root. Null if neither exists.
	 */
	public UserDataInterfaceExtension getLinkedData(String link) throws Exception
	{
		for (UserDataInterface node = m_data; node != null; node = node.get_parent())
		{
			UserDataInterface found = node.get_child_by_path(link);
			if (found != null)
				return wrap(found);
		}
		URL url = m_objBase.getAppResource().getResourceURL(link);
		File file = new File(m_objBase.getCoreFilePath(link));
		if (url == null && file.exists())
			url = file.toURI().toURL();
		if (url == null)
			return null;
		UserDataInterfaceExtension linked = new UserDataInterfaceExtension(null, m_objBase);
		linked.setDataSource(url);
		linked.initialize();
		return linked;
	}

	/** Writes the data as PTF (format 2) or XML (any other format), whatever its own format is. */
	public void write_data(String path, int format) throws Exception
	{
		udi_ptf copy = udi_ptf.convert2jptf(m_data, null);
		if (format == 2)
		{
			copy.write_ptf_file(path);
			return;
		}
		UserDataInterface ptf = new UserDataInterfaceObject();
		ptf.setDataSource(new ByteArrayInputStream(copy.toStringDeep().getBytes()));
		ptf.initialize();
		UserDataInterface xml = new UDIXMLObject();
		for (int i = 0; i < ptf.get_child_count(); i++)
			if (!ptf.get_child(i).is_comment())
				xml.add_child(ptf.get_child(i));
		xml.write_data(path);
	}

	//---------- UserDataInterface ----------
	public boolean add_child_data(String path, String value) { return m_data.add_child_data(path, value); }
	public void add_child(UserDataInterface child) { m_data.add_child(unwrap(child)); }
	public void insert_child(UserDataInterface child, int index) { m_data.insert_child(unwrap(child), index); }
	public boolean delete_child(UserDataInterface child) { return m_data.delete_child(unwrap(child)); }
	public void clear() { m_data.clear(); }
	public void merge_data(UserDataInterface target) { m_data.merge_data(unwrap(target)); }
	public void copy_data(UserDataInterface target) { m_data.copy_data(unwrap(target)); }
	public UserDataInterface get_section_by_path(String path) { return wrap(m_data.get_section_by_path(path)); }
	public UserDataInterface get_child_by_path(String path) { return wrap(m_data.get_child_by_path(path)); }
	public String get_data_by_path(String path) { return m_data.get_data_by_path(path); }
	public UserDataInterface get_child(int index) { return wrap(m_data.get_child(index)); }
	public int get_child_count() { return m_data.get_child_count(); }
	public UserDataInterface get_parent() { return wrap(m_data.get_parent()); }
	public void set_parent(UserDataInterface parent) { m_data.set_parent(unwrap(parent)); }
	public String get_name() { return m_data.get_name(); }
	public String get_data() { return m_data.get_data(); }
	public void set_name(String name) { m_data.set_name(name); }
	public void set_data(String data) { m_data.set_data(data); }
	public String get_path() { return m_data.get_path(); }
	public boolean is_comment() { return m_data.is_comment(); }
	public boolean is_section() { return m_data.is_section(); }
	public boolean is_file() { return m_data.is_file(); }
	public void write_data(String filePath) { m_data.write_data(filePath); }
	public String toString() { return m_data.toString(); }
}
