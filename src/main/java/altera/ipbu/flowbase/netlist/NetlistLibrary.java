package altera.ipbu.flowbase.netlist;

import altera.ipbu.flowbase.SharedObjectsInterface;
import altera.ipbu.flowbase.flowmanager.UserDataInterface;

import java.util.Vector;

/**
 * An HDL library and the packages used from it.
 * In the wizard data it is <code>LIBRARY name { packages = "pkg1,pkg2" }</code>.
 */
public class NetlistLibrary implements NetlistSerializeInterface {
    private String m_name = null;
    private Vector m_packages = new Vector(2);

    public NetlistLibrary() {
    }

    public NetlistLibrary(String library, String firstPackage) {
        m_name = library;
        addPackage(firstPackage);
    }

    /** Copies the library and its package list. */
    public NetlistLibrary(NetlistLibrary other) {
        m_name = other.m_name;
        m_packages.addAll(other.m_packages);
    }

    public void addPackage(String pkg) {
        if (pkg != null && !m_packages.contains(pkg))
            m_packages.add(pkg);
    }

    public void removePackage(String pkg) {
        m_packages.remove(pkg);
    }

    /**
     * Loads the library from its LIBRARY section or saves it as LIBRARY section into the parent section.
     */
    public void serialize(UserDataInterface udi, byte direction, SharedObjectsInterface objBase) throws Exception {
        if (1 == direction) {
            m_name = udi.get_data();
            String packages = udi.get_data_by_path("packages");
            if (packages != null) {
                String[] list = packages.split(",");
                for (int i = 0; i < list.length; i++)
                    if (list[i].trim().length() > 0)
                        addPackage(list[i].trim());
            }
        } else {
            StringBuffer packages = new StringBuffer();
            for (int i = 0; i < m_packages.size(); i++)
                packages.append(i > 0 ? "," : "").append(m_packages.get(i));
            udi.get_section_by_path("LIBRARY " + m_name).add_child_data("packages", packages.toString());
        }
    }

    /**
     * @param o a NetlistLibrary or a library name
     * @return true when o is this library or its name
     */
    public boolean equals(Object o) {
        return m_name != null && m_name.equals(o instanceof NetlistLibrary ? ((NetlistLibrary) o).m_name : o);
    }

    public int hashCode() {
        return m_name == null ? 0 : m_name.hashCode();
    }
}
