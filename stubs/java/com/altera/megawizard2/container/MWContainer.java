/*
 * Stand-in for the MegaWizard Plug-In Manager 2 (host program): the container of a wizard, holding the message pane
 * it shows and the tool it runs under. It creates no window.
 */
package com.altera.megawizard2.container;

import com.altera.entityinterfaces.moduleext.megawizard.IMegaWizard;

import javax.swing.JScrollPane;

public class MWContainer
{
	private JScrollPane m_msgPanel = null;
	private IMegaWizard.EToolContext m_toolContext = IMegaWizard.EToolContext.STANDALONE;

	public void setMsgPanel(JScrollPane msgPanel)
	{
		m_msgPanel = msgPanel;
	}

	public JScrollPane getMsgPanel()
	{
		return m_msgPanel;
	}

	public void setToolContext(IMegaWizard.EToolContext toolContext)
	{
		m_toolContext = toolContext;
	}

	public IMegaWizard.EToolContext getToolContext()
	{
		return m_toolContext;
	}
}
