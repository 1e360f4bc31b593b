package com.valsato.beds.service.ecu.impl.du;

import com.valsato.diagserver.bosch.api.BoschServerAPI;
import com.valsato.diagserver.bosch.impl.ComCtrl;
import com.valsato.ebike.common.configuration.ComplexResponse;

/**
 * Adds the high power port mode read and write. Every DuGen3 and DuGen2 service is inherited
 * unchanged.
 */
public class DuGen4 extends DuGen3 {

    DuGen4(final BoschServerAPI boschServer, final String ecuName, final ComCtrl.PROTOCOL protocol, final short txId, final short rxId, final short functionalTxId) {
        super(boschServer, ecuName, protocol, txId, rxId, functionalTxId);
    }

    /**
     * Read High Power Port Mode
     *
     * @return ComplexResponse
     */
    public ComplexResponse readHighPowerPortMode() {
        return readSingleParameter("DU_Conf_HppEnable_Read", "HppEnable");
    }

    /**
     * Write High Power Port Mode
     *
     * @param value high power port mode
     * @return ComplexResponse
     */
    public ComplexResponse writeHighPowerPortMode(String value) {
        // The value is passed through as the HppEnable parameter without any check here.
        return writeSingleParameter("DU_Conf_HppEnable_Write", "HppEnable", value);
    }
}
