/*
 * Stand-in for the remote session service's client base class: only the kinds of client it knows.
 * CUSTOMER is the workshop program that is being supported, SERVICE the supporting (controlling) side.
 */
package com.valsato.rdc.control.client;

public abstract class AbstractClient {

    public enum ClientType {
        CUSTOMER, SERVICE
    }
}
