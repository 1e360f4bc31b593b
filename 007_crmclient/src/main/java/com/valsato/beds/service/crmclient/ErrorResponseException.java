/*
 * Wraps a decoded error response as a checked exception whose message is that response's error
 * message.
 */
package com.valsato.beds.service.crmclient;

import com.valsato.beds.service.crmclient.model.ModelErrorResponse;

public class ErrorResponseException extends Exception {
    public ErrorResponseException(ModelErrorResponse error) {
        super(error.getErrorMessage());
    }
}
