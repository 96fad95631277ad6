/*
 * Builds a fixed licensing panel: a label, a prefilled text field and a Browse button on the top
 * row, a read-only table of cores against licensing tiers in the middle, and a long HTML
 * description below. The table model is an anonymous AbstractTableModel over final arrays declared
 * in jbInit, whose three tier columns hold Booleans so JTable draws them as check boxes. All parts
 * are placed with one GridBagLayout on a three-column grid.
 */
package altera.ipbu.flowmanager.defaultpack.license;

import altera.ipbu.flowbase.controls.WButton;
import altera.ipbu.flowbase.controls.WLabel;
import altera.ipbu.flowbase.controls.WPanel;
import altera.ipbu.flowbase.controls.WScrollPane;
import altera.ipbu.flowbase.controls.WTextField;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.AbstractTableModel;

/**
 * Everything is built once in the constructor; the panel has no methods to change its contents
 * afterwards.
 */
public class LicensingPanel extends WPanel {
	private Border border1;
	private TitledBorder titledBorder1;
	private WLabel jLabel1 = new WLabel();
	private WTextField jTextField1 = new WTextField();

	private WButton jButton1 = new WButton();

	private WLabel jTypeDescription = new WLabel();
	private WScrollPane jScrollPane1 = new WScrollPane();
	private JTable jLicensingTable;
	private GridBagLayout gridBagLayout1 = new GridBagLayout();
	/**
	 * Errors from jbInit are only printed, so a failure leaves a partly built panel rather than
	 * throwing to the caller.
	 */
	public LicensingPanel() {
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void jbInit() throws Exception {
            /* ---------------------------------------------------------------------------------------------------- */
            /* setup table model */
            final String[] names =
            { "IP Core", "Ordering Code",
              "<HTML><FONT color=blue >OpenCore<sup>TM</sup></FONT></HTML>",
              "<HTML><FONT color=blue >OpenCore Plus</FONT></HTML>",
              "<HTML><FONT color=blue >Full License</FONT></HTML>" };

            // Each row must hold one value per entry of names, in the same order; the last three
            // are Booleans for the three tiers.
            final Object data[][] =
            {
                    {
                            "Utopia2 Master", "PLSM-UTOPIA2MS", new Boolean(true),
                            new Boolean(false), new Boolean(false)
                    }
            };

            // The model reads names and data directly, so its row and column counts are those
            // arrays' lengths.
            AbstractTableModel tm = new AbstractTableModel() {
                    public int getColumnCount() {
                            return names.length;
                    }

                    public int getRowCount() {
                            return data.length;
                    }

                    public Object getValueAt(int row, int column) {
                            return data[row][column];
                    }

                    public String getColumnName(int column) {
                            return names[column];
                    }

                    public Class getColumnClass(int column) {
                            // The column type is taken from row 0, so the Boolean columns render
                            // as check boxes; this needs at least one row, and data has exactly
                            // one.
                            return getValueAt(0, column).getClass();
                    }

                    // No cell can be edited, so JTable never calls setValueAt from user input; the
                    // table only displays the data.
                    public boolean isCellEditable(int row, int column) {
                            return false;
                    }

                    public void setValueAt(Object value, int row, int column) {
                            System.out.println("Setting value to: " + value);
                            data[row][column] = value;

                    }
            };
                    
            // The table is wrapped in jScrollPane1 at the end of jbInit, after the layout is set
            // up.
            jLicensingTable = new JTable(tm);

            /* ---------------------------------------------------------------------------------------------------- */
            /* setup table display */
                    
            border1 = new EtchedBorder(EtchedBorder.RAISED, Color.white,
                            new Color(134, 134, 134));
            titledBorder1 = new TitledBorder(border1, "Altera IP Licensing");

            // An alignment of 0.5 centres the label horizontally.
            jTypeDescription.setAlignmentX((float) 0.5);
            jTypeDescription                        
                    .setText("<HTML><BR><FONT color=blue >OpenCore</FONT>: The OpenCore feature lets you test-drive Altera MegaCore\ufffd functions for free using the Quartus\ufffd II software.<BR>You can verify the functionality of a MegaCore function quickly and easily, as well as evaluate its size and speed<BR>before making a purchase decision.  However, you cannot generate device programming files.<BR><BR><FONT color=blue >OpenCore Plus</FONT>:  The OpenCore Plus hardware evaluation feature allows you to generate time-limited programming files<BR>for a design that includes Altera MegaCore functions. You can use the OpenCore Plus hardware evaluation feature to<BR>perform board-level design verification before deciding to purchase licenses for the MegaCore functions. You only need to<BR>purchase a full license when you are completely satisfied with a core's functionality and performance, and would like<BR>to take your design to production.<BR><BR><FONT color=blue>Full license</FONT>: Purchase of a full license allows you to program a device with a production version of the IP core.</HTML>");

            /* ---------------------------------------------------------------------------------------------------- */
            jButton1.setText("Browse");
            jTextField1.setText("1800@license-server.example");
            jLabel1.setText("License");
            this.setLayout(gridBagLayout1);
            // With the horizontal scroll bar disabled below, resizing all columns keeps the
            // table's total width equal to the viewport.
            jLicensingTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
            jLicensingTable.setRowSelectionAllowed(false);
            jScrollPane1.setHorizontalScrollBarPolicy(
                            JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            jScrollPane1.setBorder(BorderFactory.createLoweredBevelBorder());
            // Grid column 1, row 0, with weightx 1.0 so the text field takes the row's extra
            // width; ipadx 167 widens it further.
            this.add(jTextField1, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
                            , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                            new Insets(6, 8, 0, 0), 167, 3));
            // Column 0 of the top row, left-aligned with no fill.
            this.add(jLabel1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                            , GridBagConstraints.WEST, GridBagConstraints.NONE,
                            new Insets(6, 5, 0, 0), 14, 3));
            // Row 1 spans all three columns and takes all spare space in both directions; the
            // negative ipady subtracts 330 pixels from the height GridBagLayout sizes it to, so
            // the table does not crowd out the description.
            this.add(jScrollPane1, new GridBagConstraints(0, 1, 3, 1, 1.0, 1.0
                            , GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                            new Insets(12, 5, 0, 8), 108, -330));
            // Column 2 of the top row, kept at its natural size.
            this.add(jButton1, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
                            , GridBagConstraints.CENTER, GridBagConstraints.NONE,
                            new Insets(6, 10, 0, 8), 7, 1));
            // Row 2 spans all three columns, left-aligned, with no weight so it keeps the height
            // of its HTML text.
            this.add(jTypeDescription, new GridBagConstraints(0, 2, 3, 1, 0.0
                            , 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                            new Insets(0, 5, 6, 8), 6, -1));
            // The table goes into the scroll pane's viewport so that its column headers appear in
            // the scroll pane's header.
            jScrollPane1.getViewport().add(jLicensingTable, null);
    }

}
