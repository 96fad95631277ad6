package altera.ipbu.flowbase.netlist.model;

/**
 * Receives the change notifications of the model.
 */
public interface ModelListener {
    /**
     * Called after the model, or a netlist section it listens to, changed.
     * @param model the model that changed
     */
    public void modelUpdated(ModelBaseClass model);
}
