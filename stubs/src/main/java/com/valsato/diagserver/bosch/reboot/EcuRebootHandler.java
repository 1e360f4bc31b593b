package com.valsato.diagserver.bosch.reboot;

import com.valsato.diagserver.bosch.impl.ComCtrl;
import com.valsato.diagserver.utils.Helper;

/**
 * Stand-in (stubs/) for the diagnostic server's handler of services after which an ECU restarts (session
 * change, reset): sends the service and, if asked, waits until the ECU answers a tester present again.
 */
public class EcuRebootHandler {

    private static final int RECONNECT_TRIES = 10;
    private final ComCtrl comCtrl;

    EcuRebootHandler(ComCtrl comCtrl) {
        this.comCtrl = comCtrl;
    }

    public EcuRebootServiceResponse executeSessionService(byte[] pdu, boolean waitForReconnect) {
        return execute(pdu, waitForReconnect);
    }

    public EcuRebootServiceResponse executeResetService(byte[] pdu, boolean waitForReconnect) {
        return execute(pdu, waitForReconnect);
    }

    private EcuRebootServiceResponse execute(byte[] pdu, boolean waitForReconnect) {
        byte[] response = comCtrl.transmitPdu(pdu);
        boolean positive = Helper.isPositiveResponse(pdu, response);
        boolean connected = !Helper.isTimeoutResponse(response);
        for (int n = 0; positive && waitForReconnect && n < RECONNECT_TRIES; n++) {
            connected = Helper.isPositiveResponse(new byte[]{0x3E}, comCtrl.transmitPdu(new byte[]{0x3E, 0x00}));
            if (connected) {
                break;
            }
            Helper.sleepMilliseconds(200);
        }
        return new EcuRebootServiceResponse(positive, response, connected);
    }
}
