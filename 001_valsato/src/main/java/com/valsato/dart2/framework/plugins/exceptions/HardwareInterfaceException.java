package com.valsato.dart2.framework.plugins.exceptions;

/**
 * Thrown when the USB/HID hardware interface fails.
 */
public class HardwareInterfaceException extends Exception {

    private static final long serialVersionUID = 1L;

    public HardwareInterfaceException(String message) {
        super(message);
    }

    public HardwareInterfaceException(String message, Throwable cause) {
        super(message, cause);
    }
}
