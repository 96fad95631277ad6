package altera.ipbu.flowbase.netlist;

import altera.ipbu.flowbase.SharedObjectsInterface;
import altera.ipbu.flowbase.flowmanager.UserDataInterface;

/**
 * An object that loads itself from and saves itself to the wizard data.
 */
public interface NetlistSerializeInterface {
    /**
     * Loads or saves the object.
     * @param udi direction 1: the object's own section to read; any other direction: the parent section to write into
     * @param direction 1 loads, any other value saves
     * @param objBase the shared objects
     * @throws Exception when the data is not valid for the object
     */
    public void serialize(UserDataInterface udi, byte direction, SharedObjectsInterface objBase) throws Exception;
}
