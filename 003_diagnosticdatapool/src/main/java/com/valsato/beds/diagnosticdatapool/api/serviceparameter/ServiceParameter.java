/*
 * Every per-ECU enum constant supplies a text and the Ecu it belongs to.
 */
package com.valsato.beds.diagnosticdatapool.api.serviceparameter;

public interface ServiceParameter {

    String getText();

    Ecu getEcuType();

    enum Ecu {
        HMI,
        DU,
        BMS1,
        BMS2,
        ABS,
        BCS,
        BCT,
        ESHIFT
    }

}
