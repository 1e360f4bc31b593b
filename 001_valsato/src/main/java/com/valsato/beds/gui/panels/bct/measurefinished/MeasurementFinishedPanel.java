/*
 * Builds the results screen shown after a battery capacity measurement: a title bar, a
 * battery-type selection button and type label, three report buttons, a diagnostics table, two
 * capacity progress bars with a warranty panel, and an info box. The constructor only creates and
 * lays out components. Behaviour comes from a MeasurementFinishedPanelController in the same
 * package, which every button forwards to, so setController must run before any click, and
 * initCustomComponents after that to link the warranty panel and its controller. The controller
 * then fills the panel through the table-model setter, the public getters and the package-private
 * info, button and progress-dialog methods.
 */
package com.valsato.beds.gui.panels.bct.measurefinished;

import com.valsato.beds.gui.customcomponents.LabeledImageButton;
import com.valsato.beds.gui.customcomponents.ReportProgressDialog;
import com.valsato.beds.gui.panels.bct.components.BtnBatteryTypeSelectionPanel;
import com.valsato.beds.gui.panels.bct.components.RoundedInfo;
import com.valsato.beds.gui.panels.bct.measurefinished.warranty.WarrantyPanel;
import com.valsato.beds.gui.panels.bct.measurefinished.warranty.WarrantyPanelController;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.ebike.custom.DiagnosisTableCellRenderer;
import com.valsato.ebike.custom.ImageButton;
import com.valsato.ebike.gui.EBikeApplicationPanel;
import com.valsato.ebike.gui.testinterface.TestableJPanel;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableModel;

public class MeasurementFinishedPanel extends TestableJPanel {

    /**
     * Loaded once per class and shared by all instances; most label, border and tooltip texts
     * below are looked up from it by key.
     */
    private static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();
    private static final String REPORT_IMAGE_NAME = "labeled-generate-report.png";
    private static final String REPORT_TOOLTIP_TEXT_KEY = "EBikeServiceTab.imgbtnGenerateReport.bct.toolTipText";

    /**
     * Transient, like the controller, so Java serialization of the panel skips it; null means no
     * progress dialog is open, and the show and close methods use that to keep at most one open at
     * a time.
     */
    private transient ReportProgressDialog reportProgressDialog = null;
    private BtnBatteryTypeSelectionPanel btnBatteryTypeSelectionPanel;
    /**
     * Null until setController is called; the button handlers and initCustomComponents dereference
     * it, so it must be set before either runs.
     */
    private transient MeasurementFinishedPanelController controller;
    private LabeledImageButton imgbtnCustomerReport;
    private LabeledImageButton imgbtnIbdReport;
    private LabeledImageButton imgbtnOemReport;
    private JLabel lblActualValue;
    private JLabel lblBatteryType;
    private JLabel lblTabTitle;
    private JLabel lblValueAsNew;
    private JScrollPane pnlBctDiagnosis;
    private JPanel pnlCapacityValues;
    private JPanel pnlDiagnosticParameter;
    private RoundedInfo pnlInfo;
    private JPanel pnlReports;
    private WarrantyPanel pnlWarrantyPanel;
    private JProgressBar prgActualValue;
    private JProgressBar prgValueAsNew;
    private JTable tblBctDiagnosis;

    public MeasurementFinishedPanel() {

        // Builds the whole component tree at once; the controller field is still null here, so the
        // panel only reacts to clicks after setController is called.
        init();

    }

    /**
     * Gives all three report buttons the same image and the same bundle tooltip; it runs after
     * initComponents because the buttons are created there.
     */
    private void initReportButtons() {
        imgbtnIbdReport.setImage(REPORT_IMAGE_NAME);
        imgbtnIbdReport.setToolTipText(BUNDLE.getString(REPORT_TOOLTIP_TEXT_KEY));
        imgbtnCustomerReport.setImage(REPORT_IMAGE_NAME);
        imgbtnCustomerReport.setToolTipText(BUNDLE.getString(REPORT_TOOLTIP_TEXT_KEY));
        imgbtnOemReport.setImage(REPORT_IMAGE_NAME);
        imgbtnOemReport.setToolTipText(BUNDLE.getString(REPORT_TOOLTIP_TEXT_KEY));
    }

    /**
     * Closes and forgets the dialog opened by showReportProgressDialog; when none is open it does
     * nothing, so a second call has no effect.
     */
    void closeReportProgressDialog() {
        if (reportProgressDialog != null) {
            reportProgressDialog.closeReportProgressDialog();
            // Clearing the reference lets the next showReportProgressDialog call create a new
            // dialog rather than treat the closed one as still open.
            reportProgressDialog = null;
        }
    }

    /**
     * Opens a progress dialog with the bundle's report message only when none is open; a second
     * call before closeReportProgressDialog leaves the existing dialog as it is.
     */
    void showReportProgressDialog() {
        if (reportProgressDialog == null) {
            reportProgressDialog = new ReportProgressDialog();
            reportProgressDialog.showReportProgressDialog(BUNDLE.getString("EBikeServiceTab.report.bct.progressDialog"));
        }
    }

    /**
     * Creates every child component first, then styles each one and places it in a GridBagLayout.
     * Rows 0 to 4 of this panel hold the title, the type row, the report buttons, the diagnostics
     * and capacity columns side by side, and the info box.
     */
    private void initComponents() {
        // getController returns this same field, which is still null while the constructor runs;
        // the handlers read the field again at click time, so a controller set later is picked up.
        controller = getController();

        lblTabTitle = new JLabel();
        btnBatteryTypeSelectionPanel = new BtnBatteryTypeSelectionPanel();
        pnlReports = new JPanel();
        imgbtnCustomerReport = new LabeledImageButton(REPORT_IMAGE_NAME, "EBikeServiceTab.imgbtnGenerateReport.OEM.Customer.text");
        imgbtnIbdReport = new LabeledImageButton(REPORT_IMAGE_NAME, "EBikeServiceTab.imgbtnGenerateReport.IBD.Dealer.text");
        imgbtnOemReport = new LabeledImageButton(REPORT_IMAGE_NAME, "EBikeServiceTab.imgbtnGenerateReport.OEM.OEM.text");
        pnlDiagnosticParameter = new JPanel();
        pnlBctDiagnosis = new JScrollPane();
        pnlBctDiagnosis.getViewport().setName("vprMeasurementFinishedDiagnostics");
        tblBctDiagnosis = new JTable();
        // This renderer applies only to columns whose model reports String.class from
        // getColumnClass, so its effect depends on the model later passed to setBctTableModel.
        tblBctDiagnosis.setDefaultRenderer(String.class, new DiagnosisTableCellRenderer());
        tblBctDiagnosis.getTableHeader().setBackground(Color.GRAY);
        // The header font is the application default font made bold at its own size;
        // deriveFont(int, float) takes the size as a float, hence this local.
        final float size = EBikeApplicationPanel.DEFAULT_FONT.getSize();
        tblBctDiagnosis.getTableHeader().setFont(EBikeApplicationPanel.DEFAULT_FONT.deriveFont(Font.BOLD, size));
        pnlCapacityValues = new JPanel();
        lblValueAsNew = new JLabel();
        prgActualValue = new JProgressBar();
        lblActualValue = new JLabel();
        prgValueAsNew = new JProgressBar();
        pnlWarrantyPanel = new WarrantyPanel();
        pnlInfo = new RoundedInfo();
        lblBatteryType = new JLabel();

        setBackground(new Color(151, 169, 185));
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        setMinimumSize(new Dimension(504, 127));
        setName("pnlMeasurementFinished");
        setPreferredSize(new Dimension(1270, 800));
        setLayout(new GridBagLayout());

        lblTabTitle.setBackground(new Color(55, 113, 167));
        // OR-ing with the current style keeps any existing style bits and adds bold, at a fixed
        // 15-point size.
        lblTabTitle.setFont(lblTabTitle.getFont().deriveFont(lblTabTitle.getFont().getStyle() | Font.BOLD, 15.0f));
        lblTabTitle.setForeground(new Color(255, 255, 255));
        lblTabTitle.setHorizontalAlignment(SwingConstants.CENTER);
        lblTabTitle.setText(BUNDLE.getString("CapacityTestTab.lblTabTitle.text"));
        lblTabTitle.setBorder(BorderFactory.createEmptyBorder(10, 0, 10, 0));
        lblTabTitle.setName("lblMeasurementFinishedTitle");
        // A JLabel is not opaque by default, and without this the blue background set above would
        // not be painted.
        lblTabTitle.setOpaque(true);

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        // REMAINDER makes the title span every column, and weightx with horizontal fill stretches
        // it across the full panel width.
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 1.0;
        add(lblTabTitle, gridBagConstraints);

        btnBatteryTypeSelectionPanel.setForeground(new Color(41, 185, 216));
        btnBatteryTypeSelectionPanel.setName("pnlMeasurementFinishedButtonBctBattTypeSelection");
        btnBatteryTypeSelectionPanel.setOpaque(false);
        btnBatteryTypeSelectionPanel.setRequestFocusEnabled(false);
        btnBatteryTypeSelectionPanel.setText(BUNDLE.getString("BatteryCapacityTest.btnBatteryTypeSelection.start.text"));
        // The listener reaches the controller only at click time, which requires setController to
        // have been called first.
        btnBatteryTypeSelectionPanel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                openBatteryTypeSelection(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(10, 20, 28, 0);
        add(btnBatteryTypeSelectionPanel, gridBagConstraints);

        pnlReports.setMinimumSize(new Dimension(128, 64));
        pnlReports.setName("pnlMeasurementFinishedBctReports");
        pnlReports.setOpaque(false);
        pnlReports.setLayout(new GridBagLayout());

        imgbtnCustomerReport.setMaximumSize(new Dimension(64, 64));
        imgbtnCustomerReport.setMinimumSize(new Dimension(64, 64));
        imgbtnCustomerReport.setName("btnMeasurementFinishedCustomerReport");
        imgbtnCustomerReport.setPreferredSize(new Dimension(64, 64));
        imgbtnCustomerReport.setText("EBikeServiceTab.imgbtnGenerateReport.OEM.Customer.text");
        imgbtnCustomerReport.setToolTipText(BUNDLE.getString("EBikeServiceTab.imgbtnGenerateReport.bct.toolTipText"));
        imgbtnCustomerReport.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                imgbtnCustomerReportActionPerformed(evt);
            }
        });
        // Inside pnlReports the buttons are placed in one row by gridx, not by creation order: IBD
        // at column 0, customer at 1, OEM at 2.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        pnlReports.add(imgbtnCustomerReport, gridBagConstraints);

        imgbtnIbdReport.setMaximumSize(new Dimension(64, 64));
        imgbtnIbdReport.setMinimumSize(new Dimension(64, 64));
        imgbtnIbdReport.setName("btnMeasurementFinishedIbdReport");
        imgbtnIbdReport.setPreferredSize(new Dimension(64, 64));
        imgbtnIbdReport.setText("EBikeServiceTab.imgbtnGenerateReport.IBD.Dealer.text");
        imgbtnIbdReport.setToolTipText(BUNDLE.getString("EBikeServiceTab.imgbtnGenerateReport.bct.toolTipText"));
        imgbtnIbdReport.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                imgbtnIbdReportActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;

        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        pnlReports.add(imgbtnIbdReport, gridBagConstraints);

        imgbtnOemReport.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        imgbtnOemReport.setMaximumSize(new Dimension(64, 64));
        imgbtnOemReport.setMinimumSize(new Dimension(64, 64));
        imgbtnOemReport.setName("btnMeasurementFinishedOemReport");
        imgbtnOemReport.setPreferredSize(new Dimension(64, 64));
        imgbtnOemReport.setText("EBikeServiceTab.imgbtnGenerateReport.OEM.OEM.text");
        imgbtnOemReport.setToolTipText(BUNDLE.getString("EBikeServiceTab.imgbtnGenerateReport.bct.toolTipText"));
        imgbtnOemReport.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                imgbtnOemReportActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        pnlReports.add(imgbtnOemReport, gridBagConstraints);

        // pnlReports sits in row 2, column 0, with the same 20-pixel left inset as the type button
        // above it.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 20, 0, 0);
        add(pnlReports, gridBagConstraints);

        pnlDiagnosticParameter.setBackground(new Color(151, 169, 185));
        pnlDiagnosticParameter.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(BUNDLE.getString("MeasurementFinishedPanel.pnlDiagnosticParameter.border.text")), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        pnlDiagnosticParameter.setMaximumSize(new Dimension(474, Integer.MAX_VALUE));
        pnlDiagnosticParameter.setMinimumSize(new Dimension(474, 320));
        pnlDiagnosticParameter.setName("pnlMeasurementFinishedDiagnostics");
        pnlDiagnosticParameter.setPreferredSize(new Dimension(474, 440));
        pnlDiagnosticParameter.setLayout(new GridBagLayout());

        pnlBctDiagnosis.setBorder(null);
        pnlBctDiagnosis.setName("pnlMeasurementFinishedDiagnosticsPane");
        pnlBctDiagnosis.setPreferredSize(new Dimension(452, 300));

        tblBctDiagnosis.setName("tblMeasurementFinishedDiagnosticsTable");
        tblBctDiagnosis.setRowHeight(20);
        tblBctDiagnosis.setRowSelectionAllowed(false);
        tblBctDiagnosis.setSurrendersFocusOnKeystroke(true);
        pnlBctDiagnosis.setViewportView(tblBctDiagnosis);

        // The scroll pane is the only child of pnlDiagnosticParameter, so any positive weight,
        // here 0.1, gives it all extra space in both directions.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        pnlDiagnosticParameter.add(pnlBctDiagnosis, gridBagConstraints);

        // Row 3 holds two columns: diagnostics at column 0 and pnlCapacityValues at column 1; only
        // the latter has weightx, so extra width goes to the capacity side.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(20, 20, 0, 10);
        add(pnlDiagnosticParameter, gridBagConstraints);

        pnlCapacityValues.setBackground(new Color(151, 169, 185));
        pnlCapacityValues.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(BUNDLE.getString("MeasurementFinishedPanel.pnlCapacityValues.border.text")), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        pnlCapacityValues.setDoubleBuffered(false);
        pnlCapacityValues.setMinimumSize(new Dimension(300, 320));
        pnlCapacityValues.setName("pnlMeasurementFinishedCapacityValues");
        pnlCapacityValues.setPreferredSize(new Dimension(520, 440));
        pnlCapacityValues.setLayout(new GridBagLayout());

        lblValueAsNew.setFont(lblValueAsNew.getFont());
        lblValueAsNew.setText(BUNDLE.getString("MeasurementFinishedPanel.value.as.new"));
        lblValueAsNew.setName("lblMeasurementFinishedValueAsNew");

        // pnlCapacityValues stacks its children in one column by gridy, not by the order they are
        // added: 0 value-as-new label, 1 prgValueAsNew, 2 actual-value label, 3 prgActualValue, 4
        // warranty panel.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 0, 0, 0);
        pnlCapacityValues.add(lblValueAsNew, gridBagConstraints);

        // Alpha 0 makes this bar's background colour fully transparent.
        prgActualValue.setBackground(new Color(0, 0, 0, 0));
        prgActualValue.setForeground(new Color(81, 95, 105));
        prgActualValue.setBorder(BorderFactory.createLineBorder(new Color(151, 169, 185), 2));
        prgActualValue.setMaximumSize(new Dimension(32767, 60));
        prgActualValue.setMinimumSize(new Dimension(10, 30));
        prgActualValue.setName("prgMeasurementFinishedValueAsNew");
        prgActualValue.setPreferredSize(new Dimension(500, 60));
        prgActualValue.setStringPainted(true);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 1.0;
        pnlCapacityValues.add(prgActualValue, gridBagConstraints);

        lblActualValue.setFont(lblActualValue.getFont());
        lblActualValue.setText(BUNDLE.getString("MeasurementFinishedPanel.actual.value"));
        lblActualValue.setName("lblMeasurementFinishedActualValue");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 0, 0, 0);
        pnlCapacityValues.add(lblActualValue, gridBagConstraints);

        prgValueAsNew.setBackground(new Color(151, 169, 185));
        prgValueAsNew.setForeground(new Color(41, 185, 216));
        // With JProgressBar's default range of 0 to 100, a value of 100 fills the bar completely
        // and the painted string reads 100%.
        prgValueAsNew.setValue(100);
        prgValueAsNew.setBorder(BorderFactory.createLineBorder(new Color(151, 169, 185), 2));
        prgValueAsNew.setMaximumSize(new Dimension(32767, 60));
        prgValueAsNew.setMinimumSize(new Dimension(10, 30));
        prgValueAsNew.setName("prgMeasurementFinishedActualValue");
        prgValueAsNew.setPreferredSize(new Dimension(100, 60));
        prgValueAsNew.setStringPainted(true);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 1.0;
        pnlCapacityValues.add(prgValueAsNew, gridBagConstraints);

        pnlWarrantyPanel.setName("pnlWarrantyPanel");

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        // weighty 1.0 gives the warranty panel the leftover height of pnlCapacityValues, since no
        // other child there has vertical weight.
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(20, 0, 0, 0);
        pnlCapacityValues.add(pnlWarrantyPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(20, 10, 0, 20);
        add(pnlCapacityValues, gridBagConstraints);

        pnlInfo.setName("pnlInfo");
        pnlInfo.setText(BUNDLE.getString("MeasurementFinishedPanel.lbInfo.text"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        // With weighty 1.0 but only horizontal fill, row 4 takes the remaining height while the
        // info box keeps its preferred height and is anchored to the top-left of that row.
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(20, 20, 0, 20);
        add(pnlInfo, gridBagConstraints);

        lblBatteryType.setFont(lblBatteryType.getFont().deriveFont(lblBatteryType.getFont().getStyle() | Font.BOLD, 12.0f));
        lblBatteryType.setHorizontalAlignment(SwingConstants.CENTER);
        lblBatteryType.setName("lblBatteryType");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        // The type label shares row 1, column 0 with the selection button, but it spans all
        // columns and centres its text, while the button is anchored to the row's top-left.
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        add(lblBatteryType, gridBagConstraints);
    }

    /**
     * Passes the event unchanged to the controller; the three report handlers below ignore their
     * event and only call the matching controller method.
     */
    private void openBatteryTypeSelection(ActionEvent evt) {
        controller.onBatteryTypeSelectionClicked(evt);
    }

    private void imgbtnOemReportActionPerformed(ActionEvent evt) {
        controller.performOemReportAction();
    }

    private void imgbtnCustomerReportActionPerformed(ActionEvent evt) {
        controller.performCustomerReportAction();
    }

    private void imgbtnIbdReportActionPerformed(ActionEvent evt) {
        controller.performIbdReportAction();
    }

    /**
     * Returns the controller given to setController, or null before that call.
     */
    public MeasurementFinishedPanelController getController() {
        return controller;
    }

    /**
     * Order matters: the two later steps style buttons and labels that initComponents creates.
     */
    private void init() {
        initComponents();
        initReportButtons();
        initLabelColors();
    }

    /**
     * Links the warranty panel and its controller in both directions. It needs setController to
     * have run and the controller to return a non-null warranty controller.
     */
    public void initCustomComponents() {
        final WarrantyPanelController warrantyPanelController = controller.getWarrantyPanelController();
        pnlWarrantyPanel.setController(warrantyPanelController);
        warrantyPanelController.setPanel(pnlWarrantyPanel);
    }

    public void setController(final MeasurementFinishedPanelController controller) {
        this.controller = controller;
    }

    /**
     * Replaces the diagnostics table's model; by default JTable rebuilds its columns from the new
     * model, and the String renderer set above then applies to its String columns.
     */
    public void setBctTableModel(final TableModel tableModel) {
        tblBctDiagnosis.setModel(tableModel);
    }

    /**
     * Each of the three report getters returns its LabeledImageButton typed as ImageButton.
     */
    public ImageButton getImgBtnOemReport() {
        return imgbtnOemReport;
    }

    public ImageButton getImgBtnIbdReport() {
        return imgbtnIbdReport;
    }

    public ImageButton getImgBtnCustomerReport() {
        return imgbtnCustomerReport;
    }

    public JProgressBar getPrgValueAsNew() {
        return prgValueAsNew;
    }

    public JProgressBar getPrgActualValue() {
        return prgActualValue;
    }

    public JLabel getLblBatteryType() {
        return lblBatteryType;
    }

    /**
     * Forces black text on the type, capacity and info labels once they exist; the info box's
     * label is reached through RoundedInfo.getLabel.
     */
    private void initLabelColors() {
        lblBatteryType.setForeground(Color.BLACK);
        lblActualValue.setForeground(Color.BLACK);
        lblValueAsNew.setForeground(Color.BLACK);
        pnlInfo.getLabel().setForeground(Color.BLACK);
    }

    /* package */ BtnBatteryTypeSelectionPanel getBatterySelectionButton() {
        // Package-private, like the info setters below, so only code in this package, such as the
        // controller, can reach the selection button.
        return btnBatteryTypeSelectionPanel;
    }

    /* package */ void setInfoText(String text) {
        // Replaces the bundle text that initComponents put in the info box.
        pnlInfo.setText(text);
    }

    /* package */ void setInfoIcon(String icon) {
        pnlInfo.setIcon(icon);
    }
}
