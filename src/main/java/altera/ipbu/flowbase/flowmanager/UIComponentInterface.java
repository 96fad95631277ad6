package altera.ipbu.flowbase.flowmanager;

import javax.swing.JComponent;

/** An object that shows itself through a Swing component. */
public interface UIComponentInterface
{
	/**
	 * The component a caller places in its own layout to show this object.
	 */
	JComponent getUIComponent();
}
