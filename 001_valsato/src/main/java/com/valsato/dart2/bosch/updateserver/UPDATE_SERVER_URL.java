package com.valsato.dart2.bosch.updateserver;

import com.valsato.dart2.framework.plugins.exceptions.ConfigurationNotFoundException;
import com.valsato.dart2.framework.settings.SettingsFactory;

import java.net.URI;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The folders of the update server. Each URL is the server's base URL (the "eslos_url" setting)
 * joined with the folder of the service and ends with "/", so callers append the file name.
 */
public enum UPDATE_SERVER_URL {

    ABS_DATA_MINING("datamining/"),
    BLACKLIST_DOWNLOAD("blacklist/"),
    CONTAINER_DOWNLOAD("container/"),
    PC_TOOL_UPDATE("pctool/"),
    MAP_BUI27X_DOWNLOAD("maps/bui27x/"),
    MAP_BUI350_DOWNLOAD("maps/bui350/"),
    CLOUD_SETTINGS("cloudSettings/");

    private static final Logger LOGGER = LoggerFactory.getLogger(UPDATE_SERVER_URL.class);

    /** Base URL used while the "eslos_url" setting is not set: the update server on this machine. */
    private static final String DEFAULT_BASE_URL = "http://localhost:8090/";

    private static final String SETTING_KEY = "eslos_url";

    private final String path;

    UPDATE_SERVER_URL(String path) {
        this.path = path;
    }

    /**
     * @param url the service
     * @return the URL of the service's folder on the configured update server
     */
    public static URI get(UPDATE_SERVER_URL url) {
        return URI.create(getBaseUrl() + url.path);
    }

    public static URI getDefaultBaseUrl() {
        return URI.create(DEFAULT_BASE_URL);
    }

    /**
     * Read from the local global settings file directly, so it works before the settings proxy
     * (which also reads the cloud settings) is first used.
     */
    private static String getBaseUrl() {
        String base = null;
        try {
            base = SettingsFactory.getInstance().getGlobalSettings().getProperty(SETTING_KEY);
        } catch (ConfigurationNotFoundException ex) {
            LOGGER.warn("Global settings not available, using default update server URL", ex);
        }
        if (StringUtils.isBlank(base)) {
            base = DEFAULT_BASE_URL;
        }
        base = base.trim();
        return base.endsWith("/") ? base : base + "/";
    }
}
