/*
 * Describes one change to a single bike configuration key: the action behind it, the old and new
 * values, and whether the configuration then matches the file. All fields are final and stored
 * exactly as passed. The two value fields are marked transient, so Java serialization would skip
 * them. toString wraps each part in quotes for logging, for example 'VALUE_CHANGED', 'BIKE_ID',
 * 'a' -> 'b', 'true'.
 */
package com.valsato.beds.service.configuration.event;

import com.valsato.beds.service.configuration.ConfigurationKey;

public class BikeConfigurationChangedEvent extends AbstractConfigurationEvent {

    private final Action action;
    private final ConfigurationKey key;
    private final transient Object newValue;
    private final transient Object oldValue;
    private final boolean matchesFile;


    public BikeConfigurationChangedEvent(ConfigurationKey key, Object oldValue, Object newValue, boolean matchesFile,
                                         Action action) {
        super();
        this.key = key;
        this.oldValue = oldValue;
        this.newValue = newValue;
        this.matchesFile = matchesFile;
        this.action = action;
    }

    @Override
    public String toString() {
        return "'" + action + "', '" + key + "', '" + oldValue + "' -> '" + newValue + "', '" + matchesFile + "'";
    }

    public ConfigurationKey getKey() {
        return key;
    }

    public Object getOldValue() {
        return oldValue;
    }

    public Object getNewValue() {
        return newValue;
    }

    /**
     * Returns the flag given at construction; the event compares nothing itself.
     */
    public boolean isConfigurationIdenticalToFile() {
        return matchesFile;
    }

    public Action getAction() {
        return action;
    }

    public enum Action {VALUE_CHANGED, READ_FROM_BIKE, WRITE_TO_BIKE, READ_FROM_FILE, WRITE_TO_FILE, CLEAR}
}
