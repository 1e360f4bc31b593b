package com.valsato.beds.settings.global.cloud;

import com.valsato.beds.settings.download.CloudSettingsDownloaderFacade;
import com.valsato.beds.settings.download.DownloadFailedException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Only replaces the file on disk. A CloudSettings instance sees the change only when it consumes
 * the file again.
 */
public class CloudSettingsUpdater {

    private static final Logger LOGGER = LoggerFactory.getLogger(CloudSettingsUpdater.class);
    /**
     * Must hold a plain integer in the settings file. The separate version file holds just the
     * number, not properties.
     */
    static final String FILE_VERSION_PROPERTY_KEY = "fileVersion";

    private CloudSettingsDownloaderFacade downloader;

    public CloudSettingsUpdater(CloudSettingsDownloaderFacade downloader) {
        this.downloader = downloader;
    }

    /**
     * Downloads the settings file into the eBikeApp directory if the server is available and a download is needed.
     */
    public void updateCloudSettings() {
        LOGGER.info("Update cloud settings file");

        if (downloader.isServerAvailable()) {
            updateCloudSettingsServerAvailable();
        }
    }

    private void updateCloudSettingsServerAvailable() {
        /* If the settings file already exists, access the version of it. After that the version of settings
        file on server can be compared */
        if (isCloudSettingsFileInEBikeAppDirectory()) {
            onSettingsFileAlreadyExists();
        } else {
            downloadCloudSettingsFile();
        }
    }

    private void onSettingsFileAlreadyExists() {
        try {
            int localVersion = getVersionFromSettingsFileInEBikeAppDirectory();
            LOGGER.debug("Version of settings in eBikeApp directory is '{}'", localVersion);
            onSettingsFileAlreadyExists(localVersion);
        } catch (InvalidVersionException ex) {
            LOGGER.warn("Extracting the cloud settings version from file in eBikeApp directory failed.", ex);
            // A local file with a missing, non-numeric or unreadable version is treated as
            // outdated and replaced.
            downloadCloudSettingsFile();
        }
    }

    /**
     * The method is called when the version of the local settings file is successfully determined.
     * <p>
     * Local global cloud settings file:
     * 1. Download version info from server
     * 2. Determine if newer cloud settings are available on the server
     *
     * @param localVersion version of the local global cloud settings file
     */
    private void onSettingsFileAlreadyExists(int localVersion) {
        // If the server version cannot be determined, the local file is kept.
        try {
            onSettingsFileAlreadyExistsTry(localVersion);
        } catch (DownloadFailedException | InvalidVersionException ex) {
            LOGGER.warn("Getting version of cloud settings on server not possible.",
                    ex instanceof DownloadFailedException ? ex.getMessage() : ex);
        }
    }

    private void onSettingsFileAlreadyExistsTry(int localVersion) throws DownloadFailedException, InvalidVersionException {
        String pathVersionFile = downloader.downloadVersionFile();
        int serverVersion = getVersionFromVersionFile(pathVersionFile);
        LOGGER.debug("Version of settings on server is '{}'", serverVersion);
        determineDownloadNecessity(serverVersion, localVersion);
    }

    /**
     * The method is called when the version of two different files was determined: The one on server and the local
     * global cloud settings file. Comparing both to each other is the final step to determine if download is necessary.
     *
     * @param serverVersion version of file on server
     * @param localVersion  version of local global cloud settings file
     */
    private void determineDownloadNecessity(int serverVersion, int localVersion) {
        // Strictly greater. Server 3 with local 3 keeps the local file, and server 2 (older) keeps
        // it too. Server 4 triggers the download.
        if (serverVersion > localVersion) {
            downloadCloudSettingsFile();
        } else {
            LOGGER.info("Cloud settings are up-to-date -> No download required.");
        }
    }

    /**
     * Does download of cloud setting file and after that copying it to external directory.
     */
    private void downloadCloudSettingsFile() {
        try {
            downloadCloudSettingsFileTry();
        } catch (DownloadFailedException | IOException | InvalidVersionException ex) {
            LOGGER.warn("Working with cloud settings from server failed.",
                    ex instanceof DownloadFailedException ? ex.getMessage() : ex);
        }
    }

    /**
     * Implementation of try guarded code for cloud setting downloading.
     *
     * @throws DownloadFailedException -
     * @throws IOException             -
     * @throws InvalidVersionException - Version is missing or not a number
     */
    private void downloadCloudSettingsFileTry() throws DownloadFailedException, IOException, InvalidVersionException {
        LOGGER.info("Download latest settings from server");
        String pathDownloadedSettings = downloader.downloadCloudSettings();
        Properties settings = readSettingsFile(pathDownloadedSettings);
        // The result is unused. The call validates only, and it must come before the copy so a
        // download without a numeric fileVersion never replaces the local file.
        getVersionFromProperties(settings);
        copySettingsFileToEBikeAppDirectory(pathDownloadedSettings);
        LOGGER.info("Updated local buffered cloud settings");
    }

    /**
     * Copies new downloaded cloud settings file into eBikeApp directory.
     *
     * @param sourceFilePath path to source file
     * @throws IOException -
     */
    void copySettingsFileToEBikeAppDirectory(String sourceFilePath) throws IOException {
        // REPLACE_EXISTING is needed because updates overwrite an existing file. Without it the
        // copy throws FileAlreadyExistsException.
        Files.copy(
                Paths.get(sourceFilePath),
                Paths.get(CloudSettings.ABSOLUTE_PATH_LOCAL_CLOUD_SETTINGS_FILE),
                StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * Reads file at given path and returns version number.
     *
     * @param filePath path to version file
     * @return version number of file
     * @throws InvalidVersionException version was not a number
     */
    int getVersionFromVersionFile(String filePath) throws InvalidVersionException {
        // The content, with surrounding whitespace trimmed, must parse as an integer. So "5"
        // passes and "5" with a trailing newline passes too.
        try {
            String fileContent = new String(Files.readAllBytes(Paths.get(filePath)), StandardCharsets.UTF_8);
            return castToInteger(fileContent.trim());

        } catch (IOException ex) {
            // Wrapped so callers handle unreadable and non-numeric versions the same way.
            throw new InvalidVersionException(
                    "Extracting version from downloaded version file '" + filePath + "' failed.", ex);
        }
    }

    /**
     * Access version of the local global cloud settings file.
     *
     * @throws InvalidVersionException version was not a number
     * @return version of the local cloud settings file
     */
    private int getVersionFromSettingsFileInEBikeAppDirectory() throws InvalidVersionException {
        try {
            Properties settings = readSettingsFile(CloudSettings.ABSOLUTE_PATH_LOCAL_CLOUD_SETTINGS_FILE);
            return getVersionFromProperties(settings);

        } catch (IOException ex) {
            throw new InvalidVersionException(
                    "Failed to access version from cloud settings file in eBikeApp directory.", ex);
        }
    }

    private int getVersionFromProperties(Properties settings) throws InvalidVersionException {
        Object fileVersion = settings.get(FILE_VERSION_PROPERTY_KEY);
        if (fileVersion == null) {
            throw new InvalidVersionException("Version property is missing in settings '" + settings + "'");
        } else {
            return castToInteger(fileVersion);
        }
    }

    /**
     * @param value source value
     * @return integer stored in object
     * @throws InvalidVersionException object string is not a number
     */
    private int castToInteger(Object value) throws InvalidVersionException {
        try {
            // value is never null here. A leading sign is accepted, so "-1" parses.
            return Integer.parseInt(value.toString());

        } catch (NumberFormatException ex) {
            throw new InvalidVersionException("Casting '" + value + "' to integer failed.", ex);
        }
    }

    /**
     * @param filePath path to cloud settings file
     * @return read properties
     * @throws IOException problem reading properties
     */
    Properties readSettingsFile(String filePath) throws IOException {
        try (InputStream input = new FileInputStream(filePath)) {

            Properties settings = new Properties();
            // Properties.load(InputStream) reads the file as ISO 8859-1.
            settings.load(input);

            return settings;

        }
    }

    boolean isCloudSettingsFileInEBikeAppDirectory() {
        return Paths.get(CloudSettings.ABSOLUTE_PATH_LOCAL_CLOUD_SETTINGS_FILE).toFile().exists();
    }
}
