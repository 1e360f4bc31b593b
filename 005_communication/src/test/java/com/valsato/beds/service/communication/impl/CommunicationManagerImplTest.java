package com.valsato.beds.service.communication.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsato.beds.service.communication.api.CommunicationManager;
import com.valsato.beds.service.configuration.SimulatedBikeBench;
import com.valsato.ebike.common.configuration.Constants;

import org.junit.jupiter.api.Test;

class CommunicationManagerImplTest {

    @Test
    void systemErrorMemoryIsCleared() {
        SimulatedBikeBench bench = SimulatedBikeBench.with("default");
        bench.plug("default"); // fresh error memory
        CommunicationManager comm = bench.comm;
        assertFalse(comm.getDuCom().readErrorMemory().getDtcs().isEmpty());
        comm.clearSystemErrorMemory();
        assertTrue(comm.getHmiCom().readErrorMemory().getDtcs().isEmpty());
        assertTrue(comm.getDuCom().readErrorMemory().getDtcs().isEmpty());
        assertTrue(comm.getBms1Com().readErrorMemory().getDtcs().isEmpty());
    }

    @Test
    void systemDiagnosticSessionAndDefaultSession() {
        CommunicationManager comm = SimulatedBikeBench.with("default").comm;
        SystemDiagnosticSessionResult result = comm.startSystemDiagnosticSession();
        assertTrue(result.wasSuccessful());
        assertEquals(Constants.EcuType.NONE, result.getBadEcu());
        comm.startSystemDefaultSession();
        assertTrue(comm.startSystemDiagnosticSession().wasSuccessful());
    }
}
