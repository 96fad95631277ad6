/*
 * Adapts a jptf_2 node tree to the UserDataInterface API. Each instance wraps one node in
 * m_ptfObject and forwards reads and writes to it. get_child, get_parent and the path lookups
 * return new wrappers around existing nodes, so the tree state lives in the nodes, and two
 * wrappers may share one node. After uninitialize the node is null, and the guarded methods then
 * return null, zero or false, or do nothing, except is_comment, which returns true.
 */
package altera.ipbu.flowmanager.data;

import altera.ipbu.flowbase.flowmanager.UserDataInterface;

import java.io.InputStream;

import javax.swing.tree.DefaultMutableTreeNode;

import jptf.jptf_2;

public class UserDataInterfaceObject extends DefaultMutableTreeNode implements UserDataInterface
{
	/**
	 * The wrapped node; null marks the wrapper as detached, which isDataNull tests.
	 */
	protected jptf_2 m_ptfObject = null;
	protected static String m_szFirst_Path = null;
	protected InputStream m_inputStream = null;

	public UserDataInterfaceObject()
	{
		// The default root is a file-type node named temp.txt, so the XML writer outputs only its
		// children.
		m_ptfObject = udi_ptf.new_udi_ptf_file("temp.txt");
	}
	public UserDataInterfaceObject( UserDataInterfaceObject a_udiParent, String a_szName, String a_szData )
	{
		if( a_udiParent != null )
		{
			m_ptfObject = new udi_ptf(a_udiParent.m_ptfObject, a_szName, a_szData);
		}
		else
		{
			m_ptfObject = new udi_ptf(null, a_szName, a_szData);
		}
	}
	/**
	 * Wraps an existing node without copying it, giving a view onto a node already in the tree.
	 */
	private UserDataInterfaceObject( jptf_2 a_ptf )
	{
		m_ptfObject = a_ptf;
	}

	@Override
	public void setDataSource( InputStream a_isDataSource)
	{
		m_inputStream = a_isDataSource;
	}
	protected InputStream getDataSource()
	{
		return m_inputStream;
	}

	@Override
	public void initialize() throws Exception
	{
		// Replaces the wrapped node with one built from the stream stored by setDataSource.
		m_ptfObject = udi_ptf.new_jptf_from_file(m_inputStream);
	}
	public void uninitialize() throws Exception
	{
		// Detaches the node from its parent before dropping it, so later guarded calls become
		// no-ops.
		if( this.get_parent() != null )
		{
			get_parent().delete_child(this);
		}
		m_ptfObject = null;
		m_inputStream = null;
	}

	@Override
	public boolean add_child_data(String a_szName, String a_szData)
	{
		if( isDataNull() )
		{
			return false;
		}
		// Locks the wrapped node itself, so these calls are serialized even across different
		// wrappers of one node.
		synchronized(m_ptfObject)
		{
			return m_ptfObject.add_child_data(a_szName, a_szData);
		}
	}
	@Override
	public void add_child(UserDataInterface a_loChild)
	{
		if( isDataNull() )
		{
			return;
		}
		// A node from another implementation is rebuilt as a new node under this one, filled by
		// that object's copy_data, and then attached; a wrapper child has its own node attached
		// directly.
		if( !(a_loChild instanceof UserDataInterfaceObject) )
		{
			UserDataInterfaceObject child = new UserDataInterfaceObject(this, a_loChild.get_name(),a_loChild.get_data());
			a_loChild.copy_data(child);
			this.m_ptfObject.add_child(child.m_ptfObject);
		}
		else
		{
			m_ptfObject.add_child(((UserDataInterfaceObject)a_loChild).m_ptfObject);
		}

	}
	@Override
	public void insert_child(UserDataInterface a_loChild, int a_iPosition)
	{
		if( isDataNull() )
		{
			return;
		}
		if( !(a_loChild instanceof UserDataInterfaceObject) )
		{
			UserDataInterfaceObject child = new UserDataInterfaceObject(this, a_loChild.get_name(),a_loChild.get_data());
			a_loChild.copy_data(child);
			this.m_ptfObject.insert_child(child.m_ptfObject, a_iPosition);
		}
		else
		{
			m_ptfObject.insert_child(((UserDataInterfaceObject)a_loChild).m_ptfObject, a_iPosition);
		}
	}
	@Override
	public boolean delete_child(UserDataInterface udiChild)
	{
		if( isDataNull() )
		{
			return false;
		}
		if( udiChild instanceof UserDataInterfaceObject )
		{
			return m_ptfObject.delete_ptf(((UserDataInterfaceObject)udiChild).m_ptfObject);
		}
		else
		{
			// A foreign child is found by its name, a space and its data, e.g. name module with
			// data top gives the path module top.
			jptf_2  ptfChild = m_ptfObject.get_child_by_path(udiChild.get_name() + " " + udiChild.get_data());
			if( ptfChild != null )
			{
				return m_ptfObject.delete_ptf(ptfChild);
			}
		}
		return false;
	}
	@Override
	public void clear()
	{
		if( isDataNull() )
		{
			return;
		}
		m_ptfObject.removeAllElements();
	}
	@Override
	public void merge_data(UserDataInterface a_udiNew)
	{

		// Pushes this object's content into a_udiNew. Each section recurses into the a_udiNew
		// section found by its name-and-data string, plain entries are added with add_child_data,
		// and comments are skipped.
		for( int i = 0; i < get_child_count(); i++ )
		{
			UserDataInterface child = get_child(i);
			if( child.is_section() )
			{
				child.merge_data(a_udiNew.get_section_by_path(child.toString()));
			}
			else if( !child.is_comment() )
			{
				a_udiNew.add_child_data(child.get_name(), child.get_data());
			}
		}
	}
	@Override
	public void copy_data(UserDataInterface a_udiCopy)
	{
		// The target is cleared first, so copying replaces its content rather than adding to it.
		a_udiCopy.clear();
		for( int i = 0; i < get_child_count(); i++ )
		{
			UserDataInterface child = get_child(i);
			if( child.is_section() )
			{
				// The child index is appended to the lookup string, so section module top at index
				// 2 is looked up as module top2.
				UserDataInterface section = a_udiCopy.get_section_by_path(child.toString() + i);
				child.copy_data(section);
				section.set_data(child.get_data());
			}
			else if( !child.is_comment() )
			{
				a_udiCopy.add_child_data(child.get_name(), child.get_data());
			}
		}
	}
	@Override
	public UserDataInterface get_section_by_path(String a_szPath)
	{
		if( isDataNull() )
		{
			return null;
		}
		jptf_2 section = null;
		synchronized(m_ptfObject)
		{
			section = m_ptfObject.get_section_by_path(a_szPath);
			if( section == null )
			{
				return null;
			}
			return new UserDataInterfaceObject(section);
		}
	}
	@Override
	public UserDataInterface get_child_by_path(String a_szPath)
	{
		if( isDataNull() )
		{
			return null;
		}
		jptf_2 ptf = null;
		synchronized(m_ptfObject)
		{
			ptf = m_ptfObject.get_child_by_path(a_szPath);
			if( ptf == null )
			{
				return null;
			}
			return new UserDataInterfaceObject(ptf);
		}
	}
	@Override
	public String get_data_by_path(String a_szPath)
	{
		if( isDataNull() )
		{
			return null;
		}
		return m_ptfObject.get_data_by_path(a_szPath);
	}
	@Override
	public String get_name()
	{
		if( isDataNull() )
		{
			return null;
		}
		synchronized(m_ptfObject)
		{
			return m_ptfObject.get_name();
		}
	}
	@Override
	public String get_data()
	{
		if( isDataNull() )
		{
			return null;
		}
		synchronized(m_ptfObject)
		{
			return m_ptfObject.get_data();
		}
	}
	@Override
	public void set_name(String a_szName)
	{
		if( isDataNull() )
		{
			return;
		}
		synchronized(m_ptfObject)
		{
			m_ptfObject.set_name(a_szName);
		}
	}
	@Override
	public void set_data(String a_szData)
	{
		if( isDataNull() )
		{
			return;
		}
		synchronized(m_ptfObject)
		{
			m_ptfObject.set_data(a_szData);
		}
	}
	@Override
	public UserDataInterface get_child(int a_iIndex)
	{
		if( isDataNull() )
		{
			return null;
		}
		jptf_2 jptf = null;
		synchronized(m_ptfObject)
		{
			jptf = m_ptfObject.get_child(a_iIndex);
			if( jptf == null )
			{
				return null;
			}
			return new UserDataInterfaceObject(jptf);
		}
	}
	@Override
	public int get_child_count()
	{
		if( isDataNull() )
		{
			return 0;
		}
		synchronized(m_ptfObject)
		{
			return m_ptfObject.get_child_count();
		}
	}
	@Override
	public void write_data(String a_szPath)
	{
		if( isDataNull() )
		{
			return;
		}
		m_ptfObject.write_ptf_file(a_szPath);
	}


	@Override
	public boolean is_comment()
	{
		if( !isDataNull() )
		{
			return m_ptfObject.is_comment();
		}
		// A detached wrapper counts as a comment, so loops that skip comments also skip it.
		return true;
	}
	@Override
	public boolean is_section()
	{
		if( !isDataNull() )
		{
			return m_ptfObject.is_section();
		}
		return false;
	}
	@Override
	public boolean is_file()
	{
		if( !isDataNull() )
		{
			return m_ptfObject.is_file();
		}
		return false;
	}
	@Override
	public String get_path()
	{
		if( isDataNull() )
		{
			return null;
		}
		if( is_section() )
		{
			// Builds a slash-separated path through the ancestors, stopping at a file parent, with
			// sections contributing name and data. Entry clock under section module top, directly
			// under a file, gives module top/clock.
			return ((get_parent() != null && !get_parent().is_file())? get_parent().get_path() + "/": "") + get_name() + " " + get_data();
		}
		return ((get_parent() != null && !get_parent().is_file())? get_parent().get_path() + "/": "") + get_name();
	}

	@Override
	public String toString()
	{
		if( isDataNull() )
		{
			return null;
		}
		if( is_section() )
		{
			return get_name() + (get_data()!=null?(" "+get_data()):"");
		}
		return m_ptfObject.toString();
	}
	protected Object getInnerDataObject()
	{
		return m_ptfObject;
	}

	@Override
	public UserDataInterface get_parent()
	{
		if( isDataNull() )
		{
			return null;
		}
		if( m_ptfObject.get_parent() == null )
		{
			return null;
		}
		return new UserDataInterfaceObject(m_ptfObject.get_parent());
	}

	@Override
	public void set_parent(UserDataInterface a_udiParent)
	{
		if( isDataNull() )
		{
			return;
		}
		if( a_udiParent != null )
		{
			// The parent must be a UserDataInterfaceObject, or the cast throws ClassCastException.
			m_ptfObject.set_parent(((UserDataInterfaceObject)a_udiParent).m_ptfObject);
		}
		else
		{
			m_ptfObject.set_parent(null);
		}

	}

	protected boolean isDataNull()
	{
		return (m_ptfObject == null);
	}
}
