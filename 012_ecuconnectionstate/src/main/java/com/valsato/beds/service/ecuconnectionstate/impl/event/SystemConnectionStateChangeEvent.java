/*
 * Immutable event naming one of six InitAction values; toString prints it as [action=VALUE], or
 * [action=null] if none was given.
 */
package com.valsato.beds.service.ecuconnectionstate.impl.event;

public class SystemConnectionStateChangeEvent {

    public static enum InitAction {
        HMI_STANDALONE_CONNECT,
        BIKE_CONNECT,
        BIKE_RECONNECT,
        BIKE_DISCONNECT,
        BCT_CONNECT,
        BCT_DISCONNECT
    }

    private final InitAction action;

    public SystemConnectionStateChangeEvent(InitAction aInitAction) {
        action = aInitAction;
    }

    public InitAction getAction() {
        return action;
    }

    public String toString() {
        return "[action=" + action + ']';
    }


}
