package com.valsato.beds.service.configuration.publisher;

import com.valsato.beds.common.event.ApplicationEventQueue;
import com.valsato.beds.common.order.ListSortMachine;
import com.valsato.beds.service.configuration.api.HardwareConnectionChangesListener;
import com.valsato.beds.service.configuration.event.HardwareConnectionChangedEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The ECU connection state changed event publisher.
 */
public class EcuConnectionStateChangedEventPublisher {
    /**
     * The callback list - head of callback list.
     */
    private static final List<String> CALLBACK_LIST_HEAD = Arrays
            .asList("GuiManager", //$NON-NLS-1$
                    "HeaderPanel", //$NON-NLS-1$
                    "BoschDeviceNodeCleanServiceManager"); //$NON-NLS-1$

    /**
     * The callback list - tail of callback list.
     */
    private static final List<String> CALLBACK_LIST_TAIL = Arrays.asList(
            "PreliminaryContainerDownloader", //$NON-NLS-1$
            "DataMining"); //$NON-NLS-1$

    /**
     * The application event queue.
     */
    private final ApplicationEventQueue applicationEventQueue = ApplicationEventQueue
            .getInstance();

    /**
     * The list sort machine.
     */
    private final ListSortMachine<HardwareConnectionChangesListener> listSortMachine = new ListSortMachine<>(
            CALLBACK_LIST_HEAD, CALLBACK_LIST_TAIL);

    /**
     * The ECU connection state changes listeners.
     */
    private List<HardwareConnectionChangesListener> listeners = new ArrayList<>();


    /**
     * Method adds a listener.
     *
     * @param listener The ECU connection state changes listener.
     */
    public synchronized void addListener(
            final HardwareConnectionChangesListener listener) {
        // Skipping known listeners keeps the list free of duplicates, so nobody is notified twice
        // for one connection change.
        if (!this.listeners.contains(listener)) {
            this.listeners.add(listener);
            // Sorting after every insertion makes the call order follow the sort machine's head
            // and tail lists instead of the order listeners registered.
            this.listSortMachine.sortList(this.listeners);
        }
    }


    /**
     * Method removes a listener.
     *
     * @param listener The ECU connection state changes listener.
     */
    public synchronized void removeListener(
            final HardwareConnectionChangesListener listener) {
        // Removing a listener that is not registered is a no-op; removal preserves the remaining
        // order, so the list stays sorted.
        if (this.listeners.contains(listener)) {
            this.listeners.remove(listener);
        }
    }


    /**
     * Method publishes an ECU connection state changed event.
     *
     * @param event The ECU connection state changed event.
     */
    public void publishEvent(final HardwareConnectionChangedEvent event) {
        // This returns once the job is queued; the lambda reads the listener list only when the
        // shared queue runs it, then calls listeners in sorted order.
        this.applicationEventQueue.queueJob(
                () -> copyOfListeners().forEach(
                        (listener) -> listener.onHardwareConnectionChanged(event)),
                "Publish ECU connection state changed event"); //$NON-NLS-1$
    }

    /**
     * Listeners are added, sorted and removed under the lock, so they are copied under it too.
     */
    private synchronized List<HardwareConnectionChangesListener> copyOfListeners() {
        return new ArrayList<>(this.listeners);
    }

}
