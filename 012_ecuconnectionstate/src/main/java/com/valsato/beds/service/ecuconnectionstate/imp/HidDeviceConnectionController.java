package com.valsato.beds.service.ecuconnectionstate.imp;

import com.valsato.beds.service.hiddriverwrapper.api.HidDeviceConnectionChangedEvent;
import com.valsato.beds.service.rightsmanager.api.UserLevel;
import com.valsato.dart2.bosch.applicationprocess.ApplicationProcessManager;
import com.valsato.dart2.bosch.applicationprocess.ApplicationProcessManager.ApplicationProcess;
import com.valsato.dart2.bosch.applicationprocess.ApplicationProcessStateChangedEvent;
import com.valsato.dart2.bosch.applicationprocess.ApplicationProcessStateChangesListener;
import com.valsato.ebike.common.configuration.Constants.HidDevice;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.concurrent.BasicThreadFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class covers the following functionality:
 * <ul>
 * <li>Prioritize between multiple HID connection events</li>
 * <li>Trigger connection callbacks on a separate {@link ScheduledExecutorService}&#46;</li>
 * <li>Monitor application process state changes</li>
 * </ul>
 *
 */
class HidDeviceConnectionController implements ApplicationProcessStateChangesListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(HidDeviceConnectionController.class);
    /**
     * Single thread, so connect and disconnect callbacks run one at a time, in submission order.
     */
    private final ScheduledExecutorService deviceStateChangeReporter;

    private final EcuStateFacade ecuStateFacade;

    /**
     * The currently connected HID device (either AMU or ECU).
     */
    private volatile HidDevice connectedDevice = HidDevice.NONE;
    /**
     * New device connected if {@link #connectedDevice} equals {@link HidDevice#NONE}.<br>
     * If {@link #connectedDevice} != NONE then {@link #newDevice} holds the temporary result of a HID connect event.
     */
    private volatile HidDevice newDevice;
    /**
     * Kept only so a disconnect can interrupt a connect job that has not finished yet.
     */
    private ScheduledFuture connectionJobFuture;

    /**
     * These three fields, together with the device fields, form the gate checked in
     * connectConditions().
     */
    private UserLevel currentUserLevel;
    private boolean blockingTaskIsCurrentlyExecuted;
    private boolean guiIsInitialized;


    HidDeviceConnectionController(EcuStateFacade ecuStateFacade) {
        this.ecuStateFacade = ecuStateFacade;

        this.deviceStateChangeReporter = Executors.newSingleThreadScheduledExecutor(
                new BasicThreadFactory.Builder().namingPattern("deviceStateChangeReporter-%d").build());

        newDevice = HidDevice.NONE;
        connectionJobFuture = null;
        currentUserLevel = UserLevel.UNKNOWN;
        blockingTaskIsCurrentlyExecuted = false;
        guiIsInitialized = false;

        // Register at ApplicationProcessManager to get ApplicationProcessStateChangedEvents to check, 
        // if there's an application process currently running that block the initialization process.
        ApplicationProcessManager.getInstance().addListener(this);
    }

    /**
     * Events with another vendor ID, or with a product ID that fromPid cannot map, are dropped
     * without logging.
     */
    synchronized void onHidDeviceConnectionChanged(HidDeviceConnectionChangedEvent hidDeviceConnectionChangedEvent) {
        // USB vendor ID of the supported HID devices
        if (hidDeviceConnectionChangedEvent.getVendorId() == 4236) {
            HidDevice hidDevice = HidDevice.fromPid(hidDeviceConnectionChangedEvent.getProductId());
            if (hidDevice != null) {
                if (hidDeviceConnectionChangedEvent.getState()) {
                    onDeviceConnected(hidDevice);
                } else { // Disconnected
                    onDeviceDisconnected(hidDevice);
                }
            }
        }
    }

    private void onDeviceConnected(HidDevice hidDevice) {
        LOGGER.info("HID device {} [PID_{},VID_{}] connected", hidDevice, String.format("%x", hidDevice.getPid()), String.format("%x", hidDevice.getVid()));
        // A newer connect replaces any device still waiting, so only the latest pending device is
        // kept.
        this.newDevice = hidDevice;
        connectIfConditionsAreFulfilled();
    }

    private void connectIfConditionsAreFulfilled(){
        if(connectConditions()) {
            // If any condition fails, newDevice stays pending. It is retried when the user level,
            // the GUI state or the blocking process changes.
            connect(newDevice);
        }
    }

    private void connect(HidDevice hidDevice) {
        LOGGER.debug("Initialize now new connected device '{}'", hidDevice);

        // Set even when HID events are ignored, so a later disconnect of this device is still
        // recognised.
        connectedDevice = hidDevice;
        distributeConnectionEvent(hidDevice);

        // Cleared after connecting so that later condition changes do not connect the same device
        // a second time.
        newDevice = HidDevice.NONE;
    }

    private void onDeviceDisconnected(HidDevice hidDevice) {
        LOGGER.info("HID device {} [PID_{},VID_{}] disconnected", hidDevice, String.format("%x", hidDevice.getPid()), String.format("%x", hidDevice.getVid()));
        // A disconnecting device is dropped from the pending slot first, so a later condition
        // change cannot connect a device that is gone.
        removeUninitializedDeviceIfNecessary(hidDevice);
        removeInitializedDeviceIfNecessary(hidDevice);
    }

    private void removeUninitializedDeviceIfNecessary(HidDevice hidDevice) {
        if (hidDevice == newDevice) {
            LOGGER.debug("Remove '{}' from connection queue", hidDevice);
            newDevice = HidDevice.NONE;
        }
    }

    private void removeInitializedDeviceIfNecessary(HidDevice hidDevice) {
        if (hidDevice == connectedDevice) {
            LOGGER.debug("Remove connected device '{}'", hidDevice);
            // The disconnect is sent before connectedDevice is reset, so it carries the device
            // that was connected.
            distributeDisconnectionEvent(hidDevice);
            connectedDevice = HidDevice.NONE;
            connectionJobFuture = null; // reset connectionJobFuture reference
        }
    }

    private void distributeConnectionEvent(HidDevice connectedDevice) {
        if (!ecuStateFacade.shouldHidEventsBeIgnored()) {
            // A zero-delay schedule is used instead of execute so that a ScheduledFuture is kept
            // for cancelling.
            connectionJobFuture = deviceStateChangeReporter.schedule(
                    () -> ecuStateFacade.onHidDeviceConnect(connectedDevice),
                    0L,
                    TimeUnit.MILLISECONDS);
        }else{
            LOGGER.warn("HID connection event is not passed to the EcuStateThread, " +
                    "'cause HID events are ignored at the moment");
        }
    }

    private void distributeDisconnectionEvent(HidDevice connectedDevice) {
        if (!ecuStateFacade.shouldHidEventsBeIgnored()) {
            // Cancels the pending or running connect job before the disconnect is queued, so the
            // disconnect is not followed by a stale connect.
            interruptRunningConnectionJob();
            deviceStateChangeReporter.execute(() -> ecuStateFacade.onHidDeviceDisconnect(connectedDevice));
        }else {
            LOGGER.warn("HID connection event is not passed to the EcuStateThread, " +
                    "'cause HID events are ignored at the moment");
        }
    }

    private void interruptRunningConnectionJob() {
        if (connectionJobFuture != null && !connectionJobFuture.isDone()) {
            LOGGER.info("Interrupt currently running ECU initialization / connection job!");
            // true interrupts the reporter thread if the connect callback is already running.
            connectionJobFuture.cancel(true);
        }
    }

    /**
     * Notify class, that the user level has changed.<br>
     *
     * @param newUserLevel current user level
     */
    synchronized void onUserLevelChanged(UserLevel newUserLevel) {
        // UNKNOWN keeps blocking connection until a known level arrives.
        this.currentUserLevel = newUserLevel;

        LOGGER.debug("User level changed to '{}'! Prove if there's a device that should be connected now ...", currentUserLevel);
        connectIfConditionsAreFulfilled();
    }

    /**
     * Notify class, that the {@link EcuStateThread} has been started. This is necessary to ensure that the initialization is not been started before a polling has been started, or the GUI has been initialized otherwise.
     */
    synchronized void onEcuPollingStarted() {
        // Never reset to false, so this condition only has to be met once.
        this.guiIsInitialized = true;
        LOGGER.debug("Main-Thread / GUI / application are now initialized! Prove if there's a device that should be connected now ...");
        connectIfConditionsAreFulfilled();
    }


    @Override
    public synchronized void onApplicationProcessStateChanged(ApplicationProcessStateChangedEvent event) {
        LOGGER.debug("ApplicationProcessStateChangedEvent received: '{}'", event);
        // Only READ_SERVICE_PARAMS counts as blocking; other application processes are not
        // checked.
        boolean currentState = event.getApplicationProcessManager().isProcessActive(ApplicationProcess.READ_SERVICE_PARAMS);
        // Acts only on a change. When the process ends, a pending device gets connected.
        if (currentState != this.blockingTaskIsCurrentlyExecuted) {
            this.blockingTaskIsCurrentlyExecuted = currentState;

            LOGGER.debug("Blocking application state changed to '{}'! Prove if there's a device that should be connected now ...", this.blockingTaskIsCurrentlyExecuted);
            connectIfConditionsAreFulfilled();
        }
    }


    /**
     * Check whether the initialization of ECU / AMU may be started, which is the case if the following conditions are fulfilled:
     * <ul>
     * <li>There is no device initialized at the moment.</li>
     * <li>There is a new connected device, that should be now initialized.</li>
     * <li>The user level is known.</li>
     * <li>The Gui is initialized.</li>
     * <li>No {@link ApplicationProcess#READ_SERVICE_PARAMS} process is active at the moment, to avoid colliding HID connection events.</li>
     * </ul>
     */
    private boolean connectConditions(){
        boolean noDeviceIsInitialized = (connectedDevice == HidDevice.NONE);
        boolean uninitializedDeviceIsAvailable = (newDevice != HidDevice.NONE);
        boolean userLevelIsKnown = (currentUserLevel != UserLevel.UNKNOWN);
        boolean applicationIsInitialized = guiIsInitialized;
        boolean initializationOfNewDeviceIsAllowed = (!blockingTaskIsCurrentlyExecuted);

        LOGGER.debug(
                "connectConditions(): " +
                "noDeviceIsInitialized='{}', " +
                "uninitializedDeviceIsAvailable='{}', " +
                "userLevelIsKnown='{}', " +
                "applicationIsInitialized='{}', " +
                "initializationOfNewDeviceIsAllowed='{}'",
                noDeviceIsInitialized,
                uninitializedDeviceIsAvailable,
                userLevelIsKnown,
                applicationIsInitialized,
                initializationOfNewDeviceIsAllowed);

        // All five must hold; any single false keeps the device pending.
        return noDeviceIsInitialized &&
                uninitializedDeviceIsAvailable &&
                userLevelIsKnown &&
                applicationIsInitialized &&
                initializationOfNewDeviceIsAllowed;
    }

}
