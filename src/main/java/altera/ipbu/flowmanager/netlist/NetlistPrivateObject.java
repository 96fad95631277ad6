/*
 * Keeps an ordered, name-addressed list of netlist privates for one namespace. It loads and saves
 * them through a UserDataInterface tree, and it can snapshot and roll back the whole list under an
 * archive key. Every change goes through a synchronized add, replace or remove step that ends in
 * notifyListener. That queues a sendNotification event with the flow manager taken from the shared
 * objects, and sendNotification then calls netlistNotification on each active listener. The shared
 * objects must be set, by setSharedObjects or serialize, before notification or class-named
 * loading can work.
 */
package altera.ipbu.flowmanager.netlist;

import altera.ipbu.flowbase.FlowConstants;
import altera.ipbu.flowbase.SharedAccessInterface;
import altera.ipbu.flowbase.SharedObjectsInterface;
import altera.ipbu.flowbase.StaticValues;
import altera.ipbu.flowbase.exceptions.EntryNotFoundException;
import altera.ipbu.flowbase.exceptions.NetlistInvalidTypeException;
import altera.ipbu.flowbase.flowmanager.UserDataInterface;
import altera.ipbu.flowbase.netlist.NetlistBooleanPrivate;
import altera.ipbu.flowbase.netlist.NetlistIntegerPrivate;
import altera.ipbu.flowbase.netlist.NetlistListener;
import altera.ipbu.flowbase.netlist.NetlistPrivate;
import altera.ipbu.flowbase.netlist.legacy.NetlistPrivateInterfaceWrapper;
import altera.ipbu.flowbase.netlist.legacy.NetlistWriteablePrivateInterface;

import java.util.Hashtable;
import java.util.Vector;

public class NetlistPrivateObject extends NetlistPrivateInterfaceWrapper
implements NetlistWriteablePrivateInterface, SharedAccessInterface { 
   /**
    * Ordered privates; position matters because replacements keep the old index and saving walks
    * the list front to back.
    */
   protected Vector                            m_dataPrivates = new Vector(50);
   protected Vector                            m_netlistListener = new Vector(2);
   protected SharedObjectsInterface            OBJBASE = null;
   protected String                            m_szNamespaceId = null;
   /**
    * Archive snapshots: each key maps to an array of cloned privates, and the key's string form
    * plus ":hash" maps to the concatenated values used as a check on restore.
    */
   protected Hashtable                         m_archiveTable = new Hashtable(10);
   /**
    * Cleared by enableNotification(false) to suppress events during bulk changes such as restore.
    */
   protected boolean                           m_bActiveListener = true;

   public NetlistPrivateObject() {
      super(null);
   }   

   /**
    * Answers the capability lookup with this object for exactly four interface names, matched
    * case-sensitively, and null for any other name.
    */
   public Object getNextGenerationObject(String interfaceName) { 
      if (interfaceName.equals("NetlistPrivateInterface")) return this;
      if (interfaceName.equals("NetlistWriteablePrivateInterface")) return this;
      if (interfaceName.equals("NetlistSerializeInterface")) return this;
      if (interfaceName.equals("SharedAccessInterface")) return this;
      return null;   
   }
   
              
   public void setSharedObjects(SharedObjectsInterface _soi)
   {
      OBJBASE = _soi;
   }
   
   public void serialize(UserDataInterface _udi, byte _mode, SharedObjectsInterface _soi)
   throws Exception                                             
   {   
      // Stored before anything else so that createObject during loading and notification
      // afterwards both have the shared objects.
      OBJBASE = _soi;
      
      // mode 1 loads the privates, any other mode saves them
      if (1 == _mode)
      {
         if (null != _udi) 
         {
            // Loading replaces the namespace id and the whole list; a root not named NAMESPACE (in
            // any case) raises NetlistInvalidTypeException instead.
            if (_udi.get_name().equalsIgnoreCase("NAMESPACE")) 
            {
               m_szNamespaceId = _udi.get_data();
               m_dataPrivates.clear();
               
               UserDataInterface udiList = _udi;
               if (null != udiList)
               {                                  
                  NetlistPrivate ndata = null;                                              
                  int size = udiList.get_child_count();
                  
                  for(int i=0; i<size; i++)
                  {   
                     UserDataInterface udiData = udiList.get_child(i);
                     if (udiData.is_section())
                     {
                        String szClassName = udiData.get_data_by_path("class");
                        int nType = NetlistPrivate.getPrivateType(udiData.get_data_by_path("type"));
                        
                        // The type text picks the default subclass: 3 gives an integer private, 2
                        // a boolean one, anything else a plain string private.
                        if (nType == 3)
                        {
                           ndata = new NetlistIntegerPrivate();
                        }                           
                        else if (nType == 2)
                        {
                           ndata = new NetlistBooleanPrivate();
                        }                           
                        else
                        {
                           ndata = new NetlistPrivate();
                        }                           
                        
                        // A non-empty class entry overrides the default and builds the private
                        // reflectively through the shared objects, so the type only matters when
                        // no class is named.
                        if (null != szClassName && szClassName.length() > 0)
                        {
                           ndata = (NetlistPrivate) OBJBASE.createObject(szClassName);
                        }                           
                        ndata.serialize(udiData, _mode, OBJBASE);
                        // Each loaded private goes through addPrivate, so one notification is
                        // fired per child section, not one per load.
                        addPrivate(ndata);
                     }
                  }
               }
            }
            else
            {
               NetlistInvalidTypeException.throwNetlistInvalidTypeException(
               "Invalid data set with NetlistPrivateObject");
            }
         }
      }
      else
      {
         // getPrivates returns null for an empty list, so saving an empty namespace writes
         // nothing.
         NetlistPrivate [] list = getPrivates();
         if (null != list)
         {
            // Saves go into the section "NAMESPACE <id>", e.g. id core gives "NAMESPACE core";
            // temporary privates are skipped.
            String szWildSection = "NAMESPACE " + getID();
            UserDataInterface udiNamespaces = _udi.get_section_by_path(szWildSection);
            
            for(int i=0; i<list.length; i++) 
            {
               if (false == list[i].isTemporary()) 
               {
                  list[i].serialize(udiNamespaces, _mode, OBJBASE);
               }
            }
         }
      }
   }

   
   
   public String getID()
   {
      return m_szNamespaceId;
   }

   // must be able to add a private multiple times
   protected void addPrivate(NetlistPrivate _data)
   { 
      synchronized(this) 
      {
         // Null is ignored without notifying. An element already present (by equals) is swapped
         // for the new object at the same index, so order and size stay the same and adding the
         // same private twice does not duplicate it.
         if (_data != null)
         {
            if (m_dataPrivates.contains(_data) == true)
            {                                
               int index = m_dataPrivates.indexOf(_data);
               m_dataPrivates.remove(index);                
               m_dataPrivates.insertElementAt(_data, index);
            }
            else
            {
               m_dataPrivates.add(_data);
            }
            
            notifyListener();
         }
      }
   }
         
   
   public void addPrivate(UserDataInterface udi) throws NetlistInvalidTypeException 
   { 
      //not supported yet todo
   }

   public void addPrivate(String _name, int _value)
   throws NullPointerException
   {                  
      // Adds a new integer private or replaces the one with the same name, whatever its previous
      // type.
      addModifyPrivate(new NetlistIntegerPrivate(_name, _value));
   }

   
   public void addPrivate(String _name, boolean _value)
   {                  
      addModifyPrivate(new NetlistBooleanPrivate(_name, _value));
   }
   
   public void addPrivate(String name, String value)                            
   {   
      addModifyPrivate(new NetlistPrivate(name, value));
   }


   public void addModifyPrivate(NetlistPrivate _data) 
   {            
      // modifyPrivate signals a missing name with EntryNotFoundException, which turns the call
      // into an append at the end of the list.
      try 
      {
         modifyPrivate(_data);
      } 
      catch (EntryNotFoundException _ex) 
      {
         addPrivate(_data);
         return;
      }
   }


   
   protected void modifyPrivate(NetlistPrivate _data)
   throws EntryNotFoundException
   {
      synchronized(this)
      {
         // The name lookup throws EntryNotFoundException for an unknown name and
         // NullPointerException for a null or empty one; a found entry is replaced at its own
         // index so list order is kept.
         NetlistPrivate data = getPrivate(_data.getName());
         int index = m_dataPrivates.indexOf(data);
         m_dataPrivates.remove(index);
         m_dataPrivates.insertElementAt(_data, index);         
         notifyListener();
      }
   }


   // modify string
   public void modifyPrivate(String _name, String _value)
   throws NullPointerException, NetlistInvalidTypeException, EntryNotFoundException    
   {
      // Builds a string private from the existing one and the new value; this overload does no
      // type check, unlike the int and boolean ones.
      modifyPrivate(new NetlistPrivate(getPrivate(_name), _value));
   }

   
   // modify int
   public void modifyPrivate(String _name, int _value)
   throws NetlistInvalidTypeException, EntryNotFoundException    
   {
      NetlistPrivate data = getPrivate(_name);                        
      // Only an existing integer private may take an int value; any other type raises
      // NetlistInvalidTypeException.
      if ((data instanceof NetlistIntegerPrivate) == true)
      {
         modifyPrivate(new NetlistIntegerPrivate((NetlistIntegerPrivate) data,_value));      
      }                                 
      else
      { 
         throw new NetlistInvalidTypeException("Private "+data.getName()+" is not an Integer private");
      }
   }


   // modify boolean
   public void modifyPrivate(String _name, boolean _value)
   throws NetlistInvalidTypeException, EntryNotFoundException    
   {
      NetlistPrivate data = getPrivate(_name);
      if ((data instanceof NetlistBooleanPrivate) == true)
      {        
         modifyPrivate(new NetlistBooleanPrivate((NetlistBooleanPrivate) data,_value));      
      }                                 
      else
      { 
         throw new NetlistInvalidTypeException("Private "+data.getName()+" is not a Boolean private");
      }
   }

   
   public NetlistPrivate getPrivate(int idx) throws EntryNotFoundException
   {                      
      // Valid indexes run from 0 to size()-1; anything else is reported as EntryNotFoundException
      // rather than an array index error.
      if ((idx < 0) || (idx >= m_dataPrivates.size()))
      {
         throw new EntryNotFoundException("Index out of bound");
      }                                 
      
      return (NetlistPrivate) m_dataPrivates.get(idx);
   }

   
   public int size() 
   { 
      return m_dataPrivates.size(); 
   }

   
   public NetlistPrivate getPrivate(String _name)
   throws NullPointerException, EntryNotFoundException
   {                      
      if (_name == null || _name.length() < 1)
      {
         throw new NullPointerException("Argument contains null or emptry string");
      }                                 
      
      // Linear scan by exact, case-sensitive name; the first match wins if names repeat.
      for(int i=0; i< m_dataPrivates.size(); i++)
      {
         if (((NetlistPrivate) m_dataPrivates.get(i)).getName().equals(_name) == true)
         {
            return (NetlistPrivate) m_dataPrivates.get(i);
         }            
      }
      
      throw new EntryNotFoundException("Can't find "+_name+" private");      
   }

   /**
    * Returns a fresh array in list order, but null rather than an empty array when there are no
    * privates or a read fails, so callers must check for null.
    */
   public synchronized NetlistPrivate[] getPrivates() 
   { 
      if (size() > 0){
         NetlistPrivate[] ndata = null;
         try
         {
            ndata = new NetlistPrivate[size()];
            for(int i=0; i<size(); i++)
               ndata[i] = getPrivate(i);
         }
         catch (Exception _ex)
         {
            return null;
         }         
         
         return ndata;
      }

      return null;
   }

   public synchronized void archive(Object _id) 
   {
      NetlistPrivate[] ndata = null;
      NetlistPrivate data = null;
      
      // calculate all data values of the privates and make a 
      // string of them so that we can check after restoring
      // it
      StringBuffer checkBuffer = new StringBuffer(2048);
      checkBuffer.append("");
      // For each private a clone goes into the snapshot and its value is appended to the check
      // string; e.g. values "8", "true" and "x" give "8truex".
      if (size() > 0)
      {
         try
         { 
            ndata = new NetlistPrivate[size()];
            
            for(int i=0; i<size(); i++) 
            {
               data = getPrivate(i);
            
               ndata[i] = (NetlistPrivate) data.clone();
               checkBuffer.append(data.getValue());
            }
         }
         catch (Exception _ex)
         {
            if (FlowConstants.isDebugBasic() == true)
            {
               System.out.println(
               "ERROR NPrivateO-1: Archiving failed to archive "+data.getName()
               +" in namespace "+getID());
               
               _ex.printStackTrace();
            }                  
         }         
      }
      
      // An existing archive under the same key is replaced; an empty list stores an empty array so
      // restore still finds the key.
      if (m_archiveTable.containsKey(_id) == true)
      {
         m_archiveTable.remove(_id);
      }
         
      if (ndata != null)      
      {
         m_archiveTable.put(_id, ndata);
      }
      else
      {
         m_archiveTable.put(_id, new NetlistPrivate[0]);
      }
      
      // The check string is kept under the key's string form plus ":hash", e.g. key 5 gives
      // "5:hash".
      m_archiveTable.put(_id+":hash", checkBuffer.toString());      
   }

   public synchronized void restore(Object _id) 
   {        
      // Unknown keys do nothing. A found archive is removed together with its check string, so
      // each archive can be restored only once.
      if (m_archiveTable.containsKey(_id) == true)
      {
         String hashCodeString = m_archiveTable.get(_id+":hash").toString();         
         StringBuffer checkBuffer = new StringBuffer(2048);
         checkBuffer.append("");
         NetlistPrivate[] ndata = (NetlistPrivate[]) m_archiveTable.get(_id);
         if (ndata != null)      
         {                        
            m_archiveTable.remove(_id);
            m_archiveTable.remove(_id+":hash");
            
            // Notifications are off while the list is cleared and refilled, so listeners see one
            // event at the end instead of one per private; they are left on afterwards even if
            // they were off before restore.
            enableNotification(false);
            removeAllPrivates();
            
            for(int i=0; i<ndata.length; i++)
            {
               addPrivate(ndata[i]);
               // Rebuilds the value string from the restored list the same way archive built it
               // and compares hash codes; a mismatch is only reported when basic debugging is on.
               checkBuffer.append( getValue(ndata[i].getName(), ""));
            }
            
            if (checkBuffer.toString().hashCode() != hashCodeString.hashCode())
            {
               if (FlowConstants.isDebugBasic() == true)
               {
                  System.err.println(
                  "ERROR NPrivateO-2: Privates signature check failed while restoring "
                  +"privates for namespace "+getID()+" archive ID "+_id);
               }
            }
            
            enableNotification(true);
            notifyListener();
         }
      }
   }

   public void removePrivate(NetlistPrivate _data) 
   { 
      synchronized(this)
      {
         m_dataPrivates.remove(_data);   
         notifyListener();
      }
   }

   // reject removal of NULL privates
   public void removePrivate(String _name)
   {
      try
      {         
         // Any failure, including an unknown, null or empty name, is swallowed, so removing a
         // missing private is a silent no-op.
         removePrivate(getPrivate(_name));
      }
      catch (Exception _ex) {}
   }


   public void removeAllPrivates() 
   { 
      synchronized(this)
      {
         m_dataPrivates.clear(); 
         notifyListener();
      }
   }


   /*
    *
    * Listener callback interface for the NetlistPrivate class.
    *
    */
   public void addListener(NetlistListener _nl)
   {
      if (FlowConstants.isDebugComplete() == true)
      {
         System.out.println("MSG NPrivateO-1: Adding listener "+_nl.toString());
      }  
      
      // The listener is only added when findInVector reports it absent, so registering twice keeps
      // one entry.
      if (StaticValues.findInVector(m_netlistListener, _nl) < 0)
      {
         m_netlistListener.add(_nl);
      }
   }


   public void removeListener(NetlistListener _nl)
   {
      if (FlowConstants.isDebugComplete() == true)
      {
         System.out.println("MSG NPrivateO-2: Removing listener "+_nl.toString());
      }  

      int idx = StaticValues.findInVector(m_netlistListener, _nl);
      if (idx >= 0)
         m_netlistListener.remove(idx);
   }


   protected boolean isActiveListener() 
   { 
      return m_bActiveListener; 
   }

   
   public void enableNotification(boolean _status) 
   {
      m_bActiveListener = _status;
   }


   /**
    *  To be called whenever a private changes internally.
    */
   public void notifyListener()
   {
      // Does nothing while notification is disabled; if OBJBASE is still null the exception is
      // caught and printed, so listeners are simply not told.
      if (m_bActiveListener == true)
      {   
         try
         {
            // The event names this object's sendNotification method; processing due events right
            // after lets delivery happen before this call returns.
            OBJBASE.getFlowManager().dueEvent(this, "sendNotification", null);
            OBJBASE.getFlowManager().processDueEvents();
         }
         catch (Exception _ex)
         {
            _ex.printStackTrace(System.err);
         }
      }
   }

   
   /**
    * To be called by this PrivateObject itself.
    */
   public void sendNotification()
   {
      // Event architecture allows the reflective call to netlistNotification
      // that is made for the private object. The same NetlistListeners can listen
      // to either object (Private and NetlistPrivate)
      for(int i=0; i<m_netlistListener.size(); i++) 
      {
         // Listeners that report themselves inactive are skipped.
         if(((NetlistListener)m_netlistListener.get(i)).isActiveListener() == true)
         {
            try 
            {
               // The parameter type is loaded through the application class loader, so the method
               // is matched against the interface as that loader sees it.
               Class listenerClass = m_netlistListener.get(i).getClass();
               java.lang.reflect.Method notificationMethod =  
               listenerClass.getMethod("netlistNotification", new Class[]{OBJBASE.getAppResource().getApplicationClassLoader().loadClass("altera.ipbu.flowbase.netlist.NetlistPrivateInterface")});
               notificationMethod.invoke(m_netlistListener.get(i), new Object[] {this});
            } 
            catch (java.lang.reflect.InvocationTargetException except)
            {
               // The listener itself threw; its exception is printed and it is not called a second
               // time.
               except.getTargetException().printStackTrace(System.err);
            }
            catch (Exception except)
            {
               //if there is a problem simply do the non-reflective
               ((NetlistListener) m_netlistListener.get(i)).netlistNotification(this);
            }
         }
      }   
   }
}
