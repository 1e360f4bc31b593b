/*
 * Drives the screen shown after a battery capacity measurement on the BCT ends, and turns the
 * measured battery data into progress bars, a diagnostic table and PDF reports. BCT state events
 * enter through onBctOperationStateChanged, which reads the battery data and then, on the Swing
 * event thread, updates the warranty panel, bars, table and battery-type label before forcing a
 * report save into a folder chosen in a warranty dialog. Reports can also be saved on demand per
 * report type: a SwingWorker builds the PDF into a temp file while a file chooser asks for the
 * destination, and the file is moved there afterwards. bctState, bctError and bctBatteryData are
 * shared by these paths. Rights changes toggle the report buttons, and confirmation failures are
 * published to error listeners on a single background thread.
 */
package com.valsato.beds.gui.panels.bct.measurefinished;

import com.valsato.beds.bct.report.impl.BctReportDto;
import com.valsato.beds.common.bct.BctBatteryType;
import com.valsato.beds.common.bct.BctError;
import com.valsato.beds.common.bct.BctResponse;
import com.valsato.beds.common.bct.BctState;
import com.valsato.beds.gui.diagnostic.DiagnosticDefaultTableModel;
import com.valsato.beds.gui.panels.bct.measurefinished.warranty.BctMeasurementResultSaveDialog;
import com.valsato.beds.gui.panels.bct.measurefinished.warranty.WarrantyPanelController;
import com.valsato.beds.gui.panels.bct.tab.controller.BctErrorEvent;
import com.valsato.beds.gui.panels.bct.tab.controller.BctErrorEventListener;
import com.valsato.beds.gui.utilities.FutureHolder;
import com.valsato.beds.report.ReportFactory;
import com.valsato.beds.report.ReportType;
import com.valsato.beds.report.api.BctReportGenerator;
import com.valsato.beds.report.api.BctReportGeneratorData;
import com.valsato.beds.report.api.ReportData;
import com.valsato.beds.report.impl.BctReportGeneratorDataImpl;
import com.valsato.beds.service.communication.api.CommunicationManager;
import com.valsato.beds.service.communication.impl.bct.BctBatteryData;
import com.valsato.beds.service.configuration.ConfigurationManager;
import com.valsato.beds.service.ecuconnectionstate.impl.event.BctOperationStateChangeEvent;
import com.valsato.beds.service.report.api.dto.JTableToDtoConverterImpl;
import com.valsato.beds.service.rightsmanager.api.RightsChangedEvent;
import com.valsato.beds.service.rightsmanager.api.RightsChangedEventListener;
import com.valsato.beds.service.rightsmanager.api.RightsManager;
import com.valsato.beds.service.rightsmanager.api.UserLevel;
import com.valsato.beds.service.tableEvaluator.api.TableEvaluator;
import com.valsato.beds.service.tableEvaluator.impl.TableEvaluatorImpl;
import com.valsato.beds.settings.SettingsProxy;
import com.valsato.dart2.bosch.service.internationalization.I18NUtil;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.dart2.framework.plugins.exceptions.ConfigurationNotFoundException;
import com.valsato.dart2.framework.util.benchmark.Stopwatch;
import com.valsato.ebike.common.configuration.ComplexResponse;
import com.valsato.ebike.common.configuration.ComponentType;
import com.valsato.ebike.common.configuration.EcuIdentification;
import com.valsato.ebike.common.util.SerialNumberHelper;
import com.valsato.ebike.custom.CustomFileChooser;
import com.valsato.ebike.gui.EBikeApplication;
import com.valsato.ebike.gui.testinterface.TestableJOptionPane;
import com.valsato.ebike.utils.ConfigUtil;

import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.SwingWorker;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.TableModel;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.concurrent.BasicThreadFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Listens to rights changes from the RightsManager it is constructed with; all other input arrives
 * through public calls from the surrounding tab.
 */
public class MeasurementFinishedPanelController implements RightsChangedEventListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(MeasurementFinishedPanelController.class);
    private static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();
    /**
     * Captions of the two table columns; getDiagnosticTableModel builds every row as exactly two
     * cells in this order.
     */
    private static final String[] DIAGNOSTIC_COLUMNS = new String[]{
            BUNDLE.getString("EBikeServiceTab.DiagnosticTable.Column.DIAGNOSTIC_PARAMETER"),
            BUNDLE.getString("EBikeServiceTab.DiagnosticTable.Column.VALUES")

    };
    private static final String ENVIRONMENT_SHOW_NEGATIVE_RESPONSE = "showNegativeResponse";
    private static final String ENVIRONMENT_USER_GROUP = "userGroup";
    private static final String BUNDLE_SAVE_REPORT_ERROR = BUNDLE.getString("EBikeStatus.SAVE_REPORT_ERROR");
    /**
     * Percent shown before any measurement; adjustProgressBars resets it to 0 before computing the
     * real value.
     */
    private static final int ACTUAL_VALUE_PERCENT_DEFAULT = 100;
    private static final String PROPERTY_LAST_OPENED_FOLDER = "last_opened_folder";
    /**
     * Scale of the percent quotient, e.g. 333 Wh of 400 Wh gives 83.25.
     */
    private static final int DECIMAL_PLACES = 2;
    private static final String ICON_INFO =
            "/com/valsato/beds/gui/panels/bct/measurefinished/warranty/infoBlueIcon_transparent.png";
    private static final String ICON_WARN =
            "/com/valsato/beds/gui/panels/bct/measurefinished/warranty/exclamationMarkOrangeIcon_transparent.png";
    private final Action measurementFinishedAction = new MeasurementFinishedAction();
    /**
     * Table definition is loaded once per controller from a resource next to this class and
     * re-evaluated on every populateTable call.
     */
    private final TableEvaluator BCT_EVALUATOR = new TableEvaluatorImpl(
            MeasurementFinishedPanelController.class.getResourceAsStream("BctMeasureFinishedTable.xml"), BUNDLE);

    private EBikeApplication eBikeApplication;
    private WarrantyPanelController warrantyPanelController;
    private MeasurementFinishedPanel measurementFinishedPanel;
    private BctMeasurementResultSaveDialog bctMeasurementResultSaveDialog;

    /**
     * Set by every state other than TEST_FINISHED and TEST_ERROR; it ends the folder-selection
     * retry loop in forceBctReportSave.
     */
    private boolean bctDisconnected;
    /**
     * Guards forceBctReportSave against starting twice; cleared at the end of that method and by
     * closeBctReportDialog.
     */
    private final AtomicBoolean savingBctReport = new AtomicBoolean(false);
    /**
     * Once cleared by disableSaveReportFeatureAndCloseDialog, forced saves are skipped; nothing in
     * this class sets it back to true.
     */
    private final AtomicBoolean warrantyFeatureEnabled = new AtomicBoolean(true);
    private CommunicationManager communicationManager;
    private ConfigurationManager configurationManager;
    private BctBatteryData bctBatteryData;

    /**
     * Last state received; confirmMeasurement uses it to choose between confirming a finished or
     * an errored measurement.
     */
    private BctState bctState = BctState.NOT_CONNECTED;

    /**
     * Mirrors the user level from the last known rights event; the setters below change only the
     * panel buttons, not these flags.
     */
    private boolean btnOemReportVisible = true;
    private boolean btnIbdReportVisible = true;

    private boolean batteryTypeSelectionEnabled = true;
    private boolean batteryTypeClassicVisible = false;
    private boolean batteryTypeVictorVisible = true;

    private TableModel bctTableModel;
    /**
     * Placeholder texts shown until adjustProgressBars overwrites them with real measurement
     * values.
     */
    private String nominalValueString = "400 Wh";
    private String actualValueString = "320 Wh (80 %)";
    private int actualValuePercent = ACTUAL_VALUE_PERCENT_DEFAULT;

    private String lblBctBatteryTypeText;
    private RightsManager rightsManager;

    /**
     * One thread means listener callbacks never run on the publishing thread and are executed in
     * the order they were queued.
     */
    private final Executor executor =
            Executors.newSingleThreadExecutor(new BasicThreadFactory.Builder().namingPattern("EventPublisher-%d").build());
    private final List<BctErrorEventListener> bctErrorCallbacks = new ArrayList<>();
    /**
     * Reset to no fault on TEST_FINISHED and loaded from the BCT on TEST_ERROR; it feeds the
     * table's error row, the info text and icon, and the report DTO.
     */
    private BctError bctError = BctError.EMON_NO_FAULT;

    /**
     * Leaves every collaborator null, so only the four-argument constructor yields a controller
     * whose panel and manager calls can work.
     */
    public MeasurementFinishedPanelController() {
    }

    /**
     * rightsManager must be assigned before populateTable runs, because populateTable reads the
     * user level; the initial table is evaluated with no parameter values.
     */
    public MeasurementFinishedPanelController(MeasurementFinishedPanel panel,
                                              EBikeApplication eBikeApplication,
                                              WarrantyPanelController warrantyPanelController, RightsManager rightsManager) {

        this.measurementFinishedPanel = panel;
        this.eBikeApplication = eBikeApplication;
        this.warrantyPanelController = warrantyPanelController;
        this.communicationManager = eBikeApplication.getCommunicationManager();
        this.configurationManager = eBikeApplication.getConfigurationManager();
        this.rightsManager = rightsManager;
        this.bctTableModel = populateTable(null);
        rightsManager.addListener(this);
    }

    /**
     * Closes a warranty dialog that is still open and blocks every later forced save.
     */
    public synchronized void disableSaveReportFeatureAndCloseDialog() {
        closeBctReportDialog();
        warrantyFeatureEnabled.set(false);
    }

    /**
     * Runs only when the feature is enabled and no forced save is in progress; it keeps reopening
     * the warranty dialog until an existing path is chosen or the BCT disconnects, then saves on a
     * background worker. The flag is released on every path, including when the save was skipped.
     */
    private synchronized void forceBctReportSave() {
        if (warrantyFeatureEnabled.get() && savingBctReport.compareAndSet(false, true)) {
            File selectedFolder = showWarrantyFileDialog();
            // A disconnect closes the open dialog via closeBctReportDialog and sets
            // bctDisconnected, which ends this loop.
            while (!validSelectedFolder(selectedFolder) && !bctDisconnected) {
                selectedFolder = showWarrantyFileDialog();
            }
            saveReportWithDialog(selectedFolder);
        }
        savingBctReport.set(false);
    }

    /**
     * Only existence is checked here; bctReportPrepareForceSave later writes nothing if the path
     * is not a directory.
     */
    private boolean validSelectedFolder(File selectedFolder) {
        return selectedFolder != null && selectedFolder.exists();
    }

    /**
     * Builds a fresh dialog on each call and keeps it in a field while visible, so a disconnect
     * event can close it. It registers the dialog for warranty case changes and clears the
     * warranty date beforehand. It returns null whenever the BCT is no longer connected after the
     * dialog returns.
     */
    private File showWarrantyFileDialog() {
        bctMeasurementResultSaveDialog = new BctMeasurementResultSaveDialog(TestableJOptionPane.getDefaultParentFrame(),
                warrantyPanelController.getWarrantyCase());
        warrantyPanelController.registerWarrantyCaseChangedListener(bctMeasurementResultSaveDialog.getController());
        warrantyPanelController.getWarrantyPanel().getDatePicker().clear();

        bctMeasurementResultSaveDialog.setVisible(true);
        File selectedFolder = null;
        // Only while the BCT is still connected are the chosen date and commercial-use flag copied
        // back into the warranty panel and its controller notified; otherwise the dialog's input
        // is discarded.
        if (configurationManager.getBikeIdentification().isBctConnected()) {
            selectedFolder = bctMeasurementResultSaveDialog.getSelectedPath();
            warrantyPanelController.getWarrantyPanel().getDatePicker()
                                   .getComponentDateTextField()
                                   .setText(bctMeasurementResultSaveDialog.getTextFieldDate().getText());
            warrantyPanelController.getWarrantyPanel()
                                   .getCheckBoxCommercialUse()
                                   .setSelected(bctMeasurementResultSaveDialog.getCheckBoxCommercialUse().isSelected());
            warrantyPanelController.onCommercialUsageChanged(
                    bctMeasurementResultSaveDialog.getCheckBoxCommercialUse().isSelected());
        }
        // Disposed and cleared so closeBctReportDialog sees no open dialog afterwards.
        bctMeasurementResultSaveDialog.dispose();
        bctMeasurementResultSaveDialog = null;
        return selectedFolder;
    }


    /**
     * Runs on a SwingWorker thread and writes one report per applicable type into the folder: an
     * OEM user gets DEALER_SERVICE and CUSTOMER, an IBD user gets SERVICE and CUSTOMER, any other
     * level gets only CUSTOMER. A path that is not a directory writes nothing and shows no error.
     * The wait cursor is reset in finally, also after an IOException.
     */
    private void bctReportPrepareForceSave(File selectedFolder) {

        try {
            if (new File(selectedFolder.getCanonicalPath()).isDirectory()) {
                // Changing cursor.
                eBikeApplication.getFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                if (rightsManager.getUserLevel() == UserLevel.OEM) {
                    prepareGenerateReport(ReportType.DEALER_SERVICE,
                                          new File(selectedFolder.getCanonicalPath(), getBctReportName(ReportType.DEALER_SERVICE)));

                }
                if (rightsManager.getUserLevel() == UserLevel.IBD) {
                    prepareGenerateReport(ReportType.SERVICE,
                                          new File(selectedFolder.getCanonicalPath(), getBctReportName(ReportType.SERVICE)));
                }
                prepareGenerateReport(ReportType.CUSTOMER,
                                      new File(selectedFolder.getCanonicalPath(), getBctReportName(ReportType.CUSTOMER)));
            }
        } catch (IOException ex) {
            LOGGER.error("Error in forceReportSave: ", ex);
            eBikeApplication.showStatusError(BUNDLE_SAVE_REPORT_ERROR);
        } finally {
            eBikeApplication.getFrame().setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * Also releases the saving flag so a later measurement can force a new save; it does nothing
     * when no dialog is open.
     */
    private void closeBctReportDialog() {
        if (this.bctMeasurementResultSaveDialog != null) {
            this.bctMeasurementResultSaveDialog.close();
            savingBctReport.set(false);
        }
    }

    public String getNominalValueString() {
        return nominalValueString;
    }

    /**
     * Each setter stores the value and pushes it straight into the matching panel component.
     */
    public void setNominalValueString(String nominalValueString) {
        this.nominalValueString = nominalValueString;
        measurementFinishedPanel.getPrgValueAsNew().setString(nominalValueString);
    }

    public String getActualValueString() {
        return actualValueString;
    }

    public void setActualValueString(String actualValueString) {
        this.actualValueString = actualValueString;
        measurementFinishedPanel.getPrgActualValue().setString(actualValueString);
    }

    public int getActualValuePercent() {
        return actualValuePercent;
    }

    /**
     * The same field drives the bar fill; adjustProgressBars sets it directly instead of through
     * this setter.
     */
    public void setActualValuePercent(int actualValue) {
        this.actualValuePercent = actualValue;
        measurementFinishedPanel.getPrgActualValue().setValue(actualValuePercent);
    }

    public TableModel getBctTableModel() {
        return bctTableModel;
    }

    public void setBctTableModel(TableModel bctTableModel) {
        this.bctTableModel = bctTableModel;
        measurementFinishedPanel.setBctTableModel(this.bctTableModel);
    }

    public Action getOpenBatteryTypeSelectionAction() {
        return measurementFinishedAction;
    }

    public boolean isBatteryTypeClassicVisible() {
        return batteryTypeClassicVisible;
    }

    /**
     * These flags are only stored; the panel is not updated from here.
     */
    public void setBatteryTypeClassicVisible(boolean batteryTypeClassicVisible) {
        this.batteryTypeClassicVisible = batteryTypeClassicVisible;
    }

    public boolean isBatteryTypeVictorVisible() {
        return batteryTypeVictorVisible;
    }

    public void setBatteryTypeVictorVisible(boolean batteryTypeVictorVisible) {
        this.batteryTypeVictorVisible = batteryTypeVictorVisible;
    }

    public boolean isBatteryTypeSelectionEnabled() {
        return batteryTypeSelectionEnabled;
    }

    /**
     * When false, clicking battery type selection skips the BCT confirmation and publishes no
     * error.
     */
    public void setBatteryTypeSelectionEnabled(boolean batteryTypeSelectionEnabled) {
        this.batteryTypeSelectionEnabled = batteryTypeSelectionEnabled;
    }

    public boolean isBtnOemReportVisible() {
        return btnOemReportVisible;
    }

    /**
     * Changes the panel button only; isBtnOemReportVisible keeps returning the flag set by
     * onRightsChanged.
     */
    public void setBtnOemReportVisible(boolean visible) {
        measurementFinishedPanel.getImgBtnOemReport().setVisible(visible);
    }

    public boolean isBtnIbdReportVisible() {
        return btnIbdReportVisible;
    }

    public void setBtnIbdReportVisible(boolean visible) {
        measurementFinishedPanel.getImgBtnIbdReport().setVisible(visible);
    }

    /**
     * Builds the evaluator environment from the user level: OEM and IBD add their group name, and
     * any other level adds no group key. The result is stored in bctTableModel and also returned,
     * so callers receive the same instance the getter exposes. parameterValues is null on the
     * first call from the constructor.
     */
    private TableModel populateTable(Map<String, ComplexResponse> parameterValues) {
        Map<String, Object> environment = new HashMap<>();
        // The negative-response key is always present with an empty string value.
        environment.put(ENVIRONMENT_SHOW_NEGATIVE_RESPONSE, "");
        switch (rightsManager.getUserLevel()) {
            case OEM:
                environment.put(ENVIRONMENT_USER_GROUP, "OEM");
                break;
            case IBD:
                environment.put(ENVIRONMENT_USER_GROUP, "IBD");
                break;
            default:
                break;
        }
        List<TableEvaluatorImpl.TableEntry> result = BCT_EVALUATOR.evaluateTable(environment, parameterValues, false, null);
        bctTableModel = getDiagnosticTableModel(result);
        return bctTableModel;
    }

    /**
     * Turns each evaluated entry into a caption/value row, keeping the evaluator's order; an empty
     * list yields a table with headers and no rows.
     */
    private TableModel getDiagnosticTableModel(List<TableEvaluatorImpl.TableEntry> data) {
        final TableEvaluatorImpl.TableEntry[] resultArray = data.toArray(new TableEvaluatorImpl.TableEntry[0]);
        List<Object[]> dataList = new LinkedList<>();

        for (int i = 0; i < data.size(); i++) {
            dataList.add(new Object[]{resultArray[i].getCaption(),
                    resultArray[i].getValue()});
        }
        return new DiagnosticDefaultTableModel(dataList.toArray(new Object[][]{}), DIAGNOSTIC_COLUMNS);

    }

    /**
     * The state is stored first because confirmMeasurement reads it later. TEST_FINISHED clears
     * the error and shows results, and TEST_ERROR may show partial results. Any other state counts
     * as a disconnect and closes the warranty dialog on the event thread, which also ends the
     * forced-save retry loop.
     */
    public void onBctOperationStateChanged(BctOperationStateChangeEvent event) {
        bctState = event.getOperatingState();
        switch (bctState) {
            case TEST_FINISHED:
                bctDisconnected = false;
                bctError = BctError.EMON_NO_FAULT;
                handleMeasurementFinished();
                break;
            case TEST_ERROR:
                bctDisconnected = false;
                handleMeasurementError();
                break;
            default:
                bctDisconnected = true;
                EventQueue.invokeLater(this::closeBctReportDialog);
                break;
        }
    }

    /**
     * Battery data is read from the tester on the calling thread and stored before the UI work is
     * queued. The event-thread steps run in order: warranty parameters, bars, table, label, and
     * the forced save last, since the report name and report content use the data set by the
     * earlier steps.
     */
    private void handleMeasurementFinished() {
        bctBatteryData = communicationManager.getBctOperationAssistent().readBatteryDataFromCapacityTester();
        EventQueue.invokeLater(() -> {
            warrantyPanelController.setBatteryParameters(bctBatteryData);
            adjustProgressBars(bctBatteryData);
            fillTable(bctBatteryData);
            adjustBctTypeLabel();
            forceBctReportSave();
        });
    }

    /**
     * Only a lost CAN connection or a battery unplugged during measurement still displays and
     * saves results, with bctError left set so the info text and report show the abort; every
     * other error displays nothing.
     */
    private void handleMeasurementError() {
        bctError = communicationManager.getBctCom().getLastError();
        switch (bctError){
            case EMON_LOST_CAN_COMMUNICATION:
            case EMON_BAT_DISCONNECTED_DURING_MEASUREMENT:
                handleMeasurementFinished();
                break;
            default:
                break;
        }
    }

    /**
     * Collects tester identification and battery values under the parameter names passed to the
     * evaluator, then rebuilds the table model from them.
     */
    private void fillTable(BctBatteryData batteryData) {
        LOGGER.info("Fill BCT table");
        EcuIdentification bctIdent = configurationManager.getBikeIdentification().getBctIdentification();
        Map<String, ComplexResponse> map = new HashMap<>();
        // read devicedata
        map.put("bctPartNumber", bctIdent.getPartNumberResponse());
        map.put("bctSerialNumber", SerialNumberHelper.getSerialnumberBct(bctIdent.getSerialNumberResponse()));
        map.put("bctHwVersion", bctIdent.getHwVersionResponse());
        map.put("bctSwVersion", bctIdent.getSwVersionResponse());
        // Shows the no-fault text after TEST_FINISHED because onBctOperationStateChanged resets
        // bctError before this runs.
        map.put("bctErrorCode", new ComplexResponse(bctError.getText()));

        // read batterydata
        ComponentType compType = ComponentType.parse(batteryData.getComponentType());
        map.put("dateOfMeasurement", new ComplexResponse(batteryData.getDateOfMeasurementForDisplay()));
        // A type that parses to NONE is shown as the raw string read from the battery instead of a
        // display name.
        map.put("componentType", new ComplexResponse(compType != ComponentType.NONE? compType.getDisplayName():batteryData.getComponentType()));
        map.put("partNumber", new ComplexResponse(batteryData.getPartNumber()));
        map.put("serialNumber", new ComplexResponse(batteryData.getSerialNumberForDisplay()));
        map.put("softwareVersion", new ComplexResponse(batteryData.getSoftwareVersion()));
        map.put("hardwareVersion", new ComplexResponse(batteryData.getHardwareVersion()));
        map.put("numberOfFullChargeCycles", new ComplexResponse(batteryData.getNumberOfFullChargeCycles()));
        map.put("nominalEnergy", new ComplexResponse(batteryData.getNominalEnergy()));
        map.put("measuredEnergy", new ComplexResponse(batteryData.getMeasuredEnergy()));
        map.put("manufactureDate", new ComplexResponse(batteryData.getManufactureDateForDisplay(false)));
        map.put("errorCodes", new ComplexResponse(batteryData.getErrorCodesForDisplay()));

        // populateTable also stores the model in bctTableModel, so the getter returns this new
        // table.
        measurementFinishedPanel.setBctTableModel(populateTable(map));
    }

    /**
     * Unparseable energies fall back to zero and are logged. The percent is measured × 100 /
     * nominal at two decimals, HALF_UP; the bar gets its int part. Example: 320 Wh of 400 Wh gives
     * 32000.0 / 400 = 80.00, bar 80 and text "320 Wh (80.00 %)". A nominal whose int part is 0,
     * such as 0 or 0.5, skips the division and leaves "0 %".
     */
    private void adjustProgressBars(BctBatteryData batteryData) {
        BigDecimal actualValue = BigDecimal.ZERO;
        try {
            actualValue = new BigDecimal(batteryData.getMeasuredEnergy());
        } catch (NumberFormatException e) {
            LOGGER.error("Could not parse measured value", e);
        }

        BigDecimal nominalValue = BigDecimal.ZERO;
        try {
            nominalValue = new BigDecimal(batteryData.getNominalEnergy());
        } catch (NumberFormatException e) {
            LOGGER.error("Could not parse nominal value", e);
        }

        // Reset before dividing so a zero nominal leaves the bar at 0 rather than at the previous
        // measurement's value.
        actualValuePercent = 0;
        measurementFinishedPanel.getPrgActualValue().setValue(actualValuePercent);
        BigDecimal actualValueRounded = BigDecimal.ZERO;
        if (0 != nominalValue.intValue()) {
            actualValueRounded = actualValue.multiply(BigDecimal.valueOf(100.0))
                                                 .divide(nominalValue, DECIMAL_PLACES, RoundingMode.HALF_UP);
            actualValuePercent = actualValueRounded.intValue();
            measurementFinishedPanel.getPrgActualValue().setValue(actualValuePercent);
        }

        // Uses the raw nominal string, so an unparseable value is still shown as read.
        nominalValueString = batteryData.getNominalEnergy() + " Wh";
        measurementFinishedPanel.getPrgValueAsNew().setString(nominalValueString);
        actualValueString = actualValue + " Wh (" + actualValueRounded + " %)";
        measurementFinishedPanel.getPrgActualValue().setString(actualValueString);
        // A measurement that ended with an error gets the canceled text and warning icon instead
        // of the normal info.
        if( bctError == BctError.EMON_NO_FAULT ){
            measurementFinishedPanel.setInfoText(BUNDLE.getString("MeasurementFinishedPanel.lbInfo.text"));
            measurementFinishedPanel.setInfoIcon(ICON_INFO);
        }
        else{
            measurementFinishedPanel.setInfoText(BUNDLE.getString("MeasurementFinishedPanel.info.canceled"));
            measurementFinishedPanel.setInfoIcon(ICON_WARN);
        }
    }

    /**
     * Sets wait cursors, then asks the BCT to confirm only when selection is enabled; a REJECTED
     * answer is published as an error event carrying bundle keys for its text and title.
     */
    void onBatteryTypeSelectionClicked(ActionEvent evt) {
        measurementFinishedPanel.getBatterySelectionButton().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        measurementFinishedPanel.getParent().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        if (batteryTypeSelectionEnabled && confirmMeasurement() == BctResponse.REJECTED) {
            publishEvent(new BctErrorEvent()
                    .setTextKey("BctCapacityMeasurementTab.Error.confirm.text")
                    .setTitleKey("BctCapacityMeasurementTab.Error.confirm.title"));
        }
        measurementFinishedPanel.getBatterySelectionButton().setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    /**
     * Any state other than TEST_FINISHED, including TEST_ERROR, is confirmed as an errored
     * measurement.
     */
    private BctResponse confirmMeasurement() {
        if (bctState == BctState.TEST_FINISHED) {
            return communicationManager.getBctCom().confirmMeasurementFinished();
        } else {
            return communicationManager.getBctCom().confirmMeasurementError();
        }
    }

    public String getLblBctBatteryTypeText() {
        return lblBctBatteryTypeText;
    }

    public void setLblBctBatteryTypeText(String lblBctBatteryTypeText) {
        this.lblBctBatteryTypeText = lblBctBatteryTypeText;
        measurementFinishedPanel.getLblBatteryType().setText(this.lblBctBatteryTypeText);
    }

    /**
     * An unrecognised battery type is only logged and leaves the previous label text in place.
     */
    private void adjustBctTypeLabel() {
        BctBatteryType selectedBattery = communicationManager.getBctCom().getSelectedBattery();
        switch (selectedBattery) {
            case CLASSIC:
                setLblBctBatteryTypeText(BUNDLE.getString(
                        "BctCapacityMeasurementTab.ChooseBatteryTypePanel.btnBaPa1.text"));
                break;
            case VICTOR:
                setLblBctBatteryTypeText(BUNDLE.getString(
                        "BctCapacityMeasurementTab.ChooseBatteryTypePanel.btnBaba2.text"));
                break;
            default:
                LOGGER.warn("UNKNOWN battery state appeared in finished panel");
                break;
        }
    }

    /**
     * Used by the forced-save path, which never cancels, so the future consumer does nothing.
     */
    private void prepareGenerateReport(ReportType reportType, File file) {
        final ReportData<File> reportFile = ReportFactory.builder().data();
        reportFile.setValue(file);

        prepareGenerateReport(reportType, reportFile, future -> {
        });
    }

    /**
     * Generates into a temp file and moves it to the destination held in ReportData only after
     * generation has completed; a null destination means the user cancelled. commons-io moveFile
     * throws if the target already exists, which ends in the catch and shows the save error. The
     * finally removes the temp file on failure or cancel and has nothing to delete after a
     * successful move.
     */
    private void prepareGenerateReport(ReportType reportType, ReportData<File> file,
                                       Consumer<Future> reportTaskFutureConsumer) {
        LOGGER.info("generateReport(): Generate BCT report for {}, {}", rightsManager.getUserLevel(), reportType.getTypeName());

        File tmpReport = null;
        try {
            tmpReport = File.createTempFile("tmpReport_", ".data");
            Stopwatch watch = new Stopwatch();
            watch.start();
            generateReport(reportType, tmpReport, reportTaskFutureConsumer);
            watch.stop();
            LOGGER.trace("PDF Report from call to select a destination took {}ms", watch.getMillisecondsElapsed());
            if (file.getValue() != null) {
                FileUtils.moveFile(tmpReport, file.getValue());
            } else {
                LOGGER.info("saveGeneratedReport(): Save BCT report cancelled by user.");
            }
        } catch (Exception e) {
            LOGGER.error("Failed to create a report of type {}", reportType, e);
            eBikeApplication.showStatusError(BUNDLE_SAVE_REPORT_ERROR);
        } finally {
            FileUtils.deleteQuietly(tmpReport);
        }
    }

    /**
     * Opens in the last used folder with the default name preselected and a PDF filter. The
     * current directory is saved to global settings and the settings tab notified on approve and
     * on cancel alike. Only approval stores the selected file and returns true; cancel or a
     * settings/IO error stores null and returns false.
     */
    private boolean showReportFileChooseDialog(ReportData<File> file, String defaultReportFileName) {
        LOGGER.trace("Open report file choose dialog");
        try {
            final JFileChooser fc = CustomFileChooser.getCustomFileChooser();
            fc.setCurrentDirectory(new File(SettingsProxy.getInstance().getGlobalSettings().getProperty(PROPERTY_LAST_OPENED_FOLDER)));
            File defaultFile = new File(defaultReportFileName);
            fc.setSelectedFile(defaultFile);
            FileNameExtensionFilter pdfFilter = new FileNameExtensionFilter("Portable Document Format (.pdf)", "pdf");
            fc.setFileFilter(pdfFilter);
            int returnVal = fc.showSaveDialog(TestableJOptionPane.getDefaultParentFrame());
            SettingsProxy.getInstance().getGlobalSettings().setProperty(PROPERTY_LAST_OPENED_FOLDER,
                                                                        fc.getCurrentDirectory().getCanonicalPath());
            eBikeApplication
                    .getApplicationPanel()
                    .getMainTabbedController()
                    .getSettingsTab()
                    .onBctPathLocationChanged();
            if(returnVal == JFileChooser.APPROVE_OPTION){
                file.setValue(fc.getSelectedFile());
                return true;
            }
        } catch (ConfigurationNotFoundException | IOException e) {
            LOGGER.error("Error in prepareGenerateReport: ", e);
        }
        file.setValue(null);
        return false;
    }

    /**
     * Customer reports contain the general, measuring result and battery component tables; every
     * other type also gets the test device and evaluation tables. The future is handed to the
     * consumer right after generation starts so a caller can cancel it. The DTO values are then
     * filled into data, and waitForComplete blocks until the generator finishes.
     */
    private void generateReport(ReportType reportType, File file, Consumer<Future> reportTaskFutureConsumer) {
        BctReportGeneratorData data = new BctReportGeneratorDataImpl();
        BctReportGenerator pdfGenerator = ReportFactory.builder().bctReportGenerator();
        pdfGenerator.createDocument(reportType)
                    .writeGeneralTable()
                    .writeMeasuringResultTable()
                    .writeAccuComponentTable();
        if (reportType != ReportType.CUSTOMER) {
            pdfGenerator.writeTestDeviceComponentTable()
                        .writeEvaluationTable();
        }

        Future reportFuture = pdfGenerator.generateAndSave(data, file);
        reportTaskFutureConsumer.accept(reportFuture);
        setUpReportDto(data, reportType);
        pdfGenerator.waitForComplete();
    }

    /**
     * Produces "CapacityTest_<type>_<serial>_<stamp>.pdf"; a blank serial leaves two adjacent
     * underscores. It requires bctBatteryData, which is only set once a measurement has been read.
     */
    private String getBctReportName(ReportType reportType) {
        final SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMddhhmmss");
        final Date myDate = new Date();
        final String dateString = fmt.format(myDate);
        final String serial = StringUtils.isBlank(bctBatteryData.getSerialNumberForDisplay())?
                "" : bctBatteryData.getSerialNumberForDisplay();
        String reportName = "CapacityTest_" + reportType.getTypeName() + "_" + serial + "_" + dateString + ".pdf";
        LOGGER.info("getBctReportName(): Create report file name -> {}", reportName);
        return reportName;
    }

    /**
     * Gathers locale, version, user data from global settings, battery data, tester
     * identification, error and warranty input. The measured energy is read live from the BCT only
     * after a lost CAN connection and is empty otherwise. If a configuration lookup fails, the DTO
     * is still passed on with whatever fields were set before the exception.
     */
    private void setUpReportDto(BctReportGeneratorData data, ReportType reportType) {

        BctReportDto dto = new BctReportDto(new JTableToDtoConverterImpl());
        try {
            dto.setLocale(I18NUtil.getLocale())
               .setDisplayVersion(ConfigUtil.getDisplayVersion())
               .setReportType(reportType)
               .setDataPath(SettingsProxy.getInstance().getDataPath())
               .setCompanyName(SettingsProxy.getInstance().getGlobalSettings().getProperty("settings_userdata_companyName"))
               .setCustomerAddress(SettingsProxy.getInstance().getGlobalSettings().getProperty("settings_userdata_customerAddress"))
               .setCustomerPhoneNumber(SettingsProxy.getInstance().getGlobalSettings().getProperty("settings_userdata_customerPhoneNumber"))
               .setCustomerEmail(SettingsProxy.getInstance().getGlobalSettings().getProperty("settings_userdata_customerEMail"))
               .setCustomerWebSite(SettingsProxy.getInstance().getGlobalSettings().getProperty("settings_userdata_customerWebsite"))
               .setCustomerNumber(SettingsProxy.getInstance().getGlobalSettings().getProperty("settings_userdata_customerNumber"))
               .setBctBatteryData(bctBatteryData)
               .setBctIdentification(configurationManager.getBikeIdentification().getBctIdentification())
               .setBctError(bctError)
               .setMeasuredBatteryEnergy(
                       bctError == BctError.EMON_LOST_CAN_COMMUNICATION ? readMeasuredBatteryEnergy() : "")
               .setPurchaseDate(warrantyPanelController.getPurchaseDate())
               .setCommercialUse(warrantyPanelController.getIsCommercialUse())
               .setEvaluationText(BUNDLE.getString("MeasurementFinishedPanel.Warranty.Info." + warrantyPanelController.getWarrantyCase()));

        } catch (ConfigurationNotFoundException ex) {
            LOGGER.error("Could not create ServiceReportDto", ex);
        }
        ReportFactory.setBctValuesFromDto(data, dto);
    }

    /**
     * Returns an empty string when the BCT response cannot be parsed, matching the empty value
     * used for other errors.
     */
    private String readMeasuredBatteryEnergy() {
        try {
            return communicationManager.getBctCom().readMeasuredBatteryEnergy().getString();
        } catch (ComplexResponse.DataAccessException ex) {
            LOGGER.error("Parsing measured enenergy response failed", ex);
            return "";
        }
    }

    /**
     * UNKNOWN levels are ignored. Otherwise it restarts warranty file processing, records which
     * report button applies, and applies the visibility on the event thread using the captured
     * event.
     */
    @Override
    public void onRightsChanged(RightsChangedEvent event) {
        LOGGER.debug("Received rights changed event '{}'", event);
        if(event.getUserLevel() != UserLevel.UNKNOWN) {
            warrantyPanelController.startWarrantyFileProcessing();
            btnOemReportVisible = (event.getUserLevel() == UserLevel.OEM);
            btnIbdReportVisible = (event.getUserLevel() == UserLevel.IBD);
            EventQueue.invokeLater(() -> {
                LOGGER.debug("Process rights change event now from EDT");
                measurementFinishedPanel.getImgBtnOemReport().setVisible(event.getUserLevel() == UserLevel.OEM);
                measurementFinishedPanel.getImgBtnIbdReport().setVisible(event.getUserLevel() == UserLevel.IBD);
            });
        }
    }
    /**
     * Battery type selection is re-enabled once saveReportWithDialog returns, which is after the
     * file chooser closes, not after the report is written.
     */
    public void performIbdReportAction() {
        saveReportWithDialog(ReportType.SERVICE);
        setBatteryTypeSelectionEnabled(true);
    }

    public void performCustomerReportAction() {
        saveReportWithDialog(ReportType.CUSTOMER);
        setBatteryTypeSelectionEnabled(true);
    }

    public void performOemReportAction() {
        saveReportWithDialog(ReportType.DEALER_SERVICE);
        setBatteryTypeSelectionEnabled(true);
    }

    public WarrantyPanelController getWarrantyPanelController() {
        return warrantyPanelController;

    }

    /**
     * Synchronized with removal and publishing; a listener already registered is not added twice.
     */
    public synchronized void addBctErrorListener(BctErrorEventListener listener) {
        if (!bctErrorCallbacks.contains(listener)) {
            bctErrorCallbacks.add(listener);
        }
    }

    public synchronized void removeBctErrorListener(BctErrorEventListener listener) {
        bctErrorCallbacks.remove(listener);
    }

    /**
     * Each listener call is queued on the executor while the lock is held, so the list cannot
     * change mid-iteration and callbacks run later on the publisher thread.
     */
    private synchronized void publishEvent(BctErrorEvent event) {
        bctErrorCallbacks.forEach(listener ->
                executor.execute(() -> listener.onBctError(event))
                                 );
    }

    /**
     * Forced-save variant: the folder is already known, so the worker starts at once and the
     * progress dialog is shown; done() closes it on the event thread when the work ends.
     */
    private void saveReportWithDialog(File file) {
        SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {
            @Override
            protected Void doInBackground() {
                MeasurementFinishedPanelController.this.bctReportPrepareForceSave(file);
                return null;
            }

            @Override
            protected void done() {
                MeasurementFinishedPanelController.this.measurementFinishedPanel.closeReportProgressDialog();
            }
        };
        worker.execute();
        measurementFinishedPanel.showReportProgressDialog();
    }

    /**
     * Report generation starts in the background before the destination is asked for, so the PDF
     * is built while the chooser is open. reportFile carries the choice to the worker, and
     * FutureHolder receives the generator's future through prepareGenerateReport's consumer. On
     * cancel both the worker and the generation future are cancelled, and the worker then finds a
     * null destination and deletes its temp file.
     */
    private void saveReportWithDialog(ReportType reportType) {
        final ReportData<File> reportFile = ReportFactory.builder().data();

        final FutureHolder reportTaskFuture = new FutureHolder();
        SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {
            @Override
            protected Void doInBackground() {
                MeasurementFinishedPanelController.this.prepareGenerateReport(reportType, reportFile, reportTaskFuture);
                return null;
            }

            @Override
            protected void done() {
                MeasurementFinishedPanelController.this.measurementFinishedPanel.closeReportProgressDialog();
            }
        };
        worker.execute();
        // Computed on the calling thread and only used as the chooser's preselected name.
        final String defaultReportFileName = getBctReportName(reportType);
        if(showReportFileChooseDialog(reportFile, defaultReportFileName)) {
            measurementFinishedPanel.showReportProgressDialog();
        } else {
            worker.cancel(true);
            reportTaskFuture.cancel();
        }
    }
}
