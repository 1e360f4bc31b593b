package com.valsato.beds.gui.configtab.bike;

import static com.valsato.beds.gui.configtab.bike.ConfigTabBench.edt;
import static com.valsato.beds.service.configuration.SimulatedBikeBench.await;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.valsato.beds.gui.configtab.bike.container.ContainerFileSelectionPanelController;
import com.valsato.beds.service.ecuflash.UpdateServerBench;
import com.valsato.beds.service.flashcontainer.cff2.Cff2_DesiredReply;
import com.valsato.dart2.bosch.applicationprocess.ApplicationProcessManager;
import com.valsato.dart2.framework.util.Version;
import com.valsato.ebike.common.configuration.BikeIdentification;
import com.valsato.ebike.gui.Dialogs;
import com.valsato.ebike.utils.ConfigUtil;

import java.nio.file.Path;

import javax.swing.JLabel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The app-version check of the flash: a container requiring a newer tool than the running one is refused.
 */
class AppVersionCheckTest {

    @Test
    void aContainerRequiringANewerToolShowsBothVersionsAndFlashesNothing(@TempDir Path dir) throws Exception {
        ConfigTabBench tab = ConfigTabBench.oemAdmin();
        UpdateServerBench updateServer = new UpdateServerBench(dir, ConfigurationTabTest.FLASHWARE);
        tab.bike.plug("noabs");
        ContainerFileSelectionPanelController selection = tab.controller.getContainerFileSelectionPanelController();
        try (Dialogs dialogs = new Dialogs().saveAs(dir.resolve("reply.cff2").toFile())) {
            edt(() -> tab.controller.getBikeIdController().setValue(""));
            await(() -> tab.panel.getReadFromBikeButton().isEnabled());
            edt(() -> tab.panel.getReadFromBikeButton().doClick());
            await(() -> "WBK2023000417".equals(tab.controller.getBikeIdController().getValue()));
            // requested as a newer tool requests it (the reply requires that version), saved and loaded by the tab's handler
            BikeIdentification bike = tab.bike.cfg.getBikeIdentification();
            tab.bike.cfg.getContainerConfiguration().getContainerController().getCff2ContainerFromInternet("9.0.0.0",
                    Cff2_DesiredReply.FULL, bike.getSystemType(), bike.getApplicationId(), bike.getBctIdentification(),
                    bike.getDuIdentification(), bike.getBms1Identification(), bike.getHmiIdentification(),
                    bike.getAbsIdentification(), bike.getBcsIdentification(), true,
                    new ContainerDownloadController(tab.app, selection, tab.bike.cfg));
            await(tab.bike.cfg::isContainerLoaded);
            Version before = tab.bike.comm.getDuCom().readSoftwareVersion().getVersion();
            await(() -> tab.panel.getWriteToBikeButton().isEnabled());

            edt(() -> tab.panel.getWriteToBikeButton().doClick());

            assertEquals(ConfigUtil.getDisplayVersion(), ConfigTabBench.answer(JLabel.class, l -> { }, "lblAppVersionCurrent").getText());
            assertEquals("9.0.0.0", ConfigTabBench.answer(JLabel.class, l -> { }, "lblAppVersionRequired").getText());
            ConfigTabBench.clickButton("btnAppVersionCheckOk");
            await(() -> !ApplicationProcessManager.getInstance().isFlashingActive());
            assertEquals(before.toString(), tab.bike.comm.getDuCom().readSoftwareVersion().getVersion().toString());
        } finally {
            updateServer.server.stop();
            tab.bike.cfg.clearContainer();
            tab.bike.plug("default");
        }
    }
}
