/*
 * Callback for an OrderableListener that receives a ContainerConfigurationChangedEvent when the
 * container configuration changes.
 */
package com.valsato.beds.service.configuration.api;

import com.valsato.beds.common.order.OrderableListener;
import com.valsato.beds.service.configuration.event.ContainerConfigurationChangedEvent;

public interface ContainerConfigurationChangesListener extends OrderableListener {
    void onContainerConfigurationChanged(ContainerConfigurationChangedEvent event);
}
