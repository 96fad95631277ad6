package altera.ipbu.flowbase.netlist;

/**
 * The ordered list of HDL constants (generics/parameters) of the variation.
 */
public interface NetlistConstantInterface extends NetlistBaseInterface {
    /** @return all constants, null when there are none */
    public NetlistConstant[] getConstants();
}
