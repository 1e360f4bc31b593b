package com.valsato.beds.gui.panels.bct.measurefinished.warranty;

import com.valsato.dart2.bosch.updateserver.UPDATE_SERVER_URL;
import com.valsato.dart2.bosch.updateserver.UpdateServerConnection;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Downloads the encrypted warranty configuration from the update server into the warranty file
 * directory under the name of the local file with the download prefix. Only after the parser has
 * read it, it replaces the local file.
 */
public class WarrantyConfigurationDownloader {

    private static final Logger LOGGER = LoggerFactory.getLogger(WarrantyConfigurationDownloader.class);

    private final UpdateServerConnection updateServerConnection;

    public WarrantyConfigurationDownloader(UpdateServerConnection updateServerConnection) {
        this.updateServerConnection = updateServerConnection;
    }

    /**
     * The warranty file is served from the folder of the dongle blacklist, whose key it shares.
     *
     * @return true if the file was downloaded into the warranty file directory
     */
    public boolean downloadWarrantyFile() {
        String url = UPDATE_SERVER_URL.get(UPDATE_SERVER_URL.BLACKLIST_DOWNLOAD).toString()
                + WarrantyPanelController.ENCRYPTED_WARRANTY_FILE_NAME;
        LOGGER.debug("Download warranty file from '{}'", url);
        String downloadPath = updateServerConnection.downloadFileSync(url);
        if (StringUtils.isBlank(downloadPath) || !new File(downloadPath).exists()) {
            LOGGER.warn("Downloading warranty file from '{}' failed", url);
            return false;
        }
        try {
            FileUtils.copyFile(new File(downloadPath), getDownloadedFile());
            return true;
        } catch (IOException ex) {
            LOGGER.warn("Storing downloaded warranty file as '{}' failed", getDownloadedFile(), ex);
            return false;
        } finally {
            FileUtils.deleteQuietly(new File(downloadPath));
        }
    }

    /**
     * A failed move is logged; the local file then stays as it was.
     */
    public void replaceLocalWithDownloadedFile() {
        File localFile = new File(WarrantyPanelController.WARRANTY_FILE_DIRECTORY + WarrantyPanelController.ENCRYPTED_WARRANTY_FILE_NAME);
        try {
            Files.move(getDownloadedFile().toPath(), localFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            LOGGER.debug("Replaced local warranty file '{}' with the downloaded one", localFile);
        } catch (IOException ex) {
            LOGGER.error("Replacing local warranty file '{}' failed", localFile, ex);
        }
    }

    private File getDownloadedFile() {
        return new File(WarrantyPanelController.WARRANTY_FILE_DIRECTORY
                + WarrantyPanelController.DOWNLOADED_ENCRYPTED_WARRANTY_FILE_PREFIX
                + WarrantyPanelController.ENCRYPTED_WARRANTY_FILE_NAME);
    }
}
