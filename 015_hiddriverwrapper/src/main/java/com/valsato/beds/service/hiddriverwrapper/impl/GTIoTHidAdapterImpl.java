/*
 * Implements GTIoTHidAdapter over an HidDriver. initHidDevice picks one connected device and keeps
 * it in currentDevice. Writes drop the first byte and transmit the rest with tx, and reads block
 * on that device's ScheduledRx in the shared DataReceiver until data arrives or the timeout
 * passes. startDeviceListener registers the receiver as the driver's handler, which is how
 * received data reaches those queues. Failures are reported as -1, false or an empty array rather
 * than thrown.
 */
package com.valsato.beds.service.hiddriverwrapper.impl;

import com.valsato.beds.service.hiddriverwrapper.api.GTIoTHidAdapter;
import com.valsato.dart2.framework.plugins.exceptions.HardwareInterfaceException;
import com.valsato.dart2.framework.plugins.interfaces.DriverDartPlugin;
import com.valsato.framework.plugin.hardware.usb.hid.HidDevice;
import com.valsato.framework.plugin.hardware.usb.hid.HidDriver;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GTIoTHidAdapterImpl implements GTIoTHidAdapter {

    private static final Logger LOGGER = LoggerFactory.getLogger(GTIoTHidAdapterImpl.class);

    private final HidDriver hidDriver;

    /**
     * Holds the single selected device, null when none is selected; the AtomicReference makes a
     * change from initHidDevice or closeHidDevice visible to writers and readers on other threads.
     */
    private final AtomicReference<DriverDartPlugin.Device> currentDevice = new AtomicReference<DriverDartPlugin.Device>();

    private final DataReceiver dataReceiver;

    public GTIoTHidAdapterImpl(HidDriver driver, DataReceiver receiver) {
        hidDriver = driver;
        this.dataReceiver = receiver;
    }

    @Override
    public int initHidDevice(short vendorId, short productId) throws UnsatisfiedLinkError {
        // Replaces any previous selection, and clears it when no device matches.
        currentDevice.set(getDevice(productId, vendorId));
        return currentDevice.get() != null ? 1 : -1;
    }

    @Override
    public byte[] sendRequest(byte[] requestBuffer, long readTimeout) {
        // Requires a selected device that is still connected; an empty result means either nothing
        // was sent or no response came in time.
        if(!isInitialized()){
            return new byte[0];
        }
        // Passing true empties queued responses first, so a stale reply is not returned as the
        // answer to this request.
        if(!writeRequest(requestBuffer, true)){
            return new byte[0];
        }
        return getResponse(readTimeout);
    }

    @Override
    public byte[] readResponse(long readTimeout) {
        // Unlike sendRequest this makes no device check; it waits for the next queued response,
        // such as a second packet following the one sendRequest returned.
        return getResponse(readTimeout);
    }

    private byte[] getResponse(long readTimeout){
        ScheduledRx rxSchedule = dataReceiver.scheduleRx(currentDevice.get());
        try {
            // wait until a response is received or the read timeout expires
            rxSchedule.waitForResponse(readTimeout);
        } catch (InterruptedException ex) {
            LOGGER.warn("Waiting interrupted", ex);
            // restore interrupted flag
            Thread.currentThread().interrupt();
        }
        // After a timeout or interrupt the queue may still be empty; only the oldest response is
        // taken, and later ones stay queued for readResponse.
        if (rxSchedule.isResponseAvailable()) {
            return rxSchedule.getResponse();
        }
        return new byte[0];
    }

    @Override
    public boolean writeRequest(byte[] requestBuffer, boolean clearResponseBuffer) {
        if(currentDevice.get() != null){
            return writeRequestAction(requestBuffer, clearResponseBuffer);
        } else {
            LOGGER.warn("Current device is null");
            return false;
        }
    }

    private boolean writeRequestAction(byte[] requestBuffer, boolean clearResponseBuffer ) {
        try {
            writeRequestActionTry(requestBuffer, clearResponseBuffer);
            return true;
        } catch(HardwareInterfaceException ex){
            LOGGER.error("Error writing Request! " + ex);
            // currentDevice keeps the invalidated device; only initHidDevice or closeHidDevice
            // replaces it.
            currentDevice.get().invalidate();
            return false;
        }
    }

    private void writeRequestActionTry(byte[] requestBuffer, boolean clearResponseBuffer) throws HardwareInterfaceException {
        if(clearResponseBuffer){
            dataReceiver.scheduleRx(currentDevice.get()).clearBuffer();
        }
        // the first byte of the request buffer is not transmitted
        byte[] txPdu = ArrayUtils.remove(requestBuffer, 0);
        // requestBuffer must hold at least one byte, because ArrayUtils.remove throws
        // IndexOutOfBoundsException on an empty array; for example {00, 01, 02} is sent as {01,
        // 02}.
        currentDevice.get().tx(txPdu);
        log(txPdu);
    }

    @Override
    public void closeHidDevice() {
        // Only drops the selection; the driver is not called.
        currentDevice.set(null);
    }

    private DriverDartPlugin.Device getDevice(short pid, short vid){
        // Device ids are matched by the prefix "pid-vid-" in signed decimal, product id first; for
        // example pid 0x1234 and vid 0x0ABC give "4660-2748-", and 0x8001 prints as -32767. The
        // first connected match wins.
        String searchstring = String.format("%d-%d-", pid, vid);
        List<HidDevice> devices = hidDriver.getDevices();
        for(DriverDartPlugin.Device device: devices){
            if (device.isConnected() && StringUtils.startsWith(device.getId().toString(), searchstring)) {
                return device;
            }
        }
        return null;
    }

    private boolean isInitialized() {
        return currentDevice.get() != null && currentDevice.get().isConnected();
    }

    @Override
    public  void startDeviceListener(){
        try{
            // The handler is set before initialize so that the receiver is in place when the
            // driver starts.
            hidDriver.setHandler(dataReceiver);
            hidDriver.initialize();
        } catch (HardwareInterfaceException ex) {
            LOGGER.error("HardwareInterfaceException in GTIoTHidAdapter", ex);
        }
    }

    private void log(byte[] bytes) {
        // Hex is upper case with a space after each byte, for example {0x0A, 0xFF} logs "0A FF ".
        LOGGER.trace("TX! Device: {} Data: {}",
                currentDevice,
                new String(Hex.encodeHex(bytes, false)).replaceAll("(.{2})", "$1 ")
        );
    }
}
