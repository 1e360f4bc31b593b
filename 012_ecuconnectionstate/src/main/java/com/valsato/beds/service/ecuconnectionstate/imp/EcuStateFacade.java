package com.valsato.beds.service.ecuconnectionstate.imp;

import com.valsato.ebike.common.configuration.Constants.HidDevice;

public interface EcuStateFacade {

    /**
     * Resets the connection states and fires the ECU disconnect callbacks.
     *
     * @param resetConnectionStates Control if ecuConnectionState should be reset
     * @param fireCallbacks         Control if callbacks should be distributed before resetting the ecuConnectionState
     */
    void resetConnectionStatesAndFireEcuDisconnectCallbacks(boolean resetConnectionStates, boolean fireCallbacks);

    /**
     * While this returns true, the controller logs and drops HID connect and disconnect events
     * instead of forwarding them.
     */
    boolean shouldHidEventsBeIgnored();

    /**
     * Runs on the controller's reporter thread. A later disconnect may interrupt it.
     */
    void onHidDeviceConnect(HidDevice hidDevice);

    void onHidDeviceDisconnect(HidDevice hidDevice);

}
