/*
 * Stand-in for SOPC Builder's PTF library (sopc_ptf.sopc_file): an SOPC Builder system file, a jptf file tree
 * (read and written through jptf.jptf_2).
 */
package sopc_ptf;

import jptf.jptf_2;

public class sopc_file extends jptf_2
{
	/** Takes over the name and the items of the file tree root. */
	public sopc_file(jptf_2 root)
	{
		super(null, root.get_name(), root.get_data());
		m_is_file = true;
		while (root.get_child_count() > 0)
		{
			jptf_2 child = root.get_child(0);
			root.delete_ptf(child);
			add_child(child);
		}
	}
}
