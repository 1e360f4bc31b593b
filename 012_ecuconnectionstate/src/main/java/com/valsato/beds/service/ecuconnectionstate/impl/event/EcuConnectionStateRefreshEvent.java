/*
 * Immutable type and mode pair with the same text form as the changed event. It has a public
 * constructor and no connected check, so it can carry any mode, NONE included.
 */
package com.valsato.beds.service.ecuconnectionstate.impl.event;

import com.valsato.ebike.common.configuration.Constants;

public class EcuConnectionStateRefreshEvent {

    private final Constants.EcuType type;
    private final Constants.EcuMode mode;

    public EcuConnectionStateRefreshEvent(Constants.EcuType type,
            Constants.EcuMode mode) {
        this.type = type;
        this.mode = mode;
    }

    public Constants.EcuType getEcuType() {
        return type;
    }

    public Constants.EcuMode getEcuMode() {
        return mode;
    }

    public String toString() {
        return "[type=" + type + ",mode=" + mode + ']';
    }
}
