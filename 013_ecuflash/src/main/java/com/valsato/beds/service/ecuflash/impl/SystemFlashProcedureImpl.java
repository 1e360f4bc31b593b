package com.valsato.beds.service.ecuflash.impl;

import com.valsato.beds.service.communication.api.CommunicationManager;
import com.valsato.beds.service.configuration.impl.ContainerConfiguration;
import com.valsato.beds.service.ecuflash.api.FlashProcedure;
import com.valsato.beds.service.ecuflash.api.FlashProgressEventListener;
import com.valsato.beds.service.ecuflash.api.FlashProgressListener;
import com.valsato.beds.service.ecuflash.api.SystemFlashProcedure;
import com.valsato.beds.service.ecuflash.impl.event.FlashProgressEvent;
import com.valsato.beds.service.ecuflash.impl.event.FlashProgressEventPublisher;
import com.valsato.beds.service.flashcontainer.api.BoschContainerController;
import com.valsato.beds.service.flashcontainer.impl.OemParamDto;
import com.valsato.beds.service.rightsmanager.api.UserLevel;
import com.valsato.beds.settings.SettingsProxy;
import com.valsato.bosch.plugin.tokenproxy.TokenPluginProxy;
import com.valsato.dart2.framework.util.ByteArrayConverterUtil;
import com.valsato.diagserver.bosch.impl.BoschServer;
import com.valsato.diagserver.utils.Helper;
import com.valsato.ebike.common.configuration.BikeIdentification;
import com.valsato.ebike.common.configuration.ComponentType;
import com.valsato.ebike.common.configuration.Constants;
import com.valsato.ebike.common.configuration.HmiIdentification;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of {@link SystemFlashProcedure} to encapsulate and simplify flash process and interface.
 */
public class SystemFlashProcedureImpl implements SystemFlashProcedure, FlashProgressListener {

    /** Logger definition */
    private static final Logger LOGGER = LoggerFactory.getLogger(SystemFlashProcedureImpl.class);
    /** The number of tries for configuring the intuvia baudrate */
    private static final int BAUDRATE_CONFIG_TRIES = 3;
    /** The max number of retries to get a valid response while opening an extended session to a specific component. */
    private static final int EXTENDED_SESSION_MAX_RETRY = 4;
    /** The time to wait until the baudrate configuration referred to intuvia gets active */
    private static final int WAITING_TIME_TILL_BAUDRATE_CONFIG_GETS_ACTIVE = 500;
    /** The max number of retries to turn DTCsettings on. */
    private static final int DTC_SETTINGS_ON_MAX_RETRY = 3;
    /** The max number of retries to enable Rx/Tx. */
    private static final int ENABLE_RXTX_MAX_RETRY = 3;
    /** The max number of retries for the component specific security access. */
    private static final int SECURITY_ACCESS_MAX_RETRY = 3;
    /** The max number of retries for the ABS specific security access. */
    private static final int ABS_SECURITY_ACCESS_MAX_RETRY = 1;
    /** Default ABS extended session timeout in ms. */
    private static final int ABS_EXTENDED_SESSION_TIMEOUT = 5000;

    /** OEM-Parameters Writing try Period */
    public static final int OEM_PARAMETERS_WRITING_PERIOD = 500;
    /** OEM-Parameters Writing Attempts */
    public static final int OEM_PARAMETERS_WRITING_ATTEMPTS = 3;

    /** OEM parameters of the loaded container per component type. */
    private EnumMap<ComponentType, List<OemParamDto>> oemParametersMap = new EnumMap<>(ComponentType.class);

    /** Communication to execute the flash procedure */
    private final CommunicationManager communicationMananger;

    /** Publisher for FlashProgressEvents */
    private final FlashProgressEventPublisher publisher;

    /** The current user level. */
    private final UserLevel userLevel;

    /** Wrapper for all communication relevant calls. */
    private final CommunicationWrapper comWrapper;

    /**
     * Source of the OEM parameters per component type in the loaded container.
     */
    private final BoschContainerController cffController;

    /** Bike identification */
    private final BikeIdentification bikeIdentification;

    /** Flag decides whether flashing is effective or not */
    private final boolean forceFlashing;

    /** The current hid component flash procedure. */
    private FlashProcedure hidFlashProcedure = null;
    /** The current BMS component flash procedure. */
    private FlashProcedure bmsFlashProcedure = null;
    /** The current drive unit flash procedure. */
    private FlashProcedure duFlashProcedure = null;
    /** The ABS component flash procedure. */
    private FlashProcedure absFlashProcedure = null;
    /** The BCS component flash procedure. */
    private FlashProcedure bcsFlashProcedure = null;

    /** The container config with all necessary params for flashing */
    private final ContainerConfiguration containerConfig;

    /** The flash result */
    private final FlashResult flashResult;

    /**
     * Create the system flash procedure.
     *
     * @param communicationMananger Communication used by the flash procedures
     */
    public SystemFlashProcedureImpl(CommunicationManager communicationMananger, BikeIdentification bikeIdentification,
                                    BoschContainerController cffController, UserLevel userLevel,
                                    boolean nonSimulatedFlashing, ContainerConfiguration containerConfig) {
        this.communicationMananger = communicationMananger;
        this.bikeIdentification = bikeIdentification;
        this.cffController = cffController;
        this.userLevel = userLevel;
        publisher = new FlashProgressEventPublisher();
        comWrapper = new CommunicationWrapper(bikeIdentification);
        forceFlashing = nonSimulatedFlashing;
        this.containerConfig = containerConfig;
        this.flashResult = new FlashResult();
    }

    /**
     * Progress events are published one at a time, even when flash procedures report from several
     * threads.
     */
    @Override
    public synchronized void onFlashProgressChanged(BaseFlashProcedure.FlashProgressType progressType,
                                                    ComponentType compType, int progress, String info) {
        fireFlashProgressEvent(progressType, compType, progress, info);
    }

    @Override
    public void onFlashError(FlashErrorType errorType, BaseFlashProcedure.FlashProgressType progressType,
                             ComponentType compType, String errorCode) {
        flashResult.setFlashError(new FlashError(compType, errorType, progressType));
    }

    /**
     * Create a {@link FlashProgressEvent} and publish it to all registered {@link FlashProgressEventListener}.
     *
     * @param progressType Progress type to indicate which component is flashed
     * @param progress Progress in percent [0..100]
     */
    private void fireFlashProgressEvent(BaseFlashProcedure.FlashProgressType progressType, ComponentType compType,
                                        int progress, String info) {
        publisher.publishEvent(new FlashProgressEvent(progressType, compType, progress, info));
    }

    /**
     * Initialize the flash procedures of each connected component. <br/>
     * This method creates the flash procedures from a flash procedure factory.
     */
    private void initializeFlashProcedures(boolean nyonReset) {
        FlashProcedureFactory factory = new FlashProcedureFactory();

        // flashEcus decides which components to flash by null checks, so procedures from an
        // earlier run must be cleared before new ones are created.
        resetFlashProcedures();

        // A connected BCS excludes every other component, and flashEcus then flashes only the BCS.
        if (bikeIdentification.isBcsConnected()) {
            bcsFlashProcedure = factory.getBcsFlashProcedure(bikeIdentification.getBcsIdentification(), containerConfig);
            bcsFlashProcedure.addListener(this);
            return;
        }


        if (bikeIdentification.isHmiConnected()) {
            hidFlashProcedure = factory.getBuiFlashProcedure(communicationMananger.getHmiCom(),
                    bikeIdentification.getHmiIdentification(), nyonReset, containerConfig);
            hidFlashProcedure.addListener(this);
        } else if (bikeIdentification.isBctConnected()) {
            hidFlashProcedure = factory.getBctFlashProcedure(bikeIdentification.getBctIdentification(), containerConfig);
            hidFlashProcedure.addListener(this);
            return;
        }


        if (bikeIdentification.isBms1Connected() || bikeIdentification.isBms2Connected()) {
            bmsFlashProcedure = factory.getBatteryFlashProcedure(bikeIdentification.getBms1Identification(),
                    bikeIdentification.getBms2Identification(), containerConfig);
            bmsFlashProcedure.addListener(this);

            // in bootloader mode DU and ABS flash should be skipped
            if (bikeIdentification.getBms1Identification().isBootLoader() || bikeIdentification.getBms2Identification().isBootLoader()) {
                return;
            }
        }


        if (bikeIdentification.isAbsConnected()) {
            absFlashProcedure = factory.getAbsFlashProcedure(bikeIdentification.getAbsIdentification(), containerConfig);
            absFlashProcedure.addListener(this);
            // in bootloader mode DU flash should be skipped
            if (bikeIdentification.getAbsIdentification().isBootLoader()) {
                return;
            }
        }


        if (bikeIdentification.isDuConnected()) {
            // The drive unit procedure is told whether an ABS is connected, even if no ABS
            // procedure was created.
            duFlashProcedure = factory.getDriveUnitFlashProcedure(communicationMananger.getDuCom(),
                    bikeIdentification.getDuIdentification(), containerConfig, bikeIdentification.getAbsIdentification().isConnected()
            );
            duFlashProcedure.addListener(this);
        }
    }

    /**
     * Reset all flash procedure instances.
     */
    private void resetFlashProcedures() {
        hidFlashProcedure = null;
        bmsFlashProcedure = null;
        duFlashProcedure = null;
        absFlashProcedure = null;
        bcsFlashProcedure = null;
    }

    private void resetFlashProgressBar() {
        comWrapper.resetFlashProgress();
    }

    @Override
    public FlashResult flashFirmwareToEcus(boolean nyonReset) {
        prepareFlashing(nyonReset);
        // flashEcus catches every exception, so finalizeFlashing always runs and components are
        // reinitialized even after a failed flash.
        flashResult.setState(flashEcus());
        finalizeFlashing();
        // The same FlashResult instance is returned by every call, including flashMapsToNyon.
        return flashResult;
    }

    /**
     * Initialize all necessary objects before flashing can take place.
     * The flash progress is reset and the flash procedures are initialized.
     */
    private void prepareFlashing(boolean nyonReset) {
        LOGGER.debug("Prepare ECU flashing ...");
        resetFlashProgressBar();
        initializeFlashProcedures(nyonReset);
    }

    /**
     * Flash all connected ECUs one after another and gather the flashing state.<br/>
     *
     * @return the resulting flash state, FLASH_ERROR if any error occurred
     */
    private FlashProcedure.FlashState flashEcus() {
        LOGGER.debug("Flash ECUs ...");

        // Starts without a state, so BMS, ABS and DU run unless an earlier procedure returned
        // FLASH_ERROR. If no procedure runs at all, FLASH_ERROR is returned.
        FlashProcedure.FlashState flashState = null;

        try {
            // BCS component.
            if (this.bcsFlashProcedure != null) {
                // BCS is always executed with force true, whatever the force flag, and its result
                // ends the whole flash run.
                FlashProcedureResult flashProcedureResult = this.bcsFlashProcedure.execute(true);
                this.flashResult.addFlashStatistic(flashProcedureResult.getFlashStatistic());
                return flashProcedureResult.getFlashState();
            }

            // HMI component.
            if (this.hidFlashProcedure != null) {
                // With a BCT connected, the HMI procedure is always forced; otherwise the force
                // flag decides.
                FlashProcedureResult flashProcedureResult = this.hidFlashProcedure.execute(this.bikeIdentification.isBctConnected() || this.forceFlashing);
                this.flashResult.addFlashStatistic(flashProcedureResult.getFlashStatistic());
                flashState = flashProcedureResult.getFlashState();

                // The baudrate is reconfigured only after a BUI25x display was actually flashed
                // and is not standalone. A failed configuration replaces the HMI statistic and
                // sets FLASH_ERROR, which stops all later components.
                if (flashState == FlashProcedure.FlashState.FLASHED && this.bikeIdentification.getHmiIdentification().getComponentType().isBUI25x() &&
                        !this.bikeIdentification.isHmiStandalone()) {
                    if (!configureBaudrate()) {
                        this.flashResult.addFlashStatisticOverwrite(createBaudrateConfigurationFailsFlashStatistic());
                        flashState = FlashProcedure.FlashState.FLASH_ERROR;
                    }
                }
            }

            // BMS component.
            if (flashState != FlashProcedure.FlashState.FLASH_ERROR && this.bmsFlashProcedure != null) {
                FlashProcedureResult flashProcedureResult = this.bmsFlashProcedure.execute(this.forceFlashing);
                // A dual battery procedure reports two statistics, at index 0 and 1, and both are
                // kept.
                if (this.bmsFlashProcedure instanceof BmsDualFlashProcedure) {
                    this.flashResult.addFlashStatistic(flashProcedureResult.getFlashStatistics().get(0));
                    this.flashResult.addFlashStatistic(flashProcedureResult.getFlashStatistics().get(1));
                } else {
                    this.flashResult.addFlashStatistic(flashProcedureResult.getFlashStatistic());
                }
                flashState = flashProcedureResult.getFlashState();
            }

            // ABS component.
            if (flashState != FlashProcedure.FlashState.FLASH_ERROR && this.absFlashProcedure != null) {
                // Force flashing is only permitted for OEM users.
                FlashProcedureResult flashProcedureResult =
                        this.absFlashProcedure.execute(this.forceFlashing && (this.userLevel == UserLevel.OEM));
                this.flashResult.addFlashStatistic(flashProcedureResult.getFlashStatistic());
                flashState = flashProcedureResult.getFlashState();
            }

            // Drive unit component.
            if (flashState != FlashProcedure.FlashState.FLASH_ERROR && this.duFlashProcedure != null) {
                FlashProcedureResult flashProcedureResult = this.duFlashProcedure.execute(this.forceFlashing);
                this.flashResult.addFlashStatistic(flashProcedureResult.getFlashStatistic());
                flashState = flashProcedureResult.getFlashState();

                // Application parameters are only written by a DuFlashProcedure that has not
                // failed. Any other drive unit procedure ends the run with its state.
                if (flashState == FlashProcedure.FlashState.FLASH_ERROR || !(this.duFlashProcedure instanceof DuFlashProcedure)) {
                    return flashState;
                }
                // A drive unit in bootloader mode gets no application parameters.
                if (!bikeIdentification.getDuIdentification().isBootLoader()) {
                    this.flashResult.setAppParamsWritten(
                            ((DuFlashProcedure) this.duFlashProcedure).writeApplicationParameters());
                } else {
                    LOGGER.info("Drive unit is in FBL, writing application parameters skipped");
                }
            }

        } catch (Exception ex) {
            LOGGER.error("Unexpected exception occured during flash process", ex);
            flashState = FlashProcedure.FlashState.FLASH_ERROR;
        }
        return flashState != null ? flashState : FlashProcedure.FlashState.FLASH_ERROR;
    }

    /**
     * Creates a FlashStatistic who says that flash error
     * {@link FlashErrorType#INTUVIA_BAUDRATE_CONFIGURATION_FAILED} occurred
     *
     * @return the created flashstatistic
     */
    private FlashStatistic createBaudrateConfigurationFailsFlashStatistic() {
        FlashStatistic statistic = new FlashStatistic(BaseFlashProcedure.FlashProgressType.HMI,
                bikeIdentification.getHmiIdentification().getComponentType());
        statistic.addProgress100Percent();
        statistic.addFlashError(new Date(), FlashErrorType.INTUVIA_BAUDRATE_CONFIGURATION_FAILED, "");
        statistic.setFlashState(FlashProcedure.FlashState.FLASH_ERROR);
        return statistic;
    }

    /**
     * Finalizing the flash process for each connected ECU one after another by reinitializing its session,
     * Rx/Tx and DTC settings.
     */
    private void finalizeFlashing() {
        // reset components so it is valid to resume operation
        try {
            LOGGER.debug("Finalize ECU flashing ...");
            // One exception here skips all later components in this list. Failed sessions,
            // security access, Rx/Tx or DTC control are only logged and do not stop the sequence.
            reinitializeHmiIfConnected();
            reinitializeBctIfConnected();
            reinitializeBms1IfConnected();
            reinitializeBms2IfConnected();
            reinitializeDuIfConnected();
            reinitializeAbsIfConnected();
            reinitializeBcsIfConnected();
        } catch (Exception ex) {
            LOGGER.error("Unexpected exception during flash process in step 'finalizeFlashing'", ex);
        }
    }

    /**
     * Reinitialize the hmi component, if one is connected.
     */
    private void reinitializeHmiIfConnected() {
        if (bikeIdentification.isHmiConnected()) {
            ComponentType hmiType = bikeIdentification.getHmiIdentification().getComponentType();
            // Only BUI33x and BUI35x displays get security access; 0 retries makes
            // startExtendedSessionWithSecurityAccess skip it.
            int securityAccessRetry = hmiType.isBUI33x() || hmiType.isBUI35x() ? SECURITY_ACCESS_MAX_RETRY : 0;

            reinitializeComponent(hmiType.getOdxEcuName(), EXTENDED_SESSION_MAX_RETRY, securityAccessRetry);
        }
    }

    /**
     * Reinitialize the bct component, if one is connected.
     */
    private void reinitializeBctIfConnected() {
        if (bikeIdentification.isBctConnected()) {
            reinitializeComponent("BCT", EXTENDED_SESSION_MAX_RETRY, 0);
        }
    }

    /**
     * Reinitialize the bms1 component, if one is connected.
     */
    private void reinitializeBms1IfConnected() {
        if (bikeIdentification.isBms1Connected()) {
            ComponentType type = bikeIdentification.getBms1Identification().getComponentType();

            // BBP1xx batteries are addressed as "BMS"; all others as "BBP1".
            reinitializeComponent(type.isBBP1xx() ? "BMS" : "BBP1",
                    EXTENDED_SESSION_MAX_RETRY, SECURITY_ACCESS_MAX_RETRY);
        }
    }

    /**
     * Reinitialize the bms2 component, if one is connected.
     */
    private void reinitializeBms2IfConnected() {
        if (bikeIdentification.isBms2Connected()) {
            reinitializeComponent("BBP2", EXTENDED_SESSION_MAX_RETRY, SECURITY_ACCESS_MAX_RETRY);
        }
    }

    /**
     * Reinitialize the drive unit component, if one is connected.
     */
    private void reinitializeDuIfConnected() {
        if (bikeIdentification.isDuConnected()) {
            ComponentType type = bikeIdentification.getDuIdentification().getComponentType();

            // BDU1xx drive units are addressed as "DU"; all others as "BDU".
            reinitializeComponent(type.isBDU1xx() ? "DU" : "BDU",
                    EXTENDED_SESSION_MAX_RETRY, SECURITY_ACCESS_MAX_RETRY);
        }
    }

    /**
     * Reinitialize the ABS component, if one is connected.
     */
    private void reinitializeAbsIfConnected() {
        if (bikeIdentification.isAbsConnected()) {
            int absTimeout =
                    SettingsProxy.getInstance().getGlobalSettingsNoException()
                            .getInteger("absExtendedSessionTimeout", ABS_EXTENDED_SESSION_TIMEOUT);
            LOGGER.info("Set ABS extended session timeout to {} ms", absTimeout);
            // The retry count is the timeout divided by 500 ms, so the default 5000 ms gives 10
            // tries. A configured timeout below 500 ms gives 0 tries.
            int absExtendedSessionRetry = absTimeout / WAITING_TIME_TILL_BAUDRATE_CONFIG_GETS_ACTIVE;
            reinitializeComponent("ABS", absExtendedSessionRetry, ABS_SECURITY_ACCESS_MAX_RETRY);
        }
    }

    /**
     * Reinitialize the BCS component, if one is connected..
     */
    private void reinitializeBcsIfConnected() {
        if (bikeIdentification.isBcsConnected()) {
            reinitializeComponent("BCS", EXTENDED_SESSION_MAX_RETRY, SECURITY_ACCESS_MAX_RETRY);
        }
    }

    /**
     * Reinitialize the component with the given ODX name starting with an extended session, security access, DTC
     * settings and Rx-/TX-enable.
     * 
     * @param name The ODX name of the component to reinitialize.
     * @param sessionRetry The number of retries to start the extended session.
     * @param securityAccessRetry The number of retries to enabled the security access.
     */
    private void reinitializeComponent(String name, int sessionRetry, int securityAccessRetry) {
        // Start extended session.
        startExtendedSessionWithSecurityAccess(name, sessionRetry, securityAccessRetry);
        // Enable RX-/TX-settings for the given component.
        enableRxTxSettings(name);
        // Turn DTC settings for the given component on.
        turnDtcSettingsOn(name);
    }

    /**
     * Start extended session with component <code>name</code> and if the security access retry count is &gt; 0
     * activate the security access.
     * 
     * @param name The ODX name of the component to start the extended session for.
     * @param sessionRetry The number of retries to start the extended session.
     * @param securityAccessRetry The number of retries to enabled the security access.
     */
    private void startExtendedSessionWithSecurityAccess(String name, int sessionRetry, int securityAccessRetry) {
        // Start extended session.
        if (comWrapper.startExtendedSession(name, sessionRetry)) {
            // Enable the security access.
            if (securityAccessRetry > 0) {
                // Security access is only requested after the extended session was started, at the
                // access level reported by the token plugin.
                if (!comWrapper.securityAccess(name, TokenPluginProxy.getInstance().getAccessLevel(),
                        securityAccessRetry)) {
                    LOGGER.error("Failed to gain security access for component '{}'", name);
                }
            }
        } else {
            LOGGER.error("Failed to start extended session for component '{}'", name);
        }
    }

    /**
     * Enable the RX/TX settings for the given component (name) by calling the enableRxTx() of the communication wrapper
     * object.
     * 
     * @param name The name of the component the RX and TX settings should be enabled for.
     */
    private void enableRxTxSettings(String name) {
        if (!comWrapper.enableRxTx(name, true, ENABLE_RXTX_MAX_RETRY)) {
            LOGGER.error("Failed to enable rx & tx for component '{}'", name);
        }
    }

    /**
     * Enable the DTC settings for the given component.
     * 
     * @param name The name of the component the DTC settings should be enabled for.
     */
    private void turnDtcSettingsOn(String name) {
        if (!comWrapper.controlDtcSettings(name, true, DTC_SETTINGS_ON_MAX_RETRY)) {
            LOGGER.error("Failed to enable dtc settings for component '{}'", name);
        }
    }

    /**
     * Write OEM-Parameters to given component
     * 
     * @param ecu Adressed component
     * @return List with response values for all requests, in this order:
     *         Requests Values, then Request Response
     */
    @Override
    public List<String> writeOemParameters(String ecu, ComponentType componentType) {

        // Holds the request hex string followed by POSITIVE or NEGATIVE for each parameter, two
        // entries per parameter.
        List<String> result = new ArrayList<>();

        // The map is only filled by getOemParameterFromLoadedContainer, so before that call, or
        // for a type without parameters, the result is empty.
        List<OemParamDto> oemPara =
                this.oemParametersMap.getOrDefault(componentType, Collections.emptyList());

        if (!oemPara.isEmpty()) {
            LOGGER.debug("OEM parameters for '{}' found in container: '{}'", ecu, oemPara);

            for (OemParamDto paras : oemPara) {
                result.addAll(writeOemParam(ecu, paras));
            }
        }
        return result;
    }

    @Override
    public Map<ComponentType, List<OemParamDto>> getOemParameterFromLoadedContainer() {

        // Only VICTOR systems load parameters. For other systems the map is returned as it is,
        // possibly empty or from an earlier call.
        if (bikeIdentification.getSystemType() == Constants.SystemType.VICTOR) {

            ComponentType componentToAdd =
                    bikeIdentification.getHmiIdentification().getComponentType();
            // Entries are put per component type, so a later call replaces that type's list; types
            // no longer connected keep their old lists.
            this.oemParametersMap.put(componentToAdd,
                    this.cffController.getBoschContainerCommonInterface().getOemParameter(componentToAdd));

            if (bikeIdentification.isDuConnected()) {
                componentToAdd = bikeIdentification.getDuIdentification().getComponentType();
                this.oemParametersMap.put(componentToAdd,
                        this.cffController.getBoschContainerCommonInterface().getOemParameter(componentToAdd));
            }

            if (bikeIdentification.isBms1Connected()) {
                componentToAdd = bikeIdentification.getBms1Identification().getComponentType();
                this.oemParametersMap.put(componentToAdd,
                        this.cffController.getBoschContainerCommonInterface().getOemParameter(componentToAdd));
            }

            if (bikeIdentification.isBms2Connected()) {
                componentToAdd = bikeIdentification.getBms2Identification().getComponentType();
                this.oemParametersMap.put(componentToAdd,
                        this.cffController.getBoschContainerCommonInterface().getOemParameter(componentToAdd));
            }

            if (bikeIdentification.isAbsConnected()) {
                componentToAdd = bikeIdentification.getAbsIdentification().getComponentType();
                this.oemParametersMap.put(componentToAdd,
                        this.cffController.getBoschContainerCommonInterface().getOemParameter(componentToAdd));
            }

            if (bikeIdentification.isBctConnected()) {
                componentToAdd = bikeIdentification.getBctIdentification().getComponentType();
                this.oemParametersMap.put(componentToAdd,
                        this.cffController.getBoschContainerCommonInterface().getOemParameter(componentToAdd));
            }

            if (bikeIdentification.isBcsConnected()) {
                componentToAdd = bikeIdentification.getBcsIdentification().getComponentType();
                this.oemParametersMap.put(componentToAdd,
                        this.cffController.getBoschContainerCommonInterface().getOemParameter(componentToAdd));
            }
        }

        // The internal map itself is returned, so changes by the caller affect later writes and
        // counts.
        return this.oemParametersMap;
    }

    @Override
    public int getNumberOfOemParameters(ComponentType componentType) {
        // 0 for a component type without loaded parameters.
        return this.oemParametersMap.getOrDefault(componentType, Collections.emptyList()).size();
    }

    /**
     * Write single oem parameter to ecu, it will retry till the maximum
     * request cycle is reached.
     *
     * @param ecu The given ecu where the parameters where written to
     * @param param The parameter from the OEM
     * @return List with response values for all requests, in this order:
     * Requests Values, then Request Response
     */
    private List<String> writeOemParam(String ecu, OemParamDto param) {
        List<String> result = new ArrayList<>();

        LOGGER.debug("Write OEM parameter '{}' to ECU '{}'", param, ecu);
        int currentTry = 0;

        // The request is recorded before sending, so it always precedes its outcome in the result.
        result.add(param.getRequest());

        byte[] request = ByteArrayConverterUtil.hexStringToByteArray(param.getRequest());

        String responseString;

        // With ignoreFailure set, the request is sent exactly once without waiting. Otherwise it
        // is sent up to 3 times, with a 500 ms wait after each negative answer, including the
        // last.
        do {
            byte[] response = this.comWrapper.transmitPdu(ecu, request);

            responseString = ByteArrayConverterUtil.byteArrayToHexString(response);

            // An answer that is neither negative nor positive ends the loop at once and is
            // reported as NEGATIVE below.
            if (responseString.startsWith(param.getNegativResponseId())) {
                currentTry++;
                if (!param.isIgnoreFailure()) {
                    sleep(OEM_PARAMETERS_WRITING_PERIOD);
                }
            } else {
                break;
            }

        } while (currentTry < OEM_PARAMETERS_WRITING_ATTEMPTS && !param.isIgnoreFailure());

        if (!param.isIgnoreFailure()) {
            LOGGER.info("Response '{}' not ignored for request '{}'", responseString, param.getRequest());
            // Only the last answer counts: POSITIVE needs it to start with the positive response
            // id.
            if (responseString.startsWith(param.getPositiveResponseId())) {
                result.add("POSITIVE");
            } else {
                LOGGER.error(
                        "Failed to write oem parameters to {}. Negative response '{}' to request '{}'",
                        ecu, responseString, param.getRequest());
                result.add("NEGATIVE");
            }
        } else {
            LOGGER.info("Response '{}' ignored for request '{}'", responseString, param.getRequest());
            // With ignoreFailure, the outcome is always POSITIVE, whatever the answer.
            result.add("POSITIVE");
        }

        return result;
    }

    @Override
    public FlashResult flashMapsToNyon(Map<String, String> mapsInfo) {
        resetFlashProgressBar();
        Constants.HidDevice device = BoschServer.getInstance().getDevice();
        HmiIdentification ecuConfig = this.bikeIdentification.getHmiIdentification();
        // null for displays that are not Nyon. The flash state then keeps its previous value and
        // no maps are sent.
        Bui270FlashProcedure flashProcedure = new FlashProcedureFactory().getNyonMapsFlashProcedure(ecuConfig,
                this.containerConfig);
        if (flashProcedure != null) {
            flashProcedure.addListener(this);
            this.flashResult.setState(flashProcedure.flashMaps(mapsInfo));
            // The listener is removed so later progress from this procedure is not forwarded.
            flashProcedure.removeListener(this);
        } else {
            LOGGER.warn("Trying to download maps to a non-nyon display: '{}'", device);
        }

        return this.flashResult;
    }

    /**
     * Configure Intuvia baudrate: 125 kBaud for CLASSIC_PLUS systems, otherwise 500 kBaud. <br/>
     * Baudrate configuration will be tried max. 3 times, checked by a tester present request to the connected
     * battery. <br/>
     *
     * @return true if baudrate could be configured successfully, else false
     */
    private boolean configureBaudrate() {
        // The string is sent as the text value of the CAN_Baudrate parameter, so it must match
        // that parameter's value exactly.
        String baudrate = bikeIdentification.getSystemType() == Constants.SystemType.CLASSIC_PLUS
                ? "CAN baudrate 125kBaud" : "CAN baudrate 500 kBaud";

        String ecuName;
        // A battery answers the test request after the baudrate change. With no battery connected,
        // configuration fails at once, and flashEcus then sets FLASH_ERROR.
        if (bikeIdentification.isBms1Connected()) {
            if (bikeIdentification.getSystemType() == Constants.SystemType.CLASSIC_PLUS) {
                ecuName = ComponentType.COMP_BBP100.getOdxEcuName();
            } else {
                ecuName = "BBP1";
            }
        } else if (bikeIdentification.isBms2Connected()) {
            ecuName = "BBP2";
        } else {
            return false;
        }

        // UDS TesterPresent request, service 0x3E with sub-function 0x00.
        byte[] testerPresentPdu = {(byte) 0x3e, (byte) 0x00};

        for (int i = 0; i < BAUDRATE_CONFIG_TRIES; i++) {
            LOGGER.debug("Intuvia baudrate configuration try no. '{}' of '{}'", i + 1, BAUDRATE_CONFIG_TRIES);
            List<String> hmiResponse = comWrapper.transmitService(
                    ComponentType.COMP_BUI250.getOdxEcuName(),
                    "CanInterfaceControl_Control", "CAN_Baudrate",
                    baudrate, false);
            // A negative answer from the display is only logged. Success is decided solely by the
            // battery's tester present response.
            if (hmiResponse.contains("NEGATIVE")) {
                LOGGER.error("Setting baudrate to '{}' failed", baudrate);
            }

            // The wait grows with each try: 500, 1000, then 1500 ms, up to 3000 ms in all.
            sleep(WAITING_TIME_TILL_BAUDRATE_CONFIG_GETS_ACTIVE * (i + 1));

            byte[] bmsResponse = this.comWrapper.transmitPdu(ecuName, testerPresentPdu);
            if (Helper.isPositiveResponse(testerPresentPdu, bmsResponse)) {
                LOGGER.debug("Configuring baudrate to '{}' worked!", baudrate);
                return true;
            }
            // A hard reset and a new extended session (3 retries) on the display come before every
            // try but the first. After the last try, nothing is reset.
            if ((i < BAUDRATE_CONFIG_TRIES - 1)) {
                LOGGER.warn("Failed to interact with other ECUs after configuring baudrate, " +
                        "so repeat procedure with hard reset");
                comWrapper.executeHardReset(ComponentType.COMP_BUI250.getOdxEcuName(), true);
                comWrapper.startExtendedSession(
                        ComponentType.COMP_BUI250.getOdxEcuName(), 3);
            }
        }
        LOGGER.error("Finally give up configuring baudrate of Intuvia");
        return false;
    }

    @Override
    public void addFlashProgressEventListener(FlashProgressEventListener listener) {
        this.publisher.addListener(listener);
    }

    @Override
    public void removeFlashProgressEventListener(FlashProgressEventListener listener) {
        this.publisher.removeListener(listener);
    }

    /**
     * Pause the current thread for the given number of milliseconds.
     *
     * @param ms The number of milliseconds to sleep.
     */
    protected void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // An interrupt ends the wait early, and the caller carries on as if the full time had
            // passed.
            LOGGER.error("Sleep interrupted", e);
        }
    }
}
