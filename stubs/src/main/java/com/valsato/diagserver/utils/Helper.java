package com.valsato.diagserver.utils;

import java.nio.ByteBuffer;

/**
 * Stand-in (stubs/) for the diagnostic server's helper: UDS response checks, sleeping and the TEA key
 * calculation of Classic security access (the stand-in's own made-up TEA key; the caller passes the delta).
 */
public final class Helper {

    /** TEA key of the simulated bike (made up). */
    private static final int[] TEA_KEY = {0x5374616E, 0x642D496E, 0x2042696B, 0x65205445};

    private Helper() {
    }

    /** True if the response is the positive answer to the request (response SID = request SID + 0x40). */
    public static boolean isPositiveResponse(byte[] request, byte[] response) {
        return request != null && response != null && request.length > 0 && response.length > 0
                && response[0] == (byte) (request[0] + 0x40);
    }

    /** True for a negative response "7F SID NRC" and for the 2-byte "7F SID" no-answer (timeout) form. */
    public static boolean isNegativeResponse(byte[] response) {
        return response != null && response.length >= 2 && response[0] == 0x7F;
    }

    /** True for no response at all, or the 2-byte "7F SID" form the communication layer gives for it. */
    public static boolean isTimeoutResponse(byte[] response) {
        return response == null || response.length == 0 || (response.length == 2 && response[0] == 0x7F);
    }

    public static void sleepMilliseconds(long milliseconds) {
        try {
            Thread.sleep(milliseconds);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }

    /** TEA (32 rounds, the given delta) over the 4-byte seed and its complement; the key is the first word. */
    public static byte[] calculateKeyByTea(byte[] seed, int delta) {
        int v0 = ByteBuffer.wrap(seed).getInt();
        int v1 = ~v0;
        int sum = 0;
        for (int n = 0; n < 32; n++) {
            sum += delta;
            v0 += ((v1 << 4) + TEA_KEY[0]) ^ (v1 + sum) ^ ((v1 >>> 5) + TEA_KEY[1]);
            v1 += ((v0 << 4) + TEA_KEY[2]) ^ (v0 + sum) ^ ((v0 >>> 5) + TEA_KEY[3]);
        }
        return ByteBuffer.allocate(4).putInt(v0).array();
    }
}
