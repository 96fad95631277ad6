package altera.ipbu.flowbase.netlist.legacy;

import altera.ipbu.flowbase.netlist.NetlistPortInterface;
import altera.ipbu.flowbase.netlist.NetlistSerializeInterface;

/**
 * The modifiable port list.
 */
public interface NetlistWriteablePortInterface extends NetlistPortInterface, NetlistSerializeInterface {
    /** Switches the change notification on or off. */
    public void enableNotification(boolean enable);

    /** Notifies the listeners, when notification is enabled. */
    public void notifyListener();

    public void removeAllPorts();
}
