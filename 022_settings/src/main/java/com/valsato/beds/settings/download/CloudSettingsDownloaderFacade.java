package com.valsato.beds.settings.download;

/**
 * Facade for downloading cloud settings files.
 */
public interface CloudSettingsDownloaderFacade {

    /**
     * The updater checks this before anything else. If it returns false, no download is attempted.
     */
    boolean isServerAvailable();

    /**
     * Downloads the version file.
     * @return the path to the downloaded version file
     * @throws DownloadFailedException if the download fails
     */
    String downloadVersionFile() throws DownloadFailedException;

    /**
     * Downloads the settings file.
     * @return the path to the downloaded settings file
     * @throws DownloadFailedException if the download fails
     */
    String downloadCloudSettings() throws DownloadFailedException;
}
