package com.valsato.beds.service.ecuconnectionstate.imp;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Starts the {@link EcuStateThread} once and notifies the {@link HidDeviceConnectionController} afterwards.
 *
 * @see EcuStateThread
 */
class PollingStarter {

    /**
     * Runnable handed to a new thread exactly once.
     */
    private final EcuStateThread ecuStateThread;
    private final HidDeviceConnectionController hidDeviceConnectionController;

    private final AtomicBoolean started;

    PollingStarter(EcuStateThread ecuStateThread, HidDeviceConnectionController hidDeviceConnectionController) {
        this.ecuStateThread = ecuStateThread;
        this.hidDeviceConnectionController = hidDeviceConnectionController;
        this.started = new AtomicBoolean(false);
    }

    /**
     * Starts the {@link EcuStateThread} on the first call; further calls do nothing.<br>
     * After the start {@link HidDeviceConnectionController#onEcuPollingStarted()} is called, so that a pending device can be connected.
     */
    void startEcuPolling() {
        // compareAndSet ensures only one poller thread starts, even with concurrent calls.
        if (started.compareAndSet(false, true)) {
            Thread systemStatePoller = new Thread(ecuStateThread);
            systemStatePoller.setName("EcuStateThread-" + systemStatePoller.getId());
            systemStatePoller.start();

            // Called after start(), so the controller's GUI-initialized condition is set only once
            // polling is launched. This is what releases a pending device.
            hidDeviceConnectionController.onEcuPollingStarted();
        }
    }
}
