/*
 * Tracks whether the initialization progress dialog is open and asks subscribed listeners to show
 * or dispose it. The atomic flag makes opening and closing idempotent: only the call that actually
 * flips the flag publishes an event, so repeated openDialog calls produce a single show event
 * until closeDialog runs.
 */
package com.valsato.beds.service.ecuconnectionstate.imp;

import com.valsato.beds.service.ecuconnectionstate.api.EcuConnectionStateHandler.ProgressBarEventListener;
import com.valsato.beds.service.ecuconnectionstate.impl.event.ProgressBarEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class InitializationDialogController {
    private static final Logger LOGGER = LoggerFactory.getLogger(InitializationDialogController.class);
    private final List<ProgressBarEventListener> progressBarCallbacks;

    private final AtomicBoolean initializationDialogIsOpen;

    InitializationDialogController() {
        this.progressBarCallbacks = new ArrayList<>();
        this.initializationDialogIsOpen = new AtomicBoolean(false);
    }

    boolean isDialogOpen() {
        return initializationDialogIsOpen.get();
    }

    void openDialog() {
        // Only the false-to-true transition builds and publishes the show event, which names the
        // dialog, gives its message key and asks for the bar to be shown.
        if (initializationDialogIsOpen.compareAndSet(false, true)) {
            LOGGER.debug("Open initialization dialog");
            ProgressBarEvent progressBarEvent = new ProgressBarEvent();
            progressBarEvent.setName("dlgInitSystemProgress");
            progressBarEvent.setProgressMessageKey("EBikeApplication.INITIALIZING_SYSTEM");
            progressBarEvent.setProgressBarValue(-1); // indeterminate progress
            progressBarEvent.showProgressBar();
            publishEvent(progressBarEvent);
        }
    }

    void closeDialog() {
        // Closing when no dialog is open publishes nothing; the dispose event carries no name or
        // message key.
        if (initializationDialogIsOpen.compareAndSet(true, false)) {
            LOGGER.debug("Close initialization dialog");
            ProgressBarEvent progressBarEvent = new ProgressBarEvent();
            progressBarEvent.disposeProgressBar();
            publishEvent(progressBarEvent);
        }
    }

    void subscribe(ProgressBarEventListener progressBarEventListener) {
        // There is no duplicate check, so a listener added twice is notified twice per event.
        progressBarCallbacks.add(progressBarEventListener);
    }

    void unsubscribe(ProgressBarEventListener progressBarEventListener) {
        progressBarCallbacks.remove(progressBarEventListener);
    }

    private void publishEvent(ProgressBarEvent event) {
        // Listeners are called on the thread that opened or closed the dialog, in subscription
        // order.
        progressBarCallbacks.forEach(listener -> listener.onProgressBarEvent(event));
    }
}
