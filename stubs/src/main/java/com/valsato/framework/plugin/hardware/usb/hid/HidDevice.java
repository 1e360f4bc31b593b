package com.valsato.framework.plugin.hardware.usb.hid;

import com.valsato.dart2.framework.plugins.exceptions.HardwareInterfaceException;
import com.valsato.dart2.framework.plugins.interfaces.DriverDartPlugin;

import java.util.function.BiConsumer;

/**
 * Stand-in (stubs/) for a USB HID device of the HID driver plugin: vendor and product id, serial number and
 * connection state. What is sent to it goes to the simulated device, whose answer the driver's handler gets.
 */
public class HidDevice implements DriverDartPlugin.Device {

    /** Properties of a HID device. */
    public enum HidDeviceProperties {
        SERIAL_NR
    }

    private final short vendorId;
    private final short productId;
    private final String serialNumber;
    private final BiConsumer<HidDevice, byte[]> receiver;
    private volatile boolean connected = true;

    HidDevice(int vendorId, int productId, String serialNumber, BiConsumer<HidDevice, byte[]> receiver) {
        this.vendorId = (short) vendorId;
        this.productId = (short) productId;
        this.serialNumber = serialNumber;
        this.receiver = receiver;
    }

    public short getVendorId() {
        return vendorId;
    }

    public short getProductId() {
        return productId;
    }

    public String getProperty(HidDeviceProperties property) {
        return property == HidDeviceProperties.SERIAL_NR ? serialNumber : null;
    }

    /** "pid-vid-serial", the ids as decimal shorts. */
    @Override
    public Object getId() {
        return String.format("%d-%d-%s", productId, vendorId, serialNumber);
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public void invalidate() {
        connected = false;
    }

    @Override
    public void tx(byte[] data) throws HardwareInterfaceException {
        if (!connected) {
            throw new HardwareInterfaceException("Device " + getId() + " is not connected");
        }
        receiver.accept(this, data);
    }

    @Override
    public String toString() {
        return getId().toString();
    }
}
