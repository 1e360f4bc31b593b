package com.valsato.beds.service.donglemanager.api;

/**
 * Event object that holds the current connection state if the dongle and it's initialized state.
 *
 */
public class DongleStateChangedEvent {

    /**
     * The constructor does not tie the two flags together, so callers decide whether initialized
     * may be true while state is false.
     */
    private final boolean state;
    private final boolean initialized;

    /**
     * Construct a state changed event object.
     *
     * @param state true if dongle device is connected, false for disconnected devices.
     * @param initialized true if dongle is physically available, plugged in and dll access operation done
     */
    public DongleStateChangedEvent(boolean state, boolean initialized) {
        this.state = state;
        this.initialized = initialized;
    }

    /**
     * Indicates whether the changed dongle is connected or not.
     */
    public boolean isDongleConnected() {
        return this.state;
    }

    /**
     * Indicates whether the changed dongle is physically available and dll access is done.
     */
    public boolean isDongleInitialized() {
        return this.initialized;
    }

    /**
     * Produces, for example, "state=true, initialized=false".
     */
    @Override
    public String toString() {
        return "state=" + this.state + ", initialized=" + this.initialized;
    }
}
