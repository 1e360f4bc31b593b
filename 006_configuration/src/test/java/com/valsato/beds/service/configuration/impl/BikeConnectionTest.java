package com.valsato.beds.service.configuration.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsato.beds.service.configuration.SimulatedBikeBench;
import com.valsato.beds.service.configuration.event.HardwareConnectionChangedEvent.HardwareConnectionStateChange;
import com.valsato.beds.service.configuration.event.HardwareConnectionChangedEvent.HardwareSystem;
import com.valsato.ebike.common.configuration.BikeIdentification;
import com.valsato.ebike.common.configuration.EcuIdentification;
import com.valsato.ebike.common.configuration.ProductLine;

import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.junit.jupiter.api.Test;

class BikeConnectionTest {

    @Test
    void pluggedBikeIsDetectedAndIdentifiedAndUnpluggingDisconnectsIt() {
        SimulatedBikeBench bench = SimulatedBikeBench.with("default");
        BikeIdentification bike = bench.cfg.getBikeIdentification();
        assertTrue(bike.isHmiConnected() && bike.isBms1Connected() && bike.isDuConnected() && bike.isAbsConnected());
        Stream.<EcuIdentification>of(bike.getHmiIdentification(), bike.getDuIdentification(),
                bike.getBms1Identification(), bike.getAbsIdentification()).forEach(ecu -> {
                    assertTrue(ecu.isValid() && ecu.isApplication(), ecu.getComponentType().toString());
                    assertFalse(StringUtils.isBlank(ecu.getSerialNumber()), ecu.getComponentType().toString());
                });
        assertEquals(ProductLine.PERFORMANCE, bike.getProductLine());

        bench.unplug();
        assertFalse(bench.cfg.isBikeConnected());
        assertTrue(bench.hasEvent(HardwareConnectionStateChange.SYSTEM_DISCONNECTED, HardwareSystem.BIKE_SYSTEM));
    }
}
