package com.valsato.diagserver.bosch.reboot;

/**
 * Stand-in (stubs/) for the diagnostic server's result of a session or reset service.
 */
public class EcuRebootServiceResponse {

    private final boolean positive;
    private final byte[] responsePdu;
    private final boolean ecuStillConnected;

    /** A failed service without response. */
    public EcuRebootServiceResponse() {
        this(false, null, false);
    }

    EcuRebootServiceResponse(boolean positive, byte[] responsePdu, boolean ecuStillConnected) {
        this.positive = positive;
        this.responsePdu = responsePdu;
        this.ecuStillConnected = ecuStillConnected;
    }

    public boolean isPositive() {
        return positive;
    }

    public byte[] getResponsePdu() {
        return responsePdu;
    }

    public boolean isEcuStillConnected() {
        return ecuStillConnected;
    }
}
