package com.valsato.dart2.framework.settings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.valsato.beds.settings.SettingsProxy;
import com.valsato.dart2.framework.plugins.exceptions.ConfigurationNotFoundException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class SettingsFactoryTest {

    @Test
    void globalSettingIsPersistedAtOnceAndReadBack() throws Exception {
        String value = "x" + System.nanoTime();
        SettingsProxy.getInstance().getGlobalSettings().setProperty("test_key", value);

        File file = new File(SettingsFactory.getInstance().getDart2HomePath(), "conf/settings.properties");
        Properties onDisk = new Properties();
        try (InputStream in = Files.newInputStream(file.toPath())) {
            onDisk.load(in);
        }
        assertEquals(value, onDisk.getProperty("test_key"));
        assertEquals(value, SettingsProxy.getInstance().getGlobalSettings().getProperty("test_key"));
    }

    @Test
    void internalSettingsAreShippedAndMissingKeysThrow() throws ConfigurationNotFoundException, IOException {
        ROSettings internal = SettingsProxy.getInstance().getInternalSettings();
        assertEquals(5000, internal.getInteger("com.valsato.standbydetector.graceperiod"));
        assertEquals(5, com.valsato.dart2.framework.util.Version.parse(internal.getProperty("application.version")).getElementCount());
        assertThrows(ConfigurationNotFoundException.class, () -> internal.getInteger("no.such.key"));
    }
}
