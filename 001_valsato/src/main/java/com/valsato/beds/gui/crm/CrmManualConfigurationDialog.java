/*
 * A modal Swing dialog for entering one bike configuration by hand. It has text and numeric
 * fields, combo boxes filled from CrmComboBoxItem constants, a choice of wheel-circumference unit
 * and a liability checkbox. initComponents builds the fixed grid of labels and combo boxes, and
 * initCustomization then adds the custom text fields and the listeners that copy each edit into
 * the model passed to resetValuesFromModel. Until that call the model is null and edits are
 * dropped. After every validation or selection change, validateBtnOk enables OK only when each
 * text field's border counts as valid, every combo box has a selection and the liability box is
 * ticked. OK, Abort and closing the window hand the result to the controller, while the unit radio
 * buttons reach the model only through updateWheelCircumferenceUnitInModel.
 */
package com.valsato.beds.gui.crm;

import com.valsato.beds.gui.customcomponents.api.NumericTextField;
import com.valsato.beds.gui.customcomponents.api.TextField;
import com.valsato.beds.gui.customcomponents.impl.CustomComponentsFactory;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.ebike.gui.testinterface.TestableJDialog;
import com.valsato.ebike.gui.testinterface.TestableJOptionPane;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.UIManager;

import org.apache.commons.lang3.StringUtils;

class CrmManualConfigurationDialog extends TestableJDialog {

    /**
     * Shared bundle for all label, button and title texts of every dialog instance.
     */
    private static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();
    /**
     * Component names of the custom text fields; the same string is passed to the factory and
     * compared in onValueChanged, so a field writes into the model only if its name matches one of
     * these.
     */
    private static final String TXT_BRAND = "txtBrand";
    private static final String TXT_EXTERNAL_REFERENCE = "txtExternalReference";
    private static final String TXT_BIKE_ID = "txtBikeId";
    private static final String TXT_GEARTYPE2 = "txtGeartype2";
    private static final String TXT_GEARRATIO = "txtGearratio";
    private static final String TXT_HIGHEST_GEARRATIO = "txtHighestGearratio";
    private static final String TXT_LOWEST_GEARRATIO = "txtLowestGearratio";
    private static final String TXT_WHEEL_CIRCUMFERENCE = "txtWheelCircumference";
    private static final String TXT_LIGHT_POWER = "txtLightPower";

    /**
     * Null when the no-argument constructor is used; then OK, Abort and window closing get no
     * listeners, and because closing is disabled in initComponents the window cannot be closed by
     * its frame.
     */
    private final CrmManualConfigurationDialogController controller;
    /**
     * Stays null until resetValuesFromModel; every listener checks for null first, so edits made
     * before that call are not stored anywhere.
     */
    private CrmManualConfigurationDialogModel model = null;

    /**
     * The nine custom text fields are created in initCustomization, not initComponents, so they
     * are null while initComponents runs.
     */
    private TextField txtBrand;
    private TextField txtExternalReference;
    private TextField txtBikeId;
    private TextField txtGeartype2;
    private NumericTextField txtGearratio;
    private NumericTextField txtHighestGearratio;
    private NumericTextField txtLowestGearratio;
    private TextField txtWheelCircumference;
    private NumericTextField txtLightPower;
    private JButton btnAbort;
    private JButton btnOk;
    private JCheckBox chbLiability;
    private JComboBox<String> cmbAbsVariant;
    private JComboBox<String> cmbApplicationId;
    private JComboBox<String> cmbGeartype1;
    private JComboBox<String> cmbHighPowerPort;
    private JComboBox<String> cmbLightOutput;
    private JComboBox<String> cmbLightSwitchStatus;
    private JComboBox<String> cmbProductline;
    private JComboBox<String> cmbWalkAssistant;
    /**
     * Holds the mm and ETRTO radio buttons so that at most one is selected; no listener is
     * attached, so selection changes are not pushed to the model.
     */
    private ButtonGroup groupWheelCircumference;
    private JLabel lblAbsVariant;
    private JLabel lblApplicationId;
    private JLabel lblBikeId;
    private JLabel lblBrand;
    private JLabel lblExternalReference;
    private JLabel lblGearratio;
    private JLabel lblGeartype1;
    private JLabel lblGeartype2;
    private JLabel lblHighPowerPort;
    private JLabel lblHighestGearratio;
    private JLabel lblLightOutput;
    private JLabel lblLightPower;
    private JLabel lblLightSwitchStatus;
    private JLabel lblLowestGearratio;
    private JLabel lblProductline;
    private JLabel lblWalkAssistant;
    private JLabel lblWheelCircumference;
    private JPanel pnlAgreement;
    private JPanel pnlDevice;
    private JPanel pnlMain;
    private JRadioButton rbtnEtrto;
    private JRadioButton rbtnMM;

    /**
     * Creates the dialog without a controller; no button actions are registered.
     */
    public CrmManualConfigurationDialog() {
        // No parent frame is passed to the superclass here, unlike the controller constructor.
        this.controller = null;
        // initComponents must run before initCustomization, which adds fields to pnlDevice and
        // fills the combo boxes created here.
        initComponents();
        initCustomization();
    }

    /**
     * Uses the default parent frame from TestableJOptionPane as owner and wires OK, Abort and
     * window closing to the given controller.
     */
    public CrmManualConfigurationDialog(CrmManualConfigurationDialogController controller) {
        super(TestableJOptionPane.getDefaultParentFrame());

        this.controller = controller;
        initComponents();
        initCustomization();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        // Creates every designer-managed component before any layout; the custom text fields are
        // left to initCustomization.
        groupWheelCircumference = new ButtonGroup();
        pnlMain = new JPanel();
        pnlDevice = new JPanel();
        lblBrand = new JLabel();
        lblExternalReference = new JLabel();
        lblBikeId = new JLabel();
        lblProductline = new JLabel();
        cmbProductline = new JComboBox<>();
        lblGeartype1 = new JLabel();
        cmbGeartype1 = new JComboBox<>();
        lblGeartype2 = new JLabel();
        lblGearratio = new JLabel();
        lblHighestGearratio = new JLabel();
        lblLowestGearratio = new JLabel();
        lblWheelCircumference = new JLabel();
        rbtnMM = new JRadioButton();
        rbtnEtrto = new JRadioButton();
        lblLightSwitchStatus = new JLabel();
        cmbLightSwitchStatus = new JComboBox<>();
        lblWalkAssistant = new JLabel();
        cmbWalkAssistant = new JComboBox<>();
        lblLightOutput = new JLabel();
        cmbLightOutput = new JComboBox<>();
        lblLightPower = new JLabel();
        lblHighPowerPort = new JLabel();
        cmbHighPowerPort = new JComboBox<>();
        lblApplicationId = new JLabel();
        cmbApplicationId = new JComboBox<>();
        lblAbsVariant = new JLabel();
        cmbAbsVariant = new JComboBox<>();
        pnlAgreement = new JPanel();
        chbLiability = new JCheckBox();
        btnAbort = new JButton();
        btnOk = new JButton();

        // Clicking the frame's close button does nothing by itself; with a controller, the
        // windowClosing handler added in initCustomization turns it into an Abort or OK click.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle(BUNDLE.getString("Crm.Button.ManualConfiguration")); // NOI18N
        setBackground(new java.awt.Color(151, 169, 185));
        // setModal(true) is followed by an explicit modality type, so the dialog ends up
        // document-modal: it blocks only windows of the same document (the same top-level owner).
        setModal(true);
        setModalityType(java.awt.Dialog.ModalityType.DOCUMENT_MODAL);
        setName("dlgManualConfiguration"); // NOI18N
        setResizable(false);
        // A single cell with full weight, so pnlMain takes all of the content pane.
        GridBagLayout layout = new java.awt.GridBagLayout();
        layout.columnWidths = new int[] {1};
        layout.rowHeights = new int[] {1};
        layout.columnWeights = new double[] {1.0};
        layout.rowWeights = new double[] {1.0};
        getContentPane().setLayout(layout);

        pnlMain.setBackground(new java.awt.Color(151, 169, 185));
        pnlMain.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        pnlMain.setFocusCycleRoot(true);
        pnlMain.setName("pnlMain"); // NOI18N
        GridBagLayout pnlMainLayout = new java.awt.GridBagLayout();
        // Two columns and three rows: row 0 holds pnlDevice, row 1 pnlAgreement and row 2 the
        // Abort and OK buttons; only column 0 has weight, so extra width goes left of the buttons.
        pnlMainLayout.columnWidths = new int[] {1, 1};
        pnlMainLayout.rowHeights = new int[] {1, 1, 1};
        pnlMainLayout.columnWeights = new double[] {1.0, 0.0};
        pnlMainLayout.rowWeights = new double[] {1.0, 1.0, 1.0};
        pnlMain.setLayout(pnlMainLayout);

        pnlDevice.setBackground(new java.awt.Color(172, 186, 199));
        pnlDevice.setBorder(BorderFactory.createEmptyBorder(5, 15, 5, 15));
        pnlDevice.setName("pnlDevice"); // NOI18N
        // Fixed preferred size; together with setResizable(false) the dialog size follows from
        // this and pnlAgreement's preferred size.
        pnlDevice.setPreferredSize(new java.awt.Dimension(500, 525));

        GridBagLayout pnlDeviceLayout = new java.awt.GridBagLayout();
        // Four columns: labels (200), the field column (100, the only one with weight) and two
        // 50-wide columns used by the unit radio buttons in row 9; combo boxes and most text
        // fields span columns 1 to 3.
        pnlDeviceLayout.columnWidths = new int[] {200, 100, 50, 50};
        // Seventeen rows, 0 to 16, one per setting; row 0 is 35 high instead of 30 because both
        // the brand label and the brand text field use a top inset of 5.
        pnlDeviceLayout.rowHeights = new int[] {35, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30};
        pnlDeviceLayout.columnWeights = new double[] {0.0, 1.0, 0.0, 0.0};
        pnlDeviceLayout.rowWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0};
        pnlDevice.setLayout(pnlDeviceLayout);

        lblBrand.setText(BUNDLE.getString("Crm.ManualConfiguration.Brand")); // NOI18N
        lblBrand.setFocusable(false);
        lblBrand.setName("lblBrand"); // NOI18N
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 5, 5);
        // Rows 0, 1, 2, 5, 6, 7, 8, 9 and 13 get only their label here; the matching text fields
        // are placed into column 1 of those rows by initCustomization.
        pnlDevice.add(lblBrand, gridBagConstraints);

        lblExternalReference.setText(BUNDLE.getString("Crm.ManualConfiguration.ExternalReference")); // NOI18N
        lblExternalReference.setFocusable(false);
        lblExternalReference.setName("lblExternalReference"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 5);
        pnlDevice.add(lblExternalReference, gridBagConstraints);

        lblBikeId.setText(BUNDLE.getString("Crm.ManualConfiguration.BikeId")); // NOI18N
        lblBikeId.setFocusable(false);
        lblBikeId.setName("lblBikeId"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 5);
        pnlDevice.add(lblBikeId, gridBagConstraints);

        lblProductline.setText(BUNDLE.getString("Crm.ManualConfiguration.Productline")); // NOI18N
        lblProductline.setFocusable(false);
        lblProductline.setName("lblProductline"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 5);
        pnlDevice.add(lblProductline, gridBagConstraints);

        // Combo boxes are empty at this point; initCustomization gives each one its model and item
        // listener.
        cmbProductline.setName("cmbProductline"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 0);
        pnlDevice.add(cmbProductline, gridBagConstraints);

        lblGeartype1.setText(BUNDLE.getString("Crm.ManualConfiguration.Geartype1")); // NOI18N
        lblGeartype1.setFocusable(false);
        lblGeartype1.setName("lblGeartype1"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 5);
        pnlDevice.add(lblGeartype1, gridBagConstraints);

        cmbGeartype1.setName("cmbGeartype1"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 0);
        pnlDevice.add(cmbGeartype1, gridBagConstraints);

        lblGeartype2.setText(BUNDLE.getString("Crm.ManualConfiguration.Geartype2")); // NOI18N
        lblGeartype2.setFocusable(false);
        lblGeartype2.setName("lblGeartype2"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 5);
        pnlDevice.add(lblGeartype2, gridBagConstraints);

        lblGearratio.setText(BUNDLE.getString("Crm.ManualConfiguration.Gearratio")); // NOI18N
        lblGearratio.setFocusable(false);
        lblGearratio.setName("lblGearratio"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 5);
        pnlDevice.add(lblGearratio, gridBagConstraints);

        lblHighestGearratio.setText(BUNDLE.getString("Crm.ManualConfiguration.GearratioHighest")); // NOI18N
        lblHighestGearratio.setFocusable(false);
        lblHighestGearratio.setName("lblHighestGearratio"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 5);
        pnlDevice.add(lblHighestGearratio, gridBagConstraints);

        lblLowestGearratio.setText(BUNDLE.getString("Crm.ManualConfiguration.GearratioLowest")); // NOI18N
        lblLowestGearratio.setFocusable(false);
        lblLowestGearratio.setName("lblLowestGearratio"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 5);
        pnlDevice.add(lblLowestGearratio, gridBagConstraints);

        // Some labels reuse keys of the configuration tab so both screens show the same wording.
        lblWheelCircumference.setText(BUNDLE.getString("EBikeConfigurationTab.lblWheelSizeCircumference.text")); // NOI18N
        lblWheelCircumference.setFocusable(false);
        lblWheelCircumference.setName("lblWheelCircumference"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 9;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 5);
        pnlDevice.add(lblWheelCircumference, gridBagConstraints);

        // The radio buttons take the device panel's background so they do not show a different
        // colored box on it.
        rbtnMM.setBackground(pnlDevice.getBackground());
        groupWheelCircumference.add(rbtnMM);
        // mm is the initial unit; resetValuesFromModel only changes this when the model's unit
        // equals a button text.
        rbtnMM.setSelected(true);
        rbtnMM.setText("mm"); // NOI18N
        rbtnMM.setName("rbtnMM"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 9;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 0);
        // Columns 2 and 3 of row 9 hold the two unit buttons, which is why the wheel circumference
        // field is limited to one column in initCustomization.
        pnlDevice.add(rbtnMM, gridBagConstraints);

        rbtnEtrto.setBackground(pnlDevice.getBackground());
        groupWheelCircumference.add(rbtnEtrto);
        rbtnEtrto.setText("ETRTO"); // NOI18N
        rbtnEtrto.setName("rbtnEtrto"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 9;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 0);
        pnlDevice.add(rbtnEtrto, gridBagConstraints);

        lblLightSwitchStatus.setText(BUNDLE.getString("EBikeConfigurationTab.lblLightSwitchStatus.text")); // NOI18N
        lblLightSwitchStatus.setFocusable(false);
        lblLightSwitchStatus.setName("lblLightSwitchStatus"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 5);
        pnlDevice.add(lblLightSwitchStatus, gridBagConstraints);

        cmbLightSwitchStatus.setName("cmbLightSwitchStatus"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 0);
        pnlDevice.add(cmbLightSwitchStatus, gridBagConstraints);

        lblWalkAssistant.setText(BUNDLE.getString("EBikeConfigurationTab.lblWalkAssistance.text")); // NOI18N
        lblWalkAssistant.setFocusable(false);
        lblWalkAssistant.setName("lblWalkAssistant"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 11;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 5);
        pnlDevice.add(lblWalkAssistant, gridBagConstraints);

        cmbWalkAssistant.setName("cmbWalkAssistant"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 11;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 0);
        pnlDevice.add(cmbWalkAssistant, gridBagConstraints);

        lblLightOutput.setText(BUNDLE.getString("EBikeConfigurationTab.LightOutput.label")); // NOI18N
        lblLightOutput.setFocusable(false);
        lblLightOutput.setName("lblLightOutput"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 12;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 5);
        pnlDevice.add(lblLightOutput, gridBagConstraints);

        cmbLightOutput.setName("cmbLightOutput"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 12;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 0);
        pnlDevice.add(cmbLightOutput, gridBagConstraints);

        lblLightPower.setText(BUNDLE.getString("Crm.ManualConfiguration.LightPower")); // NOI18N
        lblLightPower.setFocusable(false);
        lblLightPower.setName("lblLightPower"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 13;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 5);
        pnlDevice.add(lblLightPower, gridBagConstraints);

        lblHighPowerPort.setText(BUNDLE.getString("Crm.ManualConfiguration.HighPowerPort")); // NOI18N
        lblHighPowerPort.setFocusable(false);
        lblHighPowerPort.setName("lblHighPowerPort"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 14;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 5);
        pnlDevice.add(lblHighPowerPort, gridBagConstraints);

        cmbHighPowerPort.setName("cmbHighPowerPort"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 14;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 0);
        pnlDevice.add(cmbHighPowerPort, gridBagConstraints);

        lblApplicationId.setText(BUNDLE.getString("Crm.ManualConfiguration.ApplicationId")); // NOI18N
        lblApplicationId.setFocusable(false);
        lblApplicationId.setName("lblApplicationId"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 15;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 5);
        pnlDevice.add(lblApplicationId, gridBagConstraints);

        cmbApplicationId.setName("cmbApplicationId"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 15;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 0);
        pnlDevice.add(cmbApplicationId, gridBagConstraints);

        lblAbsVariant.setText(BUNDLE.getString("EBikeConfigurationTab.lblBasVariant.text")); // NOI18N
        lblAbsVariant.setFocusable(false);
        lblAbsVariant.setName("lblAbsVariant"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 16;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 5);
        pnlDevice.add(lblAbsVariant, gridBagConstraints);

        cmbAbsVariant.setName("cmbAbsVariant"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 16;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 0);
        pnlDevice.add(cmbAbsVariant, gridBagConstraints);
        // pnlDevice spans both pnlMain columns so the buttons below can be aligned to its right
        // edge.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        pnlMain.add(pnlDevice, gridBagConstraints);

        // Copies background and border from pnlDevice so both panels look alike; the border object
        // is shared, not copied.
        pnlAgreement.setBackground(pnlDevice.getBackground());
        pnlAgreement.setBorder(pnlDevice.getBorder());
        pnlAgreement.setName("pnlAgreement"); // NOI18N
        pnlAgreement.setPreferredSize(new java.awt.Dimension(400, 50));
        GridBagLayout pnlAgreementLayout = new java.awt.GridBagLayout();
        pnlAgreementLayout.columnWidths = new int[] {1};
        pnlAgreementLayout.rowHeights = new int[] {40};
        pnlAgreementLayout.columnWeights = new double[] {1.0};
        pnlAgreementLayout.rowWeights = new double[] {1.0};
        pnlAgreement.setLayout(pnlAgreementLayout);

        // The box starts ticked, but resetValuesFromModel recomputes this state from the enabled
        // flag and the model.
        chbLiability.setSelected(true);
        chbLiability.setText(BUNDLE.getString("Crm.manual.liability", true)); // NOI18N
        chbLiability.setBorder(null);
        chbLiability.setMargin(new java.awt.Insets(2, 0, 2, 0));
        chbLiability.setName("chbLiability"); // NOI18N
        // Not opaque, so the panel's background shows through behind the checkbox.
        chbLiability.setOpaque(false);
        chbLiability.setVerticalAlignment(javax.swing.SwingConstants.TOP);
        chbLiability.setVerticalTextPosition(javax.swing.SwingConstants.TOP);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        pnlAgreement.add(chbLiability, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 0);
        pnlMain.add(pnlAgreement, gridBagConstraints);

        btnAbort.setText(BUNDLE.getString("EBikeReportDialog.cancelButton.text")); // NOI18N
        btnAbort.setName("btnAbort"); // NOI18N
        btnAbort.setOpaque(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        // Both buttons anchor NORTHEAST; with column 0 taking all extra width, Abort sits directly
        // left of OK at the right edge.
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints.insets = new java.awt.Insets(10, 5, 0, 5);
        pnlMain.add(btnAbort, gridBagConstraints);

        btnOk.setText(BUNDLE.getString("JOptionPane.Ok")); // NOI18N
        btnOk.setName("btnOk"); // NOI18N
        btnOk.setOpaque(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints.insets = new java.awt.Insets(10, 5, 0, 0);
        pnlMain.add(btnOk, gridBagConstraints);

        // Default gridx and gridy put pnlMain in the content pane's only cell, filling it.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        getContentPane().add(pnlMain, gridBagConstraints);

    }

    /**
     * Builds the same placement the combo boxes use (column 1, three columns wide, 5 pixels below)
     * with a chosen top inset; row 0 passes 5 to line up with the brand label.
     */
    private GridBagConstraints getDefaultTextFieldConstraints(int gridY, int insetTop) {
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = gridY;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.gridheight = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(insetTop, 0, 5, 0);
        return gridBagConstraints;
    }

    /**
     * One listener instance serves all nine text fields; it tells them apart by the component name
     * the field reports.
     */
    private TextField.TextFieldListener createDefaultTextFieldListener() {
        return new TextField.TextFieldListener() {
            @Override
            public void onValidationStateChanged(String componentName, boolean isValid, String value) {
                // The reported state and value are ignored; the whole dialog is rechecked instead,
                // so any one field turning invalid disables OK.
                validateBtnOk();
            }

            @Override
            public void onValueChanged(String componentName, String newText) {
                // resetValuesFromModel assigns the model before it calls setText, so if those
                // calls raise change events they update the new model rather than stopping here.
                if (model == null) {
                    return;
                }
                // StringUtils.equals is null-safe; a name matching no constant changes nothing.
                if (StringUtils.equals(TXT_BRAND, componentName)) {
                    model.setBrand(newText);
                } else if (StringUtils.equals(TXT_EXTERNAL_REFERENCE, componentName)) {
                    model.setExternalReference(newText);
                } else if (StringUtils.equals(TXT_BIKE_ID, componentName)) {
                    model.setBikeId(newText);
                } else if (StringUtils.equals(TXT_GEARTYPE2, componentName)) {
                    model.setGeartype2(newText);
                } else if (StringUtils.equals(TXT_GEARRATIO, componentName)) {
                    model.setGearratio(newText);
                } else if (StringUtils.equals(TXT_HIGHEST_GEARRATIO, componentName)) {
                    model.setHighestGearratio(newText);
                } else if (StringUtils.equals(TXT_LOWEST_GEARRATIO, componentName)) {
                    model.setLowestGearratio(newText);
                } else if (StringUtils.equals(TXT_WHEEL_CIRCUMFERENCE, componentName)) {
                    model.setWheelcircumference(newText);
                } else if (StringUtils.equals(TXT_LIGHT_POWER, componentName)) {
                    model.setLightPower(newText);
                }
            }
        };
    }

    /**
     * Shared by all combo boxes; JComboBox fires a DESELECTED and a SELECTED event for one change,
     * so this body can run twice, and both runs read the same current selection.
     */
    private java.awt.event.ItemListener createDefaultComboBoxItemListener() {
        return e -> {
            if (model == null) {
                return;
            }
            // The source is compared by identity to find the matching model setter; a cleared
            // selection passes null to it.
            if (cmbProductline == e.getSource()) {
                // The cast holds because initComboBox fills every combo box only with
                // CrmComboBoxItem constants.
                model.setProductLine((CrmComboBoxItem) cmbProductline.getSelectedItem());
            } else if (cmbGeartype1 == e.getSource()) {
                model.setGeartype1((CrmComboBoxItem) cmbGeartype1.getSelectedItem());
            } else if (cmbLightSwitchStatus == e.getSource()) {
                model.setLightSwitchStatus((CrmComboBoxItem) cmbLightSwitchStatus.getSelectedItem());
            } else if (cmbWalkAssistant == e.getSource()) {
                model.setWalkassistant((CrmComboBoxItem) cmbWalkAssistant.getSelectedItem());
            } else if (cmbLightOutput == e.getSource()) {
                model.setLightOutput((CrmComboBoxItem) cmbLightOutput.getSelectedItem());
            } else if (cmbHighPowerPort == e.getSource()) {
                model.setHighPowerPort((CrmComboBoxItem) cmbHighPowerPort.getSelectedItem());
            } else if (cmbApplicationId == e.getSource()) {
                model.setApplicationId((CrmComboBoxItem) cmbApplicationId.getSelectedItem());
            } else if (cmbAbsVariant == e.getSource()) {
                model.setAbsVariant((CrmComboBoxItem) cmbAbsVariant.getSelectedItem());
            }
            // Marks the combo box itself: any selection gets the border UIManager holds for this
            // key, while no selection (index -1) gets the invalid border.
            JComboBox<?> cmb = ((JComboBox<?>) e.getSource());
            if (cmb.getSelectedIndex() >= 0) {
                cmb.setBorder(UIManager.getBorder("Combobox.border"));
            } else {
                cmb.setBorder(CrmMainMaskPanelController.BORDER_INVALID);
            }
            validateBtnOk();
        };
    }

    /**
     * Filters the CrmComboBoxItem constants by name prefix in declaration order, e.g. "ABS_" keeps
     * only constants whose names start with ABS_; with no match the list is empty, its index stays
     * -1 and OK can never be enabled.
     */
    private void initComboBox(JComboBox comboBox, java.awt.event.ItemListener itemListener, String prefixCrmComboBoxItem) {
        List<CrmComboBoxItem> elements = new ArrayList<>();
        for (CrmComboBoxItem item : CrmComboBoxItem.values()) {
            if (StringUtils.startsWith(item.name(), prefixCrmComboBoxItem)) {
                elements.add(item);
            }
        }
        // A DefaultComboBoxModel built from a non-empty array selects its first element, so every
        // combo box starts with item 0 selected.
        comboBox.setModel(new DefaultComboBoxModel<>(elements.toArray()));
        // The listener is added after the model, so that initial selection raises no event here
        // and leaves the border unchanged.
        comboBox.addItemListener(itemListener);
    }

    private void initCustomization() {
        // Passed as the same flag to every plain text field created below.
        final boolean emptyTextFieldAllowed = false;
        final TextField.TextFieldListener defaultTextFieldListener = createDefaultTextFieldListener();
        final java.awt.event.ItemListener itemListener = createDefaultComboBoxItemListener();

        // The cast to Component, here and for every field below, relies on the factory returning
        // Swing components; isBorderValid likewise casts them to JTextField.
        txtBrand = CustomComponentsFactory.createTextFieldNoRegex(TXT_BRAND, defaultTextFieldListener, emptyTextFieldAllowed);
        pnlDevice.add((Component) txtBrand, getDefaultTextFieldConstraints(0, 5));
        txtExternalReference = CustomComponentsFactory.createTextFieldNoRegex(TXT_EXTERNAL_REFERENCE, defaultTextFieldListener, emptyTextFieldAllowed);
        pnlDevice.add((Component) txtExternalReference, getDefaultTextFieldConstraints(1, 0));
        txtBikeId = CustomComponentsFactory.createTextFieldNoRegex(TXT_BIKE_ID, defaultTextFieldListener, emptyTextFieldAllowed);
        pnlDevice.add((Component) txtBikeId, getDefaultTextFieldConstraints(2, 0));

        // Fields and combo boxes are set up in grid-row order, which also matches the order
        // validateBtnOk checks them in.
        initComboBox(cmbProductline, itemListener, "PRODUCT_LINE_");
        initComboBox(cmbGeartype1, itemListener, "GEARTYPE_1_");

        txtGeartype2 = CustomComponentsFactory.createTextFieldNoRegex(TXT_GEARTYPE2, defaultTextFieldListener, emptyTextFieldAllowed);
        pnlDevice.add((Component) txtGeartype2, getDefaultTextFieldConstraints(5, 0));

        // The three gear-ratio fields share the same factory flags and get 0 as decimal setting
        // and false for clearing on out-of-range input.
        txtGearratio = CustomComponentsFactory.createNumericTextField(TXT_GEARRATIO, defaultTextFieldListener, false, false, false);
        txtGearratio.setDecimal(0);
        txtGearratio.setClearOnInputOutOfRange(false);
        pnlDevice.add((Component) txtGearratio, getDefaultTextFieldConstraints(6, 0));
        txtHighestGearratio = CustomComponentsFactory.createNumericTextField(TXT_HIGHEST_GEARRATIO, defaultTextFieldListener, false, false, false);
        txtHighestGearratio.setDecimal(0);
        txtHighestGearratio.setClearOnInputOutOfRange(false);
        pnlDevice.add((Component) txtHighestGearratio, getDefaultTextFieldConstraints(7, 0));
        txtLowestGearratio = CustomComponentsFactory.createNumericTextField(TXT_LOWEST_GEARRATIO, defaultTextFieldListener, false, false, false);
        txtLowestGearratio.setDecimal(0);
        txtLowestGearratio.setClearOnInputOutOfRange(false);
        pnlDevice.add((Component) txtLowestGearratio, getDefaultTextFieldConstraints(8, 0));

        txtWheelCircumference = CustomComponentsFactory.createTextFieldNoRegex(TXT_WHEEL_CIRCUMFERENCE, defaultTextFieldListener, emptyTextFieldAllowed);
        GridBagConstraints defaultTextFieldConstraints = getDefaultTextFieldConstraints(9, 0);
        // Narrowed to column 1 only, leaving columns 2 and 3 of row 9 to the mm and ETRTO buttons.
        defaultTextFieldConstraints.gridwidth = 1;
        pnlDevice.add((Component) txtWheelCircumference, defaultTextFieldConstraints);

        initComboBox(cmbLightSwitchStatus, itemListener, "LIGHT_SWITCH_STATUS_");
        initComboBox(cmbWalkAssistant, itemListener, "WALKASSISTANT_");
        initComboBox(cmbLightOutput, itemListener, "LIGHT_OUTPUT_");

        txtLightPower = CustomComponentsFactory.createNumericTextField(TXT_LIGHT_POWER, defaultTextFieldListener, false, false, false);
        // The only field given an explicit range, 0.0 to 18.0, and a decimal setting of 1 instead
        // of 0.
        txtLightPower.setRange(0.0, 18.0); // max 18
        txtLightPower.setDecimal(1);
        txtLightPower.setClearOnInputOutOfRange(false);
        pnlDevice.add((Component) txtLightPower, getDefaultTextFieldConstraints(13, 0));

        initComboBox(cmbHighPowerPort, itemListener, "HIGHPOWERPORT_");
        initComboBox(cmbApplicationId, itemListener, "APPLICATION_");
        initComboBox(cmbAbsVariant, itemListener, "ABS_");

        // A ChangeListener runs on every button-model change, such as press or rollover, not only
        // on toggling; the text color and the OK state are recomputed each time.
        chbLiability.addChangeListener(e -> {
            if (chbLiability.isSelected()) {
                chbLiability.setForeground(this.getForeground());
            } else {
                // An unticked box is shown in the invalid color, and validateBtnOk then keeps OK
                // disabled.
                chbLiability.setForeground(CrmMainMaskPanelController.FOREGROUND_INVALID);
            }
            validateBtnOk();
        });

        if (controller != null) {
            // OK hands over the current model with false; Abort passes true and no model.
            btnOk.addActionListener(e -> controller.closeDialog(false, model));
            btnAbort.addActionListener(e -> controller.closeDialog(true, null));
            // Because closing is disabled, this routes the frame's close button to a button click;
            // doClick on a disabled button does nothing, so with Abort disabled and OK invalid the
            // window stays open.
            this.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent e) {
                    if (btnAbort.isEnabled()) {
                        btnAbort.doClick();
                    } else {
                        btnOk.doClick();
                    }
                }
            });
        }
    }

    /**
     * Recomputed only from listeners, so OK reflects the last field or selection event; the
     * conditions are joined with and, so checking stops at the first failing one.
     */
    private void validateBtnOk() {
        final boolean valid = isBorderValid(txtBrand) && isBorderValid(txtExternalReference) && isBorderValid(txtBikeId)
                && cmbProductline.getSelectedIndex() >= 0 && cmbGeartype1.getSelectedIndex() >= 0 && isBorderValid(txtGeartype2)
                && isBorderValid(txtGearratio) && isBorderValid(txtHighestGearratio) && isBorderValid(txtLowestGearratio) && isBorderValid(txtWheelCircumference)
                && cmbLightSwitchStatus.getSelectedIndex() >= 0 && cmbWalkAssistant.getSelectedIndex() >= 0 && cmbLightOutput.getSelectedIndex() >= 0
                && isBorderValid(txtLightPower) && cmbHighPowerPort.getSelectedIndex() >= 0 && cmbApplicationId.getSelectedIndex() >= 0 && cmbAbsVariant.getSelectedIndex() >= 0
                && chbLiability.isSelected();
        btnOk.setEnabled(valid);
    }

    /**
     * Set the dialog elements to the current model.
     *
     * @param model The model from where the values are fetched.
     */
    void resetValuesFromModel(CrmManualConfigurationDialogModel model) {

        // Stored first so that the listener events raised by the setters below write into this
        // model.
        this.model = model;
        // Focus goes to the brand field only when it can take it, e.g. not after
        // setAllFieldsEnabled(false).
        if (txtBrand.isEnabled() && txtBrand.isVisible()) {
            ((JTextField) txtBrand).requestFocus();
        }

        txtBrand.setText(model.getBrand());
        txtExternalReference.setText(model.getExternalReference());
        txtBikeId.setText(model.getBikeId());
        // For a non-editable combo box, setSelectedItem with null clears the selection (index -1,
        // invalid border, OK disabled), while a value not in the list leaves the current selection
        // unchanged.
        cmbProductline.setSelectedItem(model.getProductLine());
        cmbGeartype1.setSelectedItem(model.getGeartype1());
        txtGeartype2.setText(model.getGeartype2());
        txtGearratio.setText(model.getGearratio());
        txtHighestGearratio.setText(model.getHighestGearratio());
        txtLowestGearratio.setText(model.getLowestGearratio());
        txtWheelCircumference.setText(model.getWheelcircumference());
        // Only a unit equal to a button text ("mm" or "ETRTO") changes the selection here.
        // ButtonGroup.setSelected with false leaves the current selection as it is.
        groupWheelCircumference.setSelected(rbtnMM.getModel(), StringUtils.equals(rbtnMM.getText(), model.getWheelcircumferenceUnit()));
        // Example: for the unit "ETRTO" the mm call above passes false and changes nothing, and
        // this call selects ETRTO; for null both pass false and the previous unit stays selected.
        groupWheelCircumference.setSelected(rbtnEtrto.getModel(), StringUtils.equals(rbtnEtrto.getText(), model.getWheelcircumferenceUnit()));
        cmbLightSwitchStatus.setSelectedItem(model.getLightSwitchStatus());
        cmbWalkAssistant.setSelectedItem(model.getWalkassistant());
        cmbLightOutput.setSelectedItem(model.getLightOutput());
        txtLightPower.setText(model.getLightPower());
        cmbHighPowerPort.setSelectedItem(model.getHighPowerPort());
        cmbApplicationId.setSelectedItem(model.getApplicationId());
        cmbAbsVariant.setSelectedItem(model.getAbsVariant());
        // Ticked only while the checkbox is disabled and the model has a first gear type; with the
        // fields enabled it is always cleared, so the user must tick it before OK can be enabled.
        chbLiability.setSelected(!chbLiability.isEnabled() && model.getGeartype1() != null);

    }

    /**
     * Validity is read from the field's current border, which the custom field sets, and judged by
     * CrmHelper.isBorderValid.
     */
    private boolean isBorderValid(TextField textField) {
        return CrmHelper.isBorderValid(((JTextField) textField).getBorder());
    }

    /**
     * Enables/disables all fields of the dialog.
     *
     * @param enabled enabled status for all components.
     */
    void setAllFieldsEnabled(boolean enabled) {
        // btnOk is not touched here; it keeps whatever state validateBtnOk last set, and with
        // Abort disabled a window close presses OK.
        btnAbort.setEnabled(enabled);
        chbLiability.setEnabled(enabled);
        cmbAbsVariant.setEnabled(enabled);
        cmbApplicationId.setEnabled(enabled);
        cmbGeartype1.setEnabled(enabled);
        cmbHighPowerPort.setEnabled(enabled);
        cmbLightOutput.setEnabled(enabled);
        cmbLightSwitchStatus.setEnabled(enabled);
        cmbProductline.setEnabled(enabled);
        cmbWalkAssistant.setEnabled(enabled);
        txtBrand.setEnabled(enabled);
        txtExternalReference.setEnabled(enabled);
        txtBikeId.setEnabled(enabled);
        txtGeartype2.setEnabled(enabled);
        txtGearratio.setEnabled(enabled);
        txtHighestGearratio.setEnabled(enabled);
        txtLowestGearratio.setEnabled(enabled);
        txtWheelCircumference.setEnabled(enabled);
        txtLightPower.setEnabled(enabled);
        // Radio buttons are not fields, so they are switched through the button group.
        adaptButtonGroupWheelCircumference(enabled);
    }

    private void adaptButtonGroupWheelCircumference(boolean enabled) {
        // Walks every button registered in the group, currently mm and ETRTO.
        Enumeration<AbstractButton> elements = groupWheelCircumference.getElements();

        while (elements.hasMoreElements()) {
            AbstractButton button = elements.nextElement();
            button.setEnabled(enabled);
        }
    }

    /**
     * The unit buttons have no listener, so this must be called to copy the chosen unit into the
     * model; it does nothing before resetValuesFromModel has set one.
     */
    void updateWheelCircumferenceUnitInModel() {
        if (model == null) {
            return;
        }
        // Stores the selected button's text: "mm" when mm is selected, otherwise "ETRTO".
        model.setWheelcircumferenceUnit(rbtnMM.isSelected()  ? rbtnMM.getText() : rbtnEtrto.getText());
    }

}
