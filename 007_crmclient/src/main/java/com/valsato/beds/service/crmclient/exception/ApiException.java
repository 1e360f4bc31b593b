package com.valsato.beds.service.crmclient.exception;

/**
 * Thrown when a call to the CRM backend cannot be executed or its answer cannot be read.
 */
public class ApiException extends Exception {

    public ApiException(String message) {
        super(message);
    }

    public ApiException(String message, Throwable cause) {
        super(message, cause);
    }
}
