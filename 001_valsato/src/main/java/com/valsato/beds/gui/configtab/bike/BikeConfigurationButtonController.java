package com.valsato.beds.gui.configtab.bike;

import com.valsato.beds.samplevalidator.api.SampleValidator;
import com.valsato.beds.samplevalidator.impl.SampleValidatorFactory;
import com.valsato.beds.service.configuration.Attribute;
import com.valsato.beds.service.configuration.ConfigurationManager;
import com.valsato.beds.service.configuration.api.BikeConfigurationChangesListener;
import com.valsato.beds.service.configuration.api.ContainerConfigurationChangesListener;
import com.valsato.beds.service.configuration.api.HardwareConnectionChangesListener;
import com.valsato.beds.service.configuration.event.AbstractConfigurationEvent;
import com.valsato.beds.service.configuration.event.BikeConfigurationChangedEvent;
import com.valsato.beds.service.configuration.event.ContainerConfigurationChangedEvent;
import com.valsato.beds.service.configuration.event.HardwareConnectionChangedEvent;
import com.valsato.beds.service.rightsmanager.api.Mode;
import com.valsato.beds.service.rightsmanager.api.RightsChangedEvent;
import com.valsato.beds.service.rightsmanager.api.RightsChangedEventListener;
import com.valsato.beds.service.rightsmanager.api.RightsManager;
import com.valsato.beds.service.rightsmanager.api.UserLevel;
import com.valsato.beds.settings.SettingsProxy;
import com.valsato.dart2.bosch.applicationprocess.ApplicationProcessManager;
import com.valsato.dart2.bosch.applicationprocess.ApplicationProcessStateChangedEvent;
import com.valsato.dart2.bosch.applicationprocess.ApplicationProcessStateChangesListener;
import com.valsato.dart2.framework.plugins.exceptions.ConfigurationNotFoundException;
import com.valsato.ebike.common.configuration.Constants;
import com.valsato.ebike.custom.ImageButton;
import com.valsato.ebike.gui.EBikeApplication;
import com.valsato.ebike.utils.keybinding.events.EbikeKeyEvent;

import java.awt.EventQueue;

import javax.swing.JButton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Controls the enablement state of the file/bike read/write buttons of the
 * {@link BikeConfigurationPanel} depending on the current hardware and software states.
 * Evaluates the validation results of the views in {@link BikeConfigurationPanelController}.
 */
public class BikeConfigurationButtonController implements RightsChangedEventListener,
                                                          ApplicationProcessStateChangesListener,
                                                          BikeConfigurationChangesListener,
                                                          ContainerConfigurationChangesListener,
                                                          HardwareConnectionChangesListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(BikeConfigurationButtonController.class);

    /** Global settings key enabling the flash assistant button. */
    private static final String FLASHASSISTANT_PROPERTY_ASSISTANT_BUTTON_ENABLED =
            "flashassistant_button_enabled";

    private final ConfigurationManager configManager;
    private final BikeConfigurationPanelController panelController;
    private final BikeConfigurationPanel panel;

    private final EBikeApplication eBikeApplication;
    private final RightsManager rightsManager;

    /** Flag indicating whether a bike is currently connected. */
    private boolean bikeConnected;

    /** Flag indicating whether a DU is currently connected */
    private boolean duConnected;

    /** Flag indicating whether a BUI is currently connected and able to write configurations */
    private boolean configurableBuiConnected;

    /** Flag indicating whether the active bike is compatible with the current container. */
    private boolean bikeCompatibleWithContainer;

    /** Flag indicating whether the current container is configured to the active bike. */
    private boolean containerConfiguredToBike;

    /** Flag indicating wether the configuration source panel contains a valid configuration. */
    private boolean configurationValidFile;

    /** Flag indicating wether the configuration destination panel contains a valid configuration. */
    private boolean configurationValidBike;

    /** Flag indicating whether a container is selected. */
    private boolean containerSelected;

    /** Key event received flag: CTRL + ALT + W activates the write without container button */
    private boolean ctrlAltWPressed;

    /** Key event received flag: CTRL + ALT + M activates the save manufacturing log button */
    private boolean ctrlAltMPressed;

    /** Flag to trigger, that a service configuration reading is active. */
    private boolean serviceConfigurationActive;

    /** Flag indicating whether the classic DU is connected in FBL mode. */
    private boolean classicDuInFbl;


    /** Flag to trigger, that a blocking process is active. */
    private boolean blockingProcessActive;

    /** Flag indicating whether the sample validator allows the flash button for the active mode and bike. */
    private boolean isSampleCheckFlashbuttonEnabled;

    /** {@link SampleValidator} for disable flashbuttons in case of sample user level.*/
    private final SampleValidator sampleValidator;

    /**
     * Registers this controller as listener for configuration, rights and application process changes.
     *
     * @param bikeConfigurationPanelController
     *            the {@link BikeConfigurationPanelController}
     * @param configurationManager
     *            the {@link ConfigurationManager}
     * @param rightsMan
     *            the {@link RightsManager} used to get the actual rights for the user.
     * @param ebikeApp
     *            the {@link EBikeApplication}
     */
    BikeConfigurationButtonController(final BikeConfigurationPanelController bikeConfigurationPanelController,
            final ConfigurationManager configurationManager, final RightsManager rightsMan,
            final EBikeApplication ebikeApp) {
        this.panelController = bikeConfigurationPanelController;
        this.panel = panelController.getBikeConfigurationPanel();
        this.configManager = configurationManager;
        this.eBikeApplication = ebikeApp;
        this.rightsManager = rightsMan;

        // Every listener callback below queues its state changes on the EDT through
        // EventQueue.invokeLater, so the flags are read and written there.
        configurationManager.addListener(this);
        rightsManager.addListener(this);
        ApplicationProcessManager.getInstance().addListener(this);
        // isSampleCheckFlashbuttonEnabled starts false and is only computed on an ECU or rights
        // change, so "Write to Bike" stays disabled until one of those events arrives.
        this.sampleValidator = SampleValidatorFactory.getSampleValidator();
    }

    /**
     * Registers the action listeners of the buttons.
     */
    void initButtonListeners() {
        // Clicking a read or write button disables both buttons of that pair. They become enabled
        // again only when the matching BikeConfigurationChangedEvent revalidates them.
        panel.getWriteToBikeButton().addActionListener(e -> {
            // reset of the write without container flag
            ctrlAltWPressed = false;
            panel.getReadFromBikeButton().setEnabled(false);
            panel.getWriteToBikeButton().setEnabled(false);
        });
        panel.getReadFromBikeButton().addActionListener(e -> {
            panel.getReadFromBikeButton().setEnabled(false);
            panel.getWriteToBikeButton().setEnabled(false);
        });
        panel.getReadFromFileButton().addActionListener(e -> {
            panel.getReadFromFileButton().setEnabled(false);
            panel.getWriteToFileButton().setEnabled(false);
        });
        ((JButton) panel.getSaveManufactureLogButton()).addActionListener(e -> {
            // reset of the save manufacturing log flag
            ctrlAltMPressed = false;
            // With the flag cleared, this revalidation always disables the button, so each CTRL +
            // ALT + M allows one save.
            validateSaveManufacturingLogButtonState();
        });
    }

    /**
     * Validates the whole Screen.
     */
    public void validate() {
        // Visibility, style and the flash assistant button are left out here. Those are updated
        // only on rights changes.
        validateReadFromFileButtonState();
        validateWriteToFileButtonState();
        validateReadFromBikeButtonState();
        validateWriteToBikeButtonState();
        validateSaveManufacturingLogButtonState();
    }

    /**
     * Checks whether all prerequisites are met to enable the "Read from File" button.
     */
    private void validateReadFromFileButtonState() {
        // This depends only on the OEM user level. Clicking the button disables it until a
        // WRITE_TO_FILE or READ_FROM_FILE event revalidates it.
        panel.getReadFromFileButton().setEnabled(rightsManager.isUserInLevel(UserLevel.OEM));
    }

    /**
     * Checks whether all prerequisites are met to enable the "Write to File" button.
     */
    private void validateWriteToFileButtonState() {
        panel.getWriteToFileButton().setEnabled(containerSelected
                && containerConfiguredToBike
                && configurationValidFile
                && rightsManager.isModeActive(Mode.OEM_ADMIN));
    }

    /**
     * Checks whether all prerequisites are met to enable the "Read from Bike" button.
     */
    private void validateReadFromBikeButtonState() {
        // Reading needs a DU or a configurable BUI in APP mode, plus container compatibility, but
        // no selected container.
        boolean enabled = bikeConnected && (duConnected || configurableBuiConnected)
                && bikeCompatibleWithContainer && (rightsManager.isUserInLevel(UserLevel.IBD)
                        || rightsManager.isModeActive(Mode.OEM_ADMIN))
                && !serviceConfigurationActive
                && !blockingProcessActive;
        panel.getReadFromBikeButton().setEnabled(enabled);
    }

    /**
     * Checks whether all prerequisites are met to enable the "Write to Bike" button.
     * Please note, that this looks slightly strange at first glance.<br>
     * Writing is allowed, if a container is selected and this container is configured to the active bike.
     * Without a selected container, writing is allowed for the IBD user level, or in OEM admin mode if the
     * CTRL + ALT + W shortcut is pressed, which then tells write to bike to sign/write data without container.
     * <p>
     * To sum up:
     * <ul>
     * <li>A bike has to be connected and compatible with the container
     * <li>The active configuration for writing should be valid (everything out of constraint)
     * <li>Some other side activities must not be active. (blocking processes, service configuration)
     * <li>The sample validator has to allow the flash button.
     * </ul>
     */
    private void validateWriteToBikeButtonState() {
        boolean bikeConstraints = bikeConnected && bikeCompatibleWithContainer;
        // A classic DU in FBL mode allows writing even when the destination views are invalid. In
        // that mode duConnected is false, so the DU fields are not checked at all.
        boolean configurationConstraints = configurationValidBike || classicDuInFbl;

        // This has three alternatives. With a selected container, only containerConfiguredToBike
        // matters. Without a container, an IBD user needs only a DU or configurable BUI in APP
        // mode. In OEM admin mode the CTRL + ALT + W flag is also required, and any click on the
        // write button clears it again.
        boolean containerConstraints = (containerSelected && containerConfiguredToBike)
                || (!containerSelected && rightsManager.isUserInLevel(UserLevel.IBD) && (duConnected
                || configurableBuiConnected))
                || (!containerSelected && rightsManager.isModeActive(Mode.OEM_ADMIN) && (duConnected
                || configurableBuiConnected) && ctrlAltWPressed);
        
        boolean actionConstraints = !serviceConfigurationActive && !blockingProcessActive;

        panel.getWriteToBikeButton().setEnabled(isSampleCheckFlashbuttonEnabled
                && bikeConstraints
                && containerConstraints
                && configurationConstraints
                && actionConstraints);
    }

    /**
     * Checks whether all prerequisites are met to enable the "Save Manufacture Log" button.
     */
    private void validateSaveManufacturingLogButtonState() {
        boolean remSessionActive = eBikeApplication.isRemoteSessionActive();
        panel.getSaveManufactureLogButton().setEnabled(
                ctrlAltMPressed
                        && rightsManager.isModeActive(Mode.OEM_ADMIN)
                        && !remSessionActive);
    }

    /**
     * Checks whether all prerequisites are met to enable the "Flash Assistant" button.
     */
    private void validateFlashAssistantButtonState() {
        // This is enabled only in OEM_WORKER mode and only when the global setting is true.
        boolean enabled = rightsManager.isModeActive(Mode.OEM_WORKER) && isFlashAssistantEnabled();
        panel.getFlashAssistantButton().setEnabled(enabled);
    }

    /**
     * Defines the buttons visibility based on the service configuration state and the active user level.
     */
    private void validateButtonVisibility() {
        panel.getWriteToFileButton().setVisible(!serviceConfigurationActive
                && rightsManager.isUserInLevel(UserLevel.OEM));
        panel.getReadFromFileButton().setVisible(!serviceConfigurationActive
                && rightsManager.isUserInLevel(UserLevel.OEM));
        panel.getSaveManufactureLogButton().setVisible(!serviceConfigurationActive
                && rightsManager.isUserInLevel(UserLevel.OEM));
        panel.getConfigurationSourcePanel().setVisible(!serviceConfigurationActive
                && rightsManager.isUserInLevel(UserLevel.OEM));
        // The flash assistant's visibility depends only on the OEM level and ignores the service
        // configuration state.
        panel.getFlashAssistantButton().setVisible(rightsManager.isUserInLevel(UserLevel.OEM));
    }

    /**
     * Changes the style of the the three buttons, depending on the active mode.
     */
    private void validateButtonStyle() {
        if (rightsManager.isModeActive(Mode.OEM_WORKER)) {
            panel.getReadFromFileButton().setImage("load-bike-config-from-file-F1.png");
            panel.getWriteToBikeButton().setImage("download-bike-config-F3.png");
            ((ImageButton) panel.getFlashAssistantButton()).setImage("btn_scan-F8.png");
        } else {
            panel.getReadFromFileButton().setImage("load-bike-config-from-file.png");
            panel.getWriteToBikeButton().setImage("download-bike-config.png");
            ((ImageButton) panel.getFlashAssistantButton()).setImage("btn_scan.png");
        }
    }

    /**
     * Validates the configuration of the configuration source panel and updates the respective flag.
     */
    private void validateConfigurationForFile() {
        boolean buiValid = panelController.getBuiLanguageController().isValid()
                && panelController.getDistanceUnitController().isValid();

        // The file side always checks both BUI and DU views, whatever hardware is connected.
        // Unlike the bike side, it skips the bike ID and info text views.
        boolean duValid = panelController.getManufactureDateController().isValid()
                && panelController.getManufactureLocationController().isValid()

                && panelController.getBatteryLockKeyController().isValid()
                && panelController.getLightSwitchOptionController().isValid()
                && panelController.getMinGearRatioController().isValid()
                && panelController.getMaxGearRatioController().isValid()
                && panelController.getWheelSizeCorrectionController().isValid()
                && panelController.getWheelSizeController().isValid()
                && panelController.getWalkAssistController().isValid()
                && panelController.getAutoDownShiftController().isValid()
                && panelController.getLightOutputController().isValid()
                && panelController.getHighPowerPortController().isValid()
                && panelController.getLightPowerController().isValid();

        this.configurationValidFile = buiValid && duValid;

        updateStatusBarMessage();
    }

    /**
     * Validates the configuration of the configuration destination panel and updates the respective flag.
     */
    private void validateConfigurationForBike() {
        // A component that is not connected never blocks writing. For example, with no
        // configurable BUI, buiValid is true regardless of the language and unit views.
        boolean buiValid = !configurableBuiConnected || validateBuiConfiguration();

        // && binds tighter than ||, so this reads as !duConnected || (all checks). If no DU is in
        // APP mode, the DU part counts as valid.
        boolean duValid = !duConnected 
                || panelController.getManufactureDateController().isValid()
                && panelController.getManufactureLocationController().isValid()
                && panelController.getBikeIdController().isValid()
                && panelController.getInfoTextController().isValid()
                && panelController.getBatteryLockKeyController().isValid()
                && panelController.getMinGearRatioController().isValid()
                && panelController.getMaxGearRatioController().isValid()
                && panelController.getAutoDownShiftController().isValid()
                && panelController.getWheelSizeCorrectionController().isValid()
                && panelController.getWheelSizeController().isValid()
                && panelController.getLightOutputController().isValid()
                && panelController.getHighPowerPortController().isValid()
                && panelController.getLightPowerController().isValid()
                && panelController.getLightSwitchOptionController().isValid()
                && panelController.getWalkAssistController().isValid();

        this.configurationValidBike = buiValid && duValid;

        updateStatusBarMessage();
    }

    /**
     * Is called to validate the BUI fields (user interface).
     * 
     * @return true when configuration is valid, else false
     */
    private boolean validateBuiConfiguration() {
        return panelController.getBuiLanguageController().isValid()
                && panelController.getDistanceUnitController().isValid();
    }

    @Override
    public void onBikeConfigurationChanged(final BikeConfigurationChangedEvent event) {
        LOGGER.debug("BikeConfigurationChangedEvent received: '{}'", event);
        EventQueue.invokeLater(() -> {
            LOGGER.debug("Process BikeConfigurationChangedEvent: '{}'", event);

            // Both validity flags are recomputed on every bike configuration event, whatever its
            // action, before any button is revalidated.
            validateConfigurationForBike();
            validateConfigurationForFile();

            // The read actions carry container attributes to evaluate. Each action re-enables its
            // own read button, which its click listener disabled. Both write buttons are
            // revalidated after the switch.
            switch (event.getAction()) {
            case READ_FROM_FILE:
                evaluateContainerValidationResult(event);
                validateReadFromFileButtonState();
                break;
            case WRITE_TO_FILE:
                validateReadFromFileButtonState();
                break;
            case READ_FROM_BIKE:
                evaluateContainerValidationResult(event);
                validateReadFromBikeButtonState();
                break;
            case WRITE_TO_BIKE:
                validateReadFromBikeButtonState();
                break;
            default:
                break;
            }

            validateWriteToFileButtonState();
            validateWriteToBikeButtonState();
        });
    }

    /**
     * Updates the status bar message to signal the results of the last validation steps.
     */
    private void updateStatusBarMessage() {
        // A connected bike takes precedence and shows the destination result. Without a bike, only
        // an OEM user with a selected container gets the source result. Otherwise the status
        // message is left unchanged.
        if (bikeConnected) {
            panelController.setStatusMessageAfterConfigChange(configurationValidBike);
        } else if (rightsManager.isUserInLevel(UserLevel.OEM) && containerSelected) {
            panelController.setStatusMessageAfterConfigChange(configurationValidFile);
        }
    }

    @Override
    public void onHardwareConnectionChanged(final HardwareConnectionChangedEvent event) {
        LOGGER.debug("HardwareConnectionChangedEvent received: '{}'", event);
        EventQueue.invokeLater(() -> {
            LOGGER.debug("Process HardwareConnectionChangedEvent: '{}'", event);

            switch (event.getAction()) {
            case SYSTEM_CONNECTED:
            case SYSTEM_RECONNECTED:
            case SYSTEM_DISCONNECTED:
                // Connection events for systems other than the bike are ignored.
                if (event.getSystemType() == HardwareConnectionChangedEvent.HardwareSystem.BIKE_SYSTEM) {
                    onBikeConnectOrDisconnect(event);
                }
                break;
            case ECU_CONNECTED:
            case ECU_DISCONNECTED:
                onEcuConnectOrDisconnect(event);
                break;
            default:
                break;
            }
        });
    }

    /**
     * Called (on EDT), when a bike is connected or disconnected.
     * 
     * @param event
     *            the event used to update the state.
     */
    private void onBikeConnectOrDisconnect(final HardwareConnectionChangedEvent event) {
        switch (event.getAction()) {
            case SYSTEM_CONNECTED:
            case SYSTEM_RECONNECTED:
                bikeConnected = true;
                // bikeConnected decides which result updateStatusBarMessage shows, so the message
                // is refreshed after each change of this flag.
                validateConfigurationForFile();
                break;
            case SYSTEM_DISCONNECTED:
                bikeConnected = false;
                validateConfigurationForFile();
                break;

            default:
                break;
        }
        // Only the bike buttons depend on bikeConnected, so the file buttons are not revalidated
        // here.
        validateWriteToBikeButtonState();
        validateReadFromBikeButtonState();

    }

    /**
     * Called, when a single ECU is connected / disconnected.
     * 
     * @param event
     *            the event used to update the state.
     */
    private void onEcuConnectOrDisconnect(final HardwareConnectionChangedEvent event) {
        // checks if the current flash-button is supposed to be disabled (sample-user-level trait) or not.
        isSampleCheckFlashbuttonEnabled = sampleValidator.checkEnableFlashbutton(rightsManager.getMode(),
                this.configManager.getBikeIdentification());

        // The sample check is recomputed on every ECU event, because the bike identification it
        // uses can change with the connected ECUs.
        switch (event.getComponent()) {
            case CLASSIC_DU:
                // This flag is set before onDuConnectOrDisconnect revalidates. Any mode other than
                // FBL clears it, and VICTOR_DU events never touch it.
                classicDuInFbl = event.getMode() == Constants.EcuMode.FBL;
                onDuConnectOrDisconnect(event);
                break;
            case VICTOR_DU:
                onDuConnectOrDisconnect(event);
                break;
            case BUI21X:
            case BUI25X:
            case BUI330:
            case BUI350:
                // Only these four BUI types can make configurableBuiConnected true, and only in
                // APP mode. BUI270, BUI275 and COBI events leave it unchanged.
                configurableBuiConnected = event.getMode() == Constants.EcuMode.APP;
                onBuiConnectOrDisconnect(event);
                break;
            case BUI270:
            case BUI275:
            case COBI:
                onBuiConnectOrDisconnect(event);
                break;
            default:
                break;
        }

        // The container attributes are applied before the buttons are revalidated, so the buttons
        // see the new compatibility flags.
        evaluateContainerValidationResult(event);

        validateWriteToBikeButtonState();
        validateReadFromBikeButtonState();
        validateWriteToFileButtonState();
    }

    /**
     * Evaluates the container validation result from the attributes map.
     * 
     * @param event
     *            the {@link AbstractConfigurationEvent}
     */
    private void evaluateContainerValidationResult(final AbstractConfigurationEvent event) {
        // Evaluate the container compatible Attribute and set the container validation result
        Attribute.Value containerValidationResult =
                event.getAttribute(Attribute.Key.CONTAINER_COMPATIBLE_WITH_BIKE);
        // A missing attribute returns null here and keeps the previous flag. Any present value
        // other than OK clears the flag.
        if (containerValidationResult != null) {
                bikeCompatibleWithContainer = containerValidationResult == Attribute.Value.OK;
        }

        Attribute.Value containerConfiguredToBikeResult =
                event.getAttribute(Attribute.Key.CONTAINER_CONFIGURED_TO_BIKE);
        if (containerConfiguredToBikeResult != null) {
            containerConfiguredToBike = containerConfiguredToBikeResult == Attribute.Value.OK;
        }
    }

    /**
     * Called (on EDT), when a DU is connected or disconnected.
     * 
     * @param event
     *            the event used to update the state.
     */
    private void onDuConnectOrDisconnect(final HardwareConnectionChangedEvent event) {
        // Only APP mode counts as connected. FBL or any other mode reports the DU as absent for
        // validation and the read/write rules.
        this.duConnected = event.getMode() == Constants.EcuMode.APP;
        validateConfigurationForBike();
        validateConfigurationForFile();
    }

    /**
     * Called (on EDT), when a BUI is connected or disconnected.
     * 
     * @param event
     *            the event used to update the state.
     */
    private void onBuiConnectOrDisconnect(final HardwareConnectionChangedEvent event) {
        // A BUI disconnect clears bikeConnected on its own. Only SYSTEM_CONNECTED or
        // SYSTEM_RECONNECTED for the bike system sets it true again.
        if (event.getAction() == HardwareConnectionChangedEvent.HardwareConnectionStateChange.ECU_DISCONNECTED) {
            this.bikeConnected = false;
        }
        validateConfigurationForBike();
        validateConfigurationForFile();
    }

    @Override
    public void onContainerConfigurationChanged(final ContainerConfigurationChangedEvent event) {
        LOGGER.debug("ContainerConfigurationChangedEvent received: '{}'", event);
        EventQueue.invokeLater(() -> { 
            LOGGER.debug("Process ContainerConfigurationChangedEvent: '{}'", event);
            
            switch (event.getAction()) {
            case LOADED:
                // A container counts as selected only if the load result is OK, so a failed load
                // clears the selection.
                containerSelected =
                Attribute.Value.OK == event.getAttribute(Attribute.Key.OPERATION_RESULT);
                break;
                case UNLOADED:
                    containerSelected = false;
                    break;
                default:
                    break;
            }
            
            // The order matters: attribute flags first, then the validity flags, then the buttons
            // that read both.
            evaluateContainerValidationResult(event);
            validateConfigurationForBike();
            validateConfigurationForFile();
            validateWriteToFileButtonState();
            validateWriteToBikeButtonState();
            validateReadFromBikeButtonState();
        });
    }

    @Override
    public void onRightsChanged(final RightsChangedEvent event) {
        LOGGER.debug("Received rights changed event '{}'", event);

        // Events with an UNKNOWN user level are ignored completely, so no visibility, style or
        // button state changes.
        if (event.getUserLevel() != UserLevel.UNKNOWN) {
            if (event.getUserLevel() == UserLevel.OEM) {
                // This flag is cleared on the calling thread before the EDT task runs, so the
                // queued visibility check already sees the service configuration as inactive.
                this.serviceConfigurationActive = false;
            }
            EventQueue.invokeLater(() -> {
                LOGGER.debug("Process rights change event now from EDT");
                validateButtonVisibility();
                validateButtonStyle();

                // The sample check depends on the mode, so it is recomputed before the write
                // button is revalidated.
                isSampleCheckFlashbuttonEnabled = sampleValidator.checkEnableFlashbutton(rightsManager.getMode(),
                        this.configManager.getBikeIdentification());

                validateReadFromFileButtonState();
                validateWriteToFileButtonState();
                validateWriteToBikeButtonState();
                validateReadFromBikeButtonState();
                validateSaveManufacturingLogButtonState();
                validateFlashAssistantButtonState();
            });
        }
    }

    /**
     * Called when a key event is registered. Currently there are these cases:
     * <ul>
     * <li>KeyEventType.ACTIVATE_FLASH_WITHOUT_CFF when CTRL + ALT + W is pressed (to enable write without container)
     * <li>KeyEventType.ACTIVATE_SAVE_MANUFACTURE_LOG when CTRL + ALT + M is pressed (to enable save manufacture log)
     * </ul>
     * 
     * @param type
     *            the {@link EbikeKeyEvent.KeyEventType}
     */
    @SuppressWarnings("incomplete-switch")
    void onKeyEvent(final EbikeKeyEvent.KeyEventType type) {
        // Only these two key events matter, and any other type is ignored. The flags stay set
        // until the matching button is clicked.
        switch (type) {
        case ACTIVATE_FLASH_WITHOUT_CFF:
            ctrlAltWPressed = true;
            validateWriteToBikeButtonState();
            break;
        case ACTIVATE_SAVE_MANUFACTURE_LOG:
            ctrlAltMPressed = true;
            validateSaveManufacturingLogButtonState();
            break;
        }
    }

    /**
     * Called, if the service configuration tab is selected.
     * 
     * @param selected
     *            flag to distinguish whether the service configuration tab is activated or deactivated.
     */
    void onServiceConfigurationTabSelected(final boolean selected) {
        // While the service configuration tab is active, the file buttons, the manufacturing log
        // button and the source panel are hidden.
        this.serviceConfigurationActive = selected;
        validateButtonVisibility();

        validateReadFromBikeButtonState();
        validateWriteToBikeButtonState();
    }

    /**
     * Checks whether the flash assistant feature is enabled by configuration.
     * 
     * @return {@code true} if the flash assistant button is enabled
     */
    private boolean isFlashAssistantEnabled() {
        // If the setting cannot be read, the flash assistant stays disabled.
        boolean result = false;
        try {
            result = SettingsProxy.getInstance().getGlobalSettings()
                    .getBoolean(FLASHASSISTANT_PROPERTY_ASSISTANT_BUTTON_ENABLED);
        } catch (ConfigurationNotFoundException ex) {
            LOGGER.error("Failed to read flash assistant settings from global settings configuration."
                    + " Default settings used.", ex);
        }
        return result;
    }

    /**
     * This method is called (on an arbitrary thread) when an {@link ApplicationProcessStateChangedEvent} was fired.
     * 
     * @param event
     *            the event, that contains the {@link ApplicationProcessManager} with the current states.
     */
    @Override
    public void onApplicationProcessStateChanged(ApplicationProcessStateChangedEvent event) {
        LOGGER.debug("ApplicationProcessStateChangedEvent received: '{}'", event);
        EventQueue.invokeLater(() -> {
            LOGGER.trace("Process ApplicationProcessStateChangedEvent from AWT");
            // Reading service data blocks the bike read and write buttons the same way a blocking
            // process does.
            blockingProcessActive =
                    event.getApplicationProcessManager().isBlockingProcessActive() || event
                            .getApplicationProcessManager().isReadingServiceDataActive();
            validateWriteToBikeButtonState();
            validateReadFromBikeButtonState();
        });
    }
}
