/*
 * Declares a summary page shown through a Swing component; its text comes from getSummary.
 */
package altera.ipbu.flowbase.flowmanager;

import altera.ipbu.flowbase.BaseInterface;
import altera.ipbu.flowbase.SharedAccessInterface;

/** The generation summary page. */
public interface SummaryPageInterface extends UIComponentInterface, SharedAccessInterface, BaseInterface
{
	void update() throws Exception;
	String getSummary();
}
