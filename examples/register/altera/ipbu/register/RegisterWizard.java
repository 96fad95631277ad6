package altera.ipbu.register;

import JWizard.Main.JWizardClass;
import JWizard.Utilities.CnxGlobal;

import altera.ipbu.flowbase.StaticValues;
import altera.ipbu.flowbase.netlist.NetlistPrivate;
import altera.ipbu.flowbase.netlist.legacy.NetlistWriteablePrivateInterface;
import altera.ipbu.flowmanager.netlist.NetlistPortObject;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileWriter;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * The register's legacy JWizard wizard. IP Toolbench calls iptb_main with the WIZARD_ARGUMENTS (-width&lt;n&gt;: the
 * width of a new variation), the mode switches, the variation's HDL file and -d&lt;core dir&gt;. The wizard keeps the
 * width in its privates and builds the ports; its window edits the width, silently it writes the HDL file.
 */
public class RegisterWizard extends JWizardClass implements ActionListener
{
   private JSpinner m_width;

   public static JWizardClass iptb_main(String[] args) throws Exception
   {
      int width = 1;
      String file = null;
      boolean silent = false;
      for (int i = 0; i < args.length; i++)
         if (args[i].startsWith("-width"))
            width = StaticValues.getInteger(args[i].substring(6), width);
         else if (args[i].equals("-silent"))
            silent = true;
         else if (!args[i].startsWith("-"))
            file = args[i];
      width = StaticValues.getInteger(m_wizardPrivates.getValue("width", null), width);
      set(width);
      if (!silent)
      {
         m_returnCode = -1;
         return new RegisterWizard(width);
      }
      String top = new File(file).getName().replaceFirst("\\.[^.]*$", "");
      String msb = (width - 1) + "";
      FileWriter w = new FileWriter(file);
      w.write(file.endsWith(".vhd")
         ? "library ieee;\nuse ieee.std_logic_1164.all;\n\nentity " + top + " is\n   port (clock : in std_logic; d : in std_logic_vector("
            + msb + " downto 0); q : out std_logic_vector(" + msb + " downto 0));\nend " + top + ";\n\narchitecture rtl of " + top
            + " is\nbegin\n   q <= d when rising_edge(clock);\nend rtl;\n"
         : "module " + top + " (clock, d, q);\n   input clock;\n   input [" + msb + ":0] d;\n   output reg [" + msb + ":0] q;\n\n"
            + "   always @(posedge clock)\n      q <= d;\nendmodule\n");
      w.close();
      return null;
   }

   /** Keeps the width and makes the ports of that width. */
   static void set(int width) throws Exception
   {
      ((NetlistWriteablePrivateInterface)m_wizardPrivates).addModifyPrivate(new NetlistPrivate("width", width + ""));
      NetlistPortObject ports = (NetlistPortObject)m_objBase.getNetlist().getPortSection();
      ports.addInputPort("clock");
      ports.addInputPort("d", width);
      ports.addOutputPort("q", width);
   }

   RegisterWizard(int width)
   {
      getContentPane().setLayout(new FlowLayout(FlowLayout.LEFT));
      JLabel label = new JLabel("Width of the register (bits):");
      label.setFont(CnxGlobal.STD_ARIAL_PLAIN);
      add(label);
      add(m_width = new JSpinner(new SpinnerNumberModel(width, 1, 64, 1)));
      JButton cancel = new JButton("Cancel"), finish = new JButton("Finish");
      cancel.addActionListener(this);
      finish.addActionListener(this);
      add(cancel);
      add(finish);
      pack();
   }

   /** Finish keeps the width; both buttons close the window, which ends the step. */
   public void actionPerformed(ActionEvent e)
   {
      try
      {
         if (e.getActionCommand().equals("Finish"))
         {
            set(((Integer)m_width.getValue()).intValue());
            m_returnCode = 0;
         }
      }
      catch (Exception x)
      {
         x.printStackTrace(System.err);
      }
      dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
   }
}
