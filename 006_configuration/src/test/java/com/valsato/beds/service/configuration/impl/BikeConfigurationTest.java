package com.valsato.beds.service.configuration.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsato.beds.service.configuration.ConfigurationKey;
import com.valsato.beds.service.configuration.SimulatedBikeBench;
import com.valsato.beds.service.rightsmanager.api.UserLevel;

import java.io.File;
import java.nio.file.Path;

import org.apache.commons.lang3.StringUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BikeConfigurationTest {

    @Test
    void configurationIsReadChangedWrittenToTheBikeAndReadBack() {
        ConfigurationManagerImpl cfg = SimulatedBikeBench.with("default").cfg;
        cfg.readConfigurationFromBike();
        assertEquals("Stuttgart", cfg.getConfigurationValue(ConfigurationKey.PLACE_OF_MANUFACTURE));

        cfg.setConfigurationValue(ConfigurationKey.BIKE_ID, "BIKE4711");
        cfg.setConfigurationValue(ConfigurationKey.WHEEL_CIRCUMFERENCE, "2150");
        assertTrue(cfg.writeConfigurationToBike(cfg.createBikeConfigurationSnapshot(), UserLevel.OEM, false));

        cfg.readConfigurationFromBike();
        assertEquals("BIKE4711", cfg.getConfigurationValue(ConfigurationKey.BIKE_ID));
        assertEquals("2150", cfg.getConfigurationValue(ConfigurationKey.WHEEL_CIRCUMFERENCE));
    }

    @Test
    void configurationIsWrittenToAnXmlFileAndReadBack(@TempDir Path dir) {
        ConfigurationManagerImpl cfg = readyToSave();
        File file = dir.resolve("bike.xml").toFile();
        cfg.setConfigurationValue(ConfigurationKey.KEY_NUMBER_BATTERY_LOCK, "");
        cfg.setConfigurationValue(ConfigurationKey.LIGHT_SWITCH_FUNCTION_VALUE, "Bike light switchable");
        cfg.setConfigurationValue(ConfigurationKey.PLACE_OF_MANUFACTURE, "Reutlingen");
        String language = cfg.getConfigurationValue(ConfigurationKey.CYCLE_COMPUTER_LANGUAGE);
        cfg.writeConfigurationToFile(file);

        cfg.clearConfiguration();
        assertNull(cfg.getConfigurationValue(ConfigurationKey.PLACE_OF_MANUFACTURE));
        cfg.readConfigurationFromFile(file);
        assertEquals("Reutlingen", cfg.getConfigurationValue(ConfigurationKey.PLACE_OF_MANUFACTURE));
        assertEquals(language, cfg.getConfigurationValue(ConfigurationKey.CYCLE_COMPUTER_LANGUAGE));
        assertEquals(file.getName(), cfg.getConfigurationFileName());
    }

    @Test
    void aConfigurationOpenedFromAFileIsSavedAgain(@TempDir Path dir) {
        ConfigurationManagerImpl cfg = readyToSave();
        File file = dir.resolve("bike.xml").toFile();
        cfg.writeConfigurationToFile(file);
        cfg.clearConfiguration();
        cfg.readConfigurationFromFile(file);

        // the file holds no light switch value
        cfg.writeConfigurationToFile(file);
        cfg.clearConfiguration();
        cfg.readConfigurationFromFile(file);
        assertEquals("Stuttgart", cfg.getConfigurationValue(ConfigurationKey.PLACE_OF_MANUFACTURE));
    }

    /** The default bike's configuration, read as the configuration tab does before saving: every saved key holds a value. */
    private static ConfigurationManagerImpl readyToSave() {
        ConfigurationManagerImpl cfg = SimulatedBikeBench.with("default").cfg;
        cfg.readConfigurationFromBike();
        for (ConfigurationKey key : ConfigurationXMLUtil.NODES_TO_SAVE) {
            cfg.setConfigurationValue(key, StringUtils.defaultString(cfg.getConfigurationValue(key)));
        }
        return cfg;
    }
}
