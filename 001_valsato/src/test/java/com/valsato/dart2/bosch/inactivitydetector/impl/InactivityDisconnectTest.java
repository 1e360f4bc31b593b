package com.valsato.dart2.bosch.inactivitydetector.impl;

import static org.junit.jupiter.api.Assertions.assertFalse;

import com.valsato.beds.service.configuration.SimulatedBikeBench;

import org.junit.jupiter.api.Test;

class InactivityDisconnectTest {

    @Test
    void inactiveUserDisconnectsTheBike() {
        SimulatedBikeBench bench = SimulatedBikeBench.with("default");
        // a threshold of 0 minutes: the first check finds the user inactive
        InactivityDetectorImpl detector = new InactivityDetectorImpl(200, 0);
        detector.subscribe(bench.comm);
        detector.subscribe(bench.ecu);
        detector.start();
        try {
            SimulatedBikeBench.await(() -> !bench.cfg.isBikeConnected());
            assertFalse(bench.cfg.getBikeIdentification().isDuConnected());
        } finally {
            detector.stop();
        }
    }
}
