package com.valsato.beds.service.hiddriverwrapper.api;

/**
 * Callbacks share the single executor thread, so a slow listener delays every later event.
 */
public interface HidDeviceConnectionChangedListener {
    /**
     * This method will be called if a change in the HID device connection state occurred,
     * may be called repeatedly for the same state.
     * WARNING: This method will be called in an own thread.
     * @param event The changed HID device connection state
     */
    void onHidDeviceConnectionChanged(HidDeviceConnectionChangedEvent event);
}
