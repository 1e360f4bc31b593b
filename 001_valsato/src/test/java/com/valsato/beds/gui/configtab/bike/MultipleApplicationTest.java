package com.valsato.beds.gui.configtab.bike;

import static com.valsato.beds.gui.configtab.bike.ConfigTabBench.edt;
import static com.valsato.beds.service.configuration.SimulatedBikeBench.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsato.beds.service.ecuflash.UpdateServerBench;
import com.valsato.dart2.bosch.applicationprocess.ApplicationProcessManager;
import com.valsato.dart2.framework.util.Version;
import com.valsato.ebike.gui.Dialogs;

import java.awt.Component;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The application choice of the configuration tab: the update server offers two applications for the DU of the
 * simulated bike without ABS (its own, APPL00000001, and a further one), so writing to the bike asks which one.
 */
class MultipleApplicationTest {

    private ConfigTabBench tab;

    @BeforeEach
    void adminMode() {
        tab = ConfigTabBench.oemAdmin();
    }

    @Test
    void theWriteAsksForTheApplicationCancelStopsItAndOkFlashesTheChosenOne(@TempDir Path dir) throws Exception {
        UpdateServerBench updateServer = new UpdateServerBench(dir, Stream.concat(Stream.of(
                "du-parameter = 1.0.0.0,PERFORMANCE_LINE,PEDELEC,Sample bike,2024,Sample maker,du_param.bin,Trekking #2#",
                "du-parameter.APPL00000002 = 1.0.0.0,PERFORMANCE_LINE,PEDELEC,City bike,2024,Sample maker,du_city.bin,City #1#"),
                Stream.of(ConfigurationTabTest.FLASHWARE).skip(1)).toArray(String[]::new));
        Files.writeString(dir.resolve("container/du_param.bin"), "trekking");
        Files.writeString(dir.resolve("container/du_city.bin"), "city");
        tab.bike.plug("noabs");
        try (Dialogs dialogs = new Dialogs()) {
            edt(() -> tab.panel.getReadFromBikeButton().doClick());
            await(() -> "2200".equals(tab.controller.getWheelSizeController().getValue()));
            assertTrue(UpdateServerBench.loadContainerForBike(tab.bike));
            Version before = tab.bike.comm.getDuCom().readSoftwareVersion().getVersion();
            await(() -> tab.panel.getWriteToBikeButton().isEnabled());

            edt(() -> tab.panel.getWriteToBikeButton().doClick());
            // in marker order, without the markers; the bike's own application chosen
            assertEquals(List.of("City  (APPL00000002)", "* Trekking  (APPL00000001)"), entries());
            ConfigTabBench.clickButton("btnMultiAppCancel");
            await(() -> tab.panel.getWriteToBikeButton().isEnabled());
            assertFalse(ApplicationProcessManager.getInstance().isFlashingActive());
            assertEquals(0, tab.bike.comm.getDuCom().readSoftwareVersion().getVersion().compareTo(before));

            edt(() -> tab.panel.getWriteToBikeButton().doClick());
            ConfigTabBench.answer(JRadioButton.class, JRadioButton::doClick, "radioButtonMultiAppEntry");
            ConfigTabBench.clickButton("btnMultiAppOK");
            // the flash runs with the chosen application (after it the tab takes the bike's application id again,
            // which the simulated DU keeps at APPL00000001)
            await(() -> "APPL00000002".equals(tab.bike.cfg.getContainerConfiguration().getConfiguredParId()));
            ConfigTabBench.clickButton("btnDone");

            await(() -> !ApplicationProcessManager.getInstance().isFlashingActive());
            assertTrue(tab.bike.comm.getDuCom().readSoftwareVersion().getVersion().compareTo(before) > 0);
            assertEquals(List.of(), dialogs.titles);
        } finally {
            updateServer.server.stop();
            tab.bike.cfg.clearContainer();
            tab.bike.plug("default");
        }
    }

    /** The entries of the showing application dialog, top down: name (id), the selected one marked "* ". */
    private static List<String> entries() {
        JPanel list = ConfigTabBench.answer(JPanel.class, p -> { }, "pnlMultiAppEntries");
        List<String> entries = new ArrayList<>();
        edt(() -> {
            for (Component entry : list.getComponents()) {
                entries.add((ConfigTabBench.findNamed(entry, JRadioButton.class, "radioButtonMultiAppEntry").isSelected() ? "* " : "")
                        + ConfigTabBench.findNamed(entry, JLabel.class, "lblNameAndID").getText());
            }
        });
        return entries;
    }
}
