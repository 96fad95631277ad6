package altera.ipbu.flowbase.netlist;

/**
 * The files that make up the variation.
 */
public interface NetlistFileInterface extends NetlistBaseInterface {
    /** @return all files, null when there are none */
    public NetlistFile[] getFiles();
}
