/*
 * Coordinates the suspension and resumption of the ECU state polling thread with other threads
 * through one shared state and a counter of open suspension requests. A caller runs
 * controlSuspension, which raises the counter, moves the state from NOT_SUSPENDED to an ORDERED
 * value, wakes the polling thread's sleep and blocks for up to the timeout. It is released when
 * the polling thread calls suspendIfRequested, which turns ORDERED into EXECUTED and notifies the
 * waiters. Each controlSuspension must be matched by one controlResumption. Only when the counter
 * drops to zero does the state return to NOT_SUSPENDED, optionally resetting connection states and
 * reinitializing connected ECUs on the executor. The IGNORE and CARE variants decide whether HID
 * events are still processed while polling is stopped.
 */
package com.valsato.beds.service.ecuconnectionstate.imp;

import com.valsato.diagserver.bosch.impl.BoschServer;
import com.valsato.ebike.common.configuration.Constants;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Communicates ECU state thread related status.
 * 
 * Asynchronous communication of hmi/hid/usb events with the state thread,
 * controlling the suspension/resuming of the ECU state thread.
 * 
 */
class SuspensionManager {
    private final static Logger LOGGER = LoggerFactory.getLogger(SuspensionManager.class);
    private static final int SUSPENSION_EXECUTION_TIMEOUT = 3000;

    /**
     * The states move from NOT_SUSPENDED to ORDERED_* in controlSuspension, from ORDERED_* to
     * EXECUTED_* in suspendIfRequested on the polling thread, and back to NOT_SUSPENDED in
     * controlResumption once the counter reaches zero; while suspended, a CARE variant may be
     * upgraded to IGNORE but is never downgraded.
     */
    private enum SuspensionState {
        NOT_SUSPENDED,
        SUSPENSION_ORDERED_IGNORE_USB_EVENTS,
        SUSPENSION_ORDERED_CARE_ABOUT_USB_EVENTS,
        SUSPENSION_EXECUTED_IGNORE_USB_EVENTS,
        SUSPENSION_EXECUTED_CARE_ABOUT_USB_EVENTS
    }
    
    private final AtomicReference<SuspensionState> suspendState = new AtomicReference<>(SuspensionState.NOT_SUSPENDED);
    /**
     * Counts controlSuspension calls not yet matched by controlResumption; it is incremented
     * outside the monitor but decremented under it.
     */
    private final AtomicInteger ecuPollingStopCounter = new AtomicInteger(0);
    /**
     * This flag and the next are sticky: any controlResumption in a nested series can set them,
     * and they are applied and cleared only by the call that brings the counter to zero.
     */
    private boolean doReinitializationOfEcusOnNextStartPollingRequest = false;
    private boolean doRestoreBcsSessionOnNextStartPollingRequest = false;
    /**
     * Suspending callers wait on this monitor until the polling thread executes the suspension.
     */
    private final Object syncObjectSuspensionStatus = new Object();
    /**
     * The polling thread sleeps on this monitor between cycles, and controlSuspension notifies it
     * so an order is noticed without waiting out the whole interval.
     */
    private final Object syncObjectSleepInterruption = new Object();
    private final Executor resumeEcuConnectionStateDetectionExecutor;
    private final EcuStateFacade ecuStateFacade;
    private final int suspensionExecutionTimeout;
    
    SuspensionManager(Executor resumeEcuConnectionStateDetectionExecutor, EcuStateFacade ecuStateFacade) {
        this(resumeEcuConnectionStateDetectionExecutor, ecuStateFacade, SUSPENSION_EXECUTION_TIMEOUT);
    }
    
    SuspensionManager(Executor resumeEcuConnectionStateDetectionExecutor, EcuStateFacade ecuStateFacade, int suspensionExecutionTimeout) {
        this.resumeEcuConnectionStateDetectionExecutor = resumeEcuConnectionStateDetectionExecutor;
        this.ecuStateFacade = ecuStateFacade;
        this.suspensionExecutionTimeout = suspensionExecutionTimeout;
    }
    
    boolean isSuspensionExecuted() {
        return suspendState.get() == SuspensionState.SUSPENSION_EXECUTED_CARE_ABOUT_USB_EVENTS || suspendState.get() == SuspensionState.SUSPENSION_EXECUTED_IGNORE_USB_EVENTS;
    }

    boolean isSuspensionOrdered() {
        return suspendState.get() == SuspensionState.SUSPENSION_ORDERED_CARE_ABOUT_USB_EVENTS || suspendState.get() == SuspensionState.SUSPENSION_ORDERED_IGNORE_USB_EVENTS;
    }

    boolean isPollingAllowed() {
        return suspendState.get() == SuspensionState.NOT_SUSPENDED;
    }

    /**
     * HID events pass when polling runs or in either CARE state, whether the suspension is ordered
     * or already executed.
     */
    boolean isHidEventProcessingAllowed() {
        return isPollingAllowed() || suspendState.get() == SuspensionState.SUSPENSION_ORDERED_CARE_ABOUT_USB_EVENTS || suspendState.get() == SuspensionState.SUSPENSION_EXECUTED_CARE_ABOUT_USB_EVENTS;
    }

    /**
     * Example: two callers suspend (counter 2); the first resumes with reset=true, which only
     * stores the flag, leaving counter 1; the second resumes with false, the counter hits 0 and
     * the resumption still resets because the flag stayed true.
     */
    synchronized void controlResumption(boolean resetConnectionStates, boolean restoreBcsSession) {
        LOGGER.info("controlResumption(reset='{}', restoreBcsSession='{}') called! '{}' other threads prevent the resumption.", resetConnectionStates, restoreBcsSession, ecuPollingStopCounter.get()-1);
        doReinitializationOfEcusOnNextStartPollingRequest = resetConnectionStates ? resetConnectionStates : doReinitializationOfEcusOnNextStartPollingRequest;
        doRestoreBcsSessionOnNextStartPollingRequest = restoreBcsSession ? restoreBcsSession : doRestoreBcsSessionOnNextStartPollingRequest;
        // Using <= 0 also resumes on an unmatched call: the counter goes to -1 and is set back to
        // 0 below.
        if (ecuPollingStopCounter.decrementAndGet() <= 0) {
            resetConnectionStatesAndResumeChangeDetection(doReinitializationOfEcusOnNextStartPollingRequest, doRestoreBcsSessionOnNextStartPollingRequest);
            doReinitializationOfEcusOnNextStartPollingRequest = false;
            doRestoreBcsSessionOnNextStartPollingRequest = false;
            ecuPollingStopCounter.set(0);
        }
    }
    
    private void resetConnectionStatesAndResumeChangeDetection(boolean resetConnectionStates, boolean restoreBcsSession) {
        LOGGER.debug("(Re)start ECU connection state change detection with resetConnectionStates='{}', restoreBcsSession='{}'", resetConnectionStates, restoreBcsSession);
        // The reset runs synchronously while the state is still suspended, before polling is
        // re-enabled.
        if (resetConnectionStates) {
            ecuStateFacade.resetConnectionStatesAndFireEcuDisconnectCallbacks(true, restoreBcsSession);
        }
        suspendState.set(SuspensionState.NOT_SUSPENDED);
        if (resetConnectionStates) {
            // execute reinitialization of device after polling was enabled above!
            // otherwise this method would be blocked till reinitialization is finished
            resumeEcuConnectionStateDetectionExecutor.execute(() -> {
                LOGGER.trace("Asynchronous reinitialization of connected ECUs job started");
                reInitializeConnectedEcus();
            });
        }
    }
    
    /**
     * Runs on the executor thread and replays a connect event for the currently reported HID
     * device, so the facade restarts ECU initialization as for a physical plug-in; with NONE it
     * only logs.
     */
    private void reInitializeConnectedEcus() {
        Constants.HidDevice device = BoschServer.getInstance().getDevice();
        if (device != Constants.HidDevice.NONE) {
            LOGGER.info("Simulate '{}' has been physically re-connected and restart ECU initialization", device);
            ecuStateFacade.onHidDeviceConnect(device);
        } else {
            LOGGER.warn("Reconnection simulation of ECUs not possible, 'cause connected HID device is '{}'", device);
        }
    }

    /**
     * Blocks for at most the configured timeout, 3000 ms by default; if the suspension has already
     * been executed, it returns at once after counting the request.
     */
    void controlSuspension(boolean ignoreUsbEvents) {
        LOGGER.info("controlSuspension(ignoreUsbEvents='{}') called! '{}' thread(s) ordered suspension as well.", ignoreUsbEvents, ecuPollingStopCounter);
        ecuPollingStopCounter.incrementAndGet();
        // The caller waits only while the state is ORDERED, whether this call set it or another
        // caller did, because only then will a later suspendIfRequested send a notification.
        if (isWaitingConditionFulfilled(ignoreUsbEvents)) {
            LOGGER.debug("ECU state thread has been ordered to stop polling. Wait for request execution.");
            waitForSuspensionExecution(suspensionExecutionTimeout);
        }
    }

    /**
     * Returns true when a suspension is ordered but not yet executed, and false when it is already
     * executed; in both cases an ignoreUsbEvents request upgrades a CARE state to its IGNORE
     * counterpart.
     */
    private synchronized boolean isWaitingConditionFulfilled(boolean ignoreUsbEvents) {
        if (suspendState.compareAndSet(SuspensionState.NOT_SUSPENDED, predictSuspensionOrderState(ignoreUsbEvents))) {
            return true;
        } else {
            if (isSuspensionOrdered()) {
                if (ignoreUsbEvents) {
                    suspendState.compareAndSet(SuspensionState.SUSPENSION_ORDERED_CARE_ABOUT_USB_EVENTS, SuspensionState.SUSPENSION_ORDERED_IGNORE_USB_EVENTS);
                }
                return true;
            } else {
                if (ignoreUsbEvents) {
                    suspendState.compareAndSet(SuspensionState.SUSPENSION_EXECUTED_CARE_ABOUT_USB_EVENTS, SuspensionState.SUSPENSION_EXECUTED_IGNORE_USB_EVENTS);
                }
                return false;
            }
        }
    }
    
    private SuspensionState predictSuspensionOrderState(boolean ignoreUsbEvents) {
        return ignoreUsbEvents ? SuspensionState.SUSPENSION_ORDERED_IGNORE_USB_EVENTS : SuspensionState.SUSPENSION_ORDERED_CARE_ABOUT_USB_EVENTS;
    }

    private void waitForSuspensionExecution(int timeout) {
        long startTime = System.currentTimeMillis();
        // Wakes the polling thread from waitForNextPollingCycle so it reaches suspendIfRequested
        // early; if that thread is not sleeping, the notify has no effect and the order is picked
        // up after its current cycle.
        synchronized (syncObjectSleepInterruption) {
            syncObjectSleepInterruption.notify();
        }
        synchronized (syncObjectSuspensionStatus) {
            try {
                // wait(timeout) returns either when event was received or timed out
                syncObjectSuspensionStatus.wait(timeout);
            } catch (InterruptedException ex) {
                // Restores the interrupt flag for the caller; the method then returns just as
                // after a timeout.
                Thread.currentThread().interrupt();
                LOGGER.warn("Waiting for suspension of the ECU state polling thread has been interrupted", ex);
            }
        }
        long passedTime = System.currentTimeMillis() - startTime;
        LOGGER.debug("Waiting for suspension execution finished after '{}' ms", passedTime);
    }

    /**
     * Called by the polling thread; each compareAndSet keeps the USB choice of the ordered state,
     * and notifyAll releases every caller blocked in waitForSuspensionExecution.
     */
    void suspendIfRequested() {
        if (suspendState.compareAndSet(SuspensionState.SUSPENSION_ORDERED_CARE_ABOUT_USB_EVENTS, SuspensionState.SUSPENSION_EXECUTED_CARE_ABOUT_USB_EVENTS) ||
                suspendState.compareAndSet(SuspensionState.SUSPENSION_ORDERED_IGNORE_USB_EVENTS, SuspensionState.SUSPENSION_EXECUTED_IGNORE_USB_EVENTS)) {
            synchronized (syncObjectSuspensionStatus) {
                // wake up threads waiting for the suspension execution
                syncObjectSuspensionStatus.notifyAll();
            }
        }
    }
    
    /**
     * Returns after the given milliseconds, or earlier when controlSuspension notifies the
     * monitor.
     */
    void waitForNextPollingCycle(int waitingTimeBetweenPollingCycles) {
        synchronized (syncObjectSleepInterruption) {
            try {
                syncObjectSleepInterruption.wait(waitingTimeBetweenPollingCycles);
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
                LOGGER.warn("EcuStateThread sleeping has been interrupted", ex);
            }
        }
    }
}
