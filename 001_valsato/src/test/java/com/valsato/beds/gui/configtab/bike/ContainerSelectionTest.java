package com.valsato.beds.gui.configtab.bike;

import static com.valsato.beds.gui.configtab.bike.ConfigTabBench.edt;
import static com.valsato.beds.service.configuration.SimulatedBikeBench.await;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsato.beds.gui.configtab.bike.container.ContainerFileSelectionPanel;
import com.valsato.beds.gui.configtab.bike.container.UpdatePanel;
import com.valsato.beds.gui.panels.configtabs.components.checksum.ChecksumInputPanel;
import com.valsato.beds.service.ecuflash.UpdateServerBench;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.ebike.gui.Dialogs;

import java.awt.Container;
import java.awt.EventQueue;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Stream;

import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Container selection and the ABS checks of the configuration tab, over the simulated bike with ABS (OEM admin) and
 * the update-server stand-in offering its software with BAS variant info.
 */
class ContainerSelectionTest {

    /** ABS variant 007 (the simulated DU's AbsVariantCode) for wheels of 1900 to 2400 mm. */
    static final String BAS_VARIANT_INFO = "<bas-variant-info xmlns=\"http://www.bosch-ebike.de/cff/v2\">"
            + "<bas-parameter-reply par-type=\"bas-variant-info\" par-id=\"007\" par-version=\"1.0.0.0\""
            + " par-variant=\"BAS_STANDARD_VARIANT_INFO\" name=\"City\" minWheelSize=\"1900\" maxWheelSize=\"2400\">"
            + "<parameter-description><name language=\"eng\">City</name></parameter-description>"
            + "</bas-parameter-reply></bas-variant-info>";

    private ConfigTabBench tab;

    @BeforeEach
    void adminMode() {
        tab = ConfigTabBench.oemAdmin();
    }

    static UpdateServerBench serverWithAbsVariants(Path dir) throws Exception {
        UpdateServerBench server = new UpdateServerBench(dir, Stream.concat(Stream.of(ConfigurationTabTest.FLASHWARE),
                Stream.of("COMP_BBA100.app = 2.1.5.0,1,abs.bin", "bas-variant-info = 1.0.0.0,bas100.xml")).toArray(String[]::new));
        Files.writeString(dir.resolve("container/bas100.xml"), BAS_VARIANT_INFO);
        return server;
    }

    @Test
    void aHandEnteredChecksumIsAcceptedWhenRightAndRefusedWhenWrong(@TempDir Path dir) throws Exception {
        UpdateServerBench updateServer = serverWithAbsVariants(dir);
        File saved = dir.resolve("bike.xml").toFile();
        try (Dialogs dialogs = new Dialogs().saveAs(saved)) {
            edt(() -> tab.panel.getReadFromBikeButton().doClick());
            await(() -> "2200".equals(tab.controller.getWheelSizeController().getValue()));
            assertTrue(UpdateServerBench.loadContainerForBike(tab.bike));
            ChecksumInputPanel checksums = tab.panel.getPnlChecksumInput();
            await(() -> checksums.isShowing() && checksums.getChbComponentSwitched().isEnabled());
            edt(() -> checksums.getChbComponentSwitched().doClick());
            JTextField wheel = ConfigTabBench.findNamed(checksums, JTextField.class, "txtChecksumWheelsizeCircumference");
            JTextField abs = ConfigTabBench.findNamed(checksums, JTextField.class, "txtChecksumAbs");

            edt(() -> {
                wheel.setText("9618");
                abs.setText("6DE8");
                tab.panel.getWriteToFileButton().doClick();
            });
            await(() -> dialogs.titles.contains(ResourceBundleFactory.newDefaultResourceBundle()
                    .getString("EBikeConfigurationTabVictor.checksumInputPanel.checksumCompareFailTitle")));
            assertFalse(saved.exists());

            edt(() -> {
                wheel.setText("9617");
                tab.panel.getWriteToFileButton().doClick();
            });
            await(saved::exists);
            assertTrue(Files.readString(saved.toPath()).contains(abs.getText()));
        } finally {
            updateServer.server.stop();
            tab.bike.cfg.clearContainer();
        }
    }

    @Test
    void aContainerSavedFromTheUpdateServerAndChosenAsFileShowsItsContentAndAbsVariant(@TempDir Path dir) throws Exception {
        UpdateServerBench updateServer = serverWithAbsVariants(dir);
        Path cff2 = dir.resolve("bike.cff2");
        UpdatePanel update = tab.panel.getUpdatePanel();
        ContainerFileSelectionPanel selection = update.getContainerFileSelectionPanel();
        try (Dialogs dialogs = new Dialogs().saveAs(cff2.toFile())) {
            tab.downloadContainer();
            await(() -> Files.exists(cff2) && showsAbsVariantCity(update));
            updateServer.server.stop();
            tab.bike.cfg.clearContainer();

            await(() -> !showsAbsVariantCity(update) && !tab.bike.cfg.isContainerLoaded() && selection.getBtnContainerFromFile().isEnabled());
            EventQueue.invokeLater(selection.getBtnContainerFromFile()::doClick);
            await(() -> showsAbsVariantCity(update) && update.getCff2SelectionPanel().isShowing());
            AtomicReference<String> shown = new AtomicReference<>();
            await(() -> {
                edt(() -> {
                    if (!update.getCff2SelectionPanel().getBtnShowDetails().isSelected()) {
                        update.getCff2SelectionPanel().getBtnShowDetails().doClick();
                    }
                    shown.set(text(update.getCff2DetailsPanel(), "txtManufacturer") + "|"
                            + text(update.getCff2DetailsPanel(), "txtAbsSwVersion"));
                });
                return "Sample maker|2.1.5.0".equals(shown.get());
            });
        } finally {
            updateServer.server.stop();
            tab.bike.cfg.clearContainer();
        }
    }

    /** The container is loaded and its ABS variant is chosen in the CFF2 panel (the tab's own processing is done). */
    private boolean showsAbsVariantCity(UpdatePanel update) {
        AtomicReference<Object> item = new AtomicReference<>();
        edt(() -> item.set(update.getCff2SelectionPanel().getCmbAbs().getSelectedItem()));
        return tab.bike.cfg.isContainerLoaded() && "City".equals(String.valueOf(item.get()));
    }

    private static String text(Container panel, String name) {
        JTextField field = ConfigTabBench.findNamed(panel, JTextField.class, name);
        return field == null ? null : field.getText();
    }
}
