package com.valsato.dart2.framework.plugins.interfaces;

/**
 * Stand-in (stubs/) for the plugin framework's asynchronous driver plugin: data and connection changes
 * of its devices reach a handler.
 */
public interface AsyncronousDriverDartPlugin extends DriverDartPlugin {

    /** Receives the data and connection changes of a driver's devices. */
    interface AsynchronousDataHandler<T extends DriverDartPlugin.Device> {
        void onData(T device, byte[] data);

        void onConnectionStateChanged(T device, boolean connected);
    }
}
