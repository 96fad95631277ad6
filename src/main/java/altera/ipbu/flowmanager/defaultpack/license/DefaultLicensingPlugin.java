package altera.ipbu.flowmanager.defaultpack.license;

import altera.ipbu.flowbase.flowmanager.ButtonPanelInterface;
import altera.ipbu.flowbase.flowmanager.UserDataInterface;
import altera.ipbu.flowbase.plugin.BasePluginUIInterfaceObject;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Plugin showing the licensing panel with a button panel below it.
 */

public class DefaultLicensingPlugin extends BasePluginUIInterfaceObject
		implements ActionListener {
	/*
	 * Just keep a reference to this panel...code is implemented in the panel
	 */
	protected LicensingPanel m_panel = new LicensingPanel();

	protected ButtonPanelInterface m_buttonPanel = null;

	protected void plugin_initialize() throws Exception {
		/*
		 * The Plugin data should be a data structure that will serve to put all the exterior
		 * user-data into a Plugin
		 * 
		 * The Button_Panel_Interface is meant to attach a set of buttons to the bottom of a
		 * a Panel
		 */
		UserDataInterface udi = getPluginData().get_section_by_path(
				"BUTTON_PANEL");

		// These ids become the button action commands. They must match the strings tested in
		// actionPerformed.
		udi.get_section_by_path("BUTTON Cancel").add_child_data("id", "_CANCEL");
		udi.get_section_by_path("BUTTON Apply").add_child_data("id", "_APPLY");
		udi.get_section_by_path("BUTTON Ok").add_child_data("id", "_OK");

		m_buttonPanel = (ButtonPanelInterface) OBJBASE().createObject(
				"ButtonPanelInterface");
		m_buttonPanel.setResourceManager(APP_RESOURCE());
		m_buttonPanel.setPanelData(udi);
		m_buttonPanel.setActionListener(this);
		m_buttonPanel.initialize();
		getPluginFrame().getContainerWindow().add(m_panel);
		// The button panel sits on the south edge under the licensing panel. pack then sizes the
		// frame to fit both.
		getPluginFrame().getContainerWindow().add(BorderLayout.SOUTH,
				m_buttonPanel.getUIComponent());
		getPluginFrame().pack();

	}

	//-----------------------------------------------------------------------------------------------------
	public void actionPerformed(ActionEvent ae) {
		String actionCommand = ae.getActionCommand();

		// For the Cancel button
		if (actionCommand.equals("_CANCEL")) {
			// Cancel and Ok take the same path and only deactivate the plugin.
			deactivate();
		}

		// For the Ok button
		if (actionCommand.equals("_OK")) {
			deactivate();
		}
	}
        //-----------------------------------------------------------------------------------------------------

}
