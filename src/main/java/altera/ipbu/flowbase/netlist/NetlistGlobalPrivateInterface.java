package altera.ipbu.flowbase.netlist;

/**
 * The PRIVATES section: the global privates plus one namespace per plugin.
 */
public interface NetlistGlobalPrivateInterface extends NetlistPrivateInterface {
    /**
     * @param pluginId the namespace id
     * @return the namespace with that id, created when it does not exist yet
     */
    public NetlistPrivateInterface getPluginPrivateSection(String pluginId);
}
