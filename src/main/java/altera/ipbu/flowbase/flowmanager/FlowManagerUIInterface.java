package altera.ipbu.flowbase.flowmanager;

import altera.ipbu.flowbase.BaseInterface;

import java.awt.Dimension;

import javax.swing.JComponent;

/** Content of the main window: task list, symbol and settings from the IP Toolbench data. */
public interface FlowManagerUIInterface extends BaseInterface
{
	void activate();
	void deactivate();
	/**
	 * Supplies the IP Toolbench data the content shows; the task and symbol components are set
	 * separately.
	 */
	void setGUIData(UserDataInterface data);
	void setTaskComponent(JComponent component);
	void setSymbolComponent(JComponent component);
	Dimension getPreferredSize();
}
