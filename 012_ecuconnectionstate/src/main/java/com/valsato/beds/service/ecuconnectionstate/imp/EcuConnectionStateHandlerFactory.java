/*
 * Builds a new EcuStateThread on every call, passing both managers through, and returns it typed
 * as EcuConnectionStateHandler. The private constructor leaves createInstance as the only entry
 * point.
 */
package com.valsato.beds.service.ecuconnectionstate.imp;

import com.valsato.beds.service.communication.api.CommunicationManager;
import com.valsato.beds.service.ecuconnectionstate.api.EcuConnectionStateHandler;
import com.valsato.beds.service.rightsmanager.api.RightsManager;

public class EcuConnectionStateHandlerFactory {

    private EcuConnectionStateHandlerFactory() {
        // Do not instantiate
    }

    public static EcuConnectionStateHandler createInstance(CommunicationManager communicationManager, RightsManager rightsManager) {
        return new EcuStateThread( communicationManager, rightsManager);
    }
}
