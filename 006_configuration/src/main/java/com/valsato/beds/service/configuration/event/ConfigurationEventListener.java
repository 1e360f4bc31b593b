/*
 * Callback contract receiving bike-configuration, hardware-connection and container-configuration
 * change events; implementations also extend OrderableListener.
 */
package com.valsato.beds.service.configuration.event;

import com.valsato.beds.common.order.OrderableListener;

public interface ConfigurationEventListener extends OrderableListener {
    void onBikeConfigurationChanged(BikeConfigurationChangedEvent event);

    void onHardwareConnectionChanged(HardwareConnectionChangedEvent event);

    void onContainerConfigurationChanged(ContainerConfigurationChangedEvent event);
}
