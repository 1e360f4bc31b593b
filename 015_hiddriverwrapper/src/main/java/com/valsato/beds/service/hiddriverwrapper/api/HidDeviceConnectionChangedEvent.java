package com.valsato.beds.service.hiddriverwrapper.api;

/**
 * The HidDeviceConnectionChangedEvent describes a change in the HID device connection state.
 */
public class HidDeviceConnectionChangedEvent {
    private final short pid;
    private final short vid;
    private final String serialNumber;
    private final boolean attached;

    /**
     * The product id comes before the vendor id here. A null serial number is stored as is and
     * becomes "" only when read.
     */
    public HidDeviceConnectionChangedEvent(short productId, short vendorId, String serialNumber, boolean state) {
        this.pid = productId;
        this.vid = vendorId;
        this.serialNumber = serialNumber;
        this.attached = state;
    }

    public short getProductId() {
        return this.pid;
    }

    public short getVendorId() {
        return this.vid;
    }

    public boolean getState() {
        return this.attached;
    }

    /**
     * Returns the serial number of the device that connection state was changed
     * @return the device serial number (SN), or an empty string if unknown
     */
    public String getSerialNumber() {
        if(this.serialNumber == null){
            return "";
        }
        return this.serialNumber;
    }

    @Override
    public String toString() {
        // A short formats as unsigned hex, so a vid of (short) 0x8000 prints "VID_8000". The
        // serial number is not included.
        return String.format("HID device [VID_%X, PID_%X] %s",
                this.vid, this.pid, this.attached ? "connected" : "disconnected");
    }
}
