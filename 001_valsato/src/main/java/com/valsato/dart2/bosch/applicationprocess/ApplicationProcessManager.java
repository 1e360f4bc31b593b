package com.valsato.dart2.bosch.applicationprocess;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps track of the long-running processes of the application (flashing, downloads, reading
 * service data, data mining, ...) and tells listeners whenever a process state is set. Listeners
 * are called on the thread that sets the state.
 */
public class ApplicationProcessManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(ApplicationProcessManager.class);

    /**
     * Longest wait of {@link #waitForApplicationProcessFinishedWithTimeout(ApplicationProcess)}.
     */
    static final long WAIT_TIMEOUT_MS = 60_000L;

    /**
     * The processes; a blocking process excludes other bike or server jobs while it runs.
     */
    public enum ApplicationProcess {
        FLASH_EBIKE(true),
        FLASH_EBIKE_DIRECT(true),
        FLASH_MAPS(true),
        DOWNLOAD_CONTAINER(true),
        DOWNLOAD_MAP(true),
        SET_BMS_TYPE_IN_BCT(true),
        READ_SERVICE_PARAMS(false),
        DATA_MINING(false);

        private final boolean blocking;

        ApplicationProcess(boolean blocking) {
            this.blocking = blocking;
        }

        public boolean isBlocking() {
            return blocking;
        }
    }

    private static final Set<ApplicationProcess> FLASHING =
            EnumSet.of(ApplicationProcess.FLASH_EBIKE, ApplicationProcess.FLASH_EBIKE_DIRECT, ApplicationProcess.FLASH_MAPS);
    private static final Set<ApplicationProcess> DOWNLOADS =
            EnumSet.of(ApplicationProcess.DOWNLOAD_CONTAINER, ApplicationProcess.DOWNLOAD_MAP);

    private final Set<ApplicationProcess> activeProcesses = EnumSet.noneOf(ApplicationProcess.class);
    private final List<ApplicationProcessStateChangesListener> stateListeners = new CopyOnWriteArrayList<>();
    private final List<ApplicationProcessEventListener> eventListeners = new CopyOnWriteArrayList<>();

    ApplicationProcessManager() {
    }

    /**
     * The one instance, shared with the older name {@link AppProcessManager}.
     */
    public static ApplicationProcessManager getInstance() {
        return AppProcessManager.getInstance();
    }

    public void addListener(ApplicationProcessStateChangesListener listener) {
        stateListeners.add(listener);
    }

    public void addListener(ApplicationProcessEventListener listener) {
        eventListeners.add(listener);
    }

    public void removeListener(ApplicationProcessStateChangesListener listener) {
        stateListeners.remove(listener);
    }

    /**
     * Marks a process as running or finished, wakes threads waiting for it and notifies listeners.
     */
    public void setProcessState(ApplicationProcess process, boolean active) {
        synchronized (this) {
            if (active) {
                activeProcesses.add(process);
            } else {
                activeProcesses.remove(process);
            }
            notifyAll();
        }
        LOGGER.debug("Application process {} active={}", process, active);
        ApplicationProcessStateChangedEvent stateEvent = new ApplicationProcessStateChangedEvent(this);
        for (ApplicationProcessStateChangesListener listener : stateListeners) {
            listener.onApplicationProcessStateChanged(stateEvent);
        }
        ApplicationProcessEvent event = new ApplicationProcessEvent(this);
        for (ApplicationProcessEventListener listener : eventListeners) {
            listener.onApplicationProcessChanged(event);
        }
    }

    public synchronized boolean isProcessActive(ApplicationProcess process) {
        return activeProcesses.contains(process);
    }

    public synchronized boolean isAnyProcessActive() {
        return !activeProcesses.isEmpty();
    }

    public synchronized boolean isBlockingProcessActive() {
        return activeProcesses.stream().anyMatch(ApplicationProcess::isBlocking);
    }

    public synchronized boolean isFlashingActive() {
        return activeProcesses.stream().anyMatch(FLASHING::contains);
    }

    public synchronized boolean isDownloadActive() {
        return activeProcesses.stream().anyMatch(DOWNLOADS::contains);
    }

    public boolean isReadingServiceDataActive() {
        return isProcessActive(ApplicationProcess.READ_SERVICE_PARAMS);
    }

    /**
     * Blocks until the process is no longer active.
     */
    public synchronized void waitForApplicationProcessFinished(ApplicationProcess process) {
        waitFor(process, 0);
    }

    /**
     * Blocks until the process is no longer active, at most {@value #WAIT_TIMEOUT_MS} ms.
     */
    public synchronized void waitForApplicationProcessFinishedWithTimeout(ApplicationProcess process) {
        waitFor(process, WAIT_TIMEOUT_MS);
    }

    private synchronized void waitFor(ApplicationProcess process, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        try {
            while (activeProcesses.contains(process)) {
                long remaining = end - System.currentTimeMillis();
                if (timeoutMs > 0 && remaining <= 0) {
                    LOGGER.warn("Timeout waiting for application process {} to finish", process);
                    return;
                }
                wait(timeoutMs > 0 ? remaining : 0);
            }
        } catch (InterruptedException ex) {
            LOGGER.warn("Interrupted while waiting for application process {} to finish", process);
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public synchronized String toString() {
        return "ApplicationProcessManager[active=" + activeProcesses + "]";
    }
}
