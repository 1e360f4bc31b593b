package com.valsato.diagserver.bosch.impl;

/**
 * Stand-in (stubs/) for the diagnostic server's communication controller of one ECU: sends a request to
 * the simulated bike and returns its answer; no answer comes back as the 2-byte form "7F SID" (timeout).
 */
public class ComCtrl {

    /** Bus the ECU is reached on. */
    public enum PROTOCOL {
        CAN,
        USB
    }

    /** A request and its answer take this long on the USB interface, as a real exchange does. */
    private static final long EXCHANGE_MILLIS = 10;

    private final String ecuName;
    private final SimulatedBike bike;
    private volatile boolean testerPresentTask;

    ComCtrl(String ecuName, SimulatedBike bike) {
        this.ecuName = ecuName;
        this.bike = bike;
    }

    /** Sends a raw PDU. */
    public byte[] transmitPdu(byte[] pdu) {
        try {
            Thread.sleep(EXCHANGE_MILLIS);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
        byte[] response = bike.answer(ecuName, pdu);
        return response != null ? response : new byte[]{0x7F, pdu.length > 0 ? pdu[0] : 0};
    }

    /** Sends the request PDU of a diagnostic service. */
    public byte[] transmitRequest(byte[] pdu) {
        return transmitPdu(pdu);
    }

    /** True while the ECU answers. */
    public boolean isCommunicationActive() {
        return bike.answer(ecuName, new byte[]{0x3E, 0x00}) != null;
    }

    public void enableTesterPresentTask() {
        testerPresentTask = true;
    }

    public void disableTesterPresentTaskAndStopTaskIfRunning() {
        testerPresentTask = false;
    }
}
