package com.valsato.ebike.utils.updater;

import static com.valsato.ebike.common.util.BoschConstants.SwType.SW_TYPE_CFF2_APP;
import static com.valsato.ebike.common.util.BoschConstants.SwType.SW_TYPE_CFF2_APP_BACKEND;
import static com.valsato.ebike.common.util.BoschConstants.SwType.SW_TYPE_CFF2_APP_FRONTEND;

import com.valsato.beds.common.bct.BctState;
import com.valsato.beds.samplevalidator.api.SampleValidator;
import com.valsato.beds.samplevalidator.impl.SampleValidatorFactory;
import com.valsato.beds.service.ecuconnectionstate.api.BctEventHandler;
import com.valsato.beds.service.ecuconnectionstate.impl.event.BctOperationStateChangeEvent;
import com.valsato.beds.service.flashcontainer.api.BoschContainerGen2;
import com.valsato.beds.settings.SettingsProxy;
import com.valsato.dart2.bosch.applicationprocess.ApplicationProcessManager;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.dart2.framework.plugins.exceptions.ConfigurationNotFoundException;
import com.valsato.dart2.framework.util.Version;
import com.valsato.ebike.common.configuration.BikeIdentification;
import com.valsato.ebike.common.configuration.ComponentType;
import com.valsato.ebike.common.util.BoschConstants.SwType;
import com.valsato.ebike.gui.EBikeApplication;
import com.valsato.ebike.gui.EBikeFlashwareUpdateDialog;
import com.valsato.ebike.gui.testinterface.TestableJOptionPane;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class provides all the functionality to ensure an automatic update check (Flashware).
 *
 */
public class FirmwareUpdate implements BctEventHandler.BctOperationStateListener {

    /**
     * Keys are the constants below or an SwType container symbol. Values are container versions or
     * joined release notes. Refilled for each container and handed to each new update dialog.
     */
    private final Map<String, String> firmwareInfo = new HashMap<>();
    private BikeIdentification bikeIdentification;
    private static final Logger LOGGER = LoggerFactory.getLogger(FirmwareUpdate.class);
    private static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();
    /**
     * Number of repeated checks after the first one. The value 2 gives three checks and at most
     * two 1500 ms waits.
     */
    private static final int NUMBER_OF_CHECKS_IF_BCT_STATUS_CHANGED = 2;

    /**
     * Keys of the version and release note entries in the firmware info map.
     */
    public static final String HMI_SWVERSION = "Hmi_Sw_Version";
    public static final String HMI_SWRELNOTES = "Hmi_Sw-RelNotes";
    public static final String BCT_SWVERSION = "Bct_Sw_Version";
    public static final String ABS_SWRELNOTES = "Abs_Sw_RelNotes";
    public static final String ABS_SWVERSION = "Abs_Sw_Version";
    public static final String BDU_SWVERSION = "Bdu_Sw_Version";
    public static final String BDU_SWRELNOTES = "Bdu_Sw-RelNotes";
    public static final String DU_SWRELNOTES = "Du_Sw-RelNotes";
    public static final String DU_SWVERSION = "Du_Sw_Version";
    public static final String BMS_SWRELNOTES = "Bms_Sw-RelNotes";
    public static final String BMS_SWVERSION = "Bms_Sw_Version";
    public static final String BBP1_SWVERSION = "Bbp1_Sw_Version";
    public static final String BBP2_SWVERSION = "Bbp2_Sw_Version";
    public static final String BBP1_SWRELNOTES = "Bbp1_Sw-RelNotes";
    public static final String BBP2_SWRELNOTES = "Bbp2_Sw-RelNotes";
    public static final String BACKEND_RELNOTES = "backend-RelNotes";
    public static final String FRONTEND_RELNOTES = "frontend-RelNotes";
    public static final String FRONTEND_APP = "frontend-app";
    public static final String BCS_SWVERSION = "Bcs_Sw_Version";
    public static final String BCS_SWRELNOTES = "Bcs_Sw_RelNotes";

    /**
     * Atomic variable for internal storing of BCT operation state.
     */
    private final AtomicBoolean bctMeasuringState = new AtomicBoolean(false);

    /**
     * Reference to EBike application.
     */
    private final EBikeApplication ebikeApplication;

    /**
     * GUI dialog for displaying the firmware update. A new dialog is created on every update check.
     */
    private EBikeFlashwareUpdateDialog fwUpdateDialog;

    /**
     * Additional firmware update dialog.
     */
    private JDialog additionalFwUpdateDialog;

    /**
     * Flag indicating whether the firmware update dialog has been shown.
     */
    private final AtomicBoolean initialFwUpdateDialogShown = new AtomicBoolean(false);

    /**
     * This flag indicates if additional firmware update is used.
     */
    private final AtomicBoolean additionalFirmwareCheckEnabled = new AtomicBoolean(true);

    /**
     * Reference to the EBike SampleValidator.
     */
    private final SampleValidator sampleValidator;

    /**
     * Creates a new instance of FirmwareUpdate class.
     *
     * @param eBikeApplication E bike application reference.
     * @param bikeIdentification Instance of bike identification class.
     * @param bctEventHandler Reference to bct event handler.
     */
    public FirmwareUpdate(EBikeApplication eBikeApplication, BikeIdentification bikeIdentification,
            BctEventHandler bctEventHandler) {
        // Subscription is the last step, so all fields are set before the first state event can
        // arrive.
        ebikeApplication = eBikeApplication;
        this.bikeIdentification = bikeIdentification;
        sampleValidator = SampleValidatorFactory.getSampleValidator();
        // Add listener for BCT operation status.
        bctEventHandler.subscribeBctOperationStateChanges(this);
    }

    /**
     * Puts up an additional synchronously blocking message box (JOptionPane) containing the update message and
     * returns the option selected by the user.
     *
     * @return Return value of the additional dialog.
     */
    public Integer showAdditionalFwUpdateDialog() {
        // Set dialog type, message and title
        TestableJOptionPane pane = new TestableJOptionPane(BUNDLE.getString("AdditionalFirmwareUpdateDialog.text"));
        // Add yes/no option to dialog
        pane.setOptionType(JOptionPane.YES_NO_OPTION);
        additionalFwUpdateDialog = pane.createDialog(TestableJOptionPane.getDefaultParentFrame(), BUNDLE.getString(
                "EBikeSettingsTab.BorderTitle.UpdateFirmwareSettings"));
        LOGGER.debug("Show additional update dialog");
        // The JOptionPane dialog is modal, so setVisible blocks until it is closed, and getValue
        // is read only after that.
        additionalFwUpdateDialog.setVisible(true);
        Object value = pane.getValue();
        return value instanceof Integer ? (Integer) value : null;
    }

    /**
     * Close additional dialog.
     */
    public void closeAdditionalFwUpdateDialog() {
        // The dialog exists only after showAdditionalFwUpdateDialog has run; before that this does
        // nothing.
        if (additionalFwUpdateDialog != null) {
            additionalFwUpdateDialog.dispose();
        }
    }

    /**
     * Getter method for the additional firmware check enabled flag.
     *
     * @return True if additional firmware check enabled, otherwise false.
     */
    public boolean isAdditionalFirmwareCheckEnabled() {
        return additionalFirmwareCheckEnabled.get();
    }

    /**
     * Setter method for the additional firmware check enabled flag.
     *
     * @param additionalFwCheck True if additional firmware check enabled, otherwise false.
     */
    public void setAdditionalFirmwareCheckEnabled(boolean additionalFwCheck) {
        additionalFirmwareCheckEnabled.set(additionalFwCheck);
    }

    /**
     * Setter method for the initial firmware check dialog shown flag.
     *
     * @param initialFirmwareUpdateDialogShown True if firmware update dialog was shown, otherwise false.
     */
    public void setInitialFwUpdateDialogShown(final boolean initialFirmwareUpdateDialogShown) {
        initialFwUpdateDialogShown.set(initialFirmwareUpdateDialogShown);
    }

    /**
     * Getter method for the initial firmware check dialog shown flag.
     *
     * @return initialFirmwareCheckDialogShown
     */
    public AtomicBoolean wasInitialFwUpdateDialogShown() {
        // Returns the live flag, so callers can also change it.
        return initialFwUpdateDialogShown;
    }

    /**
     * Closes the flashware update dialog.
     */
    public void closeFwUpdateDialog() {
        // Only the most recent dialog is closed, since each check replaces the reference.
        if (fwUpdateDialog != null) {
            fwUpdateDialog.dispose();
        }
    }

    /**
     * Run recursively three times to check if the measurement was already started, waiting between the checks.
     *
     * @param initNumberOfCalls Defines how often the recursive method will be called.
     * @return True if BCT measurement is running, otherwise false.
     */
    private boolean isBctMeasurementInProgress(int initNumberOfCalls) {
        boolean progressStatus = false;

        // BCT measuring is running if this internal variable is set to true
        if (bctMeasuringState.get()) {
            LOGGER.info("BCT Measuring is running.");
            progressStatus = true;
        }

        // Called with 0, this allows two further recursive calls, so the flag is checked at call
        // counts 0, 1 and 2, with a 1500 ms sleep before each repeat. A BCT that is not measuring
        // therefore delays the result by 2 x 1500 = 3000 ms. The recursion stops as soon as any
        // check sees the measuring flag set.
        if (NUMBER_OF_CHECKS_IF_BCT_STATUS_CHANGED > initNumberOfCalls) {

            boolean temp = progressStatus;
            initNumberOfCalls++;

            if (!temp) {
                try {
                    // This runs inside the invokeLater task of checkForFirmwareUpdate, so the
                    // Swing event thread is blocked during each sleep and the GUI does not repaint
                    // for up to 3000 ms.
                    Thread.sleep(1500);
                    temp = isBctMeasurementInProgress(initNumberOfCalls);
                } catch (InterruptedException ex) {
                    LOGGER.error("Thread.sleep: ", ex);
                    // Keep status; restore the interrupted status
                    Thread.currentThread().interrupt();
                }
            }
            // Combines this level's check with the deeper ones; a true at any level wins.
            if (!progressStatus) {
                progressStatus = temp;
            }
        }
        return progressStatus;
    }

    /**
     * Handles the BctOperationStateChangeEvent by retrieving the actual state out of the representing event object.
     *
     * @param event Instance of BctOperationStateChangeEvent object.
     */
    @Override
    public void onBctOperationStateChanged(final BctOperationStateChangeEvent event) {

        LOGGER.debug("Received BctOperationStateChangeEvent: '{}'", event);

        BctState state = event.getOperatingState();

        switch (state) {
            case NOT_CONNECTED:
            case CONNECTED_FBL:
            case IDLE:
            case IDLE_BATTERY_SET:
                bctMeasuringState.set(false);
                break;
            case TEST_RUNNING:
            // The finished and error states also count as measuring. The automatic check stays
            // blocked after a test or discharge until the BCT reports idle, FBL or not connected.
            case TEST_FINISHED:
            case TEST_ERROR:
            case DISCHARGE_RUNNING:
            case DISCHARGE_FINISHED:
            case DISCHARGE_ERROR:
                bctMeasuringState.set(true);
                break;
            // Any state not listed above is treated as not measuring.
            default:
                bctMeasuringState.set(false);
                break;
        }
    }

    /**
     * Checks whether the automatic firmware update check is allowed.
     *
     * @param isBctConnected True if BCT is connected, otherwise false.
     * @return true If update check is allowed, otherwise false.
     */
    private boolean isUpdateCheckAllowed(final boolean isBctConnected) {
        // In case the BCT is connected - check for running BCT measuring process.
        if (isBctConnected) {
            // Only a connected BCT triggers the repeated check and its wait.
            if (isBctMeasurementInProgress(0)) {
                return false;
            }
        }

        // Return 'true' if no flash/download process or remote session is running and no sample HW is connected
        return !ApplicationProcessManager.getInstance().isFlashingActive() &&
                !ApplicationProcessManager.getInstance().isDownloadActive() &&
                !ebikeApplication.isRemoteSessionActive() &&
                !sampleValidator.isAnySampleHwConnected(bikeIdentification);
    }

    /**
     * Initializes the flash update dialog.
     */
    private void createNewFwUpdateDialog() {
        // Create new dialog...
        fwUpdateDialog = new EBikeFlashwareUpdateDialog(bikeIdentification);
        // Set dialog name which allows for GUI tests to identify the dialog properly.
        fwUpdateDialog.setName("dlgFlashwareUpdate");
        // reinitialize dialog
        fwUpdateDialog.prepareNewData(firmwareInfo);
    }

    /**
     * Handles the actual check for a firmware update.
     *
     * @param cff2 The container read from new flash container file
     */
    public void checkForFirmwareUpdate(BoschContainerGen2 cff2) {
        // The map is filled on the calling thread before the Swing task is queued, and the dialog
        // created in that task reads it. A second call before the task runs clears and refills the
        // contents the first task will see.
        extractPreliminaryContainerContent(cff2);
        SwingUtilities.invokeLater(() -> {
            LOGGER.info("Check for firmware update");

            // In case of connected BCT the state of this device will be checked!
            final boolean bctConnected = bikeIdentification.isBctConnected();

            // The settings check comes first, so a disabled check returns without the BCT wait of
            // up to 3000 ms in isUpdateCheckAllowed.
            if (isCheckForAutoFirmwareUpdateDeactivated()) {
                return;
            } else if (!isUpdateCheckAllowed(bctConnected)) {
                // BCT is busy or some other process is active -> do not show the FW Update dialog
                return;
            }

            // Create the dialog
            createNewFwUpdateDialog();
            // Show update dialog only if new firmware is available
            if (fwUpdateDialog.isNewDataAvailable()) {
                showFwUpdateDialog();
            } else {
                LOGGER.info("No new firmware available");
            }
        });
    }

    /**
     * Shows the firmwareUpdate Dialog and initiates the firmware update download if the update is confirmed.
     */
    private void showFwUpdateDialog() {
        // The shown flag is set before the dialog opens, so it stays true even when the user
        // cancels.
        LOGGER.debug("Show auto. firmware update dialog");
        // Remember that the dialog has been shown
        setInitialFwUpdateDialogShown(true);

        int answer = fwUpdateDialog.showDialog();
        // 0 is the first choice of the dialog and is treated as confirmation; any other value
        // counts as cancel.
        if (answer == JOptionPane.YES_OPTION) {
            LOGGER.info("Update confirmed by user --> Download flash container");
            // BCT has priority over BCS, which has priority over the bike itself, so only one
            // flash path is triggered. Clicking the tab's flash button runs that tab's own flash
            // flow.
            if (bikeIdentification.isBctConnected()) {
                ebikeApplication.getApplicationPanel().getMainTabbedController().getBctConfigTab().getFlashButton()
                    .doClick();
            } else if (bikeIdentification.isBcsConnected()) {
                ebikeApplication.getApplicationPanel().getMainTabbedController().getBcsConfigTab().getFlashButton()
                    .doClick();
            } else {
                ebikeApplication.getApplicationPanel().getMainTabbedController().getBikeConfigTabController()
                    .downloadNewFlashware();
            }
        } else {
            LOGGER.info("Update cancelled by user");
        }
    }

    /**
     * Clears the current firmware info and fills it with the version info and release notes of the container.
     *
     * @param cff2 Object of cff container
     */
    private void extractPreliminaryContainerContent(BoschContainerGen2 cff2) {
        try {
            final Map<String, String> mapVersionsReleaseNotes;
            // Cleared first so entries from a previous container never reach the new dialog. If
            // populateVersionInfo throws, the versions added so far stay and no release notes are
            // added.
            firmwareInfo.clear();
            populateVersionInfo(cff2);
            populateReleaseNotes(cff2);

            // This is the same map, not a copy.
            mapVersionsReleaseNotes = firmwareInfo;
            logPreliminaryContainerContent(mapVersionsReleaseNotes);

        } catch (ConfigurationNotFoundException ex) {
            LOGGER.error("Configuration not found!", ex);
        }
    }

    /**
     * Prints the content of preliminary container to Log file.
     *
     * @param preliminaryContainerContent Content of preliminary container.
     */
    private void logPreliminaryContainerContent(final Map<String, String> preliminaryContainerContent) {
        // Nothing is logged for a null or empty map.
        if ((preliminaryContainerContent != null) && (preliminaryContainerContent.size() > 0)) {
            // Line breaks inside release notes are removed so the whole map ends up on one log
            // line.
            String logString = preliminaryContainerContent.toString().replace("\n", "").replace("\r", "");
            LOGGER.trace("Content of preliminary container: {}", logString);
        }
    }

    /**
     * Checks if automatic check for firmware update is deactivated in the global settings.
     *
     * @return true if automatic check is deactivated, otherwise false.
     */
    private boolean isCheckForAutoFirmwareUpdateDeactivated() {
        // A missing setting leaves this false, so the automatic check is enabled by default.
        boolean deactivated = false;

        // Check the global settings to see if the automatic firmware update check is deactivated
        try {
            deactivated = SettingsProxy.getInstance().getGlobalSettings().getBoolean("AutoFirmwareUpdate_disabled");
            LOGGER.debug("Configuration AutoFirmwareUpdate_disabled is set to:", deactivated);
            return deactivated;
        } catch (ConfigurationNotFoundException ex) {
            LOGGER.debug("Configuration AutoFirmwareUpdate... not set.", ex.getMessage());
        }

        return deactivated;
    }

    // CHECKSTYLE:OFF
    private void populateVersionInfo(BoschContainerGen2 cff2) throws ConfigurationNotFoundException {
        // If a BCS is connected, only its version is checked
        if (bikeIdentification.getBcsIdentification().isConnected()) {
            // Fills firmwareInfo with the container version of each component whose installed
            // version is lower. With a BCS connected only the BCS is compared; otherwise the HMI,
            // drive unit, batteries, ABS and BCT are. Each comparison has its own try block so one
            // unparsable version does not stop the others. ConfigurationNotFoundException is not
            // caught here and ends the method with the entries added so far.
            try {
                Version swVersion =
                    Version.parse(bikeIdentification.getBcsIdentification().getSwVersion());
                ComponentType bcsCompType = bikeIdentification.getBcsIdentification().getComponentType();
                if (bcsCompType == ComponentType.NONE || bcsCompType == ComponentType.COMP_UNSPECIFIED) {
                    // Without a known BCS type the container is looked up as BCS250.
                    // populateReleaseNotes uses the same fallback, so the version and the notes
                    // refer to the same container entry.
                    bcsCompType = ComponentType.COMP_BCS250;
                }

                Version cff2SwVersion = Version.parse(cff2.getSwVersionCff2(bcsCompType));

                if (checkSwVersion(swVersion, cff2SwVersion)) {
                    firmwareInfo.put(BCS_SWVERSION, cff2SwVersion.toString());
                }
            } catch (IOException | NumberFormatException e) {
                LOGGER.error("Could not parse and compare BCS sw versions", e);
            }
        } else {
            // HMI types not listed here add no HMI version entry.
            switch (bikeIdentification.getHmiIdentification().getComponentType()) {
                case COMP_BUI210:
                case COMP_BUI215:
                case COMP_BUI250:
                case COMP_BUI251:
                case COMP_BUI255:
                case COMP_BUI330:
                case COMP_BUI350:
                case COMP_CUI100:
                    try {
                        Version swVersion =
                            Version.parse(bikeIdentification.getHmiIdentification().getSwVersion());
                        Version cff2SwVersion = Version.parse(cff2.getSwVersionCff2(
                            bikeIdentification.getHmiIdentification().getComponentType()));
                        if (checkSwVersion(swVersion, cff2SwVersion)) {
                            firmwareInfo.put(HMI_SWVERSION, cff2SwVersion.toString());
                        }
                    } catch (IOException | NumberFormatException e) {
                        LOGGER.error("Could not parse and compare HMI sw versions", e);
                    }
                    break;
                case COMP_BUI270:
                    // Backend and frontend are compared separately. The backend is checked against
                    // the main software version and the frontend against the frontend version.
                    // Each is stored under its SwType container symbol instead of HMI_SWVERSION.
                    populateVersionInfoForBui270(cff2, SW_TYPE_CFF2_APP_BACKEND,
                        bikeIdentification.getHmiIdentification().getSwVersion(), firmwareInfo);
                    populateVersionInfoForBui270(cff2, SW_TYPE_CFF2_APP_FRONTEND,
                        bikeIdentification.getHmiIdentification().getFrontendSwVersion(), firmwareInfo);
                    break;
                case COMP_BUI275:
                    populateVersionInfoForBui275(cff2, SW_TYPE_CFF2_APP_BACKEND,
                        bikeIdentification.getHmiIdentification().getSwVersion(), firmwareInfo);
                    populateVersionInfoForBui275(cff2, SW_TYPE_CFF2_APP_FRONTEND,
                        bikeIdentification.getHmiIdentification().getFrontendSwVersion(), firmwareInfo);
                    break;
                default:
                    break;
            }

            // Only a DU of type BDU1xx or BDUVictor adds battery and drive unit entries. BDU1xx
            // uses the BMS and DU keys; BDUVictor uses the BBP1, BBP2, BDU and ABS keys.
            if (bikeIdentification.getDuIdentification().getComponentType().isBDU1xx()) {
                try {
                    Version swVersion =
                        Version.parse(bikeIdentification.getBms1Identification().getSwVersion());
                    Version cff2SwVersion = Version.parse(cff2.getSwVersionCff2(
                        bikeIdentification.getBms1Identification().getComponentType()));
                    if (checkSwVersion(swVersion, cff2SwVersion)) {
                        firmwareInfo.put(BMS_SWVERSION, cff2SwVersion.toString());
                    }
                } catch (IOException | NumberFormatException e) {
                    LOGGER.error("Could not parse and compare BMS sw versions", e);
                }
                try {
                    Version swVersion =
                        Version.parse(bikeIdentification.getDuIdentification().getSwVersion());
                    Version cff2SwVersion = Version.parse(cff2.getSwVersionCff2(
                        bikeIdentification.getDuIdentification().getComponentType()));
                    if (checkSwVersion(swVersion, cff2SwVersion)) {
                        firmwareInfo.put(DU_SWVERSION, cff2SwVersion.toString());
                    }
                } catch (IOException | NumberFormatException e) {
                    LOGGER.error("Could not parse and compare DU sw versions", e);
                }
            } else if (bikeIdentification.getDuIdentification().getComponentType().isBDUVictor()) {
                try {
                    Version swVersion =
                        Version.parse(bikeIdentification.getBms1Identification().getSwVersion());
                    Version cff2SwVersion = Version.parse(cff2.getSwVersionCff2(
                        bikeIdentification.getBms1Identification().getComponentType()));
                    if (checkSwVersion(swVersion, cff2SwVersion)) {
                        firmwareInfo.put(BBP1_SWVERSION, cff2SwVersion.toString());
                    }
                } catch (IOException | NumberFormatException e) {
                    LOGGER.error("Could not parse and compare BBP1 sw versions", e);
                }
                try {
                    Version swVersion =
                        Version.parse(bikeIdentification.getBms2Identification().getSwVersion());
                    Version cff2SwVersion = Version.parse(cff2.getSwVersionCff2(
                        bikeIdentification.getBms2Identification().getComponentType()));
                    if (checkSwVersion(swVersion, cff2SwVersion)) {
                        firmwareInfo.put(BBP2_SWVERSION, cff2SwVersion.toString());
                    }
                } catch (IOException | NumberFormatException e) {
                    LOGGER.error("Could not parse and compare BBP2 sw versions", e);
                }
                try {
                    Version swVersion =
                        Version.parse(bikeIdentification.getDuIdentification().getSwVersion());
                    Version cff2SwVersion = Version.parse(cff2.getSwVersionCff2(
                        bikeIdentification.getDuIdentification().getComponentType()));
                    if (checkSwVersion(swVersion, cff2SwVersion)) {
                        firmwareInfo.put(BDU_SWVERSION, cff2SwVersion.toString());
                    }
                } catch (IOException | NumberFormatException e) {
                    LOGGER.error("Could not parse and compare BDU sw versions", e);
                }
                try {
                    Version swVersion =
                        Version.parse(bikeIdentification.getAbsIdentification().getSwVersion());
                    Version cff2SwVersion = Version.parse(cff2.getSwVersionCff2(
                        bikeIdentification.getAbsIdentification().getComponentType()));
                    if (checkSwVersion(swVersion, cff2SwVersion)) {
                        firmwareInfo.put(ABS_SWVERSION, cff2SwVersion.toString());
                    }
                } catch (IOException | NumberFormatException e) {
                    LOGGER.error("Could not parse and compare ABS sw versions", e);
                }
            }
            // The BCT is compared only for COMP_BCT100.
            if (bikeIdentification.getBctIdentification().getComponentType() == ComponentType.COMP_BCT100) {
                try {
                    Version swVersion =
                        Version.parse(bikeIdentification.getBctIdentification().getSwVersion());
                    Version cff2SwVersion = Version.parse(cff2.getSwVersionCff2(
                        bikeIdentification.getBctIdentification().getComponentType()));
                    if (checkSwVersion(swVersion, cff2SwVersion)) {
                        firmwareInfo.put(BCT_SWVERSION, cff2SwVersion.toString());
                    }
                } catch (IOException | NumberFormatException e) {
                    LOGGER.error("Could not parse and compare BCT sw versions", e);
                }
            }
        }
    }

    //CHECKSTYLE:ON

    /**
     * Compares two versions: If the installed version is smaller than the container version, a new version is
     * available and is added to the map.
     *
     * @param cff2 Object of cff container
     * @param swType software type
     * @param softwareVersion softwareVersion
     * @param data map
     * @throws ConfigurationNotFoundException if a required configuration is missing
     */
    private void populateVersionInfoForBui270(BoschContainerGen2 cff2, SwType swType,
        String softwareVersion, Map<String, String> data) throws ConfigurationNotFoundException {
        // Only the component type comes from the HMI identification. The installed version is
        // passed in, so the same method serves both backend and frontend.
        try {
            Version swVersion =
                Version.parse(softwareVersion);
            Version cff2SwVersion = Version.parse(cff2.getSwVersionCff2(swType,
                bikeIdentification.getHmiIdentification().getComponentType()));

            if (checkSwVersion(swVersion, cff2SwVersion)) {
                data.put(swType.getContainerSymbol(), cff2SwVersion.toString());
            }
        } catch (IOException | NumberFormatException e) {
            LOGGER.error("Could not parse and compare BUI270 sw versions", e);
        }
    }

    /**
     * Compares two versions: If the installed version is smaller than the container version, a new version is
     * available and is added to the map.
     *
     * @param cff2 Object of cff container
     * @param swType software type
     * @param softwareVersion softwareVersion
     * @param data map
     * @throws ConfigurationNotFoundException if a required configuration is missing
     */
    private void populateVersionInfoForBui275(BoschContainerGen2 cff2, SwType swType,
        String softwareVersion, Map<String, String> data) throws ConfigurationNotFoundException {

        try {
            Version swVersion =
                Version.parse(softwareVersion);
            Version cff2SwVersion = Version.parse(cff2.getSwVersionCff2(swType,
                bikeIdentification.getHmiIdentification().getComponentType()));

            if (checkSwVersion(swVersion, cff2SwVersion)) {
                data.put(swType.getContainerSymbol(), cff2SwVersion.toString());
            }
        } catch (IOException | NumberFormatException e) {
            LOGGER.error("Could not parse and compare BUI275 sw versions", e);
        }
    }

    /**
     * Adds the release notes content to release notes symbol available in map firmwareInfo.
     *
     * @param cff2 Object of cff container
     */
    private void populateReleaseNotes(BoschContainerGen2 cff2) {
        List<String> cff2ReleaseNotes;
        String compType;
        String swVersion;
        String swVariant;

        // Release notes are collected for every identified component whether or not a newer
        // version was found. They land in the same map as the version entries.
        if (bikeIdentification.getBcsIdentification().isConnected()) {
            ComponentType bcsCompType = bikeIdentification.getBcsIdentification().getComponentType();
            if (bcsCompType == ComponentType.NONE || bcsCompType == ComponentType.COMP_UNSPECIFIED) {
                compType = ComponentType.COMP_BCS250.toString();
            } else {
                compType = bikeIdentification.getBcsIdentification().getComponentType().toString();
            }
            swVersion = bikeIdentification.getBcsIdentification().getSwVersion();
            swVariant = bikeIdentification.getBcsIdentification().getSwVariant();
            cff2ReleaseNotes = cff2.getReleaseNotesCff2(compType, SW_TYPE_CFF2_APP, swVersion, swVariant);
            getReleaseNoteContent(BCS_SWRELNOTES, cff2ReleaseNotes, firmwareInfo);
        } else {
            ComponentType hmi = bikeIdentification.getHmiIdentification().getComponentType();
            compType = hmi.toString();
            // BUI27x notes are looked up with the variant "STANDARD" for both backend and
            // frontend.
            if (hmi.isBUI27x()) {
                swVersion = bikeIdentification.getHmiIdentification().getSwVersion();
                cff2ReleaseNotes =
                    cff2.getReleaseNotesCff2(compType, SW_TYPE_CFF2_APP_BACKEND, swVersion, "STANDARD");
                getReleaseNoteContent(BACKEND_RELNOTES, cff2ReleaseNotes, firmwareInfo);

                swVersion = bikeIdentification.getHmiIdentification().getFrontendSwVersion();
                cff2ReleaseNotes =
                    cff2.getReleaseNotesCff2(compType, SW_TYPE_CFF2_APP_FRONTEND, swVersion, "STANDARD");
                getReleaseNoteContent(FRONTEND_RELNOTES, cff2ReleaseNotes, firmwareInfo);
            } else if (hmi.isCUI1xx() || hmi.isBUI21x() || hmi.isBUI25x() || hmi.isBUI33x() || hmi.isBUI35x()) {
                swVersion = bikeIdentification.getHmiIdentification().getSwVersion();
                swVariant = bikeIdentification.getHmiIdentification().getSwVariant();
                cff2ReleaseNotes = cff2.getReleaseNotesCff2(compType, SW_TYPE_CFF2_APP, swVersion, swVariant);
                getReleaseNoteContent(HMI_SWRELNOTES, cff2ReleaseNotes, firmwareInfo);
            } else {
                // When the HMI is none of the listed families, BCT100 notes are stored under
                // HMI_SWRELNOTES, so that key may hold BCT notes.
                if (bikeIdentification.getBctIdentification().getComponentType() == ComponentType.COMP_BCT100) {
                    compType = bikeIdentification.getBctIdentification().getComponentType().toString();
                    swVersion = bikeIdentification.getBctIdentification().getSwVersion();
                    swVariant = "BCT_SW_VARIANT_STANDARD";
                    cff2ReleaseNotes = cff2.getReleaseNotesCff2(compType, SW_TYPE_CFF2_APP, swVersion, swVariant);
                    getReleaseNoteContent(HMI_SWRELNOTES, cff2ReleaseNotes, firmwareInfo);
                }
            }

            // Unlike populateVersionInfo, the key set here is chosen by the bike type text. A type
            // containing "CLASSIC" gets DU and BMS notes. Any other type, including a blank one,
            // gets BDU, BBP1, BBP2 and ABS notes.
            if (StringUtils.isNotBlank(bikeIdentification.getBikeType())
                && bikeIdentification.getBikeType().contains("CLASSIC")) {
                compType = bikeIdentification.getDuIdentification().getComponentType().toString();
                swVersion = bikeIdentification.getDuIdentification().getSwVersion();
                swVariant = bikeIdentification.getDuIdentification().getSwVariant();
                cff2ReleaseNotes = cff2.getReleaseNotesCff2(compType, SW_TYPE_CFF2_APP, swVersion, swVariant);
                getReleaseNoteContent(DU_SWRELNOTES, cff2ReleaseNotes, firmwareInfo);

                compType = bikeIdentification.getBms1Identification().getComponentType().toString();
                swVersion = bikeIdentification.getBms1Identification().getSwVersion();
                swVariant = bikeIdentification.getBms1Identification().getSwVariant();
                cff2ReleaseNotes = cff2.getReleaseNotesCff2(compType, SW_TYPE_CFF2_APP, swVersion, swVariant);
                getReleaseNoteContent(BMS_SWRELNOTES, cff2ReleaseNotes, firmwareInfo);

            } else {
                compType = bikeIdentification.getDuIdentification().getComponentType().toString();
                swVersion = bikeIdentification.getDuIdentification().getSwVersion();
                swVariant = bikeIdentification.getDuIdentification().getSwVariant();
                cff2ReleaseNotes = cff2.getReleaseNotesCff2(compType, SW_TYPE_CFF2_APP, swVersion, swVariant);
                getReleaseNoteContent(BDU_SWRELNOTES, cff2ReleaseNotes, firmwareInfo);

                compType = bikeIdentification.getBms1Identification().getComponentType().toString();
                swVersion = bikeIdentification.getBms1Identification().getSwVersion();
                swVariant = bikeIdentification.getBms1Identification().getSwVariant();
                cff2ReleaseNotes = cff2.getReleaseNotesCff2(compType, SW_TYPE_CFF2_APP, swVersion, swVariant);
                getReleaseNoteContent(BBP1_SWRELNOTES, cff2ReleaseNotes, firmwareInfo);

                compType = bikeIdentification.getBms2Identification().getComponentType().toString();
                swVersion = bikeIdentification.getBms2Identification().getSwVersion();
                swVariant = bikeIdentification.getBms2Identification().getSwVariant();
                cff2ReleaseNotes = cff2.getReleaseNotesCff2(compType, SW_TYPE_CFF2_APP, swVersion, swVariant);
                getReleaseNoteContent(BBP2_SWRELNOTES, cff2ReleaseNotes, firmwareInfo);

                compType = bikeIdentification.getAbsIdentification().getComponentType().toString();
                swVersion = bikeIdentification.getAbsIdentification().getSwVersion();
                // ABS notes use a fixed variant instead of the identified one.
                cff2ReleaseNotes =
                    cff2.getReleaseNotesCff2(compType, SW_TYPE_CFF2_APP, swVersion, "BAS_SW_VARIANT_STANDARD");
                getReleaseNoteContent(ABS_SWRELNOTES, cff2ReleaseNotes, firmwareInfo);
            }
        }
    }

    /**
     * Compares 2 swversion to determine if a new version is available or not
     *
     * @param swVersionDevice actually installed software version
     * @param cff2SwVersion container software version
     * @return true in case swVersionDevice is smaller than cff2SwVersion, false otherwise.
     */
    private boolean checkSwVersion(Version swVersionDevice, Version cff2SwVersion) {
        // A null on either side means no update. Only a strictly lower device version counts; an
        // equal or higher one gives false.
        return swVersionDevice != null && cff2SwVersion != null && swVersionDevice.compareTo(cff2SwVersion) < 0;
    }

    /**
     * Helper method for adding release notes content.
     *
     * @param type key under which the content is stored
     * @param notes release note lines
     * @param data target map
     */
    private void getReleaseNoteContent(String type, List<String> notes, Map<String, String> data) {
        if (notes != null) {
            final StringBuilder sb = new StringBuilder();
            // Lines are joined without separators, so any line breaks come only from the lines
            // themselves.
            notes.forEach(sb::append);
            final String content = sb.toString();
            // Null or blank notes add no entry, so the key stays absent rather than empty.
            if (StringUtils.isNotBlank(content)) {
                data.put(type, content);
            }
        }
    }
}
