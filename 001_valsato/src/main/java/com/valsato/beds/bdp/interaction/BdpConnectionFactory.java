/*
 * Lazily builds the single BdpConnection, wiring it to the service instance and a new update
 * server connection, and registers it for BDP device connection events so that it reacts to later
 * connects.
 */
package com.valsato.beds.bdp.interaction;

import com.valsato.dart2.bosch.bdp.interaction.api.BdpConnectionService;
import com.valsato.dart2.bosch.bdp.interaction.api.BdpInteractionException;
import com.valsato.dart2.bosch.bdp.interaction.impl.BdpConnectionServiceFactory;
import com.valsato.dart2.bosch.updateserver.UpdateServerConnection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Factory class lazily creating the single {@link BdpConnection} instance and registering it
 * for BDP device connection events.
 *
 */
class BdpConnectionFactory {

    private static final Logger LOGGER = LoggerFactory.getLogger(BdpConnectionFactory.class);

    /**
     * Set on the first getInstance call and kept for the rest of the run.
     */
    private static BdpConnection instance = null;

    private BdpConnectionFactory() {
    }

    static BdpConnection getInstance() {
        if (instance == null) {
            // There is no synchronization, so the single instance holds only when every call is
            // made from one thread.
            instance = createInstance();
        }
        return instance;
    }

    private static BdpConnection createInstance() {
        final BdpConnectionService service = BdpConnectionServiceFactory.getInstance();
        final UpdateServerConnection serverConnection = new UpdateServerConnection();
        final BdpConnection instance = new BdpConnection(service, serverConnection);

        try {
            // When registration fails the instance is still stored and returned, but it never
            // receives connection events and so never acts.
            service.registerForBdpDeviceConnectionEvents(instance);
        } catch (BdpInteractionException ex) {
            LOGGER.warn("Registration for BDP eBike connection state changes failed!", ex);
        }
        return instance;
    }

}
