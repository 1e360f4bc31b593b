package com.valsato.beds.service.ecu.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsato.beds.service.communication.api.CommunicationManager;
import com.valsato.beds.service.configuration.SimulatedBikeBench;
import com.valsato.ebike.common.configuration.ComplexResponse;

import org.junit.jupiter.api.Test;

/** Jobs the diagnostic tab runs directly on an ECU of the simulated bike. */
class DirectEcuJobsTest {

    private static CommunicationManager bike(String profile) {
        SimulatedBikeBench bench = SimulatedBikeBench.with(profile);
        assertTrue(bench.comm.startSystemDiagnosticSession().wasSuccessful());
        return bench.comm;
    }

    @Test
    void duStatisticsAreReset() throws Exception {
        CommunicationManager comm = bike("default");
        assertTrue(comm.getDuCom().resetStatistics().isPositive());
        for (ComplexResponse distance : comm.getDuCom().readDistanceInAssistanceModes().values()) {
            assertEquals(0, Double.parseDouble(distance.toString().replaceAll("[^0-9.]", "")));
        }
    }

    @Test
    void serviceIntervalAndHistoryAreWrittenAndReadBack() throws Exception {
        CommunicationManager comm = bike("default");
        assertTrue(comm.getDuCom().writeServiceIntervalDueData("2027-05-04", "9000").isPositive());
        ComplexResponse interval = comm.getDuCom().readServiceIntervalDueData();
        assertEquals("9000", interval.getParameterByName("odometer").getValue());
        assertTrue(comm.getDuCom().writeNewServiceHistoryEntry("2026-12-01", "2500").isPositive());
        assertTrue(comm.getDuCom().readServiceHistoryByIndex("0").isPositive());
    }

    @Test
    void recoveryPinUnlocksTheDriveUnitOnlyWhenRight() {
        CommunicationManager comm = bike("gen4");
        assertTrue(comm.getDuCom().writeResetRecoveryPin(Integer.toHexString(4711)).isNegative());
        assertTrue(comm.getDuCom().writeResetRecoveryPin(Integer.toHexString(12345678)).isPositive());
    }

    @Test
    void batteryIsDeactivated() {
        CommunicationManager comm = bike("default");
        assertTrue(comm.getBms1Com().deactivateBattery().isPositive());
        assertEquals("TRUE", comm.getBms1Com().readBatteryDeactivationState().toString());
    }

    @Test
    void absSensorTestIsReset() {
        CommunicationManager comm = bike("default");
        assertTrue(comm.getAbsCom().resetWSSMountingTestResult().isPositive());
        assertEquals("Test not performed", comm.getAbsCom().readExtWSSMountingTestResult().toString());
    }

    @Test
    void hmiDateAndTimeAreSet() {
        CommunicationManager comm = bike("default");
        assertTrue(comm.getHmiCom().writePresentDateAndTime().isPositive());
        assertTrue(comm.getHmiCom().readPresentDateTime().isPositive());
    }
}
