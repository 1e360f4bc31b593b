package com.valsato.dart2.framework.plugins.exceptions;

/**
 * Thrown when the diagnostic database (ODX) cannot resolve or parse a service, parameter or PDU.
 */
public class DatabaseException extends Exception {

    private static final long serialVersionUID = 1L;

    public DatabaseException(String message) {
        super(message);
    }

    public DatabaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
