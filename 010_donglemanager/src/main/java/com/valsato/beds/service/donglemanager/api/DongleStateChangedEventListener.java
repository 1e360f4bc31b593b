package com.valsato.beds.service.donglemanager.api;

import com.valsato.beds.common.order.OrderableListener;

/**
 * Contains the callback method triggered on any dongle related state changes.
 *
 * @see DongleStateChangedEvent
 */
public interface DongleStateChangedEventListener extends OrderableListener {

    /**
     * Executed if the state of the monitored dongle changes.
     *
     * @param event dongle state changed event with new dongle state
     */
    void onDongleStateChanged(DongleStateChangedEvent event);

}
