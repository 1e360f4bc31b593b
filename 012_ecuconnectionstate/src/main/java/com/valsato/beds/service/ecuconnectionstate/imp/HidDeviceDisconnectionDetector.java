package com.valsato.beds.service.ecuconnectionstate.imp;

import com.valsato.beds.service.hiddriverwrapper.api.HidDeviceConnectionChangedEvent;
import com.valsato.ebike.common.configuration.Constants.HidDevice;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Supervises request timeouts of the connected HID device.<br>
 * If there are {@value #THRESHOLD_TIMEOUTS} or more timeout responses to previously sent requests, the connection states are being fixed manually.
 * The following actions will be performed:
 * <ul>
 * <li>A disconnection event is triggered in order to fix the connection state inside {@link HidDeviceConnectionController}</li>
 * <li>The {@link EcuStateFacade} is notified about the disconnection.</li>
 * </ul>
 */
class HidDeviceDisconnectionDetector {

    private static final Logger LOGGER = LoggerFactory.getLogger(HidDeviceDisconnectionDetector.class);

    /**
     * Timeouts are counted since the last clearTimeoutCounter() or setHidDevice() call.
     */
    private static final int THRESHOLD_TIMEOUTS = 10;

    private final HidDeviceConnectionController hidDeviceConnectionController;
    private final EcuStateFacade ecuStateFacade;

    private int requestTimeoutCounter;
    private HidDevice connectedDevice;

    HidDeviceDisconnectionDetector(HidDeviceConnectionController hidDeviceConnectionController, EcuStateFacade ecuStateFacade) {
        this.requestTimeoutCounter = 0;
        this.connectedDevice = HidDevice.NONE;
        this.hidDeviceConnectionController = hidDeviceConnectionController;
        this.ecuStateFacade = ecuStateFacade;
    }

    void setHidDevice(HidDevice hidDevice) {
        LOGGER.trace("New device for detection received '{}'", hidDevice);
        this.connectedDevice = hidDevice;
        clearTimeoutCounter();
    }

    void clearTimeoutCounter() {
        requestTimeoutCounter = 0;
    }

    void incrementTimeoutCounter() {
        LOGGER.trace("Increment timeout counter");
        requestTimeoutCounter++;

        // Checked with >= because the counter restarts at 0 after each trigger, so another 10
        // timeouts are needed to fire again.
        if (requestTimeoutCounter >= THRESHOLD_TIMEOUTS) {
            disconnectHidDevice();
        }
    }

    private void disconnectHidDevice() {
        if (connectedDevice != HidDevice.NONE) {
            LOGGER.warn("Trigger disconnection of HID device '{}' after '{}' timeout responses", connectedDevice, requestTimeoutCounter);
            // The controller forwards the disconnect only if connectedDevice matches and HID
            // events are not ignored, so the facade is also told directly.
            fixConnectionStateMissingDisconnectionEventFromHidDriver();
            fixConnectionStateBlockingApplicationStateWasActiveDuringHidDisconnectionEvent();
        } else {
            LOGGER.error("Disconnection of HID device triggered, but connection device was '{}'!", connectedDevice);
        }

        // Resets both the device and the counter. Further timeouts without a new setHidDevice()
        // end in the error branch.
        setHidDevice(HidDevice.NONE);
    }

    /**
     * Manually fire a disconnection event, because the HID driver didn't recognize the disconnection.
     * To do so, simply build a {@link HidDeviceConnectionChangedEvent} and pass it to {@link HidDeviceConnectionController}
     */
    private void fixConnectionStateMissingDisconnectionEventFromHidDriver() {
        // The event is built with state false, so the controller takes its disconnect path.
        hidDeviceConnectionController.onHidDeviceConnectionChanged(new HidDeviceConnectionChangedEvent(
                connectedDevice.getPid(), connectedDevice.getVid(), null, false));

    }

    /**
     * Notify the {@link EcuStateFacade} directly about the disconnection of the device.
     */
    private void fixConnectionStateBlockingApplicationStateWasActiveDuringHidDisconnectionEvent() {
        ecuStateFacade.onHidDeviceDisconnect(connectedDevice);
    }

}
