package altera.ipbu.flowbase.netlist;

import altera.ipbu.flowbase.ObjectFactoryInterface;
import altera.ipbu.flowbase.SharedAccessInterface;

/**
 * Common type of every part of the netlist (the root and its sections).
 * It is what a {@link NetlistListener} is notified with when that part changes.
 */
public interface NetlistBaseInterface extends ObjectFactoryInterface, SharedAccessInterface {
    /**
     * Registers a listener that is notified whenever this part of the netlist changes.
     * @param listener the listener to add
     */
    public void addListener(NetlistListener listener);

    /** Keeps the content of this part under the key, for restore. */
    public void archive(Object key);

    /** Brings back the content kept under the key. */
    public void restore(Object key);
}
