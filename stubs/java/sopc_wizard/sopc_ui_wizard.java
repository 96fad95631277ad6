/*
 * Stand-in for SOPC Builder's wizard engine (sopc_wizard): the wizard window. Not knowing the engine's WIZARD_UI
 * language, it is a generic editor: the UI's title, one label and text field per WIZARD_SCRIPT_ARGUMENTS item
 * of the edited module, OK and Cancel. OK writes the values back, sets return_code to 4 and hands the context
 * to the controller's write_data; both buttons then close the wizard. The window is not shown here.
 */
package sopc_wizard;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import jptf.jptf_2;

public class sopc_ui_wizard extends sopc_ui implements ActionListener
{
	protected sopc_context m_context;
	protected jptf_2 m_arguments;
	protected JFrame m_frame = new JFrame();
	protected Vector<JTextField> m_fields = new Vector<JTextField>();

	sopc_ui_wizard(sopc_context context, jptf_2 ui, jptf_2 arguments)
	{
		m_context = context;
		m_arguments = arguments;
		JPanel items = new JPanel(new GridLayout(0, 2, 8, 4));
		items.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		for (int i = 0; i < arguments.get_child_count(); i++)
		{
			jptf_2 item = arguments.get_child(i);
			if (item.is_comment() || item.is_section())
				continue;
			JLabel label = new JLabel(item.get_name());
			label.setFont(m_font_prop_plain);
			JTextField field = new JTextField(item.get_data(), 12);
			field.setName(item.get_name());
			items.add(label);
			items.add(field);
			m_fields.add(field);
		}
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		String names[] = {"OK", "Cancel"};
		for (int i = 0; i < names.length; i++)
		{
			JButton button = new JButton(names[i]);
			button.addActionListener(this);
			buttons.add(button);
		}
		String title = ui.get_data_by_path("title");
		JLabel heading = new JLabel(title != null ? title : ui.get_data());
		heading.setFont(m_font_prop_bold);
		heading.setBorder(BorderFactory.createEmptyBorder(8, 8, 0, 8));
		m_frame.getContentPane().add(heading, BorderLayout.NORTH);
		m_frame.getContentPane().add(items, BorderLayout.CENTER);
		m_frame.getContentPane().add(buttons, BorderLayout.SOUTH);
		m_frame.pack();
	}

	public Window get_window()
	{
		return m_frame;
	}

	public void actionPerformed(ActionEvent e)
	{
		if (e.getActionCommand().equals("OK"))
		{
			for (int i = 0; i < m_fields.size(); i++)
				m_arguments.add_child_data(m_fields.get(i).getName(), m_fields.get(i).getText());
			m_context.add_child_data("return_code", "4");
			sopc_wizard_2.m_controller.write_data(m_context);
		}
		sopc_wizard_2.m_controller.close_wizard(m_context);
		m_frame.dispatchEvent(new WindowEvent(m_frame, WindowEvent.WINDOW_CLOSING));
	}
}
