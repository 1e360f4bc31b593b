package com.valsato.ebike.gui;

import com.valsato.beds.gui.panels.diagnostictab.subtab.AbstractDiagnosticSubtab;
import com.valsato.beds.service.configuration.ConfigurationManager;
import com.valsato.beds.service.configuration.api.HardwareConnectionChangesListener;
import com.valsato.beds.service.configuration.event.HardwareConnectionChangedEvent;
import com.valsato.ebike.common.configuration.BikeIdentification;
import com.valsato.ebike.common.configuration.Constants;

import java.awt.Component;
import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manages cyclic reading of ECU specific data.<br>
 * Supports following use cases:
 * <li>start data reading when HMI or ABS subTab was focused and ECU became available</li>
 * <li>stop data reading when HMI or ABS subTab lost focus or ECU not available anymore</li>
 */
class CyclicDataReadingManager implements HardwareConnectionChangesListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(CyclicDataReadingManager.class);

    /**
     * Period and initial delay in ms for reading HMI data.
     */
    public static final int HMI_DATA_READ_PERIOD = 400;
    public static final int HMI_DATA_READ_INITIAL_DELAY = 400;

    /**
     * Period and initial delay in ms for reading ABS data.
     */
    public static final int ABS_DATA_READ_PERIOD = 200;
    public static final int ABS_DATA_READ_INITIAL_DELAY = 200;

    private final AbstractDiagnosticSubtab subTabHmi;
    private final AbstractDiagnosticSubtab subTabAbs;

    private final BikeIdentification bikeIdentification;

    /**
     * Null means reading is off for that ECU. Each non-null timer owns its own thread until
     * cancelled.
     */
    private Timer dataReadTimerHmi;
    private Timer dataReadTimerAbs;

    /**
     * Currently focused DiagnosticTab subTab
     */
    private Component focusedSubTab;

    /**
     * Flag indicating DiagnosticTab GUI has focus
     */
    private boolean isDiagnosticTabFocused;

    /**
     * While true, suspension overrides all focus changes; only resumePolling clears it.
     */
    private boolean isSuspended = false;

    /**
     * Constructor
     *  @param subTabHmi              HMI subTab to read data for
     * @param subTabAbs              ABS subTab to read data for
     * @param bikeIdentification     bike identification data
     * @param configurationManager   to register this as ECU state change listener
     */
    CyclicDataReadingManager(
            AbstractDiagnosticSubtab subTabHmi,
            AbstractDiagnosticSubtab subTabAbs,
            BikeIdentification bikeIdentification,
            ConfigurationManager configurationManager) {

        this.subTabHmi = subTabHmi;
        this.subTabAbs = subTabAbs;
        this.bikeIdentification = bikeIdentification;

        configurationManager.addListener(this);
    }

    /**
     * Handle the event that DiagnosticTab gets or loses focus.<br>
     * Cyclic data reading shall be stopped upon focus loss and resumed when focus is acquired again.
     *
     * @param focused new focus state for DiagnosticTab
     */
    void onDiagnosticTabFocusChange(boolean focused) {

        LOGGER.debug("DiagnosticTab focus has changed to '{}'", focused);

        isDiagnosticTabFocused = focused;

        updateDataReadingStates();
    }

    /**
     * Handle the event when the tab focus is moved from HMI to ABS or vice versa.<br>
     * Start or stop cyclic data reading for the ECUs appropriately.
     *
     * @param selectedTab the tab, which is focused now, either subTabHmi or subTabAbs
     */
    void onSubTabChange(Component selectedTab) {

        LOGGER.debug("DiagnosticTab subTab focus has changed: HMI='{}', ABS='{}'",
                selectedTab == subTabHmi, selectedTab == subTabAbs);

        focusedSubTab = selectedTab;

        updateDataReadingStates();
    }

    /**
     * Temporarily suspends cyclic polling. Suspending is not affected by other events, i.e. when the
     * focus moves to HMI or ABS polling will not resume until {@link #resumePolling} is called.
     * Legal to call if polling is already stopped or {@link #suspendPolling} has been called before.
     */
    synchronized void suspendPolling() {

        LOGGER.debug("Suspend cyclic data reading (isSuspended='{}')", isSuspended);

        if (!isSuspended) {

            stopDataReading();

            isSuspended = true;
        }
    }

    /**
     * Resumes polling suspended via {@link #suspendPolling}, if either HMI or ABS is focused.
     * Legal to call if polling is not stopped or {@link #resumePolling} has been called before.
     * Legal to call when polling was not suspended via {@link #suspendPolling}.
     */
    synchronized void resumePolling() {

        LOGGER.debug("Resume cyclic data reading (isSuspended='{}')", isSuspended);

        if (isSuspended) {

            // unset suspended before checking focus to enable start of reader
            isSuspended = false;

            updateDataReadingStates();
        }
    }

    private synchronized void updateDataReadingStates() {

        // Both readers stop unless the tab is focused and polling is not suspended.
        if (isDiagnosticTabFocused && !isSuspended) {
            updateHmiDataReadingState();
            updateAbsDataReadingState();
        } else {
            stopDataReading();
        }
    }

    private void updateHmiDataReadingState() {

        // A null focusedSubTab counts as HMI, so HMI is read before any subtab change is reported.
        // ABS instead needs explicit focus.
        if (    // stop because HMI not focused..
                (focusedSubTab != null && focusedSubTab != subTabHmi) ||
                // .. or ECU not available
                !bikeIdentification.getHmiIdentification().isApplication()) {
            stopHmiDataReading();
        } else {
            startHmiDataReading();
        }
    }

    private void updateAbsDataReadingState() {

        if (    // start because ABS focused..
                 focusedSubTab == subTabAbs &&
                 // .. and ECU available
                 bikeIdentification.getAbsIdentification().isApplication()) {
                startAbsDataReading();
        } else {
            stopAbsDataReading();
        }
    }

    @Override
    public void onHardwareConnectionChanged(HardwareConnectionChangedEvent event) {

        LOGGER.debug("HardwareConnectionChangedEvent received: '{}'", event);

        // Must run before the update, so a GUI mode change stops all reading until focus is
        // reported again.
        resetFocusedSubTabBackUpUponPossibleGuiRecreation(event);

        updateDataReadingStates();
    }

    private void resetFocusedSubTabBackUpUponPossibleGuiRecreation(HardwareConnectionChangedEvent event) {

        // changes of these components may change the GUI mode
        if (event.getComponent() == Constants.EcuType.BCT ||
                event.getComponent() == Constants.EcuType.BCS250) {

            LOGGER.trace("Reset buffered focus settings, as GUI mode changes");

            isDiagnosticTabFocused = false;
            focusedSubTab = null;
        }
    }

    private void startHmiDataReading() {
        // The null check keeps at most one timer per ECU, so repeated updates never stack readers.
        if (dataReadTimerHmi == null) {

            LOGGER.debug("Start HMI cyclic data reading");

            dataReadTimerHmi = startDataReading(HMI_DATA_READ_INITIAL_DELAY, HMI_DATA_READ_PERIOD, subTabHmi, "HMI");
        }
    }

    private void startAbsDataReading() {
        if (dataReadTimerAbs == null) {

            LOGGER.debug("Start ABS cyclic data reading");

            dataReadTimerAbs = startDataReading(ABS_DATA_READ_INITIAL_DELAY, ABS_DATA_READ_PERIOD, subTabAbs, "ABS");
        }
    }

    private void stopDataReading() {
        stopHmiDataReading();
        stopAbsDataReading();
    }

    private void stopHmiDataReading() {
        if (dataReadTimerHmi != null) {

            LOGGER.debug("Stop HMI cyclic data reading");

            stopDataReading(dataReadTimerHmi);
            dataReadTimerHmi = null;
        }
    }

    private void stopAbsDataReading() {
        if (dataReadTimerAbs != null) {

            LOGGER.debug("Stop ABS cyclic data reading");

            stopDataReading(dataReadTimerAbs);
            dataReadTimerAbs = null;
        }
    }

    private Timer startDataReading(
            long delayInMs,
            long periodInMs,
            AbstractDiagnosticSubtab subTab,
            String ecuName) {

        // Each start creates a new timer and thread. The thread is not a daemon and ends only
        // through cancel.
        Timer timer = new Timer("Cyclic-" + ecuName + "-DataReader");
        TimerTask task = new CyclicDataReader(subTab);
        // Fixed-delay scheduling times each run from the start of the previous one, so a slow read
        // delays later reads instead of bunching them. Example: HMI starts at 400 ms, then every
        // 400 ms.
        timer.schedule(task, delayInMs, periodInMs);
        return timer;
    }

    private void stopDataReading(Timer timer) {
        // Cancelling prevents further runs but lets a run already in progress finish.
        timer.cancel();
    }
}
