/*
 * Keeps a boolean private as the text "1" or "0", using NetlistPrivate for the name, value and
 * flag storage and for serialization. After a load it rewrites the text it read into one of those
 * two digits.
 */
package altera.ipbu.flowbase.netlist;

import altera.ipbu.flowbase.SharedObjectsInterface;
import altera.ipbu.flowbase.StaticValues;
import altera.ipbu.flowbase.flowmanager.UserDataInterface;

/**
 * A boolean private (type 2); its value is "1" or "0".
 */
public class NetlistBooleanPrivate extends NetlistPrivate {

    public NetlistBooleanPrivate() {
    }

    public NetlistBooleanPrivate(String name, boolean value) {
        this(name, value, (short) 0);
    }

    /**
     * @param flags flag bit 1 marks a temporary private that is not saved
     */
    public NetlistBooleanPrivate(String name, boolean value, short flags) {
        super(name, value ? "1" : "0");
        m_flags = flags;
    }

    public NetlistBooleanPrivate(NetlistBooleanPrivate original, boolean value) {
        // Keeps the original's flags, so a temporary private (flag bit 1) stays temporary in the
        // copy.
        this(original.getName(), value, original.m_flags);
    }

    public int getType() { return 2; }

    public void serialize(UserDataInterface udi, byte direction, SharedObjectsInterface objBase) throws Exception {
        super.serialize(udi, direction, objBase);
        // Direction 1 is a load, and any text that getBoolean does not turn into true is kept as
        // "0".
        if (1 == direction)
            m_value = StaticValues.getBoolean(m_value, false) ? "1" : "0";
    }
}
