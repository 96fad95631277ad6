/*
 * Stand-in for SOPC Builder's wizard engine (sopc_wizard): the context a wizard runs in, its root arguments
 * (the items of this tree: gui_plugin_id, return_code) and the named trees the host hands over
 * (UI: the wizard's WIZARD_UI section; FILE: the system file; EDIT: the module section being edited).
 */
package sopc_wizard;

import java.util.HashMap;

import jptf.jptf_2;

public class sopc_context extends jptf_2
{
	protected HashMap<String, jptf_2> m_contexts = new HashMap<String, jptf_2>();
	protected String m_base_path = null;

	public sopc_context()
	{
		super(null, "CONTEXT", "");
	}

	public void add_context(String key, jptf_2 tree)
	{
		m_contexts.put(key, tree);
	}

	public jptf_2 get_context(String key)
	{
		return m_contexts.get(key);
	}

	public String get_root_arg(String name)
	{
		return get_data_by_path(name);
	}

	/** The path of the edited module section in the FILE tree. */
	public void set_base_path(String path)
	{
		m_base_path = path;
	}

	public sopc_context get_root_context()
	{
		return this;
	}

	/** Builds the wizard of the UI context over the module section being edited; null without them. */
	public sopc_ui create_ui(Object parent)
	{
		jptf_2 edit = get_context("EDIT");
		if (get_context("UI") == null || edit == null)
			return null;
		return new sopc_ui_wizard(this, get_context("UI"), edit.get_section_by_path("WIZARD_SCRIPT_ARGUMENTS"));
	}
}
