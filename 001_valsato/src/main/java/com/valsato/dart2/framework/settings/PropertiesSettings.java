package com.valsato.dart2.framework.settings;

import com.valsato.dart2.framework.plugins.exceptions.ConfigurationNotFoundException;

import java.util.Properties;

/**
 * Read-only settings over a properties set (the internal settings shipped with the program).
 */
class PropertiesSettings implements ROSettings {

    protected final Properties properties;

    PropertiesSettings(Properties properties) {
        this.properties = properties;
    }

    @Override
    public synchronized String getProperty(String key) {
        return properties.getProperty(key);
    }

    @Override
    public boolean getBoolean(String key) throws ConfigurationNotFoundException {
        return Boolean.parseBoolean(getRequired(key));
    }

    @Override
    public int getInteger(String key) throws ConfigurationNotFoundException {
        String value = getRequired(key);
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException ex) {
            throw new ConfigurationNotFoundException("Value '" + value + "' for key '" + key + "' is no integer", ex);
        }
    }

    private String getRequired(String key) throws ConfigurationNotFoundException {
        String value = getProperty(key);
        if (value == null) {
            throw new ConfigurationNotFoundException("Value for key '" + key + "' is not available");
        }
        return value;
    }
}
