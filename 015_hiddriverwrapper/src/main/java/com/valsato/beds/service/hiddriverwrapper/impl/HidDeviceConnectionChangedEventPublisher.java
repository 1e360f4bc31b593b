/*
 * Keeps a set of connection listeners and hands each event to every registered listener as a
 * separate task on the given executor, so listeners never run on the publishing thread.
 */
package com.valsato.beds.service.hiddriverwrapper.impl;

import com.valsato.beds.service.hiddriverwrapper.api.HidDeviceConnectionChangedEvent;
import com.valsato.beds.service.hiddriverwrapper.api.HidDeviceConnectionChangedListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class HidDeviceConnectionChangedEventPublisher {
    private final List<HidDeviceConnectionChangedListener> listeners = new ArrayList<HidDeviceConnectionChangedListener>();
    private final Executor executor;

    public HidDeviceConnectionChangedEventPublisher(Executor executor) {
        this.executor = executor;
    }

    protected synchronized void addListener(HidDeviceConnectionChangedListener listener) {
        // A listener added twice is stored once, so it gets one call per event.
        if (! this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    protected synchronized void removeListener(HidDeviceConnectionChangedListener listener) {
        this.listeners.remove(listener);
    }

    protected synchronized void publishEvent(HidDeviceConnectionChangedEvent event) {
        // The lock covers only the queuing of tasks; listeners run later on the executor, so a
        // listener removed afterwards can still receive an event that was already queued.
        listeners.forEach(listener -> executor.execute(()-> listener.onHidDeviceConnectionChanged(event)));
    }
}
