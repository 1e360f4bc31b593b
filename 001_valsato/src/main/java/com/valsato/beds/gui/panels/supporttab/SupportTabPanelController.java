package com.valsato.beds.gui.panels.supporttab;

import com.valsato.beds.settings.SettingsProxy;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Controller for the zipping of log files.
 */
public class SupportTabPanelController {

    private static final Logger LOGGER = LoggerFactory.getLogger(SupportTabPanelController.class);
    private static final String LOG_DIRECTORY_NAME = "logs";
    /**
     * The cast makes the multiplication run in long. This is the cap for the partial zip: 1024 *
     * 1024 * 120 = 125,829,120 bytes. The MfgTool logs and the full zip are not counted against
     * it.
     */
    private static final long MAX_LOG_FILE_SIZE = (long) 1024 * 1024 * 120; // 120 mb
    /**
     * 1000 * 60 * 60 * 24 * 3 = 259,200,000 ms. A file is recent if its age in ms is below this
     * value.
     */
    private static final long MAX_LOG_FILE_AGE_MILLIS = (long) 1000 * 60 * 60 * 24 * 3; // 3 days
    // Temporary directory in which the log files are collected before zipping
    private static final File TEMP_DIR
            = new File(System.getProperty("java.io.tmpdir") + File.separator
                    + "e-Bike_ServiceTool_tmp_" + LOG_DIRECTORY_NAME);

    private File getLogfileFolder() {
        return new File(SettingsProxy.getInstance().getDart2HomePath(), LOG_DIRECTORY_NAME);
    }

    /**
     * Creates the partial zip with the newest log files and a second "_full" zip with all recent
     * log files.
     */
    public void createLogsArchive(final File destFile) throws ZipException {
        // Both zips share TEMP_DIR, and each one clears it before and after use. Running them one
        // after the other keeps the file sets apart.
        createZip(destFile);
        createFullZip(destFile);
    }

    /**
     * @return the archive file name built from the current date and time
     */
    public File getLogsArchiveName() {
        // The name only goes down to the minute, so two archives made in the same minute get the
        // same name.
        final DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd-HHmm");
        final String destFilename = String.format("log_%s.zip", dateFormat.format(new Date()));
        return new File(destFilename);
    }

    /**
     * Search for logfiles in the logfile folder and returns a list of the newest logfiles.
     */
    private List<File> searchForLogfiles() {

        List<File> serviceToolLogs = Collections.emptyList();

        final File[] serviceToolLogFiles = getLogfileFolder().listFiles((dir, name)
                -> name.startsWith("e-Bike_ServiceTool_Log"));
        if (serviceToolLogFiles != null) {
            // Arrays.asList gives a fixed-size list, but sorting it in place works. The sort puts
            // the newest files first.
            serviceToolLogs = Arrays.asList(serviceToolLogFiles);
            serviceToolLogs.sort(this::compareFilesByModifiedDate);
        }

        List<File> remoteLogs = Collections.emptyList();

        final File[] remoteLogFiles = getLogfileFolder().listFiles((dir, name)
                -> name.startsWith("e-Bike_ServiceTool_remote_Log"));
        if (remoteLogFiles != null) {
            remoteLogs = Arrays.asList(remoteLogFiles);
            remoteLogs.sort(this::compareFilesByModifiedDate);
        }

        // The result is an ArrayList, which is what lets the MfgTool logs be appended below.
        final List<File> logFileList = buildLogFileList(serviceToolLogs, remoteLogs);

        // append MFG Tool logs
        final File[] mfgToolLogFiles = getLogfileFolder().listFiles((dir, name)
                -> name.startsWith("MfgTool_Log_"));
        if (mfgToolLogFiles != null) {
            for (final File mfgToolLog : mfgToolLogFiles) {
                // MfgTool logs are only filtered by age. They do not count toward
                // MAX_LOG_FILE_SIZE.
                if (checkFileByModifiedDate(mfgToolLog)) {
                    logFileList.add(mfgToolLog);
                }
            }
        }

        return logFileList;
    }

    /**
     * Compares two files by last modified date, newest first.
     *
     * @return < 0 if o1 is newer than o2, 0 if they are equal or unreadable, > 0 if o1 is older
     */
    private int compareFilesByModifiedDate(final File o1, final File o2) {
        try {
            final FileTime creationTimeO1
                    = Files.readAttributes(o1.toPath(), BasicFileAttributes.class)
                            .lastModifiedTime();
            final FileTime creationTimeO2
                    = Files.readAttributes(o2.toPath(), BasicFileAttributes.class)
                            .lastModifiedTime();
            // The arguments are reversed so that newer files sort first. If either date cannot be
            // read, the pair counts as equal.
            return creationTimeO2.compareTo(creationTimeO1);
        } catch (IOException ex) {
            LOGGER.error("Could not read creationtime of file", ex);
        }

        return 0;
    }

    /**
     * Checks if the last modified date of the given file is not older than three days.
     *
     * @return true if the file is recent enough or its date could not be read
     */
    private boolean checkFileByModifiedDate(final File file) {

        try {
            final long dateMillis = new Date().getTime();
            final FileTime fileTime
                    = Files.readAttributes(file.toPath(), BasicFileAttributes.class)
                            .lastModifiedTime();
            final long fileMillis = fileTime.toMillis();

            // A file dated in the future gives a negative age, so it counts as recent.
            return (dateMillis - fileMillis) < MAX_LOG_FILE_AGE_MILLIS;
        } catch (IOException ex) {
            LOGGER.error("Could not read creationtime of file", ex);
        }

        // A file whose date cannot be read is kept, not dropped.
        return true;
    }

    /**
     * Interleaves two log file lists and returns the recent files until the maximum total size is
     * reached.
     */
    private List<File> buildLogFileList(final List<File> listServiceToolLogs,
                                        final List<File> listRemoteLogs) {

        // This yields service and remote logs in turn, newest first. When one list runs out, the
        // rest of the other follows. Example: service [s1, s2, s3] and remote [r1] give s1, r1,
        // s2, s3.
        final Iterator<File> logIterator = new Iterator<File>() {
            // these must not be final! See the 'next' method.
            Iterator<File> serviceToolLogIterator = listServiceToolLogs.iterator();
            Iterator<File> remoteLogIterator = listRemoteLogs.iterator();

            @Override
            public boolean hasNext() {
                return serviceToolLogIterator.hasNext() || remoteLogIterator.hasNext();
            }

            @Override
            public File next() {
                if (serviceToolLogIterator.hasNext()) {
                    final File result = serviceToolLogIterator.next();

                    // this swaps the two iterators
                    final Iterator<File> tmp = serviceToolLogIterator;
                    serviceToolLogIterator = remoteLogIterator;
                    remoteLogIterator = tmp;

                    return result;
                } else { // serviceToolLogIterator has no more elements, so we MUST return an
                    // element from remoteLogIterator, because at least one iterator has a next
                    // element (see method 'hasNext')
                    return remoteLogIterator.next();
                }
            }
        };

        final ArrayList<File> resultList = new ArrayList<>();
        long currentLogsSize = 0;
        while (logIterator.hasNext()) {

            final File logFile = logIterator.next();

            // Old files are skipped before their size is added, so they do not use up the size
            // budget.
            if (!checkFileByModifiedDate(logFile)) { // skip if older than 3 days
                continue;
            }

            currentLogsSize += logFile.length();
            // The loop stops at the first file that would pass the cap, and smaller files after it
            // are not tried. If the newest file alone is over 120 MB, the list is empty.
            if (currentLogsSize > MAX_LOG_FILE_SIZE) {
                break;
            }
            resultList.add(logFile);
        }

        return resultList;
    }

    /**
     * Get the list of all files not older than three days from a directory (recursively).
     *
     * @param dir of the directory to explore
     * @return A list of the files
     */
    private List<File> getLogFileList(final File dir) {

        final List<File> files = new ArrayList<>();

        final File[] logFiles = dir.listFiles();
        if (logFiles != null) {
            for (final File file : logFiles) {

                // Directories are entered whatever their age, and there is no size limit here.
                if (file.isDirectory()) {
                    // enter the directory recursively
                    files.addAll(getLogFileList(file));
                } else if (checkFileByModifiedDate(file)) {
                    // otherwise add all recent files
                    files.add(file);
                }
            }
        }

        return files;
    }

    /**
     * Creates the partial zip with the newest log files.
     */
    private void createZip(final File destFile) throws ZipException {

        final ZipFile zipFile = new ZipFile(destFile);

        final ZipParameters parameters = new ZipParameters();
        // Compression level 7 is on zip4j's 0 to 9 scale.
        parameters.setCompressionMethod(8); // deflate
        parameters.setCompressionLevel(7);
        copyZipDeleteTmpLogFiles(searchForLogfiles(), zipFile, parameters);
    }

    /**
     * Creates the "_full" zip with all recent log files of the logfile folder.
     */
    private void createFullZip(final File destFile) throws ZipException {
        final String path = destFile.getAbsolutePath();
        final String fullPath = FilenameUtils.getFullPath(path);
        final String baseName = FilenameUtils.getBaseName(path);
        final String extension = FilenameUtils.getExtension(path);

        // For /out/log_x.zip this gives /out/log_x_full.zip. A destination with no extension ends
        // in "_full.".
        final ZipFile zipFile = new ZipFile(fullPath + baseName + "_full." + extension);

        final ZipParameters parameters = new ZipParameters();
        parameters.setCompressionMethod(8); // deflate
        parameters.setCompressionLevel(7);
        copyZipDeleteTmpLogFiles(getLogFileList(getLogfileFolder()), zipFile, parameters);
    }

    /**
     * Copies the given log files to the temporary directory, zips them and cleans the directory.
     */
    private void copyZipDeleteTmpLogFiles(final List<File> logFiles,
                                          final ZipFile zipFile,
                                          final ZipParameters parameters) {

        // Clearing first keeps files left over from an earlier run out of this zip.
        createCleanTmpDir(); //create a temporary directory to store all of our log files

        //copy all of the files to the temporal directory
        logFiles.forEach((final File f) -> {
            try {
                LOGGER.info("Copying to temporal directory the file {} with size '{} kb'",
                        f.getName(), (f.length() / 1024));
                // Every file goes into the flat TEMP_DIR, so the subfolder structure from
                // getLogFileList is not kept.
                FileUtils.copyFileToDirectory(f, TEMP_DIR);

            } catch (IOException ex) {
                // A file that fails to copy is left out. Only a debug entry records it, and
                // zipping goes on.
                LOGGER.debug("Exception while attempt to copy temp file to tmp directory", ex);
            }
        });

        try {

            // listFiles returns null if TEMP_DIR does not exist, for example when forceMkdir
            // failed. The NullPointerException handler below catches that case.
            final ArrayList<File> tmpDirFiles
                    = new ArrayList<>(Arrays.asList(Objects.requireNonNull(TEMP_DIR.listFiles())));

            for (final File file : tmpDirFiles) {
                LOGGER.info("Adding file {} with size '{} kb' to the zip.",
                        file.getName(), (file.length() / 1024));
            }
            // true splits the archive into parts of 1024 * 1024 * 10 = 10,485,760 bytes.
            zipFile.createZipFile(tmpDirFiles, parameters, true, (long) 1024 * 1024 * 10);

        } catch (final ZipException ex) {
            LOGGER.error("Error while zipping files", ex);
        } catch (NullPointerException ex) {
            LOGGER.error("The list of temporal files is null => Error while zipping files", ex);
        }

        // Both exceptions are caught above, so the temp dir is cleared even when zipping fails.
        clearTmpDir(); //clean the temporary directory
    }

    private void createCleanTmpDir() {
        try {
            // This does not fail if the directory already exists.
            FileUtils.forceMkdir(TEMP_DIR);

        } catch (final IOException ex) {
            LOGGER.error("Error creating tmp dir for log files", ex);
        }

        clearTmpDir();
    }

    private void clearTmpDir() {
        try {
            FileUtils.cleanDirectory(TEMP_DIR);
        } catch (IOException ex) {
            LOGGER.error("Error cleaning tmp dir for log files", ex);
        }
    }
}
