/*
 * Drives the start-measurement screen of a battery capacity tester (BCT). When the BCT reports
 * that a battery type is set, it labels the panel and enables the measurement and discharge
 * buttons based on BCT and BMS software versions, battery charge state and voltage read from the
 * BMS. A button press opens a BMS extended session, reads battery data and may hand BCT
 * identification to the BMS. It then returns the BMS to its default session, starts the BCT
 * operation and writes the battery data to the tester. Rejected BCT responses are turned into
 * error events that go to registered listeners on one background thread.
 */
package com.valsato.beds.gui.panels.bct.startmeasure;

import com.valsato.beds.common.bct.BctBatteryType;
import com.valsato.beds.common.bct.BctResponse;
import com.valsato.beds.common.bct.BctState;
import com.valsato.beds.gui.panels.bct.BctStateViewProvider;
import com.valsato.beds.gui.panels.bct.measurefinished.warranty.WarrantyCase;
import com.valsato.beds.gui.panels.bct.measurefinished.warranty.WarrantyCaseChangedListener;
import com.valsato.beds.gui.panels.bct.tab.controller.BctErrorEvent;
import com.valsato.beds.gui.panels.bct.tab.controller.BctErrorEventListener;
import com.valsato.beds.service.communication.api.CommunicationManager;
import com.valsato.beds.service.communication.impl.bct.BctBatteryData;
import com.valsato.beds.service.configuration.ConfigurationManager;
import com.valsato.beds.service.ecu.api.Bct;
import com.valsato.beds.service.ecu.api.Bms;
import com.valsato.beds.service.ecuconnectionstate.api.BctEventHandler;
import com.valsato.beds.service.ecuconnectionstate.api.EcuConnectionStateHandler;
import com.valsato.beds.service.ecuconnectionstate.impl.event.BctOperationStateChangeEvent;
import com.valsato.beds.service.rightsmanager.api.RightsManager;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.dart2.framework.util.Version;
import com.valsato.ebike.common.configuration.ComplexResponse;
import com.valsato.ebike.common.configuration.EcuIdentification;
import com.valsato.ebike.gui.EBikeApplication;
import com.valsato.ebike.gui.testinterface.TestableJOptionPane;

import java.awt.Cursor;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JOptionPane;

import org.apache.commons.lang3.concurrent.BasicThreadFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StartMeasurementPanelController
        implements BctEventHandler.BctOperationStateListener, WarrantyCaseChangedListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(StartMeasurementPanelController.class);
    private CommunicationManager communicationManager;
    private EcuConnectionStateHandler ecuConnectionStateHandler;
    private BctEventHandler bctEventHandler;
    private ConfigurationManager configurationManager;
    private StartMeasurementPanel startMeasurementPanel;
    private BctStateViewProvider bctStateViewProvider;
    private RightsManager rightsManager;
    private EBikeApplication ebikeApplication;
    /**
     * Latch that only moves from false to true, set by onWarrantyConditionsMissing; while true,
     * setButtonStates skips every version and battery check, so the buttons are never re-enabled
     * by a later state change.
     */
    private final AtomicBoolean disableAllBctFeatures = new AtomicBoolean(false);
    private static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();

    private static final String VICTOR_LABEL = "CapacityTestTab.bctBatteryType.Victor";
    private static final String CLASSIC_PLUS_LABEL = "CapacityTestTab.bctBatteryType.ClassicPlus";

    private static final String START_MEAS_ERROR_TEXT = "StartMeasurementPanel.startMeasurement.error.text";
    private static final String START_MEAS_ERROR_TITLE = "StartMeasurementPanel.startMeasurement.error.title";
    private static final String START_DISCHARGE_ERROR_TITLE = "StartMeasurementPanel.startDischarge.error.title";
    private static final String WRITE_BCT_DATA_ERROR_TEXT = "StartMeasurementPanel.writeBatteryData.error.text";
    private static final String WRITE_BCT_DATA_ERROR_TITLE = "StartMeasurementPanel.writeBatteryData.error.title";
    private static final String BMS_COMMUNICATION_ERROR_TEXT = "StartMeasurementPanel.bat.communication.error.text";

    private static final Version BCT_SW_VERSION_MEASUREMENT_THRESHOLD = new Version(new Integer[]{1, 1, 0, 0});
    private static final Version BMS_SW_VERSION_THRESHOLD = new Version(new Integer[]{1, 5, 2, 0});
    /**
     * Charge state (as parsed from the BMS reply) that enables the discharge button; 60 passes, 59
     * does not.
     */
    private static final int MIN_DISCHARGE_STATE = 60;
    /**
     * Below this the discharge hint asks to charge the battery; from 30 up to 59 it says no
     * discharge is possible.
     */
    private static final int MIN_CHARGE_STATE = 30;

    // 1.6.0 min BMS SW version working with BCT data serial number and version and write the current date
    private static final Version MIN_BMS_SW_VER_4_BCT_DATA_RECEIVE = new Version(new Integer[]{1, 6, 0, 0});

    private static final String ICON_INFO = "/com/valsato/beds/gui/panels/bct/ic_info_33.png";
    private static final String ICON_WARN = "/com/valsato/beds/gui/panels/bct/ic_warning_33.png";

    /**
     * One worker thread, so error callbacks run one after another in the order they were published
     * and never on the thread that published them.
     */
    private final Executor executor = Executors.newSingleThreadExecutor(
            new BasicThreadFactory.Builder().namingPattern("EventPublisher-%d").build());
    /**
     * Read and changed only inside the synchronized methods addBctErrorListener and publishEvent.
     */
    private final List<BctErrorEventListener> bctErrorCallbacks = new ArrayList<>();

    /**
     * Leaves every collaborator unset and does not subscribe to BCT state changes.
     */
    public StartMeasurementPanelController() {
    }

    /**
     * All collaborators are assigned before init subscribes, so state events delivered from then
     * on find the managers in place.
     */
    public StartMeasurementPanelController(StartMeasurementPanel startMeasurementPanel, EBikeApplication ebikeApplication,
            BctStateViewProvider bctStateViewProvider, RightsManager rightsManager) {
        this.startMeasurementPanel = startMeasurementPanel;
        this.ebikeApplication = ebikeApplication;
        this.communicationManager = ebikeApplication.getCommunicationManager();
        this.ecuConnectionStateHandler = ebikeApplication.getEcuConnectionStateHandler();
        this.bctEventHandler = ebikeApplication.getBctEventHandler();
        this.configurationManager = ebikeApplication.getConfigurationManager();
        this.rightsManager = rightsManager;
        this.bctStateViewProvider = bctStateViewProvider;
        init();
    }

    private void init() {
        bctEventHandler.subscribeBctOperationStateChanges(this);
    }

    @Override
    public void onBctOperationStateChanged(BctOperationStateChangeEvent event) {
        LOGGER.debug("Received BctOperationStateChangeEvent: '{}'", event);
        BctState state = event.getOperatingState();
        if (state == BctState.IDLE_BATTERY_SET) {
            BctBatteryType selectedBattery = communicationManager.getBctCom().getSelectedBattery();

            switch (selectedBattery) {
            case CLASSIC -> {
                setBatteryType(BUNDLE.getString(CLASSIC_PLUS_LABEL));
                setButtonStates();
            }
            case VICTOR -> {
                setBatteryType(BUNDLE.getString(VICTOR_LABEL));
                setButtonStates();
            }
            default -> {
                setBatteryType("NONE");
                startMeasurementPanel.enableDischargeButton(false);
                startMeasurementPanel.enableMeasurementButton(false);
            }
            }
        }
    }

    @Override
    public void onWarrantyCaseChanged(WarrantyCase warrentyCase) {
        // NOSONAR
    }

    @Override
    public void onWarrantyConditionsMissing() {
        LOGGER.warn("Warranty conditions are not known, so feature buttons on start measurement screen will be disabled");
        startMeasurementPanel.enableDischargeButton(false);
        startMeasurementPanel.enableMeasurementButton(false);
        disableAllBctFeatures.compareAndSet(false, true);
    }

    void startMeasurmentButtonPressed() {
        LOGGER.info("Start measurement button has been pressed!");
        // Sets a wait cursor on the parent. The buttons are disabled before the operation runs
        // synchronously on this thread, so they cannot be pressed again meanwhile.
        startMeasurementPanel.getParent().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        disableStartButtons();
        startBctOperation(false);
    }

    void startDischargeButtonPressed() {
        LOGGER.info("Start discharge button has been pressed!");
        startMeasurementPanel.getParent().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        disableStartButtons();
        startBctOperation(true);
    }

    private void disableStartButtons() {
        startMeasurementPanel.enableMeasurementButton(false);
        startMeasurementPanel.enableDischargeButton(false);
    }

    /**
     * If the BMS refuses the extended session with security access, only an error dialog is shown
     * and no BCT command is sent. Battery data is read while the extended session is still open,
     * because it is written to the tester after the BCT accepts the start.
     */
    private void startBctOperation(boolean startDischarge) {
        EcuIdentification bmsIdentification = configurationManager.getBikeIdentification().getBms1Identification();
        EcuIdentification bctIdentification = configurationManager.getBikeIdentification().getBctIdentification();
        Bms bms = communicationManager.getBms1Com();
        Bct bct = communicationManager.getBctCom();
        if (bms.executeExtendedSessionAndSecurityAccess(rightsManager.getUserLevel()).isPositive()) {
            LOGGER.debug("Read diagnostic parameters from BMS");
            BctBatteryData batteryData = communicationManager.getBctOperationAssistent().readBatteryData();
            ebikeApplication.oBctMeasurementStart();
            // BCT serial number, software version and current date are sent only to a BBP2xx BMS
            // and only for a measurement, never for a discharge. A version that fails to parse is
            // logged, and the start continues without sending the data.
            if (configurationManager.getBikeIdentification().getBms1Identification().getComponentType().isBBP2xx()
                    && !startDischarge) {
                try {
                    Version bmsSwVer = Version.parse(bmsIdentification.getSwVersion());
                    if (MIN_BMS_SW_VER_4_BCT_DATA_RECEIVE.compareTo(bmsSwVer) <= 0) {
                        LOGGER.debug("Send BCT parameters to BMS");
                        bms.writeBctSerialNumber(bctIdentification.getSerialNumber());
                        bms.writeBctSwVersion(bctIdentification.getSwVersion());
                        bms.writeBctCurrentDate();
                    } else {
                        LOGGER.debug("BMS sw version {} is not sufficient to receive BCT data", bmsSwVer);
                    }
                } catch (IOException | NumberFormatException ex) {
                    LOGGER.warn("BMS sw version {} could not be parsed, so BCT data will not be send to BMS",
                            bmsIdentification.getSwVersion(), ex);
                }
            }
            // The BMS goes back to the default session before the BCT is commanded, whichever
            // branch ran above.
            bms.startDefaultSession(false);
            LOGGER.debug("Start measurement");
            BctResponse startResponse;
            if (startDischarge) {
                startResponse = bct.startDischarge(bctIdentification.getSwVersion());
            } else {
                startResponse = bct.startMeasurement(bctIdentification.getSwVersion());
            }
            // Both operations share one error text key and differ only in the title. A REJECTED
            // start publishes an error event and skips writing the battery data.
            if (handleResponse(startResponse, START_MEAS_ERROR_TEXT,
                    startDischarge ? START_DISCHARGE_ERROR_TITLE : START_MEAS_ERROR_TITLE)) {
                LOGGER.debug("Write BMS data to BCT");
                BctResponse writeResponse = communicationManager.getBctOperationAssistent()
                        .writeBatteryDataToCapacityTester(batteryData);
                // The write result only decides whether an error event is published; nothing
                // further depends on it.
                handleResponse(writeResponse, WRITE_BCT_DATA_ERROR_TEXT, WRITE_BCT_DATA_ERROR_TITLE);
            }
        } else {
            TestableJOptionPane.showConfirmDialog(bctStateViewProvider.getContainer(),
                    BUNDLE.getString(BMS_COMMUNICATION_ERROR_TEXT), BUNDLE.getString(START_MEAS_ERROR_TITLE),
                    JOptionPane.DEFAULT_OPTION,
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Opens a BMS extended session without checking the result, runs the checks, and always
     * restores the default session at the end. This happens even when the latch is set or a
     * version fails to parse, in which case the buttons and texts keep their previous state.
     */
    private void setButtonStates() {
        communicationManager.getBms1Com().executeExtendedSessionAndSecurityAccess(rightsManager.getUserLevel());

        if (!disableAllBctFeatures.get()) {
            try {
                Version bctSwVersion = Version
                        .parse(configurationManager.getBikeIdentification().getBctIdentification().getSwVersion());
                Version bmsSwVersion = Version
                        .parse(configurationManager.getBikeIdentification().getBms1Identification().getSwVersion());
                boolean bctSwVersionTooOld = bctSwVersion.compareTo(BCT_SW_VERSION_MEASUREMENT_THRESHOLD) <= 0;
                boolean bmsClassic = configurationManager.getBikeIdentification().getBms1Identification()
                        .getComponentType().isBBP1xx();
                boolean bmsSwVersionTooOld = !bmsClassic && bmsSwVersion.compareTo(BMS_SW_VERSION_THRESHOLD) < 0;
                startMeasurementPanel.setInfoText(bctSwVersionTooOld
                        ? BUNDLE.getString("Bct.StartMeasurementTab.Update.BCT.Software")
                        : BUNDLE.getString("StartMeasurementPanel.lbInfo.text"));
                startMeasurementPanel.setInfoIcon(bctSwVersionTooOld
                        ? ICON_WARN
                        : ICON_INFO);
                validateBtnDischargeStateAndInfoText(bmsSwVersion, bctSwVersionTooOld, bmsSwVersionTooOld);
                validateBtnMeasurementStateAndInfoText(bctSwVersionTooOld, bmsSwVersionTooOld);
            } catch (IOException ex) {
                LOGGER.error("Error parsing software version", ex);
            }
        }
        communicationManager.getBms1Com().startDefaultSession(false);
    }

    private void validateBtnDischargeStateAndInfoText(Version bmsSwVersion, boolean bctSwVersionTooOld,
            boolean bmsSwVersionTooOld) {
        LOGGER.debug("Determine start discharge button state and info text");
        // Discharge needs both versions current and a charge state of at least 60. A charge state
        // of 75 enables it; 45 disables it and shows the no-discharge hint. A failed read yields
        // 0, which disables it and asks to charge.
        int batteryChargeState = readBatteryChargeState(bmsSwVersion);
        startMeasurementPanel
                .enableDischargeButton(!bctSwVersionTooOld && !bmsSwVersionTooOld
                        && batteryChargeState >= MIN_DISCHARGE_STATE);
        setStartDischargeInfoText(batteryChargeState);
    }

    private void setStartDischargeInfoText(int batteryChargeState) {
        if (batteryChargeState < MIN_CHARGE_STATE) {
            startMeasurementPanel.setDischargingInfoIcon(ICON_INFO);
            startMeasurementPanel.setDischargingInfoText(
                    BUNDLE.getString("StartMeasurementPanel.lbInfo.Discharge.ChargeBattery.text"));
        } else if (batteryChargeState < MIN_DISCHARGE_STATE) {
            startMeasurementPanel.setDischargingInfoIcon(ICON_INFO);
            startMeasurementPanel
                    .setDischargingInfoText(BUNDLE.getString("StartMeasurementPanel.lbInfo.Discharge.NoDischarge.text"));
        } else {
            // Only the text is cleared; the discharge info icon keeps whatever was set before.
            startMeasurementPanel.setDischargingInfoText("");
        }
    }

    /**
     * Expects the BMS reply as a plain integer string. A data access failure or a non-numeric
     * reply returns 0, which downstream counts as an empty battery.
     */
    private int readBatteryChargeState(Version bmsSwVersion) {
        try {
            return Integer.parseInt(
                    communicationManager.getBms1Com().readBatteryChargeState(bmsSwVersion).getString());
        } catch (ComplexResponse.DataAccessException | NumberFormatException ex) {
            LOGGER.error("Parsing battery charge state response failed.", ex);
            return 0;
        }
    }

    /**
     * Measurement needs both versions current and a BMS voltage at or above the BCT's minimal
     * start-of-discharge voltage.
     */
    private void validateBtnMeasurementStateAndInfoText(boolean bctSwVersionTooOld, boolean bmsSwVersionTooOld) {
        LOGGER.debug("Determine start measurement button state and info text");
        boolean hasBatteryMinVoltage = hasBatteryMinimalVoltageOfDischarge();
        startMeasurementPanel
                .enableMeasurementButton(!bctSwVersionTooOld && !bmsSwVersionTooOld && hasBatteryMinVoltage);
        setStartMeasurementInfoText(bmsSwVersionTooOld, hasBatteryMinVoltage);
    }

    /**
     * An outdated BMS takes precedence over the voltage hint. An outdated BCT is not mentioned
     * here, because setButtonStates already shows it in the general info text.
     */
    private void setStartMeasurementInfoText(boolean bmsSwVersionTooOld, boolean hasBatteryMinVoltage) {
        if (bmsSwVersionTooOld) {
            startMeasurementPanel.setMeasurementInfoIcon(ICON_WARN);
            startMeasurementPanel.setMeasurementInfoText(BUNDLE.getString("Bct.StartMeasurementTab.Update.Battery.Software"));
        } else if (!hasBatteryMinVoltage) {
            startMeasurementPanel.setMeasurementInfoIcon(ICON_INFO);
            startMeasurementPanel.setMeasurementInfoText(
                    BUNDLE.getString("StartMeasurementPanel.Measurement.Accu"));
        } else {
            startMeasurementPanel.setMeasurementInfoText("");
        }
    }

    /**
     * Both replies are parsed as doubles: 36.2 V against a 30.0 V minimum returns true. Any read
     * or parse failure returns false, which keeps the measurement button disabled.
     */
    private boolean hasBatteryMinimalVoltageOfDischarge() {
        try {
            double bmsVoltage = Double
                    .parseDouble(communicationManager.getBms1Com().readBatteryVoltage().getString());
            double bctMinimumVoltage = Double.parseDouble(
                    communicationManager.getBctCom().readMinimalStartOfDischargeVoltage().getString());
            return bmsVoltage >= bctMinimumVoltage;
        } catch (ComplexResponse.DataAccessException | NumberFormatException ex) {
            LOGGER.error("Parsing bms voltage or bct discharge start voltage response failed", ex);
            return false;
        }
    }

    /**
     * Only REJECTED counts as failure and any other response value returns true. On failure an
     * error event is published asynchronously and no dialog is shown here.
     */
    private boolean handleResponse(BctResponse bctResponse, String errorTextKey, String errorTitleKey) {
        if (bctResponse == BctResponse.REJECTED) {
            String titleKey = errorTitleKey;
            String textKey = errorTextKey;
            publishEvent(new BctErrorEvent()
                    .setTextKey(textKey)
                    .setTitleKey(titleKey));
            return false;
        }
        return true;
    }

    /**
     * Connection state detection is suspended while the BCT battery selection is reset to NONE and
     * resumed afterwards. Only the selection button gets its hand cursor back; the parent keeps
     * the wait cursor.
     */
    void onBatteryTypeSelectionClicked() {
        startMeasurementPanel.getBatterySelectionButton().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        startMeasurementPanel.getParent().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        ecuConnectionStateHandler.suspendConnectionStateDetection(true);
        communicationManager.getBctCom().selectBattery(BctBatteryType.NONE);
        ecuConnectionStateHandler.resumeConnectionStateDetection(false, false);
        startMeasurementPanel.getBatterySelectionButton().setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    void setBatteryType(String batteryType) {
        startMeasurementPanel.setBatteryType(batteryType);
    }

    /**
     * A listener that is already registered (by equals) is not added again, so it receives each
     * event once.
     */
    public synchronized void addBctErrorListener(BctErrorEventListener bctErrorListener) {
        if (!bctErrorCallbacks.contains(bctErrorListener)) {
            bctErrorCallbacks.add(bctErrorListener);
        }
    }

    /**
     * Synchronized with addBctErrorListener so the list is not changed while it is iterated. Each
     * listener gets its own task on the single worker thread, so onBctError runs off the caller's
     * thread and one listener's failure does not stop delivery to the others.
     */
    private synchronized void publishEvent(BctErrorEvent bctErrorEvent) {
        bctErrorCallbacks.forEach(listener -> executor
                .execute(() -> listener.onBctError(bctErrorEvent)));
    }
}
