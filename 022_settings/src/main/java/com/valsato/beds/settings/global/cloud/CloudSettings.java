/*
 * Holds key-value settings read from a properties file under the DART2_HOME directory and answers
 * lookups against them. Loading is explicit: until consumeSettingsFileInEBikeAppDirectory
 * succeeds, the store is empty and every lookup returns null. Loading and lookup synchronize on
 * the same instance.
 */
package com.valsato.beds.settings.global.cloud;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Paths;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CloudSettings {

    /**
     * Resolved once at class load; if DART2_HOME is unset, string concatenation gives a path
     * starting with "null".
     */
    static final String ABSOLUTE_PATH_LOCAL_CLOUD_SETTINGS_FILE = System.getenv("DART2_HOME") + "/conf/cloudSettings.properties";

    private static final Logger LOGGER = LoggerFactory.getLogger(CloudSettings.class);

    private Properties settings;

    public CloudSettings() {
        settings = new Properties();
    }

    /**
     * Consumes properties file in eBikeApp directory.
     */
    public synchronized void consumeSettingsFileInEBikeAppDirectory() {
        LOGGER.info("Initialize cloud settings");
        if (isCloudSettingsFileInEBikeAppDirectory()) {
            consumeSettingsFileInEBikeAppDirectoryChecked();
        } else {
            LOGGER.warn("Cannot consume cloud settings file from eBikeApp directory, 'cause it is missing.");
        }
    }

    private void consumeSettingsFileInEBikeAppDirectoryChecked() {
        try (InputStream input = new FileInputStream(ABSOLUTE_PATH_LOCAL_CLOUD_SETTINGS_FILE)) {

            Properties properties = new Properties();
            properties.load(input);
            // The live store is swapped only after a full successful load, so a failed read keeps
            // the previous contents.
            settings = properties;

            LOGGER.info("Consumed settings from eBikeApp directory '{}'",
                    settings);

        } catch (IOException ex) {
            LOGGER.warn("Consuming cloud settings file from eBikeApp directory failed.", ex);
        }
    }

    boolean isCloudSettingsFileInEBikeAppDirectory() {
        return Paths.get(ABSOLUTE_PATH_LOCAL_CLOUD_SETTINGS_FILE).toFile().exists();
    }

    /**
     * Getter for consumed cloud settings.
     *
     * @param key property key
     * @return value for key if present, otherwise null
     */
    public synchronized String getProperty(String key) {
        // Uses get rather than getProperty, so only entries held directly in the table are seen,
        // converted with toString.
        Object value = settings.get(key);
        String stringValue = value != null ? value.toString() : null;
        logRequest(key, stringValue);
        return stringValue;
    }

    /**
     * Logs requests answered by the cloud settings.
     *
     * @param key   requested property
     * @param value response for property
     */
    private void logRequest(String key, String value) {
        // Misses are not logged, only hits.
        if (value != null) {
            LOGGER.info("Property '{}' request handled with response '{}' by cloud settings", key, value);
        }
    }

}
