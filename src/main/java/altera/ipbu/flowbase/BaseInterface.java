package altera.ipbu.flowbase;

/**
 * Life cycle of the objects created by the flow manager.
 */
public interface BaseInterface extends ObjectFactoryInterface
{
	void initialize() throws Exception;

	void uninitialize() throws Exception;
}
