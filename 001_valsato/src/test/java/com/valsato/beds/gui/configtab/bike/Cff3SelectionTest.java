package com.valsato.beds.gui.configtab.bike;

import static com.valsato.beds.gui.configtab.bike.ConfigTabBench.edt;
import static com.valsato.beds.service.configuration.SimulatedBikeBench.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsato.beds.gui.configtab.bike.container.ContainerFileSelectionPanel;
import com.valsato.beds.gui.configtab.bike.container.UpdatePanel;
import com.valsato.bosch.plugin.unitoken.crypto.CryptoInfo;
import com.valsato.bosch.plugin.unitoken.crypto.SignatureHelper;
import com.valsato.ebike.common.configuration.BikeIdentification;
import com.valsato.ebike.common.configuration.EcuIdentification;
import com.valsato.ebike.gui.Dialogs;

import java.awt.EventQueue;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A .cff3 container chosen as file by the OEM admin, shown in the CFF3 content and details panels. */
class Cff3SelectionTest {

    @Test
    void anOemAdminChoosesACff3FileAndTheCff3PanelsShowItsContent(@TempDir Path dir) throws Exception {
        ConfigTabBench tab = ConfigTabBench.oemAdmin();
        File cff3 = cff3ForBike(tab.bike.cfg.getBikeIdentification(), dir.resolve("bike.cff3").toFile());
        UpdatePanel update = tab.panel.getUpdatePanel();
        ContainerFileSelectionPanel selection = update.getContainerFileSelectionPanel();
        try (Dialogs dialogs = new Dialogs()) {
            await(() -> selection.getChbUpdate().isEnabled() && selection.getBtnContainerFromFile().isEnabled());
            edt(() -> {
                if (!selection.getChbUpdate().isSelected()) {
                    selection.getChbUpdate().doClick();
                }
            });
            EventQueue.invokeLater(selection.getBtnContainerFromFile()::doClick);
            AtomicBoolean offered = new AtomicBoolean();
            ConfigTabBench.answer(JFileChooser.class, chooser -> {
                offered.set(chooser.getFileFilter().accept(cff3));
                chooser.setSelectedFile(cff3);
                chooser.approveSelection();
            }, "dlgChooseFile");
            assertTrue(offered.get(), "the file filter offers .cff3 to the OEM");

            AtomicReference<String> shown = new AtomicReference<>();
            await(() -> {
                edt(() -> {
                    if (update.getCff3SelectionPanel().isShowing() && !update.getCff3SelectionPanel().getBtnShowDetails().isSelected()) {
                        update.getCff3SelectionPanel().getBtnShowDetails().doClick();
                    }
                    JComboBox<?> model = ConfigTabBench.findNamed(update.getCff3SelectionPanel(), JComboBox.class, "cmbModel");
                    shown.set((model == null ? null : model.getSelectedItem()) + "|" + text(update, "txtManufacturer") + "|"
                            + text(update, "txtDuSwVersion"));
                });
                return "Test bike|Test maker|9.1.0.0".equals(shown.get());
            });
            assertEquals("bike.cff3", selection.getTxtContainerFile().getText());
        } finally {
            tab.bike.cfg.clearContainer();
        }
    }

    private static String text(UpdatePanel update, String name) {
        JTextField field = ConfigTabBench.findNamed(update.getCff3DetailsPanel(), JTextField.class, name);
        return field == null ? null : field.getText();
    }

    /**
     * A .cff3 (meta.xml in the v3 namespace, signed with the stand-in key) with one bike data set for the bike's
     * application id, product line and bike type, and software 9.1.0.0 for each of its connected ECUs.
     */
    private static File cff3ForBike(BikeIdentification bike, File file) throws Exception {
        StringBuilder executables = new StringBuilder();
        for (EcuIdentification ecu : new EcuIdentification[] {bike.getHmiIdentification(), bike.getDuIdentification(),
                bike.getBms1Identification(), bike.getAbsIdentification()}) {
            if (ecu.isConnected()) {
                for (String swType : ecu.getComponentType().isBDUVictor() ? new String[] {"app", "swil-drv"} : new String[] {"app"}) {
                    executables.append(String.format("<executable-reply sw-type=\"%s\" sw-version=\"9.1.0.0\" sw-variant=\"1\">"
                            + "<component-compatibility hw-type=\"%s\" hw-variant=\"%s\"/><update-constraint"
                            + " du-application-parameter-id=\"%s\" sw-min-required-version=\"1.0.0.0\"/></executable-reply>",
                            swType, ecu.getComponentType(), Objects.toString(ecu.getHwVariant(), ""), bike.getApplicationId()));
                }
            }
        }
        String xml = String.format("<ebike xmlns=\"http://www.bosch-ebike.de/cff/v3\" cff-version=\"3\" signature-id=\"UniformVCI\""
                + " signature-type=\"SHA256withRSA\"><reply vci-version=\"1.0.0.0\"><du-parameter-reply par-type=\"app-param\""
                + " par-id=\"%s\" par-version=\"1.0.0.0\" par-variant=\"V\" par-min-required-version=\"1.0.0.0\" par-product-line=\"%s\""
                + " par-bike-type=\"%s\" ebike-model=\"Test bike\" ebike-model-year=\"2025\" ebike-manufacturer=\"Test maker\"/>%s"
                + "</reply></ebike>", bike.getApplicationId(), bike.getProductLine().getOdxName(), bike.getBikeType(), executables);
        Map<String, String> signature = new SignatureHelper().createRsaSignature(CryptoInfo.getCheckString(xml), CryptoInfo.getPkcs8());
        xml = xml.replaceFirst("signature-type=\"SHA256withRSA\"", "signature-type=\"SHA256withRSA\" signature-salt=\""
                + signature.get("Salt") + "\" signature-value=\"" + signature.get("Value") + "\"");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry("meta.xml"));
            zip.write(xml.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }
}
