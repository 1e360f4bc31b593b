package com.valsato.beds.service.configuration.event;

/**
 * Callbacks for configuration events. The publisher submits each call as a separate executor task.
 */
public interface ConfigurationEventListener {
    void onBikeConfigurationChanged(BikeConfigurationChangedEvent event);

    void onHardwareConnectionChanged(HardwareConnectionChangedEvent event);

    void onContainerConfigurationChanged(ContainerConfigurationChangedEvent event);
}
