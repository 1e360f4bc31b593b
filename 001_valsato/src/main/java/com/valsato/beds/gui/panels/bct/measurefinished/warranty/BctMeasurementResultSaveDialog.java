/*
 * Builds a modal Swing dialog where the user picks a target folder for the BCT report, enters a
 * date and sets a commercial-use checkbox. The constructor first lays out fixed widgets on a
 * GridBagLayout. It then swaps the plain date text field for a DatePicker, and only after that
 * creates the controller. The controller reads the picker's text field, validates both inputs to
 * enable OK, and stores the chosen folder back here through setSelectedPath. Callers read
 * getSelectedPath once the modal dialog is hidden; close() cancels any open folder chooser, clears
 * the date and hides the dialog.
 */
package com.valsato.beds.gui.panels.bct.measurefinished.warranty;

import com.valsato.beds.gui.panels.bct.components.RoundedInfo;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.ebike.gui.component.datepicker.DatePickerFactory;
import com.valsato.ebike.gui.testinterface.TestableJDialog;
import com.github.lgooddatepicker.components.DatePicker;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Dialog for bct report save to a directory.
 */
public class BctMeasurementResultSaveDialog extends TestableJDialog {

    private static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();
    private static final long serialVersionUID = 1L;

    /**
     * Takes the place of txtManufacturerDate in the layout; the controller attaches to the
     * document and border of this picker's text field, so it must be set before the controller is
     * created.
     */
    private DatePicker datePicker;
    /**
     * Created last in the constructor; close() calls into it, so close() relies on construction
     * having finished.
     */
    private transient BctMeasurementResultSaveDialogController controller;
    /**
     * Null until OK is clicked; close() does not reset it, so a value from an earlier confirmation
     * remains readable.
     */
    private File selectedPath;

    /**
     * Kept so the dialog can be centred over its parent after every component, including the date
     * picker, has been added.
     */
    private final transient JFrame parentFrame;

    // @formatter:off
    private JButton btnOK;
    private JButton btnShowFileChooseDialog;
    private JCheckBox cbCommercialUse;
    private JLabel lblCommercialUse;
    private JLabel lblFile;
    private JLabel lblManufacturerDate;
    private RoundedInfo rdInfo;
    private JTextField txtFile;
    private JTextField txtManufacturerDate;
    // @formatter:on

    /**
     * Creates new form BctMeasurementResultSaveDialog.
     * 
     * @param parent
     *            Parent frame
     * @param currentWarrantyCase
     *            the current warranty case
     */
    public BctMeasurementResultSaveDialog(final JFrame parent, final WarrantyCase currentWarrantyCase) {
        super(parent);

        parentFrame = parent;

        // Must run before initCustomComponents, which removes txtManufacturerDate and places the
        // date picker into the layout built here.
        initComponents();
        initCustomComponents(currentWarrantyCase);
    }

    // @formatter:off
    /**
     * Initialization of the dialog components.
     */
    private void initComponents() {

        lblFile = new JLabel();
        txtFile = new JTextField();
        btnShowFileChooseDialog = new JButton();
        lblManufacturerDate = new JLabel();
        txtManufacturerDate = new JTextField();
        rdInfo = new RoundedInfo();
        btnOK = new JButton();
        lblCommercialUse = new JLabel();
        cbCommercialUse = new JCheckBox();

        // The window's close control does not hide the dialog by itself; in the shown code it is
        // hidden only through OK or close().
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle(BUNDLE.getString("MeasurementFinishedPanel.BCT_Report.FolderChooser.Title"));
        setBackground(new Color(151, 169, 185));
        setLocation(new Point(0, 0));
        // Centring on the screen replaces the (0,0) location just set; the final position is
        // chosen again relative to the parent in initCustomComponents.
        setLocationRelativeTo(null);
        setMinimumSize(new Dimension(481, 270));
        // Because the dialog is modal, setVisible(true) blocks the caller until OK or close()
        // hides it, after which getSelectedPath can be read.
        setModal(true);
        setName("dlgProgress"); // NOI18N
        // Grid rows are: 0 file path with its browse button, 1 date, 2 commercial-use checkbox, 3
        // info text across all three columns, 4 OK button. Components are added out of row order
        // but placed by gridy.
        getContentPane().setLayout(new GridBagLayout());

        lblFile.setText(BUNDLE.getString("BCT.saveWarrantyFile.saveWarrantyFileDialog.textField.getFile"));
        lblFile.setName("lblFile"); // NOI18N
        // No gridx or gridy is set, so the relative default places this first component at column
        // 0, row 0.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(10, 10, 10, 5);
        getContentPane().add(lblFile, gridBagConstraints);

        txtFile.setMinimumSize(new Dimension(200, 20));
        txtFile.setName("txtFile"); // NOI18N
        txtFile.setPreferredSize(new Dimension(200, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(10, 0, 10, 0);
        getContentPane().add(txtFile, gridBagConstraints);

        btnShowFileChooseDialog.setText("...");
        btnShowFileChooseDialog.setMaximumSize(new Dimension(25, 20));
        btnShowFileChooseDialog.setMinimumSize(new Dimension(25, 20));
        btnShowFileChooseDialog.setName("btnShowFileChooseDialog"); // NOI18N
        btnShowFileChooseDialog.setPreferredSize(new Dimension(25, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(10, 5, 10, 10);
        getContentPane().add(btnShowFileChooseDialog, gridBagConstraints);

        lblManufacturerDate.setText(BUNDLE.getString("BCT.saveWarrantyFile.saveWarrantyFileDialog.textField.ManufacturerDate"));
        lblManufacturerDate.setName("lblManufacturerDate"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(10, 10, 10, 5);
        getContentPane().add(lblManufacturerDate, gridBagConstraints);

        txtManufacturerDate.setMinimumSize(new Dimension(100, 20));
        txtManufacturerDate.setName("txtManufacturerDate"); // NOI18N
        txtManufacturerDate.setPreferredSize(new Dimension(150, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        // Spans columns 1 and 2; this text field is removed again in initCustomComponents.
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(10, 0, 10, 10);
        getContentPane().add(txtManufacturerDate, gridBagConstraints);

        rdInfo.setName("rdInfo"); // NOI18N
        rdInfo.setText(BUNDLE.getString("BCT.saveWarrantyFile.saveWarrantyFileDialog.roundedInfo"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        // Only the info box has horizontal weight and fill, so extra dialog width goes to it.
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        getContentPane().add(rdInfo, gridBagConstraints);

        btnOK.setText("OK");
        btnOK.setName("btnOK"); // NOI18N

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.insets = new Insets(10, 10, 10, 10);
        getContentPane().add(btnOK, gridBagConstraints);

        lblCommercialUse.setBackground(new Color(187, 187, 187));
        lblCommercialUse.setText(BUNDLE.getString("MeasurementFinishedPanel.Warranty.CommercialUse"));
        lblCommercialUse.setName("lblCommercialUse"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(10, 10, 10, 5);
        getContentPane().add(lblCommercialUse, gridBagConstraints);

        cbCommercialUse.setBackground(new Color(151, 169, 185));
        cbCommercialUse.setForeground(new Color(255, 255, 255));
        cbCommercialUse.setName("chbCommercialUse"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 0, 5, 0);
        getContentPane().add(cbCommercialUse, gridBagConstraints);
    }
    // @formatter:on

    private void initCustomComponents(final WarrantyCase currentWarrantyCase) {

        // The plain text field is taken out and the date picker is put into the same cell (column
        // 1, row 1), here spanning one column and anchored north-west.
        remove(txtManufacturerDate);

        datePicker = DatePickerFactory.createDatePicker("Kaufdatum",
                BUNDLE.getString("MeasurementFinishedPanel.Warranty.txtPurchaseDate.tooltip"), true);
        GridBagConstraints customGridBagConstraints = new GridBagConstraints();
        customGridBagConstraints.gridx = 1;
        customGridBagConstraints.gridy = 1;
        customGridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        customGridBagConstraints.insets = new Insets(10, 0, 10, 10);
        add(datePicker, customGridBagConstraints);

        datePicker.getComponentDateTextField()
                .setToolTipText(BUNDLE.getString("MeasurementFinishedPanel.Warranty.txtPurchaseDate.tooltip"));

        // Constructed only after the date picker is added, because the controller's constructor
        // reads the picker's text-field border and document, fills txtFile with the last used
        // folder and wires the OK and browse buttons.
        controller = new BctMeasurementResultSaveDialogController(this, currentWarrantyCase);
        // Positioned now that all components are present and the layout is complete.
        setLocationRelativeTo(parentFrame);
    }

    public JCheckBox getCheckBoxCommercialUse() {
        return cbCommercialUse;
    }

    protected JTextField getTextFieldFile() {
        return txtFile;
    }

    protected RoundedInfo getRoundedInfo() {
        return rdInfo;
    }

    /**
     * Returns the DatePicker itself, not a text field; the controller uses its inner text field
     * for validation and for the red invalid border.
     */
    public DatePicker getTextFieldDate() {
        return datePicker;
    }

    protected JButton getOKButton() {
        return btnOK;
    }

    protected JButton getShowFileChooserDialogButton() {
        return btnShowFileChooseDialog;
    }

    /**
     * Returns the path confirmed by the user with the OK button.
     */
    public File getSelectedPath() {
        return selectedPath;
    }

    /**
     * Called by the controller when OK is clicked, with a File built from the text in txtFile.
     */
    protected void setSelectedPath(final File selectedFile) {
        this.selectedPath = selectedFile;

    }

    public BctMeasurementResultSaveDialogController getController() {
        return controller;
    }

    /**
     * Any folder chooser still showing is cancelled first, then the date is cleared and the dialog
     * hidden, which lets a blocked modal setVisible(true) return. The controller also calls this
     * when warranty conditions are missing. selectedPath and the file field are left unchanged.
     */
    public void close() {
        controller.closeFileChooser();
        datePicker.clear();
        this.setVisible(false);
    }
}
