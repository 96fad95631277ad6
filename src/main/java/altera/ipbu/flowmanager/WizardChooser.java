/*
 * Shows a modal dialog in which the user picks either the demo core or a core wizard jar, typed in
 * or chosen with a file chooser. Continue checks that a chosen jar path names an existing file
 * before accepting it, while Exit just closes the dialog. Once the dialog is closed, the caller
 * reads getReturnValue and then isDemo; the wizard file, directory and name getters all read the
 * accepted jar.
 */
package altera.ipbu.flowmanager;

import altera.ipbu.flowbase.StaticValues;
import altera.ipbu.flowbase.controls.WButton;
import altera.ipbu.flowbase.controls.WPanel;
import altera.ipbu.flowbase.controls.WRadioButton;
import altera.ipbu.flowbase.controls.WTextField;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Asks for the core to run when the command line names none: a core's wizard jar, or the built-in demo core.
 */
public class WizardChooser extends JDialog implements ActionListener
{
   JRadioButton jDemoRadio = new WRadioButton();
   JRadioButton jJarRadio = new WRadioButton();
   JTextField jJarFile = new WTextField();
   JButton jBrowseFile = new WButton();
   /**
    * Stays CANCEL_OPTION unless Continue is accepted, so Exit or closing the window both read as a
    * cancel.
    */
   private int m_retVal = JOptionPane.CANCEL_OPTION;
   /**
    * null means the demo core; it is set only by Continue while the jar radio button is selected.
    */
   private File m_wizardFile = null;

   public WizardChooser()
   {
      // The dialog is modal and has no owner frame, so making it visible blocks the caller until
      // actionPerformed hides it.
      super((java.awt.Frame)null, "IP Toolbench - Select Core", true);
      jDemoRadio.setText("Demo core");
      jDemoRadio.setSelected(true);
      jJarRadio.setText("Core wizard jar");
      jJarFile.setColumns(30);
      jBrowseFile.setText("...");
      ButtonGroup group = new ButtonGroup();
      group.add(jDemoRadio);
      group.add(jJarRadio);
      WPanel jarPanel = new WPanel(new BorderLayout());
      jarPanel.add(jJarRadio, BorderLayout.WEST);
      jarPanel.add(jJarFile, BorderLayout.CENTER);
      jarPanel.add(jBrowseFile, BorderLayout.EAST);
      WPanel buttons = new WPanel(new FlowLayout(FlowLayout.RIGHT));
      // Each button's label is also its action command, which is the string that actionPerformed
      // compares against.
      String[] commands = {"Exit", "Continue"};
      for (int i = 0; i < commands.length; i++)
      {
         JButton button = new WButton();
         button.setText(commands[i]);
         button.addActionListener(this);
         buttons.add(button);
      }
      jBrowseFile.setActionCommand("Browse");
      jBrowseFile.addActionListener(this);
      WPanel mainPanel = new WPanel(new GridLayout(3, 1));
      mainPanel.add(jDemoRadio);
      mainPanel.add(jarPanel);
      mainPanel.add(buttons);
      getContentPane().add(mainPanel, BorderLayout.CENTER);
      pack();
      setLocationRelativeTo(null);
   }

   public void actionPerformed(ActionEvent event)
   {
      String actionString = event.getActionCommand();
      if (actionString.equals("Browse"))
      {
         // The chooser opens at the typed path, and picking a file also selects the jar option.
         JFileChooser fc = new JFileChooser(jJarFile.getText());
         fc.setDialogTitle("Select the core's wizard jar");
         if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
         {
            jJarFile.setText(fc.getSelectedFile().getPath());
            jJarRadio.setSelected(true);
         }
         return;
      }
      if (actionString.equals("Continue"))
      {
         // Resetting here matters because a rejected jar path is left in the field; switching back
         // to the demo core then still yields null.
         m_wizardFile = null;
         if (jJarRadio.isSelected())
         {
            m_wizardFile = new File(jJarFile.getText());
            // A missing path or a directory keeps the dialog open and leaves the return value
            // unchanged.
            if (!m_wizardFile.isFile())
            {
               JOptionPane.showMessageDialog(this, "No wizard jar found at " + jJarFile.getText(), "Error", JOptionPane.ERROR_MESSAGE);
               return;
            }
         }
         m_retVal = JOptionPane.OK_OPTION;
      }
      setVisible(false);
      dispose();
   }

   public int getReturnValue()
   {
      return m_retVal;
   }

   public boolean isDemo()
   {
      return m_wizardFile == null;
   }

   /**
    * Use only when isDemo is false, since the demo choice leaves the file null.
    */
   public String getWizardFile()
   {
      return m_wizardFile.getPath();
   }

   public String getWizardDir()
   {
      return m_wizardFile.getAbsoluteFile().getParent();
   }

   public String getWizardName()
   {
      return StaticValues.getFileName(m_wizardFile.getPath());
   }
}
