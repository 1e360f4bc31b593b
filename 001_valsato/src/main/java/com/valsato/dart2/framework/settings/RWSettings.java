package com.valsato.dart2.framework.settings;

/**
 * Settings that can be changed; a change is written to the backing file at once.
 */
public interface RWSettings extends ROSettings {

    /**
     * @return the value, or defaultValue when the key is absent
     */
    String getProperty(String key, String defaultValue);

    /**
     * Sets and persists a value.
     *
     * @return the previous value, or null
     */
    Object setProperty(String key, String value);
}
