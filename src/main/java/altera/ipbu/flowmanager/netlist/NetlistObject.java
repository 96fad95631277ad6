package altera.ipbu.flowmanager.netlist;

import altera.ipbu.flowbase.FlowConstants;
import altera.ipbu.flowbase.SharedObjectsInterface;
import altera.ipbu.flowbase.StaticValues;
import altera.ipbu.flowbase.exceptions.NetlistInvalidTypeException;
import altera.ipbu.flowbase.flowmanager.UserDataInterface;
import altera.ipbu.flowbase.netlist.NetlistBaseLibraryInterface;
import altera.ipbu.flowbase.netlist.NetlistConstantInterface;
import altera.ipbu.flowbase.netlist.NetlistFileInterface;
import altera.ipbu.flowbase.netlist.NetlistGlobalPrivateInterface;
import altera.ipbu.flowbase.netlist.NetlistListener;
import altera.ipbu.flowbase.netlist.NetlistPortInterface;
import altera.ipbu.flowbase.netlist.NetlistSerializeInterface;
import altera.ipbu.flowbase.netlist.legacy.NetlistWriteableInterface;

import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Holds the five netlist sections and the module name, and tells registered listeners when the
 * module name or its archive state changes.
 */
public class NetlistObject implements NetlistWriteableInterface {
	
	/**
	 * Keyed by the UDI section names CONSTANTS, FILES, PRIVATES, PORTS and LIBRARIES; the getters
	 * use these same literals.
	 */
	private Hashtable m_hashtable = new Hashtable(3);
	private UserDataInterface m_librariesSection = null;
	private SharedObjectsInterface OBJBASE = null;
	private Vector m_netlistListener = new Vector(2);
	private boolean m_bActiveListener = true;
	private String m_szModuleName = null;
	/**
	 * Maps an archive key to the module name, or to the "__NULL__" marker when there is none.
	 */
	private Hashtable m_archiveTable = new Hashtable(3);
	
	public NetlistObject()
    {
    }
    
    /* (non-Javadoc)
     * @see altera.ipbu.flowbase.netlist.NetlistSerializeInterface#serialize(altera.ipbu.flowbase.flowmanager.UserDataInterface, byte, altera.ipbu.flowbase.SharedObjectsInterface)
     */
    public void serialize(UserDataInterface udi, byte UDI_DIRECTION,
            SharedObjectsInterface objBase) throws Exception {
        OBJBASE = objBase;
        
        if( 1 == UDI_DIRECTION ){
            // The name passes when it is a suffix of this string, for example NETLIST_SECTION or
            // MEGACORE/NETLIST_SECTION.
            if(udi != null && "MEGACORE/NETLIST_SECTION".endsWith(udi.get_name())){
                UserDataInterface UDIStaticSection;
                String szClassName;
                
                // Set the Modulename, which is the core Netlist is serialized for
                String szCore = udi.get_data_by_path("active_core");
                // A non-empty active_core in the data wins. Otherwise the flow manager's core name
                // is used in lower case, so "MyCore" becomes "mycore". Either call may notify
                // listeners.
                if(szCore != null && szCore.length() > 0)
                    setModuleName(szCore);
                else
                	// Always change the name to all lowercase
                    setModuleName(OBJBASE.getFlowManager().getCoreName().toLowerCase());
                
                // The five sections below are all read from STATIC_SECTION.
                UserDataInterface netlist = udi.get_section_by_path("STATIC_SECTION");
                
                // Set the Constants section of the netlist
                UDIStaticSection = netlist.get_section_by_path("CONSTANTS");
                
                NetlistConstantInterface myNetlistConstantInterface;
                szClassName = UDIStaticSection.get_data_by_path("class");
                // A non-empty class attribute picks the implementation; otherwise the default
                // writeable interface name is used. The same rule applies to each section below.
                if(szClassName != null && szClassName.length() > 0)
                	myNetlistConstantInterface = (NetlistConstantInterface) OBJBASE.createObject(szClassName); 
                else
                	myNetlistConstantInterface = (NetlistConstantInterface)OBJBASE.createObject("NetlistWriteableConstantInterface");
                
                // The section is serialized only if it supports that interface, but it is stored
                // either way.
                if(myNetlistConstantInterface instanceof NetlistSerializeInterface)
                    ((NetlistSerializeInterface)myNetlistConstantInterface).serialize(UDIStaticSection,(byte)1,OBJBASE);
                // Stored under the UDI section's own name, which the getter looks up.
                m_hashtable.put(UDIStaticSection.get_name(),myNetlistConstantInterface);
                
                // Set the Files section of the netlist
                UDIStaticSection = netlist.get_section_by_path("FILES"); 
                
                NetlistFileInterface myNetlistFileInterface;
                szClassName = UDIStaticSection.get_data_by_path("class");
                if(szClassName != null && szClassName.length() > 0)
                	myNetlistFileInterface = (NetlistFileInterface) OBJBASE.createObject(szClassName);
                 else
                	myNetlistFileInterface = (NetlistFileInterface)OBJBASE.createObject("NetlistWriteableFileInterface");
                
                if(myNetlistFileInterface instanceof NetlistSerializeInterface)
                    ((NetlistSerializeInterface)myNetlistFileInterface).serialize(UDIStaticSection,(byte)1,OBJBASE);
                m_hashtable.put(UDIStaticSection.get_name(),myNetlistFileInterface);
                
                // Set the Privates section of the netlist
                UDIStaticSection = netlist.get_section_by_path("PRIVATES");
                
                NetlistGlobalPrivateInterface myNetlistGlobalPrivateInterface;
                szClassName = UDIStaticSection.get_data_by_path("class");
                if(szClassName != null && szClassName.length() > 0)
                	myNetlistGlobalPrivateInterface = (NetlistGlobalPrivateInterface) OBJBASE.createObject(szClassName);
                else
                	myNetlistGlobalPrivateInterface = (NetlistGlobalPrivateInterface)OBJBASE.createObject("NetlistGlobalPrivateInterface");
                
                // Serialize is called through the global private interface itself, so no cast is
                // needed here.
                if(myNetlistGlobalPrivateInterface instanceof NetlistSerializeInterface)
                	myNetlistGlobalPrivateInterface.serialize(UDIStaticSection,(byte)1,OBJBASE);
        		m_hashtable.put(UDIStaticSection.get_name(),myNetlistGlobalPrivateInterface);

        		// Set the Ports section of the netlist
                UDIStaticSection = netlist.get_section_by_path("PORTS");
                
                NetlistPortInterface myNetlistPortInterface;
                szClassName = UDIStaticSection.get_data_by_path("class");
                if(szClassName != null && szClassName.length() > 0)
                	myNetlistPortInterface = (NetlistPortInterface) OBJBASE.createObject(szClassName);
                 else
                	myNetlistPortInterface = (NetlistPortInterface)OBJBASE.createObject("NetlistWriteablePortInterface");
                
                if(myNetlistPortInterface instanceof NetlistSerializeInterface)
                	((NetlistSerializeInterface)myNetlistPortInterface).serialize(UDIStaticSection,(byte)1,OBJBASE);
        		m_hashtable.put(UDIStaticSection.get_name(),myNetlistPortInterface);
        		
        		// Set the Libraries section of the netlist
                UDIStaticSection = netlist.get_section_by_path("LIBRARIES"); 
                NetlistBaseLibraryInterface myNetlistBaseLibraryInterface;
                szClassName = UDIStaticSection.get_data_by_path("class");
                if(szClassName != null && szClassName.length() > 0)
                	myNetlistBaseLibraryInterface = (NetlistBaseLibraryInterface) OBJBASE.createObject(szClassName);
                 else
                	myNetlistBaseLibraryInterface = (NetlistBaseLibraryInterface)
                			OBJBASE.createObject("NetlistWriteableLibraryInterface");
                
                if(myNetlistBaseLibraryInterface instanceof NetlistSerializeInterface)
                    ((NetlistSerializeInterface)myNetlistBaseLibraryInterface).
                    serialize(UDIStaticSection,(byte)1,OBJBASE);
                m_hashtable.put(UDIStaticSection.get_name(),myNetlistBaseLibraryInterface);
         
            } else {
                // Any other section name, or a null UDI, raises an invalid-type error.
                NetlistInvalidTypeException.throwNetlistInvalidTypeException("Trying to set Invalid Data section for netlist!");
            }
        } else {
            // Writing adds active_core to NETLIST_SECTION, then writes the sections in this order:
            // privates, files, constants, ports, libraries.
            UserDataInterface netlist = udi.get_section_by_path("NETLIST_SECTION");
            netlist.add_child_data("active_core",getModuleName());
            
            UserDataInterface tmpObj = netlist.get_section_by_path("STATIC_SECTION");
            // The private section is written without a type check, so a read must have filled the
            // table first.
            getPrivateSection().serialize(tmpObj,UDI_DIRECTION,OBJBASE);
            if(getFileSection() instanceof NetlistSerializeInterface)
            	((NetlistSerializeInterface)getFileSection()).serialize(tmpObj,UDI_DIRECTION,OBJBASE);
            if(getConstantSection() instanceof NetlistSerializeInterface)
                ((NetlistSerializeInterface)getConstantSection()).serialize(tmpObj,UDI_DIRECTION,OBJBASE);
            if(getPortSection() instanceof NetlistSerializeInterface)
                ((NetlistSerializeInterface)getPortSection()).serialize(tmpObj,UDI_DIRECTION,OBJBASE);
            if(getLibrarySection() instanceof NetlistSerializeInterface)
                ((NetlistSerializeInterface)getLibrarySection()).serialize(tmpObj,UDI_DIRECTION,OBJBASE);
        }
    }
    
    /**
     * Set the module name for the netlist object
     * @param szName The name of the flow module
     * @throws Exception
     */
    public void setModuleName(String szName) throws Exception
    {
        // This is a null-safe comparison; listeners are notified only when the name actually
        // changes.
        if(szName == null ? getModuleName() != null : !szName.equals(getModuleName()))
        {
        	if (FlowConstants.isDebugIntermidate())
        		System.out.println("MSG NO-1: Core is set to " + szName);
            m_szModuleName = szName;
            // This notification still depends on enableNotification.
            notifyListener();
        }
    }
    
    /**
     * Get the module name that is associate with this object
     * @return The module name
     */
    public String getModuleName() { return m_szModuleName; }
    
    /**
     * Get the Port access interface
     * @return return a reference the the port access interface
     */
    public NetlistPortInterface getPortSection()
    {
        // Returns null until a read through serialize has filled the table; the other section
        // getters below behave the same way.
        return (NetlistPortInterface)m_hashtable.get("PORTS");
    }
    
    /**
     * Get the Constant access interface
     * @return return a reference the the constant access interface
     */
    public NetlistConstantInterface getConstantSection()
    {
        return (NetlistConstantInterface)m_hashtable.get("CONSTANTS");
    }
    
    /**
     * Get the File access interface
     * @return return a reference the the file access interface
     */
    public NetlistFileInterface getFileSection()
    {
        return (NetlistFileInterface)m_hashtable.get("FILES");
    }
    
    /**
     * Get the Private access interface
     * @return return a reference the the private access interface
     */
    public NetlistGlobalPrivateInterface getPrivateSection()
    {
        return (NetlistGlobalPrivateInterface)m_hashtable.get("PRIVATES");
    }

    /**
     * Get the library access interface
     * @return return a reference the the library access interface
     */
    public NetlistBaseLibraryInterface getLibrarySection()
    {
        return (NetlistBaseLibraryInterface)m_hashtable.get("LIBRARIES");
    }

    /**
     * Get the next set of access objects from the current top 
     * level netlist access interface
     * 
     * @param szClassName is the name of the interface that you want to return
     */
    public Object getNextGenerationObject(String szClassName) 
    {
        // Only these four interface names return this object; any other name gives null.
        if (szClassName.equals("NetlistInterface"))
            return this;
        else if (szClassName.equals("NetlistWriteableInterface"))
            return this;
        else if (szClassName.equals("NetlistSerializeInterface"))
            return this;
        else if(szClassName.equals("SharedAccessInterface"))
            return this;
        
        return null;
    }
    
    /* (non-Javadoc)
     * @see altera.ipbu.flowbase.SharedAccessInterface#setSharedObjects(altera.ipbu.flowbase.SharedObjectsInterface)
     */
    public void setSharedObjects(SharedObjectsInterface objBase)
    {
        OBJBASE = objBase;
    }
    
    /**
     * Add a listener to the netlist.
     * 
     * @param netlistListener The listener to register.
     */
    public void addListener(NetlistListener netlistListener){
    	if (FlowConstants.isDebugComplete())
    		System.out.println("MSG NO-2: Adding listener " + netlistListener.toString());
        // A listener that is already registered is not added a second time.
        if(StaticValues.findInVector(m_netlistListener, netlistListener) < 0)
        	m_netlistListener.add(netlistListener);
    }
    
    /**
     * Remove a listener to the registered netlist listeners.
     */
    public void removeListener(NetlistListener nl){
    	if (FlowConstants.isDebugComplete())
    		System.out.println("MSG NO-3: Removing listener " + nl.toString());
        int nIndex = StaticValues.findInVector(m_netlistListener, nl);
        if(nIndex >= 0 )
        	m_netlistListener.remove(nIndex);
    }
    
    /**
     * Enables or disables the notification to the registered netlist listeners.
     * This will have impact on all registered listeners.
     * 
     * @param bEnable is whether or not to notify listeners
     */
    public void enableNotification(boolean bEnable){
        m_bActiveListener = bEnable;
    }
    
    /**
     * This is the notify function.  It queues the events in the 
     * Flow Manager and signals the Flow Manager 
     * to process the list of event commands.<br>
     * <i>NOTE: enableNotification must be used to actively have 
     * the notification occur.</i>
     */
    public void notifyListener(){
        if( m_bActiveListener == true ){
            try { 
                // The flow manager queues a call to sendNotification by name and then runs the
                // queued events. Failures are only printed.
                OBJBASE.getFlowManager().dueEvent(this,"sendNotification",null);
                OBJBASE.getFlowManager().processDueEvents();
            } catch(Exception ex){
                ex.printStackTrace(System.err);
            }
        }
    }
    
    /**
     * this function iterates through the list of listeners 
     * and sends the event on down to it. This command
     * is queued by the FlowManager.
     */
    public void sendNotification(){
        for( int x = 0; x < m_netlistListener.size(); x++ ){
            if( ((NetlistListener)m_netlistListener.get(x)).isActiveListener() == true ){
                try { 
                    // This matches a netlistNotification overload taking NetlistInterface from the
                    // application class loader, and falls back to the direct interface call when
                    // the lookup fails.
                    Method mMethod = m_netlistListener.get(x).getClass().getMethod("netlistNotification",
                                     new Class[] {(OBJBASE.getAppResource().getApplicationClassLoader()).
                                     loadClass("altera.ipbu.flowbase.netlist.NetlistInterface")});
                    mMethod.invoke(m_netlistListener.get(x),new Object[] {this});
                } catch(java.lang.reflect.InvocationTargetException ex){
                    ex.getTargetException().printStackTrace(System.err);
                } catch(Exception ex){
                    // operation not supported, so call the interface
                	((NetlistListener)m_netlistListener.get(x)).
                		    netlistNotification(this);
                }
            }
        }
    }
    
    /**
     * Archive the the netlist object values and any other
     * associated declared objects that get added to the archive
     * 
     * @param key is the name this object is associated with
     */
    public void archive(Object key){
        // Clear previous archived values
        if(m_archiveTable.containsKey(key))
            m_archiveTable.remove(key);
        
        // Hashtable does not accept null values, so a missing name is stored as "__NULL__". As a
        // result, a module actually named "__NULL__" restores as null.
        if(getModuleName() != null)
            m_archiveTable.put(key, getModuleName());
        else
            m_archiveTable.put(key, "__NULL__");
    }
    
    /**
     * Restores the netlist object values and any other
     * associated declared objects
     * 
     * @param key is the name this object is associated with
     */
    public void restore(Object key){
        if( m_archiveTable.containsKey(key) ){
            // Notification is off so setModuleName stays silent; any exception it throws is
            // ignored.
            enableNotification(false);
            try{
                if( ((String)m_archiveTable.get(key)).equals("__NULL__") )
                    setModuleName(null);
                else
                    setModuleName((String)m_archiveTable.get(key));
            } catch(Exception ex){
                // there was an exception 
            }
            // An archive can be restored only once; the key is dropped here.
            m_archiveTable.remove(key);
            enableNotification(true);
            // Listeners are notified after a restore even when the name did not change.
            notifyListener();
        }
    }

}
