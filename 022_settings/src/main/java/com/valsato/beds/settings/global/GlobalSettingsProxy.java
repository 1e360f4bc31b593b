/*
 * Answers setting lookups by checking a writable local settings store first and falling back to
 * cloud settings loaded from a file during construction. Typed getters all go through getProperty,
 * then parse the string and either substitute a default or throw ConfigurationNotFoundException
 * when the value is absent or unparsable. Writes go only to the local store; after each write the
 * settings.properties file under the framework home path is read back and logged in full.
 */
package com.valsato.beds.settings.global;

import com.valsato.beds.settings.global.cloud.CloudSettings;
import com.valsato.dart2.framework.plugins.exceptions.ConfigurationNotFoundException;
import com.valsato.dart2.framework.settings.RWSettings;
import com.valsato.dart2.framework.settings.SettingsFactory;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GlobalSettingsProxy {

    private static final Logger LOGGER = LoggerFactory.getLogger(GlobalSettingsProxy.class);
    private RWSettings localSettings;
    private CloudSettings cloudSettings;

    public GlobalSettingsProxy(RWSettings localSettings) {
        this.localSettings = localSettings;
        // Cloud values are read once here; later changes to the cloud file are not seen by this
        // instance.
        cloudSettings = new CloudSettings();
        cloudSettings.consumeSettingsFileInEBikeAppDirectory();
    }

    public Object setProperty(String key, String value) {
        Object previousValue = localSettings.setProperty(key, value);
        LOGGER.info("setProperty(key='{}', value='{}', previous value='{}') called", key, value, previousValue);
        // The read-back is only for logging; any caught failure, including OutOfMemoryError on a
        // large file, is logged and the write still stands.
        try {
            File userSettingsPath = new File(SettingsFactory.getInstance().getDart2HomePath(), "/conf/settings.properties");
            String dump = Files.readString(userSettingsPath.toPath());
            LOGGER.info("settings.properties dump: {}", dump);
        } catch (IOException | OutOfMemoryError | SecurityException | java.lang.NullPointerException e) {
            LOGGER.error("Reading settings.properties file failed.", e);
        }
        return previousValue;
    }

    public String getProperty(String key) {
        // A null local store is treated like a missing key, so lookups still reach the cloud
        // settings.
        String value = localSettings != null ? localSettings.getProperty(key) : null;
        // Only null falls through; an empty string from the local store wins over any cloud value.
        if (value == null) {
            value = cloudSettings.getProperty(key);
        }
        LOGGER.trace("getProperty(key='{}', value='{}') called", key, value);
        return value;
    }

    public String getProperty(String key, String defaultValue) {
        String value = getProperty(key);
        return value != null ? value : defaultValue;
    }

    public double getDouble(String key, double defaultValue) {
        String value = getProperty(key);
        if (value == null) {
            LOGGER.debug("Working with default value '{}' for property '{}'", defaultValue, key);
            return defaultValue;
        } else {
            // Double.parseDouble accepts forms such as "2.5" or "1e3", but "2,5" fails and yields
            // the default.
            try {
                return Double.parseDouble(value);
            } catch (NumberFormatException ex) {
                LOGGER.warn("Invalid configuration found for property '{}'! Cannot cast '{}' to requested type! Using default '{}'", key, value, defaultValue, ex);
                return defaultValue;
            }
        }
    }

    /**
     * @param key property key
     * @return value for key
     * @throws ConfigurationNotFoundException if no value or an invalid one is found for key.
     */
    public int getInteger(String key) throws ConfigurationNotFoundException {
        try {
            String value = getProperty(key);
            // A missing key gives null, and Integer.parseInt(null) throws NumberFormatException,
            // so absent and invalid values both end up as the same exception.
            return Integer.parseInt(value);
        } catch (NumberFormatException ex) {
            throw new ConfigurationNotFoundException("Value for key '" + key + "' is not available");
        }
    }

    public int getInteger(String key, int defaultValue) {
        String value = getProperty(key);
        if (value == null) {
            LOGGER.debug("Working with default value '{}' for property '{}'", defaultValue, key);
            return defaultValue;
        } else {
            try {
                // No trimming happens, so " 5" is rejected and the default is returned.
                return Integer.parseInt(value);
            } catch (NumberFormatException ex) {
                LOGGER.warn("Invalid configuration found for property '{}'! Cannot cast '{}' to requested type! Using default '{}'", key, value, defaultValue, ex);
                return defaultValue;
            }
        }
    }

    public boolean getBoolean(String key) throws ConfigurationNotFoundException {
        String value = getProperty(key);
        if (value == null) {
            throw new ConfigurationNotFoundException("Value for key '" + key + "' is not available");
        } else {
            // Only "true" in any letter case yields true; other values such as "yes" or "1" yield
            // false without error.
            return Boolean.parseBoolean(value);
        }
    }
}
