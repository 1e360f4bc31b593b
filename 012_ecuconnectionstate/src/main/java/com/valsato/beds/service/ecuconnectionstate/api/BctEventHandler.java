/*
 * Declares how clients subscribe to BCT events. There are two independent listener channels, one
 * for operation-state changes and one for measurement progress. Each has a subscribe/unsubscribe
 * pair and a nested single-method callback interface that receives the matching event object.
 */
package com.valsato.beds.service.ecuconnectionstate.api;

import com.valsato.beds.service.ecuconnectionstate.impl.event.BctMeasurementProgressEvent;
import com.valsato.beds.service.ecuconnectionstate.impl.event.BctOperationStateChangeEvent;

public interface BctEventHandler {
    void subscribeBctOperationStateChanges(BctOperationStateListener listener);

    void unsubscribeBctOperationStateChanges(BctOperationStateListener listener);

    void subscribeBctMeasurementProgressChanges(BctMeasurementProgressListener listener);

    void unsubscribeBctMeasurementProgressChanges(BctMeasurementProgressListener listener);

    public interface BctOperationStateListener {
        void onBctOperationStateChanged(BctOperationStateChangeEvent event);
    }

    public interface BctMeasurementProgressListener {
        void onBctMeasurementProgress(BctMeasurementProgressEvent event);
    }
}
