package com.valsato.beds.service.donglemanager.api;

import com.valsato.beds.service.hiddriverwrapper.api.HidDeviceConnectionChangedListener;

/**
 * Manages a given dongle by initializing it on HID device connection event.
 *
 * @see HidDeviceConnectionChangedListener
 * @see DongleStateChangedEvent
 */
public interface DongleManager extends HidDeviceConnectionChangedListener {

    /**
     * True only while the dongle counts as connected. A connection that is still queued or waiting
     * for the GUI reports false.
     */
    boolean getCurrentState();

    /**
     * Publishes an event with the given state without changing the tracked connection state.
     */
    void fireState(boolean state);

    /**
     * Intended to run once at startup to announce an absent dongle.
     */
    void fireInitialState();

    /**
     * Call this to allow the dongle for initialization after GUI is visible.
     */
    void setGuiInitialized(boolean initialized);

    /**
     * Add a new listener of the {@link DongleStateChangedEvent}.
     */
    void addDongleStateListener(DongleStateChangedEventListener listener);

    /**
     * Remove a already registered {@link DongleStateChangedEvent} listener instance.
     */
    void removeDongleStateListener(DongleStateChangedEventListener listener);

}
