/*
 * Flashes an HMI device from an unpacked firmware container by driving an external MfgTool script
 * and then waiting for the device to come back in application mode. A full run starts in execute,
 * which uses the base class check() to decide whether to flash, picks an update or erase-all
 * script for flashEcu, and afterwards flashes a splash screen if the container has one. flashMaps
 * is a separate entry point: it loads a dedicated map-update container, copies the given map files
 * next to the unpacked data, and records them in mapsInfoHashMap. While that field is non-empty,
 * flashEcu takes its map-only branch and the MfgTool run uses the shorter restart wait, so the
 * field is cleared on every exit from flashMaps. The helpers return lists of strings whose markers
 * "NEGATIVE", "TIMEOUT" or "POSITIVE" the callers test to decide the flash state and which error
 * event to fire.
 */
package com.valsato.beds.service.ecuflash.impl;

import com.valsato.beds.service.configuration.impl.ContainerConfiguration;
import com.valsato.beds.service.ecuflash.api.FlashProcedure;
import com.valsato.beds.service.ecuflash.impl.exception.VersionCheckFailedException;
import com.valsato.dart2.bosch.service.nativeloader.ControlProcess;
import com.valsato.dart2.framework.plugins.exceptions.ConfigurationNotFoundException;
import com.valsato.ebike.common.configuration.ComplexResponse;
import com.valsato.ebike.common.configuration.Constants;
import com.valsato.ebike.common.configuration.EcuIdentification;
import com.valsato.ebike.common.configuration.HmiIdentification;
import com.valsato.ebike.common.util.BoschConstants;
import com.mfgtool.MfgLibError;
import com.mfgtool.MfgToolLibCtrl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.compress.utils.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Flash procedure implementation for ebike BUI270 (Nyon).
 */
public class Bui270FlashProcedure extends BaseFlashProcedure {

    private static final Logger LOGGER = LoggerFactory.getLogger(Bui270FlashProcedure.class);
    /**
     * Maps a map name to a file path, and after copying to the bare file name; it is only filled
     * during flashMaps and selects the map-only paths in flashEcu and flashStartWithMfgTool.
     */
    private Map<String, String> mapsInfoHashMap = new HashMap<>();
    /**
     * When set, an equal firmware is still flashed, and the erase-all script is used instead of
     * the full update script.
     */
    private final boolean resetToFactoryDefault;
    /**
     * Stays empty if the constructor cannot resolve the working directory.
     */
    String mapUpdateCff = "";
    /**
     * These four fields are package-private and non-final so a subclass constructor can replace
     * the map parameter type, the MfgTool list name and the splash screen parameter.
     */
    String mapParam = "bui270-map";
    String uclList = "i.MX6Solo-eBike-NAND";
    String splashScreenParameter = "bui270-splash-screen";

    /**
     *  Constructs a flash procedure for a Nyon/Kiox HMI device.
     * @param ecuName
     * @param ecuIdentification  holds related ECU info as read from the ECU
     * @param reset
     * @param containerConfig holds info that are configured by user
     */
    Bui270FlashProcedure(String ecuName, EcuIdentification ecuIdentification, boolean reset, ContainerConfiguration containerConfig) {
        super(ecuName, ecuIdentification, FlashProgressType.HMI, containerConfig);
        resetToFactoryDefault = reset;
        try {
            // The canonical path of an empty File is the process working directory, so the map
            // container is expected to sit there.
            String workingDir = new File("").getCanonicalPath();
            mapUpdateCff = workingDir + File.separator + "Map_update_FS.cff2";
        } catch (IOException ex) {
            // The failure is only logged and construction continues with an empty container path.
            LOGGER.warn("Cannot determine working directory", ex);
        }
    }
    
    @Override
    void logEcuFirmwareState() {
        // Only an HMI identification carries both the frontend and backend versions; for other
        // identifications nothing is logged.
        if (ecuIdentification instanceof HmiIdentification) {
            HmiIdentification hmiIdentification = (HmiIdentification) ecuIdentification;

            LOGGER.debug("Check whether programming of Nyon with firmware state frontend='{}' backend='{}' can be skipped.",
                    hmiIdentification.getFrontendSwVersion(), hmiIdentification.getSwVersion());
        }
    }

    @Override
    SwMinRequiredVersionCheckResult compareEcuFirmwareVersionWithMinRequiredVersionFromContainerTry()
            throws ComplexResponse.DataAccessException, IOException, NumberFormatException, VersionCheckFailedException {
        // Frontend and backend are each compared against the container minimum, and the two
        // results are merged.
        if (ecuIdentification instanceof HmiIdentification) {
            return combineMinRequiredVersionCheckResults(
                    compareEcuFirmwareVersionWithMinRequiredVersionFromContainer(BoschConstants.SwType.SW_TYPE_CFF2_APP_FRONTEND,
                            ((HmiIdentification) ecuIdentification).getFrontendSwVersionResponse().getVersion()),
                    compareEcuFirmwareVersionWithMinRequiredVersionFromContainer(BoschConstants.SwType.SW_TYPE_CFF2_APP_BACKEND,
                            ecuIdentification.getSwVersionResponse().getVersion()));
        } else {
            // Without HMI identification the minimum check is reported as not run rather than
            // failing.
            return SwMinRequiredVersionCheckResult.CHECK_NOT_EXECUTED;
        }
    }

    /**
     * Merges by precedence: not-executed beats must-update, which beats fulfills; e.g. (FULFILLS,
     * MUST_BE_UPDATED) gives MUST_BE_UPDATED, while (MUST_BE_UPDATED, CHECK_NOT_EXECUTED) gives
     * CHECK_NOT_EXECUTED.
     */
    private SwMinRequiredVersionCheckResult combineMinRequiredVersionCheckResults(
            SwMinRequiredVersionCheckResult result1, SwMinRequiredVersionCheckResult result2) {
        if (result1 == SwMinRequiredVersionCheckResult.CHECK_NOT_EXECUTED
                || result2 == SwMinRequiredVersionCheckResult.CHECK_NOT_EXECUTED) {
            return SwMinRequiredVersionCheckResult.CHECK_NOT_EXECUTED;
        }

        if (result1 == SwMinRequiredVersionCheckResult.ECU_MUST_BE_UPDATED
                || result2 == SwMinRequiredVersionCheckResult.ECU_MUST_BE_UPDATED) {
            return SwMinRequiredVersionCheckResult.ECU_MUST_BE_UPDATED;
        }

        return SwMinRequiredVersionCheckResult.ECU_FULFILLS_MINIMUM;
    }

    @Override
    boolean areEcuAndContainerFirmwareVersionEquivalentTry() throws ComplexResponse.DataAccessException, IOException, VersionCheckFailedException {
        // Firmware counts as equivalent only when both frontend and backend match the container.
        if (ecuIdentification instanceof HmiIdentification) {
            return combineVersionCheckResults(
                    areEcuAndContainerFirmwareVersionEquivalent(BoschConstants.SwType.SW_TYPE_CFF2_APP_FRONTEND,
                            ((HmiIdentification) ecuIdentification).getFrontendSwVersionResponse().getVersion()),
                    areEcuAndContainerFirmwareVersionEquivalent(BoschConstants.SwType.SW_TYPE_CFF2_APP_BACKEND,
                            ecuIdentification.getSwVersionResponse().getVersion()));
        }

        // Unlike the minimum-version check, a missing HMI identification is an error here, not a
        // neutral result.
        throw new VersionCheckFailedException("Nyon firmware versions should be checked, but no HMI identification object is provided!");
    }

    private boolean combineVersionCheckResults(boolean result1, boolean result2) {
        return result1 && result2;
    }

    @Override
    public FlashProcedureResult execute(boolean forceFlash) {
        FlashProcedure.FlashState flashState = FlashProcedure.FlashState.FLASH_ERROR;

        FlashProcedure.CheckResult checkResult = this.check();
        if (checkResult == FlashProcedure.CheckResult.FIRMWARE_EQUAL && (forceFlash || resetToFactoryDefault)) {
            // If flashing is forced or reset to factory default was requested, then this component is flashed
            // also if its firmware version is equal to container version
            checkResult = FlashProcedure.CheckResult.FIRMWARE_UPDATE;
        }

        try {
            // Any check result other than equal or update leaves flashState at FLASH_ERROR, so the
            // splash and completion steps below are skipped.
            if (checkResult == FlashProcedure.CheckResult.FIRMWARE_EQUAL) {
                //Nothing to Flash. Set to 100% completed.
                fireProgressChanged(PROGRESS_FINISHED);
                flashState = FlashProcedure.FlashState.SKIPPED;
            } else if (checkResult == FlashProcedure.CheckResult.FIRMWARE_UPDATE) {
                if (resetToFactoryDefault) {
                    //Emptying the userspace of BUI
                    flashState = flashEcu("ucl2_update_erase_all.xml");
                } else {
                    flashState = flashEcu("ucl2_update_full.xml");
                }
            }

            // A skipped main flash still reaches this step, so a splash screen present in the
            // container is flashed even when the firmware was already equal.
            if (flashState != FlashProcedure.FlashState.FLASH_ERROR) {
                final String parId = containerConfig.getConfiguredParId();
                boolean splashScreenPresent = cffController.getBoschContainerCommonInterface().isSplashScreenPresent(componentType, parId);

                if (splashScreenPresent) {
                    // The splash result replaces the main result, so a splash failure turns the
                    // whole run into FLASH_ERROR.
                    flashState = flashSplashScreen(this.splashScreenParameter);
                }
            }

            if (flashState != FlashProcedure.FlashState.FLASH_ERROR) {
                //Full flash process is completed. Programming is done.
                fireProgressChanged(PROGRESS_FINISHED);

                //Full set to completed. Nothing more to do.
                fireProgressChanged(BaseFlashProcedure.FlashProgressType.HMI_STEP, 100, "");
            }
        } catch (ConfigurationNotFoundException e) {
            // flashState keeps its last value, which is FLASH_ERROR when the exception comes from
            // flashEcu.
            LOGGER.error("Internal settings file is missing : Error -> ", e);
            fireFlashError(FlashErrorType.ERROR_PROGRAMMING);
        }
        // The statistic records the final state whatever path was taken.
        flashStatistic.setFlashState(flashState);
        return new FlashProcedureResult(flashState, flashStatistic);
    }

    private FlashProcedure.FlashState flashEcu(String flashScript) throws ConfigurationNotFoundException {
        LOGGER.info("Flash process started for BUI270");

        //Initial value which will keep updating
        fireProgressChanged(0);
        fireProgressChanged(BaseFlashProcedure.FlashProgressType.HMI_STEP, 0);

        // Parsing process
        LOGGER.info("Processing all flash data..");
        String uclFilePath;

        // The map-only branch prepares only frontend flash data and rewrites the script for the
        // copied maps; the full branch prepares frontend and backend data, every map ID's
        // parameter data, and checks that the script exists.
        if (this.mapsInfoHashMap != null && !this.mapsInfoHashMap.isEmpty()) {
            fireProgressChanged(BaseFlashProcedure.FlashProgressType.HMI_STEP, 2,
                    "Preparing flash data " + BoschConstants.SwType.SW_TYPE_CFF2_APP_FRONTEND + " ...");
            boolean processFlashData = cffController.getBoschContainerCommonInterface().processCffFlashData(BoschConstants.SwType.SW_TYPE_CFF2_APP_FRONTEND, componentType);
            if (!processFlashData) {
                LOGGER.error("Error processing map flash data for {} with sw type {}", ecuName, BoschConstants.SwType.SW_TYPE_CFF2_APP_FRONTEND);
                fireFlashError(FlashErrorType.FLASH_DATA_CORRUPT);
                return FlashProcedure.FlashState.FLASH_ERROR;
            }
            uclFilePath = cffController.getZipPath() + File.separator + flashScript;
            // parse ucl to check which files should be flashed
            uclFilePath = UtilUclParser.parseUclForMapsOnly(uclFilePath, mapsInfoHashMap);
        } else {
            fireProgressChanged(BaseFlashProcedure.FlashProgressType.HMI_STEP, 2,
                    "Preparing flash data " + BoschConstants.SwType.SW_TYPE_CFF2_APP_FRONTEND + " ...");
            boolean processFlashData = cffController.getBoschContainerCommonInterface().processCffFlashData(BoschConstants.SwType.SW_TYPE_CFF2_APP_FRONTEND, componentType);

            if (!processFlashData) {
                LOGGER.error("Error processing flash data for {} with sw type {}", ecuName, BoschConstants.SwType.SW_TYPE_CFF2_APP_FRONTEND);
                fireFlashError(FlashErrorType.FLASH_DATA_CORRUPT);
                return FlashProcedure.FlashState.FLASH_ERROR;
            }

            fireProgressChanged(BaseFlashProcedure.FlashProgressType.HMI_STEP, 2,
                    "Preparing flash data " + BoschConstants.SwType.SW_TYPE_CFF2_APP_BACKEND + " ...");
            processFlashData = cffController.getBoschContainerCommonInterface().processCffFlashData(BoschConstants.SwType.SW_TYPE_CFF2_APP_BACKEND, componentType);

            if (!processFlashData) {
                LOGGER.error("Error processing flash data for {} with sw type {}", ecuName, BoschConstants.SwType.SW_TYPE_CFF2_APP_BACKEND);
                fireFlashError(FlashErrorType.FLASH_DATA_CORRUPT);
                return FlashProcedure.FlashState.FLASH_ERROR;
            }

            //Get the map IDs from the container
            for (String id : cffController.getBoschContainerCommonInterface().getMapIds()) {
                fireProgressChanged(BaseFlashProcedure.FlashProgressType.HMI_STEP, 3,
                        "Preparing parameter data " + mapParam + " " + id + " ...");
                boolean processParaData = cffController.getBoschContainerCommonInterface().processCffParaData(mapParam, "STANDARD", id);

                if (!processParaData) {
                    LOGGER.error("Error processing parameter data for type {} with variant {} and ID {}",
                            mapParam, "STANDARD", id);
                    fireFlashError(FlashErrorType.FLASH_DATA_CORRUPT);
                    return FlashProcedure.FlashState.FLASH_ERROR;
                }
            }

            uclFilePath = cffController.getZipPath() + File.separator + flashScript;
            if (!new File(uclFilePath).exists()) {
                LOGGER.error("MfgTool script {} misssing in container.", flashScript);

                // A missing erase-all script gets its own error type so a failed factory reset can
                // be told apart from corrupt data.
                if (StringUtils.equals(flashScript, "ucl2_update_erase_all.xml")) {
                    fireFlashError(FlashErrorType.NYON_RESET_SCRIPT_MISSING);                    
                } else {
                    fireFlashError(FlashErrorType.FLASH_DATA_CORRUPT);
                }
                
                return FlashProcedure.FlashState.FLASH_ERROR;
            }
        }

        // Stays true when the device is not in one of the two application modes, so the
        // programming-session switch is skipped and MfgTool starts directly.
        boolean success = true;
        final Constants.HidDevice device = diagServer.getDevice();

        if (device == Constants.HidDevice.BUI270_APP || device == Constants.HidDevice.BUI275_APP) {
            // Switch to programming session
            fireProgressChanged(BaseFlashProcedure.FlashProgressType.HMI_STEP, 95,
                    "Jumping to programming session");
            // The reply is treated as failed if it contains "NEGATIVE" anywhere.
            success = !comWrapper.startProgrammingSession(ecuName, 3).contains("NEGATIVE");
            // Pauses 20 seconds after the session request before the MfgTool run starts.
            sleep(20000);
        }

        List<String> flashInfo = new ArrayList<>();
        if (success) {
            LOGGER.info("Start MfgTool script {} with list {}", uclFilePath, uclList);

            flashInfo = startFlashProcess(uclFilePath, uclList, false);
        } else {
            LOGGER.error("Programming {} failed.", ecuName);

            // A synthetic NEGATIVE list lets the session failure go through the same result
            // evaluation as an MfgTool failure.
            flashInfo.add("NEGATIVE");
            flashInfo.add("Programming " + ecuName + " failed.");
        }

        //Verifying the flash result
        LOGGER.info("Result from Flash: {}", flashInfo);
        // NEGATIVE is checked first, so a list holding both markers is reported as a programming
        // error.
        if (flashInfo.contains("NEGATIVE")) {
            fireFlashError(FlashErrorType.ERROR_PROGRAMMING);
            return FlashProcedure.FlashState.FLASH_ERROR;
        }

        if (flashInfo.contains("TIMEOUT")) {
            fireFlashError(FlashErrorType.NYON_TIMEOUT);
            return FlashProcedure.FlashState.FLASH_ERROR;
        }

        // Stops at 99 because the callers send the finished progress themselves after a successful
        // flash.
        fireProgressChanged(99);
        return FlashProcedure.FlashState.FLASHED;
    }

    /**
     * The caller's map is stored by reference, so its values are overwritten with file names and
     * the map is cleared when this method returns.
     */
    FlashProcedure.FlashState flashMaps(Map<String, String> mapsInfo) {
        mapsInfoHashMap = mapsInfo;

        //Initial value which will keep updating
        fireProgressChanged(0);
        fireProgressChanged(BaseFlashProcedure.FlashProgressType.HMI_STEP, 1, "Processing flash data ...");

        // Loads the dedicated map-update container, whose unpacked directory then receives the map
        // files.
        boolean containerParsed = cffController.getContainerFromFileSystem(new File(this.mapUpdateCff), false);
        if (!containerParsed) {
            LOGGER.error("Unable to parse container with flash data.");
            // Clearing here, as on every exit, keeps later flashEcu calls from taking the map-only
            // branch.
            mapsInfoHashMap.clear();
            return FlashProcedure.FlashState.FLASH_ERROR;
        }

        try {
            for (Map.Entry<String, String> info : this.mapsInfoHashMap.entrySet()) {
                fireProgressChanged(BaseFlashProcedure.FlashProgressType.HMI_STEP, 1, "Copying map " + info.getKey() + " file ...");

                LOGGER.info("Copying map {} file ..", info.getKey());

                File mapFile = new File(info.getValue());
                // The copy keeps the original file name inside the container's unpacked directory.
                File tmpMapFile = new File(cffController.getZipPath(), mapFile.getName());
                // Try-with-resources closes both streams even when the copy fails.
                try (FileInputStream fileInputStream = new FileInputStream(mapFile); FileOutputStream fileOutputStream = new FileOutputStream(tmpMapFile)) {
                    IOUtils.copy(fileInputStream, fileOutputStream);
                    fileOutputStream.flush();
                }

                // Setting the value through the entry is allowed during iteration; the map-only
                // script parsing then receives bare names instead of the source paths.
                info.setValue(mapFile.getName());
            }
        } catch (FileNotFoundException ex) {
            LOGGER.error("Map file missing", ex);
            mapsInfoHashMap.clear();
            return FlashProcedure.FlashState.FLASH_ERROR;
        } catch (IOException ex) {
            LOGGER.error("Cannot copy map file", ex);
            mapsInfoHashMap.clear();
            return FlashProcedure.FlashState.FLASH_ERROR;
        }

        try {
            // Because mapsInfoHashMap is non-empty here, flashEcu prepares only frontend data and
            // rewrites the script for the maps.
            FlashProcedure.FlashState flashState = flashEcu("ucl2_update_map_only.xml");

            if (flashState != FlashProcedure.FlashState.FLASH_ERROR) {
                //Full flash process is completed. Programming is done.
                fireProgressChanged(PROGRESS_FINISHED);

                //Full set to completed. Nothing more to do.
                fireProgressChanged(BaseFlashProcedure.FlashProgressType.HMI_STEP, 100, "");
            }
            return flashState;
        } catch (ConfigurationNotFoundException ex) {
            LOGGER.error("Error Flashing MAPs to BUI...", ex);

            return FlashProcedure.FlashState.FLASH_ERROR;
        } finally {
            // Runs after the return value is computed, so the map is cleared on success, on error
            // state and on exception alike.
            mapsInfoHashMap.clear();
        }
    }

    private FlashProcedure.FlashState flashSplashScreen(String splashScreen) {
        LOGGER.info("Flash process started for BUI270 splashscreen");
        boolean success = true;

        fireProgressChanged(0);
        fireProgressChanged(BaseFlashProcedure.FlashProgressType.HMI_STEP, 0);
        try {
            // A null map ID is passed because the splash parameter is not split by map.
            boolean processParaData = cffController.getBoschContainerCommonInterface().processCffParaData(splashScreen, "STANDARD", null);
            if (!processParaData) {
                LOGGER.error("Error processing parameter data for type {} with variant {}", splashScreen, "STANDARD");
                fireFlashError(FlashErrorType.FLASH_DATA_CORRUPT);
                return FlashProcedure.FlashState.FLASH_ERROR;
            }

            // The splash script name is fixed and its existence is not checked before MfgTool is
            // started.
            String uclFilePath = cffController.getZipPath() + File.separator + "ucl2_update_splash.xml";
            final Constants.HidDevice device = diagServer.getDevice();

            if (device == Constants.HidDevice.BUI270_APP || device == Constants.HidDevice.BUI275_APP) {
                // Switch to programming session
                fireProgressChanged(BaseFlashProcedure.FlashProgressType.HMI_STEP, 1,
                        "Jumping to programming session");
                success = !comWrapper.startProgrammingSession(ecuName, 3).contains("NEGATIVE");
                sleep(20000);
            }

            List<String> flashInfo = new ArrayList<>();
            if (success) {
                LOGGER.info("Start MfgTool script {} with list {}", uclFilePath, uclList);

                // The true flag selects the 20-second restart wait instead of the 90-second wait
                // after the MfgTool run.
                flashInfo = startFlashProcess(uclFilePath, uclList, true);
            } else {
                LOGGER.error("Programming {} failed.", ecuName);

                flashInfo.add("NEGATIVE");
                flashInfo.add("Programming " + ecuName + " failed.");
            }

            //Verifying the flash result
            LOGGER.info("Result from Flash: {}", flashInfo);
            if (flashInfo.contains("NEGATIVE")) {
                fireFlashError(FlashErrorType.ERROR_PROGRAMMING);
                return FlashProcedure.FlashState.FLASH_ERROR;
            }

            if (flashInfo.contains("TIMEOUT")) {
                fireFlashError(FlashErrorType.NYON_TIMEOUT);
                return FlashProcedure.FlashState.FLASH_ERROR;
            }

            fireProgressChanged(PROGRESS_FINISHED); // no more steps to go

            LOGGER.info("Splashscreen successfully flashed!");

            return FlashProcedure.FlashState.FLASHED;
        } catch (ConfigurationNotFoundException e) {
            LOGGER.error("Internal settings file is missing : Error -> ", e);
            return FlashProcedure.FlashState.FLASH_ERROR;
        }
    }

    /**
     * Turns off autoplay and starts the format-disk popup blocker around the MfgTool run, then
     * restores the saved autoplay setting.
     */
    private List<String> startFlashProcess(String uclFilePath, String uclListName, boolean flashingSplashcreen) throws ConfigurationNotFoundException {
        ControlProcess process = new ControlProcess();
        String autoPlay = process.disableAutoPlay();
        process.startFormatDiskPopupBlocker();
        List<String> result = flashStartWithMfgTool(uclFilePath, uclListName, flashingSplashcreen);
        process.stopFormatDiskPopupBlocker();
        process.enableAutoPlay(autoPlay);
        return result;
    }

    /**
     * Runs one MfgTool operation and returns a marker list: "NEGATIVE" plus error text on failure,
     * otherwise "POSITIVE" or "TIMEOUT" depending on whether the device reconnected.
     */
    private List<String> flashStartWithMfgTool(String uclFilePath, String uclListName, boolean flashingSplashcreen) throws ConfigurationNotFoundException {
        List<String> result = new ArrayList<>();

        LOGGER.info("Loading MfgTool..");
        MfgToolLibCtrl mfgToolLibCtrl = new MfgToolLibCtrl();
        // Errors from initializing or starting the operation return at once, without stopping the
        // operation.
        MfgLibError errorCode = mfgToolLibCtrl.initializeOperation(uclFilePath, uclListName);
        if (errorCode.isError()) {
            result.add("NEGATIVE");
            result.add(errorCode.toString());
            return result;
        }
        errorCode = mfgToolLibCtrl.startOperation();
        if (errorCode.isError()) {
            result.add("NEGATIVE");
            result.add(errorCode.toString());
            return result;
        }

        // The counter counts consecutive polls about one second apart whose combined progress has
        // not changed.
        int timeOutMax = 60;  //Give up after about 60 seconds without progress
        int timeOutCount = 0;
        int progress;
        int subProgress;
        int currentProgress;
        int lastProgress = 0;

        while (mfgToolLibCtrl.getOperationStatus() == 3) //Operation still running
        {
            progress = mfgToolLibCtrl.getProgress();
            fireProgressChanged(progress);

            subProgress = mfgToolLibCtrl.getIntermediateProgress();
            fireProgressChanged(BaseFlashProcedure.FlashProgressType.HMI_STEP, mfgToolLibCtrl.getIntermediateProgress(), mfgToolLibCtrl.getInfoText());

            // Combines main and intermediate progress into one number, e.g. progress 4 with
            // sub-progress 37 gives 437, so a change in either resets the stall counter.
            currentProgress = progress * 100 + subProgress;

            // lastProgress starts at 0, so an operation reporting 0 and 0 counts as stalled from
            // the first poll.
            if (currentProgress == lastProgress) {
                timeOutCount++;
            } else {
                timeOutCount = 0;
                lastProgress = currentProgress;
            }

            // The strict comparison ends the loop after 61 unchanged polls; the outcome is still
            // judged by the operation status read after stopping.
            if (timeOutCount > timeOutMax) {
                break;
            }

            sleep(1000);
        }

        //Stop the operation and evaluate its final status
        mfgToolLibCtrl.stopOperation(-1);
        // Status 1 is treated as finished; every other status after stopping yields a NEGATIVE
        // result with the library's error text.
        if (mfgToolLibCtrl.getOperationStatus() == 1) //Operation finished
        {
            // Map or splash updates wait 20 seconds before reconnect polling; a full update waits
            // 90 seconds.
            if ((this.mapsInfoHashMap != null && !this.mapsInfoHashMap.isEmpty())
                    || flashingSplashcreen) {
                // wait for 20 seconds after map or splash screen update
                LOGGER.info("Wait for BUI270 to restart..");
                fireProgressChanged(BaseFlashProcedure.FlashProgressType.HMI_STEP, 98, "Waiting for Nyon to restart ...");
                sleep(20000);
            } else {
                LOGGER.info("Wait for KSS to get flashed..");
                fireProgressChanged(BaseFlashProcedure.FlashProgressType.HMI_STEP, 95, "Updating KSS. See progress on cycle computer.");
                sleep(90000);
            }

            int timeOutPeriod = 5000;
            // Polls every 5000 ms up to 360000 ms, i.e. at most 72 polls.
            int maxTimeOut = 360000;    //Wait up to 6 minutes for connecting with BUI at specified timeOut interval
            timeOutCount = 0;

            //Wait until the Nyon is connected again in application mode
            boolean connect = false;

            // The loop sleeps once more after the device is found, so a reconnect always costs at
            // least one extra 5-second pause.
            while (!connect && timeOutCount < maxTimeOut) {
                final Constants.HidDevice device = diagServer.getDevice();
                if (device == Constants.HidDevice.BUI270_APP || device == Constants.HidDevice.BUI275_APP) {
                    connect = true;
                }
                sleep(timeOutPeriod);
                timeOutCount += timeOutPeriod;
            }
            if (connect) {
                result.add("POSITIVE");
            } else {
                // TIMEOUT here means the device did not return in application mode within the
                // limit after a finished operation.
                result.add("TIMEOUT");
            }
        } else {
            // A fresh list is used so only the NEGATIVE marker and the library's error text are
            // returned.
            result = new ArrayList<>();

            result.add("NEGATIVE");
            result.add(mfgToolLibCtrl.getErrorString());
        }
        return result;
    }
}
