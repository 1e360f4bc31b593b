package com.valsato.beds.service.ecuflash.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsato.beds.service.configuration.SimulatedBikeBench;
import com.valsato.beds.service.ecuflash.UpdateServerBench;
import com.valsato.beds.service.ecuflash.api.FlashProcedure.FlashState;
import com.valsato.beds.service.ecuflash.impl.BaseFlashProcedure.FlashProgressType;
import com.valsato.beds.service.rightsmanager.api.UserLevel;
import com.valsato.dart2.framework.util.Version;
import com.valsato.ebike.common.configuration.ComponentType;
import com.valsato.ebike.common.configuration.Constants;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Flash the simulated bike from a container of the update server stand-in. */
class SystemFlashJobTest {

    @TempDir
    Path dir;

    @Test
    void newerFirmwareIsFlashedEqualSkippedThenParametersWrittenAndLogged() throws Exception {
        SimulatedBikeBench bench = SimulatedBikeBench.with("default");
        UpdateServerBench updateServer = new UpdateServerBench(dir,
                "du-parameter = 1.0.0.0,PERFORMANCE_LINE,PEDELEC,Sample bike,2024,Sample maker,du_param.bin",
                "COMP_BUI350.app = 1.4.2.0,1,hmi.bin",
                "COMP_BUI350.app.oem-parameter.1 = 2E401501,6E,7F",
                "COMP_BBP291.app = 3.3.1.0,3,bms.bin", "COMP_BBP291.swil-drv = 1.0.0.0,3,bms_swil.bin",
                "COMP_BBA100.app = 2.1.5.0,1,abs.bin",
                "COMP_BDU250.app = 4.9.3.0,4,du.bin", "COMP_BDU250.swil-drv = 1.0.0.0,4,du_swil.bin");
        try {
            assertTrue(UpdateServerBench.loadContainerForBike(bench));
        } finally {
            updateServer.server.stop();
        }
        SystemFlashProcedureImpl flash = new SystemFlashProcedureImpl(bench.comm, bench.cfg.getBikeIdentification(),
                bench.cfg.getContainerConfiguration().getContainerController(), UserLevel.OEM, false,
                bench.cfg.getContainerConfiguration());

        Version duBefore = bench.comm.getDuCom().readSoftwareVersion().getVersion();
        bench.ecu.suspendConnectionStateDetection(true);
        try {
            FlashResult result = flash.flashFirmwareToEcus(false);

            assertTrue(result.isSuccessful(), result.toString());
            assertEquals(FlashState.SKIPPED, result.getFlashStatisticOf(FlashProgressType.HMI).getFlashState());
            for (FlashProgressType flashed : List.of(FlashProgressType.BMS1, FlashProgressType.ABS, FlashProgressType.DU)) {
                assertEquals(FlashState.FLASHED, result.getFlashStatisticOf(flashed).getFlashState(), flashed.name());
            }
            assertTrue(bench.comm.getDuCom().readSoftwareVersion().getVersion().compareTo(duBefore) > 0);

            flash.getOemParameterFromLoadedContainer();
            assertEquals(List.of("2E401501", "POSITIVE"), flash.writeOemParameters("BUI", ComponentType.COMP_BUI350));
            assertEquals("mi", bench.comm.getHmiCom().readDistanceUnit().getString());

            new FlashResultLogger().logFlashResult(result);
            Path log = Path.of(System.getenv("DART2_HOME"), "logs", "flashlog", "flash_success_counter.log");
            SimulatedBikeBench.await(() -> {
                try {
                    return Files.readString(log).contains("BDU2xx=1");
                } catch (IOException ex) {
                    return false;
                }
            });
        } finally {
            bench.ecu.resumeConnectionStateDetection(true, false);
            SimulatedBikeBench.await(() -> bench.cfg.getBikeIdentification().isDuConnected() && bench.cfg.getBikeIdentification().isAbsConnected());
        }
    }

    @Test
    void olderFirmwareIsRefused() throws Exception {
        FlashResult result = flashFromUpdateServer(SimulatedBikeBench.with("default"),
                "du-parameter = 1.0.0.0,PERFORMANCE_LINE,PEDELEC,Sample bike,2024,Sample maker,du_param.bin",
                "COMP_BUI350.app = 1.3.0.0,1,hmi.bin", "COMP_BDU250.app = 9.0.0.0,4,du.bin");

        assertFalse(result.isSuccessful());
        assertEquals(FlashErrorType.PRE_CHECK_ERROR_DOWNGRADE, result.getFlashError().getErrorType());
        assertEquals(null, result.getFlashStatisticOf(FlashProgressType.DU));
    }

    @Test
    void gen4DriveUnitIsFlashedUnderItsGen4Name() throws Exception {
        FlashResult result = flashFromUpdateServer(SimulatedBikeBench.with("gen4"),
                "COMP_BDU450.du-parameter = 1.0.0.0,PERFORMANCE_LINE_CX_GEN4,PEDELEC,Sample bike,2024,Sample maker,du_param.bin",
                "COMP_BUI350.app = 1.4.2.0,1,hmi.bin", "COMP_BBP291.app = 3.3.1.0,3,bms.bin", "COMP_BBP291.swil-drv = 1.0.0.0,3,bms_swil.bin",
                "COMP_BDU450.app = 1.3.0.0,4,du.bin", "COMP_BDU450.swil-drv = 1.0.0.0,4,du_swil.bin");

        assertTrue(result.isSuccessful(), result.toString());
        assertEquals(FlashState.FLASHED, result.getFlashStatisticOf(FlashProgressType.DU).getFlashState());
    }

    @Test
    void withoutADisplayTheBatteryAndDriveUnitAreFlashed() throws Exception {
        SimulatedBikeBench bench = SimulatedBikeBench.with("noabs");
        bench.cfg.getBikeIdentification().getHmiIdentification().setMode(Constants.EcuMode.NONE);
        FlashResult result = flashFromUpdateServer(bench,
                "du-parameter = 1.0.0.0,PERFORMANCE_LINE,PEDELEC,Sample bike,2024,Sample maker,du_param.bin",
                "COMP_BBP291.app = 3.3.1.0,3,bms.bin", "COMP_BBP291.swil-drv = 1.0.0.0,3,bms_swil.bin",
                "COMP_BDU250.app = 4.9.3.0,4,du.bin", "COMP_BDU250.swil-drv = 1.0.0.0,4,du_swil.bin");

        assertTrue(result.isSuccessful(), result.toString());
        assertEquals(FlashState.FLASHED, result.getFlashStatisticOf(FlashProgressType.DU).getFlashState());
    }

    /** Loads the container the update server stand-in builds from the flashware lines for the bike and flashes it. */
    private FlashResult flashFromUpdateServer(SimulatedBikeBench bench, String... flashware) throws Exception {
        UpdateServerBench updateServer = new UpdateServerBench(dir, flashware);
        try {
            assertTrue(UpdateServerBench.loadContainerForBike(bench));
        } finally {
            updateServer.server.stop();
        }
        return new SystemFlashProcedureImpl(bench.comm, bench.cfg.getBikeIdentification(),
                bench.cfg.getContainerConfiguration().getContainerController(), UserLevel.OEM, false,
                bench.cfg.getContainerConfiguration()).flashFirmwareToEcus(false);
    }
}
