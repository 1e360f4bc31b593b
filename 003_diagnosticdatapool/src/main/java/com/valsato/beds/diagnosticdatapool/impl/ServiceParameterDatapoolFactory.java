/*
 * Builds the service parameter datapool from a communication manager and a configuration manager,
 * then registers the new instance as a listener on that same configuration manager before
 * returning it.
 */
package com.valsato.beds.diagnosticdatapool.impl;

import com.valsato.beds.diagnosticdatapool.api.ServiceParameterDatapool;
import com.valsato.beds.service.communication.api.CommunicationManager;
import com.valsato.beds.service.configuration.ConfigurationManager;

public class ServiceParameterDatapoolFactory {

    private final CommunicationManager communicationManager;
    private final ConfigurationManager configurationManager;

    public ServiceParameterDatapoolFactory(final CommunicationManager communicationManager,
                                           final ConfigurationManager configurationManager) {
        this.communicationManager = communicationManager;
        this.configurationManager = configurationManager;
    }

    public ServiceParameterDatapool createServiceParameterDatapool() {
        ServiceParameterDatapoolImpl datapoolImpl = new ServiceParameterDatapoolImpl(communicationManager,
                configurationManager);
        // The datapool constructor does not register itself with the configuration manager, so
        // this step is what connects its bike, container and hardware-connection callbacks.
        configurationManager.addListener(datapoolImpl);
        return datapoolImpl;
    }
}
