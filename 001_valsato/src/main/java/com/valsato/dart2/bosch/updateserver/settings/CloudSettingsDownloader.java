package com.valsato.dart2.bosch.updateserver.settings;

import com.valsato.beds.settings.download.CloudSettingsDownloaderFacade;
import com.valsato.beds.settings.download.DownloadFailedException;
import com.valsato.dart2.bosch.updateserver.UPDATE_SERVER_URL;
import com.valsato.dart2.bosch.updateserver.UpdateServerConnection;

import org.apache.commons.lang3.StringUtils;

/**
 * Downloads the cloud settings file and its version file from the update server.
 */
public class CloudSettingsDownloader implements CloudSettingsDownloaderFacade {

    private static final String VERSION_FILE_NAME = "version.txt";
    private static final String SETTINGS_FILE_NAME = "cloudSettings.properties";

    private final UpdateServerConnection connection = new UpdateServerConnection();

    @Override
    public boolean isServerAvailable() {
        return connection.isServerAvailable();
    }

    @Override
    public String downloadVersionFile() throws DownloadFailedException {
        return download(VERSION_FILE_NAME);
    }

    @Override
    public String downloadCloudSettings() throws DownloadFailedException {
        return download(SETTINGS_FILE_NAME);
    }

    private String download(String fileName) throws DownloadFailedException {
        String url = UPDATE_SERVER_URL.get(UPDATE_SERVER_URL.CLOUD_SETTINGS) + fileName;
        String path = connection.downloadFileSync(url);
        if (StringUtils.isBlank(path)) {
            throw new DownloadFailedException("Download of '" + url + "' failed");
        }
        return path;
    }
}
