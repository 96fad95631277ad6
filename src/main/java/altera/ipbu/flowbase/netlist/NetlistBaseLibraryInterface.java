package altera.ipbu.flowbase.netlist;

/**
 * The HDL libraries and packages the variation uses.
 */
public interface NetlistBaseLibraryInterface extends NetlistBaseInterface {
}
