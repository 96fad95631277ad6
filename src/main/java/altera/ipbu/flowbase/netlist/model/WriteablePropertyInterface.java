package altera.ipbu.flowbase.netlist.model;

/**
 * A property (a private) whose value can be changed in place.
 */
public interface WriteablePropertyInterface {
    /**
     * @param value the new value
     * @throws Exception when the value is not legal for the property
     */
    public void setValue(String value) throws Exception;
}
