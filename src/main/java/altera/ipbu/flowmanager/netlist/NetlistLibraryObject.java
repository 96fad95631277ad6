package altera.ipbu.flowmanager.netlist;

import altera.ipbu.flowbase.FlowConstants;
import altera.ipbu.flowbase.SharedObjectsInterface;
import altera.ipbu.flowbase.StaticValues;
import altera.ipbu.flowbase.flowmanager.UserDataInterface;
import altera.ipbu.flowbase.netlist.NetlistLibrary;
import altera.ipbu.flowbase.netlist.NetlistListener;
import altera.ipbu.flowbase.netlist.legacy.NetlistWriteableLibraryInterface;

import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Vector;

/**
 * <p>NetlistWriteableLibraryInterface is an interface to the netlist library section.
 * Available funtion is to add and remove values from the library tables.
 *
 */
public class NetlistLibraryObject implements NetlistWriteableLibraryInterface {
    /**
     * Libraries are kept in insertion order, and getLibrary returns the first match.
     */
    private Vector m_libraryVector = new Vector(5);
    private Vector m_netlistListener = new Vector(2);
    /**
     * While this is false, notifyListener does nothing. Only enableNotification changes it.
     */
    private boolean m_bActiveListener = true;
    private SharedObjectsInterface OBJBASE = null;
    /**
     * Maps an archive key to a NetlistLibrary[] snapshot, which is used once by restore.
     */
    private Hashtable m_archiveTable = new Hashtable(5);
    
    /**
     * Only these four interface names return this object; any other name gives null.
     */
    public Object getNextGenerationObject(String szClassName) {
        if(szClassName.equals("NetlistBaseLibraryInterface"))
            return this;
        else if(szClassName.equals("NetlistWriteableLibraryInterface"))
            return this;
        else if(szClassName.equals("NetlistSerializeInterface"))
            return this;
        else if(szClassName.equals("SharedAccessInterface"))
            return this;
        return null;
    }

    public void setSharedObjects(SharedObjectsInterface objBase){
        OBJBASE = objBase;
    }
    
    /**
     * Add a listener to the netlist Library section.
     * 
     * @param netlistListener The listener to register.
     */
    public void addListener(NetlistListener netlistListener){
    	if (FlowConstants.isDebugComplete())
    		System.out.println("MSG NLO-1: Adding listener " + netlistListener.toString());
        // A listener that is already registered is not added a second time.
        if(StaticValues.findInVector(m_netlistListener, netlistListener) < 0)
        	m_netlistListener.add(netlistListener);
    }
    
    /**
     * Remove a listener to the registered netlist listeners.
     * @see altera.ipbu.flowbase.netlist.NetlistBaseLibraryInterface#removeListener(altera.ipbu.flowbase.netlist.NetlistListener)
     */
    public void removeListener(NetlistListener nl){
    	if (FlowConstants.isDebugComplete())
    		System.out.println("MSG NO-3: Removing listener " + nl.toString());
        int nIndex = StaticValues.findInVector(m_netlistListener, nl);
        if(nIndex >= 0 )
        	m_netlistListener.remove(nIndex);
    }

    /**
     * Add a library to this netlist
     * 
     * @param szLibrary The name of the library
     * @param szPackage The name of the package to add
     */
    public void addLibrary(String szLibrary, String szPackage){
        // Adding to an existing library or creating a new one does not notify listeners, unlike
        // the remove methods.
        NetlistLibrary library = getLibrary(szLibrary);
        
        if( library != null ){
        	library.addPackage(szPackage);
        } else {
        	m_libraryVector.add(new NetlistLibrary(szLibrary, szPackage));
        }
    }
    
    /**
     * Remove a library from this netlist
     * 
     * @param szLibrary The name of the library
     */
    public void removeLibrary(String szLibrary){
        NetlistLibrary library = getLibrary(szLibrary);
        if( library != null ){
        	m_libraryVector.remove(library);
            notifyListener();
        }
    }
    
    /**
     * Remove a package from this netlist
     * 
     * @param szLibrary The name of the library
     * @param szPackage The name of the package to remove
     */
    public void removePackage(String szLibrary,String szPackage){
        NetlistLibrary library = getLibrary(szLibrary);
        if( library != null ){
        	library.removePackage(szPackage);
            notifyListener();
        }
    }

    /**
     * Remove all the libraries from this netlist
     */
    public void removeAllLibraries(){
    	m_libraryVector.removeAllElements();
        notifyListener();
    }
    
    /**
     * Get a library object reference
     * 
     * @param szLibrary
     * @return the NetlistLibrary that has the name specified
     */
    private NetlistLibrary getLibrary(String szLibrary){
        // Matching relies on NetlistLibrary.equals accepting the library name string.
        for(int x = 0; x < m_libraryVector.size(); x++)
            if(((NetlistLibrary)m_libraryVector.get(x)).equals(szLibrary))
                return (NetlistLibrary)m_libraryVector.get(x);
        return null;
    }
    
    /**
     * Get the number of libraries in this section
     * @return Number of libraries known
     */
    protected int size(){
        return m_libraryVector.size();
    }
    
    /**
     * Returns a list of all the libraries
     * 
     * @return A NetlistLibrary array of all the libraries
     */
    public NetlistLibrary[] getLibraries(){
        // With no libraries this returns null, not an empty array. Each entry is a new
        // NetlistLibrary built from the stored one, not the stored object itself.
        if( size() > 0 ){
            NetlistLibrary[] libraries = new NetlistLibrary[size()];
            for(int x = 0; x < size(); x++)
                libraries[x] = new NetlistLibrary((NetlistLibrary)m_libraryVector.get(x));
            return libraries;
        }
        return null;
    }
    
    /**
     * Archive the the netlist library object values and any other
     * associated declared objects that get added to the archive
     * 
     * @param key is the name this object is associated with
     */
    public void archive(Object key){
        // The snapshot is taken before the table is touched.
        NetlistLibrary[] value = getLibraries();
        
        // Clear previous archived values
        if(m_archiveTable.containsKey(key))
            m_archiveTable.remove(key);
        
        // An empty array is stored for "no libraries", so restore still clears the current list.
        if(value == null)
            m_archiveTable.put(key, new NetlistLibrary[0]);
        else
            m_archiveTable.put(key, value);
    }
    
    /**
     * Restores the netlist library object values and any other
     * associated declared objects
     * 
     * @param key is the name this object is associated with
     */
    public void restore(Object key){
        if( m_archiveTable.containsKey(key) ){

            // An archive can be restored only once; the key is dropped here.
            NetlistLibrary[] tmpLibraries = (NetlistLibrary[])m_archiveTable.get(key);
            m_archiveTable.remove(key);
            
            if( tmpLibraries != null ){
                // Notification is off so removeAllLibraries does not fire in the middle of the
                // restore; a single notification follows once the list is rebuilt.
                enableNotification(false);
                
                removeAllLibraries();
                for( int i = 0; i < tmpLibraries.length; i++ ){
                    // The archived objects themselves become the live entries.
                    m_libraryVector.add(tmpLibraries[i]);
                }
                
                enableNotification(true);
                notifyListener();
            }
        }
    }
    
    /**
     * Enables or disables the notification to the registered listeners.
     * 
     * @param bEnable is whether or not to notify listeners
     */
    public void enableNotification(boolean bEnable){
        m_bActiveListener = bEnable;
    }
    
    /**
     * Queues the notification in the Flow Manager and lets it
     * process the due events.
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
     * Sends the notification to every active registered listener.
     */
    public void sendNotification(){
        // Inactive listeners are skipped but stay registered.
        for( int x = 0; x < m_netlistListener.size(); x++ ){
            if( ((NetlistListener)m_netlistListener.get(x)).isActiveListener() == true ){
                try { 
                    // This looks for a netlistNotification overload whose parameter is the
                    // interface loaded by the application class loader. If the lookup fails, the
                    // direct interface call below is used instead; an exception thrown by the
                    // listener itself is printed and not retried.
                    Method mMethod = m_netlistListener.get(x).getClass().getMethod("netlistNotification",
                                     new Class[] {(OBJBASE.getAppResource().getApplicationClassLoader()).
                                     loadClass("altera.ipbu.flowbase.netlist.NetlistBaseLibraryInterface")});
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

    public void serialize(UserDataInterface udi, byte UDI_DIRECTION,
            SharedObjectsInterface objBase) throws Exception {
        OBJBASE = objBase;
        
        if( 1 == UDI_DIRECTION ){
            // Reading replaces every library and sends no notification.
            m_libraryVector.clear();
            
            // Set the Libraries of the netlist
            if( udi != null ){
                NetlistLibrary library = null;
                UserDataInterface libSection = null;

                for(int ctrI=0; ctrI < udi.get_child_count(); ctrI++){
                    libSection = udi.get_child(ctrI);
                    // Only child sections named LIBRARY are read; other children are skipped.
                    if( libSection.is_section() && libSection.get_name().equals("LIBRARY") ){
                        library = new NetlistLibrary();
                        library.serialize(libSection,UDI_DIRECTION,OBJBASE);
                        m_libraryVector.add(library);
                    }
                }
            }
         
        } else {
            // Set the Libraries of the netlist
            UserDataInterface tmpObj = udi.get_section_by_path("LIBRARIES");
            // Each library writes itself under the LIBRARIES section.
            for(int i = 0; i < size(); i++){
            	((NetlistLibrary)m_libraryVector.get(i)).serialize(tmpObj,UDI_DIRECTION,OBJBASE);
            }
        }
    }
}
