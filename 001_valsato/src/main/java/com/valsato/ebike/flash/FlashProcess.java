/*
 * Runs a complete firmware flash of the connected bike as one queued task. Preconditions come
 * first: the HMI reset must be confirmed if it was requested, and the tool version must meet what
 * the container requires. Then a SystemFlashProcedureImpl, created fresh for each run, flashes the
 * ECUs while a new FlashProgressDialog and the header panel listen for progress events. On
 * success, and only if the user level has not changed meanwhile, OEM parameters and then
 * configuration data are written. onFlashProcessFinished then reports the FlashResult, shows
 * dialogs on the Swing event thread and restores timeouts, detection and process flags.
 * flashPlugin, flashProgressDialog and transferCffDirectly are set per run, so
 * initializeFlashProcess must run before any step that uses them.
 */
package com.valsato.ebike.flash;

import com.valsato.beds.gui.configtab.bike.container.ContainerFileSelectionPanelController;
import com.valsato.beds.gui.dialogs.appversioncheck.AppVersionCheckDialog;
import com.valsato.beds.gui.dialogs.appversioncheck.AppVersionCheckDialogController;
import com.valsato.beds.manufacturelog.api.ManufacturingLog;
import com.valsato.beds.service.communication.api.CommunicationManager;
import com.valsato.beds.service.communication.api.SecurityAccessFailurePopupHandler;
import com.valsato.beds.service.communication.impl.SecurityAccessFailurePopupHandlerFactory;
import com.valsato.beds.service.configuration.ConfigurationManager;
import com.valsato.beds.service.configuration.impl.BikeConfigurationData;
import com.valsato.beds.service.ecu.api.Hmi;
import com.valsato.beds.service.ecuconnectionstate.api.EcuConnectionStateHandler;
import com.valsato.beds.service.ecuflash.api.FlashProcedure;
import com.valsato.beds.service.ecuflash.api.SystemFlashProcedure;
import com.valsato.beds.service.ecuflash.impl.BaseFlashProcedure;
import com.valsato.beds.service.ecuflash.impl.FlashError;
import com.valsato.beds.service.ecuflash.impl.FlashResult;
import com.valsato.beds.service.ecuflash.impl.FlashResultLogger;
import com.valsato.beds.service.ecuflash.impl.FlashStatistic;
import com.valsato.beds.service.ecuflash.impl.SystemFlashProcedureImpl;
import com.valsato.beds.service.flashcontainer.api.BoschContainerController;
import com.valsato.beds.service.rightsmanager.api.RightsManager;
import com.valsato.beds.service.rightsmanager.api.UserLevel;
import com.valsato.beds.service.taskqueue.api.TaskQueue;
import com.valsato.beds.service.taskqueue.api.TaskType;
import com.valsato.beds.service.taskqueue.impl.TaskQueueFactory;
import com.valsato.beds.settings.SettingsProxy;
import com.valsato.dart2.bosch.applicationprocess.ApplicationProcessManager;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.dart2.framework.plugins.exceptions.ConfigurationNotFoundException;
import com.valsato.dart2.framework.util.Version;
import com.valsato.diagserver.bosch.impl.BoschServer;
import com.valsato.ebike.common.configuration.BikeIdentification;
import com.valsato.ebike.common.configuration.ComplexResponse;
import com.valsato.ebike.common.configuration.ComponentType;
import com.valsato.ebike.common.configuration.Constants;
import com.valsato.ebike.common.configuration.DuIdentification;
import com.valsato.ebike.common.configuration.EcuIdentification;
import com.valsato.ebike.common.configuration.HmiIdentification;
import com.valsato.ebike.gui.EBikeApplication;
import com.valsato.ebike.gui.testinterface.TestableJOptionPane;
import com.valsato.ebike.utils.ConfigUtil;

import java.awt.EventQueue;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import javax.swing.JOptionPane;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is responsible for handling the whole flashing process, including
 * flashing components and also writing OEM and configuration parameters.
 *
 */

public class FlashProcess {

    private static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();
    private static final Logger LOGGER = LoggerFactory.getLogger(FlashProcess.class);
    /**
     * Both texts are resolved once when the class loads and are shared by the BCT, default and
     * programming-error dialogs, so a bundle change needs a restart to show up here.
     */
    private static final String FLASH_PROGRAMMING_ERROR_DIALOG_TITLE = BUNDLE.getString("EBikeFlashProgressBar.flashError.optionPane.title");
    private static final String FLASH_PROGRAMMING_ERROR_STATUS = BUNDLE.getString("EBikeStatus.FLASHING_FAILED");
    /**
     * writeConfigParameters sets the bar to this value before the blocking write, then moves it to
     * 100 on success or 0 on failure.
     */
    private static final int PROGRESS_SIM_START = 8; // initial value of the bike config progress bar

    private final CommunicationManager communicationManager;
    private final EcuConnectionStateHandler ecuConnectionStateHandler;
    private final ConfigurationManager configurationManager;
    private final SecurityAccessFailurePopupHandler securityAccessFailurePopupHandler;
    private final BikeIdentification bikeIdentification;
    private final EBikeApplication ebikeApplication;
    /**
     * Snapshot of the rights level taken at construction. flashFirmwareDelegated compares it with
     * the current level after flashing, and it also selects the OEM manufacture-log flag, the map
     * check and the error message variant.
     */
    private final UserLevel userLevel;
    private final BikeConfigurationData configurationData;
    private final BoschContainerController containerController;
    private final RightsManager rightsManager;

    /**
     * Null until initializeFlashProcess runs and replaced on every run, so any method that reads
     * it, such as writeOemParameters, may only be called after flashing has started.
     */
    private SystemFlashProcedure flashPlugin;
    /**
     * Created per run in initializeFlashProcess and used until waitForFlashDialogClosed closes it
     * or waits on its done button.
     */
    private FlashProgressDialog flashProgressDialog;
    private final FlashResultLogger flashResultLogger = new FlashResultLogger();
    /**
     * Copied from the flashFirmware argument at the start of each run; read later by
     * onFlashProcessFinished and getDefaultErrorText, so it stays meaningful only for the run in
     * progress.
     */
    private boolean transferCffDirectly;

    /**
     * Creates a new instance of {@link FlashProcess}.
     *
     * @param configuration - Bike configuration
     * @param rightsManager - RightsManager instance
     */
    public FlashProcess(EBikeApplication eBikeApplication, BikeConfigurationData configuration, RightsManager rightsManager) {
        // All collaborators are taken from the application once. The bikeIdentification reference
        // is kept, so later reads see whatever values that object holds at the time of reading.
        ebikeApplication = eBikeApplication;
        this.configurationManager = eBikeApplication.getConfigurationManager();
        this.bikeIdentification = configurationManager.getBikeIdentification();
        this.containerController = configurationManager.getContainerConfiguration().getContainerController();
        this.communicationManager = eBikeApplication.getCommunicationManager();
        this.ecuConnectionStateHandler = eBikeApplication.getEcuConnectionStateHandler();
        // The handler is used only for the SECURITY_ACCESS_FAILED branch of showFlashErrorDialog.
        this.securityAccessFailurePopupHandler = SecurityAccessFailurePopupHandlerFactory.createInstance(rightsManager);
        this.rightsManager = rightsManager;
        this.configurationData = configuration;
        // Stored here and never refreshed, which is what lets a change of login during flashing be
        // detected.
        this.userLevel = rightsManager.getUserLevel();
    }

    /**
     * Runs complete bike firmware update. In oeder to add Flash-Task to TaskQueue and return immediately
     * this method decorates method flashFirmwareDelegated() and adds it. Also there
     * is a check wether Flash-Task is already inside the queue, otherwise flashing could be started multiple
     * times. Such case could lead to overlapping dialogs.
     *
     * @param forceFlash false - perform the flashing regular way
     *                   true - perform the flashing with strict flashing order and ignoring
     *                   the result of preconditions-checks
     * @param transferDirectly decision whether or not container file system is needed after flash process finished
     * @param isHmiResetCheckboxTickedOnGui true = the 'HMI Reset'-checkbox is ticked on the Flash GUI, false = it's unchecked
     * @param autoCloseProgressDialog true when flash progress dialog should be closed automatically after successful flash
     */
    public void flashFirmware(boolean forceFlash, boolean transferDirectly, boolean isHmiResetCheckboxTickedOnGui, boolean autoCloseProgressDialog) {
        // The queue is a shared singleton, so the guard below also sees flashing tasks added by
        // other callers.
        TaskQueue taskQueue = TaskQueueFactory.getInstance();
        // Both the running and the queued state are checked. A second call while a flash is
        // pending or active is dropped with no log and no feedback.
        if (!taskQueue.isTypeRunning(TaskType.FLASHING) && !taskQueue.isTypeQueued(TaskType.FLASHING)) {

            // The lambda captures the four flags and the work runs later on the queue, so this
            // method returns at once and every dialog below is driven from the queue's thread.
            taskQueue.add(TaskType.FLASHING, () -> flashFirmwareDelegated(
                    forceFlash, transferDirectly, isHmiResetCheckboxTickedOnGui, autoCloseProgressDialog));
        }
    }

    /**
     * Runs complete bike firmware update.
     *
     * @param forceFlash false - perform the flashing regular way
     *                   true - perform the flashing with strict flashing order and ignoring
     *                   the result of preconditions-checks
     * @param transferDirectly decision whether or not container file system is needed after flash process finished
     * @param isHmiResetCheckboxTickedOnGui true = the 'HMI Reset'-checkbox is ticked on the Flash GUI, false = it's unchecked
     * @param autoCloseProgressDialog true when flash progress dialog should be closed automatically after successful flash
     */
    private void flashFirmwareDelegated(boolean forceFlash, boolean transferDirectly, boolean isHmiResetCheckboxTickedOnGui,
            boolean autoCloseProgressDialog) {
        // Kept in a field because the finishing and error-text code reads it after the arguments
        // are out of scope.
        transferCffDirectly = transferDirectly;
        LOGGER.info("Flash process started ...");

        // The checks may show modal dialogs. On failure nothing has been suspended or created yet,
        // so only the application process flags need clearing before returning.
        if (!checkPreconditions(isHmiResetCheckboxTickedOnGui)) {
            LOGGER.error("Flash preconditions not fulfilled. Flash process cancelled.");
            // reset the flag of the process on the ApplicationProcessManager
            resetFlashApplicationState();
            return;
        }

        // needed at later point since the
        // bikeIdentification gets updated during flash process
        final boolean buiStandalone = this.bikeIdentification.isHmiStandalone();

        // Raises the CAN read timeout for the flash. resetUserDefinedCanTimeout undoes it only at
        // the end of onFlashProcessFinished.
        setUserDefinedCanTimeout();
        initializeFlashProcess(forceFlash); // creates flashing components and plug-in
        // Blocks until every ECU has been handled. The returned FlashResult collects the OEM and
        // config flags below and then drives all reporting.
        FlashResult flashResult = flashPlugin.flashFirmwareToEcus(isHmiResetCheckboxTickedOnGui);

        if (flashResult.isSuccessful()) {
            // The level is read again because a login change while flashing would mean the
            // parameters would be written with rights different from those the run started with.
            UserLevel currentUserLevel = this.rightsManager.getUserLevel();
            if (this.userLevel == currentUserLevel) {
                // write OEM parameters
                if (isWriteOemParameterConditionFulfilled()) {
                    // ECUs are in application mode, then write the OEM parameters
                    writeOemParametersDelegate(flashResult);

                } else {
                    // The OEM bar is still set to 100 so that a skipped step looks finished rather
                    // than stalled.
                    LOGGER.info("OEM Parameter conditions weren't fulfilled");
                    this.flashProgressDialog.setProgressBarAppParamValue(100);
                }

                // write configuration data
                if (isWriteConfigConditionFulfilled()) {
                    // The config flag is only set when the condition holds; otherwise it stays as
                    // the flash procedure returned it.
                    flashResult.setConfigParamsWritten(writeConfigParameters());
                }
            } else {
                LOGGER.error("User level changed from {} to {} during firmware update. Writing of configuration parameters is not possible!", userLevel, currentUserLevel);
                // In BCT or BCS sessions no parameters are written anyway, so the flags are left
                // untouched there.
                if (!isBctOrBcsFlashSession()) {
                    flashResult.setOemParamsWritten(false);
                    flashResult.setConfigParamsWritten(false);
                }
            }
        }

        // Reached for every run that passed the preconditions, whether the flash succeeded or not,
        // so the cleanup inside always runs.
        onFlashProcessFinished(flashResult, autoCloseProgressDialog, buiStandalone);
        boolean successful = flashResult.isSuccessful();
        LOGGER.info("Flash process finished with result successful={}", successful);
    }

    /**
     * Records the write result in flashResult and then reads the failure flag back to set the OEM
     * bar to 0 or 100.
     */
    private void writeOemParametersDelegate(FlashResult flashResult) {
        flashResult.setOemParamsWritten(writeOemParameters());
        if (flashResult.isWriteOemParametersFailed()) {
            LOGGER.info("Error writing OEM parameters");
            flashProgressDialog.setProgressBarAppParamValue(0);
        } else {
            LOGGER.info("OEM parameters have been written successfully");
            flashProgressDialog.setProgressBarAppParamValue(100);
        }
    }

    private void setUserDefinedCanTimeout() {
        // The global setting "flashCanDeviceTimeout" falls back to 200 when it is absent. The
        // value goes straight to the server singleton, so it affects all CAN reads during the run.
        int flashCanDeviceTimeout = SettingsProxy.getInstance().getGlobalSettingsNoException()
                .getInteger("flashCanDeviceTimeout", 200);
        BoschServer.getInstance().setUserdefinedCanReadTimeout(flashCanDeviceTimeout);
    }

    private void resetUserDefinedCanTimeout() {
        // 0 is written back after every finished run, so a value from one flash never carries over
        // to normal diagnostics.
        BoschServer.getInstance().setUserdefinedCanReadTimeout(0);
    }

    /**
     * Order matters here. Result dialogs are queued before waitForFlashDialogClosed blocks, and
     * the timeout, connection detection and process flags are restored only after the progress
     * dialog is done.
     */
    private void onFlashProcessFinished(FlashResult flashResult, boolean autoCloseProgressDialog, boolean buiStandalone) {
        LOGGER.info("Flash process finished with result {}", flashResult);
        // This runs after the flash while the DU may still be reachable; it compares the
        // application id read from the DU with the stored one.
        clearDriveUnitStatisticsOnApplicationIdChange();
        communicationManager.clearSystemErrorMemory();
        addFlashRunToManufactureLog(flashResult, buiStandalone);
        // Clears the flag set in initializeFlashProcess, on success and on failure alike.
        ebikeApplication.setRemoteFlashActive(false);
        checkFlashResult(flashResult);
        flashResultLogger.logFlashResult(flashResult);
        ebikeApplication.onFlashUpdateFinished(flashResult);
        // An ABS that is still connected gets its default session started again after flashing.
        if (bikeIdentification.isAbsConnected()) {
            communicationManager.getAbsCom().startDefaultSession(false);
        }
        // Unless auto-close was requested, the queue thread blocks here until the done button call
        // returns, and every reset below waits for it.
        waitForFlashDialogClosed(autoCloseProgressDialog);
        resetUserDefinedCanTimeout();
        resetHmiFactoryResetCheckbox();

        ContainerFileSelectionPanelController containerFileSelectionPanelController = ebikeApplication.getApplicationPanel()
                .getMainTabbedController().getBikeConfigTab().getController().getContainerFileSelectionPanelController();
        // Short-circuit rule: saveReplyCffContainer is only called when the flash failed. For
        // example, if transfer is chosen, the flash failed and the save returns non-null, the
        // container is kept; if the save returns null, it is cleared, just as after a success.
        if (transferCffDirectly && (flashResult.isSuccessful() || null == containerFileSelectionPanelController.saveReplyCffContainer(
                containerFileSelectionPanelController.getLoadedCffFile().getAbsolutePath()))) {
            /*
             * clear container state in order to also clear the button text in the main window in case the flash was successful. In
             * case the user declined the file system creation or it was not successful, the SW should be able to recognize these
             * and display the appropriate buttons.
             */
            configurationManager.clearContainer();
        }

        // Resumes the detection that initializeFlashProcess suspended, passing whether a BCS is
        // connected.
        ecuConnectionStateHandler.resumeConnectionStateDetection(true, bikeIdentification.isBcsConnected());
        ebikeApplication.startDetectingInactivity();
        // Clears both process flags, so a new flash can be started and the write-config condition
        // no longer sees the direct flash.
        resetFlashApplicationState();
        LOGGER.info("FlashProcess completely finsihed"); // only needed as save point to LOG
    }

    /**
     * Runs after every finished run, so a factory reset has to be enabled again for the next
     * flash.
     */
    private void resetHmiFactoryResetCheckbox() {
        // to prevent accidentally factory reset by forgotten flash
        configurationManager.setBuiResetEnabled(false);
    }

    private void waitForFlashDialogClosed(boolean autoCloseProgressDialog) {
        // With auto-close the close is only posted to the event thread and the caller continues at
        // once; otherwise invokeAndWait holds this thread until setDoneButtonVisibleAndWait
        // returns.
        if (autoCloseProgressDialog) {
            EventQueue.invokeLater(() -> this.flashProgressDialog.close());
        } else {
            try {
                EventQueue.invokeAndWait(() -> this.flashProgressDialog.setDoneButtonVisibleAndWait());
                LOGGER.debug("Flash progress dialog closed.");
            } catch (InvocationTargetException ex) {
                LOGGER.error("Failed to display done button on flash progress dialog", ex);
            } catch (InterruptedException ignore) {
                // The interrupt flag is restored so code further up the queue thread can still see
                // that the thread was interrupted.
                Thread.currentThread().interrupt();
                LOGGER.error("Error in thread. This thread was interrupted. Failed to display done button on flash progress dialog");
            }
        }
    }

    /**
     * BCT and BCS sessions are never written to the manufacture log. buiStandalone comes from
     * before flashing, because bikeIdentification may have changed since then.
     */
    private void addFlashRunToManufactureLog(FlashResult flashResult, boolean buiStandalone) {

        if (!isBctOrBcsFlashSession()) {
            ManufacturingLog manufacturingLog = ebikeApplication.getManufacturingLog();

            if (null != manufacturingLog) {
                ManufacturingLog.FlashSubject flashSubject;

                if (buiStandalone) {
                    flashSubject = ManufacturingLog.FlashSubject.STANDALONE;
                } else {
                    flashSubject = ManufacturingLog.FlashSubject.FULL;
                }

                // The record holds whether a remote session is active, whether the user is OEM,
                // STANDALONE or FULL, and the overall flash success.
                manufacturingLog.writeManufactureLog(
                        ebikeApplication.isRemoteSessionActive(),
                        this.userLevel == UserLevel.OEM,
                        flashSubject,
                        flashResult.isSuccessful());

            } else {
                LOGGER.error("Manufacture log instance is 'null'");
            }
        }

    }

    /**
     * Checks if preconditions are fulfilled in order to start ECU flash process.
     * Implemented checks are following:
     * - Has the HMI reset been confirmed (if requested)?
     * - Is PC Tool up to date?
     *
     * @param isHmiResetCheckboxTickedOnGui true = the 'HMI Reset'-checkbox is ticked on the Flash GUI, false = it's unchecked
     * @return true if all preconditions are fulfilled and <br/>
     *         false otherwise.
     */
    private boolean checkPreconditions(boolean isHmiResetCheckboxTickedOnGui) {
        LOGGER.info("Checking flash preconditions ...");
        // Both checks are always evaluated before the && below, so the tool-version popup can
        // still appear even when the reset confirmation was declined.
        boolean isHmiResetAccepted = determineActualHmiFactoryResetState(isHmiResetCheckboxTickedOnGui);
        boolean isToolVersionSufficient = isToolVersionSufficient();

        return isHmiResetAccepted && isToolVersionSufficient;
    }

    /**
     * Determines the state of the factory reset of the BUI, BUI to reset to the factory reset state.
     * Either the 'HMI-Reset' checkbox is not ticked in the GUI or the user has accepted the confirm dialog for the HMI reset.
     *
     * @param isHmiResetCheckboxTickedOnGui true = the 'HMI Reset'-checkbox is ticked on the Flash GUI, false = it's unchecked
     * @return true  = if HMI-Reset checkbox not ticked or accepted confirm dialog. or
     *         false = if HMI-Reset checkbox ticked and if not accepted the confirm dialog
     */
    private boolean determineActualHmiFactoryResetState(boolean isHmiResetCheckboxTickedOnGui) {
        // An unticked box passes at once. A ticked box passes only when the confirm dialog from
        // the Cff2 details panel controller returns true.
        boolean buiResetOk = !isHmiResetCheckboxTickedOnGui;
        if (isHmiResetCheckboxTickedOnGui) {
            if (this.ebikeApplication.getApplicationPanel().getMainTabbedController().getBikeConfigTabController().getCff2DetailsPanelController()
                    .confirmBuiReset()) {
                buiResetOk = true;
            }
        }
        return buiResetOk;
    }

    /**
     * The map check passes when the installed version compares greater than or equal to the
     * required one; for example, installed 2.1 against required 2.0 passes.
     */
    private boolean isNyonMapsUpToDate() {

        try {
            Hmi hmiCom = this.communicationManager.getHmiCom();
            Version requiredMapSwVersion = hmiCom.readSoftwareVersionMapRequired().getVersion();
            Version curMapVersion = hmiCom.readSoftwareVersionMapInstalled().getVersion();
            return curMapVersion.compareTo(requiredMapSwVersion) >= 0;
        } catch (ComplexResponse.DataAccessException ex) {
            LOGGER.error("Received map version is empty or null (see previous communication log for details)", ex);
            // When a version cannot be read, the check counts as passed, so checkOnSuccess shows
            // no map dialog.
            return true;
        }
    }

    /**
     * Both flash process flags are cleared regardless of which one started this run.
     */
    private void resetFlashApplicationState() {
        ApplicationProcessManager.getInstance().setProcessState(ApplicationProcessManager.ApplicationProcess.FLASH_EBIKE, false);
        ApplicationProcessManager.getInstance().setProcessState(ApplicationProcessManager.ApplicationProcess.FLASH_EBIKE_DIRECT, false);
    }

    private void initializeFlashProcess(boolean forceFlash) {
        LOGGER.info("Initialize flash process ...");
        // Marks the flash as active and stops connection and inactivity detection;
        // onFlashProcessFinished reverses all three.
        ebikeApplication.setRemoteFlashActive(true);
        ecuConnectionStateHandler.suspendConnectionStateDetection(true);
        ebikeApplication.stopDetectingInactivity();
        // A new dialog for every run, parented to the default frame.
        this.flashProgressDialog = new FlashProgressDialog(TestableJOptionPane.getDefaultParentFrame());
        // The procedure is built from the level snapshot, not the current level, along with the
        // forceFlash choice and the container configuration.
        this.flashPlugin = new SystemFlashProcedureImpl(this.communicationManager, this.bikeIdentification, this.containerController, this.userLevel,
                forceFlash, this.configurationManager.getContainerConfiguration());
        // Both listeners are registered before showProgressDialog and before flashing starts, so
        // they receive every progress event.
        this.flashPlugin.addFlashProgressEventListener(flashProgressDialog);
        this.flashPlugin.addFlashProgressEventListener(ebikeApplication.getHeaderPanelController());

        showProgressDialog();
    }

    private void showProgressDialog() {
        FlashProgressDialog.FlashProgressbarMode progressbarMode;

        // BCT is tested first, so if both BCT and BCS report connected, the dialog uses BCT_FLASH
        // mode.
        if (bikeIdentification.isBctConnected()) {
            progressbarMode = FlashProgressDialog.FlashProgressbarMode.BCT_FLASH;
        } else if (bikeIdentification.isBcsConnected()) {
            progressbarMode = FlashProgressDialog.FlashProgressbarMode.BCS_FLASH;
        } else {
            progressbarMode = FlashProgressDialog.FlashProgressbarMode.BIKE_FLASH;
        }

        LOGGER.debug("Show flash progress dialog");
        this.flashProgressDialog.showProgressBar(progressbarMode, this.bikeIdentification);
    }

    /**
     * Shows an error dialog with specific error message in the application interface.
     *
     * @param text The error message
     * @param title The title for the dialog
     */
    private void showErrorDialog(String text, String title) {
        // Posted with invokeLater, so callers continue at once and several error dialogs may be
        // queued in order.
        EventQueue.invokeLater(() -> TestableJOptionPane.showMessageDialog(text, title, JOptionPane.ERROR_MESSAGE));
    }

    /**
     * Checks wether running PC Tool version is OK to process flashing
     *
     * @return True if PC Tool version is at least the version required by the container, False otherwise
     */
    private boolean isToolVersionSufficient() {
        // If either version string is null, the method returns false at the end without a popup or
        // a log entry.
        String runningToolVerStr = ConfigUtil.getDisplayVersion();
        String requiredToolVerStr = containerController.getBoschContainerCommonInterface().getRequiredVciVersion();
        Version runningToolVer;
        Version requiredToolVer;

        if (runningToolVerStr != null && requiredToolVerStr != null) {
            try {
                runningToolVer = Version.parse(runningToolVerStr);
                requiredToolVer = Version.parse(requiredToolVerStr);
                // For example, running 1.4.0 against a required 1.5.0 compares below 0, so the
                // popup is shown and the flash is refused; equal versions pass.
                if (runningToolVer.compareTo(requiredToolVer) < 0) {
                    displayPcToolVersionsTooLowPopUp(runningToolVerStr, requiredToolVerStr);
                    return false;
                } else {
                    return true;
                }
            } catch (IOException | NumberFormatException ex) {
                LOGGER.error("Parsing the tool version either the actual '{}' or the one from the container '{}' failed.", runningToolVerStr, requiredToolVerStr, ex);
                return false;
            }
        }
        return false;

    }

    private void displayPcToolVersionsTooLowPopUp(String runningToolVerStr, String requiredToolVerStr) {

        try {
            AppVersionCheckDialog dialog = new AppVersionCheckDialog(TestableJOptionPane.getDefaultParentFrame());
            AppVersionCheckDialogController controller = new AppVersionCheckDialogController(dialog);
            dialog.setController(controller);
            // The modal setVisible call runs inside invokeAndWait, so the queue thread waits until
            // the user closes the version dialog before the precondition result is returned.
            EventQueue.invokeAndWait(() -> {
                controller.setCurrentVersion(runningToolVerStr);
                controller.setRequiredVersion(requiredToolVerStr);
                dialog.setModal(true);
                dialog.setVisible(true);
            });
        } catch (InvocationTargetException ex) {
            LOGGER.error("Showing 'displayPcToolVersionsTooLowPopUp' failed", ex);
        } catch (InterruptedException ignore) {
            Thread.currentThread().interrupt();
            LOGGER.error("Error in thread. This thread was interrupted. Showing 'displayPcToolVersionsTooLowPopUp' failed");
        }
    }

    private int getNumberOfOemParameters() {
        int numberOfOemParameters = 0;

        // Adds up the list sizes across all entries of the loaded container's OEM parameter map;
        // lists of 3 and 2 give 5.
        for (List<?> oemParameters : this.flashPlugin.getOemParameterFromLoadedContainer().values()) {
            numberOfOemParameters += oemParameters.size();
        }

        // 1 is returned instead of 0 because writeOemParameters divides by this count.
        return ((numberOfOemParameters != 0) ? numberOfOemParameters : 1);

    }

    /**
     * Writes all OEM configuration parameters to BUI, DU, BMS1, BMS2, ABS, BCT and BCS.
     *
     * @return True if successful, False otherwise
     */
    private boolean writeOemParameters() {
        LOGGER.info("Write OEM parameters to bike ...");

        // Spreads the bar's remaining range evenly over all parameters with integer division. For
        // example, a bar at 20 with 8 parameters gives (100-20)/8 = 10 per parameter, and a
        // component with 3 parameters then advances it by 30.
        int minimumProgressStep = (100 - this.flashProgressDialog.getProgressBarAppParamValue()) / getNumberOfOemParameters();
        try {
            int progress = this.flashProgressDialog.getProgressBarAppParamValue();
            // The current value is set again so that the dialog shows the starting point before
            // the first write.
            this.flashProgressDialog.setProgressBarAppParamValue(progress);

            ComponentType componentType = this.bikeIdentification.getHmiIdentification().getComponentType();
            // Components are written in a fixed order: BUI, DU or BDU, BMS or BBP1, BBP2, then the
            // ABS, BCT and BCS names. The first response containing "NEGATIVE" returns false, so
            // later components are not written and the bar stays where it was.
            List<String> response = this.flashPlugin.writeOemParameters("BUI", componentType);
            if (response.contains("NEGATIVE")) {
                return false;
            }
            progress += minimumProgressStep * this.flashPlugin.getNumberOfOemParameters(componentType);
            this.flashProgressDialog.setProgressBarAppParamValue(progress);

            componentType = this.bikeIdentification.getDuIdentification().getComponentType();
            // The ECU name depends on the system type: CLASSIC_PLUS uses "DU", every other type
            // uses "BDU".
            response = this.flashPlugin.writeOemParameters(this.bikeIdentification.getSystemType() == Constants.SystemType.CLASSIC_PLUS ? "DU" : "BDU", componentType);
            if (response.contains("NEGATIVE")) {
                return false;
            }
            progress += minimumProgressStep * this.flashPlugin.getNumberOfOemParameters(componentType);
            this.flashProgressDialog.setProgressBarAppParamValue(progress);

            componentType = this.bikeIdentification.getBms1Identification().getComponentType();
            response = this.flashPlugin.writeOemParameters(this.bikeIdentification.getSystemType() == Constants.SystemType.CLASSIC_PLUS ? "BMS" : "BBP1", componentType);
            if (response.contains("NEGATIVE")) {
                return false;
            }
            progress += minimumProgressStep * this.flashPlugin.getNumberOfOemParameters(componentType);
            this.flashProgressDialog.setProgressBarAppParamValue(progress);

            componentType = this.bikeIdentification.getBms2Identification().getComponentType();
            response = this.flashPlugin.writeOemParameters("BBP2", componentType);
            if (response.contains("NEGATIVE")) {
                return false;
            }
            progress += minimumProgressStep * this.flashPlugin.getNumberOfOemParameters(componentType);
            this.flashProgressDialog.setProgressBarAppParamValue(progress);

            componentType = this.bikeIdentification.getAbsIdentification().getComponentType();
            // From ABS on, the ECU name comes from the component type itself instead of a literal.
            response = this.flashPlugin.writeOemParameters(componentType.getOdxEcuName(), componentType);
            if (response.contains("NEGATIVE")) {
                return false;
            }
            progress += minimumProgressStep * this.flashPlugin.getNumberOfOemParameters(componentType);
            this.flashProgressDialog.setProgressBarAppParamValue(progress);

            componentType = this.bikeIdentification.getBctIdentification().getComponentType();
            response = this.flashPlugin.writeOemParameters(componentType.getOdxEcuName(), componentType);
            if (response.contains("NEGATIVE")) {
                return false;
            }
            progress += minimumProgressStep * this.flashPlugin.getNumberOfOemParameters(componentType);
            this.flashProgressDialog.setProgressBarAppParamValue(progress);

            componentType = this.bikeIdentification.getBcsIdentification().getComponentType();
            response = this.flashPlugin.writeOemParameters(componentType.getOdxEcuName(), componentType);
            if (response.contains("NEGATIVE")) {
                return false;
            }
            progress += minimumProgressStep * this.flashPlugin.getNumberOfOemParameters(componentType);
            this.flashProgressDialog.setProgressBarAppParamValue(progress);
        } catch (ConfigurationNotFoundException e) {
            LOGGER.error("FlashProcess -> writeOemParameters(): Error -> " + e.getMessage(), e);
            return false;
        }

        // Forced to 100 because integer steps can fall short. For example, 80 left over 3
        // parameters gives steps of 26, which stop at 98.
        this.flashProgressDialog.setProgressBarAppParamValue(100);
        return true;
    }

    /**
     * Writes all configuration data to the bike as selected in the GUI.
     *
     * @return True if successful, False otherwise
     */
    private boolean writeConfigParameters() {
        LOGGER.info("Write configuration parameters to bike ...");

        // Set before the blocking write so the bar shows activity; it then ends at 100 or 0.
        this.flashProgressDialog.setProgressBarBikeConfigValue(PROGRESS_SIM_START);

        if (this.configurationManager.writeConfigurationToBike(this.configurationData, this.userLevel, true)) {
            LOGGER.info("Config parameters have been written successfully");
            this.flashProgressDialog.setProgressBarBikeConfigValue(100);
        } else {
            LOGGER.error("Failed to write config parameters");
            this.flashProgressDialog.setProgressBarBikeConfigValue(0);
            return false;
        }

        return true;
    }

    /**
     * Success shows the status info and runs the follow-up checks. Failure shows the status error
     * and routes to the dialog selection in handleFlashError.
     */
    private void checkFlashResult(FlashResult flashResult) {
        if (flashResult.isSuccessful()) {
            LOGGER.info("Flashing of ECUs successful");
            this.ebikeApplication.showStatusInfo(BUNDLE.getString("EBikeStatus.FLASHING_SUCCESSFUL"));
            checkOnSuccess();
        } else {
            LOGGER.error("Flashing ECUs failed");
            this.ebikeApplication.showStatusError(FLASH_PROGRAMMING_ERROR_STATUS);
            handleFlashError(flashResult);
        }

    }

    private void checkOnSuccess() {
        // The map-version check runs only for IBD users with a BUI27x display outside a BCS
        // session.
        if (this.userLevel == UserLevel.IBD) {
            if (this.bikeIdentification.getHmiIdentification().getComponentType().isBUI27x()
                    && isNotBcsFlashSession()) {
                if (!isNyonMapsUpToDate()) {
                    try {
                        // Shown with invokeAndWait, so the warnings below are posted only after
                        // this dialog has been dismissed.
                        EventQueue.invokeAndWait(() -> TestableJOptionPane.showMessageDialog(BUNDLE.getString("FlashProcess.CheckNyonMaps.NotUpToDate.message"),
                                BUNDLE.getString("FlashProcess.CheckNyonMaps.NotUpToDate.title"),
                                JOptionPane.INFORMATION_MESSAGE));
                    } catch (InterruptedException e) {
                        LOGGER.error("The GUI thread has been interrupted during the Nyon Map version comparison");
                        Thread.currentThread().interrupt();
                    } catch (InvocationTargetException e) {
                        LOGGER.error("Some error occurs during the Nyon map version comparison", e);
                    }
                }
            }
        }

        // At most one warning is shown, and a BMS in boot loader takes priority over the general
        // incomplete-flashing notice.
        if (!isBctOrBcsFlashSession()) {
            if (bmsFBLRestoreCondition()) {
                EventQueue.invokeLater(() -> TestableJOptionPane.showMessageDialog(BUNDLE.getString("FlashProcess.uncompleteFlashingNotification.bms.text"),
                        BUNDLE.getString("FlashProcess.uncompleteFlashingNotification.title"),
                        JOptionPane.WARNING_MESSAGE));
            } else if (incompleteFlashingNotificationCondition()) {
                EventQueue.invokeLater(() -> TestableJOptionPane.showMessageDialog(BUNDLE.getString("FlashProcess.uncompleteFlashingNotification.text"),
                        BUNDLE.getString("FlashProcess.uncompleteFlashingNotification.title"),
                        JOptionPane.WARNING_MESSAGE));
            }
        }
    }

    private boolean isNotBcsFlashSession() {
        return !this.bikeIdentification.isBcsConnected();
    }

    private void handleFlashError(FlashResult flashResult) {

        // The dialog's error state is set only when the procedure ended in FLASH_ERROR; other
        // failure states go to the dialogs alone.
        if (flashResult.getState() == FlashProcedure.FlashState.FLASH_ERROR) {
            this.flashProgressDialog.setErrorState(flashResult.getFlashError());
        }

        // A BCT session always gets the same repeat message, whatever the error type.
        if (this.bikeIdentification.isBctConnected()) {
            showBctErrorDialog();
        } else {
            showFlashErrorDialog(flashResult);
        }
    }

    private void showFlashErrorDialog(FlashResult flashResult) {
        // A failed parameter write takes priority over the ECU error type. Its message depends on
        // whether the run's level is OEM.
        boolean writeOemParamsFailed = flashResult.isWriteOemParametersFailed();
        boolean writeConfigParamsFailed = flashResult.isWriteConfigParametersFailed();
        if (writeOemParamsFailed || writeConfigParamsFailed) {
            LOGGER.error("Programming of OEM parameters (success = {}) or configuration (success = {}) was not successful", !writeOemParamsFailed, !writeConfigParamsFailed);
            String text = BUNDLE.getString(this.userLevel == UserLevel.OEM ? "EBikeConfigurationTab.writeBikeConfigurationData.error.oem.message"
                    : "EBikeConfigurationTab.writeBikeConfigurationData.error.ibd.message");

            showErrorDialog(text, BUNDLE.getString("EBikeConfigurationTab.writeBikeConfigurationData.error.optionPane.title"));
        } else {
            FlashError flashError = flashResult.getFlashError();
            // Without a FlashError there is no component to name, so the generic dialog is used.
            if (flashError == null) {
                showDefaultErrorDialog();
                return;
            }

            ComponentType compType = flashError.getComponentType();
            String productName = compType.getProductName();
            // Two batteries are assumed when the result holds a BMS2 statistic, and only then does
            // a BMS product name get a 1 or 2 suffix.
            final boolean dualBattery = (flashResult.getFlashStatisticOf(BaseFlashProcedure.FlashProgressType.BMS2) != null);
            if (compType.isBms() && dualBattery) {
                productName = getBmsProductname(productName, flashError);
            }

            switch (flashError.getErrorType()) {
                case NYON_TIMEOUT:
                    LOGGER.warn("Timeout: HMI");
                    showErrorDialog(BUNDLE.getString("EBikeConfigurationTab.FlashError.NyonTimeout.message"), BUNDLE.getString("EBikeConfigurationTab.FlashError.NyonTimeout.title"));
                    break;
                case ERROR_PROGRAMMING:
                    // The error code is only logged; the user still sees the generic dialog.
                    String errorCode = getErrorCodeFromFlashStatistic(flashResult, flashError);

                    LOGGER.error("Programming of component '{}' failed with error '{}'", productName, errorCode);
                    showDefaultErrorDialog();
                    break;
                case SECURITY_ACCESS_FAILED:
                    LOGGER.error("Security access failed: '{}'", productName);
                    this.securityAccessFailurePopupHandler.displaySecurityAccessFailedDialog(false, flashError.getComponentType());
                    break;
                case PRE_CHECK_ERROR_DOWNGRADE:
                    LOGGER.error("Downgrade: '{}'", productName);
                    showErrorDialog(BUNDLE.getString("EBikeConfigurationTab.FlashError.downgrade.optionPane.message"),
                            BUNDLE.getString("EBikeConfigurationTab.FlashError.downgrade.optionPane.title"));
                    break;
                case PRE_CHECK_ERROR_CFF:
                    LOGGER.error("Incompatible container");
                    showErrorDialog(BUNDLE.getString("EBikeConfigurationTab.FlashError.incompatibleCFF.optionPane.message"),
                            BUNDLE.getString("EBikeConfigurationTab.FlashError.incompatibleCFF.optionPane.title"));
                    break;
                case PRE_CHECK_ERROR_PRODUCT_LINE:
                    LOGGER.error("Product line wrong");
                    showErrorDialog(BUNDLE.getString("EBikeConfigurationTab.FlashError.invalidProductLine.optionPane.message"),
                            BUNDLE.getString("EBikeConfigurationTab.FlashError.invalidBikeVariant.optionPane.title"));
                    break;
                case NYON_RESET_SCRIPT_MISSING:
                    LOGGER.error("Nyon reset script is missing");
                    showErrorDialog(BUNDLE.getString("EBikeFlashProgressBar.flashError.nyonReset.scriptMissing.message"), FLASH_PROGRAMMING_ERROR_DIALOG_TITLE);
                    break;
                case ACCESS_DENIED_MASS_STORAGE_DEVICE:
                    LOGGER.warn("Copying firmware failed, 'cause device denied access");
                    // The access-denied text is specific to a BUI33x display; every other display
                    // gets the generic dialog.
                    if (bikeIdentification.getHmiIdentification().getComponentType().isBUI33x()) {
                        showErrorDialog(BUNDLE.getString("EBikeFlashProgressBar.flashError.kiox.accessDenied.message"),
                                BUNDLE.getString("Bosch.diagnostic.tool"));
                    } else {
                        showDefaultErrorDialog();
                    }
                    break;
                default:
                    LOGGER.error("Unhandled flash error {} for component {}. Display default error dialog.", flashError.getErrorType(), productName);
                    showDefaultErrorDialog();
                    break;
            }
        }
    }

    private String getErrorCodeFromFlashStatistic(FlashResult flashResult, FlashError flashError) {
        // Falls back to an empty string when the result has no statistic for the failing progress
        // type.
        FlashStatistic statistic = flashResult.getFlashStatisticOf(flashError.getProgressType());
        String errorCode;

        if (statistic != null) {
            errorCode = statistic.getFirstErrorCode();
        } else {
            errorCode = "";
        }
        return errorCode;
    }

    private String getBmsProductname(String productName, FlashError flashError) {

        // For example, productName "Battery" with progress type BMS2 becomes "Battery 2"; any
        // other progress type leaves the name unchanged.
        switch (flashError.getProgressType()) {
            case BMS1:
                productName += " 1";
                break;
            case BMS2:
                productName += " 2";
                break;
            default:
                break;
        }
        return productName;
    }

    private void showBctErrorDialog() {
        // Three texts are joined with the platform line separator into one message body.
        String text = FLASH_PROGRAMMING_ERROR_STATUS + System.lineSeparator() + BUNDLE.getString("EBikeFlashProgressBar.flashError.bct.repeat") + System.lineSeparator()
                + BUNDLE.getString("EBikeFlashProgressBar.flashError.bct.message");
        showErrorDialog(text, FLASH_PROGRAMMING_ERROR_DIALOG_TITLE);
    }

    private void showDefaultErrorDialog() {
        showErrorDialog(getDefaultErrorText(), FLASH_PROGRAMMING_ERROR_DIALOG_TITLE);
    }

    private String getDefaultErrorText() {
        // Example: with direct transfer and no BCT the text suggests saving the CFF; otherwise it
        // is the failure status plus its extension, with one more line for a BUI35x display.
        if (transferCffDirectly && !this.bikeIdentification.isBctConnected()) {
            return BUNDLE.getString("EBikeFlashProgressBar.flashError.genericTextWithSaveCFF.optionPane.message");
        } else {
            String errorText = FLASH_PROGRAMMING_ERROR_STATUS + System.lineSeparator() + BUNDLE.getString("EBikeStatus.FLASHING_FAILED.extension");
            if (bikeIdentification.getHmiIdentification().getComponentType().isBUI35x()) {
                errorText += getBui35xSpecificErrorMessage();
            }
            return errorText;
        }
    }

    private String getBui35xSpecificErrorMessage() {
        return System.lineSeparator() + BUNDLE.getString("EBikeStatus.FLASHING_FAILED.doNotMoveUnitWhileFlashing");
    }

    private boolean incompleteFlashingNotificationCondition() {

        // Never true for IBD users. Otherwise it is true when the BUI runs in application mode
        // with DU, BMS1 and BMS2 all unconnected, or when BUI, DU or ABS is left in boot loader.
        if (this.userLevel == UserLevel.IBD) {
            return false;
        } else {
            HmiIdentification buiConfig = this.bikeIdentification.getHmiIdentification();
            DuIdentification duConfig = this.bikeIdentification.getDuIdentification();
            EcuIdentification pp1Config = this.bikeIdentification.getBms1Identification();
            EcuIdentification pp2Config = this.bikeIdentification.getBms2Identification();
            EcuIdentification absConfig = this.bikeIdentification.getAbsIdentification();

            boolean buiStandalone = buiConfig.isApplication() && !duConfig.isConnected() && !pp1Config.isConnected() && !pp2Config.isConnected();
            boolean fblRestore = buiConfig.isBootLoader() || duConfig.isBootLoader() || absConfig.isBootLoader();

            return buiStandalone || fblRestore;
        }

    }

    private boolean bmsFBLRestoreCondition() {
        EcuIdentification pp1Config = this.bikeIdentification.getBms1Identification();
        EcuIdentification pp2Config = this.bikeIdentification.getBms2Identification();

        // True when either battery identification reports boot loader mode, whether or not a
        // second battery is present.
        return pp1Config.isBootLoader() || pp2Config.isBootLoader();
    }

    /**
     * Checks if conditions are fulfilled writing OEM parameters to given ECU.
     * Following conditions need to be fulfilled:
     * - Bike is connected in application mode (no BCT or BCS session).
     *
     * @return true if all conditions are fulfilled and
     *         false if any condition is not fulfilled.
     */
    private boolean isWriteOemParameterConditionFulfilled() {
        return isBikeInApplicationModeConnected();
    }

    /**
     * Checks if conditions are fulfilled writing configuration data to given ECU.
     * Following conditions need to be fulfilled:
     * - Bike is connected in application mode (no BCT or BCS session) and
     * - no direct flash process is active.
     *
     * @return true if all conditions are fulfilled and
     *         false if any condition is not fulfilled.
     */
    private boolean isWriteConfigConditionFulfilled() {
        // Besides application mode, it also needs no active FLASH_EBIKE_DIRECT process, so a
        // direct flash writes OEM parameters but never configuration data.
        return isBikeInApplicationModeConnected()
                && !ApplicationProcessManager.getInstance().isProcessActive(ApplicationProcessManager.ApplicationProcess.FLASH_EBIKE_DIRECT);
    }

    private boolean isBikeInApplicationModeConnected() {
        boolean buiStandaloneInApp;
        boolean eBikeInApp;
        boolean isBui27x;
        boolean vDu;
        boolean vBbp1;
        boolean vBbp2;
        boolean vAbs;

        if (bikeIdentification.isBcsConnected() || bikeIdentification.isBctConnected()) { // do not check for application mode during BCT or BCS session
            return false;
        } else {
            // The standalone case needs the HMI in application mode with neither battery
            // connected; the DU state is not part of it.
            buiStandaloneInApp = this.bikeIdentification.getHmiIdentification().isApplication() && !bikeIdentification.isBms1Connected()
                    && !bikeIdentification.isBms2Connected();

            isBui27x = this.bikeIdentification.getHmiIdentification().getComponentType().isBUI27x();

            vDu = this.bikeIdentification.getDuIdentification().isApplication();
            // An unconnected BMS or ABS counts as satisfied, but the DU must always report
            // application mode. For example, DU and BMS1 in application with BMS2 and ABS absent
            // gives eBikeInApp true.
            vBbp1 = (!bikeIdentification.isBms1Connected() || this.bikeIdentification.getBms1Identification().isApplication());
            vBbp2 = (!bikeIdentification.isBms2Connected() || this.bikeIdentification.getBms2Identification().isApplication());
            vAbs = (!bikeIdentification.isAbsConnected() || this.bikeIdentification.getAbsIdentification().isApplication());
            eBikeInApp = vDu && vBbp1 && vBbp2 && vAbs;

            // A BUI27x cannot use the standalone route, so with that display only the full-bike
            // condition allows writing.
            return ((buiStandaloneInApp && !isBui27x) || eBikeInApp);
        }

    }

    /**
     * Check is this Session Flash BCT or BCS.
     * @return True if flash is BCT or BCS and vice versa.
     */
    private boolean isBctOrBcsFlashSession() {
        return (bikeIdentification.isBcsConnected() || bikeIdentification.isBctConnected());
    }

    /**
     * Reset drive unit statistics if ApplicationID changed.
     * If ApplicationID was changed during flash it means that it was
     * an update and therefore the drive unit´s statistics
     * have to be reset.
     * Only for VICTOR DU.
     */
    void clearDriveUnitStatisticsOnApplicationIdChange() {
        // Applies only to VICTOR systems with a DU connected; for every other bike it does
        // nothing.
        if (this.bikeIdentification.getDuIdentification().isConnected()
                && this.bikeIdentification.getSystemType() == Constants.SystemType.VICTOR) {
            LOGGER.debug("Check for application id change...");
            try {
                // The new id is read from the DU after flashing, while the old one comes from the
                // stored identification. StringUtils.equals is null-safe, so two nulls count as
                // unchanged.
                String newAppId = this.communicationManager.getDuCom().readApplicationId().getString();
                String oldAppId = this.configurationManager.getBikeIdentification().getApplicationId();

                if (!StringUtils.equals(oldAppId, newAppId)) {
                    LOGGER.info("Application id changed after flashing. Resetting statistics of drive unit ...");
                    this.communicationManager.getDuCom().resetStatistics();
                }
            } catch (ComplexResponse.DataAccessException ex) {
                // When the id cannot be read, the statistics are left as they are and only the
                // error is logged.
                LOGGER.error("Reading application id from DU failed", ex);
            }
        }
    }

}
