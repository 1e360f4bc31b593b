/*
 * Flashes two battery management ECUs as one unit: per-battery version checks and flash jobs go to
 * two BmsFlashProcedure instances, while this class drives the shared diagnostic steps itself.
 * execute calls check first because check stores both per-battery results, and the force, skip and
 * flash steps read those stored results. Forcing overwrites the stored results. flashEcu makes up
 * to three tries and carries a BmsFlashState per battery from try to try, so a battery that
 * flashed in an earlier try is not flashed again. After each try both ECUs are hard reset, and
 * progress, errors and statistics are reported through the per-battery procedures and their
 * listeners.
 */
package com.valsato.beds.service.ecuflash.impl;

import com.valsato.beds.service.configuration.impl.ContainerConfiguration;
import com.valsato.beds.service.ecuflash.api.FlashProcedure;
import com.valsato.beds.service.ecuflash.api.FlashProgressListener;
import com.valsato.beds.settings.SettingsProxy;
import com.valsato.diagserver.bosch.impl.BoschServer;
import com.valsato.ebike.common.configuration.EcuIdentification;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BmsDualFlashProcedure implements FlashProcedure {

    private static final Logger LOGGER = LoggerFactory.getLogger(BmsDualFlashProcedure.class);

    /**
     * Per-battery results of the latest check(); they stay null until check runs, and execute and
     * flashEcu read them.
     */
    private FlashProcedure.CheckResult bms1CheckResult;
    private FlashProcedure.CheckResult bms2CheckResult;

    private final BoschServer diagServer = BoschServer.getInstance();
    private final CommunicationWrapper comWrapper = CommunicationWrapper.getInstance();
    private final String ecuNameBms1;
    private final String ecuNameBms2;

    private final BmsFlashProcedure bms1FlashProcedure;
    private final BmsFlashProcedure bms2FlashProcedure;

    /**
     * Delays in milliseconds read from the global settings, defaulting to 2000, 2000 and 100.
     */
    private final int waitingTimeBeforeFlashing;
    private final int waitingTimeAfterFlashing;
    private final int waitingTimeBetweenHardResets;

    public BmsDualFlashProcedure(final String ecuName1, final String ecuName2, final EcuIdentification pp1Config, final EcuIdentification pp2Config, final ContainerConfiguration containerConfig) {
        ecuNameBms1 = ecuName1;
        ecuNameBms2 = ecuName2;
        bms1FlashProcedure = new BmsFlashProcedure(ecuNameBms1, pp1Config, BaseFlashProcedure.FlashProgressType.BMS1, containerConfig);
        bms2FlashProcedure = new BmsFlashProcedure(ecuNameBms2, pp2Config, BaseFlashProcedure.FlashProgressType.BMS2, containerConfig);

        waitingTimeBeforeFlashing = SettingsProxy.getInstance().getGlobalSettingsNoException().getInteger("waitingTimeBeforeDualBatFlashing", 2000);
        waitingTimeAfterFlashing = SettingsProxy.getInstance().getGlobalSettingsNoException().getInteger("waitingTimeAfterDualBatFlashing", 2000);
        waitingTimeBetweenHardResets = SettingsProxy.getInstance().getGlobalSettingsNoException().getInteger("waitingTimeBetweenHardResetsDualBatFlashing", 100);
        
    }

    /**
     * Both per-battery results are stored before they are combined, because later steps of execute
     * read the stored values and not the combined one.
     */
    @Override
    public CheckResult check() {
        this.bms1CheckResult = bms1FlashProcedure.check();
        this.bms2CheckResult = bms2FlashProcedure.check();
        return getCombinedCheckResult(bms1CheckResult, bms2CheckResult);
    }

    /**
     * A downgrade on either battery wins. The result is equal only if both are equal, and an
     * update if both allow flashing. Otherwise the result of a battery that does not allow
     * flashing is returned.
     */
    private CheckResult getCombinedCheckResult(final CheckResult bms1, final CheckResult bms2) {
        if (bms1 == CheckResult.FIRMWARE_DOWNGRADE || bms2 == CheckResult.FIRMWARE_DOWNGRADE) {
            return CheckResult.FIRMWARE_DOWNGRADE;
        } else {
            if (bms1 == CheckResult.FIRMWARE_EQUAL && bms2 == CheckResult.FIRMWARE_EQUAL) {
                return CheckResult.FIRMWARE_EQUAL;
            } else {
                // Example: EQUAL with UPDATE gives UPDATE, because both allow flashing.
                if (isFlashingAllowed(bms1) && isFlashingAllowed(bms2)) {
                    return CheckResult.FIRMWARE_UPDATE;
                } else {
                    // Example: UPDATE with a blocking result returns the blocking result. If both
                    // results block, bms1's result is returned.
                    return isFlashingAllowed(bms1) ? bms2 : bms1;
                }
            }
        }
    }
    
    /**
     * Only FIRMWARE_EQUAL and FIRMWARE_UPDATE allow flashing; a null result gives false.
     */
    private boolean isFlashingAllowed(final CheckResult checkResult) {
        return Arrays.asList(FlashProcedure.CheckResult.FIRMWARE_EQUAL, FlashProcedure.CheckResult.FIRMWARE_UPDATE).contains(checkResult);
    }
    
    /**
     * The state stays FLASH_ERROR when the combined result blocks flashing. It becomes SKIPPED
     * when both batteries are equal, and flashEcu decides it only when the combined result is
     * UPDATE.
     */
    @Override
    public FlashProcedureResult execute(final boolean forceFlash) {
        FlashProcedure.FlashState flashSuccess = FlashProcedure.FlashState.FLASH_ERROR;

        CheckResult combinedCheckResult = check();
        combinedCheckResult = handleForceFlashState(forceFlash, combinedCheckResult);
        // Runs after forcing, so a forced battery whose firmware was equal is flashed and is not
        // marked as skipped.
        flashSuccess = handleSkippedState(flashSuccess);
        if (combinedCheckResult == CheckResult.FIRMWARE_UPDATE) {
            flashSuccess = flashEcu();
        }

        return new FlashProcedureResult(flashSuccess, getBms1FlashStatistic(), getBms2FlashStatistic());
    }

    /**
     * Forcing applies only when the combined result allows flashing, so a downgrade or another
     * blocking result is never overridden. When it applies, both batteries are flashed.
     */
    private CheckResult handleForceFlashState(final boolean forceFlash, CheckResult combinedCheckResult) {
        if (forceFlash && isFlashingAllowed(combinedCheckResult)) {
            combinedCheckResult = CheckResult.FIRMWARE_UPDATE;
            bms1CheckResult = CheckResult.FIRMWARE_UPDATE;
            bms2CheckResult = CheckResult.FIRMWARE_UPDATE;
        }
        return combinedCheckResult;
    }

    /**
     * A battery whose firmware is equal gets finished progress and a SKIPPED statistic. The
     * overall state becomes SKIPPED only if both are equal; otherwise the passed state is returned
     * unchanged.
     */
    private FlashState handleSkippedState(FlashState flashSuccess) {
        if (bms1CheckResult == CheckResult.FIRMWARE_EQUAL) {
            bms1FlashProcedure.fireProgressChanged(BaseFlashProcedure.PROGRESS_FINISHED);
            getBms1FlashStatistic().setFlashState(FlashState.SKIPPED);
        }
        if (bms2CheckResult == CheckResult.FIRMWARE_EQUAL) {
            bms2FlashProcedure.fireProgressChanged(BaseFlashProcedure.PROGRESS_FINISHED);
            getBms2FlashStatistic().setFlashState(FlashState.SKIPPED);
        }
        if (bms1CheckResult == CheckResult.FIRMWARE_EQUAL && bms2CheckResult == CheckResult.FIRMWARE_EQUAL) {
            flashSuccess = FlashState.SKIPPED;
        }
        return flashSuccess;
    }

    /**
     * The loop stops early once both batteries count as successful. prepareNextIteration runs
     * before each loop test, so an error on a battery that had already flashed counts as success.
     * Example: if try 1 ends with NOW_FLASHED_SUCCESS and NOW_FLASHED_ERROR, the states become
     * ALREADY_FLASHED_SUCCESS and NOT_YET_FLASHED, and try 2 flashes only bms2.
     */
    FlashProcedure.FlashState flashEcu() {
        final String ecuName = "Combined BMS";

        BmsDualFlashResult result = new BmsDualFlashResult(bms1CheckResult, bms2CheckResult);
        int retry = 1;
        while (retry <= 3 && !result.wasFlashingSuccessful()) {
            LOGGER.info("Flash try number '{}' for '{}' (state='{}')", retry, ecuName, result);
            result = flashEcuTry(result);
            result.prepareNextIteration();
            retry++;
        }
        saveResultForFlashSuccessCounterLog(result);
        return result.wasFlashingSuccessful() ? FlashProcedure.FlashState.FLASHED : FlashProcedure.FlashState.FLASH_ERROR;
    }

    /**
     * Each step uses else-if, so bms2 is checked only after bms1 passed. Once either battery holds
     * an error state, the later per-battery steps are skipped, but the hard resets at the end
     * always run.
     */
    private BmsDualFlashResult flashEcuTry(final BmsDualFlashResult prequel) {
        BmsFlashState bms1Result = prequel.bms1FlashState;
        BmsFlashState bms2Result = prequel.bms2FlashState;

        waitNow(waitingTimeBeforeFlashing);
        comWrapper.functionalExtendedSession();
        comWrapper.functionalConfigureDtcSetting(false);
        comWrapper.functionalConfigureEcuInternalCommunicationSetting(false);
        comWrapper.transmitService(ecuNameBms1, "PrepareProgramming_Start", null, null, false);
        comWrapper.transmitService(ecuNameBms2, "PrepareProgramming_Start", null, null, false);

        if (!comWrapper.checkProgrammingPreConditions(ecuNameBms1, 10000)) {
            bms1Result = bms1Result.getErrorState();
        } else if (!comWrapper.checkProgrammingPreConditions(ecuNameBms2, 10000)) {
            bms2Result = bms2Result.getErrorState();
        }

        // proceed is false for both error states, so one battery's failure stops the session and
        // security steps for both.
        if (bms1Result.proceed() && bms2Result.proceed()) {
            if (!comWrapper.startProgrammingSessionBoolean(ecuNameBms1)) {
                bms1Result = bms1Result.getErrorState();
            } else if (!comWrapper.startProgrammingSessionBoolean(ecuNameBms2)) {
                bms2Result = bms2Result.getErrorState();
            }
        }
        if (bms1Result.proceed() && bms2Result.proceed()) {
            if (!comWrapper.securityAccessFlashBoolean(ecuNameBms1)) {
                bms1Result = bms1Result.getErrorState();
            } else if (!comWrapper.securityAccessFlashBoolean(ecuNameBms2)) {
                bms2Result = bms2Result.getErrorState();
            }
        }

        if (bms1Result.proceed() && bms2Result.proceed()) {
            // A battery is flashed only if no earlier try flashed it and the stored check result
            // asks for an update. A battery that was equal and not forced keeps
            // ALREADY_FLASHED_SUCCESS.
            if (!bms1Result.alreadyBeenFlashed() && bms1CheckResult == CheckResult.FIRMWARE_UPDATE) {
                bms1Result = bms1FlashProcedure.executeFlashJobBoolean() ? BmsFlashState.NOW_FLASHED_SUCCESS : BmsFlashState.NOW_FLASHED_ERROR;
            }
        }
        // bms2 is flashed only if bms1's flash job did not just fail.
        if (bms1Result.proceed() && bms2Result.proceed()) {
            if (!bms2Result.alreadyBeenFlashed() && bms2CheckResult == CheckResult.FIRMWARE_UPDATE) {
                bms2Result = bms2FlashProcedure.executeFlashJobBoolean() ? BmsFlashState.NOW_FLASHED_SUCCESS : BmsFlashState.NOW_FLASHED_ERROR;
            }
        }
        // Both ECUs are reset whatever the outcome, with a pause between and after the resets. The
        // extended session is then entered again for the next try or for later callers.
        diagServer.hardReset(ecuNameBms1);
        waitNow(waitingTimeBetweenHardResets);
        diagServer.hardReset(ecuNameBms2);
        waitNow(waitingTimeAfterFlashing);
        comWrapper.functionalExtendedSession();
        final BmsDualFlashResult result = createResultObject(bms1Result, bms2Result);
        adaptProgressBar(result);
        saveResultForFlashAbortInfoLog(result);
        return result;
    }

    private BmsDualFlashResult createResultObject(final BmsFlashState bms1Result, final BmsFlashState bms2Result) {
        final BmsDualFlashResult result = new BmsDualFlashResult(bms1Result, bms2Result);
        LOGGER.debug("Quit current flash try with state='{}'", result);
        return result;
    }

    /**
     * Only batteries whose flash job ran in this try get progress: finished on success, idle on
     * failure.
     */
    private void adaptProgressBar(final BmsDualFlashResult result) {
        if (result.hasBms1BeenFlashedNow()) {
            bms1FlashProcedure.fireProgressChanged(result.bms1FlashState == BmsFlashState.NOW_FLASHED_SUCCESS ? BaseFlashProcedure.PROGRESS_FINISHED : BaseFlashProcedure.PROGRESS_IDLE);
        }
        if (result.hasBms2BeenFlashedNow()) {
            bms2FlashProcedure.fireProgressChanged(result.bms2FlashState == BmsFlashState.NOW_FLASHED_SUCCESS ? BaseFlashProcedure.PROGRESS_FINISHED : BaseFlashProcedure.PROGRESS_IDLE);
        }
    }

    /**
     * NOW_FLASHED_ERROR also comes from a failed preparation step on a battery not yet flashed, so
     * that failure is reported as a programming error too.
     */
    private void saveResultForFlashAbortInfoLog(final BmsDualFlashResult result) {
        if (result.bms1FlashState == BmsFlashState.NOW_FLASHED_ERROR) {
            bms1FlashProcedure.fireFlashError(FlashErrorType.ERROR_PROGRAMMING);
        }
        if (result.bms2FlashState == BmsFlashState.NOW_FLASHED_ERROR) {
            bms2FlashProcedure.fireFlashError(FlashErrorType.ERROR_PROGRAMMING);
        }
    }

    /**
     * Records the final per-battery outcome after all tries. A battery that needed no flashing
     * counts as FLASHED.
     */
    private void saveResultForFlashSuccessCounterLog(final BmsDualFlashResult result) {
        bms1FlashProcedure.setFlashStatisticState(result.hasBms1BeenFlashedSuccessful() ? FlashState.FLASHED : FlashState.FLASH_ERROR);
        bms2FlashProcedure.setFlashStatisticState(result.hasBms2BeenFlashedSuccessful() ? FlashState.FLASHED : FlashState.FLASH_ERROR);
    }

    /**
     * An interrupt cuts the wait short and is only logged. The interrupt flag is set again so
     * callers can still see it.
     */
    private void waitNow(final int ms) {
        LOGGER.debug("Waiting '{}' ms before preceding", ms);
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ex) {
            LOGGER.error("Sleep interrupted", ex);
            Thread.currentThread().interrupt();
        }  
    }

    /**
     * The listener goes to both per-battery procedures, so it gets progress and errors of both
     * batteries.
     */
    @Override
    public void addListener(final FlashProgressListener listener) {
        bms1FlashProcedure.addListener(listener);
        bms2FlashProcedure.addListener(listener);
    }

    @Override
    public void removeListener(final FlashProgressListener listener) {
        bms1FlashProcedure.removeListener(listener);
        bms2FlashProcedure.removeListener(listener);
    }

    private FlashStatistic getBms1FlashStatistic() {
        return bms1FlashProcedure.getFlashStatistic();
    }

    private FlashStatistic getBms2FlashStatistic() {
        return bms2FlashProcedure.getFlashStatistic();
    }

    /**
     * Per-battery state within one try: not flashed yet, successful earlier (or not needed),
     * flashed now with or without success, or failed now after an earlier success.
     */
    enum BmsFlashState {
        NOT_YET_FLASHED,
        ALREADY_FLASHED_SUCCESS,
        NOW_FLASHED_SUCCESS,
        NOW_FLASHED_ERROR,
        NOW_ERROR_BUT_ALREADY_FLASHED;

        /**
         * True unless the battery hit an error in the current try.
         */
        private boolean proceed() {
            return this == NOT_YET_FLASHED || this == ALREADY_FLASHED_SUCCESS || this == NOW_FLASHED_SUCCESS;
        }

        private boolean alreadyBeenFlashed() {
            return this == ALREADY_FLASHED_SUCCESS || this == NOW_ERROR_BUT_ALREADY_FLASHED;
        }

        /**
         * Keeps track of an earlier success, so a later failure cannot trigger a second flash of
         * that battery.
         */
        private BmsFlashState getErrorState() {
            return this == ALREADY_FLASHED_SUCCESS || this == NOW_ERROR_BUT_ALREADY_FLASHED ? NOW_ERROR_BUT_ALREADY_FLASHED : NOW_FLASHED_ERROR;
        }
    }

    /**
     * Mutable pair of per-battery states. flashEcu builds a new one for each try and then moves it
     * on with prepareNextIteration.
     */
    static class BmsDualFlashResult {

        private BmsFlashState bms1FlashState;
        private BmsFlashState bms2FlashState;

        /**
         * Any check result other than UPDATE starts as ALREADY_FLASHED_SUCCESS, so only batteries
         * that need an update are flashed and the others count as successful.
         */
        BmsDualFlashResult(final CheckResult bms1CheckResult, final CheckResult bms2CheckResult) {
            this.bms1FlashState = bms1CheckResult == CheckResult.FIRMWARE_UPDATE ? BmsFlashState.NOT_YET_FLASHED : BmsFlashState.ALREADY_FLASHED_SUCCESS;
            this.bms2FlashState = bms2CheckResult == CheckResult.FIRMWARE_UPDATE ? BmsFlashState.NOT_YET_FLASHED : BmsFlashState.ALREADY_FLASHED_SUCCESS;
        }

        BmsDualFlashResult(final BmsFlashState bms1FlashState, final BmsFlashState bms2FlashState) {
            this.bms1FlashState = bms1FlashState;
            this.bms2FlashState = bms2FlashState;
        }

        private boolean hasBms1BeenFlashedNow() {
            return bms1FlashState == BmsFlashState.NOW_FLASHED_SUCCESS || bms1FlashState == BmsFlashState.NOW_FLASHED_ERROR;
        }

        private boolean hasBms2BeenFlashedNow() {
            return bms2FlashState == BmsFlashState.NOW_FLASHED_SUCCESS || bms2FlashState == BmsFlashState.NOW_FLASHED_ERROR;
        }

        private boolean hasBms1BeenFlashedSuccessful() {
            return bms1FlashState == BmsFlashState.ALREADY_FLASHED_SUCCESS || bms1FlashState == BmsFlashState.NOW_FLASHED_SUCCESS;
        }
        private boolean hasBms2BeenFlashedSuccessful() {
            return bms2FlashState == BmsFlashState.ALREADY_FLASHED_SUCCESS || bms2FlashState == BmsFlashState.NOW_FLASHED_SUCCESS;
        }

        private boolean wasFlashingSuccessful() {
            return hasBms1BeenFlashedSuccessful() && hasBms2BeenFlashedSuccessful();
        }
        @Override
        public String toString() {
            return "bms1FlashState=" + this.bms1FlashState + ", bms2FlashState=" + this.bms2FlashState;
        }

        private void prepareNextIteration() {
            this.bms1FlashState = prepareNextIteration(this.bms1FlashState);
            this.bms2FlashState = prepareNextIteration(this.bms2FlashState);
        }

        /**
         * Every state with an earlier or current success maps to ALREADY_FLASHED_SUCCESS.
         * NOW_FLASHED_ERROR and NOT_YET_FLASHED map to NOT_YET_FLASHED, so that battery is tried
         * again.
         */
        private BmsFlashState prepareNextIteration(BmsFlashState state) {
            return state == BmsFlashState.NOW_FLASHED_SUCCESS || state == BmsFlashState.ALREADY_FLASHED_SUCCESS || state == BmsFlashState.NOW_ERROR_BUT_ALREADY_FLASHED ? BmsFlashState.ALREADY_FLASHED_SUCCESS : BmsFlashState.NOT_YET_FLASHED;
        }
    }

}
