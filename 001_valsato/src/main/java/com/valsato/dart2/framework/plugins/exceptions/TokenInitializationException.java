package com.valsato.dart2.framework.plugins.exceptions;

/**
 * Thrown when the dongle's token cannot be initialised or released.
 */
public class TokenInitializationException extends Exception {

    private static final long serialVersionUID = 1L;

    public TokenInitializationException(String message) {
        super(message);
    }

    public TokenInitializationException(String message, Throwable cause) {
        super(message, cause);
    }
}
