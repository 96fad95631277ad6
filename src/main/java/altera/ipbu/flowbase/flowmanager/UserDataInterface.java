package altera.ipbu.flowbase.flowmanager;

import java.io.InputStream;

/**
 * Tree of user data (PTF style): a node is a file root, a section (<code>NAME data { ... }</code>),
 * a data entry (<code>name = value</code>) or a comment. Paths are <code>/</code>-separated
 * <code>NAME</code> or <code>NAME data</code> elements. Returned nodes are live views of the tree.
 */
public interface UserDataInterface
{
	void setDataSource(InputStream in);
	void initialize() throws Exception;

	boolean add_child_data(String path, String value);
	void add_child(UserDataInterface child);
	void insert_child(UserDataInterface child, int index);
	boolean delete_child(UserDataInterface child);
	void clear();
	void merge_data(UserDataInterface target);
	void copy_data(UserDataInterface target);

	UserDataInterface get_section_by_path(String path);
	UserDataInterface get_child_by_path(String path);
	String get_data_by_path(String path);
	UserDataInterface get_child(int index);
	int get_child_count();
	UserDataInterface get_parent();
	void set_parent(UserDataInterface parent);

	String get_name();
	String get_data();
	void set_name(String name);
	void set_data(String data);
	String get_path();
	boolean is_comment();
	boolean is_section();
	boolean is_file();

	void write_data(String filePath);
}
