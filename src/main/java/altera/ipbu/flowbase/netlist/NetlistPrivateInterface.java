package altera.ipbu.flowbase.netlist;

/**
 * One namespace of named, typed privates with value look-ups.
 */
public interface NetlistPrivateInterface extends NetlistBasePrivateInterface {
    /** @return the value of the private, or defaultValue when it does not exist */
    public String getValue(String name, String defaultValue);

    /** @return the value of the private, or defaultValue when it does not exist */
    public String getStringValue(String name, String defaultValue);

    /** @return the value of the private read as a flag, or defaultValue when it does not exist */
    public boolean getBooleanValue(String name, boolean defaultValue);
}
