package altera.ipbu.flowbase.netlist;

import altera.ipbu.flowbase.ObjectFactoryInterface;
import altera.ipbu.flowbase.SharedObjectsInterface;
import altera.ipbu.flowbase.StaticValues;
import altera.ipbu.flowbase.exceptions.NetlistInvalidTypeException;
import altera.ipbu.flowbase.flowmanager.UserDataInterface;

/**
 * A file of the variation, a path relative to its location (" | " separates directories).
 * <ul>
 * <li>use: 1 synthesis and simulation, 2 simulation only, 3 synthesis/project only</li>
 * <li>location: 1 core library directory, 2 core output directory, 3 Quartus root directory</li>
 * <li>type: 1 VHDL, 2 Verilog, 3 AHDL, 4 Tcl, 5 user library, 6 SDC, 7 MIF, 8 HEX, 9 PPF, 10 IPA</li>
 * </ul>
 * In the wizard data it is <code>FILE name { use = n; location = n; type = n; library = vhdl_lib }</code>;
 * use and location default to 1, type to the one given by the file extension.
 */
public class NetlistFile implements ObjectFactoryInterface, NetlistSerializeInterface {
    // file extensions by type code
    private static final String[] EXTENSIONS = {null, ".vhd", ".v", ".tdf", ".tcl", null, ".sdc", ".mif", ".hex", ".ppf", ".ipa"};

    private String m_name = null;
    private int m_use = 1;
    private int m_location = 1;
    private int m_type = 0;
    private String m_library = null;

    public NetlistFile() {
    }

    /**
     * @throws NetlistInvalidTypeException for an unknown file type
     */
    public NetlistFile(String name, int use, int location, int type) throws NetlistInvalidTypeException {
        m_name = name;
        m_use = use;
        m_location = location;
        m_type = type;
        check();
    }

    /**
     * A file of the core output directory whose type follows from its extension.
     * @throws NetlistInvalidTypeException for an unknown extension
     */
    public NetlistFile(String name, int use) throws NetlistInvalidTypeException {
        this(name, use, 2, getTypeOf(name));
    }

    private static int getTypeOf(String name) {
        for (int i = 1; i < EXTENSIONS.length; i++)
            if (EXTENSIONS[i] != null && name.toLowerCase().endsWith(EXTENSIONS[i]))
                return i;
        return 0;
    }

    private void check() throws NetlistInvalidTypeException {
        if (m_type < 1 || m_type >= EXTENSIONS.length)
            throw new NetlistInvalidTypeException("Invalid type " + m_type + " for file " + m_name);
    }

    public String getName() { return m_name; }

    public int getUse() { return m_use; }

    public int getFileLocation() { return m_location; }

    public int getFileType() { return m_type; }

    /** @return the VHDL library of the file, may be null */
    public String getVHDLLibrary() { return m_library; }

    public Object getNextGenerationObject(String id) {
        return null;
    }

    /**
     * Loads the file from its FILE section or saves it as FILE section into the parent section.
     */
    public void serialize(UserDataInterface udi, byte direction, SharedObjectsInterface objBase) throws Exception {
        if (1 == direction) {
            m_name = udi.get_data();
            m_use = StaticValues.getInteger(udi.get_data_by_path("use"), 1);
            m_location = StaticValues.getInteger(udi.get_data_by_path("location"), 1);
            m_type = StaticValues.getInteger(udi.get_data_by_path("type"), getTypeOf(m_name));
            m_library = udi.get_data_by_path("library");
            check();
        } else {
            UserDataInterface section = udi.get_section_by_path("FILE " + m_name);
            section.add_child_data("use", String.valueOf(m_use));
            section.add_child_data("location", String.valueOf(m_location));
            section.add_child_data("type", String.valueOf(m_type));
            if (m_library != null)
                section.add_child_data("library", m_library);
        }
    }

    /** Files are equal when their names are. */
    public boolean equals(Object o) {
        return o instanceof NetlistFile && m_name != null && m_name.equals(((NetlistFile) o).m_name);
    }

    public int hashCode() {
        return m_name == null ? 0 : m_name.hashCode();
    }
}
