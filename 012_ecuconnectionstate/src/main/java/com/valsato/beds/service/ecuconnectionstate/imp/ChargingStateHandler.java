/*
 * Publishes a charging-start event, blocks until the HMI stops answering, then publishes a
 * charging-stop event on the same event object. startChargingStatePolling holds pollingLock, so
 * only one such cycle runs at a time. waitForHmiDisconnect starts a ChargingStateThread and joins
 * it. That thread waits ITERATION_WAITING_TIME ms between tester-present probes and ends at the
 * first probe that fails. The listener list is guarded by the handler's own monitor, which
 * subscribe, unsubscribe and publishChargingStateEvent all use.
 */
package com.valsato.beds.service.ecuconnectionstate.imp;

import com.valsato.beds.service.ecuconnectionstate.api.EcuConnectionStateHandler.ChargingStateListener;
import com.valsato.beds.service.ecuconnectionstate.impl.event.ChargingStateEvent;
import com.valsato.beds.service.ecuconnectionstate.impl.event.ChargingStateEvent.ChargingMessage;
import com.valsato.ebike.common.configuration.Constants.EcuType;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ChargingStateHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(EcuStateThread.class);
    /**
     * Pause of 1000 ms between HMI probes. The first probe happens only after one full pause.
     */
    private static int ITERATION_WAITING_TIME = 1000; //ms
    
    private final List<ChargingStateListener> chargingStateCallbacks = new ArrayList<>();
    private final Object pollingLock = new Object();
    private final VciWrapper vciWrapper;

    ChargingStateHandler (VciWrapper vciWrapper){
        this.vciWrapper=vciWrapper;
    }
    
    private class ChargingStateThread implements Runnable {

        private final EcuType connectedHmi;

        ChargingStateThread( EcuType connectedHmi ) {
            this.connectedHmi = connectedHmi;
        }

        @Override
        public void run() {
            try {
                synchronized (this) {
                    do {
                        // Used as a timed pause on the runnable's own monitor. Nothing in this
                        // class notifies that monitor, so each wait lasts the full timeout unless
                        // it is interrupted.
                        this.wait(ITERATION_WAITING_TIME);
                    } while (vciWrapper.sendTesterPresent(this.connectedHmi));
                }
            } catch (InterruptedException e) {
                LOGGER.error("ChargingStateThread: Interrupted -> {}", e.getMessage(), e);
                Thread.currentThread().interrupt();
            }
        }
    }


    /**
     * Publishes the charging start, blocks until the hmi is disconnected and then publishes the
     * charging stop.
     */
    void startChargingStatePolling(ChargingMessage message, EcuType hmiPresentType) {
        synchronized (pollingLock) {
            ChargingStateEvent event = new ChargingStateEvent(message);
            event.startCharging();
            publishChargingStateEvent(event);

            // Poll the hmi until it is disconnected
            waitForHmiDisconnect(hmiPresentType);

            // Disconnected
            event.stopCharging();
            publishChargingStateEvent(event);
        }
    }

    /**
     * Blocks the thread until the given ECU is disconnected
     */
    void waitForHmiDisconnect(EcuType hmiPresentType) {
        // If the caller is interrupted while joining, the interrupt flag is restored and the
        // method returns while the polling thread keeps running. The caller then publishes the
        // stop event at once.
        Thread hmiPollingThread = new Thread(new ChargingStateThread(hmiPresentType));
        hmiPollingThread.start();
        try {
            hmiPollingThread.join();
        } catch (InterruptedException e) {
            LOGGER.error("waitForHmiDisconnect(): Error while calling hmiPollingThread.join() -> ", e);
            Thread.currentThread().interrupt();
        }
    }

    /* *********************************************************************************************
     * Observable
     * ****************************************************************************************** */

    synchronized void subscribeChargingStateChanges(ChargingStateListener listener) {
        // A listener already in the list, as judged by contains, is not added a second time.
        if (!chargingStateCallbacks.contains(listener)) {
            chargingStateCallbacks.add(listener);
        }
    }

    synchronized void unsubscribeChargingStateChanges(ChargingStateListener listener) {
        chargingStateCallbacks.remove(listener);
    }

    /**
     * Notifies a copy of the listener list taken under the lock, so the list cannot be changed
     * during iteration.
     */
    private void publishChargingStateEvent(ChargingStateEvent event) {
        List<ChargingStateListener> listeners;
        synchronized (this) {
            listeners = new ArrayList<>(chargingStateCallbacks);
        }
        // Listeners run outside the lock, so a listener that subscribes or unsubscribes does not
        // change the delivery already in progress.
        listeners.forEach(listener -> listener.onConnectedBikeChargingStateChanges(event));
    }

}
