/*
 * Tracks one dongle through HID connect and disconnect events and publishes its state to
 * listeners. A connect event with the matching product and vendor ids schedules a one-shot timer.
 * After the delay, the timer thread initializes the dongle, blocks until setGuiInitialized(true)
 * is called, and only then sets CONNECTED and publishes true. A disconnect event cancels a pending
 * timer or uninitializes a connected dongle, publishes false and resets the state. The object
 * monitor guards the state and is also the wait/notify lock for the GUI flag.
 */
package com.valsato.beds.service.donglemanager.impl;

import com.valsato.beds.service.donglemanager.api.DongleManager;
import com.valsato.beds.service.donglemanager.api.DongleStateChangedEvent;
import com.valsato.beds.service.donglemanager.api.DongleStateChangedEventListener;
import com.valsato.beds.service.hiddriverwrapper.api.HidDeviceConnectionChangedEvent;
import com.valsato.dart2.framework.plugins.exceptions.TokenInitializationException;
import com.valsato.dart2.framework.plugins.interfaces.TokenDartPlugin;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of {@link DongleManager} that is using a {@link TokenDartPlugin} for
 * dongle communication and reacts on {@link HidDeviceConnectionChangedEvent} that is used to detect
 * any dongle device connection related changes.
 */
public class EventBasedDongleManager implements DongleManager {

    /**
     * Connect moves DISCONNECTED to CONNECTION_JOB_QUEUED, the delayed job moves it to CONNECTED,
     * and any disconnect returns it to DISCONNECTED.
     */
    enum CurrentDongleConnectionState {
        CONNECTED,
        CONNECTION_JOB_QUEUED,
        DISCONNECTED
    }

    private static final Logger LOGGER = LoggerFactory.getLogger(DongleManager.class);

    private static final short PID = (short) 0xc585;
    private static final short VID = (short) 0x0403;
    private static final int WAITING_TIME_FOR_DONGLE_DLL_ACCESS = 1000;

    private final DongleStateChangedEventPublisher eventPublisher = new DongleStateChangedEventPublisher();
    private final TokenDartPlugin dongle;

    /**
     * Each connect creates a new Timer with its own thread; this field keeps the latest one so a
     * disconnect can cancel it.
     */
    private Timer delayedConnectTimer;

    private CurrentDongleConnectionState currentState = EventBasedDongleManager.CurrentDongleConnectionState.DISCONNECTED;

    private final AtomicBoolean guiInitialized = new AtomicBoolean(false);

    public EventBasedDongleManager(TokenDartPlugin localToken) {
        this.dongle = localToken;
    }

    @Override
    public synchronized void onHidDeviceConnectionChanged(HidDeviceConnectionChangedEvent event) {
        if (event.getProductId() == PID && event.getVendorId() == VID) {
            LOGGER.info("Dongle (dis)connect event received with state '{}'", event.getState());
            if (event.getState()) {
                onDongleConnected();
            } else {
                this.processHidDeviceDisconnectionEvent();
            }
        }
    }

    private void onDongleConnected() {
        // Only a DISCONNECTED manager schedules a job, so repeated connect events while queued or
        // connected are ignored.
        if (this.currentState == EventBasedDongleManager.CurrentDongleConnectionState.DISCONNECTED) {
            LOGGER.debug("Wait '{}' ms before initialization of the dongle ...", WAITING_TIME_FOR_DONGLE_DLL_ACCESS);

            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    EventBasedDongleManager.this.processHidDeviceConnectionEvent();
                }
            };

            this.delayedConnectTimer = new Timer("DelayedDongleConnectTimer-" + Thread.currentThread().getId());
            this.delayedConnectTimer.schedule(task, EventBasedDongleManager.WAITING_TIME_FOR_DONGLE_DLL_ACCESS);
            this.currentState = CurrentDongleConnectionState.CONNECTION_JOB_QUEUED;
        }
    }

    private synchronized void processHidDeviceConnectionEvent() {
        LOGGER.debug("Process dongle connection event now");

        try {
            LOGGER.trace("Initialize dongle...");
            // If this throws, the state stays CONNECTION_JOB_QUEUED and nothing is fired, so
            // further connect events are ignored until a disconnect resets the state.
            this.dongle.initialize();
            LOGGER.trace("... dongle initialized");

            this.waitForGuiInitializationIsDone();
            // wait() releases the monitor, so a disconnect event can run meanwhile and set
            // DISCONNECTED; this check then drops the stale job instead of reporting a connection.
            if (this.currentState != CurrentDongleConnectionState.CONNECTION_JOB_QUEUED) {
                LOGGER.debug("Dongle disconnected while waiting for GUI, connection job dropped");
                return;
            }
        
            this.currentState = CurrentDongleConnectionState.CONNECTED;
            this.fireChange(true);
        } catch (TokenInitializationException ex) {
            LOGGER.error("Failed to initialize the connected dongle!", ex);
        }
    }

    private synchronized void waitForGuiInitializationIsDone() {
        // The loop re-checks the flag after every wakeup; an interrupt ends the wait with the flag
        // still false, and the caller then goes on to its state check.
        while (!this.guiInitialized.get() && !Thread.currentThread().isInterrupted()) {
            LOGGER.debug("Waiting for GUI initialized...");

            try {
                this.wait();
            } catch (InterruptedException ex) {
                LOGGER.error("Sleep interrupted before dongle initialization", ex);
                // Restores the interrupt flag, which the loop condition reads to stop waiting.
                Thread.currentThread().interrupt();
            }
        }
    }

    private void processHidDeviceDisconnectionEvent() {
        if (this.currentState == EventBasedDongleManager.CurrentDongleConnectionState.CONNECTED) {
            try {
                LOGGER.trace("Uninitialize dongle...");
                this.dongle.uninitialize();
                LOGGER.trace("... dongle uninitialized");
            } catch (TokenInitializationException ex) {
                LOGGER.error("Error uninitializing dongle", ex);
            }
            // An uninitialize failure is only logged; false is still published and the state is
            // still reset.
            this.fireChange(false);
        } else if (this.currentState == EventBasedDongleManager.CurrentDongleConnectionState.CONNECTION_JOB_QUEUED) {
            LOGGER.debug("Kill all piped dongle connection jobs");
            // Cancel discards the task if it has not started; a task already waiting for the GUI
            // sees DISCONNECTED at its state check.
            this.delayedConnectTimer.cancel();
        }
        this.currentState = CurrentDongleConnectionState.DISCONNECTED;
    }

    private void fireChange(boolean state) {
        LOGGER.info("Fire dongle state changed event: '{}' to listeners", state);
        // Because of the short-circuit, initialized can be true only when the state is true and
        // the plugin reports the dongle available; a false state never queries the plugin.
        this.eventPublisher.publishEvent(new DongleStateChangedEvent(state, (state && this.dongle.isDongleAvailable())));
        LOGGER.info("all dongle changes fired");
    }

    @Override
    public boolean getCurrentState() {
        return this.currentState == EventBasedDongleManager.CurrentDongleConnectionState.CONNECTED;
    }

    @Override
    public synchronized void setGuiInitialized(boolean initialized) {
        LOGGER.debug("GUI's created! Notify waiting dongle initialization thread if necessary");
        this.guiInitialized.set(initialized);
        // Wakes a connection thread blocked in waitForGuiInitializationIsDone; with false it wakes
        // but goes back to waiting.
        this.notifyAll();
    }

    @Override
    public void fireState(boolean state) {
        this.fireChange(state);
    }

    @Override
    public void fireInitialState() {
        // Publishes false only when there is no plugin or the dongle is not available; otherwise
        // nothing is published here.
        if (this.dongle == null || !this.dongle.isDongleAvailable()) {
            LOGGER.info("Fire initial dongle connect state 'false'...");
            this.fireChange(false);
        }
    }

    @Override
    public synchronized void addDongleStateListener(DongleStateChangedEventListener listener) {
        this.eventPublisher.addListener(listener);
    }

    @Override
    public synchronized void removeDongleStateListener(DongleStateChangedEventListener listener) {
        this.eventPublisher.removeListener(listener);
    }
}
