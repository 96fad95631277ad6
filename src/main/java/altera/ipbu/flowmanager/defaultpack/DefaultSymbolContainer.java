/*
 * Hosts the symbol view. It loads DefaultSymbolPanel through the application class loader, places
 * it in a BorderLayout panel and registers that panel as the flow manager UI's symbol component.
 * Netlist, port-node and type-1 plugin notifications are forwarded to the panel as redraws, and a
 * click on the panel also redraws it and notifies listeners with code 1.
 */
package altera.ipbu.flowmanager.defaultpack;

import altera.ipbu.flowbase.DATABASE;
import altera.ipbu.flowbase.controls.WPanel;
import altera.ipbu.flowbase.flowmanager.UIComponentInterface;
import altera.ipbu.flowbase.netlist.NetlistInterface;
import altera.ipbu.flowbase.netlist.NetlistPortInterface;
import altera.ipbu.flowbase.plugin.BasePluginInterfaceObject;
import altera.ipbu.flowbase.plugin.PluginInterface;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

public class DefaultSymbolContainer extends BasePluginInterfaceObject implements UIComponentInterface{
    DefaultSymbolPanel m_symbolPanel = null;
    WPanel	m_containerPanel = new WPanel(new BorderLayout());
    Cursor handCursor = new Cursor(Cursor.HAND_CURSOR);


	public void plugin_initialize() throws Exception{
		jbInit();
		FLOW_MANAGER_UI().setSymbolComponent(getUIComponent());
    }

    public JComponent getUIComponent(){
    	return m_containerPanel;
    }

    private void jbInit() throws Exception {
    	// Created by class name through the application class loader, so the class must be visible
    	// there with a public no-argument constructor. Shared objects and colours are set before
    	// initialize(this).
    	m_symbolPanel = (DefaultSymbolPanel) (APP_RESOURCE().getApplicationClassLoader().loadClass("altera.ipbu.flowmanager.defaultpack.DefaultSymbolPanel").newInstance());
		m_symbolPanel.setSharedObjects(OBJBASE());
		m_symbolPanel.setBackColor(DATABASE.DEFAULT_BACKGROUND);
		m_symbolPanel.setSymbolColor(DATABASE.TASK_FOCUS_COLOR);
		m_symbolPanel.initialize(this);
		m_symbolPanel.addMouseListener(new MyMouseAdapter());

        m_containerPanel.add("Center",m_symbolPanel);
    }

	public boolean isUIPlugin(){
		return false;
	}

  public void plugin_uninitialize() throws Exception{
  	// The null check covers uninitialize after jbInit failed before assigning the panel.
  	if(m_symbolPanel != null)
  		m_symbolPanel.uninitialize();
  }

	/**
	 * Reached through MyMouseAdapter, which forwards the panel's mouse clicks here.
	 */
	public void mouseClicked(MouseEvent event){
 		m_symbolPanel.redrawSymbol();
        notifyListener(1,new Integer(1));
	}

	public Object getNextGenerationObject(String szInterfaceName) {
		// Callers asking for "UIComponentInterface" get this container; any other name falls back
		// to the base class lookup.
		if (szInterfaceName.equals("UIComponentInterface"))
			return(this);
		return(super.getNextGenerationObject(szInterfaceName));
	}

	public void netlistNotification(NetlistInterface netlist){
    	m_symbolPanel.redrawSymbol();
    }

    public void nodeNotification(String szchannelName, Object objSource, int type, Object notifyData){
        // Only changes whose data is a port trigger a redraw; other node changes are ignored.
        if (notifyData instanceof NetlistPortInterface)
            m_symbolPanel.redrawSymbol();
    }

    public void nodesRefresh(Object notify) {
    	if (notify instanceof NetlistPortInterface)
    	    m_symbolPanel.redrawSymbol();
    }

    public void pluginNotification(PluginInterface plugObj, int type, Object notifyData) {
   		// Only plugin notifications of type 1 redraw, the same code this class sends on a click.
   		if(type == 1)
   			m_symbolPanel.redrawSymbol();
    }
    private class MyMouseAdapter extends MouseAdapter{
        public void mouseClicked(MouseEvent e) { DefaultSymbolContainer.this.mouseClicked(e); }
    }
}
