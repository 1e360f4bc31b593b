/*
 * Creates the BDP connection the first time the rights manager reports a rights change, by
 * registering itself as a rights listener in its constructor.
 */
package com.valsato.beds.bdp.interaction;

import com.valsato.beds.service.rightsmanager.api.RightsChangedEvent;
import com.valsato.beds.service.rightsmanager.api.RightsChangedEventListener;
import com.valsato.beds.service.rightsmanager.api.RightsManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Initializes the BDP connection upon the first rights changed event - do so by registering as rights listener
 */
public class BdpConnectionStarter implements RightsChangedEventListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(BdpConnectionStarter.class);

    /**
     * Guards against repeated events, so only the first rights change triggers creation of the
     * connection.
     */
    private boolean hasStarted = false;

    public BdpConnectionStarter(RightsManager rightsManager) {
        rightsManager.addListener(this);
    }

    @Override
    public void onRightsChanged(RightsChangedEvent event) {
        LOGGER.debug("Received rights changed event '{}'", event);
        if (!hasStarted) {
            // Called only for its side effect of creating the connection and registering it for
            // device events; the result is not needed.
            BdpConnectionFactory.getInstance();
            hasStarted = true;
        }
    }
}
