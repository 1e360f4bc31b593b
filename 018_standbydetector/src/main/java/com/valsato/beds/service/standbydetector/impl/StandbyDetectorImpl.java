/*
 * Detects standby by checking the time provider's nanosecond reading on a fixed-rate schedule and
 * telling every subscribed listener when the gap since the previous check reaches the grace
 * period. The constructor starts the schedule with a period of one third of the grace period,
 * unless the developmentRun system property is "true". The first run only records a start
 * timestamp; each later run compares and then stores a new one. Listeners sit in a synchronized
 * list shared by subscribing threads and the executor thread.
 */
package com.valsato.beds.service.standbydetector.impl;

import com.valsato.beds.service.standbydetector.api.StandbyDetector;
import com.valsato.bosch.utils.TimeProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Standby Detector implementation.<p>
 * Spawn periodical background checks.
 */
public class StandbyDetectorImpl implements StandbyDetector, Runnable {
    private static final Logger LOGGER = LoggerFactory.getLogger(StandbyDetectorImpl.class);
    /**
     * With three checks per grace period, a normal gap is about a third of the threshold, so only
     * a real stall reaches it.
     */
    private static final int CHECKS_PER_GRACE_PERIOD = 3;

    private final TimeProvider timeProvider;
    private final long gracePeriod;
    private final List<StandbyListener> listeners = Collections.synchronizedList(new LinkedList<>());
    private final AtomicLong lastTimestamp = new AtomicLong();
    /**
     * Stays null in development runs, which cancel() allows for.
     */
    private ScheduledFuture future;
    
    /**
     * Constructor.
     *
     * @param timeProvider time provider
     * @param executor     executor service
     * @param gracePeriod  grace period in milliseconds
     */
    public StandbyDetectorImpl(final TimeProvider timeProvider, final ScheduledExecutorService executor, final int gracePeriod) {
        this.timeProvider = timeProvider;
        this.gracePeriod = gracePeriod;
        if (isDevelopmentExecution()) {
            // no periodic checks in development runs
        } else {
	        // Example: a grace period of 3000 gives a check every 1000 ms, starting at once; a
	        // grace period below 3 gives a period of 0, which the executor rejects.
	        this.future = executor.scheduleAtFixedRate(this, 0L, getCheckInterval(), TimeUnit.MILLISECONDS);
        }
    }

	private boolean isDevelopmentExecution() {
		return StringUtils.equals(System.getProperty("developmentRun"), "true");
	}

    @Override
    public void subscribe(final StandbyListener listener) {
        listeners.add(listener);
    }

    @Override
    public void unsubscribe(StandbyListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void run() {
        detect();
    }
    
    public void cancel() {
    	if (future != null) {
    		future.cancel(true);
    	}
    }

    private void detect() {
        // Zero marks the first run, when there is no earlier timestamp to compare against.
        if (lastTimestamp.get() == 0) {
            init();
            return;
        } else {
            // Example: last 1,000,000,000 ns and now 4,500,000,000 ns gives 3500 ms, which fires
            // listeners when the grace period is 3000.
            final long timeSinceLastTimestamp = TimeUnit.NANOSECONDS.toMillis(timeProvider.nanos() - lastTimestamp.get());
            if (timeSinceLastTimestamp < gracePeriod) {
                LOGGER.trace("No standby detected. Delay was {} ms", timeSinceLastTimestamp);
            } else {
                LOGGER.info("Detected a standby! System did not react for {} ms", timeSinceLastTimestamp);
                fireStandbyDetected();
            }
        }
        // Refreshing after every comparison makes the next check measure only its own interval, so
        // one standby is reported once.
        lastTimestamp.set(timeProvider.nanos());
    }

    private void init() {
        lastTimestamp.set(timeProvider.nanos());
        LOGGER.debug("Standby detector initialized with start timestamp {}, grace period {}, check interval {} ms",
                    lastTimestamp, gracePeriod, getCheckInterval());
    }

    private void fireStandbyDetected() {
        // Runs on the executor thread over a copy of the listener list.
        for (final StandbyListener listener : new ArrayList<>(listeners)) {
            // Catching each failure lets the remaining listeners run and keeps the exception out
            // of run(), since an exception there would stop all later scheduled runs.
            try {
                listener.onWakeupFromStandby(this);
            } catch (RuntimeException e) {
                LOGGER.error("Standby listener failed on wake-up notification", e);
            }
        }
    }

    private long getCheckInterval() {
        // Integer division: a grace period of 1000 gives 333.
        return gracePeriod / CHECKS_PER_GRACE_PERIOD;
    }

}
