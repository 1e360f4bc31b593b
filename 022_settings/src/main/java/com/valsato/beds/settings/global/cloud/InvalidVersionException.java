/*
 * Checked exception for a version that is missing, unreadable or not an integer.
 */
package com.valsato.beds.settings.global.cloud;

class InvalidVersionException extends Exception {

    InvalidVersionException(String cause, Exception ex) {
        super(cause, ex);
    }

    InvalidVersionException(String cause) {
        super(cause);
    }

}
