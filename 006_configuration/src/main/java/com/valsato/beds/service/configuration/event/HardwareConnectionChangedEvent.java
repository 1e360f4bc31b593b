/*
 * Reports a hardware connection change: the kind of change, which system it belongs to, and the
 * ECU type and mode involved. All four fields are final and set once in the constructor.
 */
package com.valsato.beds.service.configuration.event;

import com.valsato.ebike.common.configuration.Constants;

public class HardwareConnectionChangedEvent extends AbstractConfigurationEvent {
    private final HardwareConnectionStateChange action;
    private final Constants.EcuType type;
    private final HardwareSystem hardwareSystem;
    private final Constants.EcuMode mode;

    public HardwareConnectionChangedEvent(HardwareConnectionStateChange action, HardwareSystem system, Constants.EcuType type, Constants.EcuMode mode) {
        this.action = action;
        this.hardwareSystem = system;
        this.type = type;
        this.mode = mode;
    }

    @Override
    public String toString() {
        // The hardware system is not included, so two events that differ only in system print the
        // same text.
        return "'" + action + "', '" + type + "', '" + mode + "'";
    }

    public HardwareConnectionStateChange getAction() {
        return this.action;
    }

    public HardwareSystem getSystemType() {
        return this.hardwareSystem;
    }

    /**
     * The accessor names differ from the fields: getComponent returns the ECU type, and
     * getSystemType returns the hardware system.
     */
    public Constants.EcuType getComponent() {
        return this.type;
    }

    public Constants.EcuMode getMode() {
        return this.mode;
    }

    public enum HardwareSystem {BIKE_SYSTEM, BCT_SYSTEM, UNKNOWN}

    public enum HardwareConnectionStateChange {SYSTEM_CONNECTED, SYSTEM_RECONNECTED, SYSTEM_DISCONNECTED, ECU_CONNECTED, ECU_DISCONNECTED, NONE}

}
