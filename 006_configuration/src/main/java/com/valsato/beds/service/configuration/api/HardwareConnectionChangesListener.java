/*
 * Callback for an OrderableListener that receives a HardwareConnectionChangedEvent when the
 * hardware connection changes.
 */
package com.valsato.beds.service.configuration.api;

import com.valsato.beds.common.order.OrderableListener;
import com.valsato.beds.service.configuration.event.HardwareConnectionChangedEvent;

public interface HardwareConnectionChangesListener extends OrderableListener {
    void onHardwareConnectionChanged(HardwareConnectionChangedEvent event);
}
