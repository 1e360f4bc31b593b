package com.valsato.beds.gui.configtab.bike;

import static com.valsato.beds.gui.configtab.bike.ConfigTabBench.edt;
import static com.valsato.beds.service.configuration.SimulatedBikeBench.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsato.beds.gui.flashassistant.specificationtable.SpecificationTable;
import com.valsato.beds.gui.flashassistant.specificationtable.SpecificationTable.SpecificationTableFileStatus;
import com.valsato.beds.service.configuration.event.HardwareConnectionChangedEvent.HardwareConnectionStateChange;
import com.valsato.beds.service.configuration.event.HardwareConnectionChangedEvent.HardwareSystem;
import com.valsato.beds.service.ecuflash.UpdateServerBench;
import com.valsato.beds.service.rightsmanager.api.Mode;
import com.valsato.beds.settings.SettingsProxy;
import com.valsato.dart2.bosch.applicationprocess.ApplicationProcessManager;
import com.valsato.ebike.gui.Dialogs;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The flash assistant of the OEM worker (F8) over the simulated bike: article number from the specification table →
 * its configuration file → bike id → battery key → written to the bike.
 */
class FlashAssistantTest {

    @Test
    void writesTheConfigurationOfTheArticleWithTheEnteredBikeIdAndBatteryKey(@TempDir Path dir) throws Exception {
        ConfigTabBench tab = ConfigTabBench.get();
        UpdateServerBench updateServer = new UpdateServerBench(dir, ConfigurationTabTest.FLASHWARE);
        tab.bike.plug("noabs");
        try (Dialogs dialogs = new Dialogs().saveAs(dir.resolve("bike.xml").toFile())) {
            // The OEM admin saves the configuration (with its container) that the specification table names.
            ConfigTabBench.oemAdmin();
            await(() -> tab.panel.getReadFromBikeButton().isEnabled());
            edt(() -> tab.panel.getReadFromBikeButton().doClick());
            await(() -> "WBK2023000417".equals(tab.controller.getBikeIdController().getValue()));
            assertTrue(UpdateServerBench.loadContainerForBike(tab.bike));
            edt(() -> tab.controller.getManufactureLocationController().setValue("Kiel"));
            await(() -> tab.panel.getWriteToFileButton().isEnabled());
            edt(() -> tab.panel.getWriteToFileButton().doClick());
            await(() -> dir.resolve("bike.xml").toFile().exists());
            Files.writeString(dir.resolve("table.csv"), "OEMArticleNo;OEMConfigurationFile\n4711;" + dir.resolve("bike.xml") + "\n");
            SettingsProxy.getInstance().getGlobalSettings().setProperty("configurationtab_configuration_comment_visible", "false");
            for (String key : new String[] {"flashassistant_button_enabled", "flashassistant_battery_key_visible",
                    "flashassistant_flash_automatically_activated"}) {
                SettingsProxy.getInstance().getGlobalSettings().setProperty(key, "true");
            }
            SettingsProxy.getInstance().getGlobalSettings().setProperty("flashassistant_specificationtable_location",
                    dir.resolve("table.csv").toString());
            assertEquals(SpecificationTableFileStatus.VALID, SpecificationTable.readSpecificationTable());
            tab.pressOnRoot("oemSwitchSubMode");
            await(() -> tab.bike.rights.getMode() == Mode.OEM_WORKER);
            Thread.sleep(600); // the hotkeys are locked for a moment after each accepted hotkey

            edt(() -> ConfigTabBench.press(tab.panel, "oemToggleFlashAssistant"));
            enter("txtArticl", "4711");
            enter("txtBikeId", "WBK2024000099");
            tab.bike.events.clear();
            enter("txtBatLock", "543210");

            await(() -> "WBK2024000099".equals(tab.bike.comm.getDuCom().readBikeId().toString()));
            await(() -> !ApplicationProcessManager.getInstance().isFlashingActive());
            // after the flash the program reinitializes the bike: the next bike is plugged once it has reconnected
            await(() -> tab.bike.hasEvent(HardwareConnectionStateChange.SYSTEM_RECONNECTED, HardwareSystem.BIKE_SYSTEM));
            assertEquals("543210", tab.bike.comm.getDuCom().readBatteryLockKeyNumber().toString().trim());
        } finally {
            if (tab.controller.getBikeConfigurationPanel().getFlashAssistantButton().isSelected()) {
                edt(() -> tab.controller.toggleFlashAssistant());
            }
            updateServer.server.stop();
            tab.bike.cfg.clearContainer();
            tab.bike.plug("default");
        }
    }

    /** Types the text into the assistant's field once it is enabled and presses Enter. */
    private static void enter(String name, String text) {
        JTextField field = ConfigTabBench.answer(JTextField.class, f -> { }, name);
        await(field::isEnabled);
        edt(() -> {
            field.setText(text);
            field.postActionEvent();
        });
    }
}
