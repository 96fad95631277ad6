package altera.ipbu.flowbase.netlist.model;

import altera.ipbu.flowbase.MessageItem;
import altera.ipbu.flowbase.ObjectFactoryInterface;
import altera.ipbu.flowbase.exceptions.EntryNotFoundException;
import altera.ipbu.flowbase.netlist.NetlistBaseLibraryInterface;
import altera.ipbu.flowbase.netlist.NetlistConstant;
import altera.ipbu.flowbase.netlist.NetlistConstantInterface;
import altera.ipbu.flowbase.netlist.NetlistFile;
import altera.ipbu.flowbase.netlist.NetlistFileInterface;
import altera.ipbu.flowbase.netlist.NetlistInterface;
import altera.ipbu.flowbase.netlist.NetlistPort;
import altera.ipbu.flowbase.netlist.NetlistPortInterface;
import altera.ipbu.flowbase.netlist.NetlistPrivate;
import altera.ipbu.flowbase.netlist.NetlistPrivateInterface;
import altera.ipbu.flowbase.netlist.NetlistSerializeInterface;

import java.util.Vector;

/**
 * The model view of the netlist for plugins: the netlist, the model's private namespace,
 * the port, constant, file and library sections, and a list of validation messages.
 * A subclass loads the netlist in {@link #serialize} and fills the protected fields.
 */
public abstract class ModelBaseClass implements ObjectFactoryInterface, NetlistSerializeInterface {
    protected NetlistInterface m_netlist = null;
    protected NetlistPrivateInterface m_baseModelPrivates = null;
    protected NetlistPortInterface m_baseModelPorts = null;
    protected NetlistConstantInterface m_baseModelConstants = null;
    protected NetlistFileInterface m_baseModelFiles = null;
    protected NetlistBaseLibraryInterface m_baseModelLibraries = null;
    /** The validation messages (MessageItem) shown in the wizard's message window. */
    protected Vector m_messages = new Vector(5);
    private Vector m_modelListeners = new Vector(2);

    public Object getNextGenerationObject(String id) {
        return "ModelBaseClass".equals(id) ? this : null;
    }

    /** @return the core/entity name */
    public abstract String getModuleName();

    public NetlistInterface getNetlist() {
        return m_netlist;
    }

    /** @return the privates of the model's namespace, null when there are none */
    public NetlistPrivate[] getPrivates() {
        return m_baseModelPrivates.getPrivates();
    }

    /**
     * @return the private of the model's namespace with that name
     * @throws EntryNotFoundException when there is no such private
     */
    public NetlistPrivate getPrivate(String name) throws EntryNotFoundException {
        return m_baseModelPrivates.getPrivate(name);
    }

    public NetlistPort[] getPorts() {
        return m_baseModelPorts.getPorts();
    }

    /** @return the constants, null when there are none */
    public NetlistConstant[] getConstants() {
        return m_baseModelConstants.getConstants();
    }

    /** @return the files, null when there are none */
    public NetlistFile[] getFiles() {
        return m_baseModelFiles.getFiles();
    }

    public int getNumberOfMessages() {
        return m_messages.size();
    }

    public MessageItem[] getMessages() {
        return (MessageItem[]) m_messages.toArray(new MessageItem[m_messages.size()]);
    }

    public void addModelListener(ModelListener listener) {
        if (!m_modelListeners.contains(listener))
            m_modelListeners.add(listener);
    }

    /** Calls modelUpdated on every model listener. */
    protected void notifyListener() {
        for (int i = 0; i < m_modelListeners.size(); i++)
            ((ModelListener) m_modelListeners.get(i)).modelUpdated(this);
    }

    /**
     * Called before the wizard state is saved, so that the model can bring its state up to date.
     */
    public void onCompletion() throws Exception {
    }
}
