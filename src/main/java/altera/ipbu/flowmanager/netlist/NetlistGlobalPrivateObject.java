/*
 * Keeps a netlist's global private values plus one private section per plugin namespace, each
 * found by its ID. serialize with direction 1 reads a PRIVATES section: PRIVATE children go into
 * one writeable private set that becomes this wrapper's source, and NAMESPACE children become
 * plugin sections in m_pluginPrivatesList. Any other direction writes every plugin section back
 * under a PRIVATES child of the given data. getPluginPrivateSection creates missing plugin
 * sections lazily, so it depends on the m_globalUDI and OBJBASE that a read serialize stores.
 */
package altera.ipbu.flowmanager.netlist;

import altera.ipbu.flowbase.FlowConstants;
import altera.ipbu.flowbase.SharedObjectsInterface;
import altera.ipbu.flowbase.exceptions.NetlistInvalidTypeException;
import altera.ipbu.flowbase.flowmanager.UserDataInterface;
import altera.ipbu.flowbase.flowmanager.UserDataInterfaceExtension;
import altera.ipbu.flowbase.netlist.NetlistBasePrivateInterface;
import altera.ipbu.flowbase.netlist.NetlistBooleanPrivate;
import altera.ipbu.flowbase.netlist.NetlistGlobalPrivateInterface;
import altera.ipbu.flowbase.netlist.NetlistIntegerPrivate;
import altera.ipbu.flowbase.netlist.NetlistPrivate;
import altera.ipbu.flowbase.netlist.NetlistPrivateInterface;
import altera.ipbu.flowbase.netlist.legacy.NetlistPrivateInterfaceWrapper;
import altera.ipbu.flowbase.netlist.legacy.NetlistWriteablePrivateInterface;

import java.util.Vector;

/**
 * 
 * The NetlistGlobalPrivateObject class is an implementation of
 * a Global Private section interface.
 *
 */
public class NetlistGlobalPrivateObject extends NetlistPrivateInterfaceWrapper  
                                        implements NetlistGlobalPrivateInterface {
    // Create a reference to the shared objects
    protected SharedObjectsInterface OBJBASE = null;
    
    // List of all plugin privates sections
    protected Vector m_pluginPrivatesList = new Vector(10);
    
    // Reference to the global UDI
    protected UserDataInterface m_globalUDI = null;
    
    /**
     * Default constructor
     * 
     */
    public NetlistGlobalPrivateObject(){
    	// Starts with no source; the read branch of serialize supplies one through setSource.
    	super(null);
    }

    /* (non-Javadoc)
     * @see altera.ipbu.flowbase.netlist.NetlistGlobalPrivateInterface#getPluginPrivateSection(java.lang.String)
     */
    public NetlistPrivateInterface getPluginPrivateSection(String szPluginID) {
        // A null or empty ID skips both lookup and creation and falls through to return null.
        if( szPluginID != null && szPluginID.length() > 0 ){
        	NetlistPrivateInterface netPrvtInterface = getNetPrvtInterface(szPluginID);
            if( netPrvtInterface != null ){
                // found the plugin, so return it
                return netPrvtInterface;
            } else {
                // a plugin private section doesn't exist.  So create one
                UserDataInterface pluginNamespace = m_globalUDI.get_section_by_path("NAMESPACE " + szPluginID);
                
                // The namespace lookup above sits outside this try, so if no read serialize has
                // set m_globalUDI it throws instead of returning null.
                try { 
                	if (FlowConstants.isDebugComplete())
                		System.out.println("MSG NGPO-1: Creating a new namespace for plugin " + szPluginID);
                    // The new section reads its contents from the namespace data through serialize
                    // with direction 1, as the read path does for NAMESPACE sections.
                    NetlistBasePrivateInterface tmpObj = (NetlistBasePrivateInterface)OBJBASE.createObject("NetlistWriteablePrivateInterface");
                    tmpObj.serialize(pluginNamespace,(byte)1,OBJBASE);

                    // Objects that are not NetlistPrivateInterface are wrapped, so the casts in
                    // getNetPrvtInterface and the write branch of serialize hold for every list
                    // element.
                    if(tmpObj instanceof NetlistPrivateInterface){
                    	m_pluginPrivatesList.add(tmpObj);
                    } else {
                    	m_pluginPrivatesList.add(new NetlistPrivateInterfaceWrapper(
                    			tmpObj));
                    }
                    // Searches again by ID, so this returns the new section only if its getID()
                    // equals szPluginID after reading the namespace; otherwise the caller gets
                    // null.
                    return getNetPrvtInterface(szPluginID);
                } catch(Exception ex){
                    // Any failure while creating or reading is printed, and the method then
                    // returns null.
                    ex.printStackTrace(System.err);
                }
            }
        }
        return null;
    }

    /**
     * Adds the plugin's private section to the global set
     * 
     * @param szPluginID the name of the plugin containing the private section
     * @param privateObj the private section of the plugin
     */
    public void addPluginPrivates(String szPluginID, NetlistBasePrivateInterface privateObj){
    	// Calls with a null or empty ID or a null section are ignored.
    	if( szPluginID != null && privateObj != null && 
    			szPluginID.length() > 0 ){
    		
    		// An existing section with the same ID is removed first, so the list holds only one
    		// match per ID and the new object replaces the old one.
    		if(getNetPrvtInterface(szPluginID) != null){
    			m_pluginPrivatesList.remove(getNetPrvtInterface(szPluginID));
    		}
    		// Wrapping keeps the rule that each list element is a NetlistPrivateInterface.
    		if(privateObj instanceof NetlistPrivateInterface){
    			m_pluginPrivatesList.add(privateObj);
    		} else {
    			m_pluginPrivatesList.add(
    					new NetlistPrivateInterfaceWrapper(privateObj));
    		}
        }
    }
    
    /**
     * Remove the plugin's private section from the global set
     * 
     * @param szPluginID the name of the plugin containing the private section
     */
    protected void removePluginPrivates(String szPluginID){
        // The ID is looked up with getNetPrvtInterface, and remove gets its result.
        if( szPluginID != null && szPluginID.length() > 0 ){
            m_pluginPrivatesList.remove(getNetPrvtInterface(szPluginID));
        }
    }
    
    /* (non-Javadoc)
     * @see altera.ipbu.flowbase.netlist.NetlistSerializeInterface#serialize(altera.ipbu.flowbase.flowmanager.UserDataInterface, byte, altera.ipbu.flowbase.SharedObjectsInterface)
     */
    public void serialize(UserDataInterface udi, byte direction,
            SharedObjectsInterface objBase) throws Exception {
    	
    	// Stored for both directions, because later lazy creation in getPluginPrivateSection uses
    	// OBJBASE.
    	OBJBASE = objBase;
        UserDataInterface tmpObj = null;
        
        if( 1 == direction ){
            // The section must be named PRIVATES; otherwise NetlistInvalidTypeException is thrown
            // before any state besides OBJBASE changes.
            if(udi == null || !udi.is_section() || 
            		!udi.get_name().equals("PRIVATES"))
                throw new NetlistInvalidTypeException("UDI argument is not a " +
                		"section of type PRIVATES");

            tmpObj = udi;
            // Kept so that getPluginPrivateSection can later find a NAMESPACE child for a new
            // plugin.
            m_globalUDI = udi;
            NetlistWriteablePrivateInterface globalPrivates = 
            	(NetlistWriteablePrivateInterface)
            		OBJBASE.createObject("NetlistWriteablePrivateInterface");
            int childCount = tmpObj.get_child_count();
            for( int ctrI=0; ctrI < childCount; ctrI++ ){
                UserDataInterface itemSection = tmpObj.get_child(ctrI);
                
                // Data items are skipped, and so are sections named neither PRIVATE nor NAMESPACE.
                if( itemSection.is_section() ){
                    String jclass = itemSection.get_data_by_path("class");
                    
                    if(itemSection.get_name().equals("PRIVATE")){
                        // Determine the type of the object
                        int type = 
                        	NetlistPrivate.getPrivateType(
                        			itemSection.get_data_by_path("type"));
                        
                        // The type value picks the class: 3 gives NetlistIntegerPrivate, 2 gives
                        // NetlistBooleanPrivate, and any other value gives a plain NetlistPrivate.
                        NetlistPrivate obj = null;
                        // If the type is an Integer then create a NetlistIntegerPrivate Object
                        if( type == 3 ){
                            obj = new NetlistIntegerPrivate();
                        } else if( type == 2 ){
                            obj = new NetlistBooleanPrivate();
                        } else {
                            // else create a normal NetlistPrivate object
                            obj = new NetlistPrivate();
                        }
                        
                        // If the Class attribute is set the create an object of that type
                        if( jclass != null && jclass.length() > 0 ){
                            // A non-empty class attribute replaces the object chosen by type, and
                            // the cast requires that class to be a NetlistPrivate.
                            obj = (NetlistPrivate) OBJBASE.createObject(jclass);
                        }
                        // Set the privates section of the netlist
                        obj.serialize(itemSection,direction,OBJBASE);
                        // Each PRIVATE item goes into globalPrivates, not into the plugin list.
                        globalPrivates.addModifyPrivate(obj);
                    } else if(itemSection.get_name().equals("NAMESPACE")){
                        // create a namespace section
                        NetlistBasePrivateInterface privates = 
                        	getNetPrvtInterface(itemSection.get_data());
                        // A namespace already in the list (matched by the section's data as ID) is
                        // reused, so reading again refreshes it instead of adding a duplicate.
                        if( privates == null ){
                            
                            // If the Class attribute is set the create an 
                        	// object of that type
                            if( jclass != null && jclass.length() > 0 ){
                                privates = 
                                	(NetlistBasePrivateInterface) 
                                		OBJBASE.createObject(jclass);
                            } else {
                                privates = 
                                	(NetlistBasePrivateInterface) 
                                		OBJBASE.createObject(
                                				"NetlistWriteablePrivateInterface");
                            }
                            // The same wrapping rule as in addPluginPrivates.
                            if(privates instanceof NetlistPrivateInterface){
                                m_pluginPrivatesList.add(privates);
                            } else {
                                m_pluginPrivatesList.add(
                                		new NetlistPrivateInterfaceWrapper(
                                				privates));
                            }
                        }
                        // The section is cast to UserDataInterfaceExtension, so the read fails
                        // with a ClassCastException if the UDI does not implement it.
                        privates.serialize((UserDataInterfaceExtension)itemSection,(byte)1, OBJBASE);
                    }
                }
            }
            // The wrapper's global private calls go to globalPrivates from now on.
            setSource(globalPrivates);
        } else {
            // Set the total object to the UDI
            tmpObj = udi.get_section_by_path("PRIVATES");
            // Each plugin section writes itself into the PRIVATES child, in the order the sections
            // were added.
            for(int i = 0; i < m_pluginPrivatesList.size(); i++){
            	((NetlistPrivateInterface)m_pluginPrivatesList.get(i)).serialize(tmpObj,direction,OBJBASE);
            }
        }
    }

    /**
     * Returns this for the four interface names it implements and null for any other name.
     */
    public Object getNextGenerationObject(String szClassName) {
        if( szClassName.equals("NetlistGlobalPrivateInterface") ){
            return this;
        } else if( szClassName.equals("NetlistPrivateInterface") ){
            return this;
        } else if( szClassName.equals("NetlistSerializeInterface") ){
            return this;
        } else if( szClassName.equals("SharedAccessInterface") ){
            return this;
        }
        return null;
    }
    
    /* (non-Javadoc)
     * @see altera.ipbu.flowbase.SharedAccessInterface#setSharedObjects(altera.ipbu.flowbase.SharedObjectsInterface)
     */
    public void setSharedObjects(SharedObjectsInterface objBase){
        OBJBASE = objBase;
    }
    
    /**
     * A linear search that returns the first section whose getID() equals szID, or null if none
     * matches or the ID is null or empty.
     */
    protected NetlistPrivateInterface getNetPrvtInterface(String szID){
        if(szID != null && szID.length() > 0){
            for(int i = 0; i < m_pluginPrivatesList.size(); i++){
                NetlistPrivateInterface netPrvtInterface = 
                	(NetlistPrivateInterface)m_pluginPrivatesList.get(i);
                if(szID.equals(netPrvtInterface.getID())){
                    return netPrvtInterface;
                }
            }
        }
        return null;
    }

    /* (non-Javadoc)
     * @see altera.ipbu.flowbase.netlist.NetlistPrivateInterface#getID()
     */
    public String getID(){
        // The global section always reports the fixed ID "global".
        return "global";
    }
}
