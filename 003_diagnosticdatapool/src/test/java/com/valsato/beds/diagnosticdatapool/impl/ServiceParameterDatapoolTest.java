package com.valsato.beds.diagnosticdatapool.impl;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsato.beds.diagnosticdatapool.api.ServiceParameterDatapool;
import com.valsato.beds.diagnosticdatapool.api.serviceparameter.AbsServiceParameter;
import com.valsato.beds.diagnosticdatapool.api.serviceparameter.BmsServiceParameter;
import com.valsato.beds.diagnosticdatapool.api.serviceparameter.DuServiceParameter;
import com.valsato.beds.diagnosticdatapool.api.serviceparameter.HmiServiceParameter;
import com.valsato.beds.diagnosticdatapool.api.serviceparameter.ServiceParameter;
import com.valsato.beds.service.configuration.SimulatedBikeBench;
import com.valsato.beds.service.ecu.data.DtcResponse;

import java.util.List;

import org.junit.jupiter.api.Test;

class ServiceParameterDatapoolTest {

    @Test
    void serviceParametersOfEachEcuAndTheDtcListAreRead() {
        SimulatedBikeBench bench = SimulatedBikeBench.with("default");
        bench.plug("default"); // fresh error memory
        ServiceParameterDatapool datapool = new ServiceParameterDatapoolFactory(bench.comm, bench.cfg).createServiceParameterDatapool();
        for (ServiceParameter parameter : List.<ServiceParameter>of(HmiServiceParameter.SERIAL_NUMBER, DuServiceParameter.ODOMETER,
                BmsServiceParameter.BATTERY_CHARGE_STATE, AbsServiceParameter.SERIAL_NUMBER)) {
            assertTrue(datapool.getServiceParameter(parameter).isPositive(), parameter.toString());
        }
        DtcResponse dtcs = datapool.getErrorMemoryContent(ServiceParameter.Ecu.DU);
        assertTrue(dtcs.isPositive());
        assertFalse(dtcs.getDtcs().isEmpty());
        dtcs.getDtcs().forEach(dtc -> assertTrue(dtc.getHexCode().matches("[0-9A-F]+"), dtc.getHexCode()));
    }
}
