package com.valsato.beds.service.hiddriverwrapper.impl;

import java.util.LinkedList;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This util class allows to send events with a certain minimum interval,
 * before the current event will be handled, the new event is queued if necessary.
 * @param <T> the type to be handled
 */
public class EventRateLimiter<T> implements Runnable {
    private static final Logger LOGGER = LoggerFactory.getLogger(EventRateLimiter.class);

    private final ScheduledExecutorService executor;
    private final Consumer<T> callback;
    private final long eventTimeout;

    /**
     * The queue and future are guarded by this object's monitor.
     */
    private final LinkedList<T> eventQueue = new LinkedList<>();
    private Future future;

    public EventRateLimiter(ScheduledExecutorService executor, Consumer<T> callback, long eventTimeout) {
        this.executor = executor;
        this.callback = callback;
        this.eventTimeout = eventTimeout;
    }

    @Override
    public void run() {
        sendNextEvent();
    }

    public synchronized void fireEvent(T event) {
        LOGGER.debug("Queue an event {}", event);
        eventQueue.addLast(event);
        if (future == null) {
            // future not active, we have to start it
            LOGGER.debug("Start event sender (one event each {} ms)", eventTimeout);
            // The first event goes out immediately (delay 0), then one per eventTimeout while the
            // queue is not empty.
            future = executor.scheduleAtFixedRate(this, 0, eventTimeout, TimeUnit.MILLISECONDS);
        }
    }

    private synchronized void sendNextEvent() {
        if (future == null) {
            // this should never happen
            return;
        }
        T event = eventQueue.pollFirst();
        if (event == null) {
            LOGGER.debug("No more events in queue, stop event sender");
            // The stop happens on a tick at least eventTimeout after the last send, so a restart
            // with delay 0 still keeps the minimum gap.
            future.cancel(false);
            future = null;
            return; // stop the scheduler
        }
        LOGGER.debug("Send next event from queue {}", event);
        // This runs under the lock, so fireEvent blocks until the callback returns.
        callback.accept(event);
    }
}
