/*
 * First counter page: a spinner edits the "width" private, and onFinish writes a counter in VHDL
 * or Verilog, named after the netlist top, into the project directory. Each spinner change is
 * stored at once through store, and onUpdate copies the private back into the spinner. The
 * generated text uses both the stored width and the direction chosen on the other page.
 */
package altera.ipbu.counter;

import altera.ipbu.flowbase.StaticValues;
import altera.ipbu.flowbase.flowmanager.FlowManagerInterface;

import java.io.File;
import java.io.FileWriter;

import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The first page: the width of the counter. Finishing it writes the variation's HDL file into the project
 * directory, as a core's generator does.
 */
public class WidthPanel extends CounterPanel
{
   /**
    * Starts at 8 and steps by 1 between 1 and 64.
    */
   private JSpinner m_width = new JSpinner(new SpinnerNumberModel(8, 1, 64, 1));

   public WidthPanel()
   {
      super("Size");
   }

   public void initialize()
   {
      add(new JLabel("Width of the counter (bits):"));
      add(m_width);
      m_width.addChangeListener(new ChangeListener() {
         public void stateChanged(ChangeEvent e) { store("width", m_width.getValue().toString()); }
      });
      onUpdate();
   }

   public void onUpdate()
   {
      m_width.setValue(new Integer(StaticValues.getInteger(m_privates.getValue("width", "8"), 8)));
   }

   public boolean onFinish()
   {
      FlowManagerInterface fm = m_objBase.getFlowManager();
      String top = fm.getNetlistTop();
      // The MSB is the width minus one, so width 8 gives "7 downto 0" in VHDL or "[7:0]" in
      // Verilog.
      int msb = StaticValues.getInteger(m_privates.getValue("width", "8"), 8) - 1;
      // Any direction other than "down" makes the counter count up.
      String op = "down".equals(m_privates.getValue("direction", "up")) ? " - 1" : " + 1";
      // An HDL type that begins with "vhdl" in any case selects VHDL; anything else gives Verilog.
      boolean vhdl = fm.getHdlType().toLowerCase().startsWith("vhdl");
      String text = vhdl
         ? "library ieee;\nuse ieee.std_logic_1164.all;\nuse ieee.numeric_std.all;\n\nentity " + top
            + " is\n   port (clock : in std_logic; q : buffer unsigned(" + msb + " downto 0));\nend " + top
            + ";\n\narchitecture rtl of " + top + " is\nbegin\n   q <= q" + op + " when rising_edge(clock);\nend rtl;\n"
         : "module " + top + " (clock, q);\n   input clock;\n   output reg [" + msb + ":0] q;\n\n"
            + "   always @(posedge clock)\n      q <= q" + op + ";\nendmodule\n";
      try
      {
         // The file is named after the top with .vhd or .v; for example, top "cnt" in VHDL gives
         // cnt.vhd in the project directory, and an existing file is overwritten.
         FileWriter w = new FileWriter(new File(fm.getProjectDirectory(), top + (vhdl ? ".vhd" : ".v")));
         w.write(text);
         w.close();
         return true;
      }
      catch (Exception e)
      {
         // A write failure is printed and onFinish returns false instead of true.
         e.printStackTrace(System.err);
         return false;
      }
   }
}
