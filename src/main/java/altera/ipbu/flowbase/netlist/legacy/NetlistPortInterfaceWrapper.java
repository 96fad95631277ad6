package altera.ipbu.flowbase.netlist.legacy;

import altera.ipbu.flowbase.SharedObjectsInterface;
import altera.ipbu.flowbase.exceptions.EntryNotFoundException;
import altera.ipbu.flowbase.netlist.NetlistListener;
import altera.ipbu.flowbase.netlist.NetlistPort;
import altera.ipbu.flowbase.netlist.NetlistPortInterface;

import java.util.Vector;

/**
 * Delegates to a wrapped port section. The direction filters work on {@link #getPorts()},
 * so subclasses that hold the ports themselves inherit them.
 */
public class NetlistPortInterfaceWrapper implements NetlistPortInterface {
    private NetlistPortInterface m_source;

    /**
     * @param source the port section to wrap, may be null for subclasses
     */
    public NetlistPortInterfaceWrapper(NetlistPortInterface source) {
        m_source = source;
    }

    public NetlistPort[] getPorts() {
        return m_source.getPorts();
    }

    public NetlistPort getPort(String name) throws EntryNotFoundException {
        return m_source.getPort(name);
    }

    public NetlistPort[] getInputPorts() {
        return getPortsOfType(1);
    }

    public NetlistPort[] getOutputPorts() {
        return getPortsOfType(2);
    }

    public NetlistPort[] getBidirPorts() {
        return getPortsOfType(3);
    }

    // the ports of one direction, null when there are none
    private NetlistPort[] getPortsOfType(int type) {
        NetlistPort[] ports = getPorts();
        Vector list = new Vector();
        for (int i = 0; ports != null && i < ports.length; i++)
            if (ports[i].getType() == type)
                list.add(ports[i]);
        return list.isEmpty() ? null : (NetlistPort[]) list.toArray(new NetlistPort[list.size()]);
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
        return "NetlistPortInterface".equals(id) ? this : m_source.getNextGenerationObject(id);
    }

    public void setSharedObjects(SharedObjectsInterface objBase) {
        m_source.setSharedObjects(objBase);
    }
}
