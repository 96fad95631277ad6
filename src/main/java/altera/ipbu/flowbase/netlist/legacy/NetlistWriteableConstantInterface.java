package altera.ipbu.flowbase.netlist.legacy;

import altera.ipbu.flowbase.netlist.NetlistConstantInterface;
import altera.ipbu.flowbase.netlist.NetlistSerializeInterface;

/**
 * The modifiable constant list.
 */
public interface NetlistWriteableConstantInterface extends NetlistConstantInterface, NetlistSerializeInterface {
    /** Switches the change notification on or off. */
    public void enableNotification(boolean enable);

    /** Notifies the listeners, when notification is enabled. */
    public void notifyListener();

    public void removeAllConstants();
}
