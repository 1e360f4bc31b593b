/*
 * Tracks which control units of a connected system are present and in which mode, and publishes
 * per-unit connect and disconnect events plus system-level connection events to subscribers. A HID
 * device connect event configures the gateway (an HMI or a BCT) from the device, initializes it,
 * and on success records the device. The run loop then re-checks the system every polling cycle
 * while a device is recorded and polling is allowed. The present and previous type and mode fields
 * are the shared state; the main entry points are synchronized on this instance. Comparing a
 * present type with its previous value marks a unit as newly connected, and the reset methods
 * publish disconnect events before they clear those fields.
 */
package com.valsato.beds.service.ecuconnectionstate.imp;

import static com.valsato.beds.service.ecuconnectionstate.impl.event.SystemConnectionStateChangeEvent.InitAction.BCT_CONNECT;
import static com.valsato.beds.service.ecuconnectionstate.impl.event.SystemConnectionStateChangeEvent.InitAction.BCT_DISCONNECT;
import static com.valsato.beds.service.ecuconnectionstate.impl.event.SystemConnectionStateChangeEvent.InitAction.BIKE_CONNECT;
import static com.valsato.beds.service.ecuconnectionstate.impl.event.SystemConnectionStateChangeEvent.InitAction.BIKE_DISCONNECT;
import static com.valsato.beds.service.ecuconnectionstate.impl.event.SystemConnectionStateChangeEvent.InitAction.BIKE_RECONNECT;
import static com.valsato.beds.service.ecuconnectionstate.impl.event.SystemConnectionStateChangeEvent.InitAction.HMI_STANDALONE_CONNECT;

import com.valsato.beds.common.bct.BctState;
import com.valsato.beds.service.communication.api.CommunicationManager;
import com.valsato.beds.service.communication.api.SecurityAccessFailurePopupHandler;
import com.valsato.beds.service.communication.impl.SecurityAccessFailurePopupHandlerFactory;
import com.valsato.beds.service.ecu.api.Hmi;
import com.valsato.beds.service.ecu.impl.hmi.HmiImpl;
import com.valsato.beds.service.ecuconnectionstate.api.BctEventHandler;
import com.valsato.beds.service.ecuconnectionstate.api.EcuConnectionStateHandler;
import com.valsato.beds.service.ecuconnectionstate.impl.event.ChargingStateEvent;
import com.valsato.beds.service.ecuconnectionstate.impl.event.EcuConnectionStateChangedEvent;
import com.valsato.beds.service.ecuconnectionstate.impl.event.EcuConnectionStateRefreshEvent;
import com.valsato.beds.service.ecuconnectionstate.impl.event.SystemConnectionStateChangeEvent;
import com.valsato.beds.service.ecuconnectionstate.impl.model.ChargingCheckResult;
import com.valsato.beds.service.hiddriverwrapper.api.HidDeviceConnectionChangedEvent;
import com.valsato.beds.service.rightsmanager.api.RightsChangedEvent;
import com.valsato.beds.service.rightsmanager.api.RightsManager;
import com.valsato.beds.service.rightsmanager.api.UserLevel;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.ebike.common.configuration.Constants;
import com.valsato.ebike.common.configuration.Constants.HidDevice;
import com.valsato.ebike.common.util.ConfigurationHelper;
import com.valsato.ebike.gui.testinterface.TestableJOptionPane;

import java.awt.EventQueue;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.Executors;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.concurrent.BasicThreadFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class EcuStateThread implements EcuConnectionStateHandler, Runnable, EcuStateFacade {

    private static final Logger LOGGER = LoggerFactory.getLogger(EcuStateThread.class);
    private static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();

    /**
     * Milliseconds passed to waitForNextPollingCycle after each loop pass in run.
     */
    private static final int SLEEP_TIME_BETWEEN_POLLING_CYLCES = 500;
    /**
     * Milliseconds to wait before the single re-read of the HMI onboard state after a negative
     * reply.
     */
    private static final int SLEEP_TIME_UPON_HMI_ONBOARD_STATE_SERVICE_RESPONSE_UNVALID = 500;
    /**
     * Wait in milliseconds between extended session attempts on the HMI; passed with
     * MAX_RETRY_EXTENDED_SESSION_BUI to vciWrapper.
     */
    private static final int HMI_EXTENDED_SESSION_FAILED_RETRY_WAITING_TIME = 1000;
    /**
     * Wait in milliseconds between security access attempts; used with
     * MAX_NR_OF_SECURITY_ACCESS_ATTEMPTS for the HMI and for every newly detected unit.
     */
    private static final int ECU_SECURITY_ACCESS_FAILED_RETRY_WAITING_TIME = 1000;
    /**
     * Pause after each failed baudrate check in detectSystemType, including the last one.
     */
    private static final int SYSTEM_TYPE_DETECTION_FAILED_RETRY_WAITING_TIME = 1000;
    private static final int MAX_RETRY_EXTENDED_SESSION_BUI = 5;
    private static final int MAX_NR_OF_SECURITY_ACCESS_ATTEMPTS = 3;
    /**
     * Upper bound of baudrate checks per detectSystemType call; the failure handler decides
     * whether the whole detection is repeated.
     */
    private static final int MAX_SYSTEM_TYPE_DETECTION_RETRIES = 3;
    /**
     * Consecutive NOT_CONNECTED replies from the BCT that trigger a full reset.
     */
    private static final int MAX_BCT_STATUS_FAILURES_ALLOWED = 10;

    /**
     * Currently present unit types, NONE meaning absent; fireEcuDisconnectCallbacks publishes a
     * disconnect event for each one that is not NONE.
     */
    private Constants.EcuType hmiPresentType = Constants.EcuType.NONE;
    private Constants.EcuType duPresentType = Constants.EcuType.NONE;
    private Constants.EcuType bms1PresentType = Constants.EcuType.NONE;
    private Constants.EcuType bms2PresentType = Constants.EcuType.NONE;
    private Constants.EcuType absPresentType = Constants.EcuType.NONE;
    private Constants.EcuType bcsPresentType = Constants.EcuType.NONE;

    /**
     * Types seen in the previous checkBikeState pass. When a previous type is NONE, the unit is
     * treated as not yet connected, so it gets mode detection, security access and a connect
     * event.
     */
    private Constants.EcuType duPreviousType = Constants.EcuType.NONE;
    private Constants.EcuType bms1PreviousType = Constants.EcuType.NONE;
    private Constants.EcuType bms2PreviousType = Constants.EcuType.NONE;

    /**
     * Modes of the present units. The HMI mode comes from the device; the others are stored by
     * saveModeOfDecetedEcu when a unit is first detected.
     */
    private Constants.EcuMode hmiPresentMode = Constants.EcuMode.NONE;
    private Constants.EcuMode duPresentMode = Constants.EcuMode.NONE;
    private Constants.EcuMode bms1PresentMode = Constants.EcuMode.NONE;
    private Constants.EcuMode bms2PresentMode = Constants.EcuMode.NONE;

    /**
     * NONE while no gateway is recorded; run only polls when this is set, and onHidDeviceConnect
     * only starts an initialization while it is NONE.
     */
    private Constants.HidDevice connectedDevice = Constants.HidDevice.NONE;
    private Constants.SystemType systemType = Constants.SystemType.NONE;

    /**
     * Last onboard state that checkOnboardState acted on; a change against a fresh reading
     * triggers the bike connect or disconnect handling.
     */
    private volatile boolean bikeConnected = false;

    /**
     * Drive unit serial stored with the last BIKE_CONNECT; the reset methods leave it alone, so
     * the same non-blank serial after a reconnection yields BIKE_RECONNECT.
     */
    private String previousDuSerial = "";
    /**
     * Set when a system connect event has been published; determineAndFireSystemDisconnectionEvent
     * only publishes a disconnect event while it is set, and then clears it.
     */
    private volatile boolean systemConnectionCallbackFired = false;
    /**
     * Consecutive failed BCT state requests; cleared by any other reply and after each reset it
     * triggers.
     */
    private int bctStatusResponseFailureCounter = 0;

    private final BctWrapper bctWrapper;
    private final BctEventPublisher bctEventPublisher;
    private final AbsWrapper absWrapper;
    private final VciWrapper vciWrapper;

    private final RightsManager rightsManager;
    private final HidDeviceConnectionController hidDeviceConnectionController;
    private final CommunicationManager communicationManager;
    private final PollingStarter pollingStarter;
    private final SuspensionManager suspensionManager;
    private final InitializationDialogController initializationDialogController;
    private final BaudrateChecker baudrateChecker;
    private final BatteryBootloaderChecker batteryBootloaderChecker;
    private final ChargingStateBcsChecker chargingStateBcsChecker;
    private final ChargingStateHandler chargingStateHandler;
    private final SystemTypeDetectionFailureHandler systemTypeDetectionFailureHandler;
    private final SecurityAccessFailurePopupHandler securityAccessFailurePopupHandler;
    private final HidDeviceDisconnectionDetector hidDeviceDisconnectionDetector;
    private final EcuConnectionStatePublisher publisher;

    /**
     * Constructor.
     *
     * @param communicationManager the {@link CommunicationManager} to use.
     * @param rightsManager        the {@link RightsManager} to use.
     */
    EcuStateThread(final CommunicationManager communicationManager, final RightsManager rightsManager) {
        this.communicationManager = communicationManager;
        this.rightsManager = rightsManager;
        // Built first because absWrapper receives it below; the remaining helpers are likewise
        // created after the helpers they are given (vciWrapper before the charging helpers,
        // bctEventPublisher before bctWrapper, suspensionManager before the detection failure
        // handler).
        this.securityAccessFailurePopupHandler = SecurityAccessFailurePopupHandlerFactory.createInstance(rightsManager);

        vciWrapper = new VciWrapper(rightsManager, communicationManager);
        bctEventPublisher = new BctEventPublisher();
        bctWrapper = new BctWrapper(bctEventPublisher, communicationManager);
        absWrapper = new AbsWrapper(communicationManager.getAbsCom(), rightsManager, securityAccessFailurePopupHandler);
        hidDeviceConnectionController = new HidDeviceConnectionController(this);
        pollingStarter = new PollingStarter(this, hidDeviceConnectionController);
        // The suspension manager gets its own single-thread executor whose thread carries a fixed
        // name.
        suspensionManager =
                new SuspensionManager(
                        Executors.newSingleThreadExecutor(
                                new BasicThreadFactory.Builder()
                                        .namingPattern("ResumeEcuConnectionStateDetectionExecutor")
                                        .build()),
                        this);
        initializationDialogController = new InitializationDialogController();

        baudrateChecker = new BaudrateChecker(communicationManager, rightsManager);
        batteryBootloaderChecker = new BatteryBootloaderChecker(communicationManager);

        // Charging stuff
        chargingStateBcsChecker = new ChargingStateBcsChecker(communicationManager, vciWrapper, rightsManager);
        chargingStateHandler = new ChargingStateHandler(vciWrapper);
        systemTypeDetectionFailureHandler = new SystemTypeDetectionFailureHandler(communicationManager, suspensionManager);

        hidDeviceDisconnectionDetector = new HidDeviceDisconnectionDetector(hidDeviceConnectionController, this);
        publisher = new EcuConnectionStatePublisher();

        // Registration comes last, so every final field is already assigned if the rights manager
        // calls back on this instance.
        rightsManager.addListener(this);
    }

    /**
     * Starts the ECU connection state detection thread.
     */
    @Override
    public void startConnectionStateDetection() {
        pollingStarter.startEcuPolling();
    }

    /**
     * Suspend the ECU connection state detection thread.
     *
     * @param ignoreUsbEvents If {@code true}, the USB events will not be processed during the suspension.
     */
    @Override
    public void suspendConnectionStateDetection(boolean ignoreUsbEvents) {
        suspensionManager.controlSuspension(ignoreUsbEvents);
    }

    /**
     * Resume the ECU connection state detection thread.
     *
     * @param reinitializeHardware If {@code true}, a hardware initialization will be enforced (depending on the currently connected device).
     * @param restoreBcsSession    If {@code true}, a diagnostic BCS session will be opened, if a BCS is present.
     */
    @Override
    public void resumeConnectionStateDetection(boolean reinitializeHardware, boolean restoreBcsSession) {
        suspensionManager.controlResumption(reinitializeHardware, restoreBcsSession);
    }

    /**
     * Returns <code>true</code>, when the the connection state detection is artificially suspended.
     *
     * @return <code>true</code>, when the the connection state detection is artificially suspended.
     */
    @Override
    public boolean isConnectionStateDetectionSuspended() {
        return suspensionManager.isSuspensionExecuted();
    }

    /**
     * Will be called for every detected HID-Device connection event.
     *
     * @param device the {@link Constants.HidDevice} to connect to.
     */
    @Override
    public synchronized void onHidDeviceConnect(final Constants.HidDevice device) {
        LOGGER.debug("Start connecting HID-Device: '{}', connected device is: '{}'",
                device,
                connectedDevice);

        // Without a known user level the device is not initialized at all; connectedDevice stays
        // NONE, so a later connect event can try again.
        if (rightsManager.isUserInLevel(UserLevel.UNKNOWN)) {
            LOGGER.error("Unknown user level: System initialization is prevented");
            return;
        }

        // A second connect event while a device is recorded is ignored, as is any event while the
        // suspension manager blocks HID processing.
        if (connectedDevice == HidDevice.NONE && device != HidDevice.NONE && suspensionManager.isHidEventProcessingAllowed()) {

            // HMI type and mode are derived from the device first, because the switch below and
            // every later check read them.
            initGatewayConnectionStateFlags(device);

            // HMIs are initialized and then get an initial bike check (initialPollingRun true). A
            // BCT is initialized, its state is polled once, and BCT_CONNECT is published. Any
            // other type skips initialization, but the device is still recorded below.
            switch (hmiPresentType) {
                case BUI21X:
                case BUI25X:
                case BUI270:
                case BUI275:
                case BUI330:
                case BUI350:
                case COBI:
                    if (initializeHmiAndFireEcuConnectCallback(device)) {
                        checkBikeState(true);
                    } else {
                        // On failed initialization the HMI fields are cleared and connectedDevice
                        // stays NONE, so polling does not start and no dialog closing or result
                        // handling happens.
                        resetGatewayConnectionStateFlags();
                        return;
                    }
                    break;
                case BCT:
                    if (initializeBctAndFireEcuConnectCallback(device)) {
                        updateBctConnectionState();
                        fireBctSystemConnectCallback();
                    } else {
                        resetGatewayConnectionStateFlags();
                        return;
                    }
                    break;
                default:
                    // Do nothing
                    break;
            }

            // Closes the progress dialog that the HMI or BCT initialization may have opened.
            initializationDialogController.closeDialog();

            processInitializationResult(device);
        }

        LOGGER.debug("Finish connecting HID-Device: '{}', connected device is: '{}', interruption state is: '{}'",
                device, connectedDevice, isInterrupted());
    }

    /**
     * If system type detection failed and continuing with the HMI alone is not accepted,
     * everything is reset, which also clears the device. Otherwise the device is recorded, and
     * this is what lets run start polling it.
     */
    private void processInitializationResult(HidDevice device) {

        if (systemTypeDetectionFailureHandler.isDetectionFailed()
                && !systemTypeDetectionFailureHandler.isContinuationInHmiStandAloneModeOk()) {

            LOGGER.warn("Detected HMI disconnection during system type detection procedure!");
            resetConnectionStatesAndFireEcuDisconnectCallbacks(true, false);

        } else {
            connectedDevice = device;
        }
    }

    @Override
    public boolean shouldHidEventsBeIgnored() {
        return !suspensionManager.isHidEventProcessingAllowed();
    }

    /**
     * Precondition: getHmiCom must return an HmiImpl, since it is cast to configure it for the
     * detected HMI type; any other implementation throws ClassCastException.
     */
    private void initGatewayConnectionStateFlags(HidDevice device) {
        hmiPresentType = ConfigurationHelper.getEcuTypeFromDevice(device);
        hmiPresentMode = ConfigurationHelper.getEcuModeFromDevice(device);

        HmiImpl hmiCom = (HmiImpl) communicationManager.getHmiCom();

        hmiCom.configureInstance(hmiPresentType);
    }

    /**
     * Clears only the HMI fields set by initGatewayConnectionStateFlags; the other units are not
     * touched, because initialization had not reached them.
     */
    private void resetGatewayConnectionStateFlags() {
        LOGGER.warn("Stopped initialization of HMI / BCT! Device connection event aboarded!");

        hmiPresentType = Constants.EcuType.NONE;
        hmiPresentMode = Constants.EcuMode.NONE;
    }

    /**
     * Will be called for every detected HID-Device disconnection.
     *
     * @param device the {@link Constants.HidDevice} that has been disconnected.
     */
    @Override
    public synchronized void onHidDeviceDisconnect(final Constants.HidDevice device) {
        LOGGER.debug("Start disconnecting HID-Device: '{}', connected device is: '{}'",
                device,
                connectedDevice);

        // Only the recorded device is handled, and only while HID processing is allowed. The
        // system disconnect event and the BCT state event go out before the reset, because the
        // reset sets hmiPresentType to NONE.
        if (connectedDevice == device && suspensionManager.isHidEventProcessingAllowed()) {

            determineAndFireSystemDisconnectionEvent();

            if (hmiPresentType == Constants.EcuType.BCT) {
                bctWrapper.publishStateChangeEvent(BctState.NOT_CONNECTED);
            }
            resetConnectionStatesAndFireEcuDisconnectCallbacks(true, false);
        }


        LOGGER.debug("Finish disconnecting HID-Device: '{}', connected device is: '{}'",
                device,
                connectedDevice);
    }

    /**
     * At most one disconnect event per published connect event; the event kind follows the current
     * gateway type.
     */
    private void determineAndFireSystemDisconnectionEvent() {
        if (systemConnectionCallbackFired) {
            if (hmiPresentType == Constants.EcuType.BCT) {
                fireSystemConnectionStateChangeCallback(BCT_DISCONNECT);
            } else {
                fireSystemConnectionStateChangeCallback(BIKE_DISCONNECT);
            }
            systemConnectionCallbackFired = false;
        }
    }

    /**
     * kickHmiAsWell also forgets the gateway and the recorded device; without it only the units
     * behind the HMI are cleared. Previous types are cleared too, so every unit found after a
     * reset counts as newly connected again. stayInBcsMode is only forwarded to the charging
     * checker.
     */
    private void resetLocalEcuConnectionStateFlags(boolean kickHmiAsWell, boolean stayInBcsMode) {

        if (kickHmiAsWell) {
            hmiPresentType = Constants.EcuType.NONE;
            hmiPresentMode = Constants.EcuMode.NONE;
            connectedDevice = Constants.HidDevice.NONE;
            hidDeviceDisconnectionDetector.setHidDevice(Constants.HidDevice.NONE);
        }

        duPresentType = Constants.EcuType.NONE;
        duPreviousType = Constants.EcuType.NONE;
        duPresentMode = Constants.EcuMode.NONE;

        bms1PresentType = Constants.EcuType.NONE;
        bms1PreviousType = Constants.EcuType.NONE;
        bms1PresentMode = Constants.EcuMode.NONE;

        bms2PresentType = Constants.EcuType.NONE;
        bms2PreviousType = Constants.EcuType.NONE;
        bms2PresentMode = Constants.EcuMode.NONE;

        absPresentType = Constants.EcuType.NONE;
        absWrapper.resetState();

        bcsPresentType = Constants.EcuType.NONE;
        bctWrapper.resetState();

        systemType = Constants.SystemType.NONE;
        systemTypeDetectionFailureHandler.onDetectionFinished();

        bikeConnected = false;

        chargingStateBcsChecker.onResetCommunicationStates(stayInBcsMode);
    }

    /**
     * Publishes one disconnect event for each non-NONE unit, in the order HMI, DU, BMS1, BMS2,
     * ABS, BCS. It must run before resetLocalEcuConnectionStateFlags, which sets these types to
     * NONE.
     */
    private void fireEcuDisconnectCallbacks(boolean kickHmiAsWell) {
        if (hmiPresentType != Constants.EcuType.NONE && kickHmiAsWell) {
            fireEcuDisconnectCallback(hmiPresentType);
        }

        if (duPresentType != Constants.EcuType.NONE) {
            fireEcuDisconnectCallback(duPresentType);
        }

        if (bms1PresentType != Constants.EcuType.NONE) {
            fireEcuDisconnectCallback(bms1PresentType);
        }

        if (bms2PresentType != Constants.EcuType.NONE) {
            fireEcuDisconnectCallback(bms2PresentType);
        }

        if (absPresentType != Constants.EcuType.NONE) {
            fireEcuDisconnectCallback(absPresentType);
        }

        if (bcsPresentType != Constants.EcuType.NONE) {
            fireEcuDisconnectCallback(bcsPresentType);
        }
    }

    /**
     * Synchronized, so a reset from another thread cannot interleave with a polling pass or a HID
     * event.
     */
    @Override
    public synchronized void resetConnectionStatesAndFireEcuDisconnectCallbacks(final boolean kickHmiAsWell, final boolean stayInBcsMode) {
        LOGGER.debug("Reset (kickHmiAsWell='{}', stayInBcsMode='{}')! Currently connected are: HMI='{}', DU='{}' , BMS1='{}', BMS2='{}', ABS='{}', BCS='{}'",
                kickHmiAsWell,
                stayInBcsMode,
                hmiPresentType,
                duPresentType,
                bms1PresentType,
                bms2PresentType,
                absPresentType,
                bcsPresentType);

        fireEcuDisconnectCallbacks(kickHmiAsWell);
        resetLocalEcuConnectionStateFlags(kickHmiAsWell, stayInBcsMode);
    }

    /**
     * Each pass polls only when a device is recorded and polling is allowed. It then blocks inside
     * suspendIfRequested if a suspension is pending, and waits SLEEP_TIME_BETWEEN_POLLING_CYLCES
     * before the next pass. The loop has no exit.
     */
    @Override
    public void run() {
        //noinspection InfiniteLoopStatement
        while (true) {
            if (connectedDevice != Constants.HidDevice.NONE && suspensionManager.isPollingAllowed()) {
                checkSystemState();
            }

            suspensionManager.suspendIfRequested();
            suspensionManager.waitForNextPollingCycle(SLEEP_TIME_BETWEEN_POLLING_CYLCES);
        }
    }

    /**
     * Runs under the instance lock, so HID connect and disconnect handling and resets wait until a
     * polling pass finishes.
     */
    private synchronized void checkSystemState() {

        switch (hmiPresentType) {
            case BUI25X: // NO BREAK HERE PLEASE!
            case BUI21X:
            case BUI270:
            case BUI275:
            case BUI330:
            case BUI350:
            case COBI:
                checkBikeState(false);
                break;
            case BCT:
                updateBctConnectionState();
                break;
            default: // Do nothing
                break;
        }

        // Runs after every check, so a progress dialog opened during a connection attempt is
        // closed by the next pass.
        initializationDialogController.closeDialog();
    }

    /**
     * Does nothing while the HMI mode is NONE. The serial is read only when both the HMI and the
     * drive unit run in APP mode; otherwise it is blank and BIKE_CONNECT is chosen. Example: first
     * connection with serial S and stored "" gives BIKE_CONNECT and stores S; after a
     * disconnection the same drive unit returns with S, which gives BIKE_RECONNECT.
     */
    private void onDriveUnitInitialized() {

        if (hmiPresentMode != Constants.EcuMode.NONE) {

            String presentDuSerial;

            if (hmiPresentMode == Constants.EcuMode.APP && duPresentMode == Constants.EcuMode.APP) {
                presentDuSerial = vciWrapper.readSerialNumberDu(duPresentType);
                LOGGER.debug("DU serial number => '{}'", presentDuSerial);
            } else {
                presentDuSerial = "";
            }

            initializationDialogController.closeDialog();

            if (StringUtils.isNotBlank(presentDuSerial) && StringUtils.equals(presentDuSerial, previousDuSerial)) {
                fireSystemConnectionStateChangeCallback(BIKE_RECONNECT);
            } else {
                fireSystemConnectionStateChangeCallback(BIKE_CONNECT);
                previousDuSerial = presentDuSerial;
            }

            systemConnectionCallbackFired = true;
        }
    }

    /**
     * Publishes HMI_STANDALONE_CONNECT only when an HMI is present and no drive unit and neither
     * battery is.
     */
    private void onHmiStandaloneInitialized() {

        if (hmiPresentType != Constants.EcuType.NONE && duPresentType == Constants.EcuType.NONE
                && bms1PresentType == Constants.EcuType.NONE && bms2PresentType == Constants.EcuType.NONE) {

            initializationDialogController.closeDialog();
            fireSystemConnectionStateChangeCallback(HMI_STANDALONE_CONNECT);
            systemConnectionCallbackFired = true;
        }
    }

    private void fireBctSystemConnectCallback() {
        fireSystemConnectionStateChangeCallback(BCT_CONNECT);
        systemConnectionCallbackFired = true;
    }

    /**
     * The communication manager receives the type and mode before the event is published.
     */
    private void fireEcuConnectCallback(Constants.EcuType ecu, Constants.EcuMode mode) {
        communicationManager.setEcuType(ecu, mode);

        EcuConnectionStateChangedEvent event = EcuConnectionStateChangedEvent.createEcuConnectEvent(ecu, mode);
        publisher.publishEcuConnectionStateChangedEvent(event);
    }

    /**
     * Disconnection is told to the communication manager as mode NONE for that type.
     */
    private void fireEcuDisconnectCallback(Constants.EcuType ecu) {
        communicationManager.setEcuType(ecu, Constants.EcuMode.NONE);

        EcuConnectionStateChangedEvent event = EcuConnectionStateChangedEvent.createEcuDisconnectEvent(ecu);
        publisher.publishEcuConnectionStateChangedEvent(event);
    }

    private void fireSystemConnectionStateChangeCallback(SystemConnectionStateChangeEvent.InitAction action) {
        publisher.publishSystemConnectionStateChangeEvent(new SystemConnectionStateChangeEvent(action));
    }

    /**
     * When the fresh reading differs from bikeConnected, the connect or disconnect handling runs
     * and bikeConnected is updated. If the thread is interrupted, nothing changes and the old
     * value is returned. The caller polls the units only when the result is true.
     */
    private boolean checkOnboardState() {

        boolean onboardState = getHmiSocketState();

        if (onboardState != bikeConnected && !isInterrupted()) {
            if (onboardState) {
                onBuiConnectToBike();
            } else {
                onBuiDisconnectFromBike();
            }
            bikeConnected = onboardState;
        }

        return bikeConnected;
    }

    /**
     * A negative reply is read a second time after a pause, but only while the bike counts as
     * connected, so one negative reply alone does not report a disconnection. Any reply other than
     * ONBOARD counts as off-board.
     */
    private boolean getHmiSocketState() {

        Hmi.OnboardState onboardResponse = readHmiOnboardState();

        if (onboardResponse.isNegative() && bikeConnected) {
            LOGGER.debug("Retry reading the HMI socket state after a negative response, but wait '{}' before retry",
                    SLEEP_TIME_UPON_HMI_ONBOARD_STATE_SERVICE_RESPONSE_UNVALID);

            sleep(SLEEP_TIME_UPON_HMI_ONBOARD_STATE_SERVICE_RESPONSE_UNVALID);
            onboardResponse = readHmiOnboardState();
        }

        boolean onboardState = (onboardResponse == Hmi.OnboardState.ONBOARD);

        LOGGER.debug("HMI <-> socket connection state: '{}'", onboardState);

        return onboardState;
    }

    /**
     * Every read feeds the HID disconnection detector: a TIMEOUT raises its counter and any other
     * reply clears it.
     */
    private Hmi.OnboardState readHmiOnboardState() {
        Hmi.OnboardState onboardResponse = communicationManager.getHmiCom().readOnboardCondition();
        feedHidDeviceDisconnectionDetector(onboardResponse == Hmi.OnboardState.TIMEOUT);
        return onboardResponse;
    }

    private void feedHidDeviceDisconnectionDetector(boolean timoutOccured) {
        if (timoutOccured) {
            hidDeviceDisconnectionDetector.incrementTimeoutCounter();
        } else {
            hidDeviceDisconnectionDetector.clearTimeoutCounter();
        }
    }

    /**
     * Opens the progress dialog, then detects the system type. The battery bootloader check is
     * skipped when a BCS was already registered.
     */
    private void onBuiConnectToBike() {

        initializationDialogController.openDialog();
        systemType = detectSystemTypeWithFailureHandling();

        if (bcsPresentType == Constants.EcuType.NONE) {
            checkBatteryBootloaderState();
        }
    }

    /**
     * Uses which batteries the last baudrate check found. If the checker reports a bootloader
     * state, the progress dialog is closed before the warning is shown.
     */
    private void checkBatteryBootloaderState() {

        if (batteryBootloaderChecker.checkBootloaderState(systemType,
                baudrateChecker.bms1HasBeenDetectedDuringLastBaudrateCheck(),
                baudrateChecker.bms2HasBeenDetectedDuringLastBaudrateCheck())) {

            initializationDialogController.closeDialog();
            batteryBootloaderChecker.showBatteryBootloaderWarning();
        }
    }

    /**
     * Repeats detectSystemType until a type is found, the failure handler reports that the HMI is
     * gone, the handler allows no further retry, or the thread is interrupted. A found type is
     * reported to the handler as finished; a miss is reported as a failure unless interrupted. The
     * result stays NONE if nothing is found.
     */
    private Constants.SystemType detectSystemTypeWithFailureHandling() {

        Constants.SystemType detectedSystemType;
        boolean hmiIsConnected = true;

        do {
            detectedSystemType = detectSystemType();

            if (detectedSystemType != Constants.SystemType.NONE) {
                systemTypeDetectionFailureHandler.onDetectionFinished();
            } else if (!isInterrupted()) {
                hmiIsConnected = systemTypeDetectionFailureHandler.onDetectionFailure();
            }

        } while (detectedSystemType == Constants.SystemType.NONE
                && hmiIsConnected
                && systemTypeDetectionFailureHandler.isFurtherRetryAllowed()
                && !isInterrupted());


        return detectedSystemType;
    }

    /**
     * Makes at most MAX_SYSTEM_TYPE_DETECTION_RETRIES baudrate checks and stops at the first one
     * that finds a type. Example: three misses mean three checks and three waits of 1000 ms, about
     * 3 s, then NONE. Interruption ends the loop early.
     */
    private Constants.SystemType detectSystemType() {

        Constants.SystemType detectedSystemType = Constants.SystemType.NONE;

        for (int n = 0; n < MAX_SYSTEM_TYPE_DETECTION_RETRIES && !isInterrupted(); n++) {

            LOGGER.debug("Configuring CAN baudrate, try no. '{}'", n + 1);

            // The baudrate check is told whether the HMI is a BUI25X.
            boolean isBui25X = hmiPresentType == Constants.EcuType.BUI25X;
            detectedSystemType = baudrateChecker.checkBaudrate(isBui25X);

            if (detectedSystemType != Constants.SystemType.NONE) {
                break;
            }
            sleep(SYSTEM_TYPE_DETECTION_FAILED_RETRY_WAITING_TIME);
        }

        return detectedSystemType;
    }

    /**
     * The bike left the HMI while the HMI itself stays: the units behind it get disconnect events
     * and are cleared, but the gateway stays recorded.
     */
    private void onBuiDisconnectFromBike() {

        fireEcuDisconnectCallbacks(false);
        resetLocalEcuConnectionStateFlags(false, false);
    }

    /**
     * Puts each unit slot into a default session, including slots whose type is NONE, before the
     * charging handler starts polling with the message.
     */
    private void handleChargingState(ChargingStateEvent.ChargingMessage message) {

        LOGGER.debug("Display charging window with text: '{}'", message);

        vciWrapper.startDefaultSession(hmiPresentType, false);
        vciWrapper.startDefaultSession(duPresentType, false);
        vciWrapper.startDefaultSession(bms1PresentType, false);
        vciWrapper.startDefaultSession(bms2PresentType, false);
        vciWrapper.startDefaultSession(absPresentType, false);
        chargingStateHandler.startChargingStatePolling(message, hmiPresentType);
    }

    /**
     * Units are polled only while the HMI runs in APP mode and reports the bike onboard. The
     * charging check comes first; while the bike charges, the method returns before any unit is
     * polled and before the previous types are copied.
     */
    private void checkBikeState(boolean initialPollingRun) {

        boolean hmiHasBeenRemoved = false;

        if (hmiPresentMode == Constants.EcuMode.APP && checkOnboardState()) {

            ChargingCheckResult chargingCheckResult =
                    chargingStateBcsChecker.checkChargingStateAndBcsExistence(hmiPresentType, hmiPresentMode,
                            duPresentType != Constants.EcuType.NONE,
                            bms1PresentType != Constants.EcuType.NONE,
                            bms2PresentType != Constants.EcuType.NONE,
                            absPresentType != Constants.EcuType.NONE,
                            bcsPresentType != Constants.EcuType.NONE);

            processChargingCheckResult(chargingCheckResult);

            if (chargingCheckResult.isEbikeCharging()) {
                return;
            }

            // Order matters: BMS2 reads bcsPresentType, which the charging result may have just
            // set; DU and ABS depend on the battery types and modes updated just before them.
            updateBms1ConnectionState();
            updateBms2ConnectionState();
            updateDuConnectionState();
            updateAbsConnectionState();

            // True when the BCS path waited for the HMI to be removed; no system event is
            // published then.
            hmiHasBeenRemoved = updateBcsConnectionState();
        }

        if (isSystemConnectCallbackFiringAllowed() && !hmiHasBeenRemoved) {
            determineAndFireSystemConnectionStateChangeEventIfNecessary(initialPollingRun);
        }

        // Copied last, so the system event decision above still compares this pass against the
        // previous one, and the next pass sees this one's results.
        duPreviousType = duPresentType;
        bms1PreviousType = bms1PresentType;
        bms2PreviousType = bms2PresentType;
    }

    /**
     * Allows system events unless a failed type detection was not accepted for standalone use, or
     * the thread is interrupted.
     */
    private boolean isSystemConnectCallbackFiringAllowed() {
        return (!systemTypeDetectionFailureHandler.isDetectionFailed()
                || systemTypeDetectionFailureHandler.isContinuationInHmiStandAloneModeOk())
                && isInterrupted() == false;
    }

    /**
     * A drive unit that just appeared leads to onDriveUnitInitialized. With no battery present, or
     * with a battery already present last pass, only the initial run publishes the standalone
     * event. Otherwise a battery just appeared without a new drive unit, and BIKE_CONNECT is
     * published directly. Example: initial pass with only the HMI gives HMI_STANDALONE_CONNECT.
     */
    private void determineAndFireSystemConnectionStateChangeEventIfNecessary(boolean initialPolllingRun) {

        if (duPresentType != Constants.EcuType.NONE && duPreviousType == Constants.EcuType.NONE) {
            onDriveUnitInitialized();

        } else if (((bms1PresentType == Constants.EcuType.NONE && bms2PresentType == Constants.EcuType.NONE)
                || (bms1PreviousType != Constants.EcuType.NONE || bms2PreviousType != Constants.EcuType.NONE))) {

            if (initialPolllingRun) {
                onHmiStandaloneInitialized();
            }
        } else {
            fireSystemConnectionStateChangeCallback(BIKE_CONNECT);
        }
    }

    /**
     * The state request is made only in APP mode. Each NOT_CONNECTED reply raises the counter, and
     * the tenth in a row resets everything including the gateway. Example: nine failures and then
     * any other reply bring the counter back to 0.
     */
    private void updateBctConnectionState() {
        if (hmiPresentMode == Constants.EcuMode.APP && bctWrapper.checkOperationState() == BctState.NOT_CONNECTED) {
            LOGGER.warn("BCT's not responding on the operation state request!");
            bctStatusResponseFailureCounter++;

            if (bctStatusResponseFailureCounter == MAX_BCT_STATUS_FAILURES_ALLOWED) {
                resetConnectionStatesAndFireEcuDisconnectCallbacks(true, false);
                bctStatusResponseFailureCounter = 0;
            }
        } else {
            bctStatusResponseFailureCounter = 0;
        }
    }

    /**
     * The drive unit is checked only when a battery runs in APP mode or the drive unit was present
     * last pass. Its type follows the system type; for any other system type duPresentType keeps
     * its value.
     */
    private void updateDuConnectionState() {
        if ((bms1PresentMode == Constants.EcuMode.APP || bms2PresentMode == Constants.EcuMode.APP
                || duPreviousType != Constants.EcuType.NONE) && !isInterrupted()) {

            if (systemType == Constants.SystemType.VICTOR) {
                duPresentType = checkEcuState(Constants.EcuType.VICTOR_DU, duPreviousType == Constants.EcuType.NONE)
                        ? Constants.EcuType.VICTOR_DU : Constants.EcuType.NONE;
            } else if (systemType == Constants.SystemType.CLASSIC_PLUS) {
                duPresentType = checkEcuState(Constants.EcuType.CLASSIC_DU, duPreviousType == Constants.EcuType.NONE)
                        ? Constants.EcuType.CLASSIC_DU : Constants.EcuType.NONE;
            }
        }
    }

    /**
     * BMS1 is checked as the Victor or the Classic-plus pack according to the system type. Without
     * a known system type, or when interrupted, its type is left as it is.
     */
    private void updateBms1ConnectionState() {

        if (systemType == Constants.SystemType.VICTOR && !isInterrupted()) {
            bms1PresentType = checkEcuState(Constants.EcuType.VICTOR_PP1, bms1PreviousType == Constants.EcuType.NONE)
                    ? Constants.EcuType.VICTOR_PP1 : Constants.EcuType.NONE;
        } else if (systemType == Constants.SystemType.CLASSIC_PLUS && !isInterrupted()) {
            bms1PresentType = checkEcuState(Constants.EcuType.CLASSIC_PP, bms1PreviousType == Constants.EcuType.NONE)
                    ? Constants.EcuType.CLASSIC_PP : Constants.EcuType.NONE;
        }
    }

    /**
     * BMS2 exists only on Victor systems and is not polled while a BCS is registered.
     */
    private void updateBms2ConnectionState() {

        if (systemType == Constants.SystemType.VICTOR && bcsPresentType == Constants.EcuType.NONE && !isInterrupted()) {
            bms2PresentType = checkEcuState(Constants.EcuType.VICTOR_PP2, bms2PreviousType == Constants.EcuType.NONE)
                    ? Constants.EcuType.VICTOR_PP2 : Constants.EcuType.NONE;
        }
    }

    /**
     * The ABS is queried only while a Victor battery runs in APP mode; otherwise its wrapper is
     * reset and the mode counts as NONE. APP or FBL with no ABS registered registers BAS100 and
     * publishes a connect event. Mode NONE with BAS100 registered publishes a disconnect event.
     * Any other combination changes nothing.
     */
    private void updateAbsConnectionState() {

        Constants.EcuMode mode;
        if (((bms1PresentType == Constants.EcuType.VICTOR_PP1 && bms1PresentMode == Constants.EcuMode.APP)
                || (bms2PresentType == Constants.EcuType.VICTOR_PP2 && bms2PresentMode == Constants.EcuMode.APP))
                && !isInterrupted()) {

            mode = absWrapper.checkState();

        } else {
            absWrapper.resetState();
            mode = Constants.EcuMode.NONE;
        }

        if ((mode == Constants.EcuMode.APP || mode == Constants.EcuMode.FBL)
                && (absPresentType == Constants.EcuType.NONE)) {

            absPresentType = Constants.EcuType.BAS100;
            fireEcuConnectCallback(absPresentType, mode);

        } else if (mode == Constants.EcuMode.NONE && absPresentType == Constants.EcuType.BAS100) {

            fireEcuDisconnectCallback(absPresentType);
            absPresentType = Constants.EcuType.NONE;
        }
    }

    /**
     * Acts only for a registered BCS, an IBD user level, and a failed ping. It publishes a refresh
     * event with mode NONE, shows a modal dialog, and blocks this thread until the charging
     * handler sees the HMI disconnect. bcsPresentType itself is not cleared here.
     */
    private boolean updateBcsConnectionState() {
        if (bcsPresentType != Constants.EcuType.NONE
                && rightsManager.isUserInLevel(UserLevel.IBD)
                && !vciWrapper.pingEcu(Constants.EcuType.BCS250, false)) {

            LOGGER.debug("Initiate disconnection procedure of BCS");

            fireEcuConnectionStateRefreshCallback(new EcuConnectionStateRefreshEvent(bcsPresentType, Constants.EcuMode.NONE));
            JDialog dialog = openBlockingDialog();

            chargingStateHandler.waitForHmiDisconnect(hmiPresentType);
            dialog.dispose();
            return true;
        }
        return false;
    }

    /**
     * Pings the unit. A unit seen for the first time needs a known user level and a mode from
     * detection and security access; if either check fails, false is returned with no event, so
     * the next pass treats it as new again. The return value is the ping result, which becomes the
     * caller's present type.
     */
    private boolean checkEcuState(final Constants.EcuType ecu, final boolean ecuNotYetConnected) {

        Constants.EcuMode mode = Constants.EcuMode.NONE;
        boolean ecuIsConnected = vciWrapper.pingEcu(ecu, ecuNotYetConnected);

        if (ecuIsConnected && ecuNotYetConnected) {

            if (rightsManager.isUserInLevel(UserLevel.UNKNOWN)) {
                LOGGER.info("Prevented initialization of new detected device, 'cause of missing dongle.");
                return false;
            }

            LOGGER.info("Detected new ECU '{}'", ecu);

            mode = determineEcuModeAndExecuteSecurityAccess(ecu);

            if (mode == Constants.EcuMode.NONE) {
                LOGGER.warn("Drop ECU detection on initialization failure.");
                return false;
            }

            saveModeOfDecetedEcu(ecu, mode);
        }

        fireAppropriateEcuConnectionStateChangeEvent(ecuIsConnected, ecuNotYetConnected, ecu, mode);
        return ecuIsConnected;
    }

    /**
     * Connect event for a newly seen unit, disconnect event for a known unit that stopped
     * answering; a known unit still answering, or an unknown one still silent, produces no event.
     */
    private void fireAppropriateEcuConnectionStateChangeEvent(boolean ecuIsConnected,
                                                              boolean ecuNotYetConnected,
                                                              Constants.EcuType type,
                                                              Constants.EcuMode mode) {
        if (ecuIsConnected && ecuNotYetConnected) {
            fireEcuConnectCallback(type, mode);
        } else if (!ecuIsConnected && !ecuNotYetConnected) {
            fireEcuDisconnectCallback(type);
        }
    }

    /**
     * Only the Classic-plus drive unit and battery take the Classic path; every other type takes
     * the Victor path.
     */
    private Constants.EcuMode determineEcuModeAndExecuteSecurityAccess(final Constants.EcuType ecu) {
        if (ecu == Constants.EcuType.CLASSIC_DU || ecu == Constants.EcuType.CLASSIC_PP) {
            return determineEcuModeAndExecuteSecurityAccessClassicPlus(ecu);
        } else {
            return determineEcuModeAndExecuteSecurityAccessVictor(ecu);
        }
    }

    /**
     * Stores the mode in the slot matching the type; types not listed keep no mode here.
     */
    private void saveModeOfDecetedEcu(final Constants.EcuType ecu, final Constants.EcuMode mode) {
        switch (ecu) {
            case VICTOR_PP1:
            case CLASSIC_PP:
                bms1PresentMode = mode;
                break;
            case VICTOR_PP2:
                bms2PresentMode = mode;
                break;
            case VICTOR_DU:
            case CLASSIC_DU:
                duPresentMode = mode;
                break;
            default:
                // NOP
                break;
        }
    }

    /**
     * Reads the mode first and requests security access only in APP mode. A failed access shows
     * the failure dialog unless interrupted, but the mode is still returned. Interruption turns
     * the result into NONE, which makes checkEcuState drop the unit.
     */
    private Constants.EcuMode determineEcuModeAndExecuteSecurityAccessVictor(final Constants.EcuType ecu) {

        Constants.EcuMode mode = vciWrapper.readEcuState(ecu);
        LOGGER.debug("Detected mode '{}' for ECU '{}'", mode, ecu);

        if (mode == Constants.EcuMode.APP) {
            LOGGER.debug("Ask '{}' for security access permission", ecu);
            if (!vciWrapper.securityAccess(ecu, MAX_NR_OF_SECURITY_ACCESS_ATTEMPTS, ECU_SECURITY_ACCESS_FAILED_RETRY_WAITING_TIME)
                    && !isInterrupted()) {
                securityAccessFailurePopupHandler.displaySecurityAccessFailedDialog(true, ecu);
            }
        }

        return isInterrupted() ? Constants.EcuMode.NONE : mode;
    }

    /**
     * Security access comes before reading the mode and its outcome is not checked, so the
     * returned mode alone decides whether the unit is kept.
     */
    private Constants.EcuMode determineEcuModeAndExecuteSecurityAccessClassicPlus(final Constants.EcuType ecu) {

        LOGGER.debug("Ask '{}' for security access permission. Will be refused if ECU's in FBL!", ecu);

        vciWrapper.securityAccess(ecu, MAX_NR_OF_SECURITY_ACCESS_ATTEMPTS, ECU_SECURITY_ACCESS_FAILED_RETRY_WAITING_TIME);

        Constants.EcuMode mode = vciWrapper.readEcuState(ecu);
        LOGGER.debug("Detected mode '{}' for ECU '{}'", mode, ecu);

        return mode;
    }

    /**
     * Restores the interrupt flag after an interrupted sleep, so the isInterrupted checks in the
     * loops above stop further retries.
     */
    private void sleep(final int milliSeconds) {
        try {
            Thread.sleep(milliSeconds);
        } catch (InterruptedException e) {
            LOGGER.warn("Sleeping interrupted!", e);
            Thread.currentThread().interrupt();
        }
    }

    /**
     * An extended session is required in APP mode and for a BUI350 in any mode; failure shows the
     * error dialog. A BUI330 or BUI350 in FBL with a flash process running is skipped without a
     * dialog. In APP mode, security access must succeed and the bike must not be charging. Every
     * failure path returns false before the connect event is published.
     */
    private boolean initializeHmiAndFireEcuConnectCallback(final Constants.HidDevice device) {

        if ((hmiPresentMode == Constants.EcuMode.APP || hmiPresentType == Constants.EcuType.BUI350)
                && !vciWrapper.startExtendedSession(hmiPresentType, MAX_RETRY_EXTENDED_SESSION_BUI,
                HMI_EXTENDED_SESSION_FAILED_RETRY_WAITING_TIME)) {

            showGatewayConnectionErrorDialog();
            return false;
        }
        else if (isBui3xxInternalProcessRunning(hmiPresentType, hmiPresentMode)) {

            LOGGER.info("Kiox in flashing state has been plugged, initialization procedure not executed.");
            return false;

        } else {

            if (hmiPresentMode == Constants.EcuMode.APP) {
                if (!vciWrapper.securityAccess(hmiPresentType, MAX_NR_OF_SECURITY_ACCESS_ATTEMPTS, ECU_SECURITY_ACCESS_FAILED_RETRY_WAITING_TIME)) {
                    securityAccessFailurePopupHandler.displaySecurityAccessFailedDialog(true, hmiPresentType);
                    return false;
                }

                // All presence flags are false, because no unit behind the HMI is known yet; a BCS
                // found here is registered by processChargingCheckResult.
                ChargingCheckResult result = chargingStateBcsChecker
                        .checkChargingStateAndBcsExistence(hmiPresentType, hmiPresentMode,
                                false, false, false, false, false);
                processChargingCheckResult(result);

                if (result.isEbikeCharging()) {
                    return false;
                }

                initializationDialogController.openDialog();
            }
        }

        // Reached on success; the detector starts watching this device only after the connect
        // event.
        fireEcuConnectCallback(hmiPresentType, hmiPresentMode);
        hidDeviceDisconnectionDetector.setHidDevice(device);

        return true;
    }

    /**
     * Charging takes precedence: default sessions and charging polling start, and a BCS result is
     * not looked at. Otherwise a newly initialized BCS is registered and announced.
     */
    private void processChargingCheckResult(ChargingCheckResult chargingCheckResult) {

        if (chargingCheckResult.isEbikeCharging()) {
            handleChargingState(chargingCheckResult.getChargingMessage());
        } else if (chargingCheckResult.bcsGotInitialized()) {
            bcsPresentType = chargingCheckResult.getTypeOfConnectedBcs();
            fireEcuConnectCallback(chargingCheckResult.getTypeOfConnectedBcs(), chargingCheckResult.getModeOfConnectedBcs());
        }
    }

    /**
     * Only a BUI330 or BUI350 in FBL mode is asked about a running flash process; every other type
     * or mode gives false.
     */
    private boolean isBui3xxInternalProcessRunning(final Constants.EcuType hmiType, final Constants.EcuMode hmiMode) {

        if ((hmiType == Constants.EcuType.BUI330 || hmiType == Constants.EcuType.BUI350)
                && hmiMode == Constants.EcuMode.FBL) {
            return communicationManager.getHmiCom().isFlashProcessRunning();
        }

        return false;
    }

    /**
     * In APP mode the BCT must open an extended session, otherwise the error dialog is shown and
     * false returned. In FBL mode the connect event is followed by a CONNECTED_FBL state event.
     */
    private boolean initializeBctAndFireEcuConnectCallback(final HidDevice device) {

        if (hmiPresentMode == Constants.EcuMode.APP) {
            if (!bctWrapper.startExtendedSession()) {
                showGatewayConnectionErrorDialog();
                return false;
            }

            initializationDialogController.openDialog();
        }

        fireEcuConnectCallback(hmiPresentType, hmiPresentMode);

        if (hmiPresentMode == Constants.EcuMode.FBL) {
            bctWrapper.publishStateChangeEvent(BctState.CONNECTED_FBL);
        }

        hidDeviceDisconnectionDetector.setHidDevice(device);

        return true;
    }

    /**
     * invokeAndWait keeps the calling thread waiting until the dialog call on the event thread
     * returns. An interruption while waiting restores the interrupt flag.
     */
    private void showGatewayConnectionErrorDialog() {
        try {
            EventQueue.invokeAndWait(() -> TestableJOptionPane.showMessageDialog(
                    BUNDLE.getString("EcuPollingThread.error.hmiNotResponding.message"),
                    BUNDLE.getString("EcuPollingThread.error.hmiNotResponding.title"),
                    JOptionPane.ERROR_MESSAGE));
        } catch (InvocationTargetException e) {
            LOGGER.error("Exception displaying message dialog (HMI not responsive): " + e.getMessage(), e);
        } catch (InterruptedException in) {
            LOGGER.error("Error in the current Thread. The thread was interrupted");
            Thread.currentThread().interrupt();
        }
    }

    /**
     * The modal dialog has no buttons and ignores the window close action, so only the caller's
     * dispose removes it. It is shown through invokeLater, so the modal setVisible call does not
     * hold the calling thread; the caller gets the dialog back immediately.
     */
    private JDialog openBlockingDialog() {

        final TestableJOptionPane optionPane =
                new TestableJOptionPane(BUNDLE.getString("BcsDiagnoseSession.disconnected.label.text"),
                        JOptionPane.PLAIN_MESSAGE, JOptionPane.DEFAULT_OPTION, null, new Object[]{}, null);

        JFrame frame = TestableJOptionPane.getDefaultParentFrame();
        JDialog dialog = new JDialog(frame);
        dialog.setTitle(BUNDLE.getString("BcsDiagnoseSession.disconnected.title"));
        dialog.setModal(true);
        dialog.setContentPane(optionPane);
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.pack();
        dialog.setLocationRelativeTo(frame);
        SwingUtilities.invokeLater(() -> dialog.setVisible(true));
        return dialog;
    }

    /**
     * Reads the interrupt flag of whichever thread calls without clearing it, so HID event
     * handling checks its own thread, not the polling thread.
     */
    private boolean isInterrupted() {
        return Thread.currentThread().isInterrupted();
    }

    @Override
    public void subscribeEcuConnectionStateChanges(EcuConnectionStateChangeListener callback) {
        // Subscriptions are kept by the publisher that every connect, disconnect and system event
        // passes through.
        publisher.subscribeConnectionStateChangedEvents(callback);
    }

    @Override
    public void unsubscribeEcuConnectionStateChanges(final EcuConnectionStateChangeListener callback) {
        publisher.unsubscribeConnectionStateChangedEvents(callback);
    }

    @Override
    public void subscribeChargingStateChanges(final ChargingStateListener listener) {
        // Charging state listeners are kept by the charging handler, which publishes those events
        // while it polls.
        chargingStateHandler.subscribeChargingStateChanges(listener);
    }

    @Override
    public void unsubscribeChargingStateChanges(final ChargingStateListener listener) {
        chargingStateHandler.unsubscribeChargingStateChanges(listener);
    }

    @Override
    public void subscribeEcuConnectionStateRefreshEvents(final EcuConnectionStateRefreshListener listener) {
        // Refresh events currently come from the BCS disconnection path in
        // updateBcsConnectionState.
        publisher.subscribeEcuConnectionStateRefreshEvents(listener);
    }

    @Override
    public void unsubscribeEcuConnectionStateRefreshEvents(final EcuConnectionStateRefreshListener listener) {
        publisher.unsubscribeEcuConnectionStateRefreshEvents(listener);
    }

    private void fireEcuConnectionStateRefreshCallback(EcuConnectionStateRefreshEvent event) {
        publisher.publishEcuConnectionStateRefreshEvent(event);
    }

    @Override
    public synchronized void subscribeProgressBarEvent(ProgressBarEventListener listener) {
        // Synchronized, so listeners never change during a polling pass or HID event handling,
        // which open and close the dialog.
        initializationDialogController.subscribe(listener);
    }

    @Override
    public synchronized void unsubscribeProgressBarEvent(ProgressBarEventListener listener) {
        initializationDialogController.unsubscribe(listener);
    }

    /**
     * Suspends the ECU polling and disconnects all ECUs because of user inactivity.
     */
    public void onInactivity() {
        LOGGER.info("Stopping ECU polling and disconnect ECUs caused by user inactivity ...");
        // Suspends with USB events ignored first, then disconnects every unit including the
        // gateway, so no HID event can reconnect it meanwhile.
        suspensionManager.controlSuspension(true);
        resetConnectionStatesAndFireEcuDisconnectCallbacks(true, false);
    }

    /**
     * Resumes the ECU polling once the user is active again.
     */
    public void onInactivitySetBack() {
        LOGGER.info("Re-start ECU polling after user inactivity ...");
        // Resumes with hardware reinitialization and without restoring a BCS session.
        suspensionManager.controlResumption(true, false);
    }

    public void onHidDeviceConnectionChanged(HidDeviceConnectionChangedEvent event) {
        // Connection changes go through the controller, which calls back into this instance.
        hidDeviceConnectionController.onHidDeviceConnectionChanged(event);
    }

    public void onRightsChanged(RightsChangedEvent event) {
        // Only the new user level is passed on to the device controller.
        hidDeviceConnectionController.onUserLevelChanged(event.getUserLevel());
    }

    @Override
    public BctEventHandler getBctEventHandler() {
        // The same publisher that bctWrapper was built with, so its state events reach these
        // subscribers.
        return bctEventPublisher;
    }
}
