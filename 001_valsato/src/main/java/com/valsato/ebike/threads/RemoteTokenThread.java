package com.valsato.ebike.threads;

import com.valsato.beds.service.rightsmanager.api.RightsManager;
import com.valsato.bosch.plugin.tokenproxy.TokenPluginProxy;
import com.valsato.dart2.framework.plugins.interfaces.RemoteClientDartPlugin;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Polls the remote plugin's USE_REMOTE_DONGLE property every CHECK_INTERVAL ms on the given
 * executor, and pushes the token's "User level" into the rights manager whenever that property
 * changes.
 */
public class RemoteTokenThread {

    private static final Logger LOGGER = LoggerFactory.getLogger(RemoteTokenThread.class);
    private static final long CHECK_INTERVAL = 2000;

    private static final long STOP_TIMEOUT = 3000;

    private final ScheduledExecutorService executor;

    private final RemoteClientDartPlugin remote;
    private final RightsManager rightsManager;
    private final Supplier<TokenPluginProxy> tokenPluginProxySupplier;

    private Future future;
    private CountDownLatch cancelLatch;
    /**
     * Last seen property value. It starts as false, so a first read of "true" counts as a change,
     * while a first "false" leaves the user level untouched.
     */
    private boolean oldValue;

    /**
     * Create the thread.
     */
    public RemoteTokenThread(final RightsManager rightsManager, final ScheduledExecutorService executor, final RemoteClientDartPlugin remote,
            final Supplier<TokenPluginProxy> tokenPluginProxySupplier) {
        super();
        this.rightsManager = rightsManager;
        this.executor = executor;
        this.remote = remote;
        this.tokenPluginProxySupplier = tokenPluginProxySupplier;
    }

    public void start() {
        scheduleTask();
    }

    public void stop() {
        CountDownLatch latch = cancelTask();
        // Null means no task is running, so there is nothing to wait for.
        if (latch == null) {
            return;
        }

        try {
            // Waits up to STOP_TIMEOUT (3 s) for the task to reach its cancel point. With a 2 s
            // interval the next run normally comes in time; otherwise cancelled is false and stop
            // returns anyway.
            boolean cancelled = latch.await(STOP_TIMEOUT, TimeUnit.MILLISECONDS);
            LOGGER.trace("Stop RemoteTokenThread, task cancelled = {}", cancelled);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            LOGGER.error("Thread interrupted on stopping remote token thread", ex);
            Thread.currentThread().interrupt();
        }
    }

    private void refreshValue() {
        // Sampled before the check, so a stop requested while this run is working is honoured by
        // the next run, after a complete check.
        boolean cancel = isCancelling();
        LOGGER.debug("Checking if remote dongle used...");
        try {
            boolean currentValue =
                    Boolean.parseBoolean(remote.getProperties().getProperty("USE_REMOTE_DONGLE"));

            if (currentValue != oldValue) {
                LOGGER.debug("remote-dongle-used state changed to {}", currentValue);
                String userLevel = (String) tokenPluginProxySupplier.get().getTokenProperties().get("User level");
                LOGGER.debug("Token Plugin Proxy returned user level '{}'", userLevel);
                rightsManager.setRawUserLevel(userLevel);
                oldValue = currentValue;
            }
        } catch (Exception e) {
            LOGGER.error("Error running remote token thread", e);
        }

        if (cancel) {
            doCancelIfStopped();
        }
    }

    private synchronized boolean isRunning() {
        return future != null && !future.isDone();
    }

    private synchronized void scheduleTask() {
        // Calling start twice keeps a single schedule.
        if (isRunning()) {
            return;
        }

        LOGGER.info("Start RemoteTokenThread");
        // Initial delay 0 runs the first check at once; fixed-rate runs of one task never overlap.
        future = executor.scheduleAtFixedRate(this::refreshValue, 0, CHECK_INTERVAL, TimeUnit.MILLISECONDS);
    }

    /**
     * Cancelling a task means activating a flag and waiting for its activation by the thread itself. The method will return the latch which
     * will be counted down to 0 when the thread is gracefully stopped. Subsequent calls when the thread is still stopping but not stopped
     * will return the same latch as the first invocation. If there is no running thread and therefore nothing to cancel, null will be
     * returned.
     *
     * @return The latch that will be counted down to 0 when the task is stopped
     */
    private synchronized CountDownLatch cancelTask() {
        if (isRunning() && cancelLatch == null) {
            LOGGER.info("Stop RemoteTokenThread");
            cancelLatch = new CountDownLatch(1);
        }

        return cancelLatch;
    }

    private synchronized boolean isCancelling() {
        return cancelLatch != null;
    }

    private synchronized void doCancelIfStopped() {
        if (cancelLatch != null) {
            // cancel(false), because the caller is the task itself and must not interrupt its own
            // run. The latch is then released and cleared, so a later start/stop cycle gets a
            // fresh latch.
            future.cancel(false);
            cancelLatch.countDown();
            cancelLatch = null;
        }
    }
}
