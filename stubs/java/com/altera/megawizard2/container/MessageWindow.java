/*
 * Stand-in for the MegaWizard Plug-In Manager 2 (host program): its message list, showing the items of the model.
 */
package com.altera.megawizard2.container;

import java.util.Hashtable;

import javax.swing.DefaultListModel;
import javax.swing.JList;

public class MessageWindow extends JList
{
	public MessageWindow(DefaultListModel model, Hashtable icons)
	{
		super(model);
	}
}
