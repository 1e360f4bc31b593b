/*
 * Pairs a display message, fixed at construction, with a charging state that begins as UNKNOWN.
 * The state changes only through startCharging and stopCharging.
 */
package com.valsato.beds.service.ecuconnectionstate.impl.event;

/**
 * Contains the charging state and the message to show for it
 *
 */
public class ChargingStateEvent {

    public static enum ChargingState {
        UNKNOWN,
        START_CHARGING,
        STOP_CHARGING

    }

    public static enum ChargingMessage {
        NO_TEXT,
        OEM,
        IBD_HINT,
        EBIKE_AND_DUALBAT,
        EBIKE,
        DUALBAT
    }

    /**
     * Stays UNKNOWN until one of the two mutators runs; either may be called repeatedly and the
     * last call wins.
     */
    private ChargingState state = ChargingState.UNKNOWN;
    /**
     * The only constructor overwrites this default, so a null argument leaves the message null.
     */
    private ChargingMessage text = ChargingMessage.NO_TEXT;

    public ChargingStateEvent(final ChargingMessage aMsg) {
        text = aMsg;
    }

    public ChargingState getState() {
        return state;
    }

    public void startCharging() {
        state = ChargingState.START_CHARGING;
    }

    public void stopCharging() {
        state = ChargingState.STOP_CHARGING;
    }

    public ChargingMessage getMessage() {
        return text;
    }

}
