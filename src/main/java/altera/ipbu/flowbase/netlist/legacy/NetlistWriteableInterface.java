package altera.ipbu.flowbase.netlist.legacy;

import altera.ipbu.flowbase.netlist.NetlistInterface;

/**
 * The modifiable netlist root.
 */
public interface NetlistWriteableInterface extends NetlistInterface {
    /**
     * Sets the core/entity name and notifies the listeners when it changed.
     * @param name the module name
     * @throws Exception when the name can't be set
     */
    public void setModuleName(String name) throws Exception;
}
