/*
 * Stand-in for the MegaWizard Plug-In Manager 2 (host program): the frame work that hosts a core's wizard pages.
 * It keeps what its user sets and builds nothing before init; getMegaWizardRoot then gives the plain MegaWizard:
 * the title with About and Documentation (sent to the external listener), the pages as tabs, the container's message
 * pane, and Cancel, Back, Next and Finish, where Cancel and Finish go to the event handler.
 */
package com.altera.megawizard2;

import com.altera.entityinterfaces.moduleext.megawizard.EMegaWizardState;
import com.altera.entityinterfaces.moduleext.megawizard.IMegaWizardEvent;
import com.altera.entityinterfaces.moduleext.megawizard.IMegaWizardEventHandler;
import com.altera.megawizard2.container.MWContainer;
import com.altera.megawizard2.utilities.MWIISDKEnum;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class MWGUIBaseClass
{
	protected MWContainer myMWContainer;

	private ActionListener m_aboutDocListener = null;
	private String m_title = "";
	private String m_moduleName, m_language, m_directory, m_deviceFamily, m_preferences;
	private boolean m_customWrapper, m_megacoreSimulation, m_legacySimulation, m_summary;
	private Vector m_pageTitles = new Vector(3);
	private Vector m_pages = new Vector(3);
	private JPanel m_root = null;

	public MWGUIBaseClass(MWContainer container)
	{
		myMWContainer = container;
	}

	public MWContainer getMWContainer()
	{
		return myMWContainer;
	}

	public void setExternalAboutDocActionListener(ActionListener listener)
	{
		m_aboutDocListener = listener;
	}

	public void setTitle(String title)
	{
		m_title = title;
	}

	public void setLegacyModuleName(String name)
	{
		m_moduleName = name;
	}

	public void setLegacyGenerationLanguage(String language)
	{
		m_language = language;
	}

	public void setLegacyGenerationDirectory(String directory)
	{
		m_directory = directory;
	}

	public void setDeviceFamily(String family)
	{
		m_deviceFamily = family;
	}

	public void setLegacyCustomWrapper(boolean customWrapper)
	{
		m_customWrapper = customWrapper;
	}

	public void setPreferences(String preferences)
	{
		m_preferences = preferences;
	}

	public void enableMegacoreSimulationPage(boolean enable)
	{
		m_megacoreSimulation = enable;
	}

	public void enableLegacySimulationPage(boolean enable)
	{
		m_legacySimulation = enable;
	}

	public void enableSummaryPage(boolean enable)
	{
		m_summary = enable;
	}

	/**
	 * Adds a wizard page.
	 */
	public void addPanel(String title, JPanel page)
	{
		m_pageTitles.add(title);
		m_pages.add(page);
	}

	/**
	 * Starts the wizard's GUI, once its settings are made: the root with the title bar.
	 */
	public void init(Object context)
	{
		m_root = new JPanel(new BorderLayout());
		JPanel top = new JPanel(new BorderLayout());
		top.add(new JLabel(" " + m_title + ": " + m_moduleName + " (" + m_language + ") in " + m_directory), BorderLayout.CENTER);
		JPanel links = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		links.add(button("About", MWIISDKEnum.MW_ABOUT_ACTION.toString()));
		links.add(button("Documentation", MWIISDKEnum.MW_DOCUMENTATION_ACTION.toString()));
		top.add(links, BorderLayout.EAST);
		m_root.add(top, BorderLayout.NORTH);
	}

	/**
	 * @return the wizard: the pages, the message pane and the buttons below the title bar.
	 */
	public JPanel getMegaWizardRoot(Object context, final IMegaWizardEventHandler handler)
	{
		if (m_root == null)
			init(null);
		final JTabbedPane tabs = new JTabbedPane();
		for (int i = 0; i < m_pages.size(); i++)
			tabs.addTab((String) m_pageTitles.get(i), (JPanel) m_pages.get(i));
		JPanel bottom = new JPanel(new BorderLayout());
		if (myMWContainer.getMsgPanel() != null)
			bottom.add(myMWContainer.getMsgPanel(), BorderLayout.CENTER);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(stateButton("Cancel", EMegaWizardState.Canceled, handler));
		JButton back = new JButton("< Back");
		back.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) { tabs.setSelectedIndex(Math.max(0, tabs.getSelectedIndex() - 1)); }
		});
		buttons.add(back);
		JButton next = new JButton("Next >");
		next.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) { tabs.setSelectedIndex(Math.min(tabs.getTabCount() - 1, tabs.getSelectedIndex() + 1)); }
		});
		buttons.add(next);
		buttons.add(stateButton("Finish", EMegaWizardState.Finished, handler));
		bottom.add(buttons, BorderLayout.SOUTH);
		m_root.add(tabs, BorderLayout.CENTER);
		m_root.add(bottom, BorderLayout.SOUTH);
		return m_root;
	}

	private JButton button(String text, final String command)
	{
		JButton button = new JButton(text);
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				if (m_aboutDocListener != null)
					m_aboutDocListener.actionPerformed(new ActionEvent(MWGUIBaseClass.this, ActionEvent.ACTION_PERFORMED, command));
			}
		});
		return button;
	}

	private JButton stateButton(String text, final EMegaWizardState state, final IMegaWizardEventHandler handler)
	{
		JButton button = new JButton(text);
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				handler.processEvent(new IMegaWizardEvent() {
					public EMegaWizardState getState() { return state; }
				});
			}
		});
		return button;
	}
}
