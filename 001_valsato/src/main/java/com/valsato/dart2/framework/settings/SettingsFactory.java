package com.valsato.dart2.framework.settings;

import com.valsato.dart2.framework.plugins.exceptions.ConfigurationNotFoundException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Access to the program's settings. Files live below the folder named by the environment variable
 * DART2_HOME (without it: "dart2" in the user's home folder):
 * <ul>
 * <li>global settings: {@code conf/settings.properties}</li>
 * <li>user settings: {@code conf/user.properties}</li>
 * <li>data folder: {@code data}</li>
 * </ul>
 * The internal settings are read-only and shipped with the program as the resource
 * {@value #INTERNAL_SETTINGS_RESOURCE}.
 */
public final class SettingsFactory {

    static final String INTERNAL_SETTINGS_RESOURCE = "com/valsato/dart2/framework/settings/internal.properties";

    private static final SettingsFactory INSTANCE = new SettingsFactory();

    private final File dart2Home;
    private RWSettings globalSettings;
    private RWSettings userSettings;
    private ROSettings internalSettings;

    private SettingsFactory() {
        String home = System.getenv("DART2_HOME");
        dart2Home = home != null && !home.isEmpty() ? new File(home) : new File(System.getProperty("user.home"), "dart2");
    }

    public static SettingsFactory getInstance() {
        return INSTANCE;
    }

    public File getDart2HomePath() {
        return dart2Home;
    }

    public String getDataPath() {
        File data = new File(dart2Home, "data");
        data.mkdirs();
        return data.getAbsolutePath();
    }

    public synchronized RWSettings getGlobalSettings() throws ConfigurationNotFoundException {
        if (globalSettings == null) {
            globalSettings = new FileSettings(new File(dart2Home, "conf/settings.properties"));
        }
        return globalSettings;
    }

    public synchronized RWSettings getUserSettings() throws ConfigurationNotFoundException {
        if (userSettings == null) {
            userSettings = new FileSettings(new File(dart2Home, "conf/user.properties"));
        }
        return userSettings;
    }

    public synchronized ROSettings getInternalSettings() throws ConfigurationNotFoundException {
        if (internalSettings == null) {
            Properties properties = new Properties();
            try (InputStream in = SettingsFactory.class.getClassLoader().getResourceAsStream(INTERNAL_SETTINGS_RESOURCE)) {
                if (in == null) {
                    throw new ConfigurationNotFoundException("Internal settings " + INTERNAL_SETTINGS_RESOURCE + " not found");
                }
                properties.load(in);
            } catch (IOException ex) {
                throw new ConfigurationNotFoundException("Cannot read internal settings", ex);
            }
            internalSettings = new PropertiesSettings(properties);
        }
        return internalSettings;
    }
}
