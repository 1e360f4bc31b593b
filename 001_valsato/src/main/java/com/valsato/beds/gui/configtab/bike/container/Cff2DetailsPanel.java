/*
 * Builds a read-only Swing form that shows bike configuration details as label and value rows in a
 * two-column GridBagLayout, with a variants sub-panel spanning both columns and a small two-cell
 * table in place of a text field for the HMI row. The constructor runs initComponents once, which
 * creates every widget, sets label text and tooltips from a shared resource bundle, names each
 * widget and places it by grid coordinates rather than by the order of add calls. Text fields are
 * made non-editable and the table is disabled, while the BUI reset checkbox stays enabled. Nothing
 * here fills in values: other classes reach the widgets through the getters, two of which
 * implement the DetailsPanel interface.
 */
package com.valsato.beds.gui.configtab.bike.container;

import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.ebike.gui.EBikeApplicationPanel;
import com.valsato.ebike.gui.testinterface.TestableJPanel;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

/**
 * This is the details panel in the bike configuration tab.
 */
public class Cff2DetailsPanel extends TestableJPanel implements DetailsPanel {

    /**
     * Fixed serialization identifier for this Serializable panel; changing it makes previously
     * serialized instances incompatible.
     */
    private static final long serialVersionUID = -7727433158336028006L;

    /**
     * Shared by every instance and resolved once at class load; every label text and tooltip in
     * initComponents is looked up through it by key.
     */
    private static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();

    /**
     * Preferred width, in columns, given to each text field; because the fields also use fill
     * HORIZONTAL with weightx 1.0, they can grow wider than this when the panel has room.
     */
    private static final int NUMBER_COLUMS = 10;

    /**
     * Sits in the value column of row 8 instead of a text field, and starts with a single
     * placeholder row of two "-" cells.
     */
    private JTable tblHmiSwVersions;
    private JLabel lblAbsSwVersion;
    private JTextField txtManufacturer;
    private JLabel lblYear;
    private JCheckBox chbBuiReset;
    private JTextField txtBikeType;
    private JTextField txtBatterySwVersion;
    private JLabel lblToolVersion;
    private JTextField txtAbsSwVersion;
    private JLabel lblProductLine;
    private JLabel lblDuSwVersion;
    private JTextField txtDuSwVersion;
    private JTextField txtProductLine;
    private JLabel lblBikeType;
    private JLabel lblManufacturer;
    private JLabel lblApplParaVersion;
    private JTextField txtApplParaVersion;
    private JTextField txtToolVersion;
    private JTextField txtYear;
    private JLabel lblHmiSwVersion;
    private JLabel lblBuiReset;
    private JLabel lblBatterySwVersion;

    /**
     * Placed at row 2 and spanning both grid columns, between the year row and the bike type row.
     */
    private Cff2VariantsPanel pnlCff2Variants;

    /**
     * Create the panel.
     */
    public Cff2DetailsPanel() {
        // Every field stays null until initComponents returns, so the getters are only meaningful
        // after construction completes.
        initComponents();
    }

    /**
     * Creates all widgets first, then configures and places them, so a later step can read an
     * earlier widget (the table copies txtDuSwVersion's background). Grid rows are: 0
     * manufacturer, 1 year, 2 variants panel, 4 bike type, 5 product line, 6 battery, 7 DU, 8 HMI
     * table, 9 ABS, 10 application parameters, 11 tool, 12 BUI reset. Row 3 holds no component, so
     * GridBagLayout gives it no height.
     */
    private void initComponents() {
        lblManufacturer = new JLabel();
        txtManufacturer = new JTextField();
        lblYear = new JLabel();
        txtYear = new JTextField();
        lblBikeType = new JLabel();
        txtBikeType = new JTextField();
        lblProductLine = new JLabel();
        txtProductLine = new JTextField();
        lblBatterySwVersion = new JLabel();
        txtBatterySwVersion = new JTextField();
        lblDuSwVersion = new JLabel();
        txtDuSwVersion = new JTextField();
        lblHmiSwVersion = new JLabel();
        lblAbsSwVersion = new JLabel();
        txtAbsSwVersion = new JTextField();
        lblApplParaVersion = new JLabel();
        txtApplParaVersion = new JTextField();
        lblToolVersion = new JLabel();
        txtToolVersion = new JTextField();
        tblHmiSwVersions = new JTable();
        lblBuiReset = new JLabel();
        chbBuiReset = new JCheckBox();
        pnlCff2Variants = new Cff2VariantsPanel();
        // The same RGB value is reused for the checkbox background, so both must change together
        // to keep the checkbox from showing a different patch of colour.
        setBackground(new Color(151, 169, 185));
        // Each widget gets a fixed name through setName, independent of the localized text, so it
        // stays the same in every language.
        setName("pnlCff2Details");
        GridBagLayout gridBagLayout = new GridBagLayout();
        // columnWidths sets minimum widths: column 0 (labels) at least 290 pixels and column 1
        // (values) at least 315, so the panel's minimum width is about 605 plus insets.
        gridBagLayout.columnWidths = new int[]{290, 315};
        setLayout(gridBagLayout);

        // Label pattern used for every row: column 0, anchored EAST, so the text sits
        // right-aligned against its value.
        lblManufacturer.setText(BUNDLE.getString("EBikeConfigurationTab.lblManufacturer.text")); //$NON-NLS-1$
        lblManufacturer.setName("lblManufacturer");
        GridBagConstraints gbc_lblManufactur = new GridBagConstraints();
        gbc_lblManufactur.gridx = 0;
        gbc_lblManufactur.gridy = 0;
        // The first row gets no top inset; each later row uses a top inset of 5 to space the rows
        // apart.
        gbc_lblManufactur.anchor = GridBagConstraints.EAST;
        add(lblManufacturer, gbc_lblManufactur);

        // Value pattern used for every text field: read-only, fill HORIZONTAL and weightx 1.0 so
        // column 1 absorbs any extra width, and a left inset of 5 to separate it from its label.
        txtManufacturer.setEditable(false);
        txtManufacturer.setColumns(NUMBER_COLUMS);
        txtManufacturer.setName("txtManufacturer");
        GridBagConstraints gbc_txtManufactur = new GridBagConstraints();
        gbc_txtManufactur.gridx = 1;
        gbc_txtManufactur.gridy = 0;
        gbc_txtManufactur.fill = GridBagConstraints.HORIZONTAL;
        gbc_txtManufactur.weightx = 1.0;
        gbc_txtManufactur.insets = new Insets(0, 5, 0, 0);
        add(txtManufacturer, gbc_txtManufactur);

        lblYear.setText(BUNDLE.getString("EBikeConfigurationTab.lblYear.text")); //$NON-NLS-1$
        lblYear.setName("lblYear");
        GridBagConstraints gbc_lblYear = new GridBagConstraints();
        gbc_lblYear.gridx = 0;
        gbc_lblYear.gridy = 1;
        gbc_lblYear.anchor = GridBagConstraints.EAST;
        gbc_lblYear.insets = new Insets(5, 0, 0, 0);
        add(lblYear, gbc_lblYear);

        txtYear.setEditable(false);
        txtYear.setColumns(NUMBER_COLUMS);
        txtYear.setName("txtYear");
        GridBagConstraints gbc_txtYear = new GridBagConstraints();
        gbc_txtYear.gridx = 1;
        gbc_txtYear.gridy = 1;
        gbc_txtYear.fill = GridBagConstraints.HORIZONTAL;
        gbc_txtYear.weightx = 1.0;
        gbc_txtYear.insets = new Insets(5, 5, 0, 0);
        add(txtYear, gbc_txtYear);

        // These two keys use a different prefix from the other labels; each key must exist in the
        // bundle for the label text to resolve.
        lblBikeType.setText(BUNDLE.getString("EBikeConfigurationTabVictor.lblBikeType.text")); //$NON-NLS-1$
        lblBikeType.setName("lblBikeType");
        GridBagConstraints gbc_lblBikeType = new GridBagConstraints();
        gbc_lblBikeType.gridx = 0;
        // Row 4 follows the variants panel at row 2; row 3 is skipped and collapses to zero
        // height.
        gbc_lblBikeType.gridy = 4;
        gbc_lblBikeType.anchor = GridBagConstraints.EAST;
        gbc_lblBikeType.insets = new Insets(5, 0, 0, 0);
        add(lblBikeType, gbc_lblBikeType);

        txtBikeType.setEditable(false);
        txtBikeType.setColumns(NUMBER_COLUMS);
        txtBikeType.setName("txtBikeType");
        GridBagConstraints gbc_txtBikeType = new GridBagConstraints();
        gbc_txtBikeType.gridx = 1;
        gbc_txtBikeType.gridy = 4;
        gbc_txtBikeType.fill = GridBagConstraints.HORIZONTAL;
        gbc_txtBikeType.weightx = 1.0;
        gbc_txtBikeType.insets = new Insets(5, 5, 0, 0);
        add(txtBikeType, gbc_txtBikeType);


        lblProductLine.setText(BUNDLE.getString("EBikeConfigurationTabVictor.lblProductLine.text")); //$NON-NLS-1$
        lblProductLine.setName("lblProductLine");
        GridBagConstraints gbc_lblProductLine = new GridBagConstraints();
        gbc_lblProductLine.gridx = 0;
        gbc_lblProductLine.gridy = 5;
        gbc_lblProductLine.anchor = GridBagConstraints.EAST;
        gbc_lblProductLine.insets = new Insets(5, 0, 0, 0);
        add(lblProductLine, gbc_lblProductLine);

        txtProductLine.setEditable(false);
        txtProductLine.setColumns(NUMBER_COLUMS);
        txtProductLine.setName("txtProductLine");
        GridBagConstraints gbc_txtProductLine = new GridBagConstraints();
        gbc_txtProductLine.gridx = 1;
        gbc_txtProductLine.gridy = 5;
        gbc_txtProductLine.fill = GridBagConstraints.HORIZONTAL;
        gbc_txtProductLine.weightx = 1.0;
        gbc_txtProductLine.insets = new Insets(5, 5, 0, 0);
        add(txtProductLine, gbc_txtProductLine);

        // The battery label and field pair occupies row 6.
        lblBatterySwVersion.setText(BUNDLE.getString("EBikeConfigurationTab.lblBapaSoftwareVersion.text")); //$NON-NLS-1$
        lblBatterySwVersion.setName("lblBatterySwVersion");
        GridBagConstraints gbc_lblSoftwareversion = new GridBagConstraints();
        gbc_lblSoftwareversion.gridx = 0;
        gbc_lblSoftwareversion.gridy = 6;
        gbc_lblSoftwareversion.anchor = GridBagConstraints.EAST;
        gbc_lblSoftwareversion.insets = new Insets(5, 0, 0, 0);
        add(lblBatterySwVersion, gbc_lblSoftwareversion);

        txtBatterySwVersion.setEditable(false);
        txtBatterySwVersion.setColumns(NUMBER_COLUMS);
        txtBatterySwVersion.setName("txtBatterySwVersion");
        GridBagConstraints gbc_txtSoftwareversion = new GridBagConstraints();
        gbc_txtSoftwareversion.gridx = 1;
        gbc_txtSoftwareversion.gridy = 6;
        gbc_txtSoftwareversion.fill = GridBagConstraints.HORIZONTAL;
        gbc_txtSoftwareversion.weightx = 1.0;
        gbc_txtSoftwareversion.insets = new Insets(5, 5, 0, 0);
        add(txtBatterySwVersion, gbc_txtSoftwareversion);

        lblDuSwVersion.setText(BUNDLE.getString("EBikeConfigurationTab.lblDuSoftwareVersion.text")); //$NON-NLS-1$
        lblDuSwVersion.setName("lblDuSwVersion");
        GridBagConstraints gbc_lblDuSoftwareVersion = new GridBagConstraints();
        gbc_lblDuSoftwareVersion.gridx = 0;
        gbc_lblDuSoftwareVersion.gridy = 7;
        gbc_lblDuSoftwareVersion.anchor = GridBagConstraints.EAST;
        gbc_lblDuSoftwareVersion.insets = new Insets(5, 0, 0, 0);
        add(lblDuSwVersion, gbc_lblDuSoftwareVersion);

        txtDuSwVersion.setEditable(false);
        txtDuSwVersion.setColumns(NUMBER_COLUMS);
        txtDuSwVersion.setName("txtDuSwVersion");
        GridBagConstraints gbc_txtDuSoftwareVersion = new GridBagConstraints();
        gbc_txtDuSoftwareVersion.gridx = 1;
        gbc_txtDuSoftwareVersion.gridy = 7;
        gbc_txtDuSoftwareVersion.fill = GridBagConstraints.HORIZONTAL;
        gbc_txtDuSoftwareVersion.weightx = 1.0;
        gbc_txtDuSoftwareVersion.insets = new Insets(5, 5, 0, 0);
        add(txtDuSwVersion, gbc_txtDuSoftwareVersion);

        // Row 8 gets only a label here; its value cell is taken by tblHmiSwVersions, which is
        // added later with gridy 8.
        lblHmiSwVersion.setText(BUNDLE.getString("EBikeConfigurationTab.lblHmiSoftwareVersion.text")); //$NON-NLS-1$
        lblHmiSwVersion.setName("lblHmiSwVersion");
        GridBagConstraints gbc_lblHmiSoftwareVersion = new GridBagConstraints();
        gbc_lblHmiSoftwareVersion.gridx = 0;
        gbc_lblHmiSoftwareVersion.gridy = 8;
        gbc_lblHmiSoftwareVersion.anchor = GridBagConstraints.EAST;
        gbc_lblHmiSoftwareVersion.insets = new Insets(5, 0, 0, 0);
        add(lblHmiSwVersion, gbc_lblHmiSoftwareVersion);

        lblAbsSwVersion.setText(BUNDLE.getString("EBikeConfigurationTab.lblBasSoftwareVersion.text")); //$NON-NLS-1$
        lblAbsSwVersion.setName("lblAbsSwVersion");
        GridBagConstraints gbc_lblBasSoftwareVersion = new GridBagConstraints();
        gbc_lblBasSoftwareVersion.gridx = 0;
        gbc_lblBasSoftwareVersion.gridy = 9;
        gbc_lblBasSoftwareVersion.anchor = GridBagConstraints.EAST;
        gbc_lblBasSoftwareVersion.insets = new Insets(5, 0, 0, 0);
        add(lblAbsSwVersion, gbc_lblBasSoftwareVersion);

        txtAbsSwVersion.setEditable(false);
        txtAbsSwVersion.setColumns(NUMBER_COLUMS);
        txtAbsSwVersion.setName("txtAbsSwVersion");
        GridBagConstraints gbc_txtBasSoftwareVersion = new GridBagConstraints();
        gbc_txtBasSoftwareVersion.gridx = 1;
        gbc_txtBasSoftwareVersion.gridy = 9;
        gbc_txtBasSoftwareVersion.fill = GridBagConstraints.HORIZONTAL;
        gbc_txtBasSoftwareVersion.weightx = 1.0;
        gbc_txtBasSoftwareVersion.insets = new Insets(5, 5, 0, 0);
        add(txtAbsSwVersion, gbc_txtBasSoftwareVersion);

        lblApplParaVersion.setText(BUNDLE.getString("EBikeConfigurationTab.lblApplicationParameterFile.text")); //$NON-NLS-1$
        lblApplParaVersion.setName("lblApplParaVersion");
        GridBagConstraints gbc_lblApplicationParameterFile = new GridBagConstraints();
        gbc_lblApplicationParameterFile.gridx = 0;
        gbc_lblApplicationParameterFile.gridy = 10;
        gbc_lblApplicationParameterFile.anchor = GridBagConstraints.EAST;
        gbc_lblApplicationParameterFile.insets = new Insets(5, 0, 0, 0);
        add(lblApplParaVersion, gbc_lblApplicationParameterFile);

        txtApplParaVersion.setEditable(false);
        txtApplParaVersion.setColumns(NUMBER_COLUMS);
        txtApplParaVersion.setName("txtApplParaVersion");
        GridBagConstraints gbc_txtApplicationParameterFile = new GridBagConstraints();
        gbc_txtApplicationParameterFile.gridx = 1;
        gbc_txtApplicationParameterFile.gridy = 10;
        gbc_txtApplicationParameterFile.fill = GridBagConstraints.HORIZONTAL;
        gbc_txtApplicationParameterFile.weightx = 1.0;
        gbc_txtApplicationParameterFile.insets = new Insets(5, 5, 0, 0);
        add(txtApplParaVersion, gbc_txtApplicationParameterFile);

        lblToolVersion.setText(BUNDLE.getString("EBikeConfigurationTab.lblRequiredVciSoftware.text")); //$NON-NLS-1$
        lblToolVersion.setName("lblToolVersion");
        GridBagConstraints gbc_lblRequiredVciSoftware = new GridBagConstraints();
        gbc_lblRequiredVciSoftware.gridx = 0;
        gbc_lblRequiredVciSoftware.gridy = 11;
        gbc_lblRequiredVciSoftware.anchor = GridBagConstraints.EAST;
        gbc_lblRequiredVciSoftware.insets = new Insets(5, 0, 0, 0);
        add(lblToolVersion, gbc_lblRequiredVciSoftware);

        txtToolVersion.setEditable(false);
        txtToolVersion.setColumns(NUMBER_COLUMS);
        txtToolVersion.setName("txtToolVersion");
        GridBagConstraints gbc_txtRequiredVciSoftware = new GridBagConstraints();
        gbc_txtRequiredVciSoftware.gridx = 1;
        gbc_txtRequiredVciSoftware.gridy = 11;
        gbc_txtRequiredVciSoftware.fill = GridBagConstraints.HORIZONTAL;
        gbc_txtRequiredVciSoftware.weightx = 1.0;
        gbc_txtRequiredVciSoftware.insets = new Insets(5, 5, 0, 0);
        add(txtToolVersion, gbc_txtRequiredVciSoftware);

        // Copies a text field's background so the table looks like the other value fields; this
        // depends on txtDuSwVersion having been created earlier in this method.
        tblHmiSwVersions.setBackground(txtDuSwVersion.getBackground());
        tblHmiSwVersions.setBorder(BorderFactory.createLineBorder(Color.lightGray));
        // One row of two "-" cells with null column names; since the header is removed below, the
        // names never appear.
        tblHmiSwVersions.setModel(new DefaultTableModel(
                new String[][]{{"-", "-"},},
                new String[]{null, null}
        ));
        // Disabling the table stops the user from selecting or editing cells, matching the
        // non-editable text fields.
        tblHmiSwVersions.setEnabled(false);
        tblHmiSwVersions.setFillsViewportHeight(true);
        tblHmiSwVersions.setGridColor(Color.lightGray);
        tblHmiSwVersions.setName("tblHmiSwVersions");
        // With the header removed, only the cells are drawn in the value column.
        tblHmiSwVersions.setTableHeader(null);

        GridBagConstraints gbc_tblHmiSwVersions = new GridBagConstraints();
        gbc_tblHmiSwVersions.gridx = 1;
        gbc_tblHmiSwVersions.gridy = 8;
        gbc_tblHmiSwVersions.fill = GridBagConstraints.HORIZONTAL;
        gbc_tblHmiSwVersions.weightx = 1.0;
        gbc_tblHmiSwVersions.insets = new Insets(5, 5, 0, 0);
        add(tblHmiSwVersions, gbc_tblHmiSwVersions);
        // These calls must come after setModel, because the column model's two columns are built
        // from the model; getColumn(1) would fail if the model had fewer than two columns. The
        // preferred widths of 80 and 20 give the first column about four times the width of the
        // second.
        tblHmiSwVersions.getColumnModel().getColumn(0).setPreferredWidth(80);
        tblHmiSwVersions.getColumnModel().getColumn(1).setPreferredWidth(20);
        // Fixes both column widths so they cannot be changed by dragging.
        tblHmiSwVersions.getColumnModel().getColumn(0).setResizable(false);
        tblHmiSwVersions.getColumnModel().getColumn(1).setResizable(false);

        // The same tooltip key is set on both the label and the checkbox, so hovering either shows
        // the same text.
        lblBuiReset.setText(BUNDLE.getString("EBikeConfigurationTab.BuiReset.text")); //$NON-NLS-1$
        lblBuiReset.setToolTipText(BUNDLE.getString("EBikeConfigurationTab.BuiReset.tooltip")); //$NON-NLS-1$
        lblBuiReset.setName("lblBuiReset");
        GridBagConstraints gbc_lblBuiReset = new GridBagConstraints();
        gbc_lblBuiReset.gridx = 0;
        gbc_lblBuiReset.gridy = 12;
        gbc_lblBuiReset.anchor = GridBagConstraints.EAST;
        gbc_lblBuiReset.insets = new Insets(5, 0, 0, 0);
        add(lblBuiReset, gbc_lblBuiReset);

        // Matches the panel's own background colour. Removing the border, icon gap and margin
        // lines the box up with the left inset used by the text fields in the same column.
        chbBuiReset.setBackground(new Color(151, 169, 185));
        // Takes its foreground from a shared application constant rather than a local value.
        chbBuiReset.setForeground(EBikeApplicationPanel.FOREGROUND_COLOR);
        chbBuiReset.setToolTipText(BUNDLE.getString("EBikeConfigurationTab.BuiReset.tooltip")); //$NON-NLS-1$
        // The checkbox is not disabled, unlike the text fields and table, so the user can toggle
        // it.
        chbBuiReset.setBorder(null);
        chbBuiReset.setIconTextGap(0);
        chbBuiReset.setMargin(new Insets(0, 0, 0, 0));
        chbBuiReset.setName("chbBuiReset");
        GridBagConstraints gbc_chbBuiReset = new GridBagConstraints();
        gbc_chbBuiReset.gridx = 1;
        gbc_chbBuiReset.gridy = 12;
        gbc_chbBuiReset.fill = GridBagConstraints.HORIZONTAL;
        gbc_chbBuiReset.weightx = 1.0;
        gbc_chbBuiReset.insets = new Insets(5, 5, 0, 0);
        add(chbBuiReset, gbc_chbBuiReset);

        // Spans both columns with gridwidth 2 and has no insets, so it stretches edge to edge;
        // although it is added last, its position comes from gridy 2, not from the order of add
        // calls.
        GridBagConstraints gbc_pnlCff2Variants = new GridBagConstraints();
        gbc_pnlCff2Variants.gridx = 0;
        gbc_pnlCff2Variants.gridy = 2;
        gbc_pnlCff2Variants.gridwidth = 2;
        gbc_pnlCff2Variants.fill = GridBagConstraints.HORIZONTAL;
        gbc_pnlCff2Variants.weightx = 1.0;
        add(pnlCff2Variants, gbc_pnlCff2Variants);
    }

    /**
     * @return the HMI software versions table
     */
    @Override
    public JTable getTblHmiVersions() {
        return tblHmiSwVersions;
    }

    /**
     * This and the other package-private getters return live widgets, so any class in the same
     * package can change the displayed text.
     */
    JTextField getTxtManufacturer() {
        return txtManufacturer;
    }

    JTextField getTxtYear() {
        return txtYear;
    }

    JTextField getTxtBikeType() {
        return txtBikeType;
    }

    JTextField getTxtProductLine() {
        return txtProductLine;
    }

    JTextField getTxtBatterySwVersion() {
        return txtBatterySwVersion;
    }

    JTextField getTxtDuSwVersion() {
        return txtDuSwVersion;
    }

    /**
     * Public because it implements DetailsPanel, unlike the package-private text field getters
     * around it.
     */
    @Override
    public JTextField getTxtAbsSwVersion() {
        return txtAbsSwVersion;
    }

    /**
     * Only the ABS and BUI reset labels have getters, so they are the only labels other classes
     * can reach, for example to change them together with their values.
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

    /**
     * Returns the enabled checkbox, letting package classes read or set the state the user chose.
     */
    JCheckBox getChbBuiReset() {
        return chbBuiReset;
    }

    JLabel getLblBuiReset() {
        return lblBuiReset;
    }

    /**
     * Gives package classes access to the embedded variants panel at row 2.
     */
    Cff2VariantsPanel getVariantsPanel() {
        return pnlCff2Variants;
    }

}
