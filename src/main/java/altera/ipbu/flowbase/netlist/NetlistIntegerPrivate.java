/*
 * Keeps an integer private as decimal text in NetlistPrivate. After a load it replaces the text it
 * read with the int that StaticValues.getInteger returns, passing 0 as the fallback.
 */
package altera.ipbu.flowbase.netlist;

import altera.ipbu.flowbase.SharedObjectsInterface;
import altera.ipbu.flowbase.StaticValues;
import altera.ipbu.flowbase.flowmanager.UserDataInterface;

/**
 * An integer private (type 3).
 */
public class NetlistIntegerPrivate extends NetlistPrivate {

    public NetlistIntegerPrivate() {
    }

    public NetlistIntegerPrivate(String name, int value) {
        super(name, String.valueOf(value));
    }

    public NetlistIntegerPrivate(NetlistIntegerPrivate original, int value) {
        // The name and value constructor does not set flags, so they are copied from the original
        // afterwards.
        this(original.getName(), value);
        m_flags = original.m_flags;
    }

    public int getType() { return 3; }

    public void serialize(UserDataInterface udi, byte direction, SharedObjectsInterface objBase) throws Exception {
        super.serialize(udi, direction, objBase);
        // String.valueOf(int) gives the plain decimal form, so later readers of m_value see the
        // same text for the same number.
        if (1 == direction)
            m_value = String.valueOf(StaticValues.getInteger(m_value, 0));
    }
}
