package altera.ipbu.flowbase.netlist.legacy;

import altera.ipbu.flowbase.exceptions.NetlistInvalidTypeException;
import altera.ipbu.flowbase.netlist.NetlistFileInterface;
import altera.ipbu.flowbase.netlist.NetlistSerializeInterface;

/**
 * The modifiable file list; the use and location codes are those of NetlistFile.
 */
public interface NetlistWriteableFileInterface extends NetlistFileInterface, NetlistSerializeInterface {
    /** Adds an AHDL file (type 3). */
    public void addAHDLFile(String name, int use, int location) throws NetlistInvalidTypeException;

    /** Adds a Verilog file (type 2). */
    public void addVerilogFile(String name, int use, int location) throws NetlistInvalidTypeException;

    /** Adds a VHDL file (type 1). */
    public void addVHDLFile(String name, int use, int location) throws NetlistInvalidTypeException;
}
