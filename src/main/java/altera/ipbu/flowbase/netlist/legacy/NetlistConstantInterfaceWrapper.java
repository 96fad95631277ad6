/*
 * Wraps a constant section and passes each call to it unchanged. The only exception is a lookup by
 * the id "NetlistConstantInterface", which yields the wrapper itself.
 */
package altera.ipbu.flowbase.netlist.legacy;

import altera.ipbu.flowbase.SharedObjectsInterface;
import altera.ipbu.flowbase.netlist.NetlistConstant;
import altera.ipbu.flowbase.netlist.NetlistConstantInterface;
import altera.ipbu.flowbase.netlist.NetlistListener;

/**
 * Delegates to a wrapped constant section.
 */
public class NetlistConstantInterfaceWrapper implements NetlistConstantInterface {
    /**
     * The target of every delegating call. A subclass that passes null must override each method
     * it uses, because each of them dereferences this field.
     */
    private NetlistConstantInterface m_source;

    /**
     * @param source the constant section to wrap, may be null for subclasses
     */
    public NetlistConstantInterfaceWrapper(NetlistConstantInterface source) {
        m_source = source;
    }

    public NetlistConstant[] getConstants() {
        return m_source.getConstants();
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

    public Object getNextGenerationObject(String id) {
        // Answering its own id keeps the wrapper and its overrides in front; other ids go to the
        // wrapped section.
        return "NetlistConstantInterface".equals(id) ? this : m_source.getNextGenerationObject(id);
    }

    public void setSharedObjects(SharedObjectsInterface objBase) {
        m_source.setSharedObjects(objBase);
    }
}
