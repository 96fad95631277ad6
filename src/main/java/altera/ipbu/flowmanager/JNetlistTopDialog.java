/*
 * A modal dialog that asks for a variation file path and its HDL type, then leaves the answers in
 * public fields for the caller to read once it closes. The path field, the three HDL radio buttons
 * and the Edit Variation checkbox are kept consistent with one another. Choosing a radio button
 * rewrites the file's extension, while leaving the field or browsing to a file works out the HDL
 * from the extension. The checkbox follows whether the named file exists. Continue checks the
 * path, offers to create a missing directory, and only on success sets m_retVal to OK along with
 * the output directory, top name and edit flag.
 */
package altera.ipbu.flowmanager;

import altera.ipbu.flowbase.DATABASE;
import altera.ipbu.flowbase.FlowConstants;
import altera.ipbu.flowbase.StaticValues;
import altera.ipbu.flowbase.controls.WButton;
import altera.ipbu.flowbase.controls.WCheckBox;
import altera.ipbu.flowbase.controls.WConfirmDialog;
import altera.ipbu.flowbase.controls.WLabel;
import altera.ipbu.flowbase.controls.WPanel;
import altera.ipbu.flowbase.controls.WRadioButton;
import altera.ipbu.flowbase.controls.WTextField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileFilter;

public class JNetlistTopDialog extends JDialog implements ActionListener, FocusListener
{
   JPanel jMainPanel = new WPanel();
   JButton jContinueButton = new WButton();
   JRadioButton jVhdlRadio = new WRadioButton();
   JRadioButton jVerilogRadio = new WRadioButton();
   JRadioButton jAhdlRadio = new WRadioButton();
   ButtonGroup hdlButtonGroup = new ButtonGroup();
   JTextField jOutputFile = new WTextField();
   JButton jExitButton = new WButton();
   JButton jBrowseFile = new WButton();
   /**
    * Replaced by the file name derived from the path when Continue succeeds.
    */
   public String m_szNetlistTop = "default_top";
   /**
    * Starts as Verilog to match the radio button selected in jbInit; changed by the radio actions
    * and by update_radio.
    */
   public String m_szHdlType = StaticValues._VERILOG;
   public String m_szOutputDir = FlowConstants.USER_DIR;

    /**
     * Stays CANCEL_OPTION after Exit or after closing the dialog; only a successful Continue sets
     * OK_OPTION.
     */
    public int  m_retVal    = JOptionPane.CANCEL_OPTION;
    /**
     * Set to true only when the checkbox is selected at Continue and never set back to false.
     */
    public boolean  m_bUseInstFile   = false;
    private JLabel jLabel1 = new WLabel();
    private JLabel jLabel2 = new WLabel();
    private Border border1;
    private BorderLayout borderLayout1 = new BorderLayout();
    private JCheckBox jCheckEdit = new WCheckBox();
    private GridBagLayout gridBagLayout1 = new GridBagLayout();

   public JNetlistTopDialog(Frame frame, String title, boolean modal)
   {
      super(frame, title, modal);
      try
      {
         jbInit();
         // Packing first gives the dialog its real size, which the centering below needs.
         pack();
         //
         // Center on screen.
         //
         Dimension screenSize = getToolkit().getScreenSize();
         Dimension dialogSize = getSize();
         // The difference is cast to int before the division; for example, a 1280x1024 screen and
         // a 400x150 dialog give a location of (440, 437).
         setLocation((int)(screenSize.getWidth() - dialogSize.getWidth())/2, (int)(screenSize.getHeight()- dialogSize.getHeight())/2);
      }
      catch(Exception e)
      {
         // A layout failure is only printed, so the dialog is still created, possibly incomplete.
         e.printStackTrace();
      }
   }
   public JNetlistTopDialog()
   {
      // No owner frame, and modal, so showing it blocks until Continue or Exit hides it.
      this(null, "IP Toolbench - Specify Variation File / HDL Type", true);
   }
   //
   // ---------------------------------------------------------------------------
   // Interface builder code.
   // ---------------------------------------------------------------------------
   //
   void jbInit() throws Exception
   {
      //--------------------------------------------------------------------------
      // User defined initializations.
      //--------------------------------------------------------------------------
      border1 = new TitledBorder(new EtchedBorder(EtchedBorder.RAISED,Color.white,new Color(148, 145, 140)),"");
      getContentPane().setLayout(borderLayout1);
      jMainPanel.setLayout(gridBagLayout1);
      // No action command is set here, so Swing uses the button text, which actionPerformed
      // matches as "Continue"; "Exit" below works the same way.
      jContinueButton.setText("Continue");
      jVhdlRadio.setText(StaticValues._VHDL);
      // Each radio's action command is its HDL name, so actionPerformed can store the command
      // directly as m_szHdlType.
      jVhdlRadio.setActionCommand(StaticValues._VHDL);
      jVerilogRadio.setActionCommand(StaticValues._VERILOG);
      jVerilogRadio.setText(StaticValues._VERILOG);
      // Verilog starts selected to agree with the default m_szHdlType.
      jVerilogRadio.setSelected(true);
      jAhdlRadio.setText(StaticValues._AHDL);
      jAhdlRadio.setActionCommand(StaticValues._AHDL);
      jExitButton.setMaximumSize(new Dimension(57, 27));
      jExitButton.setMinimumSize(new Dimension(57, 27));
      jExitButton.setPreferredSize(new Dimension(57, 27));
      jExitButton.setText("Exit");
      jExitButton.setDefaultCapable(false);
      jBrowseFile.setActionCommand("Browse");
      jBrowseFile.setText("...");
      jBrowseFile.setDefaultCapable(false);
      jOutputFile.setFont(DATABASE.REPORT_FONT);
      jOutputFile.setText("");

      //------------------------------------------------------------------------
      // Layout the objects using the GridBag layout.
      //------------------------------------------------------------------------
      jLabel1.setText("Variation File");
      jLabel2.setText("Variation HDL");
      jMainPanel.setBorder(border1);
      jMainPanel.setToolTipText("");
      jCheckEdit.setText("Edit Variation");
      // Row 0 holds the label, the path field spanning three columns and the browse button; row 1
      // holds the label and the three radios; row 2 holds the checkbox, Exit and Continue.
      jMainPanel.add(jLabel1,               new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 6, 0, 0), 20, 3));

      // Its weightx of 1.0 gives the path field all the extra width, and the large ipadx sets a
      // wide minimum.
      jMainPanel.add(jOutputFile,           new GridBagConstraints(1, 0, 3, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(3, 0, 0, 0), 281, 2));
      jMainPanel.add(jBrowseFile,           new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(3, 0, 0, 0), -13, -5));
      jMainPanel.add(jLabel2,           new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 6, 0, 0), 17, 3));
      jMainPanel.add(jVerilogRadio,          new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
      ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(8, 0, 0, 21), 19, -2));
      jMainPanel.add(jVhdlRadio,         new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0
      ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(8, 0, 0, 12), 19, -2));
      jMainPanel.add(jAhdlRadio,           new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(8, 21, 0, 0), 13, -2));

      jMainPanel.add(jContinueButton,      new GridBagConstraints(3, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(9, 10, 0, 0), 2, 1));
      jMainPanel.add(jExitButton, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(9, 10, 0, 0), 23, 1));
      jMainPanel.add(jCheckEdit,    new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(11, 0, 7, 0), 1, -6));
      setResizable(false);
      // The group makes the three radios mutually exclusive, so update_radio only needs to select
      // one.
      hdlButtonGroup.add(jVhdlRadio);
      hdlButtonGroup.add(jAhdlRadio);
      hdlButtonGroup.add(jVerilogRadio);
      getContentPane().add(jMainPanel, BorderLayout.CENTER);
      //
      // event listeners.
      //
      jVhdlRadio.addActionListener(this);
      jAhdlRadio.addActionListener(this);
      jVerilogRadio.addActionListener(this);
      jBrowseFile.addActionListener(this);
      jContinueButton.addActionListener(this);
      jExitButton.addActionListener(this);
      jContinueButton.setDefaultCapable(true);
      // Leaving the path field triggers focusLost, which adds a default extension and syncs the
      // radio buttons and the checkbox.
      jOutputFile.addFocusListener(this);
   }

   public void actionPerformed(ActionEvent event)
   {
      //
      // Get command key.
      //
      String actionString = event.getActionCommand();
      //
      // Process command keys.
      //
      if ( actionString.equals("Exit") ) {
         setVisible(false);
         // m_retVal is left at its cancel value, so the caller can tell Exit from Continue.
         dispose();
      } else if ( actionString.equals("Continue") ) {
            String strgVal = jOutputFile.getText();
            // An empty path is rejected and focus returns to the field.
            if (strgVal.length()<1){
                JOptionPane.showMessageDialog(this,"No output file specified", "Error", JOptionPane.ERROR_MESSAGE);
                jOutputFile.requestFocus();
                return;
            }

            File outputFile = new File (strgVal);
            // The parent is null for a bare name such as "fifo.v", and the user directory is used
            // in that case.
            File outputDir = outputFile.getParentFile();
            // check dir is valid
            if (outputDir!= null && !outputDir.exists()){
                int ret = WConfirmDialog.showConfirmDialog( null, "Create Directory", "Specified directory does not exist. Would you like to create it?", JOptionPane.YES_NO_OPTION);
                // Only No stops the flow here; any other answer goes on to create the directory.
                if (ret == JOptionPane.NO_OPTION) {
                    jOutputFile.requestFocus();
                    jOutputFile.selectAll();
                    return;
                }
                try{
                    // mkdirs returning false is turned into an exception so both failure kinds
                    // share one error message.
                    if (!outputDir.mkdirs()) throw new Exception(outputDir.getPath());
                }catch(Exception e){
                    JOptionPane.showMessageDialog(this,"Failed to create directory", "Illegal Directory", JOptionPane.ERROR_MESSAGE);
                    jOutputFile.requestFocus();
                    jOutputFile.selectAll();
                    return;
                }
            }
            m_szOutputDir = (outputDir!=null) ? outputDir.getAbsolutePath() : FlowConstants.USER_DIR;
            // The top name comes from the full path text through StaticValues.getFileName.
            m_szNetlistTop = StaticValues.getFileName(strgVal);

            if (jCheckEdit.isSelected())
                m_bUseInstFile = true;
            // This is the only place m_retVal becomes OK, and it is reached only after every check
            // passes.
            m_retVal = JOptionPane.OK_OPTION;
            setVisible(false);
            dispose();

      } else if ( actionString.equals("Browse") ) {
            // The chooser opens in the user directory, accepts files only, and offers the
            // HDL-extension filter.
            JFileChooser fc = new JFileChooser(FlowConstants.USER_DIR);
            fc.addChoosableFileFilter(new NetlistFileFilter());
            fc.setDialogType(JFileChooser.OPEN_DIALOG);
            fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
            fc.setDialogTitle("Select existing megafunction file");
            int i = fc.showOpenDialog(this);
            if (i == JFileChooser.APPROVE_OPTION){
                jOutputFile.setText(fc.getSelectedFile().getPath());
                // Picking an existing file ticks Edit Variation, and its extension selects the
                // matching radio button.
                if (fc.getSelectedFile().exists())
                    jCheckEdit.setSelected(true);
                update_radio(fc.getSelectedFile().getPath());
            }
      } else if (actionString.equals(StaticValues._AHDL)){
            m_szHdlType = actionString;
            // Switching to AHDL sets the HDL type and changes the path's extension to .tdf.
            setjOutputFile(".tdf");
      } else if (actionString.equals(StaticValues._VHDL)){
        m_szHdlType = actionString;
        setjOutputFile(".vhd");
      } else if (actionString.equals(StaticValues._VERILOG)){
        m_szHdlType = actionString;
        setjOutputFile(".v");
      }
   }
    //
    // Assume usually you are changing the type of HDL (ext),
    // so strip off the extension and add the new one
    //
    private void setjOutputFile(String type){
        String oldfile = jOutputFile.getText();
        // An empty path stays empty, so a radio click never produces a bare extension.
        if (oldfile.length()<1) return; // never naked extension
        int dot = StaticValues.findPattern(oldfile, ".", 0, -1, false);
        // If a dot is found, everything from it on is replaced: "my_fifo.vhd" becomes "my_fifo.v"
        // for Verilog, while "my_fifo" has ".v" appended.
        if (dot>-1){
            String newFile = oldfile.substring(0,dot);
            jOutputFile.setText(newFile+type);
        } else
            jOutputFile.setText(oldfile+type);
      
      File f = new File (jOutputFile.getText());
      // After the rename, the checkbox shows whether the new file name exists.
      jCheckEdit.setSelected (f.exists());  
    }

    private class NetlistFileFilter extends FileFilter {
        public boolean accept(File file) {
        // Directories pass so the user can move through folders; names are lower-cased first, so
        // "FIFO.VHD" also matches.
        if (file.isDirectory()) return true;
        String fname = file.getPath().toLowerCase();
        if (fname.endsWith(".vhd")) return true;
        if (fname.endsWith(".v")) return true;
        if (fname.endsWith(".tdf")) return true;
        return false;
        }
        public String getDescription() {
            return "All megafunction files (*.vhd, *.v, *.tdf)";
        }
    }
  public void focusGained(FocusEvent e){}
  public void focusLost(FocusEvent e){
    String fname = jOutputFile.getText().trim(); // remove leading and trailing
    // A path that is empty after trimming leaves the field and the radio buttons unchanged.
    if (fname==null || fname.length()<=0) return;
    File f = new File(fname);
    String name = f.getName();
    // Only the last path component is checked for a dot, so "out.d/fifo" still gets ".v" and
    // becomes "out.d/fifo.v".
    if (name.lastIndexOf('.')<0){
        fname+=".v";
    }
    // The trimmed, possibly extended, text is written back before the radios and the checkbox are
    // synced.
    jOutputFile.setText(fname);
    update_radio(fname);
    // check if file exists
    if (new File(jOutputFile.getText()).exists()){
        jCheckEdit.setSelected(true);
    }else{
        jCheckEdit.setSelected(false);
    }
  }
  //
  // Derive m_szHdlType from the file name and select the matching radio button
  //
  private void update_radio(String fname){
        // Any type other than AHDL or VHDL selects the Verilog radio, while m_szHdlType keeps
        // whatever value getHdlTypeFromFile returned.
        m_szHdlType = StaticValues.getHdlTypeFromFile(fname);
        if (m_szHdlType.equals(StaticValues._AHDL))
            jAhdlRadio.setSelected(true);
        else if (m_szHdlType.equals(StaticValues._VHDL))
            jVhdlRadio.setSelected(true);
        else jVerilogRadio.setSelected(true); // default
  }
}
