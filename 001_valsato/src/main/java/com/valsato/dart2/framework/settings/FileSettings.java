package com.valsato.dart2.framework.settings;

import com.valsato.dart2.framework.plugins.exceptions.ConfigurationNotFoundException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Settings backed by a properties file. A missing file counts as empty settings; every change
 * rewrites the file at once, so other readers of the file see it.
 */
class FileSettings extends PropertiesSettings implements RWSettings {

    private static final Logger LOGGER = LoggerFactory.getLogger(FileSettings.class);

    private final File file;

    FileSettings(File file) throws ConfigurationNotFoundException {
        super(new Properties());
        this.file = file;
        if (file.isFile()) {
            try (InputStream in = Files.newInputStream(file.toPath())) {
                properties.load(in);
            } catch (IOException ex) {
                throw new ConfigurationNotFoundException("Cannot read settings file " + file, ex);
            }
        }
    }

    @Override
    public String getProperty(String key, String defaultValue) {
        String value = getProperty(key);
        return value != null ? value : defaultValue;
    }

    @Override
    public synchronized Object setProperty(String key, String value) {
        Object previous = properties.setProperty(key, value);
        try {
            Files.createDirectories(file.getParentFile().toPath());
            try (OutputStream out = Files.newOutputStream(file.toPath())) {
                properties.store(out, null);
            }
        } catch (IOException ex) {
            LOGGER.error("Writing setting '{}' to {} failed", key, file, ex);
        }
        return previous;
    }
}
