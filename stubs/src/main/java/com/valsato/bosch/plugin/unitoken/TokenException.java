package com.valsato.bosch.plugin.unitoken;

/**
 * Stand-in (stubs/) for the dongle token plugin's exception: the token could not do what was asked.
 */
public class TokenException extends Exception {

    public TokenException(String message) {
        super(message);
    }
}
