/*
 * Immutable event pairing an ECU type with a mode. Instances come only from the two factory
 * methods: connect events keep the given mode, and disconnect events force mode NONE. Connection
 * is judged from the mode alone.
 */
package com.valsato.beds.service.ecuconnectionstate.impl.event;

import com.valsato.ebike.common.configuration.Constants;

public class EcuConnectionStateChangedEvent {

    private final Constants.EcuType type;
    private final Constants.EcuMode mode;

    /**
     * Passing EcuMode.NONE here produces an event that reports itself as disconnected, the same as
     * a disconnect event.
     */
    public static EcuConnectionStateChangedEvent createEcuConnectEvent(Constants.EcuType type,
            Constants.EcuMode mode) {
        return new EcuConnectionStateChangedEvent(type, mode);
    }

    public static EcuConnectionStateChangedEvent createEcuDisconnectEvent(Constants.EcuType type) {
        return new EcuConnectionStateChangedEvent(type, Constants.EcuMode.NONE);
    }

    private EcuConnectionStateChangedEvent(Constants.EcuType type,
            Constants.EcuMode mode) {
        this.type = type;
        this.mode = mode;
    }

    private EcuConnectionStateChangedEvent() {
        this.type = Constants.EcuType.NONE;
        this.mode = Constants.EcuMode.NONE;
    }

    public Constants.EcuType getEcuType() {
        return type;
    }

    public Constants.EcuMode getEcuMode() {
        return mode;
    }

    /**
     * The type is ignored; for example, createEcuDisconnectEvent(type) stores mode NONE, so this
     * returns false whatever the type.
     */
    public boolean isEcuConnected() {
        return mode != Constants.EcuMode.NONE;
    }

    public String toString() {
        return "[type=" + type + ",mode=" + mode + ']';
    }
}
