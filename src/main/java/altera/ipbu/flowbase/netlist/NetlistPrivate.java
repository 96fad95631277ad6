package altera.ipbu.flowbase.netlist;

import altera.ipbu.flowbase.ObjectFactoryInterface;
import altera.ipbu.flowbase.SharedObjectsInterface;
import altera.ipbu.flowbase.exceptions.NetlistInvalidTypeException;
import altera.ipbu.flowbase.flowmanager.UserDataInterface;

/**
 * A named string-valued parameter ("private") of the variation.
 * In the wizard data it is <code>PRIVATE name { value = ...; type = string|boolean|integer }</code>.
 */
public class NetlistPrivate implements Cloneable, ObjectFactoryInterface, NetlistSerializeInterface {
    // type names by type code: 1 string, 2 boolean, 3 integer
    private static final String[] TYPES = {null, "string", "boolean", "integer"};

    protected String m_name = null;
    protected String m_value = null;
    // flag bit 1: temporary, the private is not saved
    protected short m_flags = 0;

    public NetlistPrivate() {
    }

    public NetlistPrivate(String name, String value) {
        m_name = name;
        m_value = value;
    }

    /**
     * Copies a string private with a new value.
     * @throws NetlistInvalidTypeException when the original is not a string private
     */
    public NetlistPrivate(NetlistPrivate original, String value) throws NetlistInvalidTypeException {
        if (original.getType() != 1)
            throw new NetlistInvalidTypeException("Private " + original.getName() + " is not a String private");
        m_name = original.m_name;
        m_flags = original.m_flags;
        m_value = value;
    }

    /**
     * @param type the type value of a PRIVATE section, may be null
     * @return 2 for "boolean", 3 for "integer", 1 (string) otherwise
     */
    public static int getPrivateType(String type) {
        for (int i = 2; i < TYPES.length; i++)
            if (TYPES[i].equalsIgnoreCase(type))
                return i;
        return 1;
    }

    public String getName() { return m_name; }

    public String getValue() { return m_value; }

    /** @return 1 string, 2 boolean, 3 integer */
    public int getType() { return 1; }

    /** @return true when the private is runtime-only and not saved */
    public boolean isTemporary() { return (m_flags & 1) != 0; }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public Object getNextGenerationObject(String id) {
        return null;
    }

    /**
     * Loads the private from its PRIVATE section or saves it as PRIVATE section into the parent section.
     */
    public void serialize(UserDataInterface udi, byte direction, SharedObjectsInterface objBase) throws Exception {
        if (1 == direction) {
            m_name = udi.get_data();
            m_value = udi.get_data_by_path("value");
        } else {
            UserDataInterface section = udi.get_section_by_path("PRIVATE " + m_name);
            section.add_child_data("type", TYPES[getType()]);
            if (m_value != null)
                section.add_child_data("value", m_value);
        }
    }

    /** Privates are equal when their names are. */
    public boolean equals(Object o) {
        return o instanceof NetlistPrivate && m_name != null && m_name.equals(((NetlistPrivate) o).m_name);
    }

    public int hashCode() {
        return m_name == null ? 0 : m_name.hashCode();
    }
}
