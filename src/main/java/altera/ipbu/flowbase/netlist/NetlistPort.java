package altera.ipbu.flowbase.netlist;

import altera.ipbu.flowbase.ObjectFactoryInterface;
import altera.ipbu.flowbase.SharedObjectsInterface;
import altera.ipbu.flowbase.StaticValues;
import altera.ipbu.flowbase.exceptions.NetlistInvalidTypeException;
import altera.ipbu.flowbase.exceptions.NetlistInvalidWidthException;
import altera.ipbu.flowbase.flowmanager.UserDataInterface;

/**
 * A port of the variation: name, direction (1 input, 2 output, 3 bidirectional), width or
 * [high..low] range, default value, inverted flag, connect port name and description.
 * In the wizard data it is <code>PORT name { direction = input|output|bidir; width = n }</code>
 * (or <code>high</code> and <code>low</code> instead of <code>width</code>) with the optional entries
 * default_value, inverted, connect_port, description, pulled_out, grounded, pulled_up and sopc_name.
 */
public class NetlistPort implements ObjectFactoryInterface, NetlistSerializeInterface {
    // direction names by type code, as written to the wizard data and shown in the summary
    private static final String[] DIRECTIONS = {null, "input", "output", "bidir"};

    private String m_name = null;
    private int m_type = 0;
    private int m_high = 0;
    private int m_low = 0;
    private boolean m_bAlignment = false;
    private String m_defaultValue = null;
    private boolean m_bInverted = false;
    private String m_connectPortName = null;
    private String m_description = null;
    private boolean m_bPulledOut = true;
    private boolean m_bGrounded = false;
    private boolean m_bPulledUp = false;
    private String m_sopcName = null;

    public NetlistPort() {
    }

    public NetlistPort(String name, int type, int width)
        throws NetlistInvalidTypeException, NetlistInvalidWidthException {
        this(name, type, width, null);
    }

    public NetlistPort(String name, int type, int width, String defaultValue)
        throws NetlistInvalidTypeException, NetlistInvalidWidthException {
        this(name, type, width, defaultValue, false, null, null);
    }

    public NetlistPort(String name, int type, int high, int low, String defaultValue)
        throws NetlistInvalidTypeException, NetlistInvalidWidthException {
        this(name, type, high, low, defaultValue, false, null, null);
    }

    /**
     * A port of the given width, with the range [width-1..0].
     */
    public NetlistPort(String name, int type, int width, String defaultValue, boolean inverted,
                       String connectPortName, String description)
        throws NetlistInvalidTypeException, NetlistInvalidWidthException {
        this(name, type, width - 1, 0, defaultValue, inverted, connectPortName, description);
        m_bAlignment = false;
    }

    /**
     * A port with the explicit range [high..low] (an alignment port).
     * @throws NetlistInvalidTypeException when type is not 1, 2 or 3
     * @throws NetlistInvalidWidthException when the range is not legal
     */
    public NetlistPort(String name, int type, int high, int low, String defaultValue, boolean inverted,
                       String connectPortName, String description)
        throws NetlistInvalidTypeException, NetlistInvalidWidthException {
        m_name = name;
        m_type = type;
        m_high = high;
        m_low = low;
        m_bAlignment = true;
        m_defaultValue = defaultValue;
        m_bInverted = inverted;
        m_connectPortName = connectPortName;
        m_description = description;
        check();
    }

    private void check() throws NetlistInvalidTypeException, NetlistInvalidWidthException {
        if (m_name == null || m_name.length() < 1)
            throw new NullPointerException("Port name is null or empty");
        if (m_type < 1 || m_type > 3)
            throw new NetlistInvalidTypeException("Invalid direction " + m_type + " for port " + m_name);
        if (m_low < 0 || m_high < m_low)
            throw new NetlistInvalidWidthException("Invalid width [" + m_high + ".." + m_low + "] for port " + m_name);
    }

    public String getName() { return m_name; }

    /** @return 1 input, 2 output, 3 bidirectional */
    public int getType() { return m_type; }

    public int getWidth() { return m_high - m_low + 1; }

    public int getHighWidth() { return m_high; }

    public int getLowWidth() { return m_low; }

    /** @return true when the port was given by an explicit [high..low] range */
    public boolean isAlignmentPort() { return m_bAlignment; }

    public String getDefaultValue() { return m_defaultValue; }

    public boolean isInverted() { return m_bInverted; }

    /** @return the name of the top-level port this port connects to; the port's own name when none is set */
    public String getConnectPortName() {
        return m_connectPortName != null && m_connectPortName.length() > 0 ? m_connectPortName : m_name;
    }

    public String getDescription() { return m_description; }

    /** @return true when the port appears on the top level of the variation */
    public boolean isPulledOut() { return m_bPulledOut; }

    /** @return true when the unused input is tied low */
    public boolean isGrounded() { return m_bGrounded; }

    /** @return true when the unused input is tied high */
    public boolean isPulledUp() { return m_bPulledUp; }

    /** @return "input", "output" or "bidir" */
    public String getTypeAsString() { return DIRECTIONS[m_type]; }

    /** @return "input", "output" or "inout" */
    public String getTypeAsSOPCBuilderString() { return m_type == 3 ? "inout" : DIRECTIONS[m_type]; }

    public String getSOPCName() { return m_sopcName; }

    /** @return the name, followed by the range for a bus */
    public String toString() {
        return getWidth() > 1 ? m_name + "[" + m_high + ".." + m_low + "]" : m_name;
    }

    public Object getNextGenerationObject(String id) {
        return null;
    }

    /**
     * Loads the port from its own section or saves it as PORT section into the parent section.
     */
    public void serialize(UserDataInterface udi, byte direction, SharedObjectsInterface objBase) throws Exception {
        if (1 == direction) {
            m_name = udi.get_data();
            String dir = udi.get_data_by_path("direction");
            m_type = "inout".equalsIgnoreCase(dir) ? 3 : 0;
            for (int i = 1; i < DIRECTIONS.length; i++)
                if (DIRECTIONS[i].equalsIgnoreCase(dir))
                    m_type = i;
            String width = udi.get_data_by_path("width");
            m_bAlignment = width == null && udi.get_data_by_path("high") != null;
            m_high = m_bAlignment ? StaticValues.getInteger(udi.get_data_by_path("high"), 0) : StaticValues.getInteger(width, 1) - 1;
            m_low = m_bAlignment ? StaticValues.getInteger(udi.get_data_by_path("low"), 0) : 0;
            m_defaultValue = udi.get_data_by_path("default_value");
            m_bInverted = StaticValues.getBoolean(udi.get_data_by_path("inverted"), false);
            m_connectPortName = udi.get_data_by_path("connect_port");
            m_description = udi.get_data_by_path("description");
            m_bPulledOut = StaticValues.getBoolean(udi.get_data_by_path("pulled_out"), true);
            m_bGrounded = StaticValues.getBoolean(udi.get_data_by_path("grounded"), false);
            m_bPulledUp = StaticValues.getBoolean(udi.get_data_by_path("pulled_up"), false);
            m_sopcName = udi.get_data_by_path("sopc_name");
            check();
        } else {
            UserDataInterface section = udi.get_section_by_path("PORT " + m_name);
            section.add_child_data("direction", DIRECTIONS[m_type]);
            if (m_bAlignment) {
                section.add_child_data("high", String.valueOf(m_high));
                section.add_child_data("low", String.valueOf(m_low));
            } else {
                section.add_child_data("width", String.valueOf(getWidth()));
            }
            put(section, "default_value", m_defaultValue);
            section.add_child_data("inverted", m_bInverted ? "1" : "0");
            put(section, "connect_port", m_connectPortName);
            put(section, "description", m_description);
            section.add_child_data("pulled_out", m_bPulledOut ? "1" : "0");
            section.add_child_data("grounded", m_bGrounded ? "1" : "0");
            section.add_child_data("pulled_up", m_bPulledUp ? "1" : "0");
            put(section, "sopc_name", m_sopcName);
        }
    }

    private static void put(UserDataInterface section, String key, String value) {
        if (value != null)
            section.add_child_data(key, value);
    }

    /** Ports are equal when their names are. */
    public boolean equals(Object o) {
        return o instanceof NetlistPort && m_name != null && m_name.equals(((NetlistPort) o).m_name);
    }

    public int hashCode() {
        return m_name == null ? 0 : m_name.hashCode();
    }
}
