/*
 * Wires the BCT tab's card panels to their controllers and steers the tab from the device's
 * operation states. Each state change is mapped through BctStatePanel to a card name and applied
 * on the Swing event dispatch thread. Error states instead read the device's last error and show a
 * dialog through onBctError, which the child controllers also call directly. The previous state
 * and the discharge mode are kept in fields between calls. A static warranty flag, once set, stops
 * any running operation and keeps later navigation on the choose-battery or start card.
 */
package com.valsato.beds.gui.panels.bct.tab.controller;

import com.valsato.beds.common.bct.BctError;
import com.valsato.beds.common.bct.BctResponse;
import com.valsato.beds.common.bct.BctState;
import com.valsato.beds.gui.panels.bct.choosebatterytype.ChooseBatteryTypeController;
import com.valsato.beds.gui.panels.bct.dischargefinished.DischargeFinishedPanelController;
import com.valsato.beds.gui.panels.bct.measurefinished.MeasurementFinishedPanelController;
import com.valsato.beds.gui.panels.bct.measurefinished.warranty.WarrantyCase;
import com.valsato.beds.gui.panels.bct.measurefinished.warranty.WarrantyCaseChangedListener;
import com.valsato.beds.gui.panels.bct.measurefinished.warranty.WarrantyPanelController;
import com.valsato.beds.gui.panels.bct.measureinprogress.controller.MeasurementInProgressController;
import com.valsato.beds.gui.panels.bct.startmeasure.StartMeasurementPanelController;
import com.valsato.beds.gui.panels.bct.tab.BctMeasurementTabPanel;
import com.valsato.beds.gui.utilities.OptionPaneWithLineBreak;
import com.valsato.beds.service.communication.api.CommunicationManager;
import com.valsato.beds.service.ecuconnectionstate.api.BctEventHandler;
import com.valsato.beds.service.ecuconnectionstate.impl.event.BctOperationStateChangeEvent;
import com.valsato.beds.service.rightsmanager.api.RightsManager;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.ebike.common.configuration.BikeIdentification;
import com.valsato.ebike.common.configuration.ComplexResponse;
import com.valsato.ebike.gui.EBikeApplication;
import com.valsato.ebike.gui.testinterface.TestableJOptionPane;

import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Arrays;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JOptionPane;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BctMeasurementTabController
    implements BctEventHandler.BctOperationStateListener, BctErrorEventListener, WarrantyCaseChangedListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(BctMeasurementTabController.class);

    private static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();

    private static final String BCT_MESSAGE_KEY = "BctMeasurementTabController.bct.read.message";

    private static final String BCT_MEASURED_ENERGY_KEY = "BctError.MeasuredEnergy.text";

    /**
     * Shared by every controller instance and read by the nested enum. This class only ever
     * switches it from false to true, so once warranty conditions go missing the flag stays set
     * and navigation stays restricted.
     */
    private static final AtomicBoolean warrantyFileError = new AtomicBoolean(false);

    private final EBikeApplication eBikeApplication;

    private final CommunicationManager communicationManager;

    private final BctEventHandler bctEventHandler;

    private final BikeIdentification bikeIdentification;

    private final BctMeasurementTabPanel bctMeasurementTab;

    private final DischargeFinishedPanelController dischargeFinishedPanelController;

    private final MeasurementFinishedPanelController measurementFinishedPanelController;

    private final WarrantyPanelController warrantyPanelController;

    /**
     * Holds the last state applied on the event thread; it is null until the first state event.
     * showError reads it before it is overwritten, so the dialog keys reflect the state the error
     * followed.
     */
    private BctState lastState;

    /**
     * Kept in a field so the deferred listener can remove itself after it has shown the warranty
     * popup once.
     */
    private ComponentAdapter componentAdapter;

    /**
     * Written by showError from the device's operating mode and read by
     * handleLostCanCommunicationError. Error reports raised directly by child controllers
     * therefore see the value from the last showError call, which is false before any call.
     */
    private boolean onDischargeMode;

    /**
     * Order matters here. The measurement-finished controller is set before initCustomComponents
     * runs on that panel. The state subscription is made last, after every child controller field
     * has been assigned. Both this controller and the start-measurement controller listen for
     * warranty case changes.
     */
    @SuppressWarnings("checkstyle:HiddenField")
    public BctMeasurementTabController(
        BctMeasurementTabPanel bctMeasurementTabPanel, EBikeApplication eBikeApp,
        ChooseBatteryTypeController chooseBatTypeController, RightsManager rightsManager) {
        this.bctMeasurementTab = bctMeasurementTabPanel;
        this.eBikeApplication = eBikeApp;
        // These services are fetched once from the application and kept for the controller's
        // lifetime.
        this.communicationManager = eBikeApp.getCommunicationManager();
        this.bctEventHandler = eBikeApp.getBctEventHandler();
        this.bikeIdentification = eBikeApp.getConfigurationManager().getBikeIdentification();
        // register listeners
        chooseBatTypeController.addBctErrorListener(this);

        warrantyPanelController = new WarrantyPanelController(eBikeApplication.getDefaultDongleStateListener());
        warrantyPanelController.registerWarrantyCaseChangedListener(this);
        bctMeasurementTab.getChooseBatteryTypePanel().setController(chooseBatTypeController);
        measurementFinishedPanelController = new MeasurementFinishedPanelController(
            bctMeasurementTab.getMeasurementFinishedPanel(), eBikeApplication, warrantyPanelController, rightsManager);
        bctMeasurementTab.getMeasurementFinishedPanel().setController(measurementFinishedPanelController);
        measurementFinishedPanelController.addBctErrorListener(this);
        // Init Custom Components in Measurement Finished Panel after setting its controller.
        this.bctMeasurementTab.getMeasurementFinishedPanel().initCustomComponents();

        StartMeasurementPanelController startMeasurementPanelController = new StartMeasurementPanelController(
            bctMeasurementTab.getStartMeasurementPanel(), eBikeApplication, bctMeasurementTab, rightsManager);
        bctMeasurementTab.getStartMeasurementPanel().setController(startMeasurementPanelController);
        startMeasurementPanelController.addBctErrorListener(this);

        warrantyPanelController.registerWarrantyCaseChangedListener(startMeasurementPanelController);

        MeasurementInProgressController measurementInPrgsPanelController = new MeasurementInProgressController(
            bctMeasurementTab.getMeasurementInProgressPanel(), eBikeApplication);
        bctMeasurementTab.getMeasurementInProgressPanel().setController(measurementInPrgsPanelController);
        measurementInPrgsPanelController.addBctErrorListener(this);

        dischargeFinishedPanelController = new DischargeFinishedPanelController(
            bctMeasurementTab.getDischargeFinishedPanel(), eBikeApplication);

        // Register this controller for BCT operation state changes
        bctEventHandler.subscribeBctOperationStateChanges(this);
    }

    @Override
    public void onBctOperationStateChanged(BctOperationStateChangeEvent event) {
        LOGGER.debug("Received BctOperationStateChangeEvent: '{}'", event);
        BctState state = event.getOperatingState();

        // Battery-type detection runs on the calling thread, before the card switch is queued.
        if (state == BctState.DISCHARGE_FINISHED) {
            dischargeFinishedPanelController.detectSelectedBatteryType();
        }

        // The panel is resolved outside the queued task, so the warranty flag is read when the
        // event arrives.
        BctStatePanel panelByState = BctStatePanel.getPanelNameByState(state);
        LOGGER.info("Bct State is {}, navigating to {}", state, panelByState);
        // All Swing updates are queued onto the event dispatch thread, whatever thread delivered
        // the event.
        EventQueue.invokeLater(() -> {
            // Error states show a dialog instead of switching to a card by name. A TEST_ERROR
            // whose device error is a measurement error then moves to the finished card; other
            // errors leave the current card. With the warranty flag set, error states already map
            // to the start card, take the else branch and show no dialog.
            if ((panelByState == BctStatePanel.MEASUREMENT_ERROR) || (panelByState == BctStatePanel.DISCHARGE_ERROR)) {
                BctError bctError = communicationManager.getBctCom().getLastError();
                // Receives the previous state, because lastState is updated only afterwards. For
                // example, a TEST_ERROR that follows IDLE_BATTERY_SET uses the start-error keys.
                showError(lastState);
                if ((panelByState == BctStatePanel.MEASUREMENT_ERROR) && bctError.isMeasurementError()) {
                    bctMeasurementTab.navigateTo(BctStatePanel.MEASUREMENT_FINISHED.getPanelname());
                }
            } else {
                bctMeasurementTab.navigateTo(panelByState.getPanelname());
            }
            // These three steps run for every state, error or not.
            lastState = state;
            bctMeasurementTab.setCursor(Cursor.getDefaultCursor());
            measurementFinishedPanelController.onBctOperationStateChanged(event);
            bctMeasurementTab.getChooseBatteryTypePanel().onBctOperationStateChanged(event);

        });
    }

    @Override
    public void onWarrantyCaseChanged(WarrantyCase warrantyCase) {
        // not used
    }

    @Override
    public void onWarrantyConditionsMissing() {
        LOGGER.warn("Warranty conditions are not known!");
        warrantyFileError.compareAndSet(false, true);

        measurementFinishedPanelController.disableSaveReportFeatureAndCloseDialog();
        updateDisplayedPanelUponWarrantyConditionsMissing();
        handleDisplayingWarningPopupUponWarrantyConditionsMissing();

    }

    private void handleDisplayingWarningPopupUponWarrantyConditionsMissing() {
        // The popup is shown at once only if the tab is on screen. Otherwise, a one-shot listener
        // shows it the next time the tab becomes visible and then unregisters itself.
        if (bctMeasurementTab.isShowing()) {
            LOGGER.debug("Show tool reinstallation pop up, because of missing warranty conditions");
            TestableJOptionPane.showMessageDialog(
                BUNDLE.getString("StartMeasurementPanel.Warranty.Error.text"),
                BUNDLE.getString("StartMeasurementPanel.Warranty.Error.title"),
                JOptionPane.INFORMATION_MESSAGE);
        } else {
            componentAdapter = new ComponentAdapter() {
                @Override
                public void componentShown(ComponentEvent unused) {
                    super.componentShown(unused);
                    LOGGER.debug("Show tool reinstallation pop up, because of missing warranty conditions");
                    TestableJOptionPane.showMessageDialog(
                        BUNDLE.getString("StartMeasurementPanel.Warranty.Error.text"),
                        BUNDLE.getString("StartMeasurementPanel.Warranty.Error.title"),
                        JOptionPane.INFORMATION_MESSAGE);
                    bctMeasurementTab.removeComponentListener(componentAdapter);
                }
            };
            LOGGER.debug("Remark tool reinstallation pop up to be shown later on change to measurement tab");
            bctMeasurementTab.addComponentListener(componentAdapter);
        }
    }

    private void updateDisplayedPanelUponWarrantyConditionsMissing() {
        // Runs for any last state other than IDLE_BATTERY_SET, including null before the first
        // event. For example, TEST_RUNNING stops the measurement, DISCHARGE_RUNNING stops the
        // discharge, and TEST_FINISHED stops nothing. All three end on the start card with
        // lastState set to match, so a repeated call does nothing.
        if (lastState != BctStatePanel.START_MEASUREMENT_PANEL.getState()) {
            if (lastState == BctStatePanel.MEASUREMENT_RUNNING.getState()) {
                BctResponse response = communicationManager.getBctCom().stopMeasurement();
                LOGGER.debug("Measurement stopped: '{}'", response);
            }
            if (lastState == BctStatePanel.DISCHARGE_RUNNING_PANEL.getState()) {
                BctResponse response = communicationManager.getBctCom().stopDischarge();
                LOGGER.debug("Measurement stopped: '{}'", response);
            }
            bctMeasurementTab.navigateTo(BctStatePanel.START_MEASUREMENT_PANEL.getPanelname());
            lastState = BctStatePanel.START_MEASUREMENT_PANEL.getState();
        }
    }

    @Override
    public void onBctError(BctErrorEvent event) {

        // The dialog text depends on the device's stored last error, not on the event. For UNKNOWN
        // no dialog is shown, but the confirm step, cursor reset and forwarding below still run.
        BctError bctError = communicationManager.getBctCom().getLastError();
        if (bctError != BctError.UNKNOWN) {

            String errorText;
            switch (bctError) {
            case EMON_MEASUREMENT_CANCELED_BY_TESTER: {
                // The event's discharge flag picks the text variant.
                errorText = bctError.getText(event.isDischargeMode());
                break;
            }

            case EMON_NO_FAULT: {
                // no BCT fault, only the event text is shown
                errorText = BUNDLE.getString(event.getTextKey());
                break;
            }

            case EMON_LOST_CAN_COMMUNICATION: {
                errorText = handleLostCanCommunicationError(event, bctError);
                break;
            }
            default: {
                // Builds the event text, a line break, the read-message label, a space and the
                // device error text, in that order.
                errorText = BUNDLE.getString(event.getTextKey()) +
                    System.lineSeparator() +
                    BUNDLE.getString(BCT_MESSAGE_KEY) + " " +
                    bctError.getText();
            }
            }

            OptionPaneWithLineBreak optionPane = new OptionPaneWithLineBreak();
            optionPane.showConfirmDialogWithLineBreak(bctMeasurementTab.getRootPane(),
                errorText,
                BUNDLE.getString(event.getTitleKey()), JOptionPane.CLOSED_OPTION,
                JOptionPane.ERROR_MESSAGE);

        }
        // The error is confirmed on the device unless it is a measurement error outside discharge
        // mode. A measurement error during a test stays unconfirmed. The same error in discharge
        // mode, or any other error, is confirmed.
        if (!bctError.isMeasurementError() || event.isDischargeMode()) {
            communicationManager.getBctCom().confirmMeasurementError();
        }

        bctMeasurementTab.setCursor(Cursor.getDefaultCursor());
        // The choose-battery panel is notified last, after the dialog and the cursor reset.
        bctMeasurementTab.getChooseBatteryTypePanel().onBctError(event);
    }

    private String handleLostCanCommunicationError(BctErrorEvent event, BctError bctError) {
        String errorText;
        // Decided by the field set in showError, not by the event's own discharge flag.
        if (onDischargeMode) {
            errorText = bctError.getText();
        } else {
            // If reading the energy fails, this stays empty and the message ends with the
            // measured-energy label alone.
            String emonLostCanBatteryEnergy = "";
            try {
                emonLostCanBatteryEnergy = " " + communicationManager.getBctCom().readMeasuredBatteryEnergy()
                    .getString();
            } catch (ComplexResponse.DataAccessException ex) {
                LOGGER.error("Parsing measured energy response failed", ex);
            }
            // Same layout as the default case, plus a newline and the measured-energy label with
            // the value read above.
            errorText = BUNDLE.getString(event.getTextKey()) +
                System.lineSeparator() +
                BUNDLE.getString(BCT_MESSAGE_KEY) + " " +
                bctError.getText() + "\n" +
                BUNDLE.getString(BCT_MEASURED_ENERGY_KEY) + emonLostCanBatteryEnergy;
        }
        return errorText;
    }

    private void showError(BctState lastState) {
        String bctSwVer = bikeIdentification.getBctIdentification().getSwVersion();
        // Discharge mode is detected by comparing the operating mode's text with
        // DISCHARGE_FOR_STOCKING; any other mode counts as measurement.
        onDischargeMode =
            StringUtils.equals(communicationManager.getBctCom().readOperatingMode(bctSwVer).toString(),
                "DISCHARGE_FOR_STOCKING");
        BctErrorEvent errorEvent = new BctErrorEvent();
        errorEvent.setDischargeMode(onDischargeMode);
        // An error right after IDLE_BATTERY_SET uses the start-panel keys. An error after any
        // other state, or before any state, uses the capacity-test keys. For example, discharge
        // mode after IDLE_BATTERY_SET gives the startDischarge title and text.
        if (lastState == BctState.IDLE_BATTERY_SET) {

            errorEvent.setTitleKey(onDischargeMode
                ? "StartMeasurementPanel.startDischarge.error.title"
                : "StartMeasurementPanel.startMeasurement.error.title");
            errorEvent.setTextKey(onDischargeMode
                ? "StartMeasurementPanel.startDischarge.error.text"
                : "StartMeasurementPanel.startMeasurement.error.text");
        } else {

            errorEvent.setTitleKey(onDischargeMode
                ? "CapacityTestTab.dischargeError.title"
                : "CapacityTestTab.measurementError.title");

            errorEvent.setTextKey(onDischargeMode
                ? "CapacityTestTab.dischargeError.text"
                : "CapacityTestTab.measurementError.text");

        }
        // Routed through the same handler the child controllers call, so the dialog, device
        // confirm and cursor reset follow onBctError's rules.
        onBctError(errorEvent);
    }

    public DischargeFinishedPanelController getDischargeFinishedPanelController() {
        return dischargeFinishedPanelController;
    }

    /**
     * Maps each device state to a card name. Both running states share one card. The error
     * entries' name is never used to navigate, because onBctOperationStateChanged handles those
     * entries with a dialog.
     */
    private enum BctStatePanel {
        CHOOSE_BATTERY_PANEL("chooseBatteryTypePanel", BctState.IDLE),
        START_MEASUREMENT_PANEL("startMeasurementPanel", BctState.IDLE_BATTERY_SET),
        MEASUREMENT_RUNNING("measurementInProgressPanel", BctState.TEST_RUNNING),
        MEASUREMENT_FINISHED("measurementFinishedPanel", BctState.TEST_FINISHED),
        MEASUREMENT_ERROR("errorPanel", BctState.TEST_ERROR),
        DISCHARGE_RUNNING_PANEL("measurementInProgressPanel", BctState.DISCHARGE_RUNNING),
        DISCHARGE_FINISHED("dischargeFinishedPanel", BctState.DISCHARGE_FINISHED),
        DISCHARGE_ERROR("errorPanel", BctState.DISCHARGE_ERROR);

        private final String panelname;
        private final BctState state;

        BctStatePanel(String panelname, BctState state) {
            this.panelname = panelname;
            this.state = state;
        }

        public static BctStatePanel getPanelNameByState(BctState state) {
            // The first entry in declaration order wins. A state with no entry, or a null state,
            // falls back to the choose-battery card.
            Optional<BctStatePanel> first =
                Arrays.asList(BctStatePanel.values()).stream().filter(
                    e -> e.getState() == state).findFirst();
            BctStatePanel panel;
            if (first.isPresent()) {
                panel = first.get();
            } else {
                panel = CHOOSE_BATTERY_PANEL;
            }
            // With the warranty flag set, TEST_RUNNING maps to START_MEASUREMENT_PANEL, while IDLE
            // still maps to CHOOSE_BATTERY_PANEL.
            if (warrantyFileError.get()) {
                return determineNextBctStatePanelOnWarrantyFileError(panel);
            }
            return panel;
        }

        private static BctStatePanel determineNextBctStatePanelOnWarrantyFileError(
            BctStatePanel panelAccordingToHardwareState) {
            if (panelAccordingToHardwareState == CHOOSE_BATTERY_PANEL
                || panelAccordingToHardwareState == START_MEASUREMENT_PANEL) {
                return panelAccordingToHardwareState;
            }
            return START_MEASUREMENT_PANEL;
        }

        private BctState getState() {
            return state;
        }

        private String getPanelname() {
            return panelname;
        }
    }
}
