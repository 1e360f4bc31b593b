package com.valsato.beds.gui.configtab.bike;

import static com.valsato.beds.gui.configtab.bike.ConfigTabBench.edt;
import static com.valsato.beds.service.configuration.SimulatedBikeBench.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsato.beds.manufacturelog.api.ManufacturingLog;
import com.valsato.beds.service.configuration.ConfigurationKey;
import com.valsato.beds.service.configuration.api.BikeConfigurationChangesListener;
import com.valsato.beds.service.configuration.event.BikeConfigurationChangedEvent.Action;
import com.valsato.beds.service.ecuflash.UpdateServerBench;
import com.valsato.beds.settings.SettingsProxy;
import com.valsato.dart2.bosch.applicationprocess.ApplicationProcessManager;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.framework.util.Version;
import com.valsato.ebike.gui.Dialogs;
import com.valsato.ebike.gui.MainTabbedController;

import java.awt.EventQueue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Jobs of the configuration tab, through the tab the main window builds, over the simulated bike (OEM dongle).
 */
class ConfigurationTabTest {

    /** The flashware the update-server stand-in offers for the simulated bike without ABS (as SystemFlashJobTest). */
    static final String[] FLASHWARE = {"du-parameter = 1.0.0.0,PERFORMANCE_LINE,PEDELEC,Sample bike,2024,Sample maker,du_param.bin",
            "COMP_BUI350.app = 1.4.2.0,1,hmi.bin", "COMP_BBP291.app = 3.3.1.0,3,bms.bin", "COMP_BBP291.swil-drv = 1.0.0.0,3,bms_swil.bin",
            "COMP_BDU250.app = 4.9.3.0,4,du.bin", "COMP_BDU250.swil-drv = 1.0.0.0,4,du_swil.bin"};

    private ConfigTabBench tab;

    @BeforeEach
    void adminMode() {
        tab = ConfigTabBench.oemAdmin();
    }

    @Test
    void readsTheConfigurationFromTheBikeIntoTheElements() {
        edt(() -> tab.controller.getBikeIdController().setValue(""));
        await(() -> tab.panel.getReadFromBikeButton().isEnabled());

        edt(() -> tab.panel.getReadFromBikeButton().doClick());

        await(() -> "WBK2023000417".equals(tab.controller.getBikeIdController().getValue()));
        assertEquals("Stuttgart", tab.controller.getManufactureLocationController().getValue());
        assertEquals("2200", tab.controller.getWheelSizeController().getValue());
    }

    @Test
    void elementsAreEnabledForTheOemAndAnInvalidValueIsRefused() {
        AtomicReference<Boolean> result = new AtomicReference<>();
        edt(() -> result.set(tab.controller.getBikeIdController().isEnabled()
                && tab.controller.getWheelSizeController().isEnabled()));
        assertTrue(result.get());

        edt(() -> {
            tab.controller.getWheelSizeController().setValue("50");
            result.set(tab.controller.getWheelSizeController().isValid() || tab.controller.isConfigurationValid());
        });
        assertFalse(result.get());

        edt(() -> {
            tab.controller.getWheelSizeController().setValue("2200");
            result.set(tab.controller.getWheelSizeController().isValid());
        });
        assertTrue(result.get());
    }

    @Test
    void aGearRatioEnteredUnderACommaLocaleIsStoredWithAPoint() {
        Locale locale = Locale.getDefault();
        try {
            Locale.setDefault(Locale.GERMANY);
            edt(() -> tab.controller.getMinGearRatioController().onValueChanged("txtMinGearRatio", "1.2"));
            assertEquals("1.20", tab.bike.cfg.getConfigurationValue(ConfigurationKey.MIN_GEAR_RATIO));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    void savesTheManufacturingLogAsCsvAfterCtrlAltM(@TempDir Path dir) {
        edt(() -> ConfigTabBench.press(tab.panel, "oemManufactureDataEnable"));
        await(() -> tab.panel.getSaveManufactureLogButton().isEnabled());
        File csv = dir.resolve("log.csv").toFile();

        try (Dialogs dialogs = new Dialogs().saveAs(csv)) {
            edt(() -> ((AbstractButton) tab.panel.getSaveManufactureLogButton()).doClick());
        }
        await(csv::exists);
        assertTrue(csv.length() > 0);
    }

    @Test
    void writesTheConfigurationWithoutContainerAfterCtrlAltWLogsTheWriteAndReadsItBack() throws Exception {
        readsTheConfigurationFromTheBikeIntoTheElements();
        // the header's ABS label of the connected bike (with ABS)
        assertEquals("ABS:", ConfigTabBench.findNamed(tab.app.getFrame(), JLabel.class, "lblAbs").getText());
        List<Action> actions = new CopyOnWriteArrayList<>();
        tab.bike.cfg.addListener((BikeConfigurationChangesListener) e -> actions.add(e.getAction()));
        try (Dialogs dialogs = new Dialogs()) {
            edt(() -> ConfigTabBench.press(tab.panel, "oemConfigFlashEnable"));
            await(() -> tab.panel.getWriteToBikeButton().isEnabled());
            edt(() -> tab.controller.getManufactureLocationController().setValue("Bremen"));

            edt(() -> tab.panel.getWriteToBikeButton().doClick());
            ConfigTabBench.clickButton("btnDone");

            await(() -> actions.indexOf(Action.READ_FROM_BIKE) > actions.indexOf(Action.WRITE_TO_BIKE));
            assertEquals(List.of("Configuration without container", "Confirm ABS values"), dialogs.titles);
        }
        assertEquals("Bremen", tab.bike.comm.getDuCom().readBikeManufactureLocation().toString());
        Path log = Path.of(SettingsProxy.getInstance().getGlobalSettings().getProperty("manufacture_log_directory"), ManufacturingLog.NAME);
        assertTrue(Files.readString(log).contains(tab.bike.cfg.getBikeIdentification().getDuIdentification().getSerialNumber()));
    }

    @Test
    void savesTheConfigurationWithItsContainerLoadsItBackAndAMissingContainerGetsItsDialog(@TempDir Path dir) throws Exception {
        UpdateServerBench updateServer = new UpdateServerBench(dir, FLASHWARE);
        tab.bike.plug("noabs");
        try (Dialogs dialogs = new Dialogs().saveAs(dir.resolve("bike.xml").toFile())) {
            assertTrue(UpdateServerBench.loadContainerForBike(tab.bike));
            edt(() -> tab.controller.getManufactureLocationController().setValue("Kiel"));
            await(() -> tab.panel.getWriteToFileButton().isEnabled());
            edt(() -> tab.panel.getWriteToFileButton().doClick());
            await(() -> dir.resolve("bike.xml").toFile().exists());

            edt(() -> tab.controller.getManufactureLocationController().setValue("Ulm"));
            await(() -> tab.panel.getReadFromFileButton().isEnabled());
            edt(() -> tab.panel.getReadFromFileButton().doClick());
            await(() -> "Kiel".equals(tab.controller.getManufactureLocationController().getValue()));

            Path container = Path.of(tab.bike.cfg.getContainerConfiguration().getPath());
            Files.move(container, dir.resolve("moved.cff"));
            await(() -> tab.panel.getReadFromFileButton().isEnabled());
            edt(() -> tab.panel.getReadFromFileButton().doClick());
            await(() -> dialogs.titles.contains(ResourceBundleFactory.newDefaultResourceBundle()
                    .getString("EBikeConfigurationTab.LoadConfiguration.ContainerNotExits.title")));
            await(() -> !tab.bike.cfg.isContainerLoaded());
        } finally {
            updateServer.server.stop();
            tab.bike.plug("default");
        }
    }

    @Test
    void flashesTheBikeWithAbsFromTheSelectedContainerWithItsProgressDialog(@TempDir Path dir) throws Exception {
        UpdateServerBench updateServer = ContainerSelectionTest.serverWithAbsVariants(dir);
        try (Dialogs dialogs = new Dialogs()) {
            readsTheConfigurationFromTheBikeIntoTheElements();
            assertTrue(UpdateServerBench.loadContainerForBike(tab.bike));
            Version before = tab.bike.comm.getDuCom().readSoftwareVersion().getVersion();
            Version absBefore = tab.bike.comm.getAbsCom().readSoftwareVersion().getVersion();
            await(() -> tab.panel.getWriteToBikeButton().isEnabled());

            edt(() -> tab.panel.getWriteToBikeButton().doClick());
            ConfigTabBench.clickButton("btnDone");

            await(() -> !ApplicationProcessManager.getInstance().isFlashingActive());
            assertEquals(List.of("Confirm ABS values"), dialogs.titles);
            assertTrue(tab.bike.comm.getDuCom().readSoftwareVersion().getVersion().compareTo(before) > 0);
            assertTrue(tab.bike.comm.getAbsCom().readSoftwareVersion().getVersion().compareTo(absBefore) > 0);
        } finally {
            updateServer.server.stop();
            tab.bike.cfg.clearContainer();
            tab.bike.plug("default");
        }
    }

    @Test
    void theLockOfAGen4BikeIsShownOnConnectAndTheRecoveryPinUnlocksIt() {
        try (Dialogs dialogs = new Dialogs()) {
            tab.bike.plug("gen4");
            await(() -> dialogs.messages.contains("The eBike is locked."));

            MainTabbedController main = tab.app.getApplicationPanel().getMainTabbedController();
            edt(() -> {
                main.getEBikeMainTabbed().getTabbedPane().setSelectedComponent(main.getDiagnosticTab());
                ConfigTabBench.findNamed(main.getDiagnosticTab(), JTabbedPane.class, "pnlMainTab")
                        .setSelectedComponent(main.getDiagnosticTab().getDuTab());
            });
            AtomicReference<AbstractButton> disabler = new AtomicReference<>();
            await(() -> {
                edt(() -> disabler.set(ConfigTabBench.findNamed(main.getDiagnosticTab(), AbstractButton.class, "btnEbikeDisabler")));
                return disabler.get() != null && disabler.get().isEnabled();
            });
            EventQueue.invokeLater(disabler.get()::doClick);
            JTextField pin = ConfigTabBench.answer(JTextField.class, f -> { }, "txtDisablerRecoveryPin");
            edt(() -> pin.setText("12345678"));
            ConfigTabBench.clickButton("btnEnterResetCode");

            await(() -> dialogs.messages.contains("The eBike lock was reset."));
            assertEquals("FALSE", tab.bike.comm.getDuCom().readDisablerStatusLocked().toString());
        } finally {
            edt(() -> tab.app.getApplicationPanel().getMainTabbedController().getEBikeMainTabbed().getTabbedPane().setSelectedIndex(0));
            tab.bike.plug("default");
        }
    }
}
