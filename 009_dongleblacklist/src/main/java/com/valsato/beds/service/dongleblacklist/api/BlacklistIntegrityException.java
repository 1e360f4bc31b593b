/*
 * Checked exception raised when a blacklist file cannot be read, decrypted or parsed, with or
 * without a wrapped cause.
 */
package com.valsato.beds.service.dongleblacklist.api;

public class BlacklistIntegrityException extends Exception {

    public BlacklistIntegrityException(String cause, Exception ex) {
        super(cause, ex);
    }

    public BlacklistIntegrityException(String cause) {
        super(cause);
    }
}
