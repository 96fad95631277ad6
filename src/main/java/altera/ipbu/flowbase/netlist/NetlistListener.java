package altera.ipbu.flowbase.netlist;

import altera.ipbu.flowbase.BaseListener;

/**
 * Receives the change notifications of the netlist and its sections,
 * while its isActiveListener() is true.
 */
public interface NetlistListener extends BaseListener {
    /**
     * Called after a part of the netlist changed.
     * @param changed the netlist part that changed
     */
    public void netlistNotification(NetlistBaseInterface changed);
}
