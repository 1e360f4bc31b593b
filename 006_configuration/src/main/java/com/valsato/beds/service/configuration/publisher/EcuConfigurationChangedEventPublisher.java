package com.valsato.beds.service.configuration.publisher;

import com.valsato.beds.common.event.ApplicationEventQueue;
import com.valsato.beds.common.order.ListSortMachine;
import com.valsato.beds.service.configuration.api.BikeConfigurationChangesListener;
import com.valsato.beds.service.configuration.event.BikeConfigurationChangedEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The ECU configuration changed event publisher.
 */
public class EcuConfigurationChangedEventPublisher {
    /**
     * The callback list - head of callback list.
     */
    private static final List<String> CALLBACK_LIST_HEAD = Arrays
            .asList("BikeIdentification", //$NON-NLS-1$
                    "BikeConfigurationPanel"); //$NON-NLS-1$

    /**
     * The callback list - tail of callback list.
     */
    private static final List<String> CALLBACK_LIST_TAIL = Arrays
            .asList(""); //$NON-NLS-1$

    /**
     * The application event queue.
     */
    private final ApplicationEventQueue applicationEventQueue = ApplicationEventQueue
            .getInstance();

    /**
     * The list sort machine.
     */
    private final ListSortMachine<BikeConfigurationChangesListener> listSortMachine = new ListSortMachine<>(
            CALLBACK_LIST_HEAD, CALLBACK_LIST_TAIL);

    /**
     * The ECU configuration changes listeners.
     */
    private List<BikeConfigurationChangesListener> listeners = new ArrayList<>();


    /**
     * Method adds a listener.
     *
     * @param listener The ECU configuration changes listener.
     */
    public synchronized void addListener(
            final BikeConfigurationChangesListener listener) {
        // A listener already registered is not added again, so it receives each event only once.
        if (!this.listeners.contains(listener)) {
            this.listeners.add(listener);
            // The whole list is re-sorted on every add, keeping delivery in the order the sort
            // machine derives from the head and tail lists.
            this.listSortMachine.sortList(this.listeners);
        }
    }


    /**
     * Method removes a listener.
     *
     * @param listener The ECU configuration changes listener.
     */
    public synchronized void removeListener(
            final BikeConfigurationChangesListener listener) {
        // Unknown listeners are ignored; taking one out keeps the others in sorted order, so no
        // re-sort is needed.
        if (this.listeners.contains(listener)) {
            this.listeners.remove(listener);
        }
    }


    /**
     * Method publishes an ECU configuration changed event.
     *
     * @param event The ECU configuration changed event.
     */
    public void publishEvent(final BikeConfigurationChangedEvent event) {
        // Delivery is queued as a job; the listener list is read when the job executes, so later
        // adds or removals before then still take effect.
        this.applicationEventQueue.queueJob(
                () -> copyOfListeners().forEach((listener) -> listener
                        .onBikeConfigurationChanged(event)),
                "Publish ECU configuration changed event"); //$NON-NLS-1$
    }

    /**
     * Listeners are added, sorted and removed under the lock, so they are copied under it too.
     */
    private synchronized List<BikeConfigurationChangesListener> copyOfListeners() {
        return new ArrayList<>(this.listeners);
    }

}
