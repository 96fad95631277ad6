/*
 * Wraps a file section and passes each call to it unchanged. The only exception is a lookup by the
 * id "NetlistFileInterface", which yields the wrapper itself.
 */
package altera.ipbu.flowbase.netlist.legacy;

import altera.ipbu.flowbase.SharedObjectsInterface;
import altera.ipbu.flowbase.netlist.NetlistFile;
import altera.ipbu.flowbase.netlist.NetlistFileInterface;
import altera.ipbu.flowbase.netlist.NetlistListener;

/**
 * Delegates to a wrapped file section.
 */
public class NetlistFileInterfaceWrapper implements NetlistFileInterface {
    /**
     * The target of every delegating call. A subclass that passes null must override each method
     * it uses, because each of them dereferences this field.
     */
    private NetlistFileInterface m_source;

    /**
     * @param source the file section to wrap, may be null for subclasses
     */
    public NetlistFileInterfaceWrapper(NetlistFileInterface source) {
        m_source = source;
    }

    public NetlistFile[] getFiles() {
        return m_source.getFiles();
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
        // Answering its own id keeps the wrapper in front; other ids go to the wrapped section.
        return "NetlistFileInterface".equals(id) ? this : m_source.getNextGenerationObject(id);
    }

    public void setSharedObjects(SharedObjectsInterface objBase) {
        m_source.setSharedObjects(objBase);
    }
}
