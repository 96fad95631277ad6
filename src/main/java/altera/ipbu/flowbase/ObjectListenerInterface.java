/*
 * Callback that receives a named event with its caller, priority and payload.
 */
package altera.ipbu.flowbase;

/**
 * Generic notification callback.
 */
public interface ObjectListenerInterface extends BaseListener
{
	void objectNotification(String event, Object caller, int priority, Object data);
}
