package com.valsato.dart2.framework.plugins.interfaces;

import com.valsato.dart2.framework.plugins.exceptions.HardwareInterfaceException;

/**
 * Stand-in (stubs/) for the plugin framework's driver plugin: a driver offers devices.
 */
public interface DriverDartPlugin {

    /** A device of a driver. */
    interface Device {
        /** Id; for HID devices it starts with the decimal "pid-vid-". */
        Object getId();

        boolean isConnected();

        /** Marks the device unusable until it is connected again. */
        void invalidate();

        /** Transmits data to the device. */
        void tx(byte[] data) throws HardwareInterfaceException;
    }
}
