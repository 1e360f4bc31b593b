/*
 * Sends progress events to registered listeners asynchronously. publishEvent queues one task per
 * listener on a background thread, so the caller returns at once and the callbacks run later.
 */
package com.valsato.beds.service.ecuflash.impl.event;

import com.valsato.beds.service.ecuflash.api.FlashProgressEventListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.apache.commons.lang3.concurrent.BasicThreadFactory;

public class FlashProgressEventPublisher {

    /**
     * With a single worker thread, callbacks never overlap and run in the order they were queued,
     * across all events.
     */
    private final Executor executor = Executors.newSingleThreadExecutor(
            new BasicThreadFactory.Builder()
                    .namingPattern("FlashProgressPublisher-%d")
                    .build());

    private final List<FlashProgressEventListener> listeners = new ArrayList<>();

    public void addListener(FlashProgressEventListener listener) {
        // Registering the same listener twice has no effect, so it receives each event once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(FlashProgressEventListener listener) {
        this.listeners.remove(listener);
    }

    public void publishEvent(FlashProgressEvent event) {
        listeners.forEach(listener -> executor.execute(() -> listener.onFlashProgress(event)));
    }
}
