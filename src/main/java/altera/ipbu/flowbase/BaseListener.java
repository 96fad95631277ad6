package altera.ipbu.flowbase;

/**
 * Common base of the listeners.
 */
public interface BaseListener
{
	/**
	 * isActiveListener.
	 * @return boolean true while the listener wants notifications.
	 */
	boolean isActiveListener();
}
