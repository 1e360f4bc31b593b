/*
 * Keeps three files under logs/flashlog in the DART2_HOME directory: two Properties-style counters
 * of flashed and aborted components per family key, and a semicolon-separated list of each
 * recorded flash error. logFlashResult hands the work to one background thread, so it returns at
 * once and results are written one after another. Each update first makes sure the directory and
 * file exist, rotating a file of 10 MB or more to <name>_1.log, then either appends a line or
 * loads, increments and rewrites the whole counter file. I/O failures are logged and end that
 * update without reaching the caller.
 */
package com.valsato.beds.service.ecuflash.impl;

import com.valsato.ebike.common.configuration.ComponentType;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.concurrent.BasicThreadFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides methods for logging flash results such as successful flashed components per day,
 * reason for each flash abort, ...
 *
 */
public class FlashResultLogger {

    private static final Logger LOGGER = LoggerFactory.getLogger(FlashResultLogger.class);

    /**
     * Read once when the class loads, and every path below is built from it, so a change to the
     * variable is only seen after a restart.
     */
    private static final String DART2_HOME_PATH = System.getenv("DART2_HOME");

    /**
     * Built with the platform's separator.
     */
    private static final String LOG_PATH = DART2_HOME_PATH + File.separator + "logs" + File.separator + "flashlog" + File.separator;

    private static final String FLASH_SUCCESS_COUNTER_LOG_FILENAME = "flash_success_counter.log";
    private static final String FLASH_ABORT_COUNTER_LOG_FILENAME = "flash_abort_counter.log";
    private static final String FLASH_ABORT_INFO_LOG_FILENAME = "flash_abort_info.log";

    // logfiles
    private static final File FLASH_SUCCESS_COUNTER_LOGFILE = new File(LOG_PATH + FLASH_SUCCESS_COUNTER_LOG_FILENAME);
    private static final File FLASH_ABORT_COUNTER_LOGFILE = new File(LOG_PATH + FLASH_ABORT_COUNTER_LOG_FILENAME);
    private static final File FLASH_ABORT_INFO_LOGFILE = new File(LOG_PATH + FLASH_ABORT_INFO_LOG_FILENAME);
    /**
     * Written when a counter file is created and always put on the first line by storeLogFile.
     */
    private static final String KEY_RECORDING_START_DATE = "Recording-start-date";

    /**
     * One counter key per component family; mapToKey chooses among them, so every type for which
     * isBUI21x is true is counted under this one key.
     */
    private static final String KEY_PURION = "BUI21x";
    private static final String KEY_INTUVIA = "BUI25x";
    private static final String KEY_NYON = "BUI27x";
    private static final String KEY_KIOX = "BUI330";
    private static final String KEY_NYON2 = "BUI350";
    private static final String KEY_BCT = "BCT";
    private static final String KEY_BDU_GEN1_CLASSIC_PLUS = "BDU100";
    private static final String KEY_BDU_GEN2 = "BDU2xx";
    private static final String KEY_BDU_GEN3 = "BDU3xx";
    private static final String KEY_BDU_GEN4 = "BDU4xx";
    private static final String KEY_BBP_GEN1_CLASSIC_PLUS = "BBP100";
    private static final String KEY_BBP_GEN2 = "BBP2xx";
    private static final String KEY_ABS = "BAS";
    private static final String KEY_BCS = "BCS250";
    private final ExecutorService logExecutor;

    public FlashResultLogger() {
        // A single worker runs jobs in submission order, so this instance never has two jobs
        // writing the files at the same time.
        this.logExecutor = Executors.newSingleThreadExecutor(new BasicThreadFactory.Builder()
                .namingPattern("FlashResultLogger-Thread-%d")
                .build());
    }

    /**
     * Logs the result of a flash process. It basically:
     * - updates the flash counter log with all succesfully flashed components found in the flash result.
     * - logs component types in case that flash process was not successful
     * - logs the cause for each flash abort inside the flash abort info logfile
     *
     * @param flashResult the flash result to log
     */
    public void logFlashResult(final FlashResult flashResult) {
        // A null result is dropped here, before anything is queued.
        if (flashResult == null) {
            LOGGER.warn("Flash result is null. No flash statistics will be logged");
            return;
        }

        // Control returns to the caller before any file is touched; a failure inside the job only
        // shows up in the error log.
        this.logExecutor.execute(() -> {
            LOGGER.info("Logging flash result into flash logs ...");

            // Update FlashSuccessCounter Log
            updateFlashCounterLog(FLASH_SUCCESS_COUNTER_LOGFILE, flashResult.getSuccessfullyFlashedComponentTypes());

            // Only statistics with at least one error reach the abort logs; when there are none,
            // both abort files are left untouched.
            List<FlashStatistic> statisticsWithFlashErrors = flashResult.getAllStatisticsWithFlashErrors();
            if (!statisticsWithFlashErrors.isEmpty()) {
                logFlashAbortInformation(statisticsWithFlashErrors, flashResult.isSuccessful());
            }
        });
    }

    private void logFlashAbortInformation(final List<FlashStatistic> statisticsWithFlashErrors, final boolean flashProcessSuccessful) {
        List<ComponentType> compTypes = new ArrayList<>();
        statisticsWithFlashErrors.forEach(stat -> compTypes.add(stat.getComponentType()));

        // Update FlashAbortsCounter Log
        if (!flashProcessSuccessful) {
            // Counts aborts only when the overall result failed, while the detail log below also
            // takes errors from a run that ended successfully.
            updateFlashCounterLog(FLASH_ABORT_COUNTER_LOGFILE, compTypes);
        }

        // Update FlashAbortInfo Log
        updateFlashAbortsLog(statisticsWithFlashErrors);
    }

    private void updateFlashCounterLog(final File file, final List<ComponentType> compTypes) {
        // An empty list logs an error and leaves the file alone, which includes a run where no
        // component reached FLASHED.
        if (compTypes == null || compTypes.isEmpty()) {
            LOGGER.error("No flashed components received to log to flash counter log");
            return;
        }

        LOGGER.debug("Update {} with component types: {}", file.getName(), compTypes.toString());

        try {
            // Must run before loading, since it creates the file and seeds the start date that the
            // rewrite keeps on top.
            checkLogfile(file);
        } catch (IOException ex) {
            LOGGER.error("Failed to create logfile", ex);
            return;
        }

        Properties props;
        try {
            props = loadLogFile(file);
        } catch (IOException ex) {
            LOGGER.error("Failed to load flash counter logfile", ex);
            return;
        }

        for (ComponentType compType : compTypes) {
            String key = mapToKey(compType);
            String entry = props.getProperty(key);
            // Each listed type adds one to its key, so a type listed twice adds two; a stored "4"
            // becomes "5" and a missing key starts at "1".
            props.setProperty(key, entry != null ? String.valueOf(Integer.valueOf(entry) + 1) : "1");
        }

        try {
            // The whole file is rewritten from the updated properties rather than appended to.
            storeLogFile(file, props);
        } catch (IOException ex) {
            LOGGER.error("Failed to store flash counter logfile", ex);
        }
    }

    /**
     * Writes log entries into the flash abort logfile. One log entry for each reason to abort.
     *
     * @param statistics flash statistics containing the abort reasons
     */
    private void updateFlashAbortsLog(final List<FlashStatistic> statistics) {
        try {
            checkLogfile(FLASH_ABORT_INFO_LOGFILE);

            for (FlashStatistic stat : statistics) {
                for (FlashStatistic.FlashErrorPair error : stat.getErrors()) {
                    // One line per error pair, so a statistic holding three errors yields three
                    // lines for the same component.
                    writeLogEntry(FLASH_ABORT_INFO_LOGFILE, generateLogEntry(stat.getComponentType(), error));
                }
            }
        } catch (IOException ex) {
            LOGGER.error("Failed to create logfile", ex);
        }
    }

    private String generateLogEntry(final ComponentType componentType, final FlashStatistic.FlashErrorPair error) {
        // Second precision here, while the counter start date is kept to minutes.
        String strDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(error.getDate());
        String compType = componentType.getName();
        String lastProgress = error.getLastProgress();
        String errorType = error.getErrorType().toString();
        String errorTypeInfo = error.getErrorType().getDescription();
        String udsError = error.getErrorCode();

        // Fields follow the column order of the header written by writeFlashAbortsLogHeader.
        return strDate + ";" + compType + ";" + lastProgress + ";" + errorType + ";" + errorTypeInfo + ";" + udsError + "\n";
    }

    /**
     * Creates the log directory if needed, rotates the logfile if it is too large and
     * creates the logfile if it does not exist.
     *
     * @param file logfile to check
     *
     * @throws IOException if the logfile could not be created
     */
    private void checkLogfile(File file) throws IOException {
        // The result of mkdirs is ignored; if the directory is still missing, createNewFile later
        // throws an IOException.
        new File(LOG_PATH).mkdirs();

        if (file.exists()) {
            checkSizeOfLogFile(file);
        }

        // Checked again after rotation: a file that was just renamed no longer exists, so the same
        // call recreates it with a fresh header or start date.
        if (!file.exists()) {
            createLogfile(file);
        }
    }

    private void createLogfile(File file) throws IOException {
        // createNewFile returns false when the file already exists, and then nothing is seeded.
        if (file.createNewFile()) {
            // Identity comparison: only the static abort info File gets the header, and any other
            // File object, even one with the same path, is seeded with a start date instead.
            if (file == FLASH_ABORT_INFO_LOGFILE) {
                writeFlashAbortsLogHeader(file);
            } else {
                logInitialDate(file, new Date());
            }
            LOGGER.debug("Created new logfile {}", file.getName());
        }
    }

    private void writeFlashAbortsLogHeader(File file) {
        writeLogEntry(file, "Date;" + "Component-Type;" + "Last-Progress;" + "Error-Type;"
                + "Error-Type-Info;" + "Uds-Error(s)\n");
    }

    private void logInitialDate(File logFile, Date date) {
        try {
            // Loads the new empty file, so storeLogFile writes the date as its only entry.
            Properties props = loadLogFile(logFile);
            SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            String strDate = sdfDate.format(date);
            props.setProperty(KEY_RECORDING_START_DATE, strDate);
            storeLogFile(logFile, props);
        } catch (IOException ex) {
            LOGGER.error("Failed to set initial date in logfile", ex);
        }
    }

    /**
     * This method gets the size of the given logfile in mb. If the size is
     * at least 10mb, the logfile is renamed to &lt;basename&gt;_1.log, replacing
     * an existing one, so that a new logfile will be created.
     *
     */
    private void checkSizeOfLogFile(File file) {
        // Example: 10,485,760 bytes / 1,048,576 gives 10.0, which rotates the file, while one byte
        // less does not.
        float sizeFlashCounterLogInMb = file.length() / (1024f * 1024f);
        if (sizeFlashCounterLogInMb >= 10) {
            // For example, flash_abort_info.log becomes flash_abort_info_1.log, so at most one
            // older generation is kept.
            final File newLogfile = new File(file.getParent() + File.separator
                    + FilenameUtils.getBaseName(file.getName()) + "_1.log");

            if (newLogfile.exists()) {
                try {
                    // A failed delete is only logged, and the rename below is still tried.
                    Files.delete(newLogfile.toPath());
                } catch (IOException ex) {
                    LOGGER.error("Failed to delete logfile {}", newLogfile.getName(), ex);
                }
            }

            // If the rename fails, the original file stays in place and further writes go to it.
            if (!file.renameTo(newLogfile)) {
                LOGGER.error("Failed to rename logfile {}", newLogfile.getName());
            }
        }
    }

    private String mapToKey(final ComponentType compType) {
        String key;

        // Checks run in this order and the first match wins; a type that matches none is counted
        // under "unknown".
        if (compType.isBUI21x()) {
            key = KEY_PURION;
        } else if (compType.isBUI25x()) {
            key = KEY_INTUVIA;
        } else if (compType.isBUI27x()) {
            key = KEY_NYON;
        } else if (compType.isBUI33x()) {
            key = KEY_KIOX;
        } else if (compType.isBUI35x()) {
            key = KEY_NYON2;
        } else if (compType.isBct()) {
            key = KEY_BCT;
        } else if (compType.isBDU1xx()) {
            key = KEY_BDU_GEN1_CLASSIC_PLUS;
        } else if (compType.isBDU2xx()) {
            key = KEY_BDU_GEN2;
        } else if (compType.isBDU3xx()) {
            key = KEY_BDU_GEN3;
        } else if (compType.isBDU4xx()) {
            key = KEY_BDU_GEN4;
        } else if (compType.isBBP1xx()) {
            key = KEY_BBP_GEN1_CLASSIC_PLUS;
        } else if (compType.isBBP2xx()) {
            key = KEY_BBP_GEN2;
        } else if (compType.isAbs()) {
            key = KEY_ABS;
        } else if (compType.isBcs()) {
            key = KEY_BCS;
        } else {
            LOGGER.error("Failed to map component type to log key");
            key = "unknown";
        }

        LOGGER.debug("ComponentType {} map to key: {}", compType, key);
        return key;
    }

    private void writeLogEntry(final File file, final String logEntry) {
        // Opens in append mode and closes after each entry; write errors are logged, not thrown.
        try (BufferedWriter bw = new BufferedWriter(new FileWriter(file, true))) {
            bw.append(logEntry);
        } catch (IOException ex) {
            LOGGER.error("Failed to write log entry to {}", file.getName(), ex);
        }
    }

    private Properties loadLogFile(final File file) throws IOException {
        Properties props;
        // A missing file makes FileInputStream throw FileNotFoundException, which callers catch as
        // an IOException.
        try (FileInputStream in = new FileInputStream(file.getAbsolutePath())) {
            props = new Properties();
            props.load(in);
        }
        return props;
    }

    private void storeLogFile(final File file, final Properties props) throws IOException {
        StringWriter writer = new StringWriter();
        props.list(new PrintWriter(writer));
        // The file is emptied before writing; a FileNotFoundException here reaches the caller,
        // while errors during the write below are only logged.
        clearFile(file);

        try (BufferedWriter bw = new BufferedWriter(new FileWriter(file, true))) {
            // date entry must be first entry
            bw.append(KEY_RECORDING_START_DATE + "=" + props.getProperty(KEY_RECORDING_START_DATE) + "\n");

            // The other keys follow in the Properties enumeration order, which is not sorted, so
            // counter lines can change position between rewrites.
            Enumeration e = props.propertyNames();
            while (e.hasMoreElements()) {
                String curKey = e.nextElement().toString();
                if (!StringUtils.equals(curKey, KEY_RECORDING_START_DATE)) {
                    bw.append(curKey + "=" + props.getProperty(curKey) + "\n");
                }
            }
        } catch (IOException ex) {
            LOGGER.error("Failed to write logfile entries", ex);
        }
    }

    private void clearFile(final File file) throws FileNotFoundException {
        // Opening a PrintWriter on the file truncates it, so closing it leaves an empty file.
        try (PrintWriter writer = new PrintWriter(file)) {
            writer.print("");
        }
    }
}
