package com.valsato.beds.settings;

import com.valsato.beds.settings.global.GlobalSettingsProxy;
import com.valsato.dart2.framework.plugins.exceptions.ConfigurationNotFoundException;
import com.valsato.dart2.framework.settings.ROSettings;
import com.valsato.dart2.framework.settings.RWSettings;
import com.valsato.dart2.framework.settings.SettingsFactory;

import java.io.File;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SettingsProxy provides access to settings.
 */
public class SettingsProxy {

    private static final Logger LOGGER = LoggerFactory.getLogger(SettingsProxy.class);
    private static SettingsProxy instance;
    private SettingsFactory delegate;
    private GlobalSettingsProxy globalSettingsProxy;
    private boolean areLocalGlobalSettingMissing;

    /**
     * Static access to SettingsProxy
     *
     * @return instance of SettingsProxy
     */
    public synchronized static SettingsProxy getInstance() {
        if (instance == null) {
            instance = new SettingsProxy();
        }
        return instance;
    }

    private SettingsProxy() {
        delegate = SettingsFactory.getInstance();

        // May be null. The proxy is still built with it, and the flag set below records the
        // missing case.
        RWSettings localSettings = getLocalSettings(delegate);
        globalSettingsProxy = new GlobalSettingsProxy(localSettings);
        // Fixed at construction and never re-evaluated, even if the settings appear later.
        areLocalGlobalSettingMissing = Objects.isNull(localSettings);
    }

    /**
     * Returns null instead of throwing, so construction of the singleton always succeeds.
     */
    private RWSettings getLocalSettings(SettingsFactory factory) {
        try {
            return factory.getGlobalSettings();
        } catch (ConfigurationNotFoundException ex) {
            LOGGER.warn("Local global settings are missing!", ex);
            return null;
        }
    }

    /**
     * Getter for GlobalSettingProxy that throws an exception if the internal local one is null.
     *
     * @return the global settings proxy
     */
    public GlobalSettingsProxy getGlobalSettings() throws ConfigurationNotFoundException {
        if (areLocalGlobalSettingMissing) {
            throw new ConfigurationNotFoundException("Local global settings are missing!");
        } else {
            return globalSettingsProxy;
        }
    }

    /**
     * Getter for GlobalSettingProxy behaves like calling getGlobalSettings but without throwing an exception
     * if the internal local setting is null.
     *
     * @return the global settings proxy
     */
    public GlobalSettingsProxy getGlobalSettingsNoException() {
        // When the local settings were missing, the returned proxy holds null local settings, so
        // its setProperty throws NullPointerException.
        return globalSettingsProxy;
    }

    public ROSettings getInternalSettings() throws ConfigurationNotFoundException {
        return delegate.getInternalSettings();
    }

    public RWSettings getUserSettings() throws ConfigurationNotFoundException {
        return delegate.getUserSettings();
    }

    public File getDart2HomePath() {
        return delegate.getDart2HomePath();
    }

    public String getDataPath() {
        return delegate.getDataPath();
    }
}
