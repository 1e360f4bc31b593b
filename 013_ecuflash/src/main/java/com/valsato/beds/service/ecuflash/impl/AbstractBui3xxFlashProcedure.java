package com.valsato.beds.service.ecuflash.impl;

import com.valsato.beds.service.configuration.impl.ContainerConfiguration;
import com.valsato.beds.service.ecu.api.Hmi;
import com.valsato.beds.service.ecuflash.api.FlashProcedure;
import com.valsato.beds.settings.SettingsProxy;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.dart2.bosch.service.nativeloader.ControlProcess;
import com.valsato.dart2.framework.util.Version;
import com.valsato.diagserver.bosch.impl.BoschServer;
import com.valsato.diagserver.bosch.reboot.EcuRebootServiceResponse;
import com.valsato.ebike.common.configuration.ComplexResponse;
import com.valsato.ebike.common.configuration.ComplexResponse.DataAccessException;
import com.valsato.ebike.common.configuration.Constants;
import com.valsato.ebike.common.configuration.EcuIdentification;
import com.valsato.ebike.common.configuration.NegativeResponse;
import com.valsato.ebike.common.util.BoschConstants;
import com.valsato.ebike.common.util.ConverterUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base for HMI flash procedures that copy firmware through the device's mass storage mode. It
 * tracks one overall progress value from 0 to 100 across all steps.
 */
public abstract class AbstractBui3xxFlashProcedure extends BaseFlashProcedure {

	private static final Logger LOGGER = LoggerFactory.getLogger(AbstractBui3xxFlashProcedure.class);

	static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();

	/** The HMI abstraction. */
	final Hmi hmi;

	final ControlProcess controlProcess;

	/**
	 * The Constant MILLISECONDS_IN_SECONDS which represents the number of milliseconds per second: 1 second = 1000
	 * milliseconds
	 */
	private static final int MILLISECONDS_IN_SECONDS = 1000;

	static final int PROGRESS_FORMAT = 8;

	static final int TIMEOUT_START_INTERNAL_PROCESS = 10;

	private final int startMassStorageTimeout;

	private final int preconditionsTimeout;

	private final int extendedSessionRetries;

	/** Delay for checking if a device is connected. */
	static final int DELAY_WAIT_FOR_DEVICE = 1000;

	/** Number of retries for establishing an extended session (BUI330). */
	private static final int BUI330_SESSION_START_RETRIES = 5;

	/** Extended BUI350 session retries. */
	private static final int BUI350_SESSION_START_RETRIES = 10;

	/** Default timeout for precondition check in s. */
	private static final int PRECONDITION_CHECK_TIMEOUT = 30;

	/** Default value for start mass storage mode timeout in seconds. */
	private static final int MASS_STORAGE_MODE_START_TIMEOUT = 60;

	/**
	 * Compared against the Flash_status parameter of the flash progress response.
	 */
	private static final String INTERNAL_PROCESS_FINISHED = "Not running";

	static final String INTERNAL_PROCESS_RUNNING = "Running";

	static final String PARAMETER_FLASH_STATUS = "Flash_status";

	private static final String PARAMETER_FLASH_PROGRESS = "Flash_progress";

	/** Display an infinite progress bar. */
	private static final int PROGRESS_MARQUEE = 101;

	boolean resetToFactoryDefault;

	/**
	 * Bundle keys are resolved on each getInfo call, not when the constants are created.
	 */
	enum Step {
		FORMAT("Flash.step.format"), COPY("Flash.step.copy"), EXTRACT("Flash.step.extract"), INSTALL_PART1(
				"Flash.step.install.one"), INSTALL_PART2(
						"Flash.step.install.two"), RECONNECT("Flash.step.reconnect");

		private final String bundleKey;

		Step(String key) {
			bundleKey = key;
		}

		public String getInfo() {
			return BUNDLE.getString(bundleKey);
		}
	}

	/**
	 * Overall progress shared by all steps. The routine wait methods and publishProgress update
	 * it.
	 */
	int progress = 0;

	AbstractBui3xxFlashProcedure(String ecuName, Hmi hmi, boolean reset, EcuIdentification ecuIdentification,
			ContainerConfiguration containerConfig) {
		super(ecuName, ecuIdentification, FlashProgressType.HMI, containerConfig);

		this.hmi = hmi;
		controlProcess = new ControlProcess();
		resetToFactoryDefault = reset;

		// Timeout settings are in seconds. Each one is used as a count of one-second polls.
		preconditionsTimeout = SettingsProxy.getInstance().getGlobalSettingsNoException()
				.getInteger("bui3xxPreconditionsTimeout", PRECONDITION_CHECK_TIMEOUT);
		LOGGER.info("Set timeout for checking preconditions to {} s", preconditionsTimeout);

		startMassStorageTimeout = SettingsProxy.getInstance().getGlobalSettingsNoException()
				.getInteger("bui3xxStartMassStorageModeTimeout", MASS_STORAGE_MODE_START_TIMEOUT);
		LOGGER.info("Set timeout for start of mass storage mode to {} s", startMassStorageTimeout);

		// Only BUI35x procedures take the retry count from settings, with a default of 10. All
		// others always use 5.
		extendedSessionRetries = (this instanceof Bui35xFlashProcedure)
				? SettingsProxy.getInstance().getGlobalSettingsNoException().getInteger("bui350ExtendedSessionRetries",
						BUI350_SESSION_START_RETRIES)
				: BUI330_SESSION_START_RETRIES;
		LOGGER.info("Set number of extended session retries to {}", extendedSessionRetries);
	}

	@Override
	public FlashProcedureResult execute(boolean forceFlash) {
		FlashProcedure.CheckResult checkResult = check();
		// Forcing or a requested factory reset only turns an equal firmware into an update.
		// Negative check results are never overridden.
		if (checkResult == CheckResult.FIRMWARE_EQUAL && (forceFlash || resetToFactoryDefault)) {
			checkResult = CheckResult.FIRMWARE_UPDATE;
		}
		FlashState flashState;
		switch (checkResult) {
			case FIRMWARE_EQUAL:
				LOGGER.info("Skip programming of '{}' because it is up to date", ecuName);
				fireProgressChanged(PROGRESS_FINISHED);
				flashState = FlashState.SKIPPED;
				break;
			case FIRMWARE_UPDATE:
				LOGGER.info("Start programming of '{}'", ecuName);
				if (flashEcu() == FlashState.FLASH_ERROR) {
					LOGGER.error("Failed to program '{}'", ecuName);
					flashState = FlashState.FLASH_ERROR;
				} else {
					flashState = FlashState.FLASHED;
				}
				break;
			// A downgrade, a missing container firmware or a mismatch always ends as FLASH_ERROR,
			// even with forceFlash.
			default:
				flashState = FlashState.FLASH_ERROR;
				break;
		}

		flashStatistic.setFlashState(flashState);
		return new FlashProcedureResult(flashState, flashStatistic);
	}

	final boolean checkProgrammingPreconditions() {
		ComplexResponse response = hmi.prepareProgramming();
		if (response.isPositive()) {
			// Up to preconditionsTimeout checks one second apart, 30 s by default. If
			// prepareProgramming is negative, no check is made and the error is fired at once.
			for (int n = 0; n < preconditionsTimeout; n++) {
				if (hmi.checkProgrammingPreconditions().isPositive()) {
					return true;
				}
				sleep(DELAY_WAIT_FOR_DEVICE);
			}
		}
		fireFlashError(FlashErrorType.PRE_CHECK_PROGRAMMING_PRECONDITIONS);
		return false;
	}

	/**
	 * Waits until a specific device is connected. If the device is not connected in the timeout time specified, this
	 * method will return false.
	 *
	 * @param device
	 *            the device
	 * @param timeout
	 *            the timeout
	 * @return true, if successful
	 */
	final boolean waitForDevice(Constants.HidDevice device, int timeout) {
		// The sleep comes before each check, so even a device that is already connected costs one
		// second.
		for (int n = 0; n < timeout; n++) {
			sleep(DELAY_WAIT_FOR_DEVICE);
			if (BoschServer.getInstance().getDevice() == device) {
				LOGGER.info("Device {} connected after {} seconds", device, n);
				return true;
			}
		}
		return false;

	}

	/**
	 * This method extracts the firmware file from the container.
	 *
	 * @return File
	 */
	final File getFirmware() {
		LOGGER.info("Extract the firmware file from container");
		String firmwareFile = cffController.getBoschContainerCommonInterface()
				.decryptFlashData(BoschConstants.SwType.SW_TYPE_CFF2_APP, componentType);

		// A blank path from decryption counts as an extraction failure.
		if (StringUtils.isBlank(firmwareFile)) {
			LOGGER.error("Error extracting firmware file from container");
			fireFlashError(FlashErrorType.PRE_CHECK_ERROR_CFF);
			return null;
		}
		return new File(firmwareFile);
	}

	/**
	 * Checks if the flash procedure was successful.
	 *
	 * @return the flash state
	 */
	final FlashState checkFlashResult() {
		ComplexResponse extSessionResponse = hmi.startExtendedSession();
		// The first attempt is followed by up to extendedSessionRetries further attempts, one
		// second apart.
		for (int n = 0; n < extendedSessionRetries && extSessionResponse.isNegative(); n++) {
			sleep(DELAY_WAIT_FOR_DEVICE);
			extSessionResponse = hmi.startExtendedSession();
		}
		if (extSessionResponse.isNegative()) {
			LOGGER.info("Start of extended session after firmware update failed");
			try {
				fireFlashError(FlashErrorType.START_EXTENDED_SESSION_FAILED,
						extSessionResponse.getNegativeResponse().getErrorCode());
			} catch (DataAccessException ex) {
				LOGGER.error("Failed to get negative response. Flash error will be fired without error code", ex);
				fireFlashError(FlashErrorType.START_EXTENDED_SESSION_FAILED);
			}
			return FlashState.FLASH_ERROR;
		}
		ComplexResponse response = hmi.readSoftwareVersion();

		try {
			Version buiVersion = response.getVersion();
			Version cffVersion = cffController.getSwVersion(componentType);
			// Success requires the version read back to equal the container's version exactly.
			if (buiVersion.compareTo(cffVersion) == 0) {
				LOGGER.info("Firmware update was successful");
				fireProgressChanged(PROGRESS_FINISHED);
				fireProgressChanged(FlashProgressType.HMI_STEP, 100, StringUtils.EMPTY);
				return FlashState.FLASHED;
			}
			LOGGER.info("Incorrect firmware version after firmware update");
			fireFlashError(FlashErrorType.POST_CHECK_SOFTWARE_VERSION);
		} catch (DataAccessException ex) {
			LOGGER.error("Reading of software version after firmware update failed", ex);
			fireFlashError(FlashErrorType.POST_CHECK_SOFTWARE_VERSION);
		}
		return FlashState.FLASH_ERROR;
	}

	/**
	 * Checks if internal routine is still running.
	 *
	 * @return true, if internal device routine is still running
	 */
	final boolean isInternalRoutineRunning() {
		return hmi.isFlashProcessRunning();
	}

	/**
	 * Copies the firmware file from the extracted container to the HMI.
	 *
	 * @param source
	 *            the source
	 * @param target
	 *            the target
	 * @param progressRange
	 *            the progress range
	 * @return true, if successful
	 */
	boolean copyFirmware(File source, File target, int progressRange) {
		// Null comes from getFirmware or startMassStorageMode, which have already fired their own
		// flash error, so none is fired here.
		if (source == null || target == null) {
			return false;
		}
		LOGGER.info("Copy firmware file from {} to {}", source, target);
		publishStepProgress(Step.COPY, 0);
		try (FileInputStream fis = new FileInputStream(source); FileOutputStream fos = new FileOutputStream(target)) {
			long fileSize = source.length();
			// Each read covers about 1/progressRange of the file and advances overall progress by
			// one point. For example, an 8,000,000 byte file with a range of 8 gives a 1,000,000
			// byte buffer, 8 reads and +8 progress. progressRange must be non-zero.
			int packetSize = ((int) fileSize) / progressRange;
			long bytesCopied = 0;
			byte[] b = new byte[packetSize];

			int r;
			while ((r = fis.read(b)) != -1) {
				fos.write(b, 0, r);
				bytesCopied += r;
				// The multiplication is done in long, so large files do not overflow before the
				// division.
				int percentageCopied = (int) (100 * bytesCopied / fileSize);
				LOGGER.info("Copy firmware file {}%", percentageCopied);
				publishProgress();
				publishStepProgress(Step.COPY, percentageCopied);
			}
			fos.flush();
			LOGGER.info("Firmware file successfully copied from {} to {}", source, target);
			return true;
		} catch (FileNotFoundException ex) {
			LOGGER.error("Error copying firmware file from {} to {}", source, target, ex);
			fireFlashError(FlashErrorType.ACCESS_DENIED_MASS_STORAGE_DEVICE);
		} catch (IOException ex) {
			LOGGER.error("Error copying firmware file from {} to {}", source, target, ex);
			fireFlashError(FlashErrorType.ERROR_COPY_FIRMWARE);
		}
		return false;

	}

	/**
	 * Formats the flash drive.
	 *
	 * @param drive
	 *            the drive
	 * @return true, if successful
	 */
	boolean formatMassStorageDrive(String drive) {
		LOGGER.info("Format the flash drive {}", drive);

		if (!controlProcess.formatDrive(drive)) {
			LOGGER.error("Format of the flash drive failed.");
			return false;
		}

		return true;
	}

	/**
	 * Start mass storage mode.
	 *
	 * @return file
	 */
	File startMassStorageMode() {
		LOGGER.info("Start mass storage mode");
		// The drive list must be taken before the device switches to mass storage mode. The new
		// drive is then the root that is absent from this snapshot.
		File[] connectedDrives = File.listRoots();
		if (connectedDrives == null) {
			LOGGER.error("Start of mass storage mode failed. Connected drives are null");
			fireFlashError(FlashErrorType.START_MASS_STORAGE_MODE_FAILED);
			return null;
		}
		ComplexResponse response = hmi.startMassStorageMode();
		try {
			// A TIMEOUT negative response is tolerated. Whether a new drive appears decides
			// success.
			if (response.isNegative() && response.getNegativeResponse() != NegativeResponse.TIMEOUT) {
				LOGGER.error("Start of mass storage mode failed");
				fireFlashError(FlashErrorType.START_MASS_STORAGE_MODE_FAILED);
				return null;
			}
		} catch (DataAccessException ex) {
			LOGGER.error("Failed to parse response", ex);
			//It can happen that there's no response.
		}
		return getMassStorageDrive(Arrays.asList(connectedDrives));
	}

	private File getMassStorageDrive(List<File> previousDrives) {
		LOGGER.info("Wait for mass storage mode");
		for (int n = 0; n < startMassStorageTimeout; n++) {
			sleep(MILLISECONDS_IN_SECONDS);
			File[] currentDrives = File.listRoots();
			if (currentDrives != null) {
				for (File drive : currentDrives) {
					// The first root not present before the switch is taken as the mass storage
					// drive. A further delay follows before it is returned.
					if (!previousDrives.contains(drive)) {
						LOGGER.info("Mass storage drive {} found", drive);
						sleep(DELAY_WAIT_FOR_DEVICE);
						return drive;
					}
				}
			}
		}
		LOGGER.info("Mass storage mode not detected");
		fireFlashError(FlashErrorType.ACCESS_DENIED_MASS_STORAGE_DEVICE);
		return null;
	}

	/**
	 * Starts a procedure that erase and formats the memory of the ECU.
	 *
	 * @return true, if successful
	 */
	boolean startEraseAndFormatMemory() {
		LOGGER.info("Start erase and format procedure");

		ComplexResponse response = hmi.startEraseAndFormatMemory();
		if (response.isNegative()) {
			LOGGER.info("Start of erase and format procedure failed");
			try {
				fireFlashError(FlashErrorType.ERROR_FACTORY_RESET, response.getNegativeResponse().getErrorCode());
			} catch (DataAccessException ex) {
				LOGGER.error("Failed to get negative response. Flash error will be fired without error code", ex);
				fireFlashError(FlashErrorType.ERROR_FACTORY_RESET);
			}
			return false;
		}
		return true;
	}

	/**
	 * Until the procedure will be started in the device, wait.
	 *
	 * @param step
	 *            the step
	 * @param progressRange
	 *            the progress range
	 * @param timeout
	 *            timeout until beginning in seconds
	 * @return true, if successful
	 */
	boolean waitForStartOfInternalRoutine(Step step, int progressRange, int timeout) {
		LOGGER.info("Wait for device internal routine to start");
		// The deadline is in wall-clock time. Each poll also sleeps one second, so fewer polls
		// than timeout seconds may fit.
		long timeoutMillis = System.currentTimeMillis() + MILLISECONDS_IN_SECONDS * timeout;
		while (System.currentTimeMillis() <= timeoutMillis) {
			sleep(MILLISECONDS_IN_SECONDS);
			ComplexResponse response = hmi.readFlashProgress();
			try {
				// Positive responses with any status other than "Running" just keep the wait
				// going. Negative ones also try to re-establish a session first.
				if (!response.isPositive() || !INTERNAL_PROCESS_RUNNING.equals(response.getParameterByName(PARAMETER_FLASH_STATUS).getValue())) {
					if (response.isNegative()) {
						handleWaitForInternalProcessNegativeResponse();
					}
					continue;
				}

				// Uses the current overall progress as the starting point for mapping the first
				// reading.
				publishProgressOfInternalRoutine(response, step, progress, progressRange);
				return true;

			} catch (DataAccessException ex) {
				LOGGER.error("Error parsing flash progress response", ex);
			}
		}
		fireFlashError(FlashErrorType.START_INTERNAL_ROUTINE_FAILED);
		LOGGER.error("Timeout of {} s reached while waiting for the start of an internal routine.", timeout);
		return false;
	}

	/**
	 * Until the required 100% of the installation procedures has been completed, wait.
	 *
	 * @param step
	 *            the step
	 * @param progressRange
	 *            the progress range
	 * @param timeout
	 *            timeout until finished in seconds
	 * @return true, if successful
	 */
	boolean waitForEndOfInternalRoutine(Step step, int progressRange, int timeout) {
		LOGGER.info("Wait for device internal routine to finish");
		// Captured once, so every reading is mapped from the routine's start. Readings do not
		// accumulate on top of each other.
		int progressStart = progress;
		int lastRoutineProgress = 0;
		long timeoutMillis = System.currentTimeMillis() + MILLISECONDS_IN_SECONDS * timeout;
		while (System.currentTimeMillis() <= timeoutMillis) {
			sleep(MILLISECONDS_IN_SECONDS);
			ComplexResponse response = hmi.readFlashProgress();
			try {
				if (response.isPositive()) {
					String state = response.getParameterByName(PARAMETER_FLASH_STATUS).getValue();
					if (INTERNAL_PROCESS_FINISHED.equals(state)) {
						// The following publish command prepares the GUI for the progress of the subsequent reconnection.
						publishStepProgress(Step.RECONNECT, PROGRESS_MARQUEE);
						return true;
					}

					int routineProgress = publishProgressOfInternalRoutine(response, step, progressStart, progressRange);
					if(routineProgress < lastRoutineProgress) {
						// When the new progress is less then the last progress the internal process has been finished before.
						return true;
					}
					lastRoutineProgress = routineProgress;
				} else if (response.isNegative()) {
					handleWaitForInternalProcessNegativeResponse();
				}
			} catch (DataAccessException ex) {
				LOGGER.error("Error parsing flash progress response", ex);
			}
		}
		fireFlashError(FlashErrorType.TIMEOUT_INTERNAL_ROUTINE);
		LOGGER.error("Timeout of {} s reached while waiting for the end of an internal routine.", timeout);
		return false;
	}

	/**
	 * Starts a session according to the connected device.
	 */
	private void handleWaitForInternalProcessNegativeResponse() {
		// Which session is restarted depends on whether the device currently reports as
		// application or as flash bootloader.
		Constants.HidDevice device = BoschServer.getInstance().getDevice();
		switch (device) {
			case BUI330_APP:
			case BUI350_APP: {
				ComplexResponse response = hmi.startExtendedSession();
				LOGGER.debug("Start extended session for {} with result {}", device, response);
				break;
			}
			case BUI330_FBL:
			case BUI350_FBL: {
				EcuRebootServiceResponse programming = hmi.startProgrammingSession(false);
				LOGGER.debug("Start programming session for {} with result {}", device, programming);
				break;
			}
			default:
				LOGGER.debug("No session start for {}", device);
		}
	}

	/**
	 * Publishes the progress read from an flash progress response when the device is executing an internal routine.
	 * @param response
	 * 		flash progress response
	 * @param step
	 * 		the current step in the execution
	 * @param progressAtRoutineStart
	 *             the initial progress
	 * @param progressRange
	 * 		percentage mapped to this step
	 * @return the current progress
	 * @throws DataAccessException by read error from the response
	 */
	private int publishProgressOfInternalRoutine(ComplexResponse response, Step step, int progressAtRoutineStart, int progressRange) throws DataAccessException {
		String percentage = response.getParameterByName(PARAMETER_FLASH_PROGRESS).getValue();
		if (ConverterUtils.isInteger(percentage)) {
			int currentProgress = Integer.parseInt(percentage);
			LOGGER.info("Progress of internal routine: {}%", currentProgress);
			// This maps the device's 0 to 100 onto this step's share of the overall progress. For
			// example, start 40, range 50 and a device reading of 60 give 40 + 60*50/100 = 70,
			// using integer division.
			progress = progressAtRoutineStart + currentProgress * progressRange / 100;
			fireProgressChanged(progress);
			// From 99 % on, the step bar switches to the infinite display (101).
			publishStepProgress(step, currentProgress >= 99 ? PROGRESS_MARQUEE : currentProgress);
			return currentProgress;
		}
		// A non-numeric reading returns 0. waitForEndOfInternalRoutine treats a drop below the
		// last value as finished, so such a reading after a positive value ends the wait with
		// success.
		return 0;
	}

	/**
	 * The progress is incremented by 1 and translated to the {@link FlashProgressListener}.
	 */
	final void publishProgress() {
		// Capped at 100, so extra increments only republish the same value.
		if (progress < 100) {
			progress++;
		}
		fireProgressChanged(progress);
	}

	/**
	 * The progress is set to the given value, if it is between 0 and 100, and published.
	 */
	final void publishProgress(int value) {
		// Out-of-range values are ignored rather than clamped, and nothing is published.
		if (value >= 0 && value <= 100) {
			progress = value;
			fireProgressChanged(progress);
		}
	}

	/**
	 * Publishes progress additionally to the progress of the whole flash process the progress of the current step is
	 * published if a value between 0 % and 100 % is passed else an infinite progress bar should be displayed.
	 *
	 * @param step
	 *            the current step
	 * @param progressOfStep
	 *            the percentage of the step
	 */
	void publishStepProgress(Step step, int progressOfStep) {
		// A progressOfStep of 101 (PROGRESS_MARQUEE) requests the infinite progress bar.
		fireProgressChanged(FlashProgressType.HMI_STEP, progressOfStep, step.getInfo());
	}
}
