/*
 * Builds a fixed Swing form that shows read-only details of a loaded configuration container. Nine
 * right-aligned captions sit in column 0, and each has a value widget beside it in column 1. Rows
 * 0 to 8 are laid out once in the constructor through GridBagLayout, and row 5 holds a two-column
 * table instead of a text field. After construction the panel never writes values itself: code in
 * the same package, or code using the DetailsPanel methods, gets the widgets from the getters and
 * sets their text. Every widget gets a component name, so it can be found by name whatever the
 * translated caption says.
 */
package com.valsato.beds.gui.configtab.bike.container;

import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.ebike.gui.testinterface.TestableJPanel;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

/**
 * Only getTblHmiVersions and getTxtAbsSwVersion are reached through the DetailsPanel interface;
 * every other getter is package-private, so only classes in this package, such as the controller,
 * can reach those widgets.
 */
public class Cff3DetailsPanel extends TestableJPanel implements DetailsPanel {
    private static final long serialVersionUID = 8814327809073286534L;

    /**
     * Loaded once for the class. Every caption is looked up from it in initComponents, so a
     * caption shows the text the bundle gave when the panel was built and this class never
     * refreshes it.
     */
    private static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();
    /**
     * Preferred width, counted in average character columns, shared by all eight value text fields
     * so they ask for the same width.
     */
    private static final int NUMBER_COLUMS = 10;

    private JLabel lblAbsSwVersion;
    private JLabel lblApplId;
    private JLabel lblApplParaVersion;
    private JLabel lblBatterySwVersion;
    private JLabel lblDuSwVersion;
    private JLabel lblHmiSwVersion;
    private JLabel lblManufacturer;
    private JLabel lblToolVersion;
    private JLabel lblYear;
    /**
     * Occupies row 5, the HMI software version row. Unlike the other rows it is a table rather
     * than a text field, and it starts with a single row of two dashes.
     */
    private JTable tblHmiSwVersions;
    private JTextField txtAbsSwVersion;
    private JTextField txtApplId;
    private JTextField txtApplParaVersion;
    private JTextField txtBatterySwVersion;
    private JTextField txtDuSwVersion;
    private JTextField txtManufacturer;
    private JTextField txtToolVersion;
    private JTextField txtYear;

    public Cff3DetailsPanel() {
        initComponents();
    }

    /**
     * Creates every widget first, then configures and adds them in order: captions for rows 0 to
     * 8, then the text fields, then the table. Each add gets a new GridBagConstraints, so it
     * starts from the defaults and no fill, weight or insets carry over from the previous widget.
     */
    private void initComponents() {
        lblApplId = new JLabel();
        lblYear = new JLabel();
        lblManufacturer = new JLabel();
        lblBatterySwVersion = new JLabel();
        lblDuSwVersion = new JLabel();
        lblHmiSwVersion = new JLabel();
        lblAbsSwVersion = new JLabel();
        lblApplParaVersion = new JLabel();
        lblToolVersion = new JLabel();
        txtApplId = new JTextField();
        txtYear = new JTextField();
        txtManufacturer = new JTextField();
        txtBatterySwVersion = new JTextField();
        txtDuSwVersion = new JTextField();
        txtAbsSwVersion = new JTextField();
        txtApplParaVersion = new JTextField();
        txtToolVersion = new JTextField();
        tblHmiSwVersions = new JTable();

        setBackground(new Color(151, 169, 185));
        setName("pnlCff3Details");
        GridBagLayout layout = new GridBagLayout();
        // Minimum widths in pixels for the caption column (290) and the value column (315);
        // GridBagLayout will not make either column narrower than this, even if its components
        // prefer less.
        layout.columnWidths = new int[]{290, 315};
        setLayout(layout);

        lblApplId.setText(BUNDLE.getString("EBikeServiceTab.DU_DiagnosticTable.Data.APPLICATION_ID"));
        lblApplId.setName("lblApplId"); // NOI18N
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        // Captions are right-aligned so each one sits against its value. This first row has no top
        // inset, while rows 1 to 8 get 5 pixels, which spaces the rows apart without leaving a gap
        // above the first.
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        add(lblApplId, gridBagConstraints);

        lblYear.setText(BUNDLE.getString("EBikeConfigurationTab.lblYear.text"));
        lblYear.setName("lblYear"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(5, 0, 0, 0);
        add(lblYear, gridBagConstraints);

        lblManufacturer.setText(BUNDLE.getString("EBikeConfigurationTab.lblManufacturer.text"));
        lblManufacturer.setName("lblManufacturer"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(5, 0, 0, 0);
        add(lblManufacturer, gridBagConstraints);

        lblBatterySwVersion.setText(BUNDLE.getString("EBikeConfigurationTab.lblBapaSoftwareVersion.text"));
        lblBatterySwVersion.setName("lblBatterySwVersion"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(5, 0, 0, 0);
        add(lblBatterySwVersion, gridBagConstraints);

        lblDuSwVersion.setText(BUNDLE.getString("EBikeConfigurationTab.lblDuSoftwareVersion.text"));
        lblDuSwVersion.setName("lblDuSwVersion"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(5, 0, 0, 0);
        add(lblDuSwVersion, gridBagConstraints);

        lblHmiSwVersion.setText(BUNDLE.getString("EBikeConfigurationTab.lblHmiSoftwareVersion.text"));
        lblHmiSwVersion.setName("lblHmiSwVersion"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(5, 0, 0, 0);
        add(lblHmiSwVersion, gridBagConstraints);

        lblAbsSwVersion.setText(BUNDLE.getString("EBikeConfigurationTab.lblBasSoftwareVersion.text"));
        lblAbsSwVersion.setName("lblAbsSwVersion"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(5, 0, 0, 0);
        add(lblAbsSwVersion, gridBagConstraints);

        lblApplParaVersion.setText(BUNDLE.getString("EBikeConfigurationTab.lblApplicationParameterFile.text"));
        lblApplParaVersion.setName("lblApplParaVersion"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(5, 0, 0, 0);
        add(lblApplParaVersion, gridBagConstraints);

        lblToolVersion.setText(BUNDLE.getString("EBikeConfigurationTab.lblRequiredVciSoftware.text"));
        lblToolVersion.setName("lblToolVersion"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(5, 0, 0, 0);
        add(lblToolVersion, gridBagConstraints);

        // Values are for display only. The fields are not editable, so only code calling setText
        // changes what they show.
        txtApplId.setEditable(false);
        txtApplId.setColumns(NUMBER_COLUMS);
        txtApplId.setName("txtApplId"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        // This is the only widget with a horizontal weight. GridBagLayout gives a column the
        // largest weight found in it, so column 1 takes all extra width, and every value widget
        // stretches across it through HORIZONTAL fill.
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        add(txtApplId, gridBagConstraints);

        txtYear.setEditable(false);
        txtYear.setColumns(NUMBER_COLUMS);
        txtYear.setName("txtYear"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(5, 5, 0, 0);
        add(txtYear, gridBagConstraints);

        txtManufacturer.setEditable(false);
        txtManufacturer.setColumns(NUMBER_COLUMS);
        txtManufacturer.setName("txtManufacturer"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(5, 5, 0, 0);
        add(txtManufacturer, gridBagConstraints);

        txtBatterySwVersion.setEditable(false);
        txtBatterySwVersion.setColumns(NUMBER_COLUMS);
        txtBatterySwVersion.setName("txtBatterySwVersion"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(5, 5, 0, 0);
        add(txtBatterySwVersion, gridBagConstraints);

        txtDuSwVersion.setEditable(false);
        txtDuSwVersion.setColumns(NUMBER_COLUMS);
        txtDuSwVersion.setName("txtDuSwVersion"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(5, 5, 0, 0);
        add(txtDuSwVersion, gridBagConstraints);

        txtAbsSwVersion.setEditable(false);
        txtAbsSwVersion.setColumns(NUMBER_COLUMS);
        txtAbsSwVersion.setName("txtAbsSwVersion"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        // Uses gridy 6, not 5, because row 5 is kept for the HMI table added below. The text
        // fields therefore skip from the DU version at row 4 to this one at row 6.
        gridBagConstraints.gridy = 6;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(5, 5, 0, 0);
        add(txtAbsSwVersion, gridBagConstraints);

        txtApplParaVersion.setEditable(false);
        txtApplParaVersion.setColumns(NUMBER_COLUMS);
        txtApplParaVersion.setName("txtApplParaVersion"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(5, 5, 0, 0);
        add(txtApplParaVersion, gridBagConstraints);

        txtToolVersion.setEditable(false);
        txtToolVersion.setColumns(NUMBER_COLUMS);
        txtToolVersion.setName("txtToolVersion"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(5, 5, 0, 0);
        add(txtToolVersion, gridBagConstraints);

        // Copies the background of a text field so the table looks like the other value widgets.
        // This works because every widget, including txtDuSwVersion, is created at the top of the
        // method.
        tblHmiSwVersions.setBackground(txtDuSwVersion.getBackground());
        tblHmiSwVersions.setBorder(BorderFactory.createLineBorder(Color.lightGray));
        // Placeholder content is one row of two dashes. The identifier array has two null entries,
        // which sets the column count to two without giving the columns names; the header is
        // removed below in any case.
        tblHmiSwVersions.setModel(new DefaultTableModel(new String[][] {{"-", "-"}}, new String[2]));
        // Disabled, so cells cannot be selected or edited and the table only displays values.
        tblHmiSwVersions.setEnabled(false);
        tblHmiSwVersions.setFillsViewportHeight(true);
        tblHmiSwVersions.setGridColor(Color.lightGray);
        tblHmiSwVersions.setName("tblHmiSwVersions");
        tblHmiSwVersions.setTableHeader(null);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(5, 5, 0, 0);
        add(tblHmiSwVersions, gridBagConstraints);

        // Column widths can only be set after setModel, because the two table columns are created
        // from the model; asking for column 0 or 1 before that would fail on an empty column
        // model. Preferred widths of 80 and 20 give the first column most of the table width, and
        // turning off resizing stops the user from dragging the border.
        tblHmiSwVersions.getColumnModel().getColumn(0).setPreferredWidth(80);
        tblHmiSwVersions.getColumnModel().getColumn(1).setPreferredWidth(20);
        tblHmiSwVersions.getColumnModel().getColumn(0).setResizable(false);
        tblHmiSwVersions.getColumnModel().getColumn(1).setResizable(false);
    }

    @Override
    public JTable getTblHmiVersions() {
        return tblHmiSwVersions;
    }

    JTextField getTxtManufacturer() {
        return txtManufacturer;
    }

    JTextField getTxtYear() {
        return txtYear;
    }

    JTextField getTxtApplId() {
        return txtApplId;
    }

    JTextField getTxtBatterySwVersion() {
        return txtBatterySwVersion;
    }

    JTextField getTxtDuSwVersion() {
        return txtDuSwVersion;
    }

    @Override
    public JTextField getTxtAbsSwVersion() {
        return txtAbsSwVersion;
    }

    /**
     * The label is exposed next to its field so the controller can hide or show the ABS caption
     * and value as a pair.
     */
    JLabel getLblAbsSwVersion() {
        return lblAbsSwVersion;
    }

    JTextField getTxtApplParaVersion() {
        return txtApplParaVersion;
    }

    JTextField getTxtToolVersion() {
        return txtToolVersion;
    }
}
