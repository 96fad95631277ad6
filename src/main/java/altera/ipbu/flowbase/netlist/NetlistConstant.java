package altera.ipbu.flowbase.netlist;

import altera.ipbu.flowbase.ObjectFactoryInterface;
import altera.ipbu.flowbase.SharedObjectsInterface;
import altera.ipbu.flowbase.exceptions.NetlistInvalidTypeException;
import altera.ipbu.flowbase.flowmanager.UserDataInterface;

/**
 * A named HDL constant whose value is a String, an Integer or an HdlVector.
 * In the wizard data it is <code>CONSTANT name { type = string|integer|vector; value = ...; width = n }</code>
 * (width for vectors only, whose value is written in binary digits).
 */
public class NetlistConstant implements ObjectFactoryInterface, NetlistSerializeInterface {
    // type names by type code: 1 string, 2 integer, 3 vector
    private static final String[] TYPES = {null, "string", "integer", "vector"};

    private String m_name = null;
    private int m_type = 1;
    private Object m_value = null;

    public NetlistConstant() {
    }

    public NetlistConstant(String name, String value) {
        this(name, 1, value);
    }

    public NetlistConstant(String name, int value) {
        this(name, 2, Integer.valueOf(value));
    }

    public NetlistConstant(String name, HdlVector value) {
        this(name, 3, value);
    }

    /**
     * Copies an integer constant with a new value.
     * @throws NetlistInvalidTypeException when the original is not an integer constant
     */
    public NetlistConstant(NetlistConstant original, int value) throws NetlistInvalidTypeException {
        this(original.m_name, value);
        if (original.m_type != 2)
            throw new NetlistInvalidTypeException("Constant " + m_name + " is not an integer constant");
    }

    /**
     * Copies a string constant with a new value.
     * @throws NetlistInvalidTypeException when the original is not a string constant
     */
    public NetlistConstant(NetlistConstant original, String value) throws NetlistInvalidTypeException {
        this(original.m_name, value);
        if (original.m_type != 1)
            throw new NetlistInvalidTypeException("Constant " + m_name + " is not a string constant");
    }

    private NetlistConstant(String name, int type, Object value) {
        if (name == null || value == null)
            throw new NullPointerException("Null constant name or value");
        m_name = name;
        m_type = type;
        m_value = value;
    }

    public String getName() { return m_name; }

    /** @return a String, an Integer or an HdlVector */
    public Object getValue() { return m_value; }

    public Object getNextGenerationObject(String id) {
        return null;
    }

    /**
     * Loads the constant from its CONSTANT section or saves it as CONSTANT section into the parent section.
     */
    public void serialize(UserDataInterface udi, byte direction, SharedObjectsInterface objBase) throws Exception {
        if (1 == direction) {
            m_name = udi.get_data();
            String value = udi.get_data_by_path("value");
            if (value == null)
                value = "";
            String type = udi.get_data_by_path("type");
            m_type = TYPES[2].equalsIgnoreCase(type) ? 2 : TYPES[3].equalsIgnoreCase(type) ? 3 : 1;
            if (m_type == 2)
                m_value = Integer.valueOf(value.trim());
            else if (m_type == 3)
                m_value = new HdlVector(value, 3, Integer.parseInt(udi.get_data_by_path("width").trim()));
            else
                m_value = value;
        } else {
            UserDataInterface section = udi.get_section_by_path("CONSTANT " + m_name);
            section.add_child_data("type", TYPES[m_type]);
            section.add_child_data("value", m_value.toString());
            if (m_type == 3)
                section.add_child_data("width", String.valueOf(((HdlVector) m_value).m_nBits));
        }
    }

    /** Constants are equal when their names are. */
    public boolean equals(Object o) {
        return o instanceof NetlistConstant && m_name != null && m_name.equals(((NetlistConstant) o).m_name);
    }

    public int hashCode() {
        return m_name == null ? 0 : m_name.hashCode();
    }
}
