/*
 * Acts as the central controller of the bike diagnostic desktop application. It wires injected
 * services into background helpers, builds the main window, runs a blocking start-up sequence and
 * handles shutdown. The expected order is: the constructor, then the setters for the
 * communication, configuration, connection-state, event and dongle collaborators, then
 * initialize(), createGUI() and startUp(). Later steps read fields that earlier ones fill. It also
 * listens to the remote-support plugin, tracking session state, starting a token thread and
 * pausing screen capture during flashing, and to charging events, for which it shows a dialog.
 */
package com.valsato.ebike.gui;

import com.valsato.beds.bdp.interaction.ToolIsRunningCommunicator;
import com.valsato.beds.bdp.interaction.ToolIsRunningCommunicatorFactory;
import com.valsato.beds.dongle.InvalidDongleConnectionHandler;
import com.valsato.beds.gui.frame.ApplicationFrame;
import com.valsato.beds.gui.panels.header.EBikeHeaderPanelController;
import com.valsato.beds.gui.service.guimanager.impl.GuiManagerImpl;
import com.valsato.beds.manufacturelog.api.ManufacturingLog;
import com.valsato.beds.manufacturelog.impl.ManufacturingLogFactory;
import com.valsato.beds.service.communication.api.CommunicationManager;
import com.valsato.beds.service.configuration.ConfigurationManager;
import com.valsato.beds.service.datamining.DataMining;
import com.valsato.beds.service.donglemanager.api.DongleManager;
import com.valsato.beds.service.ecuconnectionstate.api.BctEventHandler;
import com.valsato.beds.service.ecuconnectionstate.api.EcuConnectionStateHandler;
import com.valsato.beds.service.ecuconnectionstate.impl.event.ChargingStateEvent;
import com.valsato.beds.service.ecuflash.impl.FlashResult;
import com.valsato.beds.service.flashcontainer.download.PreliminaryContainerDownloaderFactory;
import com.valsato.beds.service.rightsmanager.api.RightsManager;
import com.valsato.beds.service.rightsmanager.api.UserLevel;
import com.valsato.beds.service.rightsmanager.impl.BoschDongleConnectionDetector;
import com.valsato.beds.service.standbydetector.api.StandbyDetector;
import com.valsato.beds.service.standbydetector.impl.StandbyDetectorImpl;
import com.valsato.beds.service.standbyprevention.StandbyPreventionService;
import com.valsato.beds.settings.SettingsProxy;
import com.valsato.bosch.plugin.tokenproxy.TokenPluginProxy;
import com.valsato.bosch.utils.UtilsFactory;
import com.valsato.bosch.utils.WinServicesUtil;
import com.valsato.bosch.utils.ui.MouseInterface;
import com.valsato.dart2.bosch.applicationprocess.ApplicationProcessManager;
import com.valsato.dart2.bosch.inactivitydetector.api.InactivityDetector;
import com.valsato.dart2.bosch.inactivitydetector.impl.InactivityDetectorFactory;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.dart2.bosch.startproject.api.ApplicationController;
import com.valsato.dart2.bosch.updateserver.UpdateServerConnection;
import com.valsato.dart2.framework.plugins.exceptions.ConfigurationNotFoundException;
import com.valsato.dart2.framework.plugins.interfaces.RemoteClientDartPlugin;
import com.valsato.ebike.common.configuration.BikeIdentification;
import com.valsato.ebike.gui.testinterface.TestableJOptionPane;
import com.valsato.ebike.threads.RemoteTokenThread;
import com.valsato.ebike.utils.ConfigUtil;
import com.valsato.ebike.utils.FirmwareUpdatesManager;
import com.valsato.ebike.utils.updater.FirmwareUpdate;
import com.valsato.ebike.utils.updater.SoftwareUpdate;
import com.valsato.rdc.RemotePluginFacade;

import java.awt.AWTException;
import java.awt.EventQueue;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import javax.swing.JOptionPane;

import org.apache.commons.lang3.concurrent.BasicThreadFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Controller class for bike application.
 */
public class EBikeApplication implements RemoteClientDartPlugin.RemoteClientListener, EcuConnectionStateHandler.ChargingStateListener, StatusBarUpdater {
    private static final Logger LOGGER = LoggerFactory.getLogger(EBikeApplication.class);
    /**
     * Shared resource bundle for the texts of the quit confirmation and the remote-flash notice.
     */
    private static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();
    // 5 seconds
    private static final int DEFAULT_STANDBY_DETECTION_INTERVAL_MS = 5000;
    // 1 minute
    private static final int DEFAULT_STANDBY_PREVENTION_INTERVAL_MS = 60000;
    // main application frame
    private ApplicationFrame frame;
    /**
     * Created by startUp and kept afterwards; startDetectingInactivity and stopDetectingInactivity
     * need it to be non-null.
     */
    private InactivityDetector inactivityDetector;
    private final RightsManager rightsManager;
    /**
     * Injected through setDongleMonitor; startUp and createGUI dereference it, so it must be set
     * before either runs.
     */
    private DongleManager dongleMonitor;
    /**
     * Stays null when the manufacturing log could not be configured; startUp and quit check for
     * null before saving it.
     */
    private ManufacturingLog manufacturingLog;
    private DefaultDongleStateListener defaultDongleStateListener;
    private CommunicationManager communicationManager;
    private ConfigurationManager configurationManager;
    private EcuConnectionStateHandler ecuConnectionStateHandler;
    private BctEventHandler bctEventHandler;
    private ToolIsRunningCommunicator toolIsRunningCommunicator;
    private InvalidDongleConnectionHandler invalidDongleConnectionHandler;
    private BoschDongleConnectionDetector boschDongleConnectionDetector;
    /**
     * Mirrors the session state reported to onSessionStateChanged. isRemoteSessionActive combines
     * it with the plugin's enabled flag, and startUp uses it to skip user-facing checks.
     */
    private boolean remSessionActive = false;
    
	/**
	 * Non-null exactly while a charging dialog is shown, which keeps a repeated START_CHARGING
	 * event from opening a second dialog.
	 */
	private EBikeChargingDialog chargingDialog;
	
	/**
	 * Created on the first established remote connection and reused afterwards; it is stopped but
	 * not discarded when a session ends.
	 */
	private RemoteTokenThread remoteTokenThread;
	
    /**
     * Null when data mining is disabled, so every method forwarding to it checks for null first.
     */
    private DataMining dataMining;
    
	private final ApplicationController applicationController;

    /**
     * Inits the Bike Diagnostic Controller Class.
     * 
     * @param applicationController
     *            the corresponding controller application
     * @param rightsManager
     *            the rights manager
     * @param boschDongleConnectionDetector
     *            the detector reporting dongle connection events
     */
    public EBikeApplication(ApplicationController applicationController, RightsManager rightsManager, BoschDongleConnectionDetector boschDongleConnectionDetector) {
        // Only the three constructor arguments are set here. The remaining collaborators come
        // through the setters and must be supplied before initialize().
        this.applicationController = applicationController;
        this.rightsManager = rightsManager;
        
        this.boschDongleConnectionDetector = boschDongleConnectionDetector;
    }

    /**
     * initBoschDevNodeCleanServiceManager, initDataMining, initManufactureLog and
     * initPreliminaryContainerDownloader pass on configurationManager, communicationManager and
     * bctEventHandler. Those setters must therefore have been called before this method.
     */
    public void initialize() {
        initStandbyDetector(applicationController);
        initStandbyPrevention();
        initBoschDevNodeCleanServiceManager();
        initDataMining();
        initManufactureLog();
        initPreliminaryContainerDownloader();
        initToolIsRunningCommunicator();
    }

    private void initToolIsRunningCommunicator() {
        // The communicator is kept in a field and told about the application start right after
        // creation.
        toolIsRunningCommunicator = ToolIsRunningCommunicatorFactory.createInstance();
        toolIsRunningCommunicator.onApplicationStart();
    }

    /*
     * EBike Application is restartable only if no process which must be finished is running
     */
    public boolean isRestartBlocked() {
        // Delegates to the shared process manager, so any active registered process blocks a
        // restart.
        return ApplicationProcessManager.getInstance().isAnyProcessActive();
    }

    /**
     * Set state of flash-download information. Pauses remote screen updates accordingly if configured.
     * 
     * Use this to block remote-viewing on session-relevant screens, e.g. while full-flash-download happens!
     * 
     * @param state
     *            {@code true} when flash-download of critical firmwares happens, {@code false} when not.
     */
    public void setRemoteFlashActive(boolean state) {
    	
    	
        // Both conditions are required; without an enabled remote feature and a live session the
        // call does nothing.
        if (RemotePluginFacade.getInstance().isRemoteEnabled() && isRemoteSessionActive()) {
            // Defaults to true, so when the setting is missing the remote screen keeps updating
            // and no notice appears; only an explicit false pauses it. Example: setting false and
            // state true shows the notice, then sends true to the remote plugin.
            boolean screenUpdateEnabled = true;
            try {
                screenUpdateEnabled = SettingsProxy.getInstance().getGlobalSettings().getBoolean("remote.screenupdate.on.flashing");
            } catch (ConfigurationNotFoundException ex) {
                LOGGER.debug("Property to deactivate screen update while flash process not found, error={}.", ex.getMessage());
            }
            if (!screenUpdateEnabled) {
                fireRemoteFlashState(state);
            }
        }
    }

    /**
     * Allows to notify data mining about finished flash.
     * 
     * @param flashResult
     *            the state of flash process
     */
    public void onFlashUpdateFinished(FlashResult flashResult) {
        // When data mining is disabled the flash result is dropped here.
        if (dataMining != null) {
            dataMining.onFlashUpdateFinished(flashResult);
        }
    }

    /**
     * Passes the remote flash-download state to the remote plugin, informing the user first when flashing starts.
     * 
     * @param state
     *            {@code true} when flash-download of critical firmwares happens, {@code false} when not.
     */
    private void fireRemoteFlashState(boolean state) {
        LOGGER.debug("Remote Flash-Process state changed to: {}", state);
        // The user is informed only when flashing starts; the end of flashing is passed on without
        // a dialog.
        if (state) {
            LOGGER.info("Remote Session active, Screen-Capturing will be paused before flashing...");
            try {
                // invokeAndWait runs the dialog on the event dispatch thread and returns only
                // after that runnable finishes, so the remote plugin hears of the state
                // afterwards. It throws an Error when called from the event dispatch thread
                // itself, so this path must run on a worker thread.
                EventQueue.invokeAndWait(() -> {
                    TestableJOptionPane.showMessageDialog(BUNDLE.getString("EBikeApplication.RemoteFlashWin10.Dialog.text"),
                            BUNDLE.getString("EBikeApplication.RemoteFlashWin10.Dialog.title"), JOptionPane.INFORMATION_MESSAGE);
                });
            } catch (InvocationTargetException ex) {
                // A failing dialog does not prevent the state update below.
                LOGGER.error("Failed to display remote flashing dialog", ex);
            } catch (InterruptedException in) {
                LOGGER.error("Error in thread. This thread was interrupted. Failed to display remote flashing dialog");
                // Restores the interrupt flag so callers can still see the interruption; the state
                // update below still runs.
                Thread.currentThread().interrupt();
            }

        }
        LOGGER.debug("Updating Remote Flash-Process state to: {}", state);
        RemotePluginFacade.getInstance().updateFlashState(state);
    }

    /**
     * Determines whether currently a remote session is active.
     * 
     * @return {@code true} if a remote session is active, {@code false} otherwise.
     */
    public boolean isRemoteSessionActive() {
        // Needs both the plugin's enabled flag and the session flag, so a true remSessionActive
        // counts for nothing once remote support is disabled.
        return RemotePluginFacade.getInstance().isRemoteEnabled() && remSessionActive;
    }

    private void initBoschDevNodeCleanServiceManager() {
        // The manager is constructed and not kept in a field; configurationManager is passed as it
        // stands, so it must already be set.
        new BoschDevNodeCleanServiceManager(new WinServicesUtil(), rightsManager, UtilsFactory.get().timeProvider(), configurationManager);
    }

    private void initManufactureLog() {
        try {
            // On a configuration error the log stays null and the application continues without
            // it.
            ManufacturingLogFactory factory = new ManufacturingLogFactory(communicationManager, configurationManager);
            manufacturingLog = factory.createManufacturingLogInstance();
        } catch (ConfigurationNotFoundException ex) {
            LOGGER.error("Failed to initialize manufacture log", ex);
        }
    }

    private void waitForDongleConnection() {
        // Blocks the calling thread until the dongle listener reports an initialized dongle.
        defaultDongleStateListener.waitForInitializedDongle();
    }

    private void createInactivityDetectorInstance() {
        // Guards against creating a second detector if startUp runs again.
        if (inactivityDetector == null) {
            int rectSideLenght;
            try {
                rectSideLenght =
                        SettingsProxy.getInstance().getInternalSettings().getInteger("com.valsato.userinactivity.inactivityRectLength");
            } catch (ConfigurationNotFoundException ex) {
                rectSideLenght = 200;
                LOGGER.warn("Error reading com.valsato.userinactivity.inactivityRectLength from internal settings. Set to default value: 200", ex);
            }
            final InactivityDetectorFactory factory = new InactivityDetectorFactory(rectSideLenght);
            inactivityDetector = factory.createInactivityDetectorInstance();

            // Both subscribers are handed over as the fields hold them now, so their setters must
            // have been called before startUp.
            inactivityDetector.subscribe(communicationManager);
            inactivityDetector.subscribe(ecuConnectionStateHandler);
        }
    }

    public void startDetectingInactivity() {
        // Throws NullPointerException if called before startUp has created the detector.
        inactivityDetector.start();
        LOGGER.info("Started inactivity detector with interval {} min.", inactivityDetector.getDetectionThresholdSetting());
    }

    public void stopDetectingInactivity() {
        inactivityDetector.stop();
        LOGGER.info("Stopped inactivity detector.");
    }

    public void createGUI() {
        LOGGER.info("Creating Application GUI...");

        // The frame receives this controller so it can call back into the status and tab methods.
        frame = new ApplicationFrame(this, rightsManager);
        // Set right after the frame exists, so dialogs shown later through TestableJOptionPane,
        // including those during startUp, get this frame as parent.
        TestableJOptionPane.setDefaultParentFrame(frame);
        
        RemotePluginFacade.getInstance().setAppFrame(frame);

        // Registers the GUI manager as a configuration listener; configurationManager must already
        // be set.
        initGuiManager();

        // Needs the frame's application panel, so it must follow frame creation. startUp uses the
        // handler in ensureValidUserLevel, so createGUI has to run before startUp.
        initInvalidDongleConnectionHandler(frame);

        // Show frame
        EventQueue.invokeLater(() -> frame.setVisible(true));

        // Runs on the calling thread while the frame becomes visible asynchronously on the event
        // thread.
        getApplicationPanel().getMainTabbedController().getBikeConfigTab().getController().oemSetCursorToBikeId();

        LOGGER.info("Application GUI created");

        // Set last, after the panels and handlers are built, so the dongle manager sees the GUI as
        // ready only once construction is complete.
        dongleMonitor.setGuiInitialized(true);
    }

    private void initInvalidDongleConnectionHandler(ApplicationFrame frame) {
        invalidDongleConnectionHandler =
                new InvalidDongleConnectionHandler(RemotePluginFacade.getInstance(), frame, applicationController, getApplicationPanel().getMainTabbedController());
        // From here on, dongle connection events reach the handler.
        boschDongleConnectionDetector.registerForEvents(invalidDongleConnectionHandler);
    }

    public void startUp() throws ConfigurationNotFoundException, InterruptedException {
        LOGGER.info("Start up application...");

        // While the user level is still unknown, the current dongle state is fired before the
        // blocking waits below.
        if (rightsManager.getUserLevel() == UserLevel.UNKNOWN) {
            dongleMonitor.fireInitialState();
        }

        LOGGER.info("Start up: Waiting for dongle connected...");
        // The start-up thread blocks twice in sequence: first until the dongle is initialized,
        // then until its rights are set.
        waitForDongleConnection();

        LOGGER.info("Start up: Waiting for dongle rights set...");
        rightsManager.waitForRightsInitialized();
        LOGGER.info("Start up: dongle UserLevel: {}", rightsManager.getUserLevel());

        // A missing or unknown level after the waits is handed to the invalid-dongle handler,
        // which exists only after createGUI.
        ensureValidUserLevel();

        // Skipped during a remote session. For OEM users, a log whose start check returns true is
        // saved to file at once.
        if (!remSessionActive && rightsManager.isUserInLevel(UserLevel.OEM)) {
            if (manufacturingLog != null && manufacturingLog.checkOnStart()) {
                ManufactureLogGuiController manufactureLogGuiController = new ManufactureLogGuiController(manufacturingLog);
                manufactureLogGuiController.saveManufactureLogToFileForced();
            }
        }

        // The update check blocks start-up until it finishes; it is skipped during a remote
        // session.
        if (!remSessionActive && rightsManager.isUserInLevel(UserLevel.IBD)) {
            checkForSoftwareUpdate();
        }

        // Inactivity detection starts only after the checks above, and connection-state detection
        // begins last.
        createInactivityDetectorInstance();
        startDetectingInactivity();

        ecuConnectionStateHandler.startConnectionStateDetection();
        
        LOGGER.info("Application start up finished. DiagnosticTool is ready to use.");
    }

    private void ensureValidUserLevel() {
        // Null and UNKNOWN are treated alike; the handler is called with true.
        if (rightsManager.getUserLevel() == null || rightsManager.getUserLevel() == UserLevel.UNKNOWN) {
            invalidDongleConnectionHandler.handleInvalidDongleConnection(true);
        }
    }

    private void checkForSoftwareUpdate() throws InterruptedException {
        final SoftwareUpdate swUpdate = new SoftwareUpdate(this, new UpdateServerConnection());

        // The check runs on its own single-thread executor, but task.get() below waits for it, so
        // the caller still blocks until the check ends.
        FutureTask<Boolean> task = new FutureTask<>(() -> {
            swUpdate.checkForSoftwareUpdate(ConfigUtil.getFullVersion().toString());
            return true;
        });

        ExecutorService scheduler = Executors.newSingleThreadExecutor();
        scheduler.submit(task);
        // shutdown lets the worker thread end after this single task instead of keeping the
        // executor alive.
        scheduler.shutdown();

        try {
            // Failures inside the check arrive as ExecutionException and are only logged, so
            // start-up continues. An interruption is logged and rethrown to startUp's caller.
            task.get();
        } catch (ExecutionException ex) {
            LOGGER.error("Failed to check for or download software update", ex);
        } catch (InterruptedException ex) {
            LOGGER.error("Thread interrupted on software update", ex);
            throw ex;
        }
    }

    private void initDataMining() {
        // Created only when enabled; otherwise the field stays null and the forwarding methods
        // skip it.
        if (DataMining.isDataMiningEnabled()) {
            dataMining = new DataMining(configurationManager, communicationManager, rightsManager, bctEventHandler,
                    new UpdateServerConnection(), ConfigUtil.getDisplayVersion());
        } else {
            LOGGER.info("DataMining disabled");
        }
    }

    /**
     * Initializes the GuiManager.
     */
    private void initGuiManager() {
        configurationManager.addListener(GuiManagerImpl.getInstance());
    }

    private void initStandbyDetector(ApplicationController appController) {
        final int gracePeriod = determineStandbyDetectionGracePeriod();
        // The detector is held only in this local variable. Its thread runs at maximum priority
        // under the name pattern standby-detector-%d, and the subscribed listener restarts the
        // application through the controller.
        final StandbyDetector standbyDetector = new StandbyDetectorImpl(UtilsFactory.get().timeProvider(), Executors
                .newSingleThreadScheduledExecutor(new BasicThreadFactory.Builder().namingPattern("standby-detector-%d").priority(Thread.MAX_PRIORITY).build()),
                gracePeriod);
        standbyDetector.subscribe(new RestartApplicationStandbyListener(appController));
    }

    /**
     * Reads the grace period in milliseconds from internal settings, falling back to 5000 ms when
     * the key is missing.
     */
    private int determineStandbyDetectionGracePeriod() {
        final int gracePeriod;
        try {
            gracePeriod = SettingsProxy.getInstance().getInternalSettings().getInteger("com.valsato.standbydetector.graceperiod");
        } catch (ConfigurationNotFoundException ex) {
            LOGGER.error("'com.valsato.standbydetector.graceperiod' missing in internal settings, set default {}ms",
                    DEFAULT_STANDBY_DETECTION_INTERVAL_MS, ex);
            return DEFAULT_STANDBY_DETECTION_INTERVAL_MS;
        }
        return gracePeriod;
    }

    private void initStandbyPrevention() {
        final int gracePeriod = determineStandbyPreventionGracePeriod();
        MouseInterface mouseInterface;
        try {
            // Without a mouse interface the prevention service is not created at all; the method
            // returns early and the rest of initialize() still runs.
            mouseInterface = UtilsFactory.get().mouseInterface();
        } catch (AWTException e) {
            LOGGER.error("Failed to instantiate mouse interface, StandbyPreventionService will not be started", e);
            return;
        }
        // The grace period comes from determineStandbyPreventionGracePeriod, which is 60000 ms
        // when the setting is missing.
        new StandbyPreventionService(Executors.newSingleThreadScheduledExecutor(new BasicThreadFactory.Builder().namingPattern("Standby-Prevention-Thread-%d").build()),
                mouseInterface, RemotePluginFacade.getInstance(), gracePeriod);
    }

    /**
     * Same fallback pattern as determineStandbyDetectionGracePeriod, but defaulting to 60000 ms.
     */
    private int determineStandbyPreventionGracePeriod() {
        final int gracePeriod;
        try {
            gracePeriod = SettingsProxy.getInstance().getInternalSettings().getInteger("com.valsato.beds.service.standbyprevention");
        } catch (ConfigurationNotFoundException ex) {
            LOGGER.error("'com.valsato.beds.service.standbyprevention' missing in internal settings, set default {}ms",
                    DEFAULT_STANDBY_PREVENTION_INTERVAL_MS, ex);
            return DEFAULT_STANDBY_PREVENTION_INTERVAL_MS;
        }
        return gracePeriod;
    }

    /**
     * Inits the container downloader which downloads available software updates to a preliminary folder in the background.
     */
    private void initPreliminaryContainerDownloader() {
        // Requires configurationManager to hold a bike identification; it is read here and again
        // on the next line.
        final FirmwareUpdate fwUpdate =
                new FirmwareUpdate(this, configurationManager.getBikeIdentification(), bctEventHandler);

        final BikeIdentification bikeIdentification = configurationManager.getBikeIdentification();
        // The created downloader is not stored in this class.
        PreliminaryContainerDownloaderFactory.createPreliminaryContainerDownloader(
                configurationManager.getContainerConfiguration().getContainerController(), bikeIdentification, ConfigUtil.getDisplayVersion(),
                bikeIdentification.getSystemType());

        // Constructed with the firmware updater built above and not kept in a field.
        new FirmwareUpdatesManager(rightsManager, fwUpdate, configurationManager);
    }

    /**
     * Quits the application, optionally after asking the user for confirmation.
     */
    public void quit(int exitCode, boolean confirmationDialog) {

        // The texts are read even when no dialog will be shown.
        String msg = EBikeApplication.BUNDLE.getString("EBikeApplication.quit.optionPane.message");
        String title = EBikeApplication.BUNDLE.getString("EBikeApplication.quit.optionPane.title");
        int answer;

        if (confirmationDialog) {
            answer = TestableJOptionPane.showConfirmDialog(msg, title, JOptionPane.YES_NO_OPTION);
        } else {
            // Without confirmation, quitting proceeds as if the user had answered yes.
            answer = JOptionPane.YES_OPTION;
        }

        if (answer == JOptionPane.YES_OPTION) {
            LOGGER.info("quit(): User quitting the application.");
            try {
                ManufactureLogGuiController manufactureLogGuiController = new ManufactureLogGuiController(manufacturingLog);
                // Only OEM users with a configured log are asked to save. If saving on exit
                // returns false, quitting is abandoned and the application stays open.
                if (manufacturingLog != null && rightsManager.isUserInLevel(UserLevel.OEM)) {
                    if (!manufactureLogGuiController.saveOnExit()) {
                        return;
                    }
                }
            } catch (ConfigurationNotFoundException e) {
                // A configuration error while saving also aborts quitting.
                LOGGER.error("Unable to save manufacture log", e);
                return;
            }

            // Shutdown runs in this order: notify data mining, suspend connection-state detection,
            // start the system default session, save the window geometry while the frame still
            // exists, dispose the frame, then exit through the controller.
            if (dataMining != null) {
                dataMining.onApplicationClosed();
            }
            ecuConnectionStateHandler.suspendConnectionStateDetection(true);

            communicationManager.startSystemDefaultSession();

            frame.saveWindowPositionAndSize();

            frame.dispose();
            applicationController.exit();
        }
    }

    /**
     * Calls multiple methods to clean up gui components and clear currently selected configurations and file-paths
     * 
     * used to reset application while staying active and logged in.
     */
    public void resetGui() {
        // Clears the container before the configuration, then resets the GUI manager; nothing here
        // touches rights, dongle state or running services.
        configurationManager.clearContainer();
        configurationManager.clearConfiguration();
        GuiManagerImpl.getInstance().reset();

    }

    @Override
    public void showStatusInfo(String text) {
        // Before createGUI, or while the frame has no application panel, the message is dropped.
        EBikeApplicationPanel appPanel = frame == null ? null : frame.getApplicationPanel();

        if (appPanel != null) {
            appPanel.geteBikeStatus().showInfo(text);
        }
    }

    @Override
    public void showStatusInfo(String text, int tab) {
        // Same null handling as the single-argument variant; tab is passed through unchanged.
        EBikeApplicationPanel appPanel = frame == null ? null : frame.getApplicationPanel();

        if (appPanel != null) {
            appPanel.geteBikeStatus().showInfo(text, tab);
        }
    }

    @Override
    public void showStatusError(String text) {
        EBikeApplicationPanel appPanel = frame == null ? null : frame.getApplicationPanel();

        if (appPanel != null) {
            appPanel.geteBikeStatus().showError(text);
        }
    }

    @Override
    public void showStatusError(String text, int tab) {
        EBikeApplicationPanel appPanel = frame == null ? null : frame.getApplicationPanel();

        // Unlike the other status methods, this one also checks that the status component exists.
        if (appPanel != null && appPanel.geteBikeStatus() != null) {
            appPanel.geteBikeStatus().showError(text, tab);
        }
    }

    @Override
    public void showStatusWarning(String text, int time) {
        // time is passed through to the status component unchanged.
        EBikeApplicationPanel appPanel = frame == null ? null : frame.getApplicationPanel();

        if (appPanel != null) {
            appPanel.geteBikeStatus().showWarning(text, time);
        }
    }

    /**
     * Called when the user changes the current tab.
     * 
     * @param tabindex
     *            the index of the current active tab
     */
    public void onTabChanged(int tabindex) {
        // Needs the frame to exist; forwards the new tab index so the status component selects the
        // matching panel.
        if (frame.getApplicationPanel() != null) {
            frame.getApplicationPanel().geteBikeStatus().selectPanel(tabindex);
        }
    }

    public ApplicationFrame getFrame() {
        return frame;
    }

    @Override
    public void onClientIDChanged(String clientId) {
        // nothing to do
    }

    @Override
    public void onConnectionStateChanged(boolean established, String serverId) {
        if (established) { // not established happens in onSessionStateChanged()
            // start remote token thread
            if (remoteTokenThread == null) {
            	
            	ScheduledThreadPoolExecutor excecuterService = new ScheduledThreadPoolExecutor(1, new BasicThreadFactory.Builder().namingPattern("RemoteTokenThread-%d").build());
            	remoteTokenThread = new RemoteTokenThread(rightsManager, excecuterService, RemotePluginFacade.getInstance(), TokenPluginProxy::getInstance);
            }
            // start is called on every established connection, including reconnections after an
            // earlier stop.
            remoteTokenThread.start();
        }
    }

    @Override
    public void onSessionStateChanged(boolean established, String peerId) {
        // This flag drives isRemoteSessionActive and the remote-session checks in startUp.
        remSessionActive = established;
        // Only the end of a session stops the token thread; the instance is kept for the next
        // connection.
        if (!established && remoteTokenThread != null)
            remoteTokenThread.stop();
    }

    /**
     * Handles start and stopping of the charging bike dialog.
     * displays information, when the microcontroller, from which the software would be flashed, is switched into a detached charging state and thus, can not communicated.
     * 
     * @param event
     *            the charging state event
     */
    @Override
    public void onConnectedBikeChargingStateChanges(ChargingStateEvent event) {

        // START_CHARGING opens a dialog only when none is open. STOP_CHARGING disposes it and
        // clears the field so a later start can show a new one; other states are ignored. Example:
        // the events START, START, STOP show one dialog and close it once.
        switch (event.getState()) {
            case START_CHARGING:
                if (chargingDialog == null) {
                    chargingDialog = new EBikeChargingDialog(frame, event.getMessage());
                    chargingDialog.setName("dlgCharging");
                    chargingDialog.showDialog();
                }
                break;
            case STOP_CHARGING:
                if (chargingDialog != null) {
                    chargingDialog.disposeDialog();
                    chargingDialog = null;
                }
                break;
            default:
                break;
        }
    }

    public EBikeApplicationPanel getApplicationPanel() {
        // Throws NullPointerException before createGUI, since frame is still null.
        return frame.getApplicationPanel();
    }

    public void setDongleMonitor(DongleManager dongleMonitor) {
        this.dongleMonitor = dongleMonitor;
    }

    public void setDefaultDongleStateListener(DefaultDongleStateListener defaultDongleStateListener) {
        this.defaultDongleStateListener = defaultDongleStateListener;
    }

    public DefaultDongleStateListener getDefaultDongleStateListener() {
        return defaultDongleStateListener;
    }

    public void setCommunicationManager(CommunicationManager communicationManager) {
        this.communicationManager = communicationManager;
    }

    public CommunicationManager getCommunicationManager() {
        return communicationManager;
    }

    public void setEcuConnectionStateHandler(EcuConnectionStateHandler ecuConnectionStateHandler) {
        this.ecuConnectionStateHandler = ecuConnectionStateHandler;
    }

    public EcuConnectionStateHandler getEcuConnectionStateHandler() {
        return ecuConnectionStateHandler;
    }

    public void setBctEventHandler(BctEventHandler bctEventHandler) {
        this.bctEventHandler = bctEventHandler;
    }

    public BctEventHandler getBctEventHandler() {
        return bctEventHandler;
    }

    public void setConfigurationManager(ConfigurationManager configurationManager) {
        this.configurationManager = configurationManager;
    }

    public ConfigurationManager getConfigurationManager() {
        return configurationManager;
    }

    public EBikeHeaderPanelController getHeaderPanelController() {
        // Like getApplicationPanel, this needs createGUI to have run.
        return frame.getApplicationPanel().getHeaderPanelController();
    }

    public ManufacturingLog getManufacturingLog() {
        return manufacturingLog;
    }

	public void oBctMeasurementStart() {
		// Forwards the start of a measurement only when data mining is enabled.
		if (this.dataMining != null) {
			this.dataMining.onBctMeasurementStart();
		}
	}
}
