/*
 * Exception for a service parameter that is not supported on its ECU.
 */
package com.valsato.beds.diagnosticdatapool.api.exception;

import com.valsato.beds.diagnosticdatapool.api.serviceparameter.ServiceParameter;

public class ServiceNotImplementedException extends IllegalArgumentException {

    public ServiceNotImplementedException(ServiceParameter serviceParameter) {
        // The argument is used at once, so passing null throws NullPointerException instead of
        // this exception.
        super("The Service Parameter " + serviceParameter.getText() + " has not been yet implemented for " + serviceParameter.getEcuType());
    }
}
