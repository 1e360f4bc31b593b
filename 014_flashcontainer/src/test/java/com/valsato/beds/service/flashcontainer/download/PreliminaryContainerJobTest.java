package com.valsato.beds.service.flashcontainer.download;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.valsato.beds.service.configuration.SimulatedBikeBench;
import com.valsato.beds.service.ecuflash.UpdateServerBench;
import com.valsato.ebike.common.configuration.ComponentType;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The preliminary container the firmware-update offer is built from. */
class PreliminaryContainerJobTest {

    @TempDir
    Path dir;

    @Test
    void preliminaryContainerOfTheConnectedBikeIsDownloadedAndAnnounced() throws Exception {
        SimulatedBikeBench bench = SimulatedBikeBench.with("default");
        UpdateServerBench updateServer = new UpdateServerBench(dir,
                "du-parameter = 1.0.0.0,PERFORMANCE_LINE,PEDELEC,Sample bike,2024,Sample maker,du_param.bin",
                "COMP_BDU250.app = 9.0.0.0,4,du.bin");
        PreliminaryContainerDownloader downloader = PreliminaryContainerDownloaderFactory.getPreliminaryContainerDownloader();
        List<PreliminaryContainerEvent> events = new CopyOnWriteArrayList<>();
        PreliminaryContainerDownloaderListener listener = events::add;
        downloader.registerListener(listener);
        try {
            downloader.downloadPreliminaryContainer();
            SimulatedBikeBench.await(() -> !events.isEmpty());
        } finally {
            downloader.unregisterListener(listener);
            updateServer.server.stop();
        }
        assertEquals("Sample bike", events.get(0).getRawBikeModel());
        assertEquals("9.0.0.0", downloader.getLastDownloadedContainer().getSwVersionCff2(ComponentType.COMP_BDU250));
    }
}
