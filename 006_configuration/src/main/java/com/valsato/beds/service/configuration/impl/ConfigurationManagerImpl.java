/*
 * Keeps the bike's configuration, the loaded flash container's configuration and the
 * identification of connected ECUs in step, and turns changes in any of them into events for three
 * publishers. Connection, system, BCT-state and rights events update bikeIdentification through
 * the identification controller, re-run the container-to-bike compatibility check and publish
 * hardware connection events. Reads and writes go through the configuration handler or the bike
 * configuration object and end in bike configuration events, while container changes end in
 * container configuration events. Events sent through the parametrize helpers are first stamped
 * with the cached compatibility result and fresh validity checks of product line, bike type, bike
 * model and ABS selection. The volatile containerCompatibleWithBike flag is the state these paths
 * share, read and refresh.
 */
package com.valsato.beds.service.configuration.impl;

import com.valsato.beds.common.bct.BctBatteryType;
import com.valsato.beds.common.order.OrderableListener;
import com.valsato.beds.service.communication.api.CommunicationManager;
import com.valsato.beds.service.communication.api.SecurityAccessFailurePopupHandler;
import com.valsato.beds.service.communication.impl.SecurityAccessFailurePopupHandlerFactory;
import com.valsato.beds.service.configuration.Attribute;
import com.valsato.beds.service.configuration.Attribute.Value;
import com.valsato.beds.service.configuration.ConfigurationKey;
import com.valsato.beds.service.configuration.ConfigurationManager;
import com.valsato.beds.service.configuration.api.BikeConfigurationChangesListener;
import com.valsato.beds.service.configuration.api.ContainerConfigurationChangesListener;
import com.valsato.beds.service.configuration.api.HardwareConnectionChangesListener;
import com.valsato.beds.service.configuration.event.AbstractConfigurationEvent;
import com.valsato.beds.service.configuration.event.BikeConfigurationChangedEvent;
import com.valsato.beds.service.configuration.event.BikeConfigurationChangedEvent.Action;
import com.valsato.beds.service.configuration.event.ContainerConfigurationChangedEvent;
import com.valsato.beds.service.configuration.event.HardwareConnectionChangedEvent;
import com.valsato.beds.service.configuration.popup.ContainerBikeIncompatibilityPopUpHandler;
import com.valsato.beds.service.configuration.popup.EcuInFblPopUpHandler;
import com.valsato.beds.service.configuration.popup.ImportantEcuIdentificationParameterMissingPopUpHandler;
import com.valsato.beds.service.configuration.publisher.ContainerConfigurationChangedEventPublisher;
import com.valsato.beds.service.configuration.publisher.EcuConfigurationChangedEventPublisher;
import com.valsato.beds.service.configuration.publisher.EcuConnectionStateChangedEventPublisher;
import com.valsato.beds.service.ecuconnectionstate.impl.event.BctOperationStateChangeEvent;
import com.valsato.beds.service.ecuconnectionstate.impl.event.EcuConnectionStateChangedEvent;
import com.valsato.beds.service.ecuconnectionstate.impl.event.SystemConnectionStateChangeEvent;
import com.valsato.beds.service.flashcontainer.impl.ContainerBikeDataSet;
import com.valsato.beds.service.rightsmanager.api.RightsChangedEvent;
import com.valsato.beds.service.rightsmanager.api.RightsChangedEventListener;
import com.valsato.beds.service.rightsmanager.api.RightsManager;
import com.valsato.beds.service.rightsmanager.api.UserLevel;
import com.valsato.bosch.plugin.tokenproxy.TokenPluginProxy;
import com.valsato.ebike.common.configuration.BikeIdentification;
import com.valsato.ebike.common.configuration.BikeType;
import com.valsato.ebike.common.configuration.ComponentType;
import com.valsato.ebike.common.configuration.Constants.EcuMode;
import com.valsato.ebike.common.configuration.Constants.EcuType;
import com.valsato.ebike.common.configuration.ProductLine;
import com.valsato.ebike.common.configuration.impl.BikeIdentificationImpl;
import com.valsato.ebike.utils.ConfigUtil;

import java.io.File;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Besides serving the configuration API, it receives rights changes through the listener
 * interface; the other on* handlers are public methods called with connection and BCT events.
 */
public class ConfigurationManagerImpl implements ConfigurationManager,
                                                 RightsChangedEventListener
{
    /** The Constant LOGGER. */
    private static final Logger LOGGER = LoggerFactory.getLogger(ConfigurationManagerImpl.class);

    /** The bike identification. */
    private final BikeIdentificationImpl bikeIdentification;

    /** The bike configuration. */
    private final BikeConfigurationImpl bikeConfiguration;

    /** The container configuration. */
    private final ContainerConfiguration cffConfiguration;

    /** The ecu connection state changed event publisher. */
    private final EcuConnectionStateChangedEventPublisher ecuConnectionStateChangedEventPublisher;

    /** The ecu configuration changed event publisher. */
    private final EcuConfigurationChangedEventPublisher ecuConfigurationChangedEventPublisher;

    /** The container configuration changed event publisher. */
    private final ContainerConfigurationChangedEventPublisher containerConfigurationChangedEventPublisher;

    private final CommunicationManager communicationManager;

    /** The rights manager. */
    private final RightsManager rightsManager;

    /** The bike identification controller. Controller for checking ECU data to identify a connected bike. */
    private final BikeIdentificationController bikeIdentificationController;

    /**
     * Produces the Value stored in containerCompatibleWithBike and the CFF3 check behind the bike
     * model validity.
     */
    private final ContainerToBikeCompatibilityValidator containerToBikeCompatibilityValidator;

    /**
     * Performs the actual reads and writes of HMI, DU and ABS configuration over the communication
     * manager.
     */
    private final ConfigurationHandler configurationHandler;

    private final SecurityAccessFailurePopupHandler securityAccessFailurePopupHandler;

    /** Flag for the compatibility of the loaded container and the connected bike */
    private volatile Value containerCompatibleWithBike = Value.OK;

    /**
     * Created lazily on a DU application-mode connection when an eShift is present; null means no
     * observer is running.
     */
    private GearPropertiesObserver gearPropertiesObserver;

    public ConfigurationManagerImpl(CommunicationManager communicationManager,
                                    RightsManager rightsManager)
    {
        this.communicationManager = communicationManager;
        this.rightsManager = rightsManager;
        // The publishers are built first because cffConfiguration receives one of them.
        ecuConnectionStateChangedEventPublisher = new EcuConnectionStateChangedEventPublisher();
        ecuConfigurationChangedEventPublisher = new EcuConfigurationChangedEventPublisher();
        containerConfigurationChangedEventPublisher = new ContainerConfigurationChangedEventPublisher();
        securityAccessFailurePopupHandler = SecurityAccessFailurePopupHandlerFactory.createInstance(rightsManager);
        // One bikeIdentification instance is shared by the controller, validator and handler, so
        // identification read by the controller is what the others see.
        bikeIdentification = new BikeIdentificationImpl();
        bikeIdentificationController = new BikeIdentificationController(bikeIdentification, communicationManager, this);
        bikeConfiguration = new BikeConfigurationImpl();
        cffConfiguration = new ContainerConfiguration(containerConfigurationChangedEventPublisher);
        containerToBikeCompatibilityValidator = new ContainerToBikeCompatibilityValidator(bikeIdentification, cffConfiguration, rightsManager);
        configurationHandler = new ConfigurationHandler(bikeIdentification, cffConfiguration, communicationManager);
        // Runs last, so the pop-up handlers are handed a manager whose fields are all assigned; no
        // reference to them is kept here.
        createPopUpHandler();
    }

    private void createPopUpHandler() {
        new ContainerBikeIncompatibilityPopUpHandler(this);
        new ImportantEcuIdentificationParameterMissingPopUpHandler(this);
        new EcuInFblPopUpHandler(this);
    }

    @Override
    public BikeIdentification getBikeIdentification() {
        return bikeIdentification;
    }

    @Override
    public ContainerConfiguration getContainerConfiguration() {
        return cffConfiguration;
    }

    @Override
    public void readConfigurationFromBike() {
        LOGGER.info("readConfigurationFromBike");
        // Clearing first keeps values from an earlier bike from surviving when a part is not
        // connected now.
        bikeConfiguration.clearBikeData();
        // Both reads run before the results are combined, so a failing HMI read does not skip the
        // DU read.
        boolean resultHmi = readHmiConfigurationFromBike();
        boolean resultDu = readDuConfigurationFromBike();

        // false: the ABS configuration is read from the DU only when a container is loaded, not on
        // a plain bike read.
        updateContainerConfigurationFromBike(false);
        BikeConfigurationChangedEvent event = new BikeConfigurationChangedEvent(null, null, null, false, Action.READ_FROM_BIKE);
        // A part that is not connected counts as success; for example, connected HMI plus absent
        // DU with both HMI attempts failing gives READ_FROM_BIKE_FAILED.
        event.addAttribute(Attribute.Key.OPERATION_RESULT, resultHmi && resultDu ? Attribute.Value.OK : Attribute.Value.READ_FROM_BIKE_FAILED);
        parametrizeAbstractConfigurationEvent(event);
        publishBikeConfigurationChangeEvent(event);
    }

    private void updateContainerConfigurationFromBike(boolean readAbsConfigurationFromDu) {
        // Product line, bike type and model are taken from the bike only for CFF3 containers; the
        // model comes from the container's parameter set for the bike's application id, or null
        // when none matches.
        if (cffConfiguration.getContainerController().isCff3Loaded()) {
            ProductLine line = bikeIdentification.getProductLine();
            String type = bikeIdentification.getBikeType();
            ContainerBikeDataSet parameterSet = cffConfiguration.getParameterSet(bikeIdentification.getApplicationId());
            String model = (parameterSet != null) ? parameterSet.getBikeModel() : null;
            cffConfiguration.setProductLine(line);
            cffConfiguration.setBikeType(BikeType.getValueByXmlAttribute(type));
            cffConfiguration.setBikeModel(model);
            bikeConfiguration.setValue(ConfigurationKey.CFF3_PRODUCT_LINE, line.getOdxName());
            bikeConfiguration.setValue(ConfigurationKey.CFF3_BIKE_TYPE, type);
            bikeConfiguration.setValue(ConfigurationKey.CFF3_BIKE_MODEL, model);
        }
        // Only loadContainerFile passes true, so the ABS read from the DU happens just after a
        // container load without a configuration file.
        if (readAbsConfigurationFromDu) {
            configurationHandler.readAbsConfigurationFromBike(bikeConfiguration);
        }
        // Runs for every container kind, copying the stored ABS parameter id (null when empty)
        // into the container configuration.
        cffConfiguration.setAbsParId(getConfigurationValue(ConfigurationKey.ABS_PARAMETER_ID));
    }

    /**
     * The reverse direction used when a configuration file is loaded: the stored strings are
     * mapped back with fromOdxName and fromDisplayName, matching the getOdxName and getDisplayName
     * forms that setProductLine and setBikeType store.
     */
    private void updateContainerConfigurationFromConfig() {
        cffConfiguration.setProductLine(ProductLine.fromOdxName(getConfigurationValue(ConfigurationKey.CFF3_PRODUCT_LINE)));
        cffConfiguration.setBikeType(BikeType.fromDisplayName(getConfigurationValue(ConfigurationKey.CFF3_BIKE_TYPE)));
        cffConfiguration.setBikeModel(getConfigurationValue(ConfigurationKey.CFF3_BIKE_MODEL));
        cffConfiguration.setAbsParId(getConfigurationValue(ConfigurationKey.ABS_PARAMETER_ID));
    }

    private boolean readHmiConfigurationFromBike() {
        // Starts true, so with no HMI connected the read counts as successful.
        boolean result = true;
        if (bikeIdentification.isHmiConnected()) {
            result = configurationHandler.readBuiConfigurationFromBike(bikeConfiguration);
            // One retry only, after a diagnostic session was started; if the session start fails
            // the result stays false.
            if (!result && communicationManager.startHmiDiagnosticSession()) {
                result = configurationHandler.readBuiConfigurationFromBike(bikeConfiguration);
            }
        }
        return result;
    }

    private boolean readDuConfigurationFromBike() {
        boolean result = true;
        if (bikeIdentification.isDuConnected()) {
            result = configurationHandler.readDuConfigurationFromBike(bikeConfiguration);
            if (!result) {
                // When the DU session cannot be started no second read is made; the security
                // access dialog is shown instead, and only if the DU is still reported connected.
                if (!communicationManager.startDuDiagnosticSession()) {
                    if (bikeIdentification.isDuConnected()) {
                        securityAccessFailurePopupHandler.displaySecurityAccessFailedDialog(false, bikeIdentification.getDuIdentification().getComponentType());
                    }
                } else {
                    result = configurationHandler.readDuConfigurationFromBike(bikeConfiguration);
                }
            }
        }
        return result;
    }

    @Override
    public boolean writeConfigurationToBike(BikeConfigurationData configurationData, UserLevel userLevel, boolean inFlashProcess) {
        // The result is returned in every case; during a flash process no event is published.
        boolean result = configurationHandler.writeToBike(configurationData, userLevel, inFlashProcess);
        if (!inFlashProcess) {
            // This event is published without the parametrize attributes, unlike the read path.
            BikeConfigurationChangedEvent event = new BikeConfigurationChangedEvent(null, null, configurationData, false, Action.WRITE_TO_BIKE);
            event.addAttribute(Attribute.Key.OPERATION_RESULT, result ? Attribute.Value.OK : Attribute.Value.WRITE_TO_BIKE_FAILED);
            publishBikeConfigurationChangeEvent(event);
        }
        return result;
    }

    @Override
    public void readConfigurationFromFile(File file) {
        LOGGER.info("readConfigurationFromFile(file = '{}')", file);
        try {
            BikeConfigurationChangedEvent event = bikeConfiguration.readFromFile(file);
            ContainerConfigurationChangedEvent cffEvent = null;
            // Starts as CONTAINER_INVALID and becomes OK only when the configuration names a
            // container path and that file exists; an empty path reads as null via
            // getConfigurationValue.
            Attribute.Value cffResult = Attribute.Value.CONTAINER_INVALID;
            String cffPath = getConfigurationValue(ConfigurationKey.CFF_FILE);
            if (cffPath != null) {
                File cffFile = new File(cffPath);
                if (cffFile.exists()) {
                    cffResult = Attribute.Value.OK;
                    cffEvent = loadContainerFile(cffFile, false);
                } else {
                    LOGGER.error("cffFile does not exist");
                }
            }
            Thread.sleep(10L);
            // Publishes nothing when no container was loaded or the load was interrupted, since a
            // null event is skipped.
            parametrizeAndPublishContainerConfigurationChangeEvent(cffEvent);
            // The bike event is published when the container is invalid or a container event came
            // back; a path that exists but whose load returned null publishes no bike event.
            if (cffResult == Attribute.Value.CONTAINER_INVALID || cffEvent != null) {
                if (cffResult == Attribute.Value.CONTAINER_INVALID) {
                    LOGGER.error("Container is invalid");
                }
                Thread.sleep(10L);
                event.addAttribute(Attribute.Key.OPERATION_RESULT, cffResult);
                parametrizeAbstractConfigurationEvent(event);
                publishBikeConfigurationChangeEvent(event);
            }
        } catch (InterruptedException ex) {
            LOGGER.warn("Configuration loading interrupted - {}", ex.getMessage());
            // Restores the interrupt flag that the catch consumed so callers higher up still see
            // it.
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void writeConfigurationToFile(File file) {
        // The file names the tool version and the dongle that saved it; ConfigurationXMLUtil requires both keys.
        bikeConfiguration.setValue(ConfigurationKey.TOOL_VERSION, ConfigUtil.getDisplayVersion());
        bikeConfiguration.setValue(ConfigurationKey.DONGLE_ID, TokenPluginProxy.getInstance().getId());
        // The event returned by the write is published without the parametrize attributes; a null
        // event is skipped.
        BikeConfigurationChangedEvent event = bikeConfiguration.writeToFile(file);
        publishBikeConfigurationChangeEvent(event);
    }

    @Override
    public void clearConfiguration() {
        // Like writing, clearing publishes its event unstamped.
        BikeConfigurationChangedEvent event = bikeConfiguration.clear();
        publishBikeConfigurationChangeEvent(event);
    }

    @Override
    public void setConfigurationValue(ConfigurationKey key, Object value) {
        LOGGER.debug("setConfigurationValue '{}' = '{}'", key, value);
        // Any object is stored in its String.valueOf form, for example Integer 5 becomes "5"; null
        // is passed on as null rather than "null".
        BikeConfigurationChangedEvent event = bikeConfiguration.setValue(key, (value != null) ? String.valueOf(value) : null);
        publishBikeConfigurationChangeEvent(event);
    }

    @Override
    public String getConfigurationValue(ConfigurationKey key) {
        String value = bikeConfiguration.getValue(key);
        // Empty values are normalised to null, so callers need only a null check; this is how
        // setBikeModel("") reads back as no model.
        return StringUtils.isEmpty(value) ? null : value;
    }

    @Override
    public String getConfigurationFileValue(ConfigurationKey key) {
        String value = bikeConfiguration.getFileValue(key);
        // Same normalisation as getConfigurationValue, applied to the values as read from the
        // file.
        return StringUtils.isEmpty(value) ? null : value;
    }

    @Override
    public void updateConfigurationFromFile() {
        bikeConfiguration.updateFromFile();
    }

    @Override
    public void loadContainer(File file, boolean transferDirectly) {
        LOGGER.info("loadContainer(file = '{}', transferDirectly = '{}')", file, transferDirectly);
        // Stamping happens here, after loadContainerFile has refreshed the compatibility flag, so
        // the event carries the new result.
        parametrizeAndPublishContainerConfigurationChangeEvent(loadContainerFile(file, transferDirectly));
    }

    private ContainerConfigurationChangedEvent loadContainerFile(File file, boolean transferDirectly) {
        try {
            ContainerConfigurationChangedEvent event = cffConfiguration.loadContainerFromFile(file, transferDirectly);
            Thread.sleep(100L);
            // With no configuration file name the container settings are derived from the
            // connected bike, including an ABS read from the DU; otherwise from the stored
            // configuration values.
            if (StringUtils.isEmpty(getConfigurationFileName())) {
                updateContainerConfigurationFromBike(true);
            } else {
                updateContainerConfigurationFromConfig();
            }
            // Recomputed after the settings are updated, because the check reads the container
            // configuration just written.
            containerCompatibleWithBike = containerToBikeCompatibilityValidator.checkCompatibility();
            return event;
        } catch (InterruptedException ex) {
            LOGGER.warn("Container loading interrupted - {}", ex.getMessage());
            Thread.currentThread().interrupt();
            // An interrupted load leaves the flag at OK and returns null, so the caller publishes
            // nothing.
            containerCompatibleWithBike = Value.OK;
            return null;
        }
    }

    @Override
    public void clearContainer() {
        // Does nothing when no container is loaded, so no event is published in that case.
        if (cffConfiguration.isLoaded()) {
            LOGGER.info("Clear container");
            bikeConfiguration.clearContainerData();
            // Each setter stores its config value and publishes its own container event before the
            // final clear event.
            setProductLine(ProductLine.NONE);
            setBikeType(BikeType.UNDEFINED);
            setBikeModel("");
            // Reset before the clear event is stamped, so that event reports the container as
            // compatible.
            containerCompatibleWithBike = Value.OK;
            parametrizeAndPublishContainerConfigurationChangeEvent(cffConfiguration.clearContainer());
        }
    }

    /**
     * Is bike connected.
     *
     * @return true, if at least the HMI is connected
     */
    @Override
    public boolean isBikeConnected() {
        return bikeIdentification.isHmiConnected();
    }

    /**
     * Is container loaded.
     *
     * @return true, has loaded a container
     */
    @Override
    public boolean isContainerLoaded() {
        return cffConfiguration.isLoaded();
    }

    /**
     * Is current container compatible with the connected bike.
     *
     * @return true, if the last compatibility check of the current container succeeded
     */
    @Override
    public boolean isContainerCompatibleWithBike() {
        return containerCompatibleWithBike == Value.OK;
    }

    public void onEcuConnectionStateChange(EcuConnectionStateChangedEvent event) {
        LOGGER.debug("EcuConnectionStateChangedEvent received: '{}'", event);
        // Connected and disconnected ECUs take separate paths; only the connect path carries a
        // mode.
        if (event.isEcuConnected()) {
            onEcuConnection(event.getEcuType(), event.getEcuMode());
        } else {
            onEcuDisconnection(event.getEcuType());
        }
    }

    private void onEcuConnection(EcuType type, EcuMode mode) {
        // The interrupt flag is checked before each phase; an interrupted thread skips the reads,
        // the observer and the event entirely.
        if (!isInterrupted()) {
            boolean correctReading = bikeIdentificationController.readIdentificationDataFromEcu(type, mode);
            // The DU is in application mode - start gathering the identification information for the e-shift gears
            if ((type == EcuType.VICTOR_DU) && (mode == EcuMode.APP) && correctReading) {
                bikeIdentificationController.readIdentificationDataFromEcu(EcuType.ESHIFT, EcuMode.APP);
            }
        }
        if (!isInterrupted()) {
            if (type == EcuType.VICTOR_DU && mode == EcuMode.APP) {
                // At most one observer is kept; a second DU connection while one exists does not
                // start another.
                if (gearPropertiesObserver == null && bikeIdentification.isEshiftConnected()) { // create new observer
                    gearPropertiesObserver = new GearPropertiesObserver(communicationManager, bikeIdentification,
                                                                        bikeIdentificationController, ecuConnectionStateChangedEventPublisher);
                    gearPropertiesObserver.start();
                }
            }
            // Recomputed on each connection because the new identification can change the result.
            containerCompatibleWithBike = containerToBikeCompatibilityValidator.checkCompatibility();
            HardwareConnectionChangedEvent event = new HardwareConnectionChangedEvent(HardwareConnectionChangedEvent.HardwareConnectionStateChange.ECU_CONNECTED,
                                                                                     getHardwareSystemType(type), type, mode);
            parametrizeAndPublishHardwareConnectionChangeEvent(event);
        }
    }

    private HardwareConnectionChangedEvent.HardwareSystem getHardwareSystemType(EcuType type) {
        // Only the listed HMI types map to the bike system and BCT to the BCT system; every other
        // type, such as VICTOR_DU or ESHIFT, yields UNKNOWN.
        switch (type) {
            case BUI21X:
            case BUI25X:
            case BUI270:
            case BUI275:
            case BUI330:
            case BUI350:
            case COBI:
                return HardwareConnectionChangedEvent.HardwareSystem.BIKE_SYSTEM;

            case BCT:
                return HardwareConnectionChangedEvent.HardwareSystem.BCT_SYSTEM;

            default:
                return HardwareConnectionChangedEvent.HardwareSystem.UNKNOWN;
        }
    }

    /**
     * Unlike the connect path, this runs without an interrupt check, so identification is always
     * removed.
     */
    private void onEcuDisconnection(EcuType type) {
        bikeIdentificationController.deleteIdentificationDataFromEcu(type);
        if (type == EcuType.VICTOR_DU) {
            // Losing the DU stops the eShift observer and drops its reference, so a later
            // connection can start a new one.
            terminateGearPropertyObserverThreadIfNecessary();
        }
        containerCompatibleWithBike = containerToBikeCompatibilityValidator.checkCompatibility();
        HardwareConnectionChangedEvent event = new HardwareConnectionChangedEvent(HardwareConnectionChangedEvent.HardwareConnectionStateChange.ECU_DISCONNECTED,
                                                                                 getHardwareSystemType(type), type, EcuMode.NONE);
        parametrizeAndPublishHardwareConnectionChangeEvent(event);
    }

    public void onSystemConnectionStateChange(SystemConnectionStateChangeEvent systemConnectionStateChangeEvent) {
        LOGGER.debug("SystemConnectionStateChangeEvent received: '{}'", systemConnectionStateChangeEvent);
        // These defaults mean an unhandled action still publishes an event with NONE and UNKNOWN.
        HardwareConnectionChangedEvent.HardwareConnectionStateChange action = HardwareConnectionChangedEvent.HardwareConnectionStateChange.NONE;
        HardwareConnectionChangedEvent.HardwareSystem systemType = HardwareConnectionChangedEvent.HardwareSystem.UNKNOWN;
        switch (systemConnectionStateChangeEvent.getAction()) {
            case HMI_STANDALONE_CONNECT:
            case BIKE_CONNECT: //intended
                // Date and time are written only to HMIs of the BUI25x, BUI33x or BUI35x families.
                if (bikeIdentification.getHmiIdentification().getComponentType().isBUI25x()
                  || bikeIdentification.getHmiIdentification().getComponentType().isBUI33x()
                  || bikeIdentification.getHmiIdentification().getComponentType().isBUI35x()) {
                    LOGGER.debug("Update time & date on connected Intuvia or Kiox");
                    communicationManager.getHmiCom().writePresentDateAndTime();
                }
                onBikeConnectOrReconnect();
                action = HardwareConnectionChangedEvent.HardwareConnectionStateChange.SYSTEM_CONNECTED;
                systemType = HardwareConnectionChangedEvent.HardwareSystem.BIKE_SYSTEM;
                break;
            case BIKE_DISCONNECT:
                action = HardwareConnectionChangedEvent.HardwareConnectionStateChange.SYSTEM_DISCONNECTED;
                systemType = HardwareConnectionChangedEvent.HardwareSystem.BIKE_SYSTEM;
                break;
            // A reconnect runs the same container check as a connect but does not write date and
            // time.
            case BIKE_RECONNECT:
                onBikeConnectOrReconnect();
                action = HardwareConnectionChangedEvent.HardwareConnectionStateChange.SYSTEM_RECONNECTED;
                systemType = HardwareConnectionChangedEvent.HardwareSystem.BIKE_SYSTEM;
                break;
            case BCT_CONNECT:
                action = HardwareConnectionChangedEvent.HardwareConnectionStateChange.SYSTEM_CONNECTED;
                systemType = HardwareConnectionChangedEvent.HardwareSystem.BCT_SYSTEM;
                break;
            case BCT_DISCONNECT:
                action = HardwareConnectionChangedEvent.HardwareConnectionStateChange.SYSTEM_DISCONNECTED;
                systemType = HardwareConnectionChangedEvent.HardwareSystem.BCT_SYSTEM;
                break;
            default:
                break;
        }
        HardwareConnectionChangedEvent event = new HardwareConnectionChangedEvent(action, systemType, EcuType.NONE, EcuMode.NONE);
        parametrizeAndPublishHardwareConnectionChangeEvent(event);
    }

    private void onBikeConnectOrReconnect() {
        // Uses the cached compatibility flag without re-checking; for an IBD user an incompatible
        // container is cleared.
        if (rightsManager.isUserInLevel(UserLevel.IBD) && containerCompatibleWithBike != Value.OK) {
            clearContainer();
        }
    }

    public void onRightsChanged(RightsChangedEvent event) {
        LOGGER.debug("Received rights changed event '{}'", event);
        // Only the UNKNOWN level stops the observer; other level changes leave it running.
        if (event.getUserLevel() == UserLevel.UNKNOWN) {
            terminateGearPropertyObserverThreadIfNecessary();
        }
    }

    private void terminateGearPropertyObserverThreadIfNecessary() {
        if (gearPropertiesObserver != null) {
            // Interrupts only a live thread, but the reference is dropped either way.
            if (gearPropertiesObserver.isAlive()) {
                gearPropertiesObserver.interrupt();
            }
            gearPropertiesObserver = null;
        }
    }

    @Override
    public void setBuiResetEnabled(boolean reset) {
        // A null event means nothing changed and nothing is published; the event is sent without
        // the parametrize attributes.
        ContainerConfigurationChangedEvent event = cffConfiguration.setBuiResetEnabled(reset);
        if (event != null) {
            LOGGER.info("Fire ContainerConfigurationChangedEvent: '{}'", event);
            containerConfigurationChangedEventPublisher.publishEvent(event);
        }
    }

    @Override
    public void setProductLine(ProductLine productLine) {
        // null is replaced by NONE, so the stored value is always NONE's ODX name rather than
        // null.
        if (productLine == null) {
            productLine = ProductLine.NONE;
        }
        LOGGER.debug("setProductLine = '{}'", productLine);
        // The config value is written before the container event, so the stamped event sees both
        // sides updated.
        setConfigurationValue(ConfigurationKey.CFF3_PRODUCT_LINE, productLine.getOdxName());
        parametrizeAndPublishContainerConfigurationChangeEvent(cffConfiguration.setProductLine(productLine));
    }

    @Override
    public void setBikeType(BikeType bikeType) {
        // null becomes UNDEFINED and is stored by its display name.
        if (bikeType == null) {
            bikeType = BikeType.UNDEFINED;
        }
        LOGGER.debug("setBikeType = '{}'", bikeType);
        setConfigurationValue(ConfigurationKey.CFF3_BIKE_TYPE, bikeType.getDisplayName());
        parametrizeAndPublishContainerConfigurationChangeEvent(cffConfiguration.setBikeType(bikeType));
    }

    @Override
    public void setBikeModel(String bikeModel) {
        LOGGER.debug("setBikeModel = '{}'", bikeModel);
        // No null replacement here; null or "" both read back as null through
        // getConfigurationValue.
        setConfigurationValue(ConfigurationKey.CFF3_BIKE_MODEL, bikeModel);
        parametrizeAndPublishContainerConfigurationChangeEvent(cffConfiguration.setBikeModel(bikeModel));
    }

    @Override
    public void setAbsParId(String absParId) {
        LOGGER.debug("setAbsParId = '{}'", absParId);
        setConfigurationValue(ConfigurationKey.ABS_PARAMETER_ID, absParId);
        // Clearing the ABS parameter id also clears its checksum, while a new id leaves the
        // checksum as it is.
        if (absParId == null) {
            setConfigurationValue(ConfigurationKey.ABS_PARAMETER_ID_CHECKSUM, null);
        }
        parametrizeAndPublishContainerConfigurationChangeEvent(cffConfiguration.setAbsParId(absParId));
    }

    private void parametrizeAndPublishContainerConfigurationChangeEvent(ContainerConfigurationChangedEvent event) {
        // A null event, meaning nothing to report, is skipped quietly.
        if (event != null) {
            parametrizeAbstractConfigurationEvent(event);
            LOGGER.info("Fire ContainerConfigurationChangedEvent: {}", event);
            containerConfigurationChangedEventPublisher.publishEvent(event);
        }
    }

    private void parametrizeAndPublishHardwareConnectionChangeEvent(HardwareConnectionChangedEvent event) {
        if (event != null) {
            parametrizeAbstractConfigurationEvent(event);
            LOGGER.info("Fire HardwareConnectionChangedEvent: {}", event);
            ecuConnectionStateChangedEventPublisher.publishEvent(event);
        }
    }

    private void publishBikeConfigurationChangeEvent(BikeConfigurationChangedEvent event) {
        if (event != null) {
            LOGGER.info("Fire BikeConfigurationChangedEvent: {}", event);
            ecuConfigurationChangedEventPublisher.publishEvent(event);
        }
    }

    private void parametrizeAbstractConfigurationEvent(AbstractConfigurationEvent event) {
        if (event != null) {
            // The compatibility value is the cached flag; the other five are recomputed on each
            // call. For example, a container product line of NONE gives
            // CONTAINER_PRODUCT_LINE_MISSING.
            event.addAttribute(Attribute.Key.CONTAINER_COMPATIBLE_WITH_BIKE, containerCompatibleWithBike);
            event.addAttribute(Attribute.Key.CONTAINER_CONFIGURED_TO_BIKE,
                         isContainerConfiguredToBike() ? Attribute.Value.OK : Attribute.Value.CONTAINER_HARDWARE_CONFIGURATION_INVALID);
            event.addAttribute(Attribute.Key.PRODUCT_LINE_VALID, isProductLineValid() ? Attribute.Value.OK : Attribute.Value.CONTAINER_PRODUCT_LINE_MISSING);
            event.addAttribute(Attribute.Key.BIKE_TYPE_VALID, isBikeTypeValid() ? Attribute.Value.OK : Attribute.Value.CONTAINER_BIKE_TYPE_MISSING);
            event.addAttribute(Attribute.Key.BIKE_MODEL_VALID, isBikeModelValid() ? Attribute.Value.OK : Attribute.Value.CONTAINER_BIKE_MODEL_MISSING);
            event.addAttribute(Attribute.Key.ABS_VALID, isAbsConfigurationValid() ? Attribute.Value.OK : Attribute.Value.ABS_NOT_CONFIGURED);
        }
    }

    /**
     * Checks whether the container configuration matches the bike.
     *
     * @return true, if product line, bike type, bike model and ABS configuration are valid
     */
    @Override
    public boolean isContainerConfiguredToBike() {
        // All four checks must pass; evaluation stops at the first failing one.
        return isProductLineValid() && isBikeTypeValid() && isBikeModelValid() && isAbsConfigurationValid();
    }

    private boolean isProductLineValid() {
        ProductLine bikeProductLine = bikeIdentification.getProductLine();
        ProductLine cffProductLine = cffConfiguration.getProductLine();

        // The container must name a product line; it then matches if equal to the bike's or the
        // bike reports NONE. Container NONE gives false; bike NONE with a container line set gives
        // true; two different lines give false.
        return (cffProductLine != ProductLine.NONE && (cffProductLine == bikeProductLine || bikeProductLine == ProductLine.NONE));
    }

    private boolean isBikeTypeValid() {
        // The bike type string from identification is mapped via its XML attribute, then the same
        // rule as the product line applies with UNDEFINED in place of NONE.
        BikeType bikeBikeType = BikeType.getValueByXmlAttribute(bikeIdentification.getBikeType());
        BikeType cffBikeType = cffConfiguration.getBikeType();

        return (cffBikeType != BikeType.UNDEFINED && (cffBikeType == bikeBikeType || bikeBikeType == BikeType.UNDEFINED));
    }

    private boolean isBikeModelValid() {
        // A blank model fails at once, before the validator is asked about the current CFF3
        // configuration.
        return StringUtils.isNotBlank(cffConfiguration.getBikeModel())
            && containerToBikeCompatibilityValidator.isCurrentCff3ConfigurationValid() == Value.OK;
    }

    private boolean isAbsConfigurationValid() {
        boolean absVariantsAvailable = cffConfiguration.getContainerController().getBas100Interface().isBas100DataForParIdAvailable();
        boolean absSelectionNotBlank = StringUtils.isNotBlank(getConfigurationValue(ConfigurationKey.ABS_PARAMETER_ID));

        // An ABS selection is required only when the container has ABS data for a parameter id;
        // with none available the check passes even with an empty selection.
        return absVariantsAvailable ? absSelectionNotBlank : true;
    }

    @Override
    public String getConfigurationFileName() {
        return bikeConfiguration.getFileName();
    }

    @Override
    public boolean isConfigurationFileChanged() {
        return bikeConfiguration.isChanged();
    }

    @Override
    public void addListener(OrderableListener listener) {
        // The checks are not exclusive: a listener implementing several interfaces is registered
        // with each matching publisher, and one implementing none is ignored.
        if (listener instanceof HardwareConnectionChangesListener) {
            ecuConnectionStateChangedEventPublisher.addListener((HardwareConnectionChangesListener) listener);
        }
        if (listener instanceof BikeConfigurationChangesListener) {
            ecuConfigurationChangedEventPublisher.addListener((BikeConfigurationChangesListener) listener);
        }
        if (listener instanceof ContainerConfigurationChangesListener) {
            containerConfigurationChangedEventPublisher.addListener((ContainerConfigurationChangesListener) listener);
        }
    }

    @Override
    public void removeListener(OrderableListener listener) {
        // Mirrors addListener so a multi-interface listener is removed from every publisher it
        // joined.
        if (listener instanceof HardwareConnectionChangesListener) {
            ecuConnectionStateChangedEventPublisher.removeListener((HardwareConnectionChangesListener) listener);
        }
        if (listener instanceof BikeConfigurationChangesListener) {
            ecuConfigurationChangedEventPublisher.removeListener((BikeConfigurationChangesListener) listener);
        }
        if (listener instanceof ContainerConfigurationChangesListener) {
            containerConfigurationChangedEventPublisher.removeListener((ContainerConfigurationChangesListener) listener);
        }
    }

    public void onBctOperationStateChanged(BctOperationStateChangeEvent event) {
        LOGGER.debug("Received BctOperationStateChangeEvent: '{}'", event);
        switch (event.getOperatingState()) {
            // These states mean no battery is selected, which clears the battery identification.
            case NOT_CONNECTED:
            case CONNECTED_FBL:
            case IDLE:
                onBctBatteryTypeChanged(BctBatteryType.NONE);
                break;
            case IDLE_BATTERY_SET:
                // Only this state asks the BCT which battery is selected; other states are
                // ignored.
                onBctBatteryTypeChanged(communicationManager.getBctCom().getSelectedBattery());
                break;
            default:
                break;
        }
    }

    @Override
    public BikeConfigurationData createBikeConfigurationSnapshot() {
        return bikeConfiguration.getCurrentConfiguration();
    }

    private void onBctBatteryTypeChanged(BctBatteryType batteryType) {
        // Battery identification is cleared first, so it stays empty when no battery is set or
        // security access fails.
        bikeIdentification.clearBms1Identification();
        if (batteryType != BctBatteryType.NONE) {
            LOGGER.debug("Establish temporary connection to battery and gather BMS identification data.");
            if (communicationManager.getBms1Com().executeExtendedSessionAndSecurityAccess(rightsManager.getUserLevel()).isPositive()) {
                // CLASSIC maps to CLASSIC_PP; any other battery type is read as VICTOR_PP1.
                bikeIdentificationController.readIdentificationDataFromEcu(batteryType == BctBatteryType.CLASSIC ? EcuType.CLASSIC_PP : EcuType.VICTOR_PP1,
                                                                          EcuMode.APP);
            } else {
                securityAccessFailurePopupHandler.displaySecurityAccessFailedDialog(false, ComponentType.COMP_BBP290);
            }
            // The default session is restored whether security access succeeded or not.
            communicationManager.getBms1Com().startDefaultSession(false);
        }
    }

    private boolean isInterrupted() {
        // Reads the current thread's interrupt flag without clearing it, so repeated checks keep
        // seeing it.
        return Thread.currentThread().isInterrupted();
    }
}
