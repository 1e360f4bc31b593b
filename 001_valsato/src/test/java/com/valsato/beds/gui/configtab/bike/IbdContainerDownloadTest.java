package com.valsato.beds.gui.configtab.bike;

import static com.valsato.beds.gui.configtab.bike.ConfigTabBench.edt;
import static com.valsato.beds.service.configuration.SimulatedBikeBench.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsato.beds.service.donglemanager.api.DongleStateChangedEvent;
import com.valsato.beds.service.ecuflash.UpdateServerBench;
import com.valsato.beds.service.flashcontainer.download.CffDownloadProgressBar;
import com.valsato.beds.service.rightsmanager.api.RightsChangedEventListener;
import com.valsato.beds.service.rightsmanager.api.UserLevel;
import com.valsato.dart2.bosch.applicationprocess.ApplicationProcessManager;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.framework.util.Version;
import com.valsato.ebike.gui.Dialogs;

import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The IBD user's choice after a container download from the update server: save the reply container, or transfer it
 * directly to the bike (simulated bike without ABS, update-server stand-in, IBD dongle).
 */
class IbdContainerDownloadTest {

    private static final String QUESTION = ResourceBundleFactory.newDefaultResourceBundle()
            .getString("EBikeConfigurationTab.transferDirectly.optionPane.title");

    /** The user level of the last rights event, delivered after those of the tab (one publisher thread). */
    private static final AtomicReference<UserLevel> RIGHTS = new AtomicReference<>();

    private ConfigTabBench tab;
    private UpdateServerBench updateServer;
    private Version before;

    @BeforeEach
    void ibdDongleAndBikeWithoutAbs(@TempDir Path dir) throws Exception {
        tab = ConfigTabBench.get();
        if (RIGHTS.get() == null) {
            tab.bike.rights.addListener((RightsChangedEventListener) e -> RIGHTS.set(e.getUserLevel()));
        }
        updateServer = new UpdateServerBench(dir, ConfigurationTabTest.FLASHWARE);
        tab.bike.plug("noabs");
        before = tab.bike.comm.getDuCom().readSoftwareVersion().getVersion();
        userLevel("IBD");
        // the main window arranges the IBD tab set around the same configuration tab
        assertSame(tab.panel, tab.app.getApplicationPanel().getMainTabbedController().getBikeConfigTab());
    }

    @AfterEach
    void oemDongleAgain() {
        updateServer.server.stop();
        tab.bike.cfg.clearContainer();
        userLevel("OEM");
        tab.bike.plug("default");
    }

    @Test
    void transferDirectlyFlashesTheDownloadedContainerAtOnce() throws Exception {
        try (Dialogs dialogs = new Dialogs().answer(1)) {
            tab.downloadContainer();
            ConfigTabBench.clickButton("btnDone");

            await(() -> !ApplicationProcessManager.getInstance().isFlashingActive() && !tab.bike.cfg.isContainerLoaded());
            assertEquals(List.of(QUESTION), dialogs.titles);
        }
        assertTrue(tab.bike.comm.getDuCom().readSoftwareVersion().getVersion().compareTo(before) > 0);
    }

    @Test
    void saveWritesTheReplyContainerAndLoadsItWithoutFlashing(@TempDir Path dir) throws Exception {
        File saved = dir.resolve("reply.cff2").toFile();
        try (Dialogs dialogs = new Dialogs().answer(0).saveAs(saved)) {
            tab.downloadContainer();

            await(() -> tab.bike.cfg.isContainerLoaded() && saved.getPath().equals(tab.bike.cfg.getContainerConfiguration().getPath()));
            assertEquals(QUESTION, dialogs.titles.get(0));
        }
        assertTrue(saved.length() > 0);
        assertEquals(0, tab.bike.comm.getDuCom().readSoftwareVersion().getVersion().compareTo(before));
    }

    @Test
    void aDownloadOverBeforeItsProgressDialogShowsLeavesNoDialogOpen() throws Exception {
        CffDownloadProgressBar progress = new CffDownloadProgressBar();
        edt(() -> {
            progress.showProgressBar();
            progress.disposeProgressBar();
        });
        Thread.sleep(500);
        boolean shown = progress.isVisible();
        edt(progress::disposeProgressBar);
        assertFalse(shown);
    }

    /** Plugs the dongle stand-in again with the level, as BcsTabsTest does, and waits for its rights in the tab. */
    private void userLevel(String level) {
        System.setProperty("standin.dongle.userlevel", level);
        tab.bike.rights.onDongleStateChanged(new DongleStateChangedEvent(true, true));
        await(() -> RIGHTS.get() == UserLevel.valueOf(level));
        edt(() -> { });
    }
}
