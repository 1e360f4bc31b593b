/*
 * Polls the drive unit's gear-properties receiving state about once per second for up to 15
 * seconds on its own thread. When the state reads "TRUE" or the reply is negative, it marks gear
 * properties available and has the controller re-read eShift identification data. On timeout it
 * marks them not available instead. In both cases it then publishes an eShift ECU-connected event
 * in APP mode on the AWT event thread, and it publishes nothing if the thread was interrupted.
 */
package com.valsato.beds.service.configuration.impl;

import com.valsato.beds.service.communication.api.CommunicationManager;
import com.valsato.beds.service.configuration.event.HardwareConnectionChangedEvent;
import com.valsato.beds.service.configuration.publisher.EcuConnectionStateChangedEventPublisher;
import com.valsato.beds.service.ecu.api.Du;
import com.valsato.ebike.common.configuration.BikeIdentification;
import com.valsato.ebike.common.configuration.ComplexResponse;
import com.valsato.ebike.common.configuration.Constants;
import com.valsato.ebike.common.configuration.EshiftIdentification;

import java.awt.EventQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Polls the DU until the gear properties have been received or the maximum polling time is over,
 * then publishes an ECU connected event for the eShift.
 */
class GearPropertiesObserver extends Thread {

    private static final Logger LOGGER = LoggerFactory.getLogger(BikeIdentificationController.class);
    private static final int MAXIMUM_POLLING_TIME = 15000; //[ms]
    private static final int POLLING_INTERVAL = 1000; //[ms]
    private final Du du;
    private final BikeIdentificationController bikeIdentifcationController;
    /**
     * Taken once from the bike identification in the constructor; this thread writes the
     * gear-properties state into it.
     */
    private final EshiftIdentification eshiftIdentification;

    /**
     * Event bus.
     */
    private final EcuConnectionStateChangedEventPublisher publisher;

    /**
     * Constructor.
     * <p>
     * @param communicationManager
     * @param bikeIdentification
     * @param bikeIdentificationController
     * @param configurationEventPublisher Event bus.
     */
    public GearPropertiesObserver(final CommunicationManager communicationManager,
            final BikeIdentification bikeIdentification,
            final BikeIdentificationController bikeIdentificationController,
            final EcuConnectionStateChangedEventPublisher configurationEventPublisher) {
        this.du = communicationManager.getDuCom();
        this.bikeIdentifcationController = bikeIdentificationController;
        this.eshiftIdentification = bikeIdentification.getEShiftIdentification();
        this.publisher = configurationEventPublisher;
    }

    @Override
    public void run() {
        Thread.currentThread()
                .setName("GearPropertyObserver-" + Thread.currentThread().getId());
        LOGGER.debug("Start polling gear properties of DU ...");
        // The deadline is fixed before the first read. A read plus a sleep takes over 1000 ms, so
        // the loop makes at most about sixteen reads.
        final long maximumTime = System.currentTimeMillis() + MAXIMUM_POLLING_TIME;
        // Refreshed only after a sleep. After a break it keeps a time that already passed the loop
        // check, so the test below can tell success from timeout.
        long timeAtNow = System.currentTimeMillis();

        while (timeAtNow <= maximumTime && !this.isInterrupted()) {
            ComplexResponse response = du.readGearPropertiesReceivingState();
            String gearPropertiesTextValue = response.toString();
            // A negative response also ends polling and is treated like "TRUE": it is marked
            // available and leads to the re-read below.
            if (response.isNegative() || gearPropertiesTextValue.equals("TRUE")) {
                LOGGER.debug("Stop polling & re-read the affected service parameters");
                eshiftIdentification.setGearPropertiesReceived(
                        EshiftIdentification.GearPropertiesReceived.TRUE_AVAILABLE);
                break;
            } else {
                try {
                    Thread.sleep(POLLING_INTERVAL);
                } catch (InterruptedException ex) {
                    LOGGER.warn("Gear proptery observer thread interrupted during sleeping", ex);
                    // Restores the interrupt flag that sleep cleared, so the check after the loop
                    // skips the status update and the event.
                    Thread.currentThread().interrupt();
                    break;
                }
                timeAtNow = System.currentTimeMillis();
            }
        }

        if (!this.isInterrupted()) {
            // Example: if the deadline is t+15000 and the last sleep ends at t+15020, the loop
            // exits and this branch marks gear properties not available.
            if (timeAtNow > maximumTime) {
                LOGGER.info("DU's still not ready --> Stop polling and display 'out of range'!");
                // DU is still not ready GGP values are out of range -> hint should be displayed in GUI
                eshiftIdentification.setGearPropertiesReceived(
                        EshiftIdentification.GearPropertiesReceived.TRUE_NOT_AVAILABLE);

            } else {
                bikeIdentifcationController.readIdentificationDataFromEcu(Constants.EcuType.ESHIFT,
                        Constants.EcuMode.NONE);
            }
            // Built after either branch, so the connected event goes out on success and on timeout
            // alike.
            HardwareConnectionChangedEvent hardwareConnectionChangedEvent = new HardwareConnectionChangedEvent(HardwareConnectionChangedEvent.HardwareConnectionStateChange.ECU_CONNECTED,
                    HardwareConnectionChangedEvent.HardwareSystem.BIKE_SYSTEM, Constants.EcuType.ESHIFT,
                    Constants.EcuMode.APP);
            // Publishing is handed to the AWT event thread and does not run on this polling
            // thread.
            EventQueue.invokeLater(() -> publisher.publishEvent(hardwareConnectionChangedEvent));
        }
    }
}
