package altera.ipbu.flowbase;

/**
 * One entry of a model's message list.
 */
public class MessageItem
{
	private int		m_type;
	private String	m_message;

	/**
	 * Constructor.
	 * @param type one of FlowConstants.WARNING_MESSAGE, ERROR_MESSAGE, INFO_MESSAGE, HELP_MESSAGE.
	 * @param message the message text.
	 */
	public MessageItem(int type, String message)
	{
		m_type		= type;
		m_message	= message;
	}

	public int getType()
	{
		return m_type;
	}

	public String getPrintableMessage()
	{
		return m_message;
	}
}
