package com.valsato.dart2.framework.odxparser;

import com.valsato.dart2.framework.plugins.exceptions.DatabaseException;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in (stubs/) for a structure of the ODX diagnostic database: the parameters of a request, of a
 * positive response, or of a structured parameter, in PDU order.
 */
public class OdxStructure {

    private final List<OdxParam> parameters;

    OdxStructure(List<OdxParam> parameters) {
        this.parameters = parameters;
        place(0);
    }

    OdxStructure copy() {
        List<OdxParam> copies = new ArrayList<>();
        parameters.forEach(p -> copies.add(p.copy()));
        return new OdxStructure(copies);
    }

    public OdxParam[] getParameter() {
        return parameters.toArray(new OdxParam[0]);
    }

    /** Finds a parameter by short name, also inside nested structures; null if none. */
    public OdxParam getParameterByShortnameFromStructure(String shortName) {
        for (OdxParam parameter : parameters) {
            if (parameter.getShortName().equals(shortName)) {
                return parameter;
            }
            if (parameter.isStructure()) {
                OdxParam nested = parameter.getOdxStructure().getParameterByShortnameFromStructure(shortName);
                if (nested != null) {
                    return nested;
                }
            }
        }
        return null;
    }

    int getByteLength() {
        return parameters.stream().mapToInt(OdxParam::getByteLength).sum();
    }

    boolean hasEndOfPduField() {
        return parameters.stream().anyMatch(OdxParam::hasEndOfPduField);
    }

    byte[] encode() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        parameters.forEach(p -> out.writeBytes(p.getRaw()));
        return out.toByteArray();
    }

    int decode(byte[] pdu, int position) throws DatabaseException {
        int next = position;
        for (OdxParam parameter : parameters) {
            next = parameter.decode(pdu, next);
        }
        return next;
    }

    void place(int position) {
        int next = position;
        for (OdxParam parameter : parameters) {
            parameter.place(next);
            next += parameter.getByteLength();
        }
    }
}
