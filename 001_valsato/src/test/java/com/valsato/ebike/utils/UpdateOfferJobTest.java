package com.valsato.ebike.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsato.beds.service.configuration.SimulatedBikeBench;
import com.valsato.beds.service.donglemanager.api.DongleStateChangedEvent;
import com.valsato.beds.service.ecuflash.UpdateServerBench;
import com.valsato.beds.service.flashcontainer.download.PreliminaryContainerDownloader;
import com.valsato.beds.service.flashcontainer.download.PreliminaryContainerDownloaderFactory;
import com.valsato.beds.service.flashcontainer.download.PreliminaryContainerDownloaderListener;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.updateserver.UpdateServerConnection;
import com.valsato.dart2.framework.util.Version;
import com.valsato.ebike.common.configuration.BikeIdentification;
import com.valsato.ebike.gui.Dialogs;
import com.valsato.ebike.gui.EBikeApplication;
import com.valsato.ebike.utils.updater.FirmwareUpdate;
import com.valsato.ebike.utils.updater.SoftwareUpdate;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The firmware-update offer and the PC-tool software update check. */
class UpdateOfferJobTest {

    private static final String DU_PARAMETER = "du-parameter = 1.0.0.0,PERFORMANCE_LINE,PEDELEC,Sample bike,2024,Sample maker,du_param.bin";

    @TempDir
    Path dir;

    @Test
    void newerFirmwareInThePreliminaryContainerIsOfferedAnEqualOneIsNot() throws Exception {
        SimulatedBikeBench bench = SimulatedBikeBench.with("default");
        BikeIdentification bike = bench.cfg.getBikeIdentification();
        String installed = bike.getDuIdentification().getSwVersion();
        UpdateServerBench updateServer = new UpdateServerBench(dir, DU_PARAMETER, "COMP_BDU250.app = " + installed + ",4,du.bin");
        // joined as EBikeApplication.initPreliminaryContainerDownloader joins them
        FirmwareUpdate fwUpdate = new FirmwareUpdate(new EBikeApplication(null, bench.rights, bench.detector), bike,
                bench.ecu.getBctEventHandler());
        PreliminaryContainerDownloaderFactory.createPreliminaryContainerDownloader(
                bench.cfg.getContainerConfiguration().getContainerController(), bike, ConfigUtil.getDisplayVersion(),
                bike.getSystemType());
        FirmwareUpdatesManager manager = new FirmwareUpdatesManager(bench.rights, fwUpdate, bench.cfg);
        // an IBD user's bike connect starts the download
        System.setProperty("standin.dongle.userlevel", "IBD");
        bench.rights.onDongleStateChanged(new DongleStateChangedEvent(true, true));
        try {
            assertEquals("", offerOnConnect(bench, manager, fwUpdate), "equal version: no offer");
            Files.write(dir.resolve("container/flashware.properties"), List.of(DU_PARAMETER, "COMP_BDU250.app = 9.0.0.0,4,du.bin"));
            assertTrue(offerOnConnect(bench, manager, fwUpdate).contains("9.0.0.0"), "newer version offered");
        } finally {
            bench.cfg.removeListener(manager);
            updateServer.server.stop();
            System.setProperty("standin.dongle.userlevel", "OEM");
            bench.rights.onDongleStateChanged(new DongleStateChangedEvent(true, true));
        }
    }

    @Test
    void additionalOfferClosedByTheProgramCountsAsNoAnswer() throws Exception {
        SimulatedBikeBench bench = SimulatedBikeBench.with("default");
        FirmwareUpdate fwUpdate = new FirmwareUpdate(new EBikeApplication(null, bench.rights, bench.detector),
                bench.cfg.getBikeIdentification(), bench.ecu.getBctEventHandler());
        String title = ResourceBundleFactory.newDefaultResourceBundle().getString("EBikeSettingsTab.BorderTitle.UpdateFirmwareSettings");
        CompletableFuture<Integer> answer = CompletableFuture.supplyAsync(fwUpdate::showAdditionalFwUpdateDialog);
        SimulatedBikeBench.await(() -> Arrays.stream(Window.getWindows())
                .anyMatch(w -> w.isShowing() && w instanceof JDialog && title.equals(((JDialog) w).getTitle())));
        // an ECU disconnect closes the offer while it is shown
        SwingUtilities.invokeAndWait(fwUpdate::closeAdditionalFwUpdateDialog);
        assertNull(answer.get(10, TimeUnit.SECONDS));
    }

    @Test
    void newerPcToolOnTheUpdateServerIsOfferedTheSameIsNot() throws Exception {
        UpdateServerBench updateServer = new UpdateServerBench(dir);
        Path versionFile = Files.createDirectories(dir.resolve("pctool")).resolve("version.txt");
        Version running = ConfigUtil.getFullVersion();
        // as EBikeApplication.checkForSoftwareUpdate calls it at the start
        SoftwareUpdate swUpdate = new SoftwareUpdate(new EBikeApplication(null, null, null), new UpdateServerConnection());
        try (Dialogs dialogs = new Dialogs().answer(JOptionPane.NO_OPTION)) {
            Files.writeString(versionFile, running + "\n");
            swUpdate.checkForSoftwareUpdate(running.toString());
            assertEquals(List.of(), dialogs.titles, "same version: no offer");
            Files.writeString(versionFile, new Version(running.getMAJOR() + 1, 0, 0, 0) + "\n");
            swUpdate.checkForSoftwareUpdate(running.toString());
            assertEquals(List.of(ResourceBundleFactory.newDefaultResourceBundle()
                    .getString("EBikeApplication.updateCheck.optionPane.title")), dialogs.titles, "newer version offered");
        } finally {
            updateServer.server.stop();
        }
    }

    /**
     * Plugs the bike again, waits for the preliminary container its connect downloads, lets the offer check run and
     * closes its dialog; returns the dialog's texts.
     */
    private static String offerOnConnect(SimulatedBikeBench bench, FirmwareUpdatesManager manager, FirmwareUpdate fwUpdate)
            throws Exception {
        PreliminaryContainerDownloader downloader = manager.getContainerDownloader();
        AtomicBoolean downloaded = new AtomicBoolean();
        // runs after the manager's own listener, which queues the check on the event thread
        PreliminaryContainerDownloaderListener listener = event -> downloaded.set(true);
        downloader.registerListener(listener);
        try {
            bench.plug("default");
            SimulatedBikeBench.await(downloaded::get);
        } finally {
            downloader.unregisterListener(listener);
        }
        StringBuilder texts = new StringBuilder();
        SwingUtilities.invokeAndWait(() -> {
            for (Window window : Window.getWindows()) {
                if ("dlgFlashwareUpdate".equals(window.getName()) && window.isShowing()) {
                    collect(window, texts);
                }
            }
            fwUpdate.closeFwUpdateDialog();
        });
        return texts.toString();
    }

    private static void collect(Component c, StringBuilder texts) {
        if (c instanceof JLabel && c.isVisible()) {
            texts.append(((JLabel) c).getText()).append('\n');
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                collect(child, texts);
            }
        }
    }
}
