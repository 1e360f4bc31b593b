/*
 * Drives the bike configuration tab. It builds one element controller per parameter field, copies
 * values between those fields and the shared ConfigurationManager, and starts reading, writing and
 * flashing on the bike. Setup runs in two steps: the constructor creates the element controllers,
 * and setPanel wires the ABS validator, the button controller, the event listeners and the
 * container panel controllers. Rights, key, BCT, bike-configuration, container and hardware events
 * arrive through the listener interfaces, and most are moved onto the Swing event thread to
 * revalidate the fields. A write to the bike runs on its own executor thread, and its outcome
 * comes back as a WRITE_TO_BIKE event that logs the result, closes the progress dialog and reads
 * the configuration again.
 */
package com.valsato.beds.gui.configtab.bike;

import com.valsato.beds.common.bct.BctState;
import com.valsato.beds.gui.configtab.bike.abs.BasVariantItem;
import com.valsato.beds.gui.configtab.bike.abs.EbikeAbsValidator;
import com.valsato.beds.gui.configtab.bike.abs.EbikeAbsValidatorImpl;
import com.valsato.beds.gui.configtab.bike.container.Cff2ContentSelectionPanelController;
import com.valsato.beds.gui.configtab.bike.container.Cff2DetailsPanelController;
import com.valsato.beds.gui.configtab.bike.container.Cff2VariantsPanelController;
import com.valsato.beds.gui.configtab.bike.container.Cff3ContentSelectionPanelController;
import com.valsato.beds.gui.configtab.bike.container.Cff3DetailsPanelController;
import com.valsato.beds.gui.configtab.bike.container.ContainerFileSelectionPanelController;
import com.valsato.beds.gui.configtab.bike.container.UpdatePanel;
import com.valsato.beds.gui.configtab.bike.elements.AutoDownShiftElement;
import com.valsato.beds.gui.configtab.bike.elements.AutoDownShiftElementController;
import com.valsato.beds.gui.configtab.bike.elements.BatteryLockKeyElementController;
import com.valsato.beds.gui.configtab.bike.elements.BikeIdElementController;
import com.valsato.beds.gui.configtab.bike.elements.BuiLanguageElement;
import com.valsato.beds.gui.configtab.bike.elements.BuiLanguageElementController;
import com.valsato.beds.gui.configtab.bike.elements.ComboBoxElement;
import com.valsato.beds.gui.configtab.bike.elements.DistanceUnitElementController;
import com.valsato.beds.gui.configtab.bike.elements.GearRatioElement;
import com.valsato.beds.gui.configtab.bike.elements.GearRatioElementController;
import com.valsato.beds.gui.configtab.bike.elements.HighPowerPortElementController;
import com.valsato.beds.gui.configtab.bike.elements.InfoTextElementController;
import com.valsato.beds.gui.configtab.bike.elements.LightOutputElementController;
import com.valsato.beds.gui.configtab.bike.elements.LightPowerElement;
import com.valsato.beds.gui.configtab.bike.elements.LightPowerElementController;
import com.valsato.beds.gui.configtab.bike.elements.LightSwitchOptionElementController;
import com.valsato.beds.gui.configtab.bike.elements.ManufactureDateElement;
import com.valsato.beds.gui.configtab.bike.elements.ManufactureDateElementController;
import com.valsato.beds.gui.configtab.bike.elements.ManufactureLocationElement;
import com.valsato.beds.gui.configtab.bike.elements.ManufactureLocationElementController;
import com.valsato.beds.gui.configtab.bike.elements.TextFieldElement;
import com.valsato.beds.gui.configtab.bike.elements.WalkAssistElementController;
import com.valsato.beds.gui.configtab.bike.elements.WheelSizeCorrectionElement;
import com.valsato.beds.gui.configtab.bike.elements.WheelSizeCorrectionElementController;
import com.valsato.beds.gui.configtab.bike.elements.WheelSizeElement;
import com.valsato.beds.gui.configtab.bike.elements.WheelSizeElementController;
import com.valsato.beds.gui.configtab.multipleapplication.MultipleApplicationManager;
import com.valsato.beds.gui.configtab.multipleapplication.MultipleApplicationManagerImpl;
import com.valsato.beds.gui.flashassistant.panel.FlashAssistantDialogController;
import com.valsato.beds.manufacturelog.api.ManufacturingLog;
import com.valsato.beds.samplevalidator.api.SampleValidator;
import com.valsato.beds.samplevalidator.impl.SampleValidatorFactory;
import com.valsato.beds.service.communication.api.CommunicationManager;
import com.valsato.beds.service.configuration.Attribute;
import com.valsato.beds.service.configuration.ConfigurationKey;
import com.valsato.beds.service.configuration.ConfigurationManager;
import com.valsato.beds.service.configuration.api.BikeConfigurationChangesListener;
import com.valsato.beds.service.configuration.api.ContainerConfigurationChangesListener;
import com.valsato.beds.service.configuration.api.HardwareConnectionChangesListener;
import com.valsato.beds.service.configuration.event.BikeConfigurationChangedEvent;
import com.valsato.beds.service.configuration.event.ContainerConfigurationChangedEvent;
import com.valsato.beds.service.configuration.event.HardwareConnectionChangedEvent;
import com.valsato.beds.service.configuration.impl.BikeConfigurationData;
import com.valsato.beds.service.ecuconnectionstate.api.BctEventHandler;
import com.valsato.beds.service.ecuconnectionstate.api.EcuConnectionStateHandler;
import com.valsato.beds.service.ecuconnectionstate.impl.event.BctOperationStateChangeEvent;
import com.valsato.beds.service.flashcontainer.api.BoschContainerController;
import com.valsato.beds.service.rightsmanager.api.Mode;
import com.valsato.beds.service.rightsmanager.api.RightsChangedEvent;
import com.valsato.beds.service.rightsmanager.api.RightsChangedEventListener;
import com.valsato.beds.service.rightsmanager.api.RightsManager;
import com.valsato.beds.service.rightsmanager.api.UserLevel;
import com.valsato.beds.service.taskqueue.api.TaskQueue;
import com.valsato.beds.service.taskqueue.api.TaskReference;
import com.valsato.beds.service.taskqueue.api.TaskType;
import com.valsato.beds.service.taskqueue.impl.TaskQueueFactory;
import com.valsato.beds.settings.SettingsProxy;
import com.valsato.bosch.plugin.tokenproxy.TokenPluginProxy;
import com.valsato.bosch.utils.PathLimitFormatter;
import com.valsato.dart2.bosch.applicationprocess.ApplicationProcessManager;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.dart2.framework.plugins.exceptions.ConfigurationNotFoundException;
import com.valsato.dart2.framework.util.Version;
import com.valsato.ebike.common.configuration.BikeIdentification;
import com.valsato.ebike.common.configuration.Constants;
import com.valsato.ebike.common.configuration.ProductLine;
import com.valsato.ebike.common.util.BoschConstants;
import com.valsato.ebike.common.util.ConverterUtils;
import com.valsato.ebike.custom.CustomFileChooser;
import com.valsato.ebike.flash.FlashProcess;
import com.valsato.ebike.flash.FlashProgressDialog;
import com.valsato.ebike.gui.EBikeApplication;
import com.valsato.ebike.gui.ManufactureLogGuiController;
import com.valsato.ebike.gui.testinterface.TestableJOptionPane;
import com.valsato.ebike.utils.ConfigUtil;
import com.valsato.ebike.utils.NyonFlashValidationUtil;
import com.valsato.ebike.utils.keybinding.KeyBindingUtilImpl;
import com.valsato.ebike.utils.keybinding.KeyEventListener;
import com.valsato.ebike.utils.keybinding.events.EbikeKeyEvent;

import java.awt.EventQueue;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.concurrent.BasicThreadFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Controller class for vehicle configuration panel.
 */
public class BikeConfigurationPanelController implements RightsChangedEventListener,
        BctEventHandler.BctOperationStateListener, KeyEventListener, BikeConfigurationChangesListener,
        ContainerConfigurationChangesListener, HardwareConnectionChangesListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(BikeConfigurationPanelController.class);

    /**
     * Resource bundle from which every label, tooltip, dialog text and status text in this class
     * is read.
     */
    private static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();

    /**
     * Status key for an invalid configuration. The IBD variant below is chosen instead whenever
     * the user is in the IBD level, both after a configuration change and when saving is refused.
     */
    private static final String INVALID_CONFIGURATION = "EBikeStatus.INVALID_CONFIGURATION";

    private static final String INVALID_CONFIGURATION_IBD = "EBikeStatus.INVALID_CONFIGURATION.IBD";

    private static final String VALID_CONFIGURATION = "EBikeStatus.VALID_CONFIGURATION";

    private static final String TRUE = "true";

    /**
     * Lowest drive unit software version that lets a BDU2xx unit show the service configuration;
     * compared in validateDuForServiceConfiguration, while BDU3xx and BDU4xx units pass without a
     * version check.
     */
    private static final String DU_MIN_SERVICE_CONFIGURATION_VERSION = "1.5.0.0";

    /**
     * Limit handed to TaskReference.waitForCompletion when readConfigurationFromBike is called
     * synchronously; on expiry the caller simply continues.
     */
    private static final int TIMEOUT_CONFIG_TAB_DATA_READING = 5000;

    /**
     * Fetched once in the constructor and then queried throughout for the connection and
     * identification state of the DU, HMI and ABS components.
     */
    private final BikeIdentification bikeIdent;

    private final EBikeApplication ebikeApplication;

    private final RightsManager rightsManager;

    /**
     * Created in setPanel because it needs the panel's checksum input; every use (flash, save, key
     * events) therefore requires setPanel to have run.
     */
    private EbikeAbsValidator absValidator;

    /**
     * Checked in writeBikeConfigurationData before a container is flashed; a failed check aborts
     * the write.
     */
    private MultipleApplicationManager multiApplicationManager;

    /**
     * Null until setPanel; the rights, key, tab and service-configuration handlers all dereference
     * it.
     */
    private BikeConfigurationPanel pnlBikeConfiguration;

    /**
     * Built in initContainerDetailsControllers during setPanel; its direct-transfer flag and
     * update checkbox steer flashing, preconditions and the service configuration check.
     */
    private ContainerFileSelectionPanelController containerFileSelectionPanelController;

    // indirectly used controllers
    private Cff2ContentSelectionPanelController cff2SelectionPanelController;

    private Cff3ContentSelectionPanelController cff3SelectionPanelController;

    private Cff2DetailsPanelController cff2DetailsPanelController;

    // working data
    private JFileChooser fcSave = null;

    private final CommunicationManager communicationManager;

    private final EcuConnectionStateHandler ecuConnectionStateHandler;

    private final BctEventHandler bctEventHandler;

    private final ConfigurationManager configurationManager;

    /**
     * Set by onContainerLoaded from the sample software check and read by
     * onReadConfigurationFromFile; when false, a successfully read file is not copied into the
     * GUI.
     */
    private boolean configurationAccepted;

    private WheelSizeElementController wheelSizeController;

    private GearRatioElementController minGearRatioController;

    private GearRatioElementController maxGearRatioController;

    private LightOutputElementController lightOutputController;

    private LightSwitchOptionElementController lightSwitchOptionController;

    private WalkAssistElementController walkAssistController;

    private DistanceUnitElementController distanceUnitController;

    private BuiLanguageElementController buiLanguageController;

    private WheelSizeCorrectionElementController wheelSizeCorrectionController;

    private BikeIdElementController bikeIdController;

    private BatteryLockKeyElementController batteryLockKeyController;

    private AutoDownShiftElementController autoDownShiftController;

    private ManufactureDateElementController manufactureDateController;

    private ManufactureLocationElementController manufactureLocationController;

    private InfoTextElementController infoTextController;

    private HighPowerPortElementController highPowerPortController;

    private LightPowerElementController lightPowerController;

    /**
     * Created once in initButtonController and revalidated after every load cancel and flash
     * attempt so the buttons match the current state.
     */
    private BikeConfigurationButtonController buttonStateController;

    private final BoschContainerController cffController;

    /**
     * Created once in initFlashAssistant; its running flag and its registration as a configuration
     * listener are always switched together.
     */
    private FlashAssistantDialogController flashAssistantController = null;

    private final SampleValidator sampleValidator;

    private final ApplicationProcessManager applicationProcessManager;

    /**
     * Progress dialog opened by writeConfigurationToBike and later updated and closed by
     * updateGuiUponConfigurationWrittenToBikeDelegated when the write result arrives.
     */
    private FlashProgressDialog flashProgressBar;

    /**
     * Set by forceFlashing (key binding) and read on the flash executor thread, hence atomic;
     * cleared at the end of a completed writeBikeConfigurationData run.
     */
    private final AtomicBoolean forceFlash = new AtomicBoolean(false);

    /**
     * Constructor.
     * 
     * @param eBikeApplication      The application instance.
     * @param rightsManager         The rights manager.
     */
    public BikeConfigurationPanelController(EBikeApplication eBikeApplication, RightsManager rightsManager) {

        // All service references are taken from the application before init runs, because init and
        // the element controllers it builds need configurationManager, rightsManager and
        // communicationManager.
        ebikeApplication = eBikeApplication;
        this.rightsManager = rightsManager;

        communicationManager = eBikeApplication.getCommunicationManager();
        ecuConnectionStateHandler = eBikeApplication.getEcuConnectionStateHandler();
        bctEventHandler = eBikeApplication.getBctEventHandler();
        configurationManager = eBikeApplication.getConfigurationManager();
        bikeIdent = configurationManager.getBikeIdentification();

        cffController = configurationManager.getContainerConfiguration().getContainerController();

        applicationProcessManager = ApplicationProcessManager.getInstance();
        sampleValidator = SampleValidatorFactory.getSampleValidator();

        // Performs the first setup step; the panel-dependent second step happens only in setPanel.
        init();
    }

    private void init() {
        // Registers for rights events right away. The handler dereferences pnlBikeConfiguration on
        // the event thread, so setPanel must have run before the first rights change is processed.
        rightsManager.addListener(this);
        initFlashAssistant();

        // The multiple-application check works on the container controller, the bike
        // identification and the container configuration.
        multiApplicationManager = new MultipleApplicationManagerImpl(
                configurationManager.getContainerConfiguration().getContainerController(), bikeIdent,
                configurationManager.getContainerConfiguration());

        // Element controllers must exist before setWheelSizeUnit below, which sets the unit on the
        // wheel size and correction controllers.
        initSubControllers();
        // Wheel size unit
        try {
            // Only the setting "1" selects inches (as EbikeAbsValidatorImpl reads it). Any other or
            // missing value selects millimetres, and the correction element gets the opposite flag.
            setWheelSizeUnit(!StringUtils.equals("1",
                    SettingsProxy.getInstance().getGlobalSettings().getProperty("unit_circumference")));
        } catch (ConfigurationNotFoundException ex) {
            // On failure no unit is set here, and both wheel size controllers keep the unit they
            // had after construction.
            LOGGER.error("Failed to read unit_circumference from global settings", ex);
        }
    }

    private void initFlashAssistant() {
        // Null guard so repeated calls keep one assistant instance, whose running state other
        // methods rely on.
        if (null == flashAssistantController) {
            flashAssistantController = new FlashAssistantDialogController(this, configurationManager);
        }
    }

    private void initAbsValidator() {
        // Reads pnlBikeConfiguration.getPnlChecksumInput, so it may only be called once the panel
        // has been set.
        absValidator = new EbikeAbsValidatorImpl(configurationManager.getContainerConfiguration()
                .getContainerController().getBas100Interface(), rightsManager,
                pnlBikeConfiguration.getPnlChecksumInput(), communicationManager, configurationManager);
    }

    private void addConfigurationEventListeners() {
        // Registers this controller with the configuration manager and for BCT operation state
        // changes, which only clear the status line on disconnect.
        configurationManager.addListener(this);
        bctEventHandler.subscribeBctOperationStateChanges(this);
    }

    private void initButtonController() {
        // The controller is created once, but initButtonListeners runs on every call.
        if (null == buttonStateController) {
            buttonStateController = new BikeConfigurationButtonController(this, configurationManager, rightsManager,
                    ebikeApplication);
        }
        buttonStateController.initButtonListeners();
    }

    private void initContainerDetailsControllers(UpdatePanel pnlUpdate) {
        // Container Controllers
        cff2DetailsPanelController = new Cff2DetailsPanelController(pnlUpdate.getCff2DetailsPanel(),
                configurationManager, rightsManager);
        Cff2VariantsPanelController cff2VariantsPanelController = new Cff2VariantsPanelController(
                cff2DetailsPanelController.getVariantsPanel(),
                configurationManager.getContainerConfiguration().getContainerController());

        // The variants controller is only reachable through the configuration manager's listener
        // list; no field keeps it.
        configurationManager.addListener(cff2VariantsPanelController);
        cff2SelectionPanelController = new Cff2ContentSelectionPanelController(pnlUpdate.getCff2SelectionPanel(),
                cff2DetailsPanelController, pnlBikeConfiguration.getPnlChecksumInput(), configurationManager,
                rightsManager, communicationManager);

        // The CFF3 details controller is passed straight into the CFF3 selection controller and
        // not kept.
        Cff3DetailsPanelController cff3DetailsPanelController = new Cff3DetailsPanelController(
                pnlUpdate.getCff3DetailsPanel(), configurationManager);

        cff3SelectionPanelController = new Cff3ContentSelectionPanelController(pnlUpdate.getCff3SelectionPanel(),
                cff3DetailsPanelController, pnlBikeConfiguration.getPnlChecksumInput(), configurationManager,
                rightsManager, communicationManager);

        // The file selection controller receives both selection controllers, so it must be built
        // last.
        containerFileSelectionPanelController = new ContainerFileSelectionPanelController(
                pnlUpdate.getContainerFileSelectionPanel(), cff2SelectionPanelController, cff3SelectionPanelController,
                configurationManager, ebikeApplication, rightsManager);
    }

    /**
     * Creates each GUI element and its controller, and sets an empty start value on most. The gear
     * ratio, wheel size and wheel size correction controllers get no start value here.
     */
    private void initSubControllers() {
        ManufactureLocationElement manufactureLocationElement = new ManufactureLocationElement();
        manufactureLocationController = new ManufactureLocationElementController(manufactureLocationElement,
                configurationManager, rightsManager);
        // Text fields start with an empty string, while combo boxes and the date start with null.
        manufactureLocationController.setValue("");

        ManufactureDateElement manufactureDateElement = new ManufactureDateElement();
        manufactureDateController = new ManufactureDateElementController(manufactureDateElement, configurationManager,
                rightsManager);
        manufactureDateController.setDate(null);

        // The first argument is the element's name; label, tooltip and unit text come from the
        // bundle.
        TextFieldElement bikeIdElement = new TextFieldElement("BikeIDNumber",
                BUNDLE.getString("EBikeConfigurationTab.lblBikeIDNumber.text"),
                BUNDLE.getString("EBikeConfigurationTab.fmtTxtBikeIDNumberVictor.toolTipText"));
        bikeIdElement.setUnit(BUNDLE.getString("EBikeConfigurationTab.lblBikeIDNumberFormatVictor.text"));
        bikeIdController = new BikeIdElementController(bikeIdElement, configurationManager, rightsManager);
        bikeIdController.setValue("");

        TextFieldElement infoTextElement = new TextFieldElement("InfoText",
                BUNDLE.getString("EBikeConfigurationTab.InfoText.label"),
                BUNDLE.getString("EBikeConfigurationTab.InfoText.tooltip"));
        infoTextElement.setUnit(BUNDLE.getString("EBikeConfigurationTab.InfoText.format"));
        infoTextController = new InfoTextElementController(infoTextElement, configurationManager, rightsManager);
        infoTextController.setValue("");

        TextFieldElement batteryLockKeyElement = new TextFieldElement("BatteryLockKey",
                BUNDLE.getString("EBikeConfigurationTab.BatteryLockKey.label"),
                BUNDLE.getString("EBikeConfigurationTab.BatteryLockKey.tooltip"));
        batteryLockKeyElement.setUnit(BUNDLE.getString("EBikeConfigurationTab.BatteryLockKey.format"));
        batteryLockKeyController = new BatteryLockKeyElementController(batteryLockKeyElement, configurationManager,
                rightsManager);
        batteryLockKeyController.setValue("");

        // MAX and MIN ratio elements share one controller class and differ only in their type.
        GearRatioElement maxGearRatioElement = new GearRatioElement(GearRatioElement.Type.MAX);
        maxGearRatioController = new GearRatioElementController(maxGearRatioElement, configurationManager,
                rightsManager);

        GearRatioElement minGearRatioElement = new GearRatioElement(GearRatioElement.Type.MIN);
        minGearRatioController = new GearRatioElementController(minGearRatioElement, configurationManager,
                rightsManager);

        AutoDownShiftElement autoDownShiftElement = new AutoDownShiftElement();
        autoDownShiftController = new AutoDownShiftElementController(autoDownShiftElement, configurationManager,
                rightsManager);
        // A null value leaves the auto downshift element unselected until a configuration is
        // loaded.
        autoDownShiftController.setValue(null);

        WheelSizeElement wheelSizeElement = new WheelSizeElement();
        wheelSizeController = new WheelSizeElementController(wheelSizeElement, configurationManager, rightsManager);

        WheelSizeCorrectionElement wheelSizeCorrectionElement = new WheelSizeCorrectionElement();
        wheelSizeCorrectionController = new WheelSizeCorrectionElementController(wheelSizeCorrectionElement,
                configurationManager, rightsManager);

        ComboBoxElement lightSwitchOptionElement = new ComboBoxElement("LightSwitchState",
                BUNDLE.getString("EBikeConfigurationTab.lblLightSwitchStatus.text"),
                BUNDLE.getString("EBikeConfigurationTab.comboBox_LightSwitchStatus.toolTipText"));
        lightSwitchOptionController = new LightSwitchOptionElementController(lightSwitchOptionElement,
                configurationManager, rightsManager);
        lightSwitchOptionController.setValue(null);

        ComboBoxElement distanceUnitElement = new ComboBoxElement("UnitSelection",
                BUNDLE.getString("EBikeConfigurationTab.lblUnitSelection.text"),
                BUNDLE.getString("EBikeConfigurationTab.comboBox_UnitSelection.toolTipText"));
        distanceUnitController = new DistanceUnitElementController(distanceUnitElement, configurationManager,
                rightsManager);
        distanceUnitController.setValue(null);

        ComboBoxElement walkAssistElement = new ComboBoxElement("WalkAssistance",
                BUNDLE.getString("EBikeConfigurationTab.lblWalkAssistance.text"),
                BUNDLE.getString("EBikeConfigurationTab.comboBox_WalkAssistance.toolTipText"));
        walkAssistController = new WalkAssistElementController(walkAssistElement, configurationManager, rightsManager);
        walkAssistController.setValue(null);

        BuiLanguageElement buiLanguageElement = new BuiLanguageElement("BuiLanguage",
                BUNDLE.getString("EBikeConfigurationTab.lblBuiLanaguage.text"),
                BUNDLE.getString("EBikeConfigurationTab.comboBox_BuiLanguage.toolTipText"));
        buiLanguageController = new BuiLanguageElementController(buiLanguageElement, configurationManager,
                rightsManager);
        buiLanguageController.setValue(null);

        ComboBoxElement lightOutputElement = new ComboBoxElement("LightOutput",
                BUNDLE.getString("EBikeConfigurationTab.LightOutput.label"),
                BUNDLE.getString("EBikeConfigurationTab.LightOutput.tooltip"));
        // Light output is the only element controller that also receives the application.
        lightOutputController = new LightOutputElementController(lightOutputElement, configurationManager,
                rightsManager, ebikeApplication);
        lightOutputController.setValue(null);

        ComboBoxElement highPowerPortElement = new ComboBoxElement("HighPowerPort",
                BUNDLE.getString("EBikeConfigurationTab.HighPowerPort.label"),
                BUNDLE.getString("EBikeConfigurationTab.HighPowerPort.tooltip"));
        // The high power port controller also receives the communication manager; its
        // verifySelectedValue guards both saving and flashing.
        highPowerPortController = new HighPowerPortElementController(highPowerPortElement, configurationManager,
                rightsManager, communicationManager);
        highPowerPortController.setValue(null);

        LightPowerElement lightPowerElement = new LightPowerElement();
        lightPowerController = new LightPowerElementController(lightPowerElement, configurationManager, rightsManager);
        lightPowerController.setValue(null);
    }

    /**
     * Marks that the flash needs to be forced even if there is no new firmware in
     * the container.
     */
    public void forceFlashing() {
        // Makes the next flash rewrite firmware even when versions match: passed into
        // FlashProcess.flashFirmware and checked by nyonShouldBeProgrammed.
        forceFlash.set(true);
    }

    private void resetForceFlash() {
        // Called only at the end of writeBikeConfigurationData; runs that return early leave the
        // flag set.
        forceFlash.set(false);
    }

    /**
     * Performs the load config from file action.
     */
    synchronized void loadBikeConfigFromFile() {
        // Synchronized on this controller like the other user actions, so a load cannot overlap a
        // save, a download or a manufacture-log save.
        LOGGER.info("loadBikeConfigFromFile(): Load config from file Action");

        // Each load uses a new chooser limited to .xml files.
        JFileChooser fcLoad = CustomFileChooser.getCustomFileChooser();
        FileFilter filter = new FileNameExtensionFilter("XML File (.xml)", "xml");
        fcLoad.setFileFilter(filter);

        // Get latest folder where configuration was saved/loaded from
        String lastConfigurationFile = getConfigurationPath();
        // Starts in the folder remembered from the last load or save, or the fallback path when
        // none is stored.
        fcLoad.setCurrentDirectory(new File(lastConfigurationFile));

        if (fcLoad.showOpenDialog(ebikeApplication.getFrame()) == JFileChooser.APPROVE_OPTION) {
            // Store latest folder where configuration was saved/loaded from
            setConfigurationPath(fcLoad.getSelectedFile().getParent());

            LOGGER.info("loadBikeConfigFromFile(): Loading file -> {}", fcLoad.getSelectedFile().getName());

            // The loading dialog is bound to the configuration manager and the panel; file results
            // are handled in onReadConfigurationFromFile when a READ_FROM_FILE event arrives.
            CustomLoadingDialog loader = new CustomLoadingDialog(configurationManager, pnlBikeConfiguration);
            loader.loadConfiguration(fcLoad.getSelectedFile());
        } else {
            LOGGER.info("loadBikeConfigFromFile(): Loading canceled by user");
            // On cancel, the buttons are revalidated so none stay disabled from the click.
            buttonStateController.validate();
        }
    }

    /**
     * Performs the download new flash container from internet action.
     */
    public synchronized void downloadNewFlashware() {
        // The update checkbox has to be selected before downloading the container
        if (!containerFileSelectionPanelController.isChbUpdateSelected()) {
            containerFileSelectionPanelController.chbUpdateDoClick();
        }

        containerFileSelectionPanelController.getContainerFromInternet();
    }

    /**
     * Download newly created bike configuration to bike.
     */
    void downloadConfigToBike() {
        // Entry point of the write-to-bike button and of direct container transfer after loading.
        LOGGER.info("Button click event on 'download to bike' button");

        // ABS validation is skipped when the DU is not in application mode. Example: DU in
        // bootloader, preconditions met, gives the flash path without calling validateAbsSettings.
        if (isFlashToBikePreconditionFulfilled() && (!bikeIdent.getDuIdentification().isApplication()
                || validateAbsSettings(EbikeAbsValidator.CurrentProcess.FLASH_TO_BIKE))) {
            /* Snapshot of the bike configuration data */
            BikeConfigurationData configurationData = configurationManager.createBikeConfigurationSnapshot();
            // The user level is captured before the hand-off, so the worker writes with the level
            // in force at click time.
            UserLevel userLevel = rightsManager.getUserLevel();
            // Run the flashing operation in its own thread
            Executor flashBtnExecutor = Executors.newSingleThreadExecutor(new BasicThreadFactory.Builder()
                    .namingPattern("FlashBtnExecutorThread-%d").build());

            // The buttons are revalidated after the worker finishes, also when
            // writeBikeConfigurationData returned early.
            flashBtnExecutor.execute(() -> {
                writeBikeConfigurationData(configurationData, userLevel);
                reEnableDisabledButtonsUponFlashButtonClicked();
            });
        } else {
            // A rejected attempt also revalidates, because the buttons were disabled by the click.
            reEnableDisabledButtonsUponFlashButtonClicked();
        }
    }

    private void reEnableDisabledButtonsUponFlashButtonClicked() {
        // Button state is changed on the event thread because this is also called from the flash
        // worker.
        EventQueue.invokeLater(() -> buttonStateController.validate());
    }

    /**
     * Checks run cheapest first and stop at the first failure: an active flash, then field
     * validity, then the high power port, and last the sample validation.
     */
    private boolean isFlashToBikePreconditionFulfilled() {
        if (applicationProcessManager.isFlashingActive()) {
            return false;
        }

        // Field validity is only required when the container is not transferred directly to the
        // bike.
        if (!containerFileSelectionPanelController.isTransferCffDirectly2Bike() && !isConfigurationValid()) {
            return false;
        }

        if (!this.getHighPowerPortController().verifySelectedValue()) {
            return false;
        }

        // Sample validation depends on the current rights mode and the connected bike
        // identification.
        return sampleValidator.checkStartFlashingSampleValidation(rightsManager.getMode(),
                configurationManager.getBikeIdentification());
    }

    /**
     * Fills the GUI from a configuration file just read. Per-bike fields are cleared rather than
     * loaded, and the date is set to today.
     */
    private void updateGuiFromBikeConfigurationFile() {
        // The configuration manager applies the file first, so every getConfigurationValue below
        // reads the file's values.
        configurationManager.updateConfigurationFromFile();

        this.getManufactureDateController().setDateToToday();
        String distanceUnits = configurationManager
                .getConfigurationValue(ConfigurationKey.DISPLAY_UNITS_OF_CYCLE_COMPUTER_INDEX);
        // Index values are applied only when numeric. Example: "2" selects index 2, while "" or
        // null passes null.
        this.getDistanceUnitController()
                .setSelectedIndex(StringUtils.isNumeric(distanceUnits) ? Integer.valueOf(distanceUnits) : null);
        String lightSwitchIndex = configurationManager.getConfigurationValue(ConfigurationKey.LIGHT_SWITCH_FUNCTION_INDEX);
        this.getLightSwitchOptionController()
                .setSelectedIndex(StringUtils.isNumeric(lightSwitchIndex) ? Integer.valueOf(lightSwitchIndex) : null);

        // Update fields in GUI
        this.getMaxGearRatioController()
                .setValue(configurationManager.getConfigurationValue(ConfigurationKey.MAX_GEAR_RATIO));
        this.getManufactureLocationController()
                .setValue(configurationManager.getConfigurationValue(ConfigurationKey.PLACE_OF_MANUFACTURE));
        this.getMinGearRatioController()
                .setValue(configurationManager.getConfigurationValue(ConfigurationKey.MIN_GEAR_RATIO));
        String walkAssistIndex = configurationManager.getConfigurationValue(ConfigurationKey.WALK_ASSIST_INDEX);
        this.getWalkAssistController()
                .setSelectedIndex(StringUtils.isNumeric(walkAssistIndex) ? Integer.valueOf(walkAssistIndex) : null);
        // Bike ID, battery lock key and info text are never taken from a file; they start empty
        // for each bike.
        this.getBikeIdController().setValue("");
        this.getBatteryLockKeyController().setValue("");
        this.getInfoTextController().setValue("");

        this.getLightOutputController()
                .setValue(configurationManager.getConfigurationValue(ConfigurationKey.LIGHT_OUTPUT));

        this.getHighPowerPortController()
                .setValue(configurationManager.getConfigurationValue(ConfigurationKey.HIGH_POWER_PORT));
        this.getLightPowerController().setValue(configurationManager.getConfigurationValue(ConfigurationKey.LIGHT_POWER));

        String wheelSize = configurationManager.getConfigurationValue(ConfigurationKey.WHEEL_CIRCUMFERENCE);
        String wheelSizeCorrection = configurationManager
                .getConfigurationValue(ConfigurationKey.WHEEL_SIZE_CORRECTION);

        // Stays 0 when the value is not an integer, which then sets the correction range to 0.
        int wheelSizeMm = 0;
        try {
            wheelSizeMm = Integer.parseInt(wheelSize);
        } catch (NumberFormatException e) {
            LOGGER.error("Wheel size value of '{}' from configuration is not an integer value", wheelSize, e);
            // Example: "2200" shows 2200 and sets the correction range for 2200; "abc" is logged,
            // the field is cleared, and the range becomes 0.
            wheelSize = null; // do not assign invalid number
        }
        this.getWheelSizeController().setValue(wheelSize);
        this.getWheelSizeCorrectionController().setRange(wheelSizeMm);
        // only set when a value is present
        if (StringUtils.isNotBlank(wheelSizeCorrection)) {
            this.getWheelSizeCorrectionController().setValue(wheelSizeCorrection);
        }
        this.getAutoDownShiftController()
                .setValue(configurationManager.getConfigurationValue(ConfigurationKey.AUTO_DOWNSHIFT_STARTGEAR));

        this.getBuiLanguageController()
                .setValue(configurationManager.getConfigurationValue(ConfigurationKey.CYCLE_COMPUTER_LANGUAGE));

        // Puts the focus on the bike ID field so the next entry starts there.
        oemSetCursorToBikeId();

        // After all fields are filled, the validator reports parameters that do not fit the loaded
        // containers.
        ConfigParamValidator configParamValidator = new ConfigParamValidator(this, configurationManager,
                cff2SelectionPanelController, cff3SelectionPanelController);
        configParamValidator.showInvalidParameters();

        // The status shows the loaded file name; the trailing 0 is passed as is to showStatusInfo.
        ebikeApplication.showStatusInfo(BUNDLE.getString("EBikeStatus.CONFIGURATION_LOADED") + ": "
                + configurationManager.getConfigurationFileName(), 0);
    }

    /**
     * Performs the save manufacture information action.
     */
    synchronized void saveManufactureInformation() {
        // Writes the manufacturing log to a file through ManufactureLogGuiController; a missing
        // log instance is only logged.
        LOGGER.info("saveManufactureInformation(): Save manufacture information action");

        try {
            ManufacturingLog manufacturingLog = ebikeApplication.getManufacturingLog();

            if (manufacturingLog != null) {
                ManufactureLogGuiController manufactureLogGuiController = new ManufactureLogGuiController(
                        manufacturingLog);
                manufactureLogGuiController.saveManufactureLogToFile();
            } else {
                LOGGER.error("Manufacture log instance is 'null'!");
            }
        } catch (ConfigurationNotFoundException ex) {
            // A missing settings file is logged and the save is dropped without a dialog.
            LOGGER.error("Configuration file is missing", ex);
        }
    }

    /**
     * Starting registers the assistant as a configuration listener and stopping removes it, so
     * registration always follows the running flag.
     */
    void toggleFlashAssistant() {
        if (flashAssistantController.isRunning()) {
            configurationManager.removeListener(flashAssistantController);
            flashAssistantController.setRunning(false);
        } else {
            configurationManager.addListener(flashAssistantController);
            flashAssistantController.setRunning(true);
        }
    }

    /**
     * Saves only when the high power port selection verifies and the ABS settings pass for
     * WRITE_TO_CONFIG.
     */
    synchronized void saveBikeConfigToFile() {
        if (!this.getHighPowerPortController().verifySelectedValue()) {
            return;
        }

        // For WRITE_TO_CONFIG no skip rule applies, so the validator always runs here.
        if (validateAbsSettings(EbikeAbsValidator.CurrentProcess.WRITE_TO_CONFIG)) {
            LOGGER.info("saveBikeConfigToFile(): Save bike config to file Action");

            fcSave = CustomFileChooser.getCustomFileChooser();
            FileFilter filter = new FileNameExtensionFilter("XML File (.xml)", "xml");
            fcSave.setFileFilter(filter);
            // The save dialog suggests configuration.xml in the remembered folder.
            File configFile = new File(getConfigurationPath(), "configuration.xml");
            fcSave.setSelectedFile(configFile);

            int returnVal = fcSave.showSaveDialog(ebikeApplication.getFrame());

            if (returnVal == JFileChooser.APPROVE_OPTION) {
                // Store latest folder where configuration was saved/loaded from
                setConfigurationPath(fcSave.getSelectedFile().getParent());

                LOGGER.info("saveBikeConfigToFile(): Saving file -> {}", fcSave.getSelectedFile().getName());

                // Copies the current field values into the configuration manager, which the write
                // below serializes.
                buildConfigMap();
                configurationManager.writeConfigurationToFile(fcSave.getSelectedFile());

            } else {
                LOGGER.info("saveBikeConfigToFile(): Saving canceled by user");
            }
        } else {
            // Refusal shows the IBD or general invalid-configuration status, as in
            // setStatusMessageAfterConfigChange.
            LOGGER.info("absValidator permitted saving config to file.");
            ebikeApplication.showStatusError(BUNDLE
                    .getString(rightsManager.isUserInLevel(UserLevel.IBD) ? INVALID_CONFIGURATION_IBD : INVALID_CONFIGURATION),
                    0);
        }
    }

    /**
     * Collects field values, container data, ABS checksums, the dongle ID and the tool version
     * into the configuration manager ahead of a file write. The checksums come from the state
     * validateAbsSettings left in absValidator.
     */
    private void buildConfigMap() {

        // The container's product line decides the light output value and supplies the CFF3
        // product line name below.
        ProductLine cffProductLine = configurationManager.getContainerConfiguration().getProductLine();
        configurationManager.setConfigurationValue(ConfigurationKey.DISPLAY_UNITS_OF_CYCLE_COMPUTER_INDEX,
                this.getDistanceUnitController().getSelectedIndex());

        configurationManager.setConfigurationValue(ConfigurationKey.WALK_ASSIST_INDEX,
                walkAssistController.getSelectedIndex());

        configurationManager.setConfigurationValue(ConfigurationKey.WALK_ASSIST_VALUE,
                walkAssistController.getValue());

        configurationManager.setConfigurationValue(ConfigurationKey.CYCLE_COMPUTER_LANGUAGE,
                this.getBuiLanguageController().getValue());

        configurationManager.setConfigurationValue(ConfigurationKey.LIGHT_SWITCH_FUNCTION_INDEX,
                lightSwitchOptionController.getSelectedIndex());

        configurationManager.setConfigurationValue(ConfigurationKey.LIGHT_SWITCH_FUNCTION_VALUE,
                lightSwitchOptionController.getValue());

        configurationManager.setConfigurationValue(ConfigurationKey.MAX_GEAR_RATIO, maxGearRatioController.getValue());
        configurationManager.setConfigurationValue(ConfigurationKey.PLACE_OF_MANUFACTURE,
                this.getManufactureLocationController().getValue());
        configurationManager.setConfigurationValue(ConfigurationKey.MIN_GEAR_RATIO, minGearRatioController.getValue());
        configurationManager.setConfigurationValue(ConfigurationKey.WHEEL_CIRCUMFERENCE, wheelSizeController.getValue());

        configurationManager.setConfigurationValue(ConfigurationKey.CFF_FILE,
                configurationManager.getContainerConfiguration().getPath());

        // Example: a container without auto downshift support stores 0, whatever the element
        // shows.
        int defaultStartGear = configurationManager.getContainerConfiguration().isAutoDownShiftSupported()
                ? this.getAutoDownShiftController().getStartGear()
                : 0;
        configurationManager.setConfigurationValue(ConfigurationKey.AUTO_DOWNSHIFT_STARTGEAR, defaultStartGear);

        // CLASSIC_PLUS containers store an empty light output.
        String lightOutput = (cffProductLine == ProductLine.CLASSIC_PLUS) ? "" : lightOutputController.getValue();
        configurationManager.setConfigurationValue(ConfigurationKey.LIGHT_OUTPUT, lightOutput);

        configurationManager.setConfigurationValue(ConfigurationKey.HIGH_POWER_PORT,
                this.getHighPowerPortController().getValue());
        configurationManager.setConfigurationValue(ConfigurationKey.LIGHT_POWER, this.getLightPowerController().getValue());

        // The battery lock key is always written empty to files.
        configurationManager.setConfigurationValue(ConfigurationKey.KEY_NUMBER_BATTERY_LOCK, "");

        configurationManager.setConfigurationValue(ConfigurationKey.CFF3_PRODUCT_LINE, cffProductLine.getOdxName());
        configurationManager.setConfigurationValue(ConfigurationKey.CFF3_BIKE_TYPE,
                configurationManager.getContainerConfiguration().getBikeType().getDisplayName());
        configurationManager.setConfigurationValue(ConfigurationKey.CFF3_BIKE_MODEL,
                configurationManager.getContainerConfiguration().getBikeModel());

        // Checksums as held by absValidator after validateAbsSettings, which loads them from a
        // configuration file when one is set.
        configurationManager.setConfigurationValue(ConfigurationKey.WHEEL_CIRCUMFERENCE_CHECKSUM,
                absValidator.getChecksumWheelsize());
        configurationManager.setConfigurationValue(ConfigurationKey.ABS_PARAMETER_ID_CHECKSUM,
                absValidator.getChecksumParId());

        // Taken from the CFF3 combo box when loaded, otherwise CFF2, otherwise an empty item; the
        // id "-" is stored as "".
        String absParId = getCmbAbsSelectedItem().getId();
        configurationManager.setAbsParId(StringUtils.equals(absParId, "-") ? "" : absParId);

        // Records the dongle ID and the tool version with each saved configuration.
        configurationManager.setConfigurationValue(ConfigurationKey.DONGLE_ID, TokenPluginProxy.getInstance().getId());
        configurationManager.setConfigurationValue(ConfigurationKey.TOOL_VERSION, ConfigUtil.getDisplayVersion());
    }

    @Override
    public void onKeyEvent(EbikeKeyEvent event) {
        // Key events are ignored unless the bike configuration tab is active.
        if (ebikeApplication.getApplicationPanel().getMainTabbedController().isBikeConfigurationTabActive()) {

            switch (event.getKeyEventType()) {
            case READ_CONFIG_FROM_FILE:
                // Button clicks are queued on the event thread so they run like user clicks;
                // reading only clicks when the button can gain focus.
                EventQueue.invokeLater(() -> pnlBikeConfiguration.getReadFromFileButton().doClickIfFocusCanGet());
                break;

            case WRITE_CONFIG_TO_BIKE:
                EventQueue.invokeLater(() -> pnlBikeConfiguration.getWriteToBikeButton().doClick());
                break;

            case ACTIVATE_FLASH_WITHOUT_CFF:
                // Unlocks flashing without a container in the ABS validator; the end of
                // writeBikeConfigurationData locks it again.
                enableFlashWithoutCff(true);
                buttonStateController.onKeyEvent(event.getKeyEventType());
                break;

            case ACTIVATE_SAVE_MANUFACTURE_LOG:
                // Handled by the button controller only.
                buttonStateController.onKeyEvent(event.getKeyEventType());
                break;

            case TOGGLE_FLASH_ASSISTANT:
                EventQueue.invokeLater(() -> pnlBikeConfiguration.getFlashAssistantButton().doClick());
                break;

            default:
                break;
            }
        }
    }

    private void enableFlashWithoutCff(boolean enable) {
        // Delegates to the ABS validator; set by the key event and reset after each completed
        // write.
        absValidator.enableFlashWithoutCff(enable);
    }

    // PARID
    private void validateApplicationVariants() {
        // With a CFF2 container loaded, rebuilds the variant selection. The variant id is cleared,
        // set back to the bike's application id when the container lists it, and the variant info
        // is reloaded for the configured parameter id.
        if (configurationManager.isContainerLoaded() && cffController.isCff2Loaded()) {
            // Cleared first so an id from an earlier bike never survives when the new bike's id is
            // missing from the container.
            configurationManager.getContainerConfiguration().setApplicationVariantId("");

            String applicationId = configurationManager.getBikeIdentification().getApplicationId();

            //clear previous variant info
            cffController.getCff2Interface().clearPreviousBasVariantInfo();

            // Example: the bike reports an id that the container lists; it becomes the variant id.
            // A blank or unlisted id leaves it empty.
            if (StringUtils.isNotBlank(applicationId)
                    && cffController.getCff2Interface().getAllApplicationParIds().contains(applicationId)) {
                configurationManager.getContainerConfiguration().setApplicationVariantId(applicationId);
            }

            //load new variant info
            cffController.getCff2Interface().loadBasVariantInfoType(
                    configurationManager.getContainerConfiguration().getConfiguredParId());
        }

        // The CFF2 ABS combo box is rebuilt in every case, including without a container.
        cff2SelectionPanelController.initEbikeAbsComboBoxCff2();
    }

    // OEM specific after action
    public void oemSetCursorToBikeId() {
        // Public so other controllers can send the focus back to the bike ID field.
        this.getBikeIdController().requestFocus();
    }

    /**
     * Prepares the fields for the next bike after a system connects: per-bike texts are cleared
     * unless the flash assistant runs.
     */
    private void oemNextBikeSettings() {
        if (!flashAssistantController.isRunning()) {
            this.getBikeIdController().setValue("");
            this.getBatteryLockKeyController().setValue("");
            this.getInfoTextController().setValue("");

            // The date is reset to today for OEM workers every time, and for other modes only when
            // no date is set.
            if (rightsManager.isModeActive(Mode.OEM_WORKER) || this.getManufactureDateController().getDate() == null) {
                this.getManufactureDateController().setDateToToday();
            }
        }
    }

    /**
     * Reads the HMI charge level; when too low it shows an error dialog and returns false.
     */
    private boolean nyonBatSuffice() {
        NyonFlashValidationUtil nyonFlashValidationUtil = new NyonFlashValidationUtil(configurationManager,
                communicationManager);
        boolean levelAboveMin = nyonFlashValidationUtil.checkNyonChargeLevel();
        if (!levelAboveMin) {
            // The value placed into the message is 20 for BUI35x components and 85 otherwise.
            int minChargeValue = configurationManager.getBikeIdentification().getHmiIdentification().getComponentType()
                    .isBUI35x() ? 20 : 85;
            String message = String
                    .format(BUNDLE.getString("EBikeConfigurationTab.checkNyonBatteryCharge.tooLow.message"), minChargeValue);
            TestableJOptionPane.showMessageDialog(message,
                    BUNDLE.getString("EBikeConfigurationTab.checkNyonBatteryCharge.tooLow.title"),
                    JOptionPane.ERROR_MESSAGE);
        }
        LOGGER.debug("Nyon battery state is sufficient='{}' for flashing", levelAboveMin);
        return levelAboveMin;
    }

    /**
     * Checks whether Nyon will be programmed and if a sufficient battery level is
     * available for the planned flashing process, if necessary.
     * 
     * @return {@code true}, if a check was performed and the battery level was not
     *         sufficient
     */
    private boolean checkNyonPowerLevel() {

        // Returns true only when the write must stop: IBD user, HMI will be programmed, and charge
        // too low. Short-circuiting means the charge is read and the dialog shown only when both
        // earlier conditions hold.
        return rightsManager.isUserInLevel(UserLevel.IBD) && nyonShouldBeProgrammed() && !nyonBatSuffice();
    }

    /**
     * Checks whether Nyon SW version is lower than Cff SW version or at least STRG
     * + ALT + A (forceFlashing) has been pressed.
     * 
     */
    private boolean nyonShouldBeProgrammed() {

        // Only HMIs whose component type reports isNyon need the check; any other HMI returns
        // false.
        if (!bikeIdent.getHmiIdentification().getComponentType().isNyon()) {
            LOGGER.debug("HMI's not a Nyon --> Skip the battery check");
            return false;
        }

        // A write without a loaded container flashes no firmware, so no check is needed.
        if (!configurationManager.isContainerLoaded()) {
            LOGGER.debug("This is just a configuration download run without flashing ECUs --> Skip the battery check");
            return false;
        }

        String nyonFrontendSwVerStr = bikeIdent.getHmiIdentification().getFrontendSwVersion();
        String nyonBackendSwVerStr = bikeIdent.getHmiIdentification().getSwVersion();
        String cffFrontendSwVerStr = cffController.getBoschContainerCommonInterface().getSwVersion(
                BoschConstants.SwType.SW_TYPE_CFF2_APP_FRONTEND, bikeIdent.getHmiIdentification().getComponentType());
        String cffBackendSwVerStr = cffController.getBoschContainerCommonInterface().getSwVersion(
                BoschConstants.SwType.SW_TYPE_CFF2_APP_BACKEND, bikeIdent.getHmiIdentification().getComponentType());

        // Any blank version makes the answer true, so the battery is checked when it is unclear.
        if (StringUtils.isBlank(nyonFrontendSwVerStr) || StringUtils.isBlank(nyonBackendSwVerStr)
                || StringUtils.isBlank(cffFrontendSwVerStr) || StringUtils.isBlank(cffBackendSwVerStr)) {

            LOGGER.warn(
                    "Parameters for validating if Nyon will be flashed could not be gathered --> Check the battery level! nyonFrontendSwVer = {}, nyonBackendSwVer = {}, cffFrontendSwVer = {}, cffBackendSwVer = {}",
                    nyonFrontendSwVerStr, nyonBackendSwVerStr, cffFrontendSwVerStr, cffBackendSwVerStr);

            return true;
        } else {

            try {
                Version nyonFrontendSwVer = Version.parse(nyonFrontendSwVerStr);
                Version nyonBackendSwVer = Version.parse(nyonBackendSwVerStr);
                Version cffFrontendSwVer = Version.parse(cffFrontendSwVerStr);
                Version cffBackendSwVer = Version.parse(cffBackendSwVerStr);

                // Example: HMI frontend 1.2 and container 1.3 means the HMI is older, so it will
                // be flashed.
                if (nyonFrontendSwVer.compareTo(cffFrontendSwVer) < 0 || nyonBackendSwVer.compareTo(cffBackendSwVer) < 0) {
                    LOGGER.debug(
                            "Container contains new firmware for frontend and/or backend --> Nyon will be programmed --> Do the battery check");
                    return true;
                } else if (nyonFrontendSwVer.compareTo(cffFrontendSwVer) <= 0
                        || nyonBackendSwVer.compareTo(cffBackendSwVer) <= 0) {
                    if (forceFlash.get()) {
                        LOGGER.debug(
                                "Container contains equivalent firmware, key combo 'STRG+ALT+A' has been pressed --> Nyon will be programmed --> Do the battery check");
                        return true;
                    } else if (configurationManager.getContainerConfiguration().isBuiResetEnabled()) {
                        LOGGER.debug(
                                "Container contains equivalent firmware, recovery checkbox is selected --> Nyon will be programmed --> Do the battery check");
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    LOGGER.debug("Nyon won't be programmed! --> Skip the battery check");
                    return false;
                }
            } catch (IOException | NumberFormatException ex) {
                LOGGER.warn(
                        "Error on parsing the sw version parameters for validating if Nyon will be flashed --> Check the battery level! nyonFrontendSwVer = {}, nyonBackendSwVer = {}, cffFrontendSwVer = {}, cffBackendSwVer = {}",
                        nyonFrontendSwVerStr, nyonBackendSwVerStr, cffFrontendSwVerStr, cffBackendSwVerStr, ex);

                return true;
            }
        }
    }

    /**
     * Runs on the flash executor thread. It waits out data mining, stops on a missing HMI, low HMI
     * charge or a failed multiple-application check, then flashes the container or writes only the
     * configuration.
     */
    private void writeBikeConfigurationData(BikeConfigurationData configurationData, UserLevel userLevel) {
        // May block this worker thread behind a dialog until data mining ends.
        holdOnTillDataMiningIsFinished();

        if (!bikeIdent.isHmiConnected()) {
            // The dialog is queued on the event thread because this method runs on the worker.
            EventQueue.invokeLater(() -> TestableJOptionPane.showMessageDialog(
                    BUNDLE.getString("EBikeConfigurationTab.ECUsNotConnectedWhileParameterWriting.optionPane.message"),
                    BUNDLE.getString("EBikeConfigurationTab.ECUsNotConnectedWhileParameterWriting.optionPane.title"),
                    JOptionPane.ERROR_MESSAGE));
            return;
        }

        // True means the charge check failed and already showed its dialog.
        if (checkNyonPowerLevel()) {
            return;
        }

        // With a container loaded, firmware and configuration go through FlashProcess; otherwise
        // only the parameters are written.
        if (configurationManager.isContainerLoaded()) {

            if (!multiApplicationManager.validateMultipleApplication()) {
                return;
            }

            // The process state is set before flashing starts, so isFlashingActive blocks a second
            // start.
            updateFlashingApplicationStateUponFlashingStart();

            FlashProcess flashProcess = new FlashProcess(ebikeApplication, configurationData, rightsManager);
            // The force, direct-transfer, BUI reset and flash-assistant flags are read at this
            // moment and passed in.
            flashProcess.flashFirmware(forceFlash.get(), containerFileSelectionPanelController.isTransferCffDirectly2Bike(),
                    configurationManager.getContainerConfiguration().isBuiResetEnabled(),
                    flashAssistantController.isRunning());
            // Direct transfer applies to one flash only, so the flag is cleared right after it.
            containerFileSelectionPanelController.setTransferDirectlyToBike(false);
        } else {

            updateFlashingApplicationStateUponFlashingStart();

            // The outcome arrives as a WRITE_TO_BIKE event handled by onWriteConfigurationToBike.
            writeConfigurationToBike(configurationData, userLevel);
        }
        // Reached only when no early return happened above; the force and no-container flags are
        // cleared for the next run.
        resetForceFlash();
        enableFlashWithoutCff(false);
    }

    private void updateFlashingApplicationStateUponFlashingStart() {

        // Exactly one of FLASH_EBIKE and FLASH_EBIKE_DIRECT is set, chosen by the direct-transfer
        // flag.
        applicationProcessManager.setProcessState(ApplicationProcessManager.ApplicationProcess.FLASH_EBIKE,
                !containerFileSelectionPanelController.isTransferCffDirectly2Bike());
        applicationProcessManager.setProcessState(ApplicationProcessManager.ApplicationProcess.FLASH_EBIKE_DIRECT,
                containerFileSelectionPanelController.isTransferCffDirectly2Bike());
    }

    private void holdOnTillDataMiningIsFinished() {
        // The dialog opens only while DATA_MINING is active; otherwise the write starts at once.
        if (applicationProcessManager.isProcessActive(ApplicationProcessManager.ApplicationProcess.DATA_MINING)) {

            PrepareProgrammingDialog dialog = new PrepareProgrammingDialog(ebikeApplication);
            dialog.show();
        }
    }

    private void resetFlashApplicationState() {

        // Clears the direct-transfer flag and both flash process states once a configuration write
        // has been reported.
        containerFileSelectionPanelController.setTransferDirectlyToBike(false);

        ApplicationProcessManager.getInstance().setProcessState(ApplicationProcessManager.ApplicationProcess.FLASH_EBIKE,
                false);
        ApplicationProcessManager.getInstance()
                .setProcessState(ApplicationProcessManager.ApplicationProcess.FLASH_EBIKE_DIRECT, false);
    }

    /**
     * Writes the configuration to the bike.
     *
     * @param configurationData The configuration data.
     * @param userLevel         The user level used for writing.
     */
    private void writeConfigurationToBike(BikeConfigurationData configurationData, UserLevel userLevel) {
        LOGGER.debug("Write configuration to bike ...");

        // The dialog stays in flashProgressBar so the later result handler can set it to 100 and
        // wait for its done button.
        flashProgressBar = new FlashProgressDialog(ebikeApplication.getFrame());
        flashProgressBar.showProgressBar(FlashProgressDialog.FlashProgressbarMode.CONFIG_FLASH, bikeIdent);

        // Connection state detection is paused around the write so the write is not handled as a
        // connection change.
        ecuConnectionStateHandler.suspendConnectionStateDetection(true);
        configurationManager.writeConfigurationToBike(configurationData, userLevel, false);
        ecuConnectionStateHandler.resumeConnectionStateDetection(false, false);

        LOGGER.debug("... writing configuration to bike is done");
    }

    /**
     * Read configuration from bike.
     * 
     * @param synchronousCall When true, the method waits up to a timeout for the
     * reading task to complete.
     */
    void readConfigurationFromBike(boolean synchronousCall) {
        // Reading is queued as a task, so it runs in the queue's order with other tasks rather
        // than on the caller's thread.
        TaskQueue taskQueue = TaskQueueFactory.getInstance();
        TaskReference taskReference = taskQueue.add(TaskType.CONFIG_TAB_DATA_READING,
                this::readConfigurationFromBikeDelegated);

        // Optionally wait for completion of data reading task
        if (synchronousCall) {
            try {
                // Blocks the caller for at most TIMEOUT_CONFIG_TAB_DATA_READING; the method
                // returns whether the task finished or not.
                taskReference.waitForCompletion(TIMEOUT_CONFIG_TAB_DATA_READING);
            } catch (InterruptedException e) {
                // An interrupt only logs and returns; the read task stays queued.
                LOGGER.warn("Waiting for task completion has been interrupted");
            }
        }
    }

    /**
     * Do the real work of reading the parameter configuration from the bike.
     */
    private void readConfigurationFromBikeDelegated() {
        LOGGER.debug("Read configuration from bike ...");

        // Connection state detection is paused for the read and resumed with the same arguments as
        // after a write.
        ecuConnectionStateHandler.suspendConnectionStateDetection(false);
        configurationManager.readConfigurationFromBike();
        ecuConnectionStateHandler.resumeConnectionStateDetection(false, false);

        LOGGER.debug("... reading configuration from bike is done");
    }

    /**
     * Status Message depending on the vehicle configuration validity.
     * 
     * @param isValid True, when the vehicle configuration is valid.
     */
    void setStatusMessageAfterConfigChange(boolean isValid) {
        // True shows the valid status; false shows the IBD or general invalid status by user
        // level.
        if (isValid) {
            ebikeApplication.showStatusInfo(BUNDLE.getString(VALID_CONFIGURATION), 0);
        } else {
            ebikeApplication.showStatusError(
                    BUNDLE.getString(
                            rightsManager.isUserInLevel(UserLevel.IBD) ? INVALID_CONFIGURATION_IBD : INVALID_CONFIGURATION),
                    0);
        }
    }

    @Override
    public void onBctOperationStateChanged(BctOperationStateChangeEvent event) {
        LOGGER.debug("Received BctOperationStateChangeEvent: '{}'", event);

        // A disconnected BCT clears the status line; other states are only logged.
        if (event.getOperatingState() == BctState.NOT_CONNECTED) {
            ebikeApplication.showStatusInfo("");
        }
    }

    public ContainerFileSelectionPanelController getContainerFileSelectionPanelController() {
        return containerFileSelectionPanelController;
    }

    public Cff2DetailsPanelController getCff2DetailsPanelController() {
        return cff2DetailsPanelController;
    }

    @Override
    public void onRightsChanged(RightsChangedEvent event) {
        LOGGER.debug("Received rights changed event '{}'", event);

        // Events with UNKNOWN user level are ignored.
        if (event.getUserLevel() != UserLevel.UNKNOWN) {
            Mode mode = event.getMode();
            UserLevel userLevel = event.getUserLevel();

            LOGGER.info("user level changed to {} with mode {}", userLevel, mode);

            // The GUI work is moved to the event thread; mode and level are copied into locals
            // first.
            EventQueue.invokeLater(() -> {
                LOGGER.debug("Process rights change event now from EDT");

                // Service configuration visibility depends on the new level and on the DU version
                // check.
                pnlBikeConfiguration.setServiceConfigurationVisible(userLevel, validateDuForServiceConfiguration());
                // Leaving OEM_WORKER mode stops a running flash assistant and removes its
                // listener.
                if (mode != Mode.OEM_WORKER && flashAssistantController.isRunning()) {
                    flashAssistantController.setRunning(false);
                    configurationManager.removeListener(flashAssistantController);
                }

                // Key bindings are rebuilt for each rights change, then every element is
                // revalidated.
                bindKeys();
                validateConfigurationElements();
            });
        }
    }

    /**
     * Calls validateSettings on every element controller, then rebuilds the ABS variants and
     * checks the checksum panel. The CFF3 panel wins when both container kinds are loaded.
     */
    private void validateConfigurationElements() {
        this.getBuiLanguageController().validateSettings();
        this.getDistanceUnitController().validateSettings();

        this.getManufactureDateController().validateSettings();
        this.getManufactureLocationController().validateSettings();

        this.getBikeIdController().validateSettings();
        this.getInfoTextController().validateSettings();
        this.getBatteryLockKeyController().validateSettings();

        this.getMinGearRatioController().validateSettings();
        this.getMaxGearRatioController().validateSettings();
        this.getAutoDownShiftController().validateSettings();
        this.getWheelSizeController().validateSettings();
        this.getWheelSizeCorrectionController().validateSettings();

        this.getLightSwitchOptionController().validateSettings();
        this.getWalkAssistController().validateSettings();

        this.getLightOutputController().validateSettings();
        this.getHighPowerPortController().validateSettings();
        this.getLightPowerController().validateSettings();

        // Runs after the element checks so the ABS combo box reflects the current container and
        // bike.
        validateApplicationVariants();

        if (cffController.isCff3Loaded()) {
            cff3SelectionPanelController.validateChecksumInputPanel();
        } else if (cffController.isCff2Loaded()) {
            cff2SelectionPanelController.validateChecksumInputPanel();
        }
    }

    /**
     * Calls validateValue on every element controller; unlike validateConfigurationElements, it
     * leaves variants and checksum panels alone.
     */
    private void validateConfigurationValues() {
        this.getBuiLanguageController().validateValue();
        this.getDistanceUnitController().validateValue();

        this.getManufactureDateController().validateValue();
        this.getManufactureLocationController().validateValue();

        this.getBikeIdController().validateValue();
        this.getInfoTextController().validateValue();

        this.getBatteryLockKeyController().validateValue();

        this.getMinGearRatioController().validateValue();
        this.getMaxGearRatioController().validateValue();
        this.getAutoDownShiftController().validateValue();
        this.getWheelSizeController().validateValue();
        this.getWheelSizeCorrectionController().validateValue();

        this.getLightSwitchOptionController().validateValue();
        this.getWalkAssistController().validateValue();

        this.getLightOutputController().validateValue();
        this.getHighPowerPortController().validateValue();
        this.getLightPowerController().validateValue();
    }

    /**
     * Clears invalid values only for date, location, battery lock key, gear ratios, auto
     * downshift, wheel size and correction. Combo boxes, language, units, bike ID, info text and
     * light fields keep their invalid values.
     */
    private void resetInvalidConfigurationValues() {
        if (!this.getManufactureDateController().isValid()) {
            this.getManufactureDateController().setDate(null);
        }

        if (!this.getManufactureLocationController().isValid()) {
            this.getManufactureLocationController().setValue(null);
        }

        if (!this.getBatteryLockKeyController().isValid()) {
            this.getBatteryLockKeyController().setValue(null);
        }

        if (!this.getMinGearRatioController().isValid()) {
            this.getMinGearRatioController().setValue(null);
        }
        if (!this.getMaxGearRatioController().isValid()) {
            this.getMaxGearRatioController().setValue(null);
        }
        if (!this.getAutoDownShiftController().isValid()) {
            this.getAutoDownShiftController().setValue(null);
        }
        if (!this.getWheelSizeController().isValid()) {
            this.getWheelSizeController().setValue(null);
        }
        if (!this.getWheelSizeCorrectionController().isValid()) {
            this.getWheelSizeCorrectionController().setValue(null);
        }

    }

    /**
     * Clears every field, including bike ID and info text; used when an IBD user's bike
     * disconnects.
     */
    private void clearConfigurationValues() {

        this.getBuiLanguageController().setValue(null);
        this.getDistanceUnitController().setValue(null);

        this.getManufactureDateController().setDate(null);
        this.getManufactureLocationController().setValue(null);

        this.getBikeIdController().setValue(null);
        this.getInfoTextController().setValue(null);

        this.getBatteryLockKeyController().setValue(null);

        this.getMinGearRatioController().setValue(null);
        this.getMaxGearRatioController().setValue(null);
        this.getAutoDownShiftController().setValue(null);
        this.getWheelSizeController().setValue(null);

        this.getLightSwitchOptionController().setValue(null);
        this.getWalkAssistController().setValue(null);

        this.getLightOutputController().setValue(null);
        this.getHighPowerPortController().setValue(null);
        this.getLightPowerController().setValue(null);
        this.getWheelSizeCorrectionController().setValue(null);
    }

    private synchronized void validateServiceConfiguration(boolean readServiceHistoryAsynchronous) {

        // The service configuration is activated only while its tab, index 1, is selected.
        if ((pnlBikeConfiguration.getTabbedPane() != null) && (pnlBikeConfiguration.getTabbedPane().getSelectedIndex() == 1)) {
            pnlBikeConfiguration.getPnlServiceConfiguration().onActivation(readServiceHistoryAsynchronous);
        }
    }

    /**
     * true selects millimetres for the wheel size and passes false to the correction element;
     * false selects inches and passes true.
     */
    public void setWheelSizeUnit(boolean standardUnit) {
        this.getWheelSizeController().setUnit(
                standardUnit ? WheelSizeElementController.Unit.MM : WheelSizeElementController.Unit.INCH);
        this.getWheelSizeCorrectionController().setUnit(!standardUnit);
    }

    private boolean validateAbsSettings(EbikeAbsValidator.CurrentProcess currentProcess) {

        // Some flash situations bypass the validator; saving to a file never does.
        if (isAbsValidatorSkippingAllowed(currentProcess)) {
            return true;
        }

        // With a configuration file loaded, its stored checksums are handed to the validator
        // before it checks.
        if (configurationManager.getConfigurationFileName() != null) {
            absValidator.setChecksumWheelsizeAndParId(
                    configurationManager.getConfigurationValue(ConfigurationKey.WHEEL_CIRCUMFERENCE_CHECKSUM),
                    configurationManager.getConfigurationValue(ConfigurationKey.ABS_PARAMETER_ID_CHECKSUM));
        }
        // The result depends on whether an ABS is connected, whether a container is loaded, and
        // which process asks.
        return absValidator.validateAbsSettings(bikeIdent.isAbsConnected(), configurationManager.isContainerLoaded(),
                currentProcess);
    }

    /**
     * Checks if situation is one where the {@link EbikeAbsValidator} needs to be
     * skipped for validation.
     */
    private boolean isAbsValidatorSkippingAllowed(EbikeAbsValidator.CurrentProcess currentProcess) {
        // Only FLASH_TO_BIKE can skip. Example: ABS in bootloader, or DU disconnected, or DU in
        // bootloader with ABS in application, each gives true.
        final boolean isFlashAttempt = currentProcess == EbikeAbsValidator.CurrentProcess.FLASH_TO_BIKE;

        boolean skipValidatorIfAbsFbl = bikeIdent.getAbsIdentification().isBootLoader() && isFlashAttempt;
        boolean skipValidatorIfDuDisconnected = !bikeIdent.getDuIdentification().isConnected() && isFlashAttempt;
        boolean skipValidatorIfDuFblAbsConnected = bikeIdent.getDuIdentification().isBootLoader()
                && bikeIdent.getAbsIdentification().isApplication() && isFlashAttempt;

        return skipValidatorIfAbsFbl || skipValidatorIfDuDisconnected || skipValidatorIfDuFblAbsConnected;
    }

    @Override
    public void onBikeConfigurationChanged(BikeConfigurationChangedEvent event) {
        LOGGER.debug("BikeConfigurationChangedEvent received: '{}'", event);

        switch (event.getAction()) {
        case READ_FROM_BIKE:
            // Reads, file results and clears are moved to the event thread with invokeLater.
            EventQueue.invokeLater(() -> onReadConfigurationFromBike(event));
            break;

        case WRITE_TO_BIKE:
            // WRITE_TO_BIKE runs on the notifying thread, because onWriteConfigurationToBike uses
            // EventQueue.invokeAndWait, which cannot be called from the event dispatch thread.
            onWriteConfigurationToBike(event);
            break;

        case READ_FROM_FILE:
            EventQueue.invokeLater(() -> onReadConfigurationFromFile(event));
            break;

        case WRITE_TO_FILE:
            EventQueue.invokeLater(() -> onWriteConfigurationToFile(event));
            break;

        case CLEAR:
            EventQueue.invokeLater(this::onConfigurationCleared);
            break;

        default:
            break;
        }
    }

    private void onReadConfigurationFromBike(BikeConfigurationChangedEvent event) {
        // The status shows success or error, and the GUI is refilled and revalidated either way.
        if (event.getAttribute(Attribute.Key.OPERATION_RESULT) == Attribute.Value.OK) {
            ebikeApplication.showStatusInfo(BUNDLE.getString("EBikeStatus.CONFIGURATION_DOWNLOAD_COMPLETE"), 0);
        } else {
            ebikeApplication.showStatusError(BUNDLE.getString("EBikeStatus.CONFIGURATION_DOWNLOAD_ERROR"), 0);
        }

        updateGuiFromConfiguration();
        validateConfigurationElements();
        validateConfigurationValues();
    }

    /**
     * Copies the configuration manager's current values into every field. Unlike the file path, it
     * uses the value keys for light switch, walk assist and units and keeps bike ID, battery key
     * and info text.
     */
    private void updateGuiFromConfiguration() {
        this.getManufactureDateController()
                .setDateString(configurationManager.getConfigurationValue(ConfigurationKey.DATE_OF_MANUFACTURE));
        this.getManufactureLocationController()
                .setValue(configurationManager.getConfigurationValue(ConfigurationKey.PLACE_OF_MANUFACTURE));
        this.getBatteryLockKeyController()
                .setValue(configurationManager.getConfigurationValue(ConfigurationKey.KEY_NUMBER_BATTERY_LOCK));
        this.getMaxGearRatioController().setValue(configurationManager.getConfigurationValue(ConfigurationKey.MAX_GEAR_RATIO));
        this.getMinGearRatioController().setValue(configurationManager.getConfigurationValue(ConfigurationKey.MIN_GEAR_RATIO));
        this.getLightSwitchOptionController()
                .setValue(configurationManager.getConfigurationValue(ConfigurationKey.LIGHT_SWITCH_FUNCTION_VALUE));
        this.getWalkAssistController().setValue(configurationManager.getConfigurationValue(ConfigurationKey.WALK_ASSIST_VALUE));
        this.getBikeIdController().setValue(configurationManager.getConfigurationValue(ConfigurationKey.BIKE_ID));
        this.getLightOutputController().setValue(configurationManager.getConfigurationValue(ConfigurationKey.LIGHT_OUTPUT));
        this.getHighPowerPortController()
                .setValue(configurationManager.getConfigurationValue(ConfigurationKey.HIGH_POWER_PORT));
        this.getLightPowerController().setValue(configurationManager.getConfigurationValue(ConfigurationKey.LIGHT_POWER));

        String wheelSize = configurationManager.getConfigurationValue(ConfigurationKey.WHEEL_CIRCUMFERENCE);
        String wheelSizeCorrection = configurationManager.getConfigurationValue(ConfigurationKey.WHEEL_SIZE_CORRECTION);
        // Example: "2200" shows 2200 and sets the correction range for 2200; a non-integer clears
        // the field and sets range 0.
        if (ConverterUtils.isInteger(wheelSize)) {
            this.getWheelSizeController().setValue(wheelSize);
            this.getWheelSizeCorrectionController().setRange(Integer.parseInt(wheelSize));
        } else {
            this.getWheelSizeController().setValue(null);
            this.getWheelSizeCorrectionController().setRange(0);
        }
        // only set when a value is present
        if (ConverterUtils.isInteger(wheelSizeCorrection)) {
            this.getWheelSizeCorrectionController().setValue(wheelSizeCorrection);
        }
        this.getAutoDownShiftController()
                .setValue(configurationManager.getConfigurationValue(ConfigurationKey.AUTO_DOWNSHIFT_STARTGEAR));
        this.getBuiLanguageController()
                .setValue(configurationManager.getConfigurationValue(ConfigurationKey.CYCLE_COMPUTER_LANGUAGE));

        this.getDistanceUnitController()
                .setValue(configurationManager.getConfigurationValue(ConfigurationKey.DISPLAY_UNITS_OF_CYCLE_COMPUTER_VALUE));

        this.getInfoTextController().setValue(configurationManager.getConfigurationValue(ConfigurationKey.INFO_TEXT));
    }

    private void onWriteConfigurationToBike(BikeConfigurationChangedEvent event) {
        // The order is fixed: log, GUI and dialog, flash state reset, then a successful write
        // reads the bike again.
        final boolean success = event.getAttribute(Attribute.Key.OPERATION_RESULT) == Attribute.Value.OK;
        addEntryToManufactureLog(success);
        updateGuiUponConfigurationWrittenToBike(success);
        resetFlashApplicationState();

        if (success) {
            // Reads synchronously so the GUI shows what the bike holds before this handler
            // returns.
            readConfigurationFromBike(true);
        }
    }

    private void addEntryToManufactureLog(boolean successful) {
        ManufacturingLog manufacturingLog = ebikeApplication.getManufacturingLog();

        if (manufacturingLog != null) {
            // Records a parameter write; the flags are the remote session state and whether the
            // user level is OEM.
            manufacturingLog.writeManufactureLog(ebikeApplication.isRemoteSessionActive(),
                    (rightsManager.getUserLevel() == UserLevel.OEM), ManufacturingLog.FlashSubject.PARAM, successful);
        } else {
            LOGGER.error("Manufacture log instance is 'null'");
        }
    }

    private void updateGuiUponConfigurationWrittenToBike(boolean success) {
        try {
            LOGGER.debug("updateGuiUponConfigurationWrittenToBike() - start");
            // Blocks the notifying thread until the event thread has updated the dialog and the
            // done button returned.
            EventQueue.invokeAndWait(() -> updateGuiUponConfigurationWrittenToBikeDelegated(success));
            LOGGER.debug("updateGuiUponConfigurationWrittenToBike() - end");
        } catch (InterruptedException ex) {
            LOGGER.error("Thread interrupted!", ex);
            // The interrupt flag is restored so callers further up can still see it.
            Thread.currentThread().interrupt();
        } catch (InvocationTargetException ex) {
            LOGGER.error("Waiting failed!", ex);
        }
    }

    /**
     * This method is run on the EDT.
     */
    private void updateGuiUponConfigurationWrittenToBikeDelegated(boolean successful) {
        if (successful) {
            // Needs the dialog opened by writeConfigurationToBike; the progress is set to 100 on
            // success only.
            flashProgressBar.setProgressBarBikeConfigValue(100);

            ebikeApplication.showStatusInfo(BUNDLE.getString("EBikeStatus.CONFIGURATION_UPLOAD_COMPLETE"), 0);
        } else {
            LOGGER.error("Error while downloading vehicle configuration data");
            ebikeApplication.showStatusError(BUNDLE.getString("EBikeStatus.CONFIGURATION_UPLOAD_ERROR"), 0);

            // The error text differs for OEM users and all other levels.
            String text = BUNDLE.getString(rightsManager.isUserInLevel(UserLevel.OEM)
                    ? "EBikeConfigurationTab.writeBikeConfigurationData.error.oem.message"
                    : "EBikeConfigurationTab.writeBikeConfigurationData.error.ibd.message");
            TestableJOptionPane.showMessageDialog(text,
                    BUNDLE.getString("EBikeConfigurationTab.writeBikeConfigurationData.error.optionPane.title"),
                    JOptionPane.ERROR_MESSAGE);
        }
        // Runs for both outcomes, so the dialog always ends through its done button.
        flashProgressBar.setDoneButtonVisibleAndWait();
    }

    private void onReadConfigurationFromFile(BikeConfigurationChangedEvent event) {
        switch (event.getAttribute(Attribute.Key.OPERATION_RESULT)) {
        case OK:
            // A successful read reaches the GUI only when the last container load passed the
            // sample check.
            if (configurationAccepted) {
                updateGuiFromBikeConfigurationFile();
                // Individual warning for LightOutput if necessary
                validateShowLightOutputErrorMessageBox(true);
            }
            break;
        // A missing or invalid container shows its path, then clears container and configuration.
        case CONTAINER_INVALID:
            TestableJOptionPane.showMessageDialog(
                    PathLimitFormatter.formatPathMessages(BUNDLE.getString("EBikeConfigurationTab.LoadConfiguration.ContainerNotExits.message"),
                    configurationManager.getConfigurationValue(ConfigurationKey.CFF_FILE)),
                    BUNDLE.getString("EBikeConfigurationTab.LoadConfiguration.ContainerNotExits.title"),
                    JOptionPane.ERROR_MESSAGE);
            configurationManager.clearContainer();
            configurationManager.clearConfiguration();
            break;
        default:
            // Any other result clears container and configuration without a dialog.
            configurationManager.clearContainer();
            configurationManager.clearConfiguration();
            break;
        }
    }

    private void onWriteConfigurationToFile(BikeConfigurationChangedEvent event) {
        // The success status names the file from fcSave, so saveBikeConfigToFile must have set it.
        if (event.getAttribute(Attribute.Key.OPERATION_RESULT) == Attribute.Value.OK) {
            ebikeApplication.showStatusInfo(
                    BUNDLE.getString("EBikeStatus.CONFIGURATION_SAVED") + ": " + fcSave.getSelectedFile().getName(),
                    0);
        } else {
            ebikeApplication.showStatusError(BUNDLE.getString("EBikeStatus.CONFIGURATION_SAVE_ERROR"), 0);
        }
    }

    private void onConfigurationCleared() {
        // After a clear, the fields show whatever the configuration manager now returns.
        updateGuiFromConfiguration();
    }

    @Override
    public void onContainerConfigurationChanged(ContainerConfigurationChangedEvent event) {
        LOGGER.debug("ContainerConfigurationChangedEvent received: '{}'", event);

        // Container events run on the event thread with invokeAndWait, so the notifying thread
        // waits; it must not be the event thread itself.
        try {
            switch (event.getAction()) {
            case CHANGED:
                EventQueue.invokeAndWait(() -> onContainerChanged(event));
                break;

            case LOADED:
                EventQueue.invokeAndWait(() -> onContainerLoaded(event));
                break;

            case UNLOADED:
                EventQueue.invokeAndWait(this::onContainerUnloaded);
                break;

            default:
                break;
            }
        } catch (InterruptedException e) {
            LOGGER.error("Synchronous execution of event {} in EventQueue interrupted.", event, e);
            // The interrupt flag is restored after logging.
            Thread.currentThread().interrupt();
        } catch (InvocationTargetException e) {
            LOGGER.error("Synchronous execution of event {} in EventQueue failed.", event, e);
        }
    }

    /**
     * Forwards a container product line change to the GUI elements depending on it.
     * 
     * @param oldProductLine The previous product line.
     * @param newProductLine The new product line.
     */
    private void notifyConfigurationElementsOfProductLineChange(ProductLine oldProductLine,
            ProductLine newProductLine) {
        // Light output receives both lines; the high power port only needs the new one.
        this.getLightOutputController().onContainerProductLineChange(oldProductLine, newProductLine);
        this.getHighPowerPortController().onContainerProductLineChange(newProductLine);
    }

    private void onContainerChanged(ContainerConfigurationChangedEvent event) {
        // Only OEM admins forward product line changes to the light output and high power port
        // elements.
        if (rightsManager.isOemAdmin()) {
            if (event.getAction() == ContainerConfigurationChangedEvent.Action.CHANGED
                    && event.getTrigger() == ContainerConfigurationChangedEvent.Trigger.PRODUCT_LINE) {
                ProductLine oldProductLine = (ProductLine) event.getOldValue();
                ProductLine newProductLine = (ProductLine) event.getNewValue();

                notifyConfigurationElementsOfProductLineChange(oldProductLine, newProductLine);
            }
        }

        validateConfigurationElements();
        validateConfigurationValues();
        // Revalidation runs first, so the reset clears exactly what the new container made
        // invalid.
        resetInvalidConfigurationValues();
    }

    private void onContainerLoaded(ContainerConfigurationChangedEvent event) {

        // A container failing the sample check is marked unaccepted, which blocks the next file
        // result from the GUI.
        if (!sampleValidator.checkContainerForSampleSoftware(rightsManager.getMode(), configurationManager)) {
            configurationAccepted = false;
            return;
        }

        configurationAccepted = true;

        if (event.getAttribute(Attribute.Key.OPERATION_RESULT) == Attribute.Value.OK) {
            // Captured before the validation below, so it reflects light output validity before
            // revalidation.
            final boolean lightOutputValid = this.getLightOutputController().isValid();

            validateConfigurationElements();
            validateConfigurationValues();

            // Only without a loaded configuration file are invalid fields cleared and the product
            // line forwarded.
            if (configurationManager.getConfigurationFileName() == null) {
                resetInvalidConfigurationValues();

                // Both old and new line are the current one, so the elements reset against the
                // loaded container.
                if (rightsManager.isOemAdmin() || !lightOutputValid) {
                    notifyConfigurationElementsOfProductLineChange(
                            configurationManager.getContainerConfiguration().getProductLine(),
                            configurationManager.getContainerConfiguration().getProductLine());
                }
            }

            // Direct transfer starts the flash right away when the container fits the bike;
            // otherwise the request is dropped.
            if (containerFileSelectionPanelController.isTransferCffDirectly2Bike()) {

                if (Attribute.Value.OK == event.getAttribute(Attribute.Key.CONTAINER_COMPATIBLE_WITH_BIKE)) {
                    downloadConfigToBike();
                } else {
                    containerFileSelectionPanelController.setTransferDirectlyToBike(false);
                }
            }
        } else {
            // The status error is set now and the dialog queued after this handler ends.
            ebikeApplication.showStatusError(BUNDLE.getString("EBikeStatus.INVALID_CFF"), 0);
            EventQueue.invokeLater(
                    () -> TestableJOptionPane.showMessageDialog(BUNDLE.getString("ContainerValidation.Error.Invalid"),
                            BUNDLE.getString("ContainerValidation.Error"),
                            JOptionPane.ERROR_MESSAGE));
        }
    }

    private void onContainerUnloaded() {
        // After unloading, elements and values are revalidated, but no values are cleared.
        validateConfigurationElements();
        validateConfigurationValues();
    }

    @Override
    public void onHardwareConnectionChanged(HardwareConnectionChangedEvent event) {
        LOGGER.debug("HardwareConnectionChangedEvent received: '{}'", event);

        switch (event.getAction()) {
        case SYSTEM_CONNECTED:
        case SYSTEM_RECONNECTED:
            // Connects and reconnects count only for the bike system and only while no BCS is
            // connected.
            if (event.getSystemType() == HardwareConnectionChangedEvent.HardwareSystem.BIKE_SYSTEM
                    && !configurationManager.getBikeIdentification().isBcsConnected()) {
                onBikeConnectOrReconnect(event);
            }
            break;

        case ECU_CONNECTED:
        case ECU_DISCONNECTED:
            // ECU changes are moved to the event thread; system events are handled here.
            EventQueue.invokeLater(() -> onEcuConnectionChange(event));
            break;

        case SYSTEM_DISCONNECTED:
            onBikeDisconnect();
            break;

        default:
            break;
        }
    }

    private void onBikeDisconnect() {

        if (rightsManager.isUserInLevel(UserLevel.IBD)) {

            // Only IBD users get their fields cleared on disconnect, queued on the event thread.
            EventQueue.invokeLater(this::clearConfigurationValues);
        }
    }

    private void onBikeConnectOrReconnect(HardwareConnectionChangedEvent event) {

        // IBD users read the bike asynchronously; the fields fill when READ_FROM_BIKE arrives.
        if (rightsManager.isUserInLevel(UserLevel.IBD)) {

            readConfigurationFromBike(false);
        }
        // Queued in order: sample dialog, light output check, then for OEM users next-bike reset
        // and focus.
        EventQueue.invokeLater(() -> sampleValidator
                .checkShowSampleFoundDialogAfterInitialization(rightsManager.getMode(), bikeIdent));

        // The OEM light output warning appears only on a first connect, not on a reconnect.
        EventQueue.invokeLater(() -> validateShowLightOutputErrorMessageBox(
                event.getAction() == HardwareConnectionChangedEvent.HardwareConnectionStateChange.SYSTEM_CONNECTED));

        if (rightsManager.isUserInLevel(UserLevel.OEM)) {

            // Fields reset only on a new connection; on reconnect they stay and only the focus
            // moves.
            if (event.getAction() == HardwareConnectionChangedEvent.HardwareConnectionStateChange.SYSTEM_CONNECTED) {
                EventQueue.invokeLater(this::oemNextBikeSettings);
            }
            EventQueue.invokeLater(this::oemSetCursorToBikeId);
        }
    }

    private void onEcuConnectionChange(HardwareConnectionChangedEvent event) {

        // Drive unit changes also update the service configuration; listed HMI types only
        // revalidate; other components are ignored.
        switch (event.getComponent()) {

        case CLASSIC_DU:
        case VICTOR_DU:
            onDriveUnitConnectionStateChange(event);
            break;

        case BUI21X:
        case BUI25X:
        case BUI270:
        case BUI275:
        case BUI330:
        case BUI350:
        case COBI:
            validateConfigurationElements();
            validateConfigurationValues();
            break;

        default:
            break;
        }
    }

    private void onDriveUnitConnectionStateChange(HardwareConnectionChangedEvent event) {
        // Revalidation runs before the service configuration check, which depends on the new DU
        // state.
        validateConfigurationElements();
        validateConfigurationValues();

        // Invalid values are cleared only when no container is loaded.
        if (!configurationManager.isContainerLoaded()) {

            resetInvalidConfigurationValues();
        }

        pnlBikeConfiguration.setServiceConfigurationVisible(rightsManager.getUserLevel(),
                validateDuForServiceConfiguration());
        // The service history is read asynchronously when the event reports ECU mode NONE.
        validateServiceConfiguration(event.getMode() == Constants.EcuMode.NONE);
    }

    WheelSizeElementController getWheelSizeController() {
        return wheelSizeController;
    }

    GearRatioElementController getMinGearRatioController() {
        return minGearRatioController;
    }

    GearRatioElementController getMaxGearRatioController() {
        return maxGearRatioController;
    }

    LightOutputElementController getLightOutputController() {
        return lightOutputController;
    }

    HighPowerPortElementController getHighPowerPortController() {
        return highPowerPortController;
    }

    LightPowerElementController getLightPowerController() {
        return lightPowerController;
    }

    LightSwitchOptionElementController getLightSwitchOptionController() {
        return lightSwitchOptionController;
    }

    WalkAssistElementController getWalkAssistController() {
        return walkAssistController;
    }

    DistanceUnitElementController getDistanceUnitController() {
        return distanceUnitController;
    }

    BuiLanguageElementController getBuiLanguageController() {
        return buiLanguageController;
    }

    WheelSizeCorrectionElementController getWheelSizeCorrectionController() {
        return wheelSizeCorrectionController;
    }

    public BikeIdElementController getBikeIdController() {
        return bikeIdController;
    }

    public BatteryLockKeyElementController getBatteryLockKeyController() {
        return batteryLockKeyController;
    }

    AutoDownShiftElementController getAutoDownShiftController() {
        return autoDownShiftController;
    }

    ManufactureDateElementController getManufactureDateController() {
        return manufactureDateController;
    }

    ManufactureLocationElementController getManufactureLocationController() {
        return manufactureLocationController;
    }

    public InfoTextElementController getInfoTextController() {
        return infoTextController;
    }

    /**
     * Switches the tab state: index 0 passes 0 to the application, index 1 activates the service
     * configuration and passes 5; other indexes do nothing.
     */
    void configurationTabChanged() {

        if ((null != pnlBikeConfiguration) && (null != pnlBikeConfiguration.getTabbedPane())) {

            switch (pnlBikeConfiguration.getTabbedPane().getSelectedIndex()) {

            case 0:
                // The button controller learns whether the service tab is shown before the
                // application changes tab.
                buttonStateController.onServiceConfigurationTabSelected(false);
                ebikeApplication.onTabChanged(0);
                break;
            case 1:
                buttonStateController.onServiceConfigurationTabSelected(true);
                pnlBikeConfiguration.getPnlServiceConfiguration().onActivation(true);
                ebikeApplication.onTabChanged(5);
                break;
            default:
                break;
            }
        }
    }

    /**
     * Index 1 revalidates the service configuration asynchronously; a panel without tabs reports
     * tab 0.
     */
    public synchronized void onActivation() {
        if (pnlBikeConfiguration.getTabbedPane() != null) {
            switch (pnlBikeConfiguration.getTabbedPane().getSelectedIndex()) {
            case 0:
                ebikeApplication.onTabChanged(0);
                break;
            case 1:
                validateServiceConfiguration(true);
                ebikeApplication.onTabChanged(5);
                break;
            default:
                break;
            }
        } else {
            ebikeApplication.onTabChanged(0);
        }
    }

    private void validateShowLightOutputErrorMessageBox(boolean showWarning) {
        // An invalid OEM worker light output shows an error, but only when the DU is in
        // application mode.
        if (this.getLightOutputController().isLightOutputOemWorkerInvalid()) {
            if (configurationManager.getBikeIdentification().getDuIdentification().isApplication()) {
                TestableJOptionPane.showMessageDialog(BUNDLE.getString("EBikeConfigurationTab.LightOutput.loadConfig.warning.message.OemWorker"),
                        BUNDLE.getString("EBikeConfigurationTab.LightOutput.loadConfig.warning.title.OemWorker"),
                        JOptionPane.ERROR_MESSAGE);
            }
        } else {
            // Individual warning for LightOutput if necessary
            if (rightsManager.isUserInLevel(UserLevel.OEM) && showWarning) {
                this.getLightOutputController().evaluateLightOutputWarningOemWorker();
            }
        }
    }

    /**
     * With the update checkbox on, the container's version for the connected DU replaces the
     * bike's version when it is not blank.
     */
    private boolean validateDuForServiceConfiguration() {
        String duVersion = bikeIdent.getDuIdentification().getSwVersion();
        if (containerFileSelectionPanelController.isChbUpdateSelected()) {
            String cffVersion = configurationManager.getContainerConfiguration().getContainerController()
                    .getBoschContainerCommonInterface().getSwVersionConnectedDu(
                            bikeIdent.getDuIdentification().getComponentType(), bikeIdent.getSystemType(),
                            configurationManager.getContainerConfiguration().getConfiguredParId());
            if (!StringUtils.isBlank(cffVersion)) {
                duVersion = cffVersion;
            }
        }
        return !bikeIdent.isDuConnected()
                || Version.isAtLeast(duVersion, DU_MIN_SERVICE_CONFIGURATION_VERSION) && bikeIdent.getDuIdentification().getComponentType().isBDU2xx()
                || bikeIdent.getDuIdentification().getComponentType().isBDU3xx()
                || bikeIdent.getDuIdentification().getComponentType().isBDU4xx();
    }

    private void bindKeys() {

        // A new binding helper is built for each rights change and registers this controller for
        // the key events.
        KeyBindingUtilImpl keyBindings = new KeyBindingUtilImpl(this, ebikeApplication, configurationManager,
                rightsManager);
        keyBindings.bindKeySubModeOemTo(pnlBikeConfiguration.getRootPane());
        keyBindings.bindConfigKeyStrokesTo(pnlBikeConfiguration);
        keyBindings.bindKeysForForceFlashingTo(pnlBikeConfiguration);
        keyBindings.addKeyEventListener(this);
    }

    /**
     * Returns the remembered folder, or the plain name configuration.xml when none is stored or
     * the settings fail.
     */
    private String getConfigurationPath() {
        String defaultPath = "configuration.xml";

        try {
            String configurationPath = SettingsProxy.getInstance().getGlobalSettings()
                    .getProperty("configurationFolder");
            return StringUtils.isNotBlank(configurationPath) ? configurationPath : defaultPath;
        } catch (ConfigurationNotFoundException ex) {
            LOGGER.error("Error getting last selected configuration folder from settings", ex.getCause());

            return defaultPath;
        }
    }

    private void setConfigurationPath(String path) {
        try {
            // Persists the folder in the global settings; failures are only logged.
            SettingsProxy.getInstance().getGlobalSettings().setProperty("configurationFolder", path);
        } catch (ConfigurationNotFoundException ex) {
            LOGGER.error("Error setting last selected configuration folder in settings", ex.getCause());
        }
    }

    /**
     * Sets the panel and initializes the ABS validator, the button controller, the
     * configuration event listeners and the container details controllers.
     * 
     * @param panel The respective view instance.
     */
    public void setPanel(BikeConfigurationPanel panel) {
        // The order is required: the panel first, since the ABS validator needs its checksum input
        // and the container controllers need its update panel.
        this.pnlBikeConfiguration = panel;
        initAbsValidator();
        initButtonController();
        addConfigurationEventListeners();
        setContainerDetailsControllers(pnlBikeConfiguration.getUpdatePanel());
    }

    private void setContainerDetailsControllers(UpdatePanel updatePanel) {
        initContainerDetailsControllers(updatePanel);
    }

    public BikeConfigurationPanel getBikeConfigurationPanel() {
        return pnlBikeConfiguration;
    }

    /**
     * Checks if all needed fields are filled with valid values.
     * 
     * @return True value if vehicle configuration data are valid.
     */
    boolean isConfigurationValid() {
        // Example: an HMI in bootloader with DU in application checks only the DU fields.
        return isBuiConfigurationValid() && isDuConfigurationValid();
    }

    private boolean isDuConfigurationValid() {
        // A DU not in application mode makes this true; otherwise every listed DU field must be
        // valid.
        return !configurationManager.getBikeIdentification().getDuIdentification().isApplication()
                || this.getManufactureDateController().isValid() && this.getManufactureLocationController().isValid()
                        && this.getBikeIdController().isValid() && this.getInfoTextController().isValid()
                        && this.getBatteryLockKeyController().isValid() && this.getMinGearRatioController().isValid()
                        && this.getMaxGearRatioController().isValid()
                        && this.getWheelSizeCorrectionController().isValid()
                        && this.getWheelSizeController().isValid() && this.getLightOutputController().isValid()
                        && this.getLightSwitchOptionController().isValid() && this.getWalkAssistController().isValid()
                        && this.getHighPowerPortController().isValid() && this.getLightPowerController().isValid();
    }

    private boolean isBuiConfigurationValid() {
        boolean valid = true;

        // BUI21x checks units only, BUI25x checks language and units; other HMIs or
        // non-application HMIs count as valid.
        if (configurationManager.getBikeIdentification().getHmiIdentification().isApplication()) {
            if (configurationManager.getBikeIdentification().getHmiIdentification().getComponentType().isBUI21x()) {
                valid = this.getDistanceUnitController().isValid();
            } else if (configurationManager.getBikeIdentification().getHmiIdentification().getComponentType().isBUI25x()) {
                valid = this.getBuiLanguageController().isValid() && this.getDistanceUnitController().isValid();
            }
        }

        return valid;
    }

    private BasVariantItem getCmbAbsSelectedItem() {
        // CFF3 is asked first, then CFF2; without a container an empty item is returned and
        // logged.
        if (cffController.isCff3Loaded()) {
            return cff3SelectionPanelController.getCmbAbsSelectedItem();
        } else if (cffController.isCff2Loaded()) {
            return cff2SelectionPanelController.getCmbAbsSelectedItem();
        } else {
            LOGGER.error("selected item for ABS-combobox was requested, but no container loaded.");
            return new BasVariantItem("", "");
        }
    }

    public String getOrderingName() {
        // Fixed name returned as this panel's ordering name.
        return "BikeConfigurationPanel";
    }
}
