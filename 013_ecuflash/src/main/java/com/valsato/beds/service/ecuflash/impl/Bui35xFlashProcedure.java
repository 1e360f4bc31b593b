/*
 * Runs the Bui35x firmware update in flashEcu as a chain of steps guarded by one proceed flag,
 * using helpers from AbstractBui3xxFlashProcedure for copying, device waits and internal routine
 * waits. The firmware is copied to the device's mass storage drive while a timer keeps sending
 * tester present. The drive is then ejected, and mass storage mode is left through a new
 * programming session. The device reconnects once in application mode and once in recovery mode,
 * in an order set by its starting mode, with extraction between the two reconnects. Installation
 * and a final application reconnect follow. Timeouts are read from global settings once, in the
 * constructor.
 */
package com.valsato.beds.service.ecuflash.impl;

import com.valsato.beds.service.configuration.impl.ContainerConfiguration;
import com.valsato.beds.service.ecu.api.Hmi;
import com.valsato.beds.service.ecu.impl.hmi.Bui35xImpl;
import com.valsato.beds.service.ecuflash.api.FlashProcedure;
import com.valsato.beds.settings.SettingsProxy;
import com.valsato.dart2.framework.util.benchmark.Stopwatch;
import com.valsato.ebike.common.configuration.ComplexResponse;
import com.valsato.ebike.common.configuration.Constants;
import com.valsato.ebike.common.configuration.EcuIdentification;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * BUI350 Flash Procedure implementation.
 * <p>
 * Flash sequence:
 * <ol>
 * <li>Start programming session</li>
 * <li>Transfer firmware archive in mass storage mode</li>
 * <li>Reconnect (application or recovery mode)</li>
 * <li>Wait for the internal extraction of the firmware</li>
 * <li>Reconnect (recovery or application mode)</li>
 * <li>Wait for the recovery routine to run</li>
 * <li>Wait for the end of the installation</li>
 * <li>Reconnect in application mode</li>
 * </ol>
 */
public class Bui35xFlashProcedure extends AbstractBui3xxFlashProcedure {

    private static final Logger LOGGER = LoggerFactory.getLogger(Bui35xFlashProcedure.class);

    /**
     * Device-specific interface taken from hmi at construction; used for sessions, tester present,
     * leaving mass storage mode and reading flash progress.
     */
    private final Bui35xImpl bui350;

    /**
     * Number of one-second polls after which waitForRecoveryRoutine counts INSTALL_PART1 as 100
     * percent and stops publishing general progress.
     */
    private static final int EXPECTED_TIME_TO_START_RECOVERY_MODE = 60;

    private static final int EXIT_MASS_STORAGE_MODE_DELAY = 2000;

    private static final int TESTER_PRESENT_INTERVAL = 2000;

    private static final int START_SESSION_RETRY_DELAY = 1000;

    private static final int CONNECT_RECOVERY_MODE_TIMEOUT = 120;
    private static final int START_RECOVERY_MODE_TIMEOUT = 120;
    private static final int CONNECT_APPLICATION_TIMEOUT = 120;
    private static final int START_SESSION_TIMEOUT = 10;
    private static final int EJECT_DRIVE_TIMEOUT = 60;

    /**
     * startSessionTimeout is used as a count of attempts and ejectDriveTimeout as seconds;
     * startRecoveryModeTimeout is the number of one-second polls, and the other two go to
     * waitForDevice.
     */
    private final int connectRecoveryModeTimeout;
    private final int startRecoveryModeTimeout;
    private final int applicationReconnectTimeout;
    private final int startSessionTimeout;
    private final int ejectDriveTimeout;

    private static final int TIMEOUT_END_INTERNAL_PROCESS = 360;
    private static final int PROGRESS_COPY = 15;
    private static final int PROGRESS_EXTRACT = 35;
    private static final int PROGRESS_INSTALL_PART_ONE = 15;
    private static final int PROGRESS_INSTALL_PART_TWO = 24;

    /**
     * Create instance of {@link #Bui35xFlashProcedure(String, Hmi, EcuIdentification, boolean, ContainerConfiguration)}
     *
     * @param ecuName selected ECU for flashing
     * @param hmi BUI350 HMI access
     * @param ecuIdentification ECU identification
     * @param reset reset to factory default
     * @param containerConfig container configuration for selected ECU
     */
    Bui35xFlashProcedure(final String ecuName, final Hmi hmi, final EcuIdentification ecuIdentification,
        final boolean reset, final ContainerConfiguration containerConfig) {
        super(ecuName, hmi, reset, ecuIdentification, containerConfig);
        this.bui350 = hmi.getBui350();
        // Each value is read under its own settings key, with the matching constant passed as the
        // default.
        connectRecoveryModeTimeout = SettingsProxy.getInstance().getGlobalSettingsNoException()
            .getInteger("bui350ConnectRecoveryModeTimeout", CONNECT_RECOVERY_MODE_TIMEOUT);
        startRecoveryModeTimeout = SettingsProxy.getInstance().getGlobalSettingsNoException()
            .getInteger("bui350StartRecoveryModeTimeout", START_RECOVERY_MODE_TIMEOUT);
        applicationReconnectTimeout = SettingsProxy.getInstance().getGlobalSettingsNoException()
            .getInteger("bui350ApplicationReconnectTimeout", CONNECT_APPLICATION_TIMEOUT);
        startSessionTimeout = SettingsProxy.getInstance().getGlobalSettingsNoException()
            .getInteger("bui350FlashSessionTimeout", START_SESSION_TIMEOUT);
        ejectDriveTimeout = SettingsProxy.getInstance().getGlobalSettingsNoException()
            .getInteger("bui350ejectDriveTimeout", EJECT_DRIVE_TIMEOUT);
    }

    @Override
    protected FlashProcedure.FlashState flashEcu() {
        publishProgress(1);

        // The firmware file is resolved first. A null file only fails the run inside
        // transferFirmwareInMassStorageMode, after the programming session has started.
        final File source = getFirmware();

        hmi.stopAndSuspendFunctionalTesterPresentTask();

        if (isInternalRoutineRunning()) {
            waitForEndOfInternalRoutine(Step.FORMAT, 8, TIMEOUT_END_INTERNAL_PROCESS);
        }
        publishProgress(2);

        // A device already in bootloader mode skips checkProgrammingPreconditions and starts with
        // proceed true.
        boolean proceed = ecuIdentification.isBootLoader() || checkProgrammingPreconditions();

        // Progress 5 and 10 are published even when an earlier step failed.
        publishProgress(5);

        if (proceed) {
            proceed = startProgrammingSession();
        }

        publishProgress(10);

        if (proceed) {
            proceed = transferFirmwareInMassStorageMode(source);
            if (!proceed) {
                bui350.readFlashProgress();
            }
        }
        if (proceed) {
            // The first reconnect is in the device's starting mode and the second, after
            // extraction, in the other mode. For example, an application device goes application,
            // extract, recovery, install, application, while any other device goes recovery,
            // extract, application, install, application.
            proceed = ecuIdentification.isApplication() ? waitForApplicationMode() : waitForRecoveryMode();
        }
        if (proceed) {
            proceed = waitForStartOfInternalRoutine(Step.EXTRACT, PROGRESS_EXTRACT, 10);
        }
        if (proceed) {
            proceed = waitForEndOfInternalRoutine(Step.EXTRACT, PROGRESS_EXTRACT, TIMEOUT_END_INTERNAL_PROCESS);
        }

        if (proceed) {
            publishProgress(60);
            proceed = ecuIdentification.isApplication() ? waitForRecoveryMode() : waitForApplicationMode();
        }
        if (proceed) {
            // Polls until the device reports the flash status Running. Unlike the other waits, a
            // timeout here returns false without firing a flash error, so flashEcu returns
            // FLASH_ERROR with no specific error type.
            proceed = waitForRecoveryRoutine();
        }
        if (proceed) {
            proceed = waitForEndOfInternalRoutine(Step.INSTALL_PART2, PROGRESS_INSTALL_PART_TWO,
                TIMEOUT_END_INTERNAL_PROCESS);
        }

        if (proceed) {
            proceed = waitForApplicationMode();
            if (!proceed) {
                bui350.readFlashProgress();
            }
        }

        // Resumed on every path, since flashEcu has no early return.
        hmi.resumeFunctionalTesterPresentTask();

        return proceed ? checkFlashResult() : FlashProcedure.FlashState.FLASH_ERROR;
    }

    private boolean transferFirmwareInMassStorageMode(final File source) {
        boolean result;
        final String autoplay = controlProcess.disableAutoPlay();
        final File drive = startMassStorageMode();

        if (null != source && null != drive) {

            final Timer testerPresentTimer = new Timer();
            // Sends tester present every 2000 ms, the first after 2000 ms, on the timer's own
            // thread, so the diagnostic session is kept alive during a long copy. The timer is
            // cancelled right after the copy.
            testerPresentTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    bui350.sendTesterPresent();
                }
            }, TESTER_PRESENT_INTERVAL, TESTER_PRESENT_INTERVAL);

            // The target name is the source name with the first "decrypted" removed, e.g.
            // fw_decrypted.tar becomes fw_.tar. replaceFirst reads its argument as a regex, which
            // for this literal matches the plain text.
            final File target = new File(drive.getAbsolutePath() + source.getName().replaceFirst("decrypted", ""));
            result = copyFirmware(source, target, PROGRESS_COPY);

            testerPresentTimer.cancel();
            boolean isDriveEjected;
            String driveLetter = drive.getAbsolutePath();

            // Ejection is retried without pause until it succeeds or ejectDriveTimeout seconds
            // have passed. The body runs at least once, and the eject outcome does not enter
            // result.
            Stopwatch watch = new Stopwatch();
            watch.start();
            do {
                isDriveEjected = controlProcess.ejectDrive(driveLetter);
                LOGGER.info("EjectDrive '{}' = {}", driveLetter, isDriveEjected);
            } while (watch.getSecondsElapsed() < ejectDriveTimeout && !isDriveEjected);
            watch.stop();

            // A failed exit makes the whole transfer fail, even after a good copy.
            result &= exitMassStorageMode();
        } else {
            result = false;
        }

        // Autoplay is restored on both branches, including when no drive or no firmware was found.
        controlProcess.enableAutoPlay(autoplay);

        return result;
    }

    private boolean exitMassStorageMode() {
        // The exit request is sent only after a new programming session has started. After a
        // positive exit the thread sleeps 2000 ms before the next step.
        if (startProgrammingSession() && bui350.exitMassStorageMode().isPositive()) {
            sleep(EXIT_MASS_STORAGE_MODE_DELAY);
            return true;
        }
        LOGGER.error("Exit of mass storage mode failed");
        fireFlashError(FlashErrorType.EXIT_MASS_STORAGE_MODE_FAILED);
        return false;
    }

    private boolean startProgrammingSession() {
        LOGGER.info("Start programming session");
        // Up to startSessionTimeout attempts, with 1000 ms after each failure, so the default of
        // 10 gives about 10 s. A setting of 0 or less fails at once without any request.
        for (int n = 0; n < startSessionTimeout; n++) {
            if (bui350.startProgrammingSession(false).isPositive()) {
                return true;
            }
            sleep(START_SESSION_RETRY_DELAY);
        }
        LOGGER.error("Start of programming session failed");
        fireFlashError(FlashErrorType.START_PROGRAMMING_SESSION_FAILED);
        return false;
    }

    /**
     * Same retry pattern as startProgrammingSession; a failure is reported under the same
     * START_PROGRAMMING_SESSION_FAILED type.
     */
    private boolean startExtendedSession() {
        LOGGER.info("Start extended session");
        for (int n = 0; n < startSessionTimeout; n++) {
            if (bui350.startExtendedSession().isPositive()) {
                return true;
            }
            sleep(START_SESSION_RETRY_DELAY);
        }
        LOGGER.error("Start of extended session failed");
        fireFlashError(FlashErrorType.START_PROGRAMMING_SESSION_FAILED);
        return false;
    }

    private boolean waitForApplicationMode() {
        LOGGER.info("Wait for reconnect in application mode");
        // The extended session is attempted only once the device is found. Either failure is
        // reported as ERROR_REBOOT_APPLICATION; if startExtendedSession was the one that failed,
        // its own error has already been fired before this one.
        if (waitForDevice(Constants.HidDevice.BUI350_APP, applicationReconnectTimeout) && startExtendedSession()) {
            return true;
        }
        LOGGER.error("Reconnect in application mode failed");
        fireFlashError(FlashErrorType.ERROR_REBOOT_APPLICATION);
        return false;
    }

    private boolean waitForRecoveryMode() {
        LOGGER.info("Wait for reconnect in recovery mode");
        // Same pattern as waitForApplicationMode, but failures are reported as
        // ERROR_CONNECT_RECOVERY_MODE.
        if (waitForDevice(Constants.HidDevice.BUI350_FBL, connectRecoveryModeTimeout) && startExtendedSession()) {
            return true;
        }
        LOGGER.error("Reconnect in recovery mode failed");
        fireFlashError(FlashErrorType.ERROR_CONNECT_RECOVERY_MODE);
        return false;
    }

    private boolean waitForRecoveryRoutine() {
        LOGGER.info("Wait for the recovery mode to start");
        final int progressStep = 4;
        for (int n = 0; n < startRecoveryModeTimeout; n++) {
            // General progress is published at n = 0, 4, ..., 60, sixteen times in all. Step
            // progress is n * 100 / 60, e.g. 50 at n = 30 and 100 at n = 60, and it keeps rising
            // after that, e.g. 198 at n = 119.
            if (n <= EXPECTED_TIME_TO_START_RECOVERY_MODE && n % progressStep == 0) {
                publishProgress();
            }
            publishStepProgress(Step.INSTALL_PART1, n * 100 / EXPECTED_TIME_TO_START_RECOVERY_MODE);

            ComplexResponse response = bui350.readFlashProgress();
            try {
                // StringUtils.equals is null-safe, so a missing value counts as not running. A
                // DataAccessException is logged and polling continues.
                String state = response.getParameterByName("Flash_status").getValue();
                if (StringUtils.equals(state, "Running")) {
                    return true;
                }
            } catch (ComplexResponse.DataAccessException ex) {
                LOGGER.error("Error receiving flash progress response", ex);
            }
            // One poll per second, so the loop lasts about startRecoveryModeTimeout seconds plus
            // the request times.
            sleep(1000);
        }
        return false;
    }
}
