package altera.ipbu.flowmanager.netlist;

import altera.ipbu.flowbase.FlowConstants;
import altera.ipbu.flowbase.SharedObjectsInterface;
import altera.ipbu.flowbase.StaticValues;
import altera.ipbu.flowbase.exceptions.EntryNotFoundException;
import altera.ipbu.flowbase.exceptions.NetlistInvalidRadixException;
import altera.ipbu.flowbase.exceptions.NetlistInvalidTypeException;
import altera.ipbu.flowbase.exceptions.NetlistInvalidWidthException;
import altera.ipbu.flowbase.flowmanager.UserDataInterface;
import altera.ipbu.flowbase.flowmanager.UserDataInterfaceExtension;
import altera.ipbu.flowbase.netlist.HdlVector;
import altera.ipbu.flowbase.netlist.NetlistConstant;
import altera.ipbu.flowbase.netlist.NetlistListener;
import altera.ipbu.flowbase.netlist.legacy.NetlistConstantInterfaceWrapper;
import altera.ipbu.flowbase.netlist.legacy.NetlistWriteableConstantInterface;

import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Keeps an ordered list of constants with one entry per name when filled through
 * addModifyConstant. Changes reach listeners through the flow manager's due-event queue, and
 * archive/restore keep snapshots under caller-chosen ids.
 */
public class NetlistConstantObject extends NetlistConstantInterfaceWrapper implements NetlistWriteableConstantInterface{
    protected Vector m_dataConstants=new Vector(50);
    UserDataInterface m_constantSection=null;
    protected Vector   m_netlistListener=new Vector(2);
    protected Hashtable m_archiveTable=new Hashtable(5);
    protected boolean m_bActiveListener=true;
    protected SharedObjectsInterface OBJBASE=null;
    /***************************************************************
    * NetlistConstantObject		
    *
    * (Default)Constructor of NetlistConstantObject Class.
    ***************************************************************/
    public NetlistConstantObject(){
        super(null);
    }
    public void setSharedObjects(SharedObjectsInterface sharedObjects){
    	OBJBASE=sharedObjects;
    }
    public void serialize(UserDataInterface uData,byte flag,SharedObjectsInterface sob)throws Exception{
    	// Set before either branch because initialize needs it to create constant classes and
    	// notifyListener needs it to queue events.
    	OBJBASE=sob;
    	// flag 1: loading
    	if(1==flag){
            // Loading accepts only a section named CONSTANTS in any letter case. Anything else is
            // reported through NetlistInvalidTypeException.
            if((null==uData) || (!uData.is_section()) ||
               !(uData.get_name().equalsIgnoreCase("CONSTANTS"))){
                NetlistInvalidTypeException.throwNetlistInvalidTypeException("Invalid data section is set with NetlistConstantInterface!");
            }else{
                m_constantSection=uData;
            }
            initialize();  
    	}else{
    		// Saving writes every constant into the CONSTANTS child. With no constants,
    		// getConstants returns null and that child is deleted instead of being left empty.
    		UserDataInterface cData=uData.get_section_by_path("CONSTANTS");
    		NetlistConstant[] constants=getConstants();
    		if(constants!=null){
    			for (int i = 0; i < constants.length; i++) {
					constants[i].serialize(cData,flag, OBJBASE);
				}
    		}else{
    			uData.delete_child(cData);
    		}
    	}
    }
    
    /***************************************************************
    * NetlistConstantObject::getConstantData
    *
    * Returns the data member that is used for storing the constants.
    ***************************************************************/
    protected UserDataInterface getConstantData(){
        return m_constantSection;    
    }

    /**
     * All four interface names resolve to this same object and any other name gives null. A null
     * name throws NullPointerException.
     */
    public Object getNextGenerationObject(String intf){
        if(intf.equals("NetlistConstantInterface")){
            return this;
        }else if(intf.equals("NetlistWriteableConstantInterface")){
            return this;
        }else if(intf.equals("NetlistSerializeInterface")){
            return this;
        }else if(intf.equals("SharedAccessInterface")){
            return this;
        }else{
            return null;
        }
    }
    
    /***************************************************************
    * NetlistConstantObject::initialize
    *
    * Reads constant definitions into the netlist object.
    ***************************************************************/
    protected void initialize()throws Exception{
        UserDataInterface cData=m_constantSection;
        int nChildren=cData.get_child_count();
        // Cleared first so that loading again replaces the list instead of adding to it.
        m_dataConstants.clear();
        for(int i=0; i<nChildren;i++){
            UserDataInterfaceExtension child=
                (UserDataInterfaceExtension)cData.get_child(i);
            // Values and any section not named exactly "CONSTANT" are skipped. This match is
            // case-sensitive, unlike the CONSTANTS check in serialize.
            if(!child.is_section()){
                continue;
            }
            if(!child.get_name().equals("CONSTANT")){
                continue;
            }
            // A non-empty "class" entry picks the constant type through the shared object factory.
            // A missing or empty entry keeps plain NetlistConstant.
            String szClassName=child.get_data_by_path("class");
            NetlistConstant constant=new NetlistConstant();
            if(szClassName!=null && szClassName.length()>0){
            	constant=(NetlistConstant)(OBJBASE.createObject(szClassName));
            }
            constant.serialize(child,(byte)1,OBJBASE);
            // A name that repeats later in the data replaces the earlier entry at its position.
            // Each constant also sends its own notification while loading.
            addModifyConstant(constant);
        }    
    }
    
    /***************************************************************
    * NetlistConstantObject::addConstant
    *
    * Adds the specified constant to the constant database. If a constant
    * with the same name is already in the database, it is replaced by the
    * specified constant.
    * 
    * If no constant object is specified, no action is taken.
    *
    * The method does a access synchronization.
    ***************************************************************/
    public void addConstant(NetlistConstant constant){
        synchronized(this){
            if(null==constant ){
                return;
            }
                           
            // Matching uses NetlistConstant.equals. A match is replaced at the same index, so list
            // order is kept.
            if(m_dataConstants.contains(constant)){
                // replace
                int i=m_dataConstants.indexOf(constant);
                m_dataConstants.remove(i);
                m_dataConstants.insertElementAt(constant,i);
            }else{
                m_dataConstants.add(constant);
            }
            // Listeners are notified while this object's lock is held.
            notifyListener();
        }
    }
    
    /***************************************************************
    * NetlistConstantObject::addStringConstant
    *
    * Adds the a string constant with the specified name and value.
    *
    * Throws an exception if a null pointer was specified instead of a
    * string.
    *
    * The method does a access synchronization.
    ***************************************************************/
    public void addStringConstant(String name, String value) throws java.lang.NullPointerException{
        addModifyConstant(new NetlistConstant(name,value));
    }
    
    /***************************************************************
    * NetlistConstantObject::addIntegerConstant
    *
    * Adds the a integer constant with the specified name and value.
    *
    * Throws an exception if a null pointer was specified instead of a
    * string.
    *
    * The method does a access synchronization.
    ***************************************************************/
    public void addIntegerConstant(String name, int value) throws java.lang.NullPointerException{
        addModifyConstant(new NetlistConstant(name,value));
    }
    /***************************************************************
    * NetlistConstantObject::addHdlVectorConstant
    *
    * Adds the a vector constant with the specified name and value.
    *
    * Throws an exception if a null pointer was specified instead of a
    * string or HdlVector object reference.
    *
    * The method does a access synchronization.
    ***************************************************************/
    public void addHdlVectorConstant(String name, HdlVector value) throws java.lang.NullPointerException{
        addModifyConstant(new NetlistConstant(name,value));
    }
    
    public void addHexVectorConstant(String name, String value, int nBits) throws NetlistInvalidWidthException, java.lang.NullPointerException{
    	try{
    		// radix 1: hexadecimal
    		addHdlVectorConstant(name,new HdlVector(value,1,nBits));
    	}catch(NetlistInvalidRadixException e){
    		
    	}
    }

    public void addBinaryVectorConstant(String name, String value, int nBits) throws NetlistInvalidWidthException, java.lang.NullPointerException{
    	try{
    		// radix 3: binary
    		addHdlVectorConstant(name,new HdlVector(value,3,nBits));
    	}catch(NetlistInvalidRadixException e){
    		
    	}
    }

    public void addDecimalVectorConstant(String name, int value, int nBits) throws NetlistInvalidWidthException, java.lang.NullPointerException{
    	try{
    		// radix 2: decimal
    		addHdlVectorConstant(name,new HdlVector(String.valueOf(value),2,nBits));
    	}catch(NetlistInvalidRadixException e){
    		
    	}
    }

    
    /***************************************************************
     * NetlistConstantObject::getConstant
     *
     * Returns the constant with the specified name.
     * 
     * Throws an exception if a null pointer was specified instead of a
     * string or the constant was not found.
     ***************************************************************/
    public NetlistConstant getConstant(String name) throws EntryNotFoundException,  NullPointerException{
        // An empty name is rejected the same way as null, with NullPointerException.
        if(null==name || name.length()<1){
            throw new NullPointerException("Null or emptry string for constant name");
        }
        // Linear scan with an exact, case-sensitive name compare. The first match wins.
        for(int i=0;i<size();i++){
            if(((NetlistConstant)m_dataConstants.get(i)).getName().equals(name)){
                return (NetlistConstant)m_dataConstants.get(i);
            }
        }
        throw new EntryNotFoundException("Can't find "+name);
    }

    /***************************************************************
     * NetlistConstantObject::size()
     *
     * Returns the number of constants stored in the constant database.
     ***************************************************************/
    public int size(){
        return m_dataConstants.size();
    }

    /***************************************************************
     * NetlistConstantObject::removeConstant
     *
     * This method either removes a constant from the constant database
     * if the one exists there or removes the database entry which has the 
     * same name as the specified constant.
     * 
     * If the specified constant is a null pointer, no action is taken.
     *
     * The method does access synchronization.
     ***************************************************************/
    public void removeConstant(NetlistConstant constant){
        synchronized(this){
            if(null==constant){
                return;
            }
            // Removes the first element equal to the argument. Listeners are notified even when
            // nothing was removed.
            m_dataConstants.remove(constant);
            notifyListener();
        }
    }

    /***************************************************************
     * NetlistConstantObject::removeConstant(String name)
     *
     * This method removes a constant from the constant database with the
     * specified name if such a constant exists.
     *
     * The method does access synchronization.
     ***************************************************************/
    public void removeConstant(String name){
        try{
            // A missing or empty name is ignored without error.
            removeConstant(getConstant(name));
        }catch(Exception e){
        }
    }    

    /***************************************************************
     * NetlistConstantObject::removeAllConstants
     *
     * This method removes all constants from the database
     *  
     * The method does access synchronization.
     ***************************************************************/
    @Override
    public void removeAllConstants(){
        synchronized(this){
            m_dataConstants.clear();
            // Notifies even when the list was already empty.
            notifyListener();
        }
    }


    /***************************************************************
     * NetlistConstantObject::addModifyConstant
     *
     * This method adds a new constant or replaces an existing one if a constant
     * of the same name already exists.
     *  
     * The method does perform a access synchronization.
     *
     ***************************************************************/
    public void addModifyConstant(NetlistConstant constant){
        // When the name is absent, modifyConstant throws and the constant is appended. A null
        // constant fails in modifyConstant and then returns early in addConstant, so nothing
        // changes.
        try{
            modifyConstant(constant);
        }catch(Exception e){
            addConstant(constant);
        }
    }

    /***************************************************************
     * NetlistConstantObject::modifyConstant
     *
     * This method changes an existing constant or throws an
     * EntryNotFoundException if a constant with the same name has
     * never been added
     *  
     * The method does perform a access synchronization.
     *
     ***************************************************************/
    public void modifyConstant(NetlistConstant constant) throws EntryNotFoundException{
        synchronized(this){
            // Lookup and replacement happen under one lock, so the index stays valid. The new
            // object takes the old one's position.
            NetlistConstant oldC=getConstant(constant.getName());
            int index=m_dataConstants.indexOf(oldC);
            m_dataConstants.remove(index);
            m_dataConstants.insertElementAt(constant,index);
            notifyListener();
        }
    }

    /***************************************************************
     * NetlistConstantObject::modifyConstant
     *
     * This method changes an existing constant to the specified value or throws an
     * EntryNotFoundException if a constant with the same name has
     * never been added. It also fails if the type of the specified value
     * did not match the type of the constant.
     *
     * The new value can be either a string or an integer.
     *  
     * The method does perform a access synchronization.
     ***************************************************************/
    public void modifyConstant(String name, int value)throws EntryNotFoundException,  NullPointerException, NetlistInvalidTypeException{
        modifyConstant(new NetlistConstant(getConstant(name),value));
    }

    public void modifyConstant(String name, String value)throws EntryNotFoundException,  NullPointerException, NetlistInvalidTypeException{
        modifyConstant(new NetlistConstant(getConstant(name),value));
    }
    public void addListener(NetlistListener listener){
        if(FlowConstants.isDebugComplete()){
            System.out.println("MSG NCO-1: Adding listener "+listener.toString());
        }
        // A listener that is already registered is not added again.
        if(StaticValues.findInVector(m_netlistListener,listener)<0){
            m_netlistListener.add(listener);
        }
    }
    public void removeListener(NetlistListener listener){
        if(FlowConstants.isDebugComplete()){
            System.out.println("MSG NCO-2: Removing listener "+listener.toString());
        }
        int i=StaticValues.findInVector(m_netlistListener,listener);
        if(i>=0){
            m_netlistListener.remove(i);
        }
    }
    public boolean isActiveListener(){
        return m_bActiveListener;    
    }
    public void archive(Object id){
        // getConstants builds a new array, so later list changes do not alter the snapshot. The
        // constant objects themselves are shared.
        NetlistConstant[] data=getConstants();
        if(m_archiveTable.containsKey(id)){
            m_archiveTable.remove(id);
        }
        if(null!=data){
            m_archiveTable.put(id,data);
        }else{
            // An empty list is stored as a zero-length array, so restoring it clears the constants
            // instead of being skipped.
            m_archiveTable.put(id,new NetlistConstant[0]);
        }
    }

    /**
     * Each snapshot can be restored once: the entry is removed. An unknown id does nothing.
     */
    public void restore(Object id){
        if(m_archiveTable.containsKey(id)){
            NetlistConstant data[]=(NetlistConstant[])m_archiveTable.get(id);
            m_archiveTable.remove(id);
            if(null!=data){
                // Notifications are off during the rebuild, so listeners get one notification at
                // the end instead of one per constant. Notifications stay enabled afterward
                // whatever their earlier state.
                enableNotification(false);
                removeAllConstants();
                for(int i=0;i<data.length;i++){
                    addModifyConstant(data[i]);
                }
                enableNotification(true);
                notifyListener();
            }
        }
    }
    
    public NetlistConstant[] getConstants(){
        // Returns null, not an empty array, when there are no constants, and callers must check
        // for it. If the list shrinks between sizing and copying, the index error is caught and
        // null is returned.
        if(size()>0){
            try{
                NetlistConstant[] ret=new NetlistConstant[size()];
                for(int i=0;i<ret.length;i++){
                    ret[i]=(NetlistConstant)m_dataConstants.get(i);
                }
                return ret;
            }catch(Exception e){
                return null;
            }
        }
        return null;
    }

    @Override
    public void enableNotification(boolean bEnable){
        m_bActiveListener=bEnable;    
    }
    @Override
    public void notifyListener(){
        // While disabled, changes are not queued, so they are not sent later either.
        if(!m_bActiveListener){
            return;
        }
        try{
            // The event names the public method sendNotification, so renaming that method stops
            // delivery. Failures are printed and not passed to the caller.
            OBJBASE.getFlowManager().dueEvent(this,"sendNotification",null);
            OBJBASE.getFlowManager().processDueEvents();
        }catch(Exception e){
            e.printStackTrace(System.err);
        }
    }
    public void sendNotification(){
        for(int i=0;i<m_netlistListener.size();i++){
            if(((NetlistListener)m_netlistListener.get(i)).isActiveListener()){
                // look up the listener's netlistNotification overload for the
                // NetlistConstantInterface type loaded by the application class
                // loader; fall back to the plain listener call
                try{
                    // getMethod finds only public methods, and the parameter type must come from
                    // the application class loader for the lookup to match.
                    Method m=m_netlistListener.get(i).getClass().getMethod(
                        "netlistNotification",new Class[]{
                            OBJBASE.getAppResource().getApplicationClassLoader().loadClass(
                                "altera.ipbu.flowbase.netlist.NetlistConstantInterface")});
                    m.invoke(m_netlistListener.get(i),new Object[]{this});
                }catch(java.lang.reflect.InvocationTargetException e){
                    // An exception thrown inside the listener's own method is printed and does not
                    // lead to the plain call.
                    e.getTargetException().printStackTrace(System.err);
                }catch(Exception e){
                    ((NetlistListener)m_netlistListener.get(i)).netlistNotification(this);
                }
            }
        }
    }
};
