package com.valsato.beds.service.configuration.publisher;

import com.valsato.beds.common.event.ApplicationEventQueue;
import com.valsato.beds.common.order.ListSortMachine;
import com.valsato.beds.service.configuration.api.ContainerConfigurationChangesListener;
import com.valsato.beds.service.configuration.event.ContainerConfigurationChangedEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The container configuration changed event publisher.
 */
public class ContainerConfigurationChangedEventPublisher {
    /**
     * The callback list - head of callback list.
     */
    private static final List<String> CALLBACK_LIST_HEAD = Arrays
            .asList(""); //$NON-NLS-1$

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
    private final ListSortMachine<ContainerConfigurationChangesListener> listSortMachine = new ListSortMachine<>(
            CALLBACK_LIST_HEAD, CALLBACK_LIST_TAIL);

    /**
     * The container configuration changes listeners.
     */
    private List<ContainerConfigurationChangesListener> listeners = new ArrayList<>();


    /**
     * Method adds a listener.
     *
     * @param listener The container configuration changes listener.
     */
    public synchronized void addListener(
            final ContainerConfigurationChangesListener listener) {
        // Duplicates are ignored, so a listener is called at most once per published event.
        if (!this.listeners.contains(listener)) {
            this.listeners.add(listener);
            // Re-sorted after each insertion so delivery follows the sort machine's head and tail
            // ordering rather than registration order.
            this.listSortMachine.sortList(this.listeners);
        }
    }


    /**
     * Method removes a listener.
     *
     * @param listener The container configuration changes listener.
     */
    public synchronized void removeListener(
            final ContainerConfigurationChangesListener listener) {
        // Removing an unregistered listener does nothing; removal leaves the remaining order
        // intact, so no re-sort follows.
        if (this.listeners.contains(listener)) {
            this.listeners.remove(listener);
        }
    }


    /**
     * Method publishes a container configuration changed event.
     *
     * @param event The container configuration changed event.
     */
    public void publishEvent(final ContainerConfigurationChangedEvent event) {
        // Listeners run inside a job on the shared event queue; the lambda reads the listener list
        // when the job runs, not when this method is called.
        this.applicationEventQueue.queueJob(
                () -> copyOfListeners().forEach((listener) -> listener
                        .onContainerConfigurationChanged(event)),
                "Publish container configuration changed event"); //$NON-NLS-1$
    }

    /**
     * Listeners are added, sorted and removed under the lock, so they are copied under it too.
     */
    private synchronized List<ContainerConfigurationChangesListener> copyOfListeners() {
        return new ArrayList<>(this.listeners);
    }

}
