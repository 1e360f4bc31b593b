/*
 * Keeps two listener registries and fans events out to them: change listeners get both ECU
 * connection-state changes and system connection-state changes, while refresh listeners get only
 * refresh events. Every method is synchronized on the instance, so subscribing or unsubscribing
 * waits until a running dispatch loop has finished. Listeners run on the publishing thread, in
 * subscription order, while that lock is held.
 */
package com.valsato.beds.service.ecuconnectionstate.imp;

import com.valsato.beds.service.ecuconnectionstate.api.EcuConnectionStateHandler.EcuConnectionStateChangeListener;
import com.valsato.beds.service.ecuconnectionstate.api.EcuConnectionStateHandler.EcuConnectionStateRefreshListener;
import com.valsato.beds.service.ecuconnectionstate.impl.event.EcuConnectionStateChangedEvent;
import com.valsato.beds.service.ecuconnectionstate.impl.event.EcuConnectionStateRefreshEvent;
import com.valsato.beds.service.ecuconnectionstate.impl.event.SystemConnectionStateChangeEvent;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class EcuConnectionStatePublisher {
    private static final Logger LOGGER = LoggerFactory.getLogger(EcuConnectionStatePublisher.class);

    /**
     * Change listeners in subscription order; the contains check on subscribe keeps each listener
     * (by equals) in the list at most once, so it gets one callback per event.
     */
    private final List<EcuConnectionStateChangeListener> ecuConnectionStateChangeCallbacks;
    private final List<EcuConnectionStateRefreshListener> ecuConnectionStateRefreshCallbacks;

    EcuConnectionStatePublisher() {
        this.ecuConnectionStateChangeCallbacks = new ArrayList<>();
        this.ecuConnectionStateRefreshCallbacks = new ArrayList<>();
    }

    /**
     * Subscribing a listener that is already registered changes nothing, so it keeps its original
     * place in the dispatch order.
     */
    synchronized void subscribeConnectionStateChangedEvents(EcuConnectionStateChangeListener ecuConnectionStateChangeListener) {
        if (!ecuConnectionStateChangeCallbacks.contains(ecuConnectionStateChangeListener)) {
            ecuConnectionStateChangeCallbacks.add(ecuConnectionStateChangeListener);
        }
    }

    /**
     * Unsubscribing a listener that is not registered leaves the list unchanged.
     */
    synchronized void unsubscribeConnectionStateChangedEvents(EcuConnectionStateChangeListener ecuConnectionStateChangeListener) {
        if (ecuConnectionStateChangeCallbacks.contains(ecuConnectionStateChangeListener)) {
            ecuConnectionStateChangeCallbacks.remove(ecuConnectionStateChangeListener);
        }
    }

    /**
     * Each change listener receives the same event object; an exception thrown by one listener
     * propagates to the caller, and the listeners after it are not called for this event.
     */
    synchronized void publishEcuConnectionStateChangedEvent(EcuConnectionStateChangedEvent ecuConnectionStateChangedEvent) {
        LOGGER.info("Fire EcuConnectionStateChangedEvent: '{}'", ecuConnectionStateChangedEvent);
        for (EcuConnectionStateChangeListener ecuConnectionStateChangeCallback : ecuConnectionStateChangeCallbacks) {
            ecuConnectionStateChangeCallback.onEcuConnectionStateChange(ecuConnectionStateChangedEvent);
        }
    }

    /**
     * Uses the same registry as ECU state changes but calls onSystemConnectionStateChange, so
     * there is no separate subscription for system-level events.
     */
    synchronized void publishSystemConnectionStateChangeEvent(SystemConnectionStateChangeEvent systemConnectionStateChangeEvent) {
        LOGGER.info("Fire SystemConnectionStateChangeEvent: '{}'", systemConnectionStateChangeEvent);
        for (EcuConnectionStateChangeListener ecuConnectionStateChangeCallback : ecuConnectionStateChangeCallbacks) {
            ecuConnectionStateChangeCallback.onSystemConnectionStateChange(systemConnectionStateChangeEvent);
        }
    }

    /**
     * Same duplicate guard as for change listeners, applied to the separate refresh registry.
     */
    synchronized void subscribeEcuConnectionStateRefreshEvents(EcuConnectionStateRefreshListener ecuConnectionStateRefreshListener) {
        if (!ecuConnectionStateRefreshCallbacks.contains(ecuConnectionStateRefreshListener)) {
            ecuConnectionStateRefreshCallbacks.add(ecuConnectionStateRefreshListener);
        }
    }

    synchronized void unsubscribeEcuConnectionStateRefreshEvents(EcuConnectionStateRefreshListener ecuConnectionStateRefreshListener) {
        if (ecuConnectionStateRefreshCallbacks.contains(ecuConnectionStateRefreshListener)) {
            ecuConnectionStateRefreshCallbacks.remove(ecuConnectionStateRefreshListener);
        }
    }

    /**
     * Only refresh listeners are notified here; change listeners never see refresh events.
     */
    synchronized void publishEcuConnectionStateRefreshEvent(EcuConnectionStateRefreshEvent ecuConnectionStateRefreshEvent) {
        LOGGER.info("Fire EcuConnectionStateRefreshEvent: '{}'", ecuConnectionStateRefreshEvent);
        for (EcuConnectionStateRefreshListener ecuConnectionStateRefreshCallback : ecuConnectionStateRefreshCallbacks) {
            ecuConnectionStateRefreshCallback.onEcuConnectionStateRefresh(ecuConnectionStateRefreshEvent);
        }
    }
}
