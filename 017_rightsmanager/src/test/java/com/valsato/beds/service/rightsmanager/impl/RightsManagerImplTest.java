package com.valsato.beds.service.rightsmanager.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsato.beds.service.configuration.SimulatedBikeBench;
import com.valsato.beds.service.rightsmanager.api.UserLevel;
import com.valsato.ebike.common.configuration.Constants;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.Test;

class RightsManagerImplTest {

    @Test
    void pluggedDongleSetsItsUserLevel() {
        SimulatedBikeBench bench = SimulatedBikeBench.dongleChain();
        bench.plugDongle("IBD");
        assertEquals(UserLevel.IBD, bench.rights.getUserLevel());
        assertEquals(Constants.AccessLevel.IBD, bench.rights.getAccessLevel());
    }

    @Test
    void dongleOfAnotherLevelStaysUnknownAndTakesTheInvalidDonglePath() {
        SimulatedBikeBench bench = SimulatedBikeBench.dongleChain();
        AtomicBoolean invalidDongle = new AtomicBoolean();
        bench.detector.registerForEvents(() -> invalidDongle.set(true));
        bench.plugDongle("BOSCH");
        assertEquals(UserLevel.UNKNOWN, bench.rights.getUserLevel());
        assertTrue(invalidDongle.get());
    }
}
