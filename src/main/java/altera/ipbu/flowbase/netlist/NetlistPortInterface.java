package altera.ipbu.flowbase.netlist;

import altera.ipbu.flowbase.exceptions.EntryNotFoundException;

/**
 * The ordered port list of the netlist.
 */
public interface NetlistPortInterface extends NetlistBaseInterface {
    /** @return all ports */
    public NetlistPort[] getPorts();

    /**
     * @param name the port name
     * @return the port with that name
     * @throws EntryNotFoundException when there is no such port
     */
    public NetlistPort getPort(String name) throws EntryNotFoundException;

    /** @return the input ports, null when there are none */
    public NetlistPort[] getInputPorts();

    /** @return the output ports, null when there are none */
    public NetlistPort[] getOutputPorts();

    /** @return the bidirectional ports, null when there are none */
    public NetlistPort[] getBidirPorts();
}
