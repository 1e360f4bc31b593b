package com.valsato.beds.gui.panels.bct;

import static com.valsato.beds.gui.panels.bct.BctTabBench.find;
import static com.valsato.beds.gui.panels.bct.BctTabBench.onEdt;
import static com.valsato.beds.service.configuration.SimulatedBikeBench.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsato.beds.gui.panels.bct.bcs.configuration.BcsConfigurationTab;
import com.valsato.beds.service.donglemanager.api.DongleStateChangedEvent;
import com.valsato.beds.service.ecuflash.UpdateServerBench;
import com.valsato.beds.settings.SettingsProxy;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.ebike.flash.FlashProgressDialog;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JTabbedPane;
import javax.swing.table.TableModel;

import org.junit.jupiter.api.Test;

/**
 * The BCS configuration tab: a bike on the charger station, an IBD dongle (BCS diagnosis is for IBD
 * users only), the BCS tab set, the charger's identification table and its firmware flash from the update server.
 */
class BcsTabsTest {

    private static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();

    @Test
    void bcsTabSetOpensShowsTheChargerAndFlashesItsFirmwareFromTheUpdateServer() throws Exception {
        BctTabBench bench = BctTabBench.get();
        userLevel(bench, "IBD");
        UpdateServerBench server = null;
        try {
            // the program asks whether to open a BCS diagnosis session: the answerer says yes
            bench.plug("bcs");
            BcsConfigurationTab config = bench.tabs.getBcsConfigTab();
            JTabbedPane pane = bench.tabs.getEBikeMainTabbed().getTabbedPane();
            await(() -> pane.getSelectedComponent() == config);
            await(() -> "BCS2502104005".equals(rowValue(config.getTable().getModel(), BUNDLE.getString("SERIAL_NUMBER"))));
            assertEquals("1.3.0.0", rowValue(config.getTable().getModel(), BUNDLE.getString("DiagnosticTable.Data.SOFTWARE_VERSION")));

            // no usable local container (setting bcsFlashFile): the update server's
            SettingsProxy.getInstance().getGlobalSettings().setProperty("bcsFlashFile", new File("missing.cff2").getAbsolutePath());
            server = new UpdateServerBench(Files.createTempDirectory("updateserver"),
                    "du-parameter = 1.0.0.0,PERFORMANCE_LINE,PEDELEC,Sample bike,2024,Sample maker,du_param.bin",
                    "COMP_BCS250.app = 1.4.0.0,1,bcs.bin", "COMP_BCS250.swil-drv = 1.0.0.0,1,bcs_swil.bin");
            JButton flash = config.getFlashButton();
            await(flash::isEnabled);
            onEdt(flash::doClick);
            await(() -> showing() != null && find(showing().getContentPane(), JButton.class, "btnDone").isVisible());
            onEdt(find(showing().getContentPane(), JButton.class, "btnDone")::doClick);
            await(() -> "1.4.0.0".equals(rowValue(config.getTable().getModel(), BUNDLE.getString("DiagnosticTable.Data.SOFTWARE_VERSION"))));
            assertTrue(flash.isEnabled());
            await(() -> pane.getSelectedComponent() == config);
        } finally {
            if (server != null) {
                server.server.stop();
            }
            bench.bikes.unplug();
            userLevel(bench, "OEM");
        }
    }

    /** Plugs the dongle stand-in again with the level, as the rights see a dongle change. */
    private static void userLevel(BctTabBench bench, String level) {
        System.setProperty("standin.dongle.userlevel", level);
        bench.bikes.rights.onDongleStateChanged(new DongleStateChangedEvent(true, true));
    }

    private static FlashProgressDialog showing() {
        return Arrays.stream(Window.getWindows()).filter(w -> w instanceof FlashProgressDialog && w.isShowing())
                .map(FlashProgressDialog.class::cast).findFirst().orElse(null);
    }

    private static String rowValue(TableModel table, String caption) {
        for (int row = 0; row < table.getRowCount(); row++) {
            if (caption.equals(String.valueOf(table.getValueAt(row, 0)))) {
                return String.valueOf(table.getValueAt(row, 1));
            }
        }
        return null;
    }
}
