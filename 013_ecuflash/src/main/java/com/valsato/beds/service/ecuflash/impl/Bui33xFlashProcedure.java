/*
 * Runs the Bui33x firmware update as one linear sequence in flashEcu, where each step runs only
 * while every earlier step has succeeded, tracked in a single proceed flag. Helpers inherited from
 * AbstractBui3xxFlashProcedure do the device work: sessions, waits for internal routines, device
 * reconnects and file copies. This class sets their order, timeouts and progress values. The
 * archive is copied as firmware.tar onto the drive the device exposes in mass storage mode. The
 * device is then expected to reconnect as the bootloader device, extract the archive and return as
 * the application device, while the functional tester present task stays suspended.
 */
package com.valsato.beds.service.ecuflash.impl;

import com.valsato.beds.service.configuration.impl.ContainerConfiguration;
import com.valsato.beds.service.ecu.api.Hmi;
import com.valsato.beds.service.ecuflash.api.FlashProcedure;
import com.valsato.dart2.framework.util.ByteArrayConverterUtil;
import com.valsato.diagserver.bosch.reboot.EcuRebootServiceResponse;
import com.valsato.ebike.common.configuration.Constants;
import com.valsato.ebike.common.configuration.EcuIdentification;
import com.valsato.ebike.gui.testinterface.TestableJOptionPane;

import java.awt.EventQueue;
import java.io.File;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * BUI330 Flash Procedure implementation.
 * <p>
 * Flash sequence:
 * <ol>
 * <li>Start programming session</li>
 * <li>Factory reset (erase internal memory), if requested</li>
 * <li>Transfer firmware archive in mass storage mode</li>
 * <li>Reconnect in bootloader mode</li>
 * <li>Wait for the internal extraction of the firmware</li>
 * <li>Reconnect in application mode</li>
 * </ol>
 */
public class Bui33xFlashProcedure extends AbstractBui3xxFlashProcedure {

    private static final Logger LOGGER = LoggerFactory.getLogger(Bui33xFlashProcedure.class);

    private static final int TIMEOUT_EJECT_MASS_STORAGE_MODE = 30;
    private static final int TIMEOUT_RECONNECT = 10;
    private static final int TIMEOUT_END_INTERNAL_PROCESS = 150;

    private static final String FIRMWARE_TARGET_FILENAME = "firmware.tar";

    /**
     * Progress values handed to copyFirmware and to both extraction waits.
     */
    private static final int PROGRESS_COPY = 40;
    private static final int PROGRESS_EXTRACT = 49;

    /**
     * Create instance of {@link #Bui33xFlashProcedure(String, Hmi, EcuIdentification, boolean, ContainerConfiguration)}
     *
     * @param hmi BUI330 HMI access
     * @param ecuIdentification ECU identification
     * @param resetToFactoryDefault reset to factory default
     * @param containerConfig flashcontainer configuration for selected ECU
     */
    Bui33xFlashProcedure(final String ecuName, final Hmi hmi, final EcuIdentification ecuIdentification,
        final boolean resetToFactoryDefault, final ContainerConfiguration containerConfig) {
        super(ecuName, hmi, resetToFactoryDefault, ecuIdentification, containerConfig);
    }

    @Override
    protected FlashProcedure.FlashState flashEcu() {
        // Suspended before the first request and resumed just before returning; no branch returns
        // early, so the resume is reached after success and after failure alike.
        hmi.stopAndSuspendFunctionalTesterPresentTask();

        publishProgress(1);

        boolean proceed = true;
        // A routine still running from an earlier run is waited out first. The result of this wait
        // is not used, so flashing continues even if it times out.
        if (isInternalRoutineRunning()) {
            waitForEndOfInternalRoutine(Step.FORMAT, 8, TIMEOUT_END_INTERNAL_PROCESS);
        }
        // Preconditions are checked only when the device identifies as an application; in any
        // other mode the run goes straight to the programming session.
        if (ecuIdentification.isApplication()) {
            proceed = checkProgrammingPreconditions();
        }
        if (proceed) {
            proceed = startProgrammingSession();
        }
        if (proceed) {
            publishProgress(2);
        }

        if (proceed && resetToFactoryDefault) {
            proceed = executeFactoryReset();
        }

        // Cleared whatever the outcome, so any later call of flashEcu on this instance skips the
        // factory reset.
        resetToFactoryDefault = false;
        if (proceed) {
            publishProgress(10);
        }
        if (proceed) {
            proceed = transferFirmwareInMassStorageMode();
            // After a failed transfer the device's flash progress is read once more; the response
            // is not used here.
            if (!proceed) {
                hmi.readFlashProgress();
            }
        }
        if (proceed) {
            proceed = waitForBootloaderMode();
        }

        if (proceed) {
            // Extraction must start within TIMEOUT_RECONNECT and end within
            // TIMEOUT_END_INTERNAL_PROCESS, both reported under PROGRESS_EXTRACT.
            proceed = waitForStartOfInternalRoutine(Step.EXTRACT, PROGRESS_EXTRACT, TIMEOUT_RECONNECT);
        }
        if (proceed) {
            proceed = waitForEndOfInternalRoutine(Step.EXTRACT, PROGRESS_EXTRACT, TIMEOUT_END_INTERNAL_PROCESS);
        }

        if (proceed) {
            proceed = waitForApplicationMode();
            if (!proceed) {
                hmi.readFlashProgress();
            }
        }

        hmi.resumeFunctionalTesterPresentTask();

        // Only a run in which every step succeeded reaches checkFlashResult; any other run returns
        // FLASH_ERROR.
        return proceed ? checkFlashResult() : FlashProcedure.FlashState.FLASH_ERROR;
    }

    /**
     * Erases and formats memory, waits for that routine to end (progress 8), then waits for the
     * bootloader reconnect. The first failing step ends the reset with false.
     */
    private boolean executeFactoryReset() {
        if (!startEraseAndFormatMemory()) {
            return false;
        }

        if (!waitForEndOfInternalRoutine(Step.FORMAT, 8, TIMEOUT_END_INTERNAL_PROCESS)) {
            return false;
        }

        return waitForBootloaderMode();
    }

    private boolean transferFirmwareInMassStorageMode() {
        boolean result = false;

        // Autoplay is disabled while the drive is in use and restored from the returned value
        // afterwards, even when no drive appeared.
        final String autoplay = controlProcess.disableAutoPlay();
        final File drive = startMassStorageMode();
        if (null != drive) {
            // The drive is formatted before the copy; the outcome of the format is not checked.
            formatMassStorageDrive(drive.getAbsolutePath());

            final File source = getFirmware();
            final File target = new File(drive.getAbsolutePath() + FIRMWARE_TARGET_FILENAME);
            result = copyFirmware(source, target, PROGRESS_COPY);

            // exitMassStorageMode always returns true, so result stays the copy result; for
            // example, a failed copy still gives false after a successful eject.
            result &= exitMassStorageMode(drive.getAbsolutePath());
        }
        controlProcess.enableAutoPlay(autoplay);

        return result;
    }

    private boolean startProgrammingSession() {
        LOGGER.info("Start programming session");
        // On a negative response, the response PDU is converted to a hex string and attached to
        // the flash error.
        final EcuRebootServiceResponse response = hmi.startProgrammingSession(true);
        if (!response.isPositive()) {
            LOGGER.info("Start of programming session failed");
            fireFlashError(FlashErrorType.START_PROGRAMMING_SESSION_FAILED,
                ByteArrayConverterUtil.byteArrayToHexString(response.getResponsePdu()));
            return false;
        }
        return true;
    }

    /**
     * Ejects the drive through controlProcess and reports success without looking at the eject
     * outcome.
     */
    private boolean exitMassStorageMode(final String drive) {
        LOGGER.info("Loading control process for removing the usb drive");
        controlProcess.ejectDrive(drive);
        return true;
    }

    private boolean waitForApplicationMode() {
        LOGGER.info("Wait for reconnect in application mode");
        if (waitForDevice(Constants.HidDevice.BUI330_APP, TIMEOUT_RECONNECT)) {
            return true;
        } else {
            LOGGER.error("Reconnect in application mode failed");
            fireFlashError(FlashErrorType.ERROR_REBOOT_APPLICATION);
            return false;
        }
    }

    /**
     * Waits one period of TIMEOUT_EJECT_MASS_STORAGE_MODE (30) for the bootloader device. If it
     * does not appear, a warning asks the user to eject by hand, and a second period follows. Only
     * then is ERROR_REBOOT_BOOTLOADER fired.
     */
    private boolean waitForBootloaderMode() {
        LOGGER.info("Wait for reconnect in bootloader mode");
        if (waitForDevice(Constants.HidDevice.BUI330_FBL, TIMEOUT_EJECT_MASS_STORAGE_MODE)) {
            return true;
        }
        // could not reconnect, display dialog for manual eject
        try {
            // invokeAndWait shows the dialog on the event dispatch thread and blocks this thread
            // until the dialog closes, so the second wait starts only after the user has answered.
            EventQueue.invokeAndWait(() -> {
                final String title = BUNDLE.getString("EBikeFlashProgressBar.this.title");
                final String text = BUNDLE.getString("Bui330MassStorageModeEject.Message.1") + System.lineSeparator()
                    + BUNDLE.getString("Bui330MassStorageModeEject.Message.2");
                TestableJOptionPane.showMessageDialog(text, title, JOptionPane.WARNING_MESSAGE);
            });
        } catch (final InvocationTargetException ex) {
            LOGGER.error("Error displaying eject warning dialog", ex);
        } catch (final InterruptedException in) {
            LOGGER.error("Error displaying eject warning dialog", in);
            // Restores the interrupt flag that catching InterruptedException cleared; the second
            // wait still runs.
            Thread.currentThread().interrupt();
        }
        // wait again while user ejects BUI330
        if (waitForDevice(Constants.HidDevice.BUI330_FBL, TIMEOUT_EJECT_MASS_STORAGE_MODE)) {
            return true;
        }
        LOGGER.error("Reconnect in bootloader mode failed");
        fireFlashError(FlashErrorType.ERROR_REBOOT_BOOTLOADER);
        return false;
    }
}
