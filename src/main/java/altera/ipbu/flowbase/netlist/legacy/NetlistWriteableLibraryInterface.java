/*
 * Extends the library list interface with removal of every library and with serialization through
 * NetlistSerializeInterface.
 */
package altera.ipbu.flowbase.netlist.legacy;

import altera.ipbu.flowbase.netlist.NetlistBaseLibraryInterface;
import altera.ipbu.flowbase.netlist.NetlistSerializeInterface;

/**
 * The modifiable library list.
 */
public interface NetlistWriteableLibraryInterface extends NetlistBaseLibraryInterface, NetlistSerializeInterface {
    public void removeAllLibraries();
}
