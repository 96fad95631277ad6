package altera.ipbu.flowbase.netlist.legacy;

import altera.ipbu.flowbase.exceptions.EntryNotFoundException;
import altera.ipbu.flowbase.exceptions.NetlistInvalidTypeException;
import altera.ipbu.flowbase.netlist.NetlistPrivate;
import altera.ipbu.flowbase.netlist.NetlistPrivateInterface;

/**
 * A modifiable namespace of privates. Every change notifies the listeners.
 */
public interface NetlistWriteablePrivateInterface extends NetlistPrivateInterface {
    /** Replaces the private of the same name in place, or appends it. */
    public void addModifyPrivate(NetlistPrivate p);

    /** Adds or replaces a string private. */
    public void addPrivate(String name, String value);

    /**
     * @throws NetlistInvalidTypeException when the private is not a string private
     * @throws EntryNotFoundException when there is no such private
     */
    public void modifyPrivate(String name, String value) throws NetlistInvalidTypeException, EntryNotFoundException;

    /**
     * @throws NetlistInvalidTypeException when the private is not a boolean private
     * @throws EntryNotFoundException when there is no such private
     */
    public void modifyPrivate(String name, boolean value) throws NetlistInvalidTypeException, EntryNotFoundException;

    /**
     * @throws NetlistInvalidTypeException when the private is not an integer private
     * @throws EntryNotFoundException when there is no such private
     */
    public void modifyPrivate(String name, int value) throws NetlistInvalidTypeException, EntryNotFoundException;
}
