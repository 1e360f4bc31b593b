package com.valsato.dart2.framework.plugins.exceptions;

/**
 * Thrown when a required setting or configuration value is missing or invalid.
 */
public class ConfigurationNotFoundException extends Exception {

    private static final long serialVersionUID = 1L;

    public ConfigurationNotFoundException(String message) {
        super(message);
    }

    public ConfigurationNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }
}
