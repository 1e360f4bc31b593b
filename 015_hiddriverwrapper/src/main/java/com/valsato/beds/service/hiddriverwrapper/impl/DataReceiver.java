/*
 * Receives asynchronous callbacks from the HID driver and routes them. Incoming data goes to the
 * per-device ScheduledRx queue that a reader created through scheduleRx. Connection changes become
 * HidDeviceConnectionChangedEvent objects, which pass through an EventRateLimiter and then the
 * publisher. The limiter and the publisher share one single-threaded scheduled executor, so
 * rate-limited dispatch and listener calls run one after another on that thread.
 */
package com.valsato.beds.service.hiddriverwrapper.impl;

import com.valsato.beds.service.hiddriverwrapper.api.HidDeviceConnectionChangedEvent;
import com.valsato.beds.service.hiddriverwrapper.api.HidDeviceConnectionChangedListener;
import com.valsato.dart2.framework.plugins.interfaces.AsyncronousDriverDartPlugin;
import com.valsato.dart2.framework.plugins.interfaces.DriverDartPlugin;
import com.valsato.framework.plugin.hardware.usb.hid.HidDevice;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.apache.commons.lang3.concurrent.BasicThreadFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataReceiver implements AsyncronousDriverDartPlugin.AsynchronousDataHandler<HidDevice> {

    private static final Logger LOGGER = LoggerFactory.getLogger(DataReceiver.class);
    /**
     * Per-device response queues; synchronized because driver callbacks and reader threads both
     * use it. Entries are created lazily and are never removed here.
     */
    private final Map<DriverDartPlugin.Device, ScheduledRx> schedules =  Collections.synchronizedMap(new HashMap<>());

    /**
     * Minimum spacing in ms between dispatched connection events; the limiter starts at delay 0,
     * so a burst of three changes reaches the publisher at about 0, 500 and 1000 ms.
     */
    private static final long HID_CONNECTION_EVENTS_MINIMUM_DELAY = 500l;

    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(
            new BasicThreadFactory.Builder().namingPattern("EventRateLimiter-HidDeviceConnectionChangedEventPublisher-%d").build());

    private final HidDeviceConnectionChangedEventPublisher eventPublisher = new HidDeviceConnectionChangedEventPublisher(executor);

    private final EventRateLimiter<HidDeviceConnectionChangedEvent> limiter =
            new EventRateLimiter<HidDeviceConnectionChangedEvent>(executor,
                    this::processHidEvent,
                    HID_CONNECTION_EVENTS_MINIMUM_DELAY);

    /**
     * Runs on the executor thread each time the limiter releases an event; the publisher queues
     * one task per listener on the same single-threaded executor, so listeners run only after this
     * call returns.
     */
    private void processHidEvent(HidDeviceConnectionChangedEvent event) {
        LOGGER.debug("Broadcasting HID device connection state: '{}'", event);
        eventPublisher.publishEvent(event);
    }

    @Override
    public void onData(HidDevice device, byte[] data) {
        // Data for a device that has no ScheduledRx yet, because no request or read was made for
        // it, is dropped.
        ScheduledRx schedule = schedules.get(device);
        if(schedule != null){
            schedule.setResponse(data);
        }
    }

    @Override
    public void onConnectionStateChanged(HidDevice device, boolean connected) {
        // Hex strings are built only for the log line; the event keeps the raw short values, and
        // the event itself turns a null serial number into an empty string.
        String pid = String.format("%X",device.getProductId());
        String vid = String.format("%X",device.getVendorId());
        LOGGER.debug("HID device [VID_{}, PID_{}] connection state is now '{}'", vid, pid, connected);
        HidDeviceConnectionChangedEvent event =
                new HidDeviceConnectionChangedEvent(device.getProductId(), device.getVendorId(),
                        device.getProperty(HidDevice.HidDeviceProperties.SERIAL_NR), connected);
        // Returns at once; the event is queued and delivered later in arrival order.
        limiter.fireEvent(event);
    }
    
    ScheduledRx scheduleRx(DriverDartPlugin.Device device){
        // computeIfAbsent on the synchronized map runs under its lock, so concurrent callers for
        // one device get the same ScheduledRx that onData fills.
        return schedules.computeIfAbsent(device, key -> new ScheduledRx());
    }

    /**
     * This method adds a listener {@link HidDeviceConnectionChangedListener} that
     * will be informed when a change in the state of the HID device connection occurs
     * @param listener the listener to be added
     */
    public void addHidDeviceConnectionChangedListener(HidDeviceConnectionChangedListener listener) {
        this.eventPublisher.addListener(listener);
    }

    /**
     * This method removes a listener {@link HidDeviceConnectionChangedListener}
     * @param listener the listener to be removed
     */
    public void removeHidDeviceConnectionChangedListener(HidDeviceConnectionChangedListener listener) {
        this.eventPublisher.removeListener(listener);
    }
}
