package com.valsato.beds.common.event;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.apache.commons.lang3.concurrent.BasicThreadFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One background thread for the program's events: jobs run one after another in the order they
 * were queued, so listeners see events in publishing order.
 */
public final class ApplicationEventQueue {

    private static final Logger LOGGER = LoggerFactory.getLogger(ApplicationEventQueue.class);

    private static final ScheduledExecutorService EXECUTOR = Executors.newSingleThreadScheduledExecutor(
            new BasicThreadFactory.Builder().namingPattern(ApplicationEventQueue.class.getSimpleName() + "-%d")
                    .daemon(true).build());

    private static final ApplicationEventQueue INSTANCE = new ApplicationEventQueue();

    private ApplicationEventQueue() {
    }

    public static ApplicationEventQueue getInstance() {
        return INSTANCE;
    }

    public static ScheduledExecutorService getExecutor() {
        return EXECUTOR;
    }

    /**
     * Queues the job and returns at once. A failing job is logged and does not stop later jobs.
     */
    public void queueJob(final Runnable job, final String description) {
        LOGGER.debug("Queue job '{}'", description);
        EXECUTOR.execute(() -> {
            try {
                job.run();
            } catch (RuntimeException ex) {
                LOGGER.error("Job '{}' failed", description, ex);
            }
        });
    }
}
