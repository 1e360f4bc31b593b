package com.valsato.dart2.framework.settings;

import com.valsato.dart2.framework.plugins.exceptions.ConfigurationNotFoundException;

/**
 * Read access to a set of settings (key/value text).
 */
public interface ROSettings {

    /**
     * @return the value, or null when the key is absent
     */
    String getProperty(String key);

    /**
     * @return true only for "true" (any case)
     * @throws ConfigurationNotFoundException if the key is absent
     */
    boolean getBoolean(String key) throws ConfigurationNotFoundException;

    /**
     * @throws ConfigurationNotFoundException if the key is absent or its value is not an integer
     */
    int getInteger(String key) throws ConfigurationNotFoundException;
}
