package altera.ipbu.flowmanager.netlist;

import altera.ipbu.flowbase.FlowConstants;
import altera.ipbu.flowbase.SharedObjectsInterface;
import altera.ipbu.flowbase.StaticValues;
import altera.ipbu.flowbase.exceptions.EntryNotFoundException;
import altera.ipbu.flowbase.exceptions.NetlistInvalidTypeException;
import altera.ipbu.flowbase.flowmanager.UserDataInterface;
import altera.ipbu.flowbase.flowmanager.UserDataInterfaceExtension;
import altera.ipbu.flowbase.netlist.NetlistFile;
import altera.ipbu.flowbase.netlist.NetlistListener;
import altera.ipbu.flowbase.netlist.legacy.NetlistFileInterfaceWrapper;
import altera.ipbu.flowbase.netlist.legacy.NetlistWriteableFileInterface;

import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Keeps an ordered list of files with one entry per name when filled through addModifyFile.
 * Changes reach listeners through the flow manager's due-event queue, and archive/restore keep
 * snapshots under caller-chosen ids.
 */
public class NetlistFileObject extends NetlistFileInterfaceWrapper implements NetlistWriteableFileInterface{
    protected Vector m_dataFiles=new Vector(50);
    UserDataInterface m_fileSection=null;
    protected Vector   m_netlistListener=new Vector(2);
    protected Hashtable m_archiveTable=new Hashtable(5);
    protected boolean m_bActiveListener=true;
    protected SharedObjectsInterface OBJBASE=null;
    /***************************************************************
    * NetlistFileObject		
    *
    * (Default)Constructor of NetlistFileObject Class.
    ***************************************************************/
    public NetlistFileObject(){
        super(null);
    }
    public void setSharedObjects(SharedObjectsInterface sharedObjects){
    	OBJBASE=sharedObjects;
    }
    public void serialize(UserDataInterface uData,byte flag,SharedObjectsInterface sob)throws Exception{
    	// Set before either branch because initialize needs it to create file classes and
    	// notifyListener needs it to queue events.
    	OBJBASE=sob;
    	// flag 1: loading
    	if(1==flag){
            // Loading accepts only a section named FILES in any letter case. Anything else is
            // reported through NetlistInvalidTypeException.
            if((null==uData) || (!uData.is_section()) ||
               !(uData.get_name().equalsIgnoreCase("FILES"))){
                NetlistInvalidTypeException.throwNetlistInvalidTypeException("Invalid data section is set with NetlistFileInterface!");
            }else{
                m_fileSection=uData;
            }
            initialize();  
    	}else{
    		// Saving writes every file into the FILES child. With no files, getFiles returns null
    		// and that child is deleted instead of being left empty.
    		UserDataInterface cData=uData.get_section_by_path("FILES");
    		NetlistFile[] files=getFiles();
    		if(files!=null){
    			for (int i = 0; i < files.length; i++) {
					files[i].serialize(cData,flag, OBJBASE);
				}
    		}else{
    			uData.delete_child(cData);
    		}
    	}
    }
    
    /***************************************************************
    * NetlistFileObject::getFileData
    *
    * Returns the data member that is used for storing the files.
    ***************************************************************/
    protected UserDataInterface getFileData(){
        return m_fileSection;    
    }

    /**
     * All four interface names resolve to this same object and any other name gives null. A null
     * name throws NullPointerException.
     */
    public Object getNextGenerationObject(String intf){
        if(intf.equals("NetlistFileInterface")){
            return this;
        }else if(intf.equals("NetlistWriteableFileInterface")){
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
    * NetlistFileObject::initialize
    *
    * Reads file definitions into the netlist object.
    ***************************************************************/
    protected void initialize()throws Exception{
        UserDataInterface cData=m_fileSection;
        int nChildren=cData.get_child_count();
        // Cleared first so that loading again replaces the list instead of adding to it.
        m_dataFiles.clear();
        for(int i=0; i<nChildren;i++){
            UserDataInterfaceExtension child=
                (UserDataInterfaceExtension)cData.get_child(i);
            // Values and any section not named exactly "FILE" are skipped. This match is
            // case-sensitive, unlike the FILES check in serialize.
            if(!child.is_section()){
                continue;
            }
            if(!child.get_name().equals("FILE")){
                continue;
            }
            // A non-empty "class" entry picks the file type through the shared object factory. A
            // missing or empty entry keeps plain NetlistFile.
            String szClassName=child.get_data_by_path("class");
            NetlistFile file=new NetlistFile();
            if(szClassName!=null && szClassName.length()>0){
            	file=(NetlistFile)(OBJBASE.createObject(szClassName));
            }
            file.serialize(child,(byte)1,OBJBASE);
            // A name that repeats later in the data replaces the earlier entry at its position.
            // Each file also sends its own notification while loading.
            addModifyFile(file);
        }    
    }
    
    /***************************************************************
    * NetlistFileObject::addFile
    *
    * Adds the specified file to the file database. If a file
    * with the same name is already in the database, it is replaced by the
    * specified file.
    * 
    * If no file object is specified, no action is taken.
    *
    * The method does a access synchronization.
    ***************************************************************/
    public void addFile(NetlistFile file){
        synchronized(this){
            if(null==file ){
                return;
            }
                           
            // Matching uses NetlistFile.equals. A match is replaced at the same index, so list
            // order is kept.
            if(m_dataFiles.contains(file)){
                // replace
                int i=m_dataFiles.indexOf(file);
                m_dataFiles.remove(i);
                m_dataFiles.insertElementAt(file,i);
            }else{
                m_dataFiles.add(file);
            }
            // Listeners are notified while this object's lock is held.
            notifyListener();
        }
    }
    
    /***************************************************************
    * NetlistFileObject::addFile
    *
    * Adds a file with filename(fname), a fileset(fileset_name),
    * the file language and the file type.
    *
    * The method does a access synchronization.
    ***************************************************************/
    public void addFile(String fname, int fileset_name, int fileset_type, int language) throws NetlistInvalidTypeException{
        // Goes through addFile, not addModifyFile, so an existing entry is replaced only when
        // equals matches.
        addFile(new NetlistFile(fname,fileset_name,fileset_type, language));
    }
    /***************************************************************
     * NetlistFileObject::addFile(String file, int fileset)
     *
     * Adds a file with filename(fname) to the specified fileset.
     ***************************************************************/
    public void addFile(String fname, int fileset) throws NetlistInvalidTypeException{
        addFile(new NetlistFile(fname,fileset));
    }



    /***************************************************************
    * NetlistFileObject::addTclFile
    *
    * Adds a file with filename(fname), a fileset(fileset_name) and
    * the file type (fileset_type). The file TCL language is set by this
    * method.
    *
    * The method does a access synchronization.
    ***************************************************************/
    public void addTclFile(String fname, int fileset_name, int fileset_type ) throws NetlistInvalidTypeException{
        // language 4: TCL
        addFile(fname,fileset_name,fileset_type, 4);
    }

    /***************************************************************
    * NetlistFileObject::addAHDLFile
    *
    * Adds a file with filename(fname), a fileset(fileset_name) and
    * the file type (fileset_type). The file AHDL language is set by this
    * method.
    *
    * The method does a access synchronization.
    ***************************************************************/
    @Override
    public void addAHDLFile(String fname, int fileset_name, int fileset_type ) throws NetlistInvalidTypeException{
        // language 3: AHDL
        addFile(fname,fileset_name,fileset_type, 3);
    }


    /***************************************************************
    * NetlistFileObject::addVerilogFile
    *
    * Adds a file with filename(fname), a fileset(fileset_name) and
    * the file type (fileset_type). The file Verilog language is set by this
    * method.
    *
    * The method does a access synchronization.
    ***************************************************************/
    @Override
    public void addVerilogFile(String fname, int fileset_name, int fileset_type ) throws NetlistInvalidTypeException{
        // language 2: Verilog
        addFile(fname,fileset_name,fileset_type, 2);
    }


    /***************************************************************
    * NetlistFileObject::addVHDLFile
    *
    * Adds a file with filename(fname), a fileset(fileset_name) and
    * the file type (fileset_type). The file VHDL language is set by this
    * method.
    *
    * The method does a access synchronization.
    ***************************************************************/
    @Override
    public void addVHDLFile(String fname, int fileset_name, int fileset_type ) throws NetlistInvalidTypeException{
        // language 1: VHDL
        addFile(fname,fileset_name,fileset_type, 1);
    }

    /***************************************************************
    * NetlistFileObject::getFile
    *
    * Returns the file with the specified name.
    * 
    * Throws an exception if a null pointer was specified instead of a
    * string or the file was not found.
    ***************************************************************/
    public NetlistFile getFile(String path) throws EntryNotFoundException,  NullPointerException{
        // An empty path is rejected the same way as null, with NullPointerException.
        if(null==path || path.length()<1){
            throw new NullPointerException("Null or empty string for file name");
        }
        // The path is compared exactly and case-sensitively against each file's getName. The first
        // match wins.
        for(int i=0;i<size();i++){
            if(((NetlistFile)m_dataFiles.get(i)).getName().equals(path)){
                return (NetlistFile)m_dataFiles.get(i);
            }
        }
        throw new EntryNotFoundException("Can't find "+path);
    }

    /***************************************************************
    * NetlistFileObject::size()
    *
    * Returns the number of files stored in the file database.
    ***************************************************************/
    public int size(){
        return m_dataFiles.size();
    }

    /***************************************************************
    * NetlistFileObject::removeFile
    *
    * This method either removes a file from the file database
    * if the one exists there or removes the database entry which has the 
    * same name and file content as the specified file.
    * 
    * If the specified file is a null pointer, no action is taken.
    *
    * The method does access synchronization.
    ***************************************************************/
    public void removeFile(NetlistFile file){
        synchronized(this){
            if(null==file ){
                return;
            }
            // Removes the first element equal to the argument. Listeners are notified even when
            // nothing was removed.
            m_dataFiles.remove(file);
                   
            notifyListener();
        }
    }

    /***************************************************************
     * NetlistFileObject::removeFile(String name)
     *
     * This method removes a file from the file database with the
     * specified name if such a file exists.
     *
     * The method does access synchronization.
     ***************************************************************/
    public void removeFile(String name){
        try{
            // A missing or empty name is ignored without error.
            removeFile(getFile(name));
        }catch(Exception e){
        }
    }    

    /***************************************************************
     * NetlistFileObject::removeAllFiles
     *
     * This method removes all files from the database
     *  
     * The method does access synchronization.
     ***************************************************************/
    public void removeAllFiles(){
        synchronized(this){
            m_dataFiles.clear();
            // Notifies even when the list was already empty.
            notifyListener();
        }
    }


    /***************************************************************
     * NetlistFileObject::addModifyFile
     *
     * This method adds a new file or replaces an existing one if a file
     * of the same name already exists.
     *  
     * The method does perform a access synchronization.
     *
     ***************************************************************/
    public void addModifyFile(NetlistFile file){
        // When the name is absent, modifyFile throws and the file is appended. A null file fails
        // in modifyFile and then returns early in addFile, so nothing changes.
        try{
            modifyFile(file);
        }catch(Exception e){
            addFile(file);
        }
    }

    /***************************************************************
     * NetlistFileObject::modifyFile
     *
     * This method changes an existing file or throws an
     * EntryNotFoundException if a file with the same name has
     * never been added
     *  
     * The method does perform a access synchronization.
     *
     ***************************************************************/
    public void modifyFile(NetlistFile file) throws EntryNotFoundException{
        synchronized(this){
            // Lookup and replacement happen under one lock, so the index stays valid. The new
            // object takes the old one's position.
            NetlistFile oldF=getFile(file.getName());
            int index=m_dataFiles.indexOf(oldF);
            m_dataFiles.remove(index);
            m_dataFiles.insertElementAt(file,index);
            notifyListener();
        }
    }

    /***************************************************************
     * NetlistFileObject::modifyFile
     *
     * This method changes an existing file to the specified filename, library
     * and/or type. Throws an EntryNotFoundException if no file
     * is found with the specified name.
     *  
     * The method does perform a access synchronization.
     ***************************************************************/

    public void modifyFile(String path, int type, int lang, int library)throws EntryNotFoundException,  NullPointerException, NetlistInvalidTypeException{
        modifyFile(new NetlistFile(path,type,lang,library));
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
        // getFiles builds a new array, so later list changes do not alter the snapshot. The file
        // objects themselves are shared.
        NetlistFile[] data=getFiles();
        if(m_archiveTable.containsKey(id)){
            m_archiveTable.remove(id);
        }
        if(null!=data){
            m_archiveTable.put(id,data);
        }else{
            // An empty list is stored as a zero-length array, so restoring it clears the files
            // instead of being skipped.
            m_archiveTable.put(id,new NetlistFile[0]);
        }
    }

    /**
     * Each snapshot can be restored once: the entry is removed. An unknown id does nothing.
     */
    public void restore(Object id){
        if(m_archiveTable.containsKey(id)){
            NetlistFile data[]=(NetlistFile[])m_archiveTable.get(id);
            m_archiveTable.remove(id);
            if(null!=data){
                // Notifications are off during the rebuild, so listeners get one notification at
                // the end instead of one per file. Notifications stay enabled afterward whatever
                // their earlier state.
                enableNotification(false);
                removeAllFiles();
                for(int i=0;i<data.length;i++){
                    addModifyFile(data[i]);
                }
                enableNotification(true);
                notifyListener();
            }
        }
    }
    
    
    public NetlistFile[] getFiles(){
        // Returns null, not an empty array, when there are no files, and callers must check for
        // it. If the list shrinks between sizing and copying, the index error is caught and null
        // is returned.
        if(size()>0){
            try{
                NetlistFile[] res=new NetlistFile[size()];
                for(int i=0;i<res.length;i++){
                    res[i]=(NetlistFile)m_dataFiles.get(i);
                }   
                return res;
            }catch(Exception e){
                return null;
            }
        }
        return null;
    }
    public void enableNotification(boolean bEnable){
        m_bActiveListener=bEnable;
    }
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
                // NetlistFileInterface type loaded by the application class
                // loader; fall back to the plain listener call
                try{
                    // getMethod finds only public methods, and the parameter type must come from
                    // the application class loader for the lookup to match.
                    Method m=m_netlistListener.get(i).getClass().getMethod(
                        "netlistNotification",new Class[]{
                            OBJBASE.getAppResource().getApplicationClassLoader().loadClass(
                                "altera.ipbu.flowbase.netlist.NetlistFileInterface")});
                    m.invoke(m_netlistListener.get(i),new Object[]{this});
                }catch(Exception e){
                    ((NetlistListener)m_netlistListener.get(i)).netlistNotification(this);
                }
            }
        }
    }
};
