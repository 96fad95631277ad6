/*
 * Builds a Swing panel where the user turns simulation-model generation on or off, picks its HDL
 * language and, outside greybox mode, toggles netlist generation. Each control writes its state
 * straight into the plugin private values "enabled", "gb_enabled" and "language".
 * plugin_initialize must run first: it seeds those values from the host (SOPC Builder, DSP Builder
 * or the flow manager's HDL type), builds the panel through jbInit and adds it to the plugin
 * frame. plugin_activate copies the stored values back into the controls, and actionPerformed
 * handles edits plus OK and Cancel, which deactivate and notify the listener with different codes.
 */
package altera.ipbu.flowmanager.defaultpack;

import altera.ipbu.flowbase.DATABASE;
import altera.ipbu.flowbase.controls.WButton;
import altera.ipbu.flowbase.controls.WCheckBox;
import altera.ipbu.flowbase.controls.WLabel;
import altera.ipbu.flowbase.controls.WPanel;
import altera.ipbu.flowbase.netlist.NetlistBooleanPrivate;
import altera.ipbu.flowbase.netlist.NetlistPrivate;
import altera.ipbu.flowbase.netlist.legacy.NetlistWriteablePrivateInterface;
import altera.ipbu.flowbase.plugin.BasePluginUIInterfaceObject;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

public class DefaultSimgenEnable extends BasePluginUIInterfaceObject implements ActionListener {
    private JPanel jPanel1 = new WPanel();
    private JCheckBox jCheckBox1 = new WCheckBox();
    private JCheckBox jCheckBox2 = new WCheckBox();
    private JComboBox jComboBox1 = new JComboBox();
    private JLabel jLabel1 = new WLabel();
    private JLabel jLabel2 = new WLabel();
    private JLabel jLabel3 = new WLabel();
    private JButton jButton1 = new WButton();
    private JButton jButton2 = new WButton();
    private TitledBorder titledBorder1;
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    /**
     * Fallback language, recomputed in plugin_initialize: an HDL type of "Verilog" in any letter
     * case gives "Verilog HDL", anything else gives "VHDL".
     */
    private String m_szDefaultLanguage = "VHDL";

        public DefaultSimgenEnable() {
        }

        protected void plugin_initialize() throws Exception{
            if (FLOW_MANAGER().getHdlType().equalsIgnoreCase("Verilog")) {
                m_szDefaultLanguage = "Verilog HDL";
            }
            else {
                m_szDefaultLanguage = "VHDL";
            }

            // The task is hidden when running under SOPC Builder or DSP Builder
            if ((FLOW_MANAGER().isUnderSOPCBuilder()) || (FLOW_MANAGER().isUnderDSPBuilder())) {
                ((NetlistWriteablePrivateInterface)PLUGIN_PRIVATES()).addModifyPrivate(new NetlistBooleanPrivate("plugin_task_visible", false, (short) 3));
            }
            else {
               ((NetlistWriteablePrivateInterface)PLUGIN_PRIVATES()).addModifyPrivate(new NetlistBooleanPrivate("plugin_task_visible", true, (short) 3));
            }

            // Under SOPC Builder, "enabled" mirrors the host's generate-simulation-model setting
            // and the language is forced to the default, overwriting any stored choice.
            if (FLOW_MANAGER().isUnderSOPCBuilder()) {
                ((NetlistWriteablePrivateInterface)PLUGIN_PRIVATES()).addModifyPrivate(new NetlistBooleanPrivate("enabled", FLOW_MANAGER().getSOPCBuilderObject().isGenerateSimulationModel()));
                ((NetlistWriteablePrivateInterface)PLUGIN_PRIVATES()).addModifyPrivate(new NetlistPrivate("language", m_szDefaultLanguage));
            }

            // DSP Builder forces generation on with language "simgenc". In any other host a stored
            // "simgenc" is replaced by the default, because the combo box lists only VHDL and
            // Verilog HDL.
            if (FLOW_MANAGER().isUnderDSPBuilder()) {
                ((NetlistWriteablePrivateInterface)PLUGIN_PRIVATES()).addModifyPrivate(new NetlistBooleanPrivate("enabled", true));
                ((NetlistWriteablePrivateInterface)PLUGIN_PRIVATES()).addModifyPrivate(new NetlistPrivate("language", "simgenc"));
            }
            else if (PLUGIN_PRIVATES().getValue("language", m_szDefaultLanguage).equals("simgenc")) {
                ((NetlistWriteablePrivateInterface)PLUGIN_PRIVATES()).addModifyPrivate(new NetlistPrivate("language", m_szDefaultLanguage));
            }

            // "unset" detects a missing value. The read above only substitutes the default without
            // storing it, so without this step a fresh plugin would have no "language" written.
            if (PLUGIN_PRIVATES().getValue("language", "unset").equals("unset")) {
                ((NetlistWriteablePrivateInterface)PLUGIN_PRIVATES()).addModifyPrivate(new NetlistPrivate("language", m_szDefaultLanguage));
            }

          // A jbInit failure only prints the stack trace, so the panel is still added and packed
          // even if it was only partly built.
          try {
            jbInit();
          }
          catch(Exception e) {
            e.printStackTrace();
          }
          this.getPluginFrame().getContainerWindow().add(jPanel1);
          // Packing sizes the frame to the panel's preferred size, which jbInit sets to 400 or 320
          // pixels high.
          getPluginFrame().pack();
        }

        protected void plugin_uninitialize() throws Exception{
        }

        /**
         * Key of a boolean in PRIVATES(), not PLUGIN_PRIVATES(). When true, jbInit uses a
         * different border title and a shorter panel, and leaves out the netlist checkbox and its
         * label.
         */
        protected static String GREYBOX_KEY = "greybox";

    //Component initialization
        private void jbInit() throws Exception  {
            if(!PRIVATES().getBooleanValue(GREYBOX_KEY, false))
                titledBorder1 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(148, 145, 140)),"EDA");
            else
                titledBorder1 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(148, 145, 140)),"IP Functional Simulation Model");
        titledBorder1.setTitleFont(DATABASE.CONTROL_FONT);
        // The action commands set here are the exact strings actionPerformed compares against, so
        // renaming one means changing its branch too.
        jCheckBox1.setActionCommand("_ENABLE");
        jCheckBox1.setText("Generate Simulation Model");
        jCheckBox1.addActionListener(this);

        jPanel1.setLayout(gridBagLayout1);
        jLabel1.setText("Language");
        jLabel2.setBackground(UIManager.getColor("Panel.background"));
        jLabel2.setText("<HTML><P>An IP Functional Simulation Model is a cycle-accurate VHDL or Verilog HDL model produced by the Quartus<small><sup>&reg</sup></small> II software.  These models allow fast functional simulations of IP using industry-standard VHDL and Verilog HDL simulators."+
                                "<br><P>You may only use these simulation model output files for simulation purposes and expressly not for synthesis or any other purposes. Using "+
                                "these models for synthesis will create a non-functional design.");
        jLabel2.setFont(DATABASE.CONTROL_FONT);
        jButton1.setActionCommand("_OK");
        jButton1.setText("OK");
	    jButton2.setActionCommand("_CANCEL");
        jButton2.setText("Cancel");
        jComboBox1.setActionCommand("_LANGUAGE");
        jComboBox1.setFont(DATABASE.CONTROL_FONT);
	    jPanel1.setBorder(titledBorder1);
	    // The greybox panel is 80 pixels shorter (320 against 400) because grid rows 3 and 4 are
	    // left empty.
	    if(!PRIVATES().getBooleanValue(GREYBOX_KEY, false)){
	        jPanel1.setMinimumSize(new Dimension(439, 400));
        	jPanel1.setPreferredSize(new Dimension(427, 400));
        }
        else{
	        jPanel1.setMinimumSize(new Dimension(439, 320));
        	jPanel1.setPreferredSize(new Dimension(427, 320));
        }
        // Grid rows: 0 enable checkbox, 1 language label and combo box, 2 description, 3–4 netlist
        // checkbox and text (non-greybox only), 5 Cancel in column 1 and OK in column 2.
        jPanel1.add(jCheckBox1, new GridBagConstraints(0, 0, 3, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 18, 0, 58), 163, 0));
        jPanel1.add(jButton1, new GridBagConstraints(2, 5, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(7, 13, 12, 23), 30, 1));
        jPanel1.add(jButton2, new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(7, 71, 12, 0), 16, 1));


        jPanel1.add(jLabel2, new GridBagConstraints(0, 2, 3, 1, 1.0, 1.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 18, 0, 13), 0, 29));

        jPanel1.add(jLabel1, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(12, 18, 0, 0), 37, 7));
       jPanel1.add(jComboBox1, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(14, 0, 0, 57), 5, 0));
       // In greybox mode jCheckBox2 is never added or listened to, but plugin_activate still sets
       // its selection from "gb_enabled".
       if (!PRIVATES().getBooleanValue(GREYBOX_KEY, false))
       {
       		jCheckBox2.setActionCommand("GREYBOX_ENABLE");
	   		jCheckBox2.setName("GREYBOX_ENABLED");
	   		jCheckBox2.setText("Generate netlist");
	   		jCheckBox2.addActionListener(this);
	       	jPanel1.add(jCheckBox2, new GridBagConstraints(0, 3, 3, 1, 1.0, 1.0 ,
	       			GridBagConstraints.WEST
	            	,GridBagConstraints.NONE, new Insets(0, 18, 0, 0), 0, 0));
		jLabel3.setBackground(UIManager.getColor("Panel.background"));
		jLabel3.setText("<HTML><P>If you are synthesizing your design with a third-party EDA synthesis tool, you can generate a " +
		"netlist for the synthesis tool to estimate timing and resource usage for this megafunction.<br>");
       	jPanel1.add(jLabel3, new GridBagConstraints(0, 4, 3, 1, 1.0, 1.0
            	,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 18, 0, 13), 0, 29));
       }

       jButton1.addActionListener(this);
       jButton2.addActionListener(this);
       // The items are added before the combo box's listener is registered. Adding the first item
       // to an empty combo box selects it and fires an action event, which would otherwise store
       // "VHDL" as "language" during setup.
       jComboBox1.addItem("VHDL");

       jComboBox1.addItem("Verilog HDL");

       jComboBox1.addActionListener(this);
    }

    public void plugin_activate(){
	    // AbstractButton.setSelected does not fire action events, so restoring the checkboxes does
	    // not rewrite "enabled" or "gb_enabled".
	    jCheckBox1.setSelected(PLUGIN_PRIVATES().getBooleanValue("enabled", false));
	    jCheckBox2.setSelected(PLUGIN_PRIVATES().getBooleanValue("gb_enabled", false));
	    jComboBox1.setEnabled(jCheckBox1.isSelected());
	    // The listener is already registered, so when the stored value is in the list this
	    // selection fires "_LANGUAGE", which writes the same value back.
	    jComboBox1.setSelectedItem(PLUGIN_PRIVATES().getValue("language", m_szDefaultLanguage));
        super.plugin_activate();
    }


  public void actionPerformed(ActionEvent e) {
   String szCMD = e.getActionCommand();

   // Each edit branch writes the control's new state to the plugin privates at once; only OK and
   // Cancel end the session. Because the command strings are distinct, at most one branch matches,
   // even though the "GREYBOX_ENABLE" test starts a separate if chain.
   if (szCMD.equals("_ENABLE")){
        NetlistBooleanPrivate nbp = new NetlistBooleanPrivate("enabled",jCheckBox1.isSelected());
        ((NetlistWriteablePrivateInterface)PLUGIN_PRIVATES()).addModifyPrivate(nbp);
        jComboBox1.setEnabled(jCheckBox1.isSelected());
   }
   if (szCMD.equals("GREYBOX_ENABLE")){
        NetlistBooleanPrivate nbp = new NetlistBooleanPrivate("gb_enabled",jCheckBox2.isSelected());
        ((NetlistWriteablePrivateInterface)PLUGIN_PRIVATES()).addModifyPrivate(nbp);
   }
    else if (szCMD.equals("_LANGUAGE")) {
        NetlistPrivate np = new NetlistPrivate("language", (String) jComboBox1.getSelectedItem());
        ((NetlistWriteablePrivateInterface)PLUGIN_PRIVATES()).addModifyPrivate(np);
        // Re-applies the enabled state, since the language can also change while the combo box is
        // disabled, for example from plugin_activate.
        jComboBox1.setEnabled(jCheckBox1.isSelected());
    }
    else if(szCMD.equals("_CANCEL")){
    	// Cancel differs from OK only by calling restore() and notifying with code 2 instead of 4.
    	deactivate();
    	restore();
        notifyListener(1,new Integer(2));
    }
    else if(szCMD.equals("_OK")){
        deactivate();
        notifyListener(1,new Integer(4));
    }
  }

}
