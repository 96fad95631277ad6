/*
 * Stand-in for the MegaWizard Plug-In Manager 2 (host program): one line of its message list.
 */
package com.altera.megawizard2.container;

import com.altera.entityinterfaces.message.EMessageLevel;

public class MessageItem
{
	private String m_text;
	private EMessageLevel m_level;

	public MessageItem(String text, String object, EMessageLevel level, String suggestion)
	{
		m_text = text;
		m_level = level;
	}

	public EMessageLevel getType()
	{
		return m_level;
	}

	public String toString()
	{
		return m_level + ": " + m_text;
	}
}
