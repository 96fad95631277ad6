/*
 * Shows a tree of the section and file entries of a user-data tree on the left, and the selected
 * entry as editable text on the right. It can write the whole data tree to an XML or PTF file.
 * plugin_initialize builds the panes, button panel and text context menu. plugin_activate then
 * fetches the data root from another plugin and fills the tree. Selecting a row stores that node
 * in m_currNode and shows its text. commit parses the edited text back into data that replaces
 * that node, or deletes the node when the text is nearly empty. saveAs calls commit before
 * writing, so pending edits are included.
 */
package altera.ipbu.flowmanager.defaultpack.guinevere;

import altera.ipbu.flowbase.StaticValues;
import altera.ipbu.flowbase.controls.WScrollPane;
import altera.ipbu.flowbase.controls.WTextPane;
import altera.ipbu.flowbase.controls.WTreeControl;
import altera.ipbu.flowbase.flowmanager.ButtonPanelInterface;
import altera.ipbu.flowbase.flowmanager.UserDataInterface;
import altera.ipbu.flowbase.flowmanager.UserDataInterfaceExtension;
import altera.ipbu.flowbase.plugin.BasePluginUIInterfaceObject;
import altera.ipbu.flowmanager.data.udi_ptf;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * This is UI_VISUAL_EDITOR_PLUGIN implementation of PTF editor
 *
 */
public class GuinevereVisualEditorPlugin extends BasePluginUIInterfaceObject 
	implements ActionListener, TreeSelectionListener 
{
	protected WTreeControl m_treeControl = null;
	protected static String DATA_SOURCE = "data_source";
	protected ButtonPanelInterface m_buttonPanel;
	protected JSplitPane m_splitPane;
	protected WTextPane m_textPane;
	/**
	 * Node whose text is in the text pane. commit replaces or deletes exactly this node, and
	 * valueChanged updates it on each visible selection.
	 */
	protected DefaultMutableTreeNode m_currNode;

	/**
	 * Name of the plugin that supplies the data root on activation, read from the "data_source"
	 * parameter with "parameterization" as the default.
	 */
	protected String m_szPluginSource = null;
	protected DefaultMutableTreeNode m_rootNode;
	protected JPopupMenu m_textContextMenu = new JPopupMenu();
	/**
	 * Each label is also its item's action command, and actionPerformed maps its position to the
	 * action: 0 copies, 1 pastes.
	 */
	private final String[] TEXT_CONTEXT_MENU = 
	{
		"Copy", 
		"Paste"
	};

	protected void plugin_initialize() throws Exception {
		m_szPluginSource = getStringParamValue(DATA_SOURCE, "parameterization");			

		// tree view initialization
		m_rootNode = new DefaultMutableTreeNode(null, true);
		m_treeControl = new WTreeControl(m_rootNode);
		m_treeControl.setShowsRootHandles(true);
		m_treeControl.getSelectionModel().setSelectionMode
			(TreeSelectionModel.SINGLE_TREE_SELECTION);
		m_treeControl.addTreeSelectionListener(this);
		// The root is hidden, so its children are the top rows and row 0 is the first top-level
		// entry.
		m_treeControl.setRootVisible(false);
		WScrollPane treeScrollPane = new WScrollPane(m_treeControl);

		// right side initialization
		m_textPane = new WTextPane();
		WScrollPane textScrollPane = new WScrollPane(m_textPane);
		m_textPane.setForeground(StaticValues.BLUE);

		// Place button panel on bottom
		m_buttonPanel = (ButtonPanelInterface)
			OBJBASE().createObject("ButtonPanelInterface");
		m_buttonPanel.setResourceManager(APP_RESOURCE());
		m_buttonPanel.setPanelData(getPluginData().get_child_by_path("BUTTON_PANEL"));
		m_buttonPanel.setActionListener(this);
		m_buttonPanel.initialize();

		// Split pane
		m_splitPane = new JSplitPane(
			JSplitPane.HORIZONTAL_SPLIT,
			treeScrollPane,
			textScrollPane
		);
		m_splitPane.setDividerLocation(230);
		getPluginFrame().getContainerWindow().add(m_splitPane);
		getPluginFrame().getContainerWindow().add(BorderLayout.SOUTH, m_buttonPanel.getUIComponent());

		// pack all up
		getPluginFrame().pack();

		for (int i = 0; i < TEXT_CONTEXT_MENU.length; i++)
		{
			JMenuItem item = new JMenuItem(TEXT_CONTEXT_MENU[i]);
			item.setActionCommand(TEXT_CONTEXT_MENU[i]);
			item.addActionListener(this);
			m_textContextMenu.add(item);
		}

		m_textContextMenu.addSeparator();

		// Each panel button is mirrored in the context menu with the button's own action command,
		// so choosing it runs the same branch of actionPerformed as clicking the button.
		JButton buttons[] = m_buttonPanel.getButtons();
		for (int i = 0; i < buttons.length; i++)
		{
			JMenuItem item = new JMenuItem(buttons[i].getText());
			item.setActionCommand(buttons[i].getActionCommand());
			m_textContextMenu.add(item);
			item.addActionListener(this);
		}

		m_textPane.addMouseListener(new TextMouseAdapter());

	}

	protected void plugin_activate() {
		// get udi
		UserDataInterface udi = (UserDataInterface)PLUGIN_MANAGER().getPlugin(m_szPluginSource).
			 getNextGenerationObject("UDI Pointer of WIZARD_UIs");
		// The root node owns the whole data tree, and saveAs reads it back from here when writing
		// a file.
		m_rootNode.setUserObject(udi);

		// populate tree view
		populateTreeView(m_rootNode, udi);
		// Gives commit a target before any row is chosen; the setSelectionRow(0) below fires
		// valueChanged, which moves it to the first row if there is one.
		m_currNode = m_rootNode;

		m_treeControl.updateUI();
		m_treeControl.setSelectionRow(0);

		super.plugin_activate();

	}

	/**
	 * Clears root and rebuilds its children recursively from rootData. Only file and section
	 * children become tree nodes, so plain values and comments appear only in the text pane. A
	 * non-comment child named "link_to" is handled specially. If it is not a file, it becomes a
	 * node of its own. If it is a file, its section children are lifted directly under root, with
	 * no node for the file itself.
	 */
	private void populateTreeView(DefaultMutableTreeNode root, 
									UserDataInterface rootData)
	{
		// Check children of root data and 
		// if parent is file(section) or node(section)
		// add tree node for that child.
		root.removeAllChildren();
		// Data that is neither a file nor a section leaves root with no children.
		if (rootData.is_file() || rootData.is_section()) {
			int count = rootData.get_child_count();
			for (int i = 0; i < count; i++) {
				UserDataInterface child = rootData.get_child(i);
				// If current data is UDI_SECTION, simply add it
				if (child.is_section() || child.is_file()) {
					DefaultMutableTreeNode childNode =
						new DefaultMutableTreeNode(child, true);
					populateTreeView(childNode, child);
					root.add(childNode);
				}
				// If current is section pointer, then handle differently
				else if (!child.is_comment()) {
					if (child.get_name().equals("link_to")) {
						// Get section pointer
						UserDataInterface node = child;
						// If not a file, then add a node.
						DefaultMutableTreeNode childNode = 
							new DefaultMutableTreeNode(node, true);
						if (!node.is_file()) {
							// Check its children
							populateTreeView(childNode, node);
							root.add(childNode);
						}
						else {
							populateTreeView(childNode, node);
							// add() detaches the child from childNode, so the first child changes
							// on each pass and the loop ends once all children have moved.
							while (childNode.getChildCount() > 0) {
								root.add((DefaultMutableTreeNode)childNode.getFirstChild());
							}
						}
					}
				}
			}
		}
	}

	///////////////////////////////////////////////////////////////////////
	// Save as XML or PTF file
	///////////////////////////////////////////////////////////////////////
	protected void saveAs(FileFilter filter) {
		// Commit data first
		commit();

		// The chooser starts in the flow manager's core directory, and only the given filter is
		// added as a choice.
		JFileChooser fc = new JFileChooser(FLOW_MANAGER().
		 	getCoreDirectory());
		fc.addChoosableFileFilter(filter);
		fc.setDialogType(JFileChooser.SAVE_DIALOG);
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fc.setDialogTitle("Select output file! (Please specify filename with extension)");
		int rval = fc.showSaveDialog(getPluginFrame().get_window());
		if (rval == JFileChooser.APPROVE_OPTION) {
			// save data
			String path = fc.getSelectedFile().getAbsolutePath();
			UserDataInterface udi = (UserDataInterface)m_rootNode.getUserObject();
			UserDataInterfaceExtension wf = 
				new UserDataInterfaceExtension(udi, OBJBASE());
			try {
				// Writes format code 2 for the PTF filter and 1 otherwise, the same numbers
				// XMLFileFilter uses for its PTF and XML types.
				if (filter instanceof PTFFileFilter) {
					wf.write_data(path, 2);
				}
				else {
					wf.write_data(path, 1);
				}
			}
			catch (Exception e1) {
				// A failed write is only printed to stderr; the caller is not told.
				System.err.println("ERROR GVEP-1: Failed to save file " + path);
				System.err.println(e1);
			}
		}
	}

	///////////////////////////////////////////////////////////////////////
	// Action events
	///////////////////////////////////////////////////////////////////////
	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		// File menu
		if (cmd.equals("_XML") || cmd.equals("_SAVE")) {
			// Both the XML command and the plain save command write XML.
			saveAs(new XMLFileFilter());
		}
		else if (cmd.equals("_PTF")) {
			saveAs(new PTFFileFilter());
		}
		else if (cmd.equals("_COMMIT")) {
			commit();
		}
		else {
			// Commands not handled above are first looked up among the context-menu labels; only
			// copy and paste are handled here.
			int index = -1;
			boolean found = false;
			for (int i = 0; i < TEXT_CONTEXT_MENU.length; i++)
			{
				if (TEXT_CONTEXT_MENU[i].equals(cmd))
				{
					index = i;
					found = true;
					break;
				}
			}
			if (found)
			{
				switch (index)
				{
					case 0: m_textPane.copy(); break;
					case 1: m_textPane.paste(); break; 
					default : return;
				}
				return;
			}
			// Any other command, such as one from a panel button beyond the file commands, is
			// taken as the name of a plugin to activate.
			PLUGIN_MANAGER().activatePlugin(cmd);
		}
	}

	/**
	 * A text of 3 bytes or fewer counts as a request to delete the current node. For example, "{}"
	 * is 2 bytes and removes the node from both the tree and its parent's data. Longer text is
	 * parsed into new data whose top-level children replace the old entry at the same position.
	 * The listener is notified afterwards in every case.
	 */
	protected void commit() {

		byte[] data = m_textPane.getText().getBytes();
		DefaultMutableTreeNode parent = (DefaultMutableTreeNode)m_currNode.getParent();
		UserDataInterface udi = (UserDataInterface)m_currNode.getUserObject();
		UserDataInterface parent_udi = udi.get_parent();
		// The row is read before any removal, so after a delete the selection moves to the row
		// above.
		int selRow = m_treeControl.getLeadSelectionRow();
		if (data == null || data.length <= 3) {
			// Remove node
			if (parent != null) {
				// A node with no tree parent, such as the hidden root, is never deleted by this
				// branch.
				parent.remove(m_currNode);
				parent_udi.delete_child(udi);
				m_treeControl.updateUI();
				m_treeControl.setSelectionRow(selRow-1);
			}
		}
		else {
			try {
				ByteArrayInputStream bais = new ByteArrayInputStream(data);
				// Create UDI using string and replace the udi using this data
				UserDataInterface newUDI = new UserDataInterfaceExtension
					(2, OBJBASE());
				newUDI.setDataSource(bais);
				newUDI.initialize();
				// Set new UDI to the parent
				int index = getIndex(parent_udi, udi);
				// Remove old UDI
				parent_udi.delete_child(udi);
				// Insert new UDI at the index
				for (int i = 0; i < newUDI.get_child_count(); i++) {
					UserDataInterface child = newUDI.get_child(i);
					child.set_parent(parent_udi);
					parent_udi.insert_child(child, index++);
				}

				// Recreate the tree
				populateTreeView(parent, parent_udi);
				m_treeControl.updateUI();
				m_treeControl.setSelectionRow(0);
			}
			catch (Exception e) {
				System.err.println("ERROR GVEP-1: Error in commit");
				System.err.println(e);
			}
		}

		// Listener failures are ignored so that a committed edit is not undone by them.
		try {
			notifyListener
				(1,
				 new Integer(1));
		}
		catch (Exception e2) {}

	}

	/**
	 * Matches children by path rather than by object identity. If nothing matches, it returns the
	 * child count, so an insert at that index appends to the end.
	 */
	protected int getIndex(UserDataInterface parent, UserDataInterface child) {
		int size = parent.get_child_count();
		for (int i = 0; i < size; i++) {
			UserDataInterface udi = parent.get_child(i);
			String path1 = udi.get_path();
			String path2 = child.get_path();
			if (path1.equals(path2)) {
				return i;
			}
		}
		return size;
	}
	
	///////////////////////////////////////////////////////////////////////
	// Tree selction action
	///////////////////////////////////////////////////////////////////////
	public void valueChanged(TreeSelectionEvent e) {
		// find selected data
		DefaultMutableTreeNode node = (DefaultMutableTreeNode)
			m_treeControl.getLastSelectedPathComponent();
		TreePath selPath = m_treeControl.getLeadSelectionPath();
		// The pane and m_currNode change only when the lead path is visible, so a commit always
		// applies to the node whose text is shown.
		if (m_treeControl.isVisible(selPath)) {
			UserDataInterface udi = (UserDataInterface)node.getUserObject();
			// Put data into right pane text
			m_textPane.setText(udi_ptf.convert2jptf(udi, null).toStringDeep());
			m_currNode = node;
		}
	}

	///////////////////////////////////////////////////////////////////////
	// File filter classes
	///////////////////////////////////////////////////////////////////////		
	private class XMLFileFilter extends FileFilter {
		/**
		 * Type codes: a plain instance matches ".xml" files, and PTFFileFilter passes PTF to match
		 * ".ptf".
		 */
		final static int XML = 1;
		final static int PTF = 2;

		int m_nType = XML;

		protected XMLFileFilter(int type) {
			m_nType = type;
		}

		public XMLFileFilter() {}

		/**
		 * Directories are always accepted so the user can browse into them; the extension check is
		 * case-insensitive because the path is lowercased first.
		 */
		public boolean accept(File f) {
			if (f.isDirectory()) {
				return true;
			}
			String path = f.getPath().toLowerCase();
			if (m_nType == XML) {
				if (path.endsWith(".xml")) {
					return true;
				}
			}
			else {
				if (path.endsWith(".ptf")) {
					return true;
				}
			}
			return false;
		}

		public String getDescription() {
			if (m_nType == XML) {
				return "XML Database file(*.xml)";
			}
			else {
				return "PTF Database File(*.ptf)";
			}
		}
	}

	/**
	 * A separate subclass lets saveAs choose the output format with instanceof.
	 */
	private class PTFFileFilter extends XMLFileFilter {
		public PTFFileFilter() {
			super(XMLFileFilter.PTF);
		}
	}

	private class TextMouseAdapter extends MouseAdapter
	{
		public void mouseClicked(MouseEvent event)
		{
			int nModifier = event.getModifiers();

			// Only a click that includes the right mouse button opens the copy/paste menu, at the
			// click position.
			if ( ( nModifier & event.BUTTON3_MASK ) != 0 )
			{
				m_textContextMenu.show (m_textPane, event.getX(), event.getY());
			}
		}
	}
}
