package com.valsato.framework.plugin.hardware.usb.hid;

import com.valsato.dart2.framework.plugins.exceptions.HardwareInterfaceException;
import com.valsato.dart2.framework.plugins.interfaces.AsyncronousDriverDartPlugin;
import com.valsato.diagserver.bosch.impl.BoschServer;
import com.valsato.ebike.common.configuration.Constants;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in (stubs/) for the USB HID driver plugin: a simulated USB bus. It holds the dongle (vendor 0x0403,
 * product 0xC585) from {@link #initialize()} on and, once {@link #plugBike(String)} plugs a profile of the
 * simulated bike file, the USB device of the bike's gateway ECU (vendor 0x108C, the product id of its
 * {@link Constants.HidDevice}). Connection changes reach the handler; data sent to the gateway device is
 * answered by the simulated bike.
 */
public class HidDriver implements AsyncronousDriverDartPlugin {

    private static final Logger LOGGER = LoggerFactory.getLogger(HidDriver.class);
    private static final int DONGLE_VID = 0x0403;
    private static final int DONGLE_PID = 0xC585;
    private static final int BIKE_VID = 0x108C;
    private static final String DONGLE_SERIAL = "SIMDONGLE";

    private final List<HidDevice> devices = new CopyOnWriteArrayList<>();
    private volatile AsynchronousDataHandler<HidDevice> handler;

    public void setHandler(AsynchronousDataHandler<HidDevice> handler) {
        this.handler = handler;
    }

    /** Starts the bus: the dongle is plugged. */
    public void initialize() throws HardwareInterfaceException {
        if (devices.stream().noneMatch(d -> d.getProductId() == (short) DONGLE_PID)) {
            plug(new HidDevice(DONGLE_VID, DONGLE_PID, DONGLE_SERIAL, (d, data) -> { }));
        }
    }

    /** Connected devices. */
    public List<HidDevice> getDevices() {
        return devices.stream().filter(HidDevice::isConnected).toList();
    }

    /**
     * Plugs a bike profile of the simulated bike file ("default" bike, "bct" battery tester); a plugged bike
     * is unplugged first.
     */
    public void plugBike(String profile) {
        unplugBike();
        String device = BoschServer.getInstance().plugBike(profile);
        if (device == null) {
            LOGGER.warn("Bike profile '{}' has no USB gateway", profile);
            return;
        }
        Constants.HidDevice hidDevice = BoschServer.getInstance().getDevice();
        if (hidDevice == Constants.HidDevice.NONE) {
            LOGGER.warn("Bike profile '{}': USB device '{}' unknown", profile, device);
            return;
        }
        plug(new HidDevice(BIKE_VID, hidDevice.getPid(), "SIM-" + profile,
                (d, data) -> handler.onData(d, BoschServer.getInstance().transmitToGateway(data))));
    }

    public void unplugBike() {
        for (HidDevice device : devices) {
            if (device.getVendorId() == (short) BIKE_VID) {
                devices.remove(device);
                device.invalidate();
                fire(device, false);
            }
        }
        BoschServer.getInstance().unplugBike();
    }

    private void plug(HidDevice device) {
        devices.add(device);
        fire(device, true);
    }

    private void fire(HidDevice device, boolean connected) {
        LOGGER.info("Simulated USB device {} {}", device, connected ? "plugged" : "unplugged");
        if (handler != null) {
            handler.onConnectionStateChanged(device, connected);
        }
    }
}
