/*
 * Delivers dongle state events to registered listeners without blocking the caller. Listeners sit
 * in one list that is deduplicated and re-sorted on each add by a ListSortMachine built from the
 * head and tail name lists. publishEvent walks that list under the object lock and queues one
 * callback per listener on a single worker thread.
 */
package com.valsato.beds.service.donglemanager.impl;

import com.valsato.beds.common.order.ListSortMachine;
import com.valsato.beds.service.donglemanager.api.DongleStateChangedEvent;
import com.valsato.beds.service.donglemanager.api.DongleStateChangedEventListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.apache.commons.lang3.concurrent.BasicThreadFactory;

public class DongleStateChangedEventPublisher {

    private final static List<String> CALLBACK_LIST_HEAD = Arrays.asList("DefaultDongleStateListener");
    private final static List<String> CALLBACK_LIST_TAIL = Arrays.asList("RightsManager");

    private final ListSortMachine<DongleStateChangedEventListener> listSortMachine = new ListSortMachine<>(CALLBACK_LIST_HEAD, CALLBACK_LIST_TAIL);
    private final List<DongleStateChangedEventListener> listeners = new ArrayList<>();

    /**
     * A single-thread executor runs the queued callbacks one at a time in submission order, so
     * listeners are called in list order and callbacks of successive events never overlap.
     */
    private final Executor executor = Executors.newSingleThreadExecutor(
            new BasicThreadFactory.Builder().namingPattern(DongleStateChangedEventPublisher.class.getSimpleName() + "-%d").build());

    protected synchronized void addListener(DongleStateChangedEventListener listener) {
        // The duplicate check uses equals, so adding the same listener again changes nothing and
        // skips the re-sort.
        if (!this.listeners.contains(listener)) {
            this.listeners.add(listener);
            this.listSortMachine.sortList(this.listeners);
        }
    }

    protected synchronized void removeListener(DongleStateChangedEventListener listener) {
        this.listeners.remove(listener);
    }

    protected synchronized void publishEvent(DongleStateChangedEvent event) {
        this.listeners.forEach((listener) -> {
            this.executor.execute(() -> listener.onDongleStateChanged(event));
        });
    }
}
