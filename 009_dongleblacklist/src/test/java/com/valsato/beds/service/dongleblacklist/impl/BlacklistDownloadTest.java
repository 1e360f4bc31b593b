package com.valsato.beds.service.dongleblacklist.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsato.beds.service.dongleblacklist.api.BlacklistDownloadStateChanged;
import com.valsato.beds.service.dongleblacklist.api.BlacklistIntegrityException;
import com.valsato.beds.service.dongleblacklist.api.BlacklistUpdateListener;
import com.valsato.dart2.framework.settings.SettingsFactory;
import com.valsato.stubs.updateserver.UpdateServerStandIn;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The blacklist download fails (no list is served) and the check refuses. */
class BlacklistDownloadTest {

    @TempDir
    Path dir;

    @Test
    void blacklistDownloadFailsAndCheckRefuses() throws Exception {
        // even a file of that name in the served folder is never handed out
        Files.createDirectories(dir.resolve("served/blacklist"));
        Files.writeString(dir.resolve("served/blacklist/eb.bl"), "x");
        UpdateServerStandIn server = new UpdateServerStandIn(0, dir.resolve("served"));
        SettingsFactory.getInstance().getGlobalSettings().setProperty("eslos_url", server.getBaseUrl());

        FileBasedBlacklist cloudList = new FileBasedBlacklist(dir.resolve("eBo.bl").toFile(), "no key");
        BlacklistDownloader downloader = new BlacklistDownloader(cloudList, 60000);
        List<Object> events = new CopyOnWriteArrayList<>();
        downloader.getPublisher().addListener(events::add);
        CountDownLatch cycleEnd = new CountDownLatch(1);
        try {
            downloader.start(new BlacklistUpdateListener() {
                @Override
                public void onUpdateCycleStart() {
                }

                @Override
                public void onUpdateCycleEnd() {
                    cycleEnd.countDown();
                }

                @Override
                public void onListAvailable(DongleBlacklist list) {
                    events.add("available");
                }
            });
            assertTrue(cycleEnd.await(10, TimeUnit.SECONDS));
        } finally {
            downloader.stop();
            server.stop();
        }
        assertEquals(List.of(BlacklistDownloadStateChanged.DOWNLOAD_ERROR), events);
        assertThrows(BlacklistIntegrityException.class, () -> cloudList.isBlacklisted("123456789"));
    }
}
