/*
 * Adds typed value lookups on top of a basic private section and forwards every other call to it.
 * getValue, getStringValue and getBooleanValue all reach the private through getPrivate, so a
 * subclass that overrides getPrivate changes all three lookups at once.
 */
package altera.ipbu.flowbase.netlist.legacy;

import altera.ipbu.flowbase.SharedObjectsInterface;
import altera.ipbu.flowbase.StaticValues;
import altera.ipbu.flowbase.exceptions.EntryNotFoundException;
import altera.ipbu.flowbase.flowmanager.UserDataInterface;
import altera.ipbu.flowbase.netlist.NetlistBasePrivateInterface;
import altera.ipbu.flowbase.netlist.NetlistListener;
import altera.ipbu.flowbase.netlist.NetlistPrivate;
import altera.ipbu.flowbase.netlist.NetlistPrivateInterface;

/**
 * Gives a NetlistBasePrivateInterface the full NetlistPrivateInterface by delegating to it.
 * The value look-ups go through {@link #getPrivate(String)}, so subclasses that hold the
 * privates themselves inherit them.
 */
public class NetlistPrivateInterfaceWrapper implements NetlistPrivateInterface {
    /**
     * Set by the constructor or by setSource. Each delegating method dereferences it, so it must
     * be non-null unless a subclass overrides the methods it uses.
     */
    private NetlistBasePrivateInterface m_source;

    /**
     * @param source the private section to wrap, may be null for subclasses
     */
    public NetlistPrivateInterfaceWrapper(NetlistBasePrivateInterface source) {
        m_source = source;
    }

    /** Sets the wrapped private section. */
    protected void setSource(NetlistBasePrivateInterface source) {
        // Lets a subclass that passed null to the constructor attach its section later.
        m_source = source;
    }

    public String getValue(String name, String defaultValue) {
        // Any exception from the lookup, including EntryNotFoundException, yields defaultValue. A
        // private that exists but holds a null value returns null, not the default.
        try {
            return getPrivate(name).getValue();
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public String getStringValue(String name, String defaultValue) {
        return getValue(name, defaultValue);
    }

    public boolean getBooleanValue(String name, boolean defaultValue) {
        // The inner lookup uses null as its default, so a missing private reaches
        // StaticValues.getBoolean as null, and that call chooses between the text and
        // defaultValue.
        return StaticValues.getBoolean(getValue(name, null), defaultValue);
    }

    public String getID() {
        return m_source.getID();
    }

    public NetlistPrivate getPrivate(String name) throws EntryNotFoundException {
        return m_source.getPrivate(name);
    }

    public NetlistPrivate[] getPrivates() {
        return m_source.getPrivates();
    }

    public void addListener(NetlistListener listener) {
        m_source.addListener(listener);
    }

    public void archive(Object key) {
        m_source.archive(key);
    }

    public void restore(Object key) {
        m_source.restore(key);
    }

    public void serialize(UserDataInterface udi, byte direction, SharedObjectsInterface objBase) throws Exception {
        m_source.serialize(udi, direction, objBase);
    }

    public Object getNextGenerationObject(String id) {
        // Answers its own interface id with this wrapper; other ids go to the wrapped section.
        return "NetlistPrivateInterface".equals(id) ? this : m_source.getNextGenerationObject(id);
    }

    public void setSharedObjects(SharedObjectsInterface objBase) {
        m_source.setSharedObjects(objBase);
    }
}
