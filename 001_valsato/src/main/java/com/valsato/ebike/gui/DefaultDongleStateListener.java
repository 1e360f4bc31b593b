package com.valsato.ebike.gui;

import com.valsato.beds.service.donglemanager.api.DongleManager;
import com.valsato.beds.service.donglemanager.api.DongleStateChangedEvent;
import com.valsato.beds.service.donglemanager.api.DongleStateChangedEventListener;

import java.awt.EventQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Dongle state changes listener which displays a dialog asking to connect proper dongle upon disconnect.
 */
public class DefaultDongleStateListener implements DongleStateChangedEventListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultDongleStateListener.class);

    private EBikeDongleDialog connectDongleDialog;
    /**
     * Only read and written in onDongleStateChanged.
     */
    private boolean isFirstDongleConnect = true;
    /**
     * Volatile because it is written outside the monitor and read by waitForInitializedDongle.
     */
    private volatile boolean isDongleConnected = false;

    private final EBikeApplication ebikeApplication;

    /**
     * Constructor
     *
     * @param eBikeApplication  parent frame
     * @param dongleMonitor     {@link DongleManager} instance
     */
    public DefaultDongleStateListener(EBikeApplication eBikeApplication,
                                      DongleManager dongleMonitor) {
        ebikeApplication = eBikeApplication;
        dongleMonitor.addDongleStateListener(this);
    }

    /**
     * GUI dongle state change listener. Handle event and display information regarding the new dongle state
     *
     * @param event Dongle connection state changed event
     */
    @Override
    public void onDongleStateChanged(DongleStateChangedEvent event) {

        LOGGER.debug("Received dongle state changed event '{}'", event);

        boolean connected = event.isDongleConnected();
        // Set before notifyAll so a woken waiter sees the connected state.
        isDongleConnected = connected;

        // if one is waiting for connection
        if (connected) {
            // Waiters are woken only on connect; a disconnect leaves them blocked.
            synchronized (this) {
                notifyAll();
            }
        }

        // on the first event without dongle only the Support tab stays usable
        if (isFirstDongleConnect) {
            // Only the very first event can force the Support tab; later disconnects only show the
            // dialog.
            if (!connected) {
                EventQueue.invokeLater(() -> {
                    LOGGER.debug("Process dongle state change event now from EDT");
                    try {
                        ebikeApplication.getApplicationPanel().getMainTabbedController()
                                .switchToSupportTabAndDisableTheOtherTabs();
                    } catch (Exception ex) {
                        LOGGER.debug("Cannot switch to Support tab: ", ex);
                    }
                });
            }
            isFirstDongleConnect = false;
        }

        // enables the UI thread to process dialogs (not to interfere with possibly subsequent events)
        EventQueue.invokeLater(() -> {
            LOGGER.debug("Process dongle state change event now from EDT");
            if (connectDongleDialog == null) {
                connectDongleDialog = new EBikeDongleDialog(ebikeApplication);
            }
            // Visibility is changed only when it disagrees with the captured connection state, so
            // duplicate events have no effect.
            if ((!connectDongleDialog.isVisible() && !connected) ||
                    (connectDongleDialog.isVisible() && connected)) {
                connectDongleDialog.setVisible(!connected);
            }
        });
    }

    /**
     * Displays blocking 'Please connect proper dongle' dialog. <br>
     * Legal to be called even if one is already shown.
     */
    public void displayDongleIsMissingDialog() {
        EventQueue.invokeLater(() -> {
            if (connectDongleDialog == null) {
                connectDongleDialog = new EBikeDongleDialog(ebikeApplication);
            }
            if (!connectDongleDialog.isVisible()) {
                LOGGER.info("Display blocking 'dongle is missing' dialog");
                connectDongleDialog.setVisible(true);
            }
        });
    }

    /**
     * Wait for dongle to be connected.<br>
     * Blocks until dongle connect event is received again or the thread is interrupted.<br>
     * Thread returns immediately, if dongle is already connected
     */
    synchronized void waitForInitializedDongle() {
        LOGGER.debug("Waiting for dongle connect...");
        // The flag is rechecked after every wake-up. The loop also ends on interruption, even
        // without a dongle.
        while (!isDongleConnected && !Thread.currentThread().isInterrupted()) {
            try {
                wait();
            } catch (InterruptedException e) {
                // Restoring the interrupt makes the loop condition false, so the method returns
                // instead of waiting again.
                Thread.currentThread().interrupt();
                LOGGER.error("wait interrupted", e);
            }
        }
        LOGGER.debug("Dongle is connected");
    }

    /**
     * Returns name of the Listener (needed for Ordering of Listeners in
     * FW, see {@link DongleManager})
     */
    @Override
    public String getOrderingName() {
        // Used to order listeners in the dongle manager; changing it may change the call order.
        return "DefaultDongleStateListener";
    }
}
