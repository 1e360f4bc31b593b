/*
 * Callback for an OrderableListener that receives a BikeConfigurationChangedEvent when the bike
 * configuration changes.
 */
package com.valsato.beds.service.configuration.api;

import com.valsato.beds.common.order.OrderableListener;
import com.valsato.beds.service.configuration.event.BikeConfigurationChangedEvent;

public interface BikeConfigurationChangesListener extends OrderableListener {
    void onBikeConfigurationChanged(BikeConfigurationChangedEvent event);
}
