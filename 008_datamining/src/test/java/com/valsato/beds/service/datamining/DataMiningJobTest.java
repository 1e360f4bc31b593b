package com.valsato.beds.service.datamining;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsato.beds.common.bct.BctState;
import com.valsato.beds.service.configuration.SimulatedBikeBench;
import com.valsato.beds.service.ecuconnectionstate.impl.event.BctOperationStateChangeEvent;
import com.valsato.beds.service.ecuflash.UpdateServerBench;
import com.valsato.beds.service.ecuflash.impl.FlashResult;
import com.valsato.dart2.bosch.updateserver.UpdateServerConnection;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Data mining snapshots go to the update server stand-in in signed CFF2 containers. */
class DataMiningJobTest {

    @TempDir
    Path dir;

    @Test
    void snapshotsOfConnectFlashAndBctMeasurementAreUploadedAndRetriedWhileTheServerIsDown() throws Exception {
        SimulatedBikeBench bench = SimulatedBikeBench.with("default");
        SimulatedBikeBench ibd = SimulatedBikeBench.dongleChain();
        ibd.plugDongle("IBD");
        System.setProperty("standin.dongle.userlevel", "OEM");
        UpdateServerBench updateServer = new UpdateServerBench(dir);
        DataMining dataMining = new DataMining(bench.cfg, bench.comm, ibd.rights, bench.ecu.getBctEventHandler(),
                new UpdateServerConnection(), "1.0.0.0");

        bench.plug("default");
        SimulatedBikeBench.await(() -> uploads().size() == 1);
        assertTrue(uploads().get(0).contains("bdu-data-block-count") && uploads().get(0).contains("signature-value"));

        dataMining.onFlashUpdateFinished(new FlashResult());
        bench.plug("bct");
        updateServer.server.stop();
        dataMining.onBctOperationStateChanged(new BctOperationStateChangeEvent(BctState.TEST_FINISHED));
        assertTrue(dataMining.isRunning());

        updateServer.start(updateServer.port());
        new DataMiningTimerTask(dataMining).run();
        assertFalse(dataMining.isRunning());
        assertTrue(uploads().size() == 2 && uploads().get(1).contains("bct1-measured-energy"), uploads().toString());

        dataMining.onApplicationClosed();
        assertTrue(uploads().size() == 3 && uploads().get(2).contains("bdu-sw-version-previous"));
        updateServer.server.stop();
        bench.plug("default");
    }

    /** meta.xml of each uploaded container, in upload order. */
    private List<String> uploads() {
        try (Stream<Path> files = Files.list(Files.createDirectories(dir.resolve("uploads/datamining")))) {
            return files.sorted().map(DataMiningJobTest::metaXml).collect(Collectors.toList());
        } catch (IOException ex) {
            throw new IllegalStateException(ex);
        }
    }

    private static String metaXml(Path container) {
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(container))) {
            zip.getNextEntry();
            return new String(zip.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
