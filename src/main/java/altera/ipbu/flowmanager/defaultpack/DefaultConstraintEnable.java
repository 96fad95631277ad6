package altera.ipbu.flowmanager.defaultpack;

import altera.ipbu.flowbase.DATABASE;
import altera.ipbu.flowbase.controls.WButton;
import altera.ipbu.flowbase.controls.WCheckBox;
import altera.ipbu.flowbase.controls.WPanel;
import altera.ipbu.flowbase.controls.WTextArea;
import altera.ipbu.flowbase.netlist.NetlistBooleanPrivate;
import altera.ipbu.flowbase.netlist.NetlistInterface;
import altera.ipbu.flowbase.netlist.NetlistPrivate;
import altera.ipbu.flowbase.netlist.legacy.NetlistWriteablePrivateInterface;
import altera.ipbu.flowbase.plugin.BasePluginUIInterfaceObject;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileFilter;

/**
 * The plugin UI is the constraint file enable page. On this page, the user can choose to enable/disable constraint file generation, choose an available constraint file, browse for one or download a more appropriate one for the IP Core.
 *
 * Upon NetList updates, the plugin will synchronize its state with the privates.
 *
 * @privateattribute constraint_file The path for the selected constraint_file. This private will be overwritten every time the selection in jComboCF changes.
 * @privateattribute enabled The value of this private determines the selected state of jCheckEnable which is also reflected on jComboCF and jBrowseCF. It is reset to false when the module changes.
 * @privateattribute module The module for which the stored privates are valid.
 */



public class DefaultConstraintEnable 
      extends BasePluginUIInterfaceObject 
      implements ActionListener
{

  private JPanel jPanel1 = new WPanel();
  private TitledBorder titledBorder1;
  private JCheckBox jCheckEnable = new WCheckBox();
  private JComboBox jComboCF = new JComboBox();
  private JButton jBrowseCF = new WButton();
  private JTextArea jTextAreaMessage = new WTextArea();
  private JButton jDownloadCF = new WButton();
  private JButton jCancel = new WButton();
  private JButton jOk = new WButton();
  /**
   * Set only when a module's const_files directory exists, and never cleared by a later module
   * without one.
   */
  private File m_moduleCFDir= null;
  private GridBagLayout gridBagLayout1 = new GridBagLayout();
  /** This is a FileFilter to select *.tcl file in JFileChooser */
  private class TCLFilter extends FileFilter
  {

    /**
     * Return true if file is a directory, else true for *.tcl files
     *
     * @param File
     * @return boolean
     */
    public boolean accept(File f) 
    {
       // Directories are accepted so the chooser can still navigate.
       if (f.isDirectory())
         return true;
      
       // The match ignores case, so "A.TCL" is accepted too.
       if (f.getPath().toLowerCase().endsWith(".tcl"))
         return true;

       return false;

    }

    public String getDescription() 
    {
       return "Constraint Files (*.tcl)";
    }
    
  }
  
  /** This a container for visible timing_constraint file details in jComboCF */
  private class CFComboItem
  {
    private File m_const_file=null;

    public CFComboItem(File constFile)
    {
      m_const_file=constFile;
    }

    /**
     * jComboCF uses toString to display visible timing_constraint file details
     *
     */
    public String toString()
    {
      // For example, /d/cf/a.tcl shows as "a.tcl [/d/cf]"; a file with no parent shows "[null]".
      return (m_const_file.getName()+" ["+m_const_file.getParent()+"]");
    }

    /** 
     * This method sets the path of this item as value of the "constraint_file" private
     */
    public void write()
    {
	      ((NetlistWriteablePrivateInterface)PLUGIN_PRIVATES())
		   .addModifyPrivate(new NetlistPrivate("constraint_file", m_const_file.getPath()));
    }

    /**
     * <br> CFComboItem are equal only if their internal m_const_file file paths are identical
     */
    public boolean equals(Object obj)
    {
      // Equality is by file path, so removeItem can drop an earlier entry for the same file before
      // it is re-added.
      if (obj != null && 
	         (obj instanceof CFComboItem)
	         && ((CFComboItem)obj).m_const_file.equals(m_const_file))
          return true;
	 return false;
    }
  }


  /**
   * Constructor for DefaultConstraintEnable
   *
   */
  public DefaultConstraintEnable()
  {
  }

  /**
   * Initializes the UI panel and adds it to the plugin frame.
   *
   * @throws Exception
   */
  protected void plugin_initialize() throws java.lang.Exception 
  {
    
     // A jbInit failure is only printed; the panel is still added and the frame packed.
     try 
     {
        jbInit();
     }
     catch(Exception e) 
     {
        e.printStackTrace();
     }

     getPluginFrame().getContainerWindow().add(jPanel1);

     // Packing after the add sizes the frame to the panel's 459x267 preferred size.
     getPluginFrame().pack();

  }

  /**
   * This method initializes the UI Panel.
   *
   * @throws Exception
   */
  private void jbInit() throws Exception 
  {
    titledBorder1 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(148, 145, 140)),"Altera Quartus II Software Constraint File");
    titledBorder1.setTitleFont(DATABASE.CONTROL_FONT);

    jCheckEnable.setText("Generate Constraint File (Select file in following Combo Box)");
    jPanel1.setBorder(titledBorder1);
    jPanel1.setMinimumSize((new java.awt.Dimension(459, 267)));
    jPanel1.setPreferredSize((new java.awt.Dimension(459, 267)));
    jPanel1.setLayout(gridBagLayout1);
    jBrowseCF.setText("...");
    jTextAreaMessage.setBackground(SystemColor.control);
    jTextAreaMessage.setText("Constraint file is Quartus TCL script that puts constraints on Quartus II Compilation, Place and Route enabling desired IP Core performance. Such constraints are based on Frequency/timing, logic device, its density and layout. By default we provide constraint files for commonly supported devices. If no constraint file is provided for your desired configuration, click on \"Download Constraint File\" to visit our Constraint File Repository. You will be asked to specify logic device, its density and IP Core entity.");
    jTextAreaMessage.setLineWrap(true);
    jTextAreaMessage.setWrapStyleWord(true);
    jDownloadCF.setText("Download Constraint File");
    jCancel.setToolTipText("");
    jCancel.setText("Cancel");
    jOk.setText("Ok");
    // Rows: 0 check box, 1 combo over columns 0-2 with browse in column 3, 2 message, 3 Download,
    // Cancel and Ok.
    jPanel1.add(jComboCF, new GridBagConstraints(0, 1, 3, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 13, 0, 0), 280, -2));
    jPanel1.add(jTextAreaMessage, new GridBagConstraints(0, 2, 4, 1, 1.0, 1.0    
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(17, 13, 0, 1), 0, 24));
    jPanel1.add(jBrowseCF, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 1), -17, -7));
    jPanel1.add(jCheckEnable, new GridBagConstraints(0, 0, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(1, 13, 0, 1), 75, -4));
    jPanel1.add(jDownloadCF, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(9, 13, 1, 0), 1, 1));
    jPanel1.add(jOk, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(9, 11, 1, 8), 22, 1));
    jPanel1.add(jCancel, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(9, 58, 1, 0), 10, 1));

    jComboCF.setEditable(false);
    jBrowseCF.addActionListener(this);
    jDownloadCF.addActionListener(this);
    jCancel.addActionListener(this);
    jOk.addActionListener(this);
    // updateState detaches this listener while it refills the combo and attaches it again
    // afterwards.
    jComboCF.addActionListener(this);
    jCheckEnable.addActionListener(this);
  }

  
  /** on plugin activation, we will collect privates and update the UI state */
  public void plugin_activate()
  {
     // The UI is synchronised with the privates before the base class activates the plugin.
     updateState();
     super.plugin_activate();
  }

  /**
   * This method is actionPerformed handler to jCheckEnable, jComboCF, jBrowseCF, jDownloadCF, jCancel, jOk.  
   *
   * @param ActionEvent
   */
  public void actionPerformed(ActionEvent e) 
  {
     Object source=e.getSource();
     // we can uncheck jCheckEnable at any point
     if (this.jCheckEnable.equals(source))
     {
         ((NetlistWriteablePrivateInterface)PLUGIN_PRIVATES())
	             .addModifyPrivate(new NetlistBooleanPrivate("enabled",
				                jCheckEnable.isSelected()));
	     // The combo and browse button are usable only while generation is enabled.
	     jComboCF.setEnabled(jCheckEnable.isSelected());
	     jBrowseCF.setEnabled(jCheckEnable.isSelected());
     }	
     // selected item in jComboCF is always a CFComboItem, we convert the same into valid private and add it
     else if (this.jComboCF.equals(source))
     {
       // The selection is null when the combo holds no items.
       if (jComboCF.getSelectedItem()!=null)
		 ((CFComboItem)jComboCF.getSelectedItem()).write();
     }	
     // plain deactivate and restore
     else if (this.jCancel.equals(source))
     {
         // Deactivate first, then restore.
         deactivate();
	     restore();
     }
     else if (this.jOk.equals(source))
     {
	     // a constraint file is only required when the check box is selected
	     if (jCheckEnable.isSelected())
	     {
	       // if the current selection is not valid then return. This case only arises when both Combo box and check box are enabled.
	       if (jComboCF.getSelectedItem()==null)
	       {
		       // Ok is refused while generation is enabled without a file; the plugin stays
		       // active.
		       JOptionPane.showMessageDialog(getPluginFrame().get_window(), 
					"<HTML>No constraint file specified!<BR>Either specify a constraint file (or)<BR>Disable \"Generate Constraint File\" check box</HTML>", 
					STATE_MACHINE().getMegawizardTitle(), 
					JOptionPane.WARNING_MESSAGE);
		       jComboCF.requestFocus();		
		       return;
	       }
	       // write the selected constraint file
	       ((CFComboItem)jComboCF.getSelectedItem()).write();
	     }
	     // plain deactivate the plugin
	     deactivate();
     }
     else if (this.jDownloadCF.equals(source))
     {
       // Downloading is left to the plugin registered as "download_cf".
       PLUGIN_MANAGER().activatePlugin("download_cf");
     }	
     else if (this.jBrowseCF.equals(source))
     {
	// allow only one file to be selected, filtered by *.tcl extension
	JFileChooser chooser=new JFileChooser(FLOW_MANAGER().getLibDirectory());
	chooser.addChoosableFileFilter(new TCLFilter());
	chooser.setDialogType(JFileChooser.OPEN_DIALOG);
	chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
	chooser.setDialogTitle("Select Constraint File");
	if (chooser.showOpenDialog(getPluginFrame().get_window()) == JFileChooser.APPROVE_OPTION)
	{
		File file=chooser.getSelectedFile();
		CFComboItem newItem=new CFComboItem(file);
		// Removing an equal entry first keeps the chosen file listed once, at the top.
		jComboCF.removeItem(newItem);
		jComboCF.insertItemAt(newItem, 0);
		jComboCF.setSelectedIndex(0);
		newItem.write();
	}
     }
  }

  /**
   * This method initializes the UI Panel with enable state of jcheckbox, addition of items in jComboCF.
   *
   */
  protected void updateState()
  {
      // filling the combo box must not write its first item over the saved choice
      jComboCF.removeActionListener(this);
      // empty the items in combo box
      jComboCF.removeAllItems();
      // If module is NULL then disable jCheckEnable. If module is valid then populate the items of jComboCF. If module has not changed then we can continue to the current privates, else we start from scratch.
      if ((MODEL().getModuleName()!=null) && (MODEL().getModuleName().length()>0))
      {
         // check if const_file directory specific to this module exists or not
	     File module_dir=new File(new File(FLOW_MANAGER().getLibDirectory()).getParent(), MODEL().getModuleName());
	     // The module directory sits beside the lib directory: lib /x/lib and module m give
	     // /x/m/const_files.
	     if (module_dir.exists())
	     {
      	       File moduleCFDir = new File(module_dir, "const_files");
	       // add all the files into the combo box
               if (moduleCFDir.exists())
               {
			m_moduleCFDir = moduleCFDir;
			File cf_files[]=m_moduleCFDir.listFiles();
			// listFiles returns null if the directory cannot be read.
			if (cf_files != null)
			{
				for (int i=0;i<cf_files.length;i++)
				{
					// Every regular file is listed, not only .tcl; subdirectories are skipped.
					if (cf_files[i].isFile())
						jComboCF.addItem(new CFComboItem(cf_files[i]));
				}
			}
               }
	     }
	     // Check the current module for which the privates are available and the current module.
             if (MODEL().getModuleName().equals(PLUGIN_PRIVATES().getValue("module", MODEL().getModuleName())))
	     {
	       // With no stored "module" private the default equals the current name, so existing
	       // privates are kept.
	       String selectedItem=PLUGIN_PRIVATES().getValue("constraint_file", null);
	       // keep the module the privates are for
	       ((NetlistWriteablePrivateInterface)PLUGIN_PRIVATES())
		       .addModifyPrivate(new NetlistPrivate("module", MODEL().getModuleName()));
               // Put the permanent item in
	       if (selectedItem != null)
		{
		  // The stored file is moved to the end of the list and selected, even if that file is not
		  // among those found on disk.
		  CFComboItem selectItem=new CFComboItem(new File(selectedItem));
		  jComboCF.removeItem(selectItem);
		  jComboCF.addItem(selectItem);
		  jComboCF.setSelectedItem(selectItem);
	        }
	       // retrieve enabled value and set selected state of jCheckEnable
	       jCheckEnable.setSelected(PLUGIN_PRIVATES().getBooleanValue("enabled", false));
	       // With no stored file, the first item added is the selection, so it becomes
	       // "constraint_file".
	       if (jComboCF.getSelectedItem()!=null)
	         ((CFComboItem)jComboCF.getSelectedItem()).write();
	     }
	     else
	     {
		 // reset current module and the privates
     	         ((NetlistWriteablePrivateInterface)PLUGIN_PRIVATES())
		         .addModifyPrivate(new NetlistPrivate("module", MODEL().getModuleName()));
		 // A module change clears the check box; the first file found, if any, is written as the
		 // new "constraint_file".
		 jCheckEnable.setSelected(false);
		 // reset enabled value
	         ((NetlistWriteablePrivateInterface)PLUGIN_PRIVATES())
		         .addModifyPrivate(new NetlistBooleanPrivate("enabled", false));
	         if (jComboCF.getSelectedItem()!=null)
	           ((CFComboItem)jComboCF.getSelectedItem()).write();
	     }
      }
      else
      {
	  // Without a module name no privates are written and the check box is cleared.
	  jCheckEnable.setSelected(false);
      }
      jComboCF.setEnabled(jCheckEnable.isSelected());
      jBrowseCF.setEnabled(jCheckEnable.isSelected());
      // Attached last, so refilling the combo above raised no writes through this listener.
      jComboCF.addActionListener(this);
  }


  /**
   * This method handles netlist notification. Immediate action needs to be taken to update the privates.
   *
   * @param netlist
   */
  public void netlistNotification(NetlistInterface netlist)
  {
    // check all the supporting privates immediately 
    updateState();
  }

}
