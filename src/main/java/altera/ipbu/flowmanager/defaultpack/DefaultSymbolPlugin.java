/*
 * Plugin wrapper that creates a DefaultSymbolPanel in extended mode, places it in a scroll pane
 * inside the plugin frame with a status label underneath, and turns model updates, netlist
 * notifications, flow notifications with code 1 and mouse clicks into debounced symbol redraws.
 */
package altera.ipbu.flowmanager.defaultpack;

import altera.ipbu.flowbase.controls.WLabel;
import altera.ipbu.flowbase.controls.WPanel;
import altera.ipbu.flowbase.netlist.NetlistBaseInterface;
import altera.ipbu.flowbase.netlist.NetlistBooleanPrivate;
import altera.ipbu.flowbase.netlist.legacy.NetlistWriteablePrivateInterface;
import altera.ipbu.flowbase.netlist.model.ModelBaseClass;
import altera.ipbu.flowbase.plugin.BasePluginUIInterfaceObject;
import altera.ipbu.flowbase.plugin.PluginInterface;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

public class DefaultSymbolPlugin extends BasePluginUIInterfaceObject
{
    private DefaultSymbolPanel	m_symbolPanel = null;

    // NO OP contructor //
    public DefaultSymbolPlugin() {}

    // these are your initialization routines //
    public void plugin_initialize() throws Exception
    {
	// Under SOPC Builder, when the target module is already instantiated in the system, a boolean
	// private named plugin_task_visible is set to false.
	if ( FLOW_MANAGER().isUnderSOPCBuilder() && FLOW_MANAGER().getSOPCBuilderObject().isTargetModuleInstantiatedInSystem() ) {
	    ((NetlistWriteablePrivateInterface)PLUGIN_PRIVATES()).addModifyPrivate(new NetlistBooleanPrivate("plugin_task_visible",false,(short)3));
	}

	// The panel class is loaded through the application class loader; the cast succeeds only if
	// that loader resolves the name to the same class this plugin uses.
	m_symbolPanel = (DefaultSymbolPanel) APP_RESOURCE().getApplicationClassLoader().loadClass("altera.ipbu.flowmanager.defaultpack.DefaultSymbolPanel").newInstance();
	// Shared objects and extended mode must be set before initialize, because the panel's setup
	// reads both.
	m_symbolPanel.setSharedObjects(OBJBASE());
	m_symbolPanel.setPluginFrame(getPluginFrame());
	m_symbolPanel.setDrawExtended(true);
	m_symbolPanel.initialize(this);
	m_symbolPanel.addMouseListener(new MyMouseAdapter());

	WLabel label = new WLabel();
	WPanel dummy = new WPanel();
	dummy.setLayout(new BorderLayout());
	dummy.setBorder(BorderFactory.createLoweredBevelBorder());
	label.setPreferredSize(new Dimension(100,16));
	// The panel writes port descriptions into this label on hover.
	m_symbolPanel.setStatusBarLabel(label);
	dummy.add("North", Box.createVerticalStrut(3));
	dummy.add("South", label);

	getPluginFrame().getContainerWindow().add("South", dummy);

	// The panel may enlarge itself to fit large symbols, so it sits in a scroll pane that adds
	// scrollbars as needed.
	JScrollPane scrollPane = new JScrollPane(m_symbolPanel, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
	getPluginFrame().getContainerWindow().add("Center", scrollPane);
	getPluginFrame().getContainerWindow().add("North", Box.createVerticalStrut(3));
	getPluginFrame().getContainerWindow().add("East", Box.createHorizontalStrut(3));
	getPluginFrame().getContainerWindow().add("West", Box.createHorizontalStrut(3));
	getPluginFrame().pack();
    }

    protected void plugin_uninitialize() throws Exception
    {
	m_symbolPanel.uninitialize();
    }

    // plugin change notification hooks //
    public void modelUpdated(ModelBaseClass model)
    {
	m_symbolPanel.redrawSymbol();
    }

    public void netlistNotification(NetlistBaseInterface data)
    {
	m_symbolPanel.redrawSymbol();
    }

    // receiving notification from flow manager //
    public void pluginNotification(PluginInterface myPlugin, int code, Object data)
    {
	// Only notification code 1 triggers a redraw; other codes are ignored.
	if ( code == 1 )
	    m_symbolPanel.redrawSymbol();
    }

    /**
     * Routes panel clicks to the plugin's public mouseClicked.
     */
    private class MyMouseAdapter extends MouseAdapter {
	public void mouseClicked(MouseEvent e) {
	    DefaultSymbolPlugin.this.mouseClicked(e);
	}
    }

    public void mouseClicked(MouseEvent e) {
	m_symbolPanel.redrawSymbol();
    }
}
