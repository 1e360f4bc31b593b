package com.valsato.beds.service.ecuconnectionstate.imp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.valsato.beds.common.bct.BctBatteryType;
import com.valsato.beds.common.bct.BctResponse;
import com.valsato.beds.common.bct.BctState;
import com.valsato.beds.service.communication.api.BctOperationAssistent;
import com.valsato.beds.service.communication.impl.bct.BctBatteryData;
import com.valsato.beds.service.configuration.SimulatedBikeBench;
import com.valsato.beds.service.ecu.api.Bct;
import com.valsato.beds.service.ecuconnectionstate.impl.event.BctMeasurementProgressEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The battery tester (BCT) over the simulated one: its states arrive as 012 BCT events. */
class BctMeasurementTest {

    private final List<BctState> states = new CopyOnWriteArrayList<>();
    private final List<BctMeasurementProgressEvent> progress = new CopyOnWriteArrayList<>();
    private SimulatedBikeBench bench;
    private Bct bct;

    @BeforeEach
    void plugBatteryTester() {
        bench = SimulatedBikeBench.with("bct");
        bench.plug("bct"); // a tester waiting for the battery type
        bench.ecu.getBctEventHandler().subscribeBctOperationStateChanges(event -> states.add(event.getOperatingState()));
        bench.ecu.getBctEventHandler().subscribeBctMeasurementProgressChanges(progress::add);
        bct = bench.comm.getBctCom();
        assertEquals(BctResponse.OK, bct.selectBattery(BctBatteryType.VICTOR));
        SimulatedBikeBench.await(() -> states.contains(BctState.IDLE_BATTERY_SET));
    }

    @Test
    void measurementRunsWithProgressToItsEndAndTheBatteryDataReadsBack() {
        BctOperationAssistent assistent = bench.comm.getBctOperationAssistent();
        BctBatteryData battery = assistent.readBatteryData();
        assertEquals(BctResponse.OK, bct.startMeasurement(bench.cfg.getBikeIdentification().getBctIdentification().getSwVersion()));
        assertEquals(BctResponse.OK, assistent.writeBatteryDataToCapacityTester(battery));
        SimulatedBikeBench.await(() -> states.contains(BctState.TEST_FINISHED));
        assertFalse(progress.isEmpty());
        assertEquals(battery.getSerialNumber(), assistent.readBatteryDataFromCapacityTester().getSerialNumber());
        assertEquals(BctResponse.OK, bct.confirmMeasurementFinished());
    }

    @Test
    void dischargeStartsAndStops() {
        assertEquals(BctResponse.OK, bct.startDischarge(bench.cfg.getBikeIdentification().getBctIdentification().getSwVersion()));
        SimulatedBikeBench.await(() -> states.contains(BctState.DISCHARGE_RUNNING));
        assertEquals(BctResponse.OK, bct.stopDischarge());
        SimulatedBikeBench.await(() -> states.get(states.size() - 1) != BctState.DISCHARGE_RUNNING);
    }
}
