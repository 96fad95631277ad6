/*
 * Keeps an ordered list of netlist ports, loads it from a "PORTS" user-data section, writes it
 * back there, and notifies registered listeners after each change. Most add and modify calls build
 * a new NetlistPort that copies the unchanged attributes of the existing one and pass it to
 * addModifyPort. That method replaces the port of the same name in its slot, or appends it. A read
 * through serialize (operation 1) sets the section and OBJBASE, which initialize and notification
 * then depend on. archive and restore keep keyed snapshots of the port array.
 */
package altera.ipbu.flowmanager.netlist;

import altera.ipbu.flowbase.FlowConstants;
import altera.ipbu.flowbase.SharedObjectsInterface;
import altera.ipbu.flowbase.StaticValues;
import altera.ipbu.flowbase.exceptions.EntryNotFoundException;
import altera.ipbu.flowbase.exceptions.NetlistInvalidTypeException;
import altera.ipbu.flowbase.exceptions.NetlistInvalidWidthException;
import altera.ipbu.flowbase.flowmanager.UserDataInterface;
import altera.ipbu.flowbase.netlist.NetlistListener;
import altera.ipbu.flowbase.netlist.NetlistPort;
import altera.ipbu.flowbase.netlist.legacy.NetlistPortInterfaceWrapper;
import altera.ipbu.flowbase.netlist.legacy.NetlistWriteablePortInterface;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Serves as the port interface, the serialize interface, the writeable interface and the
 * shared-access interface at once, as getNextGenerationObject returns this object for each of
 * those names.
 */
public class NetlistPortObject extends NetlistPortInterfaceWrapper implements NetlistWriteablePortInterface  {
// COMMENTS
// This class represents the implementation object for the NetlistPortInterface.

// NetlistPortInterface data accessible by the client.
// An array of NetlistPort

  private Vector m_dataPorts = new Vector(50);
  /**
   * Set only by a read through serialize; while it is null, initialize loads no ports.
   */
  private UserDataInterface m_portSection = null;

// NetlistListener related data accessible by the client
// An array of NetlistListener and its notification switch
  protected Vector m_netlistListener = new Vector(2);
  /**
   * Gates notifyListener; restore clears it while it rebuilds the list, so listeners get one
   * notification instead of one per port.
   */
  protected boolean m_bActiveListener = true;
  
  /**
   * Used to create custom port classes, to reach the flow manager and to get the class loader; if
   * it is null, notifyListener's call fails inside its try block and the exception is only
   * printed.
   */
  protected SharedObjectsInterface OBJBASE = null;
  /**
   * Maps each archive key to a NetlistPort array snapshot taken by archive and consumed by
   * restore.
   */
  protected Hashtable m_archiveTable = new Hashtable(10);
// Constructor
  public NetlistPortObject() {
    super(null);
  }

// SharedAccessInterface related interface
//
  public void setSharedObjects(SharedObjectsInterface base) {
    OBJBASE = base;
  }

// NetlistSerializeInterface related data accessible by the client
// operation 1 reads the port section, any other value writes it
  public void serialize(UserDataInterface section, byte operation, SharedObjectsInterface base)
    throws Exception {
	  // Replaced on every call in both directions, before initialize or any port's serialize uses
	  // it.
	  OBJBASE = base;
    // Reading needs a non-null section whose name matches "PORTS" ignoring case, e.g. "ports";
    // otherwise the invalid-type helper is called and m_portSection is left unchanged.
    if (1 == operation) {
      if ((null != section) &&
	  section.get_name().equalsIgnoreCase("PORTS")) {
	m_portSection = section;
      } else {
	NetlistInvalidTypeException.throwNetlistInvalidTypeException();
      }
      initialize();
    } else {
      // On write, each port serializes itself into the PORTS child with the same operation and
      // base; with no ports that child is deleted, so writing after removeAllPorts drops the
      // section.
      UserDataInterface oldSection = section.get_section_by_path("PORTS");
      NetlistPort[] ports = getPorts();
      if (null != ports && 0 < ports.length) {
	for (int i = 0; i < ports.length; i++) {
	  ports[i].serialize(oldSection, operation, base);
	}
      } else {
	section.delete_child(oldSection);
      }
    }
  }

  protected UserDataInterface getPortData() {
      return m_portSection;
  }

  /**
   * Case-sensitive exact match: the four listed names return this object, any other name returns
   * null, and a null name throws NullPointerException from equals.
   */
  public Object getNextGenerationObject(String name) {
      if (name.equals("NetlistPortInterface")){
          return this;
      }
      else if (name.equals("NetlistSerializeInterface")){
          return this;
      }
      else if (name.equals("NetlistWriteablePortInterface")){
          return this;
      }
      else if (name.equals("SharedAccessInterface")){
          return this;
      }

      return null;
  }

  protected void initialize() throws Exception{
    // Cleared first so that reading the same section again does not pile up duplicate ports.
    m_dataPorts.clear();

// check the port section validity
    if (null != getPortData()) {
      // Only children that are sections become ports; other children are skipped.
      for (int i = 0; i < getPortData().get_child_count(); i++) {
	UserDataInterface portData = getPortData().get_child(i);
	if (portData.is_section()) {
// this port can be a default netlist port or user defined port
          NetlistPort port;
// if the section has a class tag, use this class to load port
      
         String obj_class = portData.get_data_by_path("class");
			  // A plain NetlistPort is the default; a non-empty "class" entry makes OBJBASE create
			  // that class instead, and the cast throws ClassCastException if the object is not a
			  // NetlistPort.
			  port = new NetlistPort();
  			if(obj_class != null && obj_class.length()>0) {
        port =(NetlistPort) OBJBASE.createObject(obj_class);
	        }
          // Each port reads its own fields from its child section; the addPort that follows
          // notifies listeners once per port loaded.
          port.serialize(portData, (byte) 1, OBJBASE);

// addPort replaces an equal port already in the list
	  addPort(port);
	}
      }
    }
  }

  /**
   * Match is by Vector equality (equals), not by name; a null port is ignored with no
   * notification, and both replace and append notify.
   */
  protected void addPort(NetlistPort newPort) {
    synchronized (this) {
      if (null != newPort) {
	if (m_dataPorts.contains(newPort)) {
// replace the equal port in place, keeping its position
	  int index = m_dataPorts.indexOf(newPort);
	  m_dataPorts.remove(index);
	  m_dataPorts.insertElementAt(newPort, index);
        }
	else m_dataPorts.add(newPort);
	notifyListener();
      }
    }
  }

  public void addPort(String name,
		      int type,
		      int upperBound,
		      int lowerBound,
		      String defaultValue) throws NetlistInvalidTypeException,
						  NetlistInvalidWidthException,
						  NullPointerException {
    // The NetlistPort constructor may throw a type or width exception before the list changes.
    addModifyPort(new NetlistPort(name, type, upperBound, lowerBound, defaultValue));
  }

  public void addPort(String name, int type,
		      int width, String defaultValue)
    throws NetlistInvalidTypeException,
	   NetlistInvalidWidthException,
	   NullPointerException {
    addModifyPort(new NetlistPort(name, type, width, defaultValue));
  }

// port types: 1 input, 2 output, 3 bidirectional
  public void addInputPort(String name, int width)
    throws NetlistInvalidWidthException,
	   NullPointerException {
    try {
      // The type is fixed, so a type exception is swallowed here while width exceptions still
      // propagate.
      addModifyPort(new NetlistPort(name, 1, width));
    }
    catch (NetlistInvalidTypeException nite) {}
  }

  public void addOutputPort(String name, int width)
    throws NetlistInvalidWidthException,
	   NullPointerException {
    try {
      addModifyPort(new NetlistPort(name, 2, width));
    }
    catch (NetlistInvalidTypeException nite) {}
  }

  public void addBidirPort(String name, int width)
    throws NetlistInvalidWidthException,
	   NullPointerException {
    try {
      addModifyPort(new NetlistPort(name, 3, width));
    }
    catch (NetlistInvalidTypeException nite) {}
  }

  public void addInputPort(String name)
    throws NullPointerException {
    try {
      // The width defaults to 1, and a width exception from the call is swallowed.
      addInputPort(name, 1);
    }
    catch (NetlistInvalidWidthException niwe) {}
  }

  public void addOutputPort(String name)
    throws NullPointerException {
    try {
      addOutputPort(name, 1);
    }
    catch (NetlistInvalidWidthException niwe) {}
  }

  public void addBidirPort(String name)
    throws NullPointerException {
    try {
      addBidirPort(name, 1);
    }
    catch (NetlistInvalidWidthException niwe) {}
  }

  public void setPortInverted(String name, boolean isInverted)
     throws EntryNotFoundException,
            NullPointerException {

    // An unknown name throws EntryNotFoundException here, outside the try block.
    NetlistPort port = getPort(name);
    try {
      // Alignment ports are rebuilt with high and low bounds and the others with a single width,
      // so the port keeps its shape; any exception leaves the port unchanged.
      if (port.isAlignmentPort()) {
        addModifyPort(
		      new NetlistPort(port.getName(), port.getType(),
				      port.getHighWidth(), port.getLowWidth(),
				      port.getDefaultValue(),
				      isInverted,
				      port.getConnectPortName(),
				      port.getDescription()));
      }
      else {
        addModifyPort(
		      new NetlistPort(port.getName(), port.getType(),
				      port.getWidth(),
				      port.getDefaultValue(),
				      isInverted,
				      port.getConnectPortName(),
				      port.getDescription()));
      }
    }
    catch (Exception e) {
    }
     
  }

// NetlistPortInterface related implementation
// ports are removed by object or by name
  public void removePort(NetlistPort port) {
    synchronized (this) {
      if (null != port) {
	// Vector.remove drops the first equal element; listeners are notified even if nothing matched.
	m_dataPorts.remove(port);
	notifyListener();
      }
    }
  }

  public void removePort(String name)
    throws NullPointerException {
    synchronized (this) {
      // A null name is ignored and an unknown name is caught below, but an empty name makes
      // getPort throw NullPointerException, which is not caught.
      if (null != name) {
	try {
	  removePort(getPort(name));
	}
	catch (EntryNotFoundException enfe) {
	}
      }
    }
  }

  public void removeAllPorts() {
    synchronized (this) {
      m_dataPorts.clear();
      notifyListener();
    }
  }

  public NetlistPort getPort(String name)
    throws EntryNotFoundException,
	   NullPointerException {
    // Lookup is a linear, case-sensitive scan that returns the first match, so "clk" does not find
    // a port named "CLK".
    if ((null == name) || name.length() < 1) {
      throw new NullPointerException("Port name argument either null or empty string");
    }
    for (int i = 0; i < size(); i++) {
      if (getPort(i).getName().equals(name)) {
	return getPort(i);
      }
    }

    throw new EntryNotFoundException("Can't find port " + name);
  }


  public void modifyPort(String name, int newType,
			 int newWidth)
    throws EntryNotFoundException,
	   NetlistInvalidTypeException,
	   NetlistInvalidWidthException,
	   NullPointerException {
	// Throws EntryNotFoundException for a missing name before anything changes; default value,
	// inversion, connection and description carry over, while type and width are replaced.
	NetlistPort tmpPort = getPort(name);
    addModifyPort(new NetlistPort(name, newType, 
				  newWidth,
				  tmpPort.getDefaultValue(),
				  tmpPort.isInverted(),
				  tmpPort.getConnectPortName(),
				  tmpPort.getDescription()));
  }

// replaces the port of the same name, or adds it when none exists
  public void addModifyPort(NetlistPort port) {
    // Any failure in modifyPort falls back to addPort: EntryNotFoundException for a new name, or
    // NullPointerException for a null port, which addPort then ignores.
    try {
      modifyPort(port);
    }
    catch (Exception e) {
      addPort(port);
    }
  }

  protected void modifyPort(NetlistPort port)
    throws EntryNotFoundException {
	synchronized(this) {
      NetlistPort tmpPort = getPort(port.getName());
      // The index is taken before removal so the new port goes into the same slot; for [a,b,c],
      // modifying b gives index 1, then [a,c], then [a,b',c].
      int index = m_dataPorts.indexOf(tmpPort);
      m_dataPorts.remove(tmpPort);
      m_dataPorts.insertElementAt(port, index);
      notifyListener();
	}
  }

  public void modifyPort(String name, int newType, int higher, int lower)
    throws NullPointerException,
	   EntryNotFoundException,
	   NetlistInvalidTypeException,
	   NetlistInvalidWidthException {
    NetlistPort tmp = getPort(name);

    // Same as the single-width modifyPort, but with explicit upper and lower bounds.
    addModifyPort(new NetlistPort(name, newType, higher, lower,
				  tmp.getDefaultValue(),
				  tmp.isInverted(),
				  tmp.getConnectPortName(),
				  tmp.getDescription()));
  }

  public void modifyPortWidth(String name, int upperBound, int lowerBound)
    throws EntryNotFoundException,
	   NetlistInvalidWidthException {
    NetlistPort port = getPort(name);
    try {
      // The type is copied from the existing port, so a type exception is swallowed and width
      // exceptions propagate.
      addModifyPort(new NetlistPort(name, port.getType(),
				    upperBound, lowerBound,
				    port.getDefaultValue(),
				    port.isInverted(),
				    port.getConnectPortName(),
				    port.getDescription()));
    }
    catch (NetlistInvalidTypeException nite) {
// forgive edge case
    }
  }

  public void modifyPortDirection(String name, int newType)
    throws EntryNotFoundException,
	   NullPointerException,
	   NetlistInvalidTypeException {
    NetlistPort port = getPort(name);
    try {
      // Only the direction changes; alignment ports keep their bounds and the others keep their
      // width.
      if (port.isAlignmentPort()) {
        addModifyPort(
	new NetlistPort(name, newType,
	port.getHighWidth(),
	port.getLowWidth(),
	port.getDefaultValue(),
	port.isInverted(), 
	port.getConnectPortName(), 
	port.getDescription()));
        }
        else {
        addModifyPort(
	new NetlistPort(name, newType,
	port.getWidth(),
	port.getDefaultValue(),
	port.isInverted(), 
	port.getConnectPortName(), 
	port.getDescription()));
	}
    }
    catch (NetlistInvalidWidthException niwe) {
// forgive edge case
    }
  }


  public void modifyPortWidth(String name, int width) 
    throws EntryNotFoundException,
	   NullPointerException,
	   NetlistInvalidWidthException {

    NetlistPort port = getPort(name);
    try {
      addModifyPort(
	new NetlistPort(name, port.getType(),
	width,
	port.getDefaultValue(),
	port.isInverted(), 
	port.getConnectPortName(), 
	port.getDescription()));
    }
    catch (NetlistInvalidTypeException nite) {
// forgive edge case
    }
  }

  public void addConnection(String name, String connectPortName) 
    throws NullPointerException,
	   EntryNotFoundException {

    NetlistPort port = getPort(name);
    try {
      // Only the connection changes; both construction exceptions are swallowed, leaving the port
      // as it was.
      if (port.isAlignmentPort()) {
        addModifyPort(
	new NetlistPort(name, port.getType(),
	port.getHighWidth(),
	port.getLowWidth(),
	port.getDefaultValue(), 
	port.isInverted(), 
	connectPortName, 
	port.getDescription()));

        }
        else {
        addModifyPort(
	new NetlistPort(name, port.getType(),
	port.getWidth(),
	port.getDefaultValue(), 
	port.isInverted(), 
	connectPortName, 
	port.getDescription()));

	}
    }
    catch (NetlistInvalidTypeException nite) {
// forgive edge case
    }
    catch (NetlistInvalidWidthException niwe) {
// forgive edge case
    }
  }

  private NetlistPort getPort(int index) {

    // No bounds check; an index outside 0..size()-1 throws ArrayIndexOutOfBoundsException.
    return (NetlistPort)m_dataPorts.get(index);
  }

  public int size() {
    return m_dataPorts.size();
  }

  public NetlistPort[] getPorts() {
    synchronized (this) {
	    // Builds a new array holding the same port objects, so later list edits don't change it;
	    // an empty list gives a zero-length array, and any failure returns null.
	    NetlistPort[] arrayPorts = new NetlistPort[size()];
	    try {
	      for (int i = 0; i < arrayPorts.length; i++) {
		arrayPorts[i] = getPort(i);
	      }
	    }
	    catch (Exception exception) {
	      return null;
	    }
      return arrayPorts;
    }
  }

// archive/restore snapshots of the port list by key
   public void archive (Object key) {
    // Saving under an existing key replaces the old snapshot; a null snapshot is stored as an
    // empty array, and a null key throws NullPointerException from Hashtable.
    NetlistPort[] backup = getPorts();
    if (m_archiveTable.containsKey(key)) {
      m_archiveTable.remove(key);
    }
    if (null != backup) 
      m_archiveTable.put(key, backup);
    else
      m_archiveTable.put(key, new NetlistPort[0]);
   }

   public void restore (Object key) {
    // A snapshot is used once: it is removed from the table, so a second restore with the same key
    // does nothing.
    if (m_archiveTable.containsKey(key)) {
      NetlistPort[] backup = (NetlistPort[])m_archiveTable.get(key);
      m_archiveTable.remove(key);
      if (null != backup) {
        // Notification stays off while the list is cleared and refilled, then is turned on
        // whatever its earlier setting and fired once; snapshot ports that share a name collapse
        // into one, because addModifyPort replaces by name.
        enableNotification(false);
        removeAllPorts();
	for (int i = 0; i < backup.length; i++) {
          addModifyPort(backup[i]);
	}
        enableNotification(true);
        notifyListener();
      }
    }
   }

// NetlistListener implementation for port object
//
  public void addListener(NetlistListener interestedNetlistListener) {
	if (FlowConstants.isDebugComplete()) 
	System.out.println("MSG NPortO-1: Adding listener " + interestedNetlistListener.toString());
    // The listener is added only when findInVector returns a negative position.
    if (StaticValues.findInVector(m_netlistListener,  interestedNetlistListener) < 0) 
    m_netlistListener.add(interestedNetlistListener);
  }

  public void removeListener(NetlistListener uninterestedNetlistListener) {
	if (FlowConstants.isDebugComplete()) 
	System.out.println("MSG NPortO-2: Removing listener " + uninterestedNetlistListener.toString());
	// Removal uses the position findInVector returns; a negative result leaves the list unchanged.
	int listenerLoc = 	StaticValues.findInVector(m_netlistListener, uninterestedNetlistListener);
    if (listenerLoc >= 0)
    m_netlistListener.remove(listenerLoc);
  }

  public boolean isActiveListener() {
        return m_bActiveListener;
    }

    public void enableNotification(boolean bActive) {
        m_bActiveListener = bActive;
    }

    /**
     * Queues a "sendNotification" event for this object with the flow manager and runs the pending
     * events; any exception is printed to stderr, so the change that called it still completes.
     */
    public void notifyListener() {
        if (m_bActiveListener) {
	try {
      OBJBASE.getFlowManager().dueEvent(this, "sendNotification", null);
	  OBJBASE.getFlowManager().processDueEvents();
	}
	catch (Exception exception) {
	  exception.printStackTrace(System.err);
	}
	    
        }
    }
  public void sendNotification() {
  // Only listeners whose isActiveListener returns true are called; netlistNotification is looked
  // up by reflection with the port-interface class from the application class loader, an exception
  // it throws is printed, and any other failure falls back to a direct interface call.
  for (int i = 0; i < m_netlistListener.size(); i++) {
    if (((NetlistListener)m_netlistListener.get(i)).isActiveListener()) {
    try {
	java.lang.reflect.Method clientMethod;
	clientMethod = 	m_netlistListener.get(i).getClass().getMethod("netlistNotification",OBJBASE.getAppResource().getApplicationClassLoader().loadClass("altera.ipbu.flowbase.netlist.NetlistPortInterface"));
	clientMethod.invoke(m_netlistListener.get(i), new Object[]{this});
    }
    catch (java.lang.reflect.InvocationTargetException ite) {
      ite.getTargetException().printStackTrace(System.err);
    }
    catch (Exception e) {
      ((NetlistListener)m_netlistListener.get(i)).netlistNotification(this);
    }
    }
  }
}
}
