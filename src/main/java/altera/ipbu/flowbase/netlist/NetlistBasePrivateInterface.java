package altera.ipbu.flowbase.netlist;

import altera.ipbu.flowbase.exceptions.EntryNotFoundException;

/**
 * One namespace of privates, the least a private section named by a class value must offer.
 */
public interface NetlistBasePrivateInterface extends NetlistBaseInterface, NetlistSerializeInterface {
    /** @return the namespace id */
    public String getID();

    /**
     * @param name the private's name
     * @return the private with that name
     * @throws EntryNotFoundException when there is no such private
     */
    public NetlistPrivate getPrivate(String name) throws EntryNotFoundException;

    /** @return all privates of the namespace, null when it is empty */
    public NetlistPrivate[] getPrivates();
}
