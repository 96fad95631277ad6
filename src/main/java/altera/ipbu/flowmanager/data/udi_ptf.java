/*
 * Builds jptf_2 nodes for file roots and comments, and converts any UserDataInterface tree into
 * such nodes.
 */
package altera.ipbu.flowmanager.data;

import altera.ipbu.flowbase.flowmanager.UserDataInterface;

import jptf.jptf_2;

public class udi_ptf extends jptf_2
{
	public udi_ptf(jptf_2 a_oParent,String a_strName , String a_strData)
	{
                super(a_oParent,a_strName,a_strData);
	}
	public udi_ptf() {}
	
	public static udi_ptf new_udi_ptf_file( String a_szName )
	{
		udi_ptf ptf = new udi_ptf(null, a_szName, "");
		ptf.m_is_file = true;
		return ptf;
	}

	public static udi_ptf new_udi_ptf_comment( String a_szData, jptf_2 a_ptfParent )
	{
		udi_ptf ptf = new udi_ptf();
		ptf.set_parent(a_ptfParent);
		ptf.m_is_comment = true;
		ptf.set_data(a_szData);
		return ptf;
	}
	/**
	 * Copies the tree depth-first. Files become parentless file nodes, comments become comment
	 * nodes, plain entries get a no-argument node with parent, name and data set, and sections
	 * keep the node built first. Each result is added to a_ptfParent when one is given, and its
	 * children are then converted under it.
	 */
	public static udi_ptf convert2jptf(UserDataInterface a_udiInput, jptf_2 a_ptfParent)
	{
		udi_ptf ret_ptf = new udi_ptf(a_ptfParent, a_udiInput.get_name(), a_udiInput.get_data());
		if( a_udiInput.is_file() )
		{
			ret_ptf = new_udi_ptf_file(a_udiInput.get_name());
		}
		else if( a_udiInput.is_comment() )
		{
			ret_ptf = new_udi_ptf_comment(a_udiInput.get_data(), a_ptfParent);
		}
		else if( !a_udiInput.is_section() )
		{
			ret_ptf = new udi_ptf();
			ret_ptf.set_parent(a_ptfParent);
			ret_ptf.set_name(a_udiInput.get_name());
			ret_ptf.set_data(a_udiInput.get_data());
		}
		if( a_ptfParent != null )
		{
			a_ptfParent.add_child(ret_ptf);
		}
		if( a_udiInput.get_child_count() > 0 )
		{
			for( int i = 0; i < a_udiInput.get_child_count(); i++ )
			{
				convert2jptf(a_udiInput.get_child(i), ret_ptf);
			}
		}
		return ret_ptf;
	}


}
