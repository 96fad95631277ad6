package altera.ipbu.flowbase.netlist;

/**
 * The root of the netlist: the module name and the five sections.
 */
public interface NetlistInterface extends NetlistBaseInterface, NetlistSerializeInterface {
    /** @return the core/entity name (the active_core value), may be null */
    public String getModuleName();

    /** @return the PRIVATES section */
    public NetlistGlobalPrivateInterface getPrivateSection();

    /** @return the PORTS section */
    public NetlistPortInterface getPortSection();

    /** @return the CONSTANTS section */
    public NetlistConstantInterface getConstantSection();

    /** @return the FILES section */
    public NetlistFileInterface getFileSection();

    /** @return the LIBRARIES section */
    public NetlistBaseLibraryInterface getLibrarySection();
}
