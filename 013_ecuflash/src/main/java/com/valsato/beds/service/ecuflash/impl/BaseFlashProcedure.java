/*
 * Flashes one ECU from a firmware container. check() decides whether programming is needed, and
 * execute() runs that check, then up to three flash attempts, then records the outcome in a
 * FlashStatistic. The skip decision compares the ECU software version with a minimum required
 * version read from a CFF3 or CFF2 container, and falls back to an exact comparison with the
 * container's firmware version. Each flash attempt sends a fixed sequence of diagnostic requests
 * through the shared CommunicationWrapper and BoschServer singletons. A FlashState is passed from
 * step to step so that a FLASH_ERROR turns the later steps into no-ops, and every attempt ends
 * with a hard reset. Progress and errors go both to the registered FlashProgressListeners and to
 * the statistic object, which lives for the whole procedure.
 */
package com.valsato.beds.service.ecuflash.impl;

import com.valsato.beds.service.configuration.impl.ContainerConfiguration;
import com.valsato.beds.service.ecuflash.api.FlashProcedure;
import com.valsato.beds.service.ecuflash.api.FlashProgressListener;
import com.valsato.beds.service.ecuflash.impl.exception.VersionCheckFailedException;
import com.valsato.beds.service.flashcontainer.api.BoschContainerController;
import com.valsato.beds.service.flashcontainer.exception.FlashDataNotAvailableException;
import com.valsato.beds.service.flashcontainer.impl.FlashData;
import com.valsato.beds.service.flashcontainer.utils.BoschContainerDataElementWrapper;
import com.valsato.bosch.plugin.tokenproxy.TokenPluginProxy;
import com.valsato.dart2.framework.util.Version;
import com.valsato.diagserver.bosch.FlashDataSet;
import com.valsato.diagserver.bosch.impl.BoschServer;
import com.valsato.ebike.common.configuration.ComplexResponse;
import com.valsato.ebike.common.configuration.ComponentType;
import com.valsato.ebike.common.configuration.Constants;
import com.valsato.ebike.common.configuration.EcuIdentification;
import com.valsato.ebike.common.util.BoschConstants;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base implementation of a {@link FlashProcedure} interface.
 *
 */
public class BaseFlashProcedure implements FlashProcedure {

    /**
     * The Constant LOGGER.
     */
    protected static final Logger LOGGER = LoggerFactory.getLogger(BaseFlashProcedure.class);

    /**
     * Constant for idle progress.
     */
    public static final int PROGRESS_IDLE = 0;

    /**
     * Constant for finished progress.
     */
    public static final int PROGRESS_FINISHED = 100;

    /**
     * Number of tries passed to comWrapper.securityAccess for the programming security access; the
     * ABS access in prepareEcuForProgramming does not use it.
     */
    private static final int SECURITY_ACCESS_NUM_OF_TRIES = 4;

    /**
     * Number of tries passed to startExtendedSession after a hard reset, for ECUs that are not
     * BMS.
     */
    private static final int START_EXTENDED_SESSION_NUM_OF_TRIES = 5;

    /**
     * Number of tries passed to functionalExtendedSession after a hard reset for BMS components.
     */
    private static final int MAX_RETRY_FUNCTIONAL_EXTENDED_SESSION = 4;

    /**
     * Limits both the number of flash attempts in execute() and the number of hard reset requests
     * in executeHardResetAndExtendedSession (one initial request plus two retries).
     */
    private static final int MAX_HARD_RESET_ATTEMPTS = 3;

    /**
     * Pause after a successful hard reset, also used as the wait between reset retries;
     * waitControlled wraps it in extended-session requests.
     */
    private static final int WAIT_AFTER_RESET_MS = 1000;

    /**
     * Extra wait before retrying a hard reset; it is skipped when the previous reset timed out,
     * since the timeout itself already spent time.
     */
    private static final int WAIT_HARD_RESET_RETRY = 500;

    /**
     * Pause in execute() when the connected ECU does not match the stored identification; that
     * attempt is still counted against the retry limit.
     */
    private static final int WAITING_TIME_UPON_ECU_IDENTIFICATION_MISMATCH_MS = 1000;

    /**
     * Maximum execution duration in ms for service check programming preconditions.
     */
    protected static final int SERVICE_CHECK_PROGRAMMING_PRECONDITIONS_MAX_EXECUTION_DURATION_TIME_MS = 10000;

    /**
     * Singleton diagnostic server, used to read flash progress, change the HID message interval,
     * start sessions and start the download.
     */
    protected final BoschServer diagServer = BoschServer.getInstance();

    /**
     * Communication wrapper.
     */
    protected final CommunicationWrapper comWrapper = CommunicationWrapper.getInstance();

    /**
     * EcuIdentification object which contains all identification data of ECU.
     */
    protected final EcuIdentification ecuIdentification;

    /**
     * Container flash controller for accessing container functionality.
     */
    protected final BoschContainerController cffController;

    /**
     * Container configuration object to read general container dependent data.
     */
    protected final ContainerConfiguration containerConfig;

    /**
     * Name of the ecu.
     */
    protected String ecuName;

    /**
     * The progress type.
     */
    protected FlashProgressType progressType;

    /**
     * The component type of the ECU.
     */
    protected ComponentType componentType;

    /**
     * Flash statistic object.
     */
    protected FlashStatistic flashStatistic;

    /**
     * List of progress listeners.
     */
    protected final List<FlashProgressListener> subscribers = Collections.synchronizedList(new LinkedList<>());

    /**
     * Enum, which reflects all possible types of progress during the flashing.
     */
    public enum FlashProgressType {

        /**
         * HMI progress.
         */
        HMI,

        /**
         * Step progress.
         */
        HMI_STEP,

        /**
         * DU progress.
         */
        DU,

        /**
         * BMS1 progress.
         */
        BMS1,

        /**
         * BMS2 progress.
         */
        BMS2,

        /**
         * ABS progress.
         */
        ABS,

        /**
         * BCT progress.
         */
        BCT,

        /**
         * BCS progress.
         */
        BCS,

        /**
         * Param progress.
         */
        PARAM,

        /**
         * State progress.
         */
        STATE


    }

    /**
     * Outcome of the minimum-required-version check; CHECK_NOT_EXECUTED means the container gave
     * no minimum version, which sends the decision to the exact-version comparison.
     */
    enum SwMinRequiredVersionCheckResult {
        ECU_MUST_BE_UPDATED, ECU_FULFILLS_MINIMUM, CHECK_NOT_EXECUTED
    }

    /**
     * Constructor.
     *
     * @param ecuName           Name of the ECU
     * @param ecuIdentification EcuIdentification object contains all identification
     *                          data of the ECU
     * @param progType          Flash progress type
     * @param containerConfig   The container configuration object to read general
     *                          container dependent data.
     */
    public BaseFlashProcedure(String ecuName, EcuIdentification ecuIdentification, FlashProgressType progType,
                              ContainerConfiguration containerConfig) {
        this.ecuName = ecuName;
        this.ecuIdentification = ecuIdentification;
        this.progressType = progType;
        this.containerConfig = containerConfig;
        // The component type is taken once from the identification; it selects the security
        // access, precondition, reset and data-format paths below.
        this.componentType = ecuIdentification.getComponentType();
        this.cffController = containerConfig.getContainerController();
        // The statistic is created once per procedure, so progress values and errors from every
        // retry in execute() pile up in the same object.
        flashStatistic = new FlashStatistic(progressType, componentType);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public CheckResult check() {
        // Maps the skip decision to a CheckResult, and fires a listener error for the results that
        // block programming before the result goes back to the caller.
        CheckResult checkResult = canProgrammingBeSkipped();

        switch (checkResult) {
            case FIRMWARE_DOWNGRADE: {
                fireFlashError(FlashErrorType.PRE_CHECK_ERROR_DOWNGRADE);
                break;
            }
            case CONTAINER_FIRMWARE_MISSING:
            case CONTAINER_FIRMWARE_MISMATCH: {
                fireFlashError(FlashErrorType.PRE_CHECK_ERROR_CFF);
                break;
            }
            default: break;
        }

        return checkResult;
    }

    /**
     * Turns the boolean decision into a CheckResult: true gives FIRMWARE_EQUAL, false gives
     * FIRMWARE_UPDATE. Any VersionCheckFailedException, whether the data was unreadable or the ECU
     * is newer than the container, becomes FIRMWARE_DOWNGRADE, so check() fires
     * PRE_CHECK_ERROR_DOWNGRADE in both cases.
     */
    private CheckResult canProgrammingBeSkipped() {
        try {
            return this.canProgrammingBeSkippedTry() ? CheckResult.FIRMWARE_EQUAL : CheckResult.FIRMWARE_UPDATE;
        } catch (VersionCheckFailedException ex) {
            LOGGER.error("Programming is prevented, 'cause essential ECU or container data is missing", ex);
            return CheckResult.FIRMWARE_DOWNGRADE;
        }
    }

    private boolean canProgrammingBeSkippedTry() throws VersionCheckFailedException {
        boolean skipEcuProgramming;

        logEcuFirmwareState();

        // An ECU in bootloader mode is never skipped
        if (ecuIdentification.isBootLoader()) {
            skipEcuProgramming = false;
        } else {
            // For an application ECU, the minimum-version check runs first; only when the
            // container has no minimum version is the exact comparison used.
            SwMinRequiredVersionCheckResult result = compareEcuFirmwareVersionWithMinRequiredVersionFromContainer();
            skipEcuProgramming = processSwMinRequiredVersionCheckResult(result);
        }

        LOGGER.info("Result of skip programming check for ECU '{}' is '{}'", this.ecuName, skipEcuProgramming);
        return skipEcuProgramming;
    }

    void logEcuFirmwareState() {
        LOGGER.info("Check whether programming of ECU '{}' with firmware state '{}' can be skipped.", this.ecuName,
                this.ecuIdentification.getSwVersion());
    }

    /**
     * Collects the parsing and data-access failures into VersionCheckFailedException, so
     * canProgrammingBeSkipped only has to handle a single exception type.
     */
    private SwMinRequiredVersionCheckResult compareEcuFirmwareVersionWithMinRequiredVersionFromContainer() throws VersionCheckFailedException {
        try {
            return compareEcuFirmwareVersionWithMinRequiredVersionFromContainerTry();
        } catch (ComplexResponse.DataAccessException | IOException | NumberFormatException ex) {
            throw new VersionCheckFailedException("SwMinRequiredVersion from container or ECU firmware version are invalid!", ex);
        }
    }

    SwMinRequiredVersionCheckResult compareEcuFirmwareVersionWithMinRequiredVersionFromContainerTry()
            throws ComplexResponse.DataAccessException, IOException, NumberFormatException, VersionCheckFailedException {

        // Always checks the application software type, using the version from the ECU's stored
        // software version response.
        return compareEcuFirmwareVersionWithMinRequiredVersionFromContainer(BoschConstants.SwType.SW_TYPE_CFF2_APP,
                ecuIdentification.getSwVersionResponse().getVersion());
    }


    SwMinRequiredVersionCheckResult compareEcuFirmwareVersionWithMinRequiredVersionFromContainer(
            BoschConstants.SwType swType, Version swVersionEcu) throws IOException, NumberFormatException,
            VersionCheckFailedException {
        // Stays null if neither container type is loaded; the blank check below then returns
        // CHECK_NOT_EXECUTED.
        String swMinRequiredVersionString = null;

        //get the min required version from the CFF3 container first
        if (cffController.isCff3Loaded()) {
            swMinRequiredVersionString = cffController.getCff3Interface().
                    getMinRequiredVersionUpdateConstraintCff3(swType, componentType, this.containerConfig.getConfiguredParId());
        }

        //if a CFF2 container is loaded, its min required version is used instead
        if (cffController.isCff2Loaded()) {
            // Runs after the CFF3 lookup, so when both containers are loaded the CFF2 value
            // overwrites the CFF3 one.
            swMinRequiredVersionString = cffController.getCff2Interface().
                    getMinSwVersionExecutableReplyCff2(swType, componentType);
        }

        LOGGER.info("SwMinRequiredVersion for ECU '{}' for application-id '{}' for swType '{}' from container is '{}'",
                this.ecuName, this.containerConfig.getConfiguredParId(), swType, swMinRequiredVersionString);

        // With one argument this is true only for a non-null string that is not empty or
        // whitespace; a blank minimum counts as "no constraint", not as an error.
        if (StringUtils.isNoneBlank(swMinRequiredVersionString)) {
            Version swMinRequiredVersion = Version.parse(swMinRequiredVersionString);
            // Version.parse can yield null for a string it cannot read. That case, or a missing
            // ECU version, aborts the check instead of being treated as a missing minimum.
            if (swMinRequiredVersion == null || swVersionEcu == null) {
                throw new VersionCheckFailedException("SwMinRequiredVersion='" + swMinRequiredVersion
                        + "' or swVersionEcu='" + swVersionEcu + "' is invalid!");
            } else {
                // An ECU version that compares lower than the minimum forces programming. An equal
                // or higher one meets the minimum, and processSwMinRequiredVersionCheckResult then
                // lets programming be skipped.
                return swVersionEcu.compareTo(swMinRequiredVersion) < 0 ? SwMinRequiredVersionCheckResult.ECU_MUST_BE_UPDATED
                        : SwMinRequiredVersionCheckResult.ECU_FULFILLS_MINIMUM;
            }
        } else {
            return SwMinRequiredVersionCheckResult.CHECK_NOT_EXECUTED;
        }
    }


    private boolean processSwMinRequiredVersionCheckResult(SwMinRequiredVersionCheckResult result)
            throws VersionCheckFailedException {

        // Without a minimum constraint, programming is skipped only when the ECU and container
        // versions are exactly equal.
        if (result == SwMinRequiredVersionCheckResult.CHECK_NOT_EXECUTED) {
            return areEcuAndContainerFirmwareVersionEquivalent();
        }

        // ECU_FULFILLS_MINIMUM gives true (skip) and ECU_MUST_BE_UPDATED gives false (program).
        return result != SwMinRequiredVersionCheckResult.ECU_MUST_BE_UPDATED;
    }


    private boolean areEcuAndContainerFirmwareVersionEquivalent() throws VersionCheckFailedException {
        try {
            // Same exception wrapping as the minimum-version path, so that failures here also end
            // up as FIRMWARE_DOWNGRADE.
            return areEcuAndContainerFirmwareVersionEquivalentTry();
        } catch (ComplexResponse.DataAccessException | IOException | NumberFormatException ex) {
            throw new VersionCheckFailedException(
                    "Container or ECU firmware version is invalid or rather not comparable!", ex);
        }
    }

    boolean areEcuAndContainerFirmwareVersionEquivalentTry() throws ComplexResponse.DataAccessException, IOException,
            NumberFormatException, VersionCheckFailedException {

        return areEcuAndContainerFirmwareVersionEquivalent(BoschConstants.SwType.SW_TYPE_CFF2_APP,
                ecuIdentification.getSwVersionResponse().getVersion());
    }

    boolean areEcuAndContainerFirmwareVersionEquivalent(BoschConstants.SwType swType, Version swVersionEcu)
            throws IOException, NumberFormatException, VersionCheckFailedException {
        // Container version for the same software type and component; null if the container string
        // cannot be parsed.
        Version swVersionContainer = this.getFirmwareVersionFromContainer(swType);
        LOGGER.info("Container firmware version for ECU '{}' for swType '{}' is '{}'", this.ecuName, swType,
                swVersionContainer);

        // A container version lower than the ECU's is refused rather than allowed through. The
        // exception goes up to canProgrammingBeSkipped, which reports FIRMWARE_DOWNGRADE.
        if (swVersionContainer == null || swVersionEcu == null || (swVersionContainer.compareTo(swVersionEcu) < 0)) {
            throw new VersionCheckFailedException("Container '" + swVersionContainer + "' or ECU '" + swVersionEcu
                    + "' firmware version is not valid or ECU firmware's greater than container version!");
        }

        // Reached only when container >= ECU: equal means skip, while a newer container version
        // gives false, which leads to FIRMWARE_UPDATE.
        return (swVersionContainer.compareTo(swVersionEcu) == 0);
    }

    private Version getFirmwareVersionFromContainer(BoschConstants.SwType swType) throws IOException,
            NumberFormatException {
        String version = cffController.getBoschContainerCommonInterface().
                getSwVersion(swType, componentType);

        return Version.parse(version);
    }

    /**
     * Checks the compatibility of the container and the bike and whether programming can be skipped.
     *
     * @param forceFlash the force flash
     * @return {@link FlashState#SKIPPED} if programming is skipped, {@link FlashState#FLASH_ERROR} if the check
     * result is negative, otherwise {@link FlashState#CHECKED}
     */
    private FlashState checkContainerBikeCompatibility(boolean forceFlash) {
        CheckResult checkResult = check();
        FlashState flashState;

        // if programming can be skipped and forceFlash isn't set, then skip operation
        if (checkResult == CheckResult.FIRMWARE_EQUAL && !forceFlash) {
            LOGGER.info("Skip programming of '{}' because it is up to date", ecuName);
            // A skipped ECU is reported to listeners as fully done (100), and that value is also
            // stored in the statistic.
            fireProgressChanged(PROGRESS_FINISHED);
            flashState = FlashState.SKIPPED;
        } else if (checkResult.isNegative()) {
            LOGGER.info("Cancel programming of '{}' because it is not allowed", ecuName);
            flashState = FlashState.FLASH_ERROR;
        } else {
            LOGGER.info("Program ECU!");
            flashState = FlashState.CHECKED;
        }

        return flashState;
    }

    @Override
    public FlashProcedureResult execute(boolean forceFlash) {

        LOGGER.info("Executing flash procedure for '{}' with forceFlash '{}'", ecuName, forceFlash);

        FlashState flashState = checkContainerBikeCompatibility(forceFlash);

        // Only a CHECKED state starts flashing; SKIPPED and FLASH_ERROR from the check go straight
        // to the final statistic update.
        if (flashState == FlashState.CHECKED) {
            int retry = 1;

            // Loops while the attempt failed or has not run yet, up to MAX_HARD_RESET_ATTEMPTS
            // (3). FLASHED ends the loop early. If every attempt hits an identification mismatch,
            // the state stays CHECKED and is returned that way.
            while (retry <= MAX_HARD_RESET_ATTEMPTS && (flashState == FlashState.FLASH_ERROR || flashState == FlashState.CHECKED)) {
                LOGGER.info("Flash try number '{}' for '{}'", retry, ecuName);

                if (!doesConnectedEcuMatchBackUppedIdentificationData()) {
                    sleepWithLogging(WAITING_TIME_UPON_ECU_IDENTIFICATION_MISMATCH_MS);
                } else {
                    if (isHidDeviceFlashed()) {
                        // The HID message interval grows with each attempt: 2,500,000 on try 1,
                        // 5,000,000 on try 2 and 7,500,000 on try 3.
                        diagServer.setHidMessageInterval(2500000L * retry);
                    }

                    flashState = flashEcu();
                }
                retry++;
            }
        }
        // Runs whatever happened above, so a changed HID interval does not outlast this procedure.
        if (isHidDeviceFlashed()) {
            diagServer.setHidMessageIntervalDefault();
        }

        if (flashState == FlashState.FLASH_ERROR) {
            LOGGER.error("Failed to program '{}'", ecuName);
        }

        // The final state is stored in the shared statistic and returned together with it.
        flashStatistic.setFlashState(flashState);
        return new FlashProcedureResult(flashState, flashStatistic);
    }

    /**
     * Package-private hook that always reports a match here; when it returns false, execute()
     * waits and uses up a retry without flashing.
     */
    boolean doesConnectedEcuMatchBackUppedIdentificationData() {
        // do nothing in base class
        return true;
    }

    /**
     * Execute sequence flash sequence.
     *
     * @return the flash state
     */
    protected FlashState flashEcu() {
        // Starts optimistic. Each guarded step below leaves a FLASH_ERROR unchanged and does
        // nothing, so the first failure decides the result while the later steps are skipped.
        FlashState flashState = FlashState.FLASHED;
        // These three functional requests have no result that is checked; they run on every
        // attempt, before any per-ECU step.
        executeFunctionalExtendedSession();
        turnDtcSettingsOff();
        disableRxTxSettings();
        flashState = prepareEcuForProgramming(flashState);
        flashState = setEcuInProgrammingSession(flashState);
        flashState = executeSecurityAccess(flashState);
        flashState = executeFlashJob(flashState);

        // The hard reset runs even after a failure, so the ECU is restarted and put back into an
        // extended session on every attempt.
        executeHardResetAndExtendedSession();

        // After a failure, progress is set back to 0; after success it goes to 100.
        fireProgressChanged(flashState == FlashState.FLASH_ERROR ? PROGRESS_IDLE : PROGRESS_FINISHED);

        return flashState;
    }

    private void executeFunctionalExtendedSession() {
        LOGGER.debug("FlashEcu: Functional extended session");
        comWrapper.functionalExtendedSession();
    }

    private void turnDtcSettingsOff() {
        LOGGER.debug("FlashEcu: Functional configure dtc setting");
        comWrapper.functionalConfigureDtcSetting(false);
    }

    private void disableRxTxSettings() {
        LOGGER.debug("FlashEcu: Functional configure ecu internal communication setting");
        comWrapper.functionalConfigureEcuInternalCommunicationSetting(false);
    }

    private FlashState prepareEcuForProgramming(FlashState currentState) {
        // Only BDU Victor, BMS Victor, BCS, and ABS in application mode get the security access,
        // prepare and precondition steps; other ECUs go straight to the programming session.
        if (isCheckingPreconditionsNecessary()) {
            // ABS needs a flashing security access before the precondition check; if it fails, the
            // two steps after it are skipped.
            currentState = executeSecurityAccessIfAbs(currentState);
            prepareProgramming(currentState);
            currentState = checkEcuProgrammingPreconditions(currentState);
        }

        return currentState;
    }

    private FlashState executeSecurityAccessIfAbs(FlashState currentState) {
        if (componentType.isAbs()) {
            LOGGER.debug("FlashEcu: Security access for abs");
            if (!comWrapper.securityAccessFlashing(ecuName)) {
                currentState = FlashState.FLASH_ERROR;
                fireFlashError(FlashErrorType.SECURITY_ACCESS_FAILED);
            }
        }

        return currentState;
    }

    private void prepareProgramming(FlashState currentState) {
        if (currentState != FlashState.FLASH_ERROR) {
            LOGGER.debug("FlashEcu: Prepare programming");
            List<String> prepProgResult = comWrapper.transmitService(this.ecuName, "PrepareProgramming_Start", null,
                    null, false);

            // A negative reply to PrepareProgramming_Start is only logged, and the state is not
            // changed.
            if (prepProgResult.contains("NEGATIVE")) {
                LOGGER.warn("Prepare programming failed, but will be ignored ...");
            }
        }
    }

    private FlashState checkEcuProgrammingPreconditions(FlashState currentState) {
        if (currentState != FlashState.FLASH_ERROR) {
            LOGGER.debug("FlashEcu: Check programming preconditions");

            // The ECU's precondition check is given at most
            // SERVICE_CHECK_PROGRAMMING_PRECONDITIONS_MAX_EXECUTION_DURATION_TIME_MS (10 s); a
            // false result fails the attempt.
            if (!comWrapper.checkProgrammingPreConditions(ecuName, SERVICE_CHECK_PROGRAMMING_PRECONDITIONS_MAX_EXECUTION_DURATION_TIME_MS)) {
                currentState = FlashState.FLASH_ERROR;
                fireFlashError(FlashErrorType.PRE_CHECK_PROGRAMMING_PRECONDITIONS);
            }
        }
        return currentState;
    }

    private FlashState setEcuInProgrammingSession(FlashState currentState) {
        if (currentState != FlashState.FLASH_ERROR) {
            LOGGER.debug("FlashEcu: Start programming session");

            // Asks for the programming session with 3 as the try count.
            List<String> result = comWrapper.startProgrammingSession(ecuName, 3);
            if (result.contains("NEGATIVE")) {
                currentState = FlashState.FLASH_ERROR;
                // When the reply is negative, the second entry of the reply list is passed on as
                // the error code.
                fireFlashError(FlashErrorType.START_PROGRAMMING_SESSION_FAILED, result.get(1));
            }
        }
        return currentState;
    }

    private FlashState executeSecurityAccess(FlashState currentState) {
        if (currentState != FlashState.FLASH_ERROR) {
            LOGGER.debug("FlashEcu: Security access");
            // Level 0 is used unless the ECU is a classic plus type, in which case the level comes
            // from the token plugin.
            int accessLevel = 0;
            if (isClassicPlusEcu()) {
                accessLevel = TokenPluginProxy.getInstance().getAccessLevel();
            }

            if (!comWrapper.securityAccess(ecuName, accessLevel, SECURITY_ACCESS_NUM_OF_TRIES)) {
                currentState = FlashState.FLASH_ERROR;
                fireFlashError(FlashErrorType.SECURITY_ACCESS_FAILED);
            }
        }
        return currentState;
    }

    protected FlashState executeFlashJob(FlashState currentState) {
        if (currentState != FlashState.FLASH_ERROR) {
            LOGGER.debug("FlashEcu: Execute flash job ...");
            // Blocks until the flash routine thread ends; any reply holding "NEGATIVE", including
            // the one built for an empty result, fails the attempt.
            List<String> flashResult = executeFlashJob();
            if (flashResult.contains("NEGATIVE")) {
                currentState = FlashState.FLASH_ERROR;
                fireFlashError(FlashErrorType.ERROR_PROGRAMMING);
            }
        }
        return currentState;
    }

    private void prepareHardResetRetry(String ecu, boolean isTimeout) {
        // After a timeout no extra wait is added before the retry.
        if (!isTimeout) {
            waitControlled(WAIT_HARD_RESET_RETRY);
        }

        // Sends the ECU back to the default session and reopens the functional extended session
        // before the next reset request.
        diagServer.startDefaultSession(ecu);
        comWrapper.functionalExtendedSession();
    }

    private void waitControlled(int time) {
        // Sends functional extended-session requests on both sides of the wait.
        comWrapper.functionalExtendedSession();
        sleep(time);
        comWrapper.functionalExtendedSession();
    }

    private void executeHardResetAndExtendedSession() {
        // The first reset is sent with false as its flag and every retry with true; the loop
        // allows MAX_HARD_RESET_ATTEMPTS - 1 = 2 retries, so at most 3 reset requests in total.
        CommunicationWrapper.Response response = comWrapper.executeHardReset(this.ecuName, false);

        int attempts = MAX_HARD_RESET_ATTEMPTS - 1;

        while (attempts > 0 && response != CommunicationWrapper.Response.POSITIVE) {
            LOGGER.debug("FlashEcu: Hard reset (left attempts='{}')", attempts);

            waitControlled(WAIT_AFTER_RESET_MS);
            Constants.EcuMode mode = comWrapper.getContext(this.ecuName);

            // If the reset was not confirmed but the ECU already reports APP mode, retrying stops
            // and the extended session is started straight away.
            if (mode == Constants.EcuMode.APP) {
                executeExtendedSessionAfterHardReset();
                return;
            }

            prepareHardResetRetry(this.ecuName, response == CommunicationWrapper.Response.TIMEOUT);
            response = comWrapper.executeHardReset(this.ecuName, true);
            attempts--;
        }

        // After a positive reset the code waits WAIT_AFTER_RESET_MS before opening the session; if
        // every attempt failed, no session is started.
        if (response == CommunicationWrapper.Response.POSITIVE) {
            waitAfterHardReset();
            executeExtendedSessionAfterHardReset();
        }
    }

    private void waitAfterHardReset() {
        LOGGER.debug("FlashEcu: Wait {} ms for ecu {} to be ready", WAIT_AFTER_RESET_MS, componentType);
        sleep(WAIT_AFTER_RESET_MS);
    }

    private void executeExtendedSessionAfterHardReset() {
        // BMS components get the functional extended session with retries; every other type gets a
        // per-ECU extended session.
        if (componentType.isBms()) {
            LOGGER.debug("FlashEcu: Functional extended session");
            comWrapper.functionalExtendedSession(MAX_RETRY_FUNCTIONAL_EXTENDED_SESSION);
        } else {
            LOGGER.debug("FlashEcu: Start extended session");
            comWrapper.startExtendedSession(this.ecuName, START_EXTENDED_SESSION_NUM_OF_TRIES);
        }
    }

    /**
     * These component types are the ones for which execute() changes the HID message interval per
     * attempt.
     */
    private boolean isHidDeviceFlashed() {
        return componentType.isBUI21x() || componentType.isBUI25x() || componentType.isBct() || componentType.isCUI1xx();
    }

    /**
     * Classic plus types take their security access level from the token plugin and are the ones
     * expected to use the BIN single-block format.
     */
    private boolean isClassicPlusEcu() {
        return componentType.isBBP1xx() || componentType.isBDU1xx();
    }

    private boolean isCheckingPreconditionsNecessary() {
        return componentType.isBDUVictor() || componentType.isBmsVictor() || componentType.isBcs()
                || (componentType.isAbs() && this.ecuIdentification.isApplication());
    }

    /**
     * Executes the 'Run Flash Routine' request
     *
     * @return result of the request
     */
    protected List<String> executeFlashJob() {
        // The worker thread is the only writer of this list. It is read only after isAlive()
        // returns false, and the thread's end makes those writes visible here.
        List<String> result = new ArrayList<>();

        Thread t = new Thread(() -> {
            Thread.currentThread().setName("FlashJob-Thread-" + Thread.currentThread().getId());
            // Execute the Flash Routine
            result.addAll(startFlashRoutine(this.ecuName));
        });

        t.start();

        int progress;
        // Get the progress of the currently running flash job.
        while (t.isAlive()) {
            progress = this.diagServer.getFlashProgress(this.ecuName);
            this.fireProgressChanged(progress);
            sleep(250);
        }

        // An empty result means the routine produced no reply, so a two-entry reply with
        // "NEGATIVE" and a message is built, the same shape that callers check for.
        if (result.isEmpty()) {
            result.add("NEGATIVE");
            result.add("Programming " + this.ecuName + " failed.");
            LOGGER.warn("Programming {} failed.", this.ecuName);
        }

        LOGGER.info("Result from Flash {}: {}", this.ecuName, result.toString());
        return result;
    }

    /**
     * Executes the 'Run Flash Routine' request
     *
     * @return true if the request did not fail
     */
    protected boolean executeFlashJobBoolean() {
        List<String> result = executeFlashJob();
        // True when no entry of the reply equals "NEGATIVE".
        return !result.contains("NEGATIVE");
    }

    private List<String> startFlashRoutine(String ecu) throws NumberFormatException {
        FlashData flashData;
        BoschContainerDataElementWrapper boschContainerDuParaData;

        // Reads the application data element of this component from the container; if it is
        // missing, a NEGATIVE reply is returned without touching the ECU.
        try {
            boschContainerDuParaData = cffController.getBoschContainerCommonInterface().getDataElement(
                    BoschConstants.SwType.SW_TYPE_CFF2_APP, componentType);

            LOGGER.debug("Flashing file: '{}' on ECU '{}'", boschContainerDuParaData.getDataContent(), ecu);
        } catch (FlashDataNotAvailableException ex) {
            List<String> result = new ArrayList<>();
            result.add("NEGATIVE");
            result.add("FLASH DATA CORRUPT");
            LOGGER.error("Flash data not found in container", ex);
            return result;
        }

        flashData = cffController.getBoschContainerCommonInterface().getBoschContainerFlashData(componentType,
                boschContainerDuParaData);

        LOGGER.debug("Flashing file: '{}' on ECU '{}'", boschContainerDuParaData.getDataContent(), ecu);

        // A negative result from loading the flash data is passed on unchanged, so no download
        // starts.
        if (flashData.getResult().contains("NEGATIVE")) {
            return flashData.getResult();
        }

        FlashDataSet fdsBoot;
        FlashDataSet fdsApp;

        // "hex" data is split into address/data blocks and "bin" data becomes one block per set;
        // any other format returns the flash data result without programming.
        if (StringUtils.equals(flashData.getAppDataContentFormat(), "hex")) {
            fdsBoot = createFlashDataSetMultipleBlocks(flashData, true);
            fdsApp = createFlashDataSetMultipleBlocks(flashData, false);
            return diagServer.flashStartDownload(ecu, fdsBoot, fdsApp);
        } else if (StringUtils.equals(flashData.getAppDataContentFormat(), "bin")) {
            fdsBoot = createFlashDataSetSingleBlock(flashData, true);
            fdsApp = createFlashDataSetSingleBlock(flashData, false);
            return diagServer.flashStartDownload(ecu, fdsBoot, fdsApp);
        } else {
            LOGGER.warn("Invalid content format: {}! No programming initiated for {}", flashData.getAppDataContentFormat(), ecu);
            return flashData.getResult();
        }
    }

    /**
     * Creates a flash data set which is needed for the further download process. A flash data set is always composed
     * from either the complete boot data or the complete application data.
     *
     * @param fd       Flash data
     * @param bootData If this is true the flash data set will contain complete boot data. If it is false the flash data
     *                 set will contain complete application data.
     * @return Flash data set
     */
    @SuppressWarnings("unchecked")
    protected FlashDataSet createFlashDataSetMultipleBlocks(FlashData fd, boolean bootData) {
        List<byte[]> addressList;
        List<byte[]> dataList;
        byte[] checksum;
        boolean encrypted;
        List<Integer> blockSizes;

        // Both the boot (SWIL driver) and application data come from a two-entry hex list, with
        // entry 0 holding the block addresses and entry 1 the block data, matched by index.
        if (bootData) {
            addressList = (List) fd.getSwilHexData().get(0);
            dataList = (List) fd.getSwilHexData().get(1);
            checksum = fd.getSwilDrvChecksum();
            encrypted = fd.isIsSwilDrvEncrypted();
            blockSizes = fd.getSwilBlockSizes();
        } else {
            addressList = (List) fd.getAppHexData().get(0);
            dataList = (List) fd.getAppHexData().get(1);
            checksum = fd.getAppChecksum();
            encrypted = fd.isIsAppEncrypted();
            blockSizes = fd.getAppBlockSizes();
        }

        // Stays null when the hex data has no data list; that null is then passed to
        // flashStartDownload.
        FlashDataSet fds = null;

        if (dataList != null) {
            fds = new FlashDataSet(encrypted);

            // Each block n pairs addressList[n] with dataList[n]; addressList and blockSizes are
            // expected to be at least as long as dataList.
            for (int n = 0; n < dataList.size(); n++) {
                fds.addBlock(addressList.get(n), dataList.get(n));
                if (encrypted) {
                    //size must be set in case of an encrypted data, in case of plain data size is set automatic in method above
                    fds.setSize(n, blockSizes.get(n));
                }
            }

            // A single checksum for the whole set is attached after all blocks are added.
            fds.setChecksum(checksum);
        }

        return fds;
    }

    private FlashDataSet createFlashDataSetSingleBlock(FlashData fd, boolean bootData) {
        FlashDataSet fds = new FlashDataSet();
        fds.setChecksum(bootData ? fd.getSwilDrvChecksum() : fd.getAppChecksum());

        // Fixed four-byte load addresses set the boot block apart from the application block,
        // since BIN data carries no addresses of its own.
        byte[] address = (bootData ? new byte[]{0x00, 0x00, 0x00, 0x30} : new byte[]{0x00, 0x00, 0x00, 0x50});

        // Non classic plus ECUs are still flashed with BIN data; this only logs a warning.
        if (!isClassicPlusEcu()) {
            // BIN format is only expected for classic plus ECUs
            LOGGER.warn("BIN format used for flashing non classic plus ECU: {}", this.ecuName);
        }

        fds.addBlock(address, bootData ? fd.getSwilDrvData() : fd.getAppData());
        return fds;
    }

    /**
     * Adds a listener to the flash procedure which will be triggered on progress
     * changes.
     *
     * @param listener Listener
     */
    @Override
    public void addListener(FlashProgressListener listener) {
        // The list is synchronized, so add and remove may be called from another thread while
        // progress is being fired.
        subscribers.add(listener);
    }

    /**
     * Removes a listener from the flash procedure which will be triggered on
     * progress changes.
     *
     * @param listener Listeners
     */
    @Override
    public void removeListener(FlashProgressListener listener) {
        subscribers.remove(listener);
    }

    /**
     * Fire progress changed.
     *
     * @param progress New progress
     */
    protected void fireProgressChanged(int progress) {
        // Uses this procedure's own progress type, so values are checked for range and recorded in
        // the statistic.
        fireProgressChanged(progressType, progress);
    }

    /**
     * Unlike the two-argument form, this one neither checks the range nor records the value in the
     * statistic; it only passes the info text to listeners.
     */
    protected void fireProgressChanged(FlashProgressType type, int progress, String info) {
        LOGGER.info("Fire flash state changed for {}: {}", type, progress);

        for (FlashProgressListener listener : subscribers) {
            listener.onFlashProgressChanged(type, componentType, progress, info);
        }
    }

    /**
     * Fire progress changed.
     *
     * @param progType Progress type
     * @param progress New progress
     */
    protected void fireProgressChanged(FlashProgressType progType, int progress) {
        // Only 0..100 is accepted; for example, a value of -1 or 101 from the server is logged and
        // neither stored nor sent to listeners.
        if (progress < 0 || progress > 100) {
            LOGGER.warn("Progress '{}' of type {} is not a valid value and hence will not be fired", progress,
                    progType);
            return;
        }

        // PARAM, HMI_STEP and STATE progress goes to listeners but is kept out of the statistic.
        if (progType != FlashProgressType.PARAM && progType != FlashProgressType.HMI_STEP &&
                progType != FlashProgressType.STATE) {

            flashStatistic.addProgress(progress);
        }

        LOGGER.debug("Fire flash state changed for {}: {}", progType, progress);
        subscribers.forEach((listener) -> listener.onFlashProgressChanged(progType, componentType, progress, ""));
    }

    /**
     * Fire the flash error in combination with an errorType string.
     *
     * @param errorType error type
     */
    protected void fireFlashError(FlashErrorType errorType) {
        // An empty string is used as the error code when no code is available.
        fireFlashError(errorType, "");
    }

    /**
     * Fire the flash error in combination with an errorCode.
     *
     * @param errorType the error type
     * @param errorCode the error code
     */
    protected void fireFlashError(FlashErrorType errorType, String errorCode) {
        // Reports the error under this procedure's own progress type.
        fireFlashError(errorType, errorCode, progressType);
    }

    /**
     * Fire the flash error with the progress type in combination with an errorType string. The method is
     * necessary if no errorCode is available.
     *
     * @param errorType               the error type
     * @param flashProgressTypeForEcu the flash progress for ecu
     */
    protected void fireFlashError(FlashErrorType errorType, FlashProgressType flashProgressTypeForEcu) {
        fireFlashError(errorType, "", flashProgressTypeForEcu);
    }

    /**
     * Fire the flash error with the progress type in combination with an error code. The method is
     * necessary if the default progress type does not match.
     *
     * @param errorType               the error type
     * @param errorCode               the error code
     * @param flashProgressTypeForEcu the flash progress for ecu
     */
    private void fireFlashError(FlashErrorType errorType, String errorCode, FlashProgressType flashProgressTypeForEcu) {
        LOGGER.info("Fire flash error {} with error code: {}", errorType, errorCode);

        // The error is recorded with a timestamp before any listener is told about it.
        flashStatistic.addFlashError(new Date(), errorType, errorCode);

        for (FlashProgressListener listener : subscribers) {
            // Listeners receive the given progress type, which can differ from this procedure's
            // own.
            listener.onFlashError(errorType, flashProgressTypeForEcu, componentType, errorCode);
        }
    }

    /**
     * Set the flash state of the flash statistic object.
     *
     * @param state the new flash statistic state
     */
    protected void setFlashStatisticState(FlashState state) {
        flashStatistic.setFlashState(state);
    }

    /**
     * Sleep.
     *
     * @param ms Sleep duration
     */
    protected void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            LOGGER.error("Sleep interrupted", e);
            // Restores the interrupt flag cleared by Thread.sleep so callers can still see it; the
            // sleep itself just ends early.
            Thread.currentThread().interrupt();
        }
    }


    /**
     * Used while waiting after an identification mismatch; it logs before and after the wait.
     */
    private void sleepWithLogging(int ms) {
        LOGGER.debug("Wait '{}' ms before continuing", ms);
        sleep(ms);
        LOGGER.debug("Waiting's done, proceed now ...");
    }
}
