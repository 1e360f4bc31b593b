package com.valsato.dart2.framework.odxparser;

import com.valsato.dart2.framework.plugins.exceptions.DatabaseException;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in (stubs/) for a diagnostic service of the ODX database: its fixed request bytes (service id and
 * identifier), its request parameters and its positive response (the echoed service id and identifier as a
 * constant, then the response parameters).
 */
public class OdxService {

    private final String shortName;
    private final byte[] requestId;
    private final OdxStructure request;
    private final OdxStructure response;

    OdxService(String shortName, byte[] requestId, OdxStructure request, OdxStructure response) {
        this.shortName = shortName;
        this.requestId = requestId;
        this.request = request;
        this.response = response;
        request.place(requestId.length);
    }

    OdxService copy() {
        return new OdxService(shortName, requestId, request.copy(), response.copy());
    }

    public String getShortName() {
        return shortName;
    }

    public OdxStructure getOdxRequest() {
        return request;
    }

    public OdxStructure getPositiveResponse() {
        return response;
    }

    /** The request PDU: fixed bytes followed by the current request parameter values. */
    public byte[] getRequestPdu() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(requestId);
        out.writeBytes(request.encode());
        return out.toByteArray();
    }

    /** Parses a positive response PDU into the response parameters. */
    public void setResponsePDU(byte[] pdu) throws DatabaseException {
        if (pdu == null || pdu.length < requestId.length || pdu[0] != (byte) (requestId[0] + 0x40)) {
            throw new DatabaseException("Not a positive response of " + shortName);
        }
        response.decode(pdu, 0);
    }

    byte[] getRequestId() {
        return requestId;
    }
}
