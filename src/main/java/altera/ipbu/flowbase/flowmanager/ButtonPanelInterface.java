package altera.ipbu.flowbase.flowmanager;

import altera.ipbu.flowbase.BaseInterface;

import java.awt.event.ActionListener;

import javax.swing.JButton;

/** A row of buttons built from the <code>BUTTON</code> sections of a panel section. */
public interface ButtonPanelInterface extends UIComponentInterface, BaseInterface
{
	void setResourceManager(ApplicationResourceManagerInterface resources);
	void setPanelData(UserDataInterface data);
	void setActionListener(ActionListener listener);
	void enable(String actionCommand);
	void disable(String actionCommand);
	JButton getButton(String actionCommand);
	JButton[] getButtons();
}
