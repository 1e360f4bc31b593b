package com.valsato.beds.service.hiddriverwrapper.api;

/**
 * The GTIoTHidAdapter interface defines methods such as data communication,
 * device connection; it must be implemented by hardware driver and the
 * GTIoTHidDriver uses it.
 */
public interface GTIoTHidAdapter {
    /**
     * This method is used to establish connection to a local HID device.
     * @param vendorId Device's Vendor id
     * @param productId Device's Product id
     * @return int 1 if connection was successfully, -1 otherwise.
     * @throws UnsatisfiedLinkError
     */
    int initHidDevice(short vendorId, short productId) throws UnsatisfiedLinkError;

    /**
     * This method is used to send a request to a connected device.
     * @param requestBuffer PDU.
     * @param readTimeout Response timeout in ms.
     * @return Response byte array
     */
    byte[] sendRequest(byte[] requestBuffer, long readTimeout);

    /**
     * This method is used to read response from a connected device.
     * @param readTimeout Response timeout in ms.
     * @return Response byte array
     */
    byte[] readResponse(long readTimeout);

    /**
     * This method is used to send a request to a connected device.
     * @param requestBuffer PDU.
     * @param clearResponseBuffer Deletes the incoming buffer before sending the request.
     * @return True by sending was successfully
     */
    boolean writeRequest(byte[] requestBuffer, boolean clearResponseBuffer);

    /**
     * This method closes connection to the local HID device.
     */
    void closeHidDevice();

    /**
     * This method initialize the device listener on the dart.
     */
    void startDeviceListener();
}
