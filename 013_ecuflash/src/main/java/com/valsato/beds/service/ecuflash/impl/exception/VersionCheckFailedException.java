/*
 * Checked exception for a failed version check, with a message and an optional cause.
 */
package com.valsato.beds.service.ecuflash.impl.exception;

public class VersionCheckFailedException extends Exception {
    public VersionCheckFailedException(String message) {
        super(message);
    }

    public VersionCheckFailedException(String message, Throwable cause) {
        super(message, cause);
    }
}
