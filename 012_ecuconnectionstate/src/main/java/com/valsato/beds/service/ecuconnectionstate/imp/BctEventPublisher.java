/*
 * Fans BCT events out to subscribed listeners. It does not call them on the publishing thread:
 * each publish queues a job on the application event queue, and that job walks the listener list
 * when it runs. Subscribing ignores a listener already present by equals. The position of a state
 * listener depends on its class name, which fixes the order of callbacks. An IDLE_BATTERY_SET
 * state event also queues a second job that notifies ActionSynchronizer.
 */
package com.valsato.beds.service.ecuconnectionstate.imp;

import com.valsato.beds.common.bct.BctState;
import com.valsato.beds.common.event.ApplicationEventQueue;
import com.valsato.beds.service.ecuconnectionstate.api.BctEventHandler;
import com.valsato.beds.service.ecuconnectionstate.impl.event.BctMeasurementProgressEvent;
import com.valsato.beds.service.ecuconnectionstate.impl.event.BctOperationStateChangeEvent;
import com.valsato.beds.service.ecuconnectionstate.impl.synchronization.ActionSynchronizer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

class BctEventPublisher implements BctEventHandler {

    /**
     * Copy-on-write lists let listeners subscribe or unsubscribe while a queued job is iterating,
     * without a ConcurrentModificationException.
     */
    private final List<BctMeasurementProgressListener> progressListeners = new CopyOnWriteArrayList<>();
    private final List<BctOperationStateListener> stateListeners = new CopyOnWriteArrayList<>();
    private ApplicationEventQueue applicationEventQueue = ApplicationEventQueue.getInstance();

    @Override
    public void subscribeBctMeasurementProgressChanges(BctMeasurementProgressListener listener) {
        if (!progressListeners.contains(listener)) {
            progressListeners.add(listener);
        }
    }

    @Override
    public void unsubscribeBctMeasurementProgressChanges(BctMeasurementProgressListener listener) {
        progressListeners.remove(listener);
    }

    /**
     * Listeners are taken as subscribed when the job runs, not when it is queued.
     */
    protected void publishProgressEvent(BctMeasurementProgressEvent event) {
        applicationEventQueue.queueJob(
                () -> progressListeners.forEach(l -> l.onBctMeasurementProgress(event)),
                "Publish BCT measurement progress event"
        );
    }

    @Override
    public void subscribeBctOperationStateChanges(BctOperationStateListener listener) {
        // Listeners are notified in list order. A ConfigurationManagerImpl listener always goes
        // first. A StartMeasurementPanelController listener goes to index 1 only if the list
        // already holds at least two entries. Example: with [A] it is appended, and with [A, B] it
        // lands between them.
        if (!stateListeners.contains(listener)) {
            // Class.toString yields "class " plus the fully qualified name, so endsWith matches
            // the simple class name.
            if (listener.getClass().toString().endsWith("ConfigurationManagerImpl")) {
                stateListeners.add(0, listener);
            } else if (listener.getClass().toString().endsWith("StartMeasurementPanelController") && stateListeners.size() > 1) {
                stateListeners.add(1, listener);
            } else {
                stateListeners.add(listener);
            }
        }
    }

    @Override
    public void unsubscribeBctOperationStateChanges(BctOperationStateListener listener) {
        stateListeners.remove(listener);
    }

    protected void publishOperationStateEvent(BctOperationStateChangeEvent event) {
        applicationEventQueue.queueJob(
                () -> stateListeners.forEach(l -> l.onBctOperationStateChanged(event)),
                "Publish BCT operation state change event"
        );

        queueReleaseJobForServiceTabThread(event);
    }

    private void queueReleaseJobForServiceTabThread(BctOperationStateChangeEvent event) {
        // No other operating state queues the release job.
        if (event.getOperatingState() == BctState.IDLE_BATTERY_SET) {
            // queued after the listener jobs, so the waiting service tab thread is released last
            applicationEventQueue.queueJob(
                    () -> ActionSynchronizer.getInstance().notifyComplete(),
                    "Queue notify job for waiting service tab thread at the end of pipe"
            );
        }
    }
}
