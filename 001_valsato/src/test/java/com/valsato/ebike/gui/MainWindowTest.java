package com.valsato.ebike.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsato.beds.service.rightsmanager.api.Mode;
import com.valsato.bosch.plugin.tokenproxy.TokenPluginProxy;
import com.valsato.beds.service.rightsmanager.api.UserLevel;
import com.valsato.beds.settings.SettingsProxy;
import com.valsato.beds.settings.global.GlobalSettingsProxy;

import com.valsato.dart2.bosch.applicationprocess.ApplicationProcessManager;
import com.valsato.dart2.bosch.applicationprocess.ApplicationProcessManager.ApplicationProcess;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.framework.util.ProxyManager;
import com.valsato.ebike.threads.RemoteTokenThread;
import com.valsato.ebike.utils.ConfigUtil;
import com.valsato.rdc.RemotePluginFacade;
import com.valsato.ebike.utils.keybinding.KeyBindingUtil;
import com.valsato.stubs.updateserver.UpdateServerStandIn;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The main window as the start builds it (OEM dongle of the stand-in), from the point behind the licence
 * check: the start's services and application, then initialize, createGUI and startUp.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MainWindowTest {

    private static final AtomicInteger EXITS = new AtomicInteger();
    private static EBikeMain start;
    private static Dialogs dialogs;
    private static File dir;

    @BeforeAll
    static void startBehindLicenceCheck() throws Exception {
        dir = Files.createTempDirectory("mainwindow").toFile();
        System.setProperty("standin.dongle.userlevel", "OEM");
        System.setProperty("standin.rdc.dir", new File(dir, "rdc").getPath());
        dialogs = new Dialogs().saveAs(new File(dir, "saved.xml"));
        start = new EBikeMain() {
            @Override
            public void exit() {
                EXITS.incrementAndGet();
            }
        };
        ConfigUtil.configFileValidation();
        start.createServices();
        start.createApplication();
        start.startApplication();
        await(() -> start.rights.getUserLevel() == UserLevel.OEM && start.app.getFrame().isShowing());
    }

    @AfterAll
    static void stopAnswering() {
        dialogs.close();
    }

    @Test
    @Order(0)
    void aLogoSelectedAndClearedBeforeAnySaveStaysClearedOnSave() throws Exception {
        File logo = new File(dir, "first-logo.png");
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", logo);
        dialogs.saveAs(logo);
        onEdt(() -> {
            find("btnSelectImage", AbstractButton.class).doClick();
            find("btnClearLogo", AbstractButton.class).doClick();
            find("btnSave", AbstractButton.class).doClick();
        });
        assertFalse(new File(SettingsProxy.getInstance().getDataPath(), "Logo_Customer.png").exists());
    }

    @Test
    @Order(0)
    void mapRepositoryButtonIsEnabledAgainAfterAQuickMapDownload() throws Exception {
        ApplicationProcessManager processes = ApplicationProcessManager.getInstance();
        // both state changes arrive before the event thread runs the first task they post
        onEdt(() -> {
            processes.setProcessState(ApplicationProcess.DOWNLOAD_MAP, true);
            processes.setProcessState(ApplicationProcess.DOWNLOAD_MAP, false);
        });
        onEdt(() -> { });
        assertTrue(find("btnSelectRepository", AbstractButton.class).isEnabled());
    }

    @Test
    @Order(1)
    void languageChangeInTheHeaderIsWrittenToTheSettings() throws Exception {
        JComboBox<?> languages = find("cmbLanguages", JComboBox.class);
        int shown = dialogs.titles.size();
        onEdt(() -> languages.setSelectedItem(Locale.GERMAN.getDisplayLanguage(Locale.GERMAN)));
        assertEquals("de", global().getProperty("language"));
        assertEquals(shown + 1, dialogs.titles.size(), "restart message shown");
    }

    @Test
    @Order(2)
    void settingsTabSavesUpdateUrlUnitsProxyFoldersUserDataAndFlashAssistant() throws Exception {
        File logFolder = new File(dir, "manufacture");
        File logo = new File(dir, "logo.png");
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", logo);
        UpdateServerStandIn server = new UpdateServerStandIn(0, Files.createTempDirectory("updateserver"));
        try {
            onEdt(() -> {
                find("txtUpdateUrl", JTextField.class).setText(server.getBaseUrl());
                find("btnApply", AbstractButton.class).doClick();
                find("btnDistanceCheck", JComboBox.class).setSelectedIndex(1);
                find("btnManualProxy", AbstractButton.class).doClick();
                find("txtProxyAddress", JTextField.class).setText("proxy.local");
                find("txtProxyPort", JTextField.class).setText("3128");
                find("btnSaveProxy", AbstractButton.class).doClick();
                dialogs.saveAs(logFolder);
                find("btnManufactureLogLocation", AbstractButton.class).doClick();
                find("txtCompanyName", JTextField.class).setText("Bike Shop");
                dialogs.saveAs(logo);
                find("btnSelectImage", AbstractButton.class).doClick();
                find("btnSave", AbstractButton.class).doClick();
                find("chbFlashAssistActive", AbstractButton.class).doClick();
            });
            assertEquals(server.getBaseUrl(), global().getProperty("eslos_url"));
            assertEquals(server.getBaseUrl(), find("txtCurrentUrl", JTextField.class).getText());
            assertEquals("1", global().getProperty("unit_distance"));
            assertEquals("proxy.local", ProxyManager.getInstance().getHost());
            assertEquals(Integer.valueOf(3128), ProxyManager.getInstance().getPort());
            assertEquals(logFolder.getPath(), global().getProperty("manufacture_log_directory"));
            assertEquals("Bike Shop", global().getProperty("settings_userdata_companyName"));
            assertTrue(new File(SettingsProxy.getInstance().getDataPath(), "Logo_Customer.png").isFile());
            assertEquals("true", global().getProperty("flashassistant_button_enabled"));
        } finally {
            server.stop();
        }
    }

    @Test
    @Order(3)
    void supportTabSavesLogsOffersTheManualAndRunsARemoteSession() throws Exception {
        // logs as zip
        File logs = new File(SettingsProxy.getInstance().getDart2HomePath(), "logs");
        logs.mkdirs();
        Files.writeString(new File(logs, "e-Bike_ServiceTool_Log.txt").toPath(), "log line");
        File zip = new File(dir, "logs.zip");
        dialogs.saveAs(zip);
        String saveLogs = ResourceBundleFactory.newDefaultResourceBundle().getString("EBikeSupportTab.btnSaveLogFile.text");
        onEdt(() -> findText(find("pnlLogFile", JPanel.class), saveLogs).doClick());
        await(zip::isFile);
        try (ZipFile archive = new ZipFile(zip)) {
            assertTrue(archive.stream().anyMatch(e -> e.getName().endsWith("e-Bike_ServiceTool_Log.txt")));
        }

        // user manual: missing → error; present, but no program here opens it → save as
        int shown = dialogs.titles.size();
        onEdt(() -> find("btnOpenManual", AbstractButton.class).doClick());
        assertEquals(shown + 1, dialogs.titles.size());
        File manual = new File(SettingsProxy.getInstance().getDart2HomePath(), "manuals/User Manual OEM eng.pdf");
        manual.getParentFile().mkdirs();
        Files.writeString(manual.toPath(), "%PDF");
        File copy = new File(dir, "manual.pdf");
        dialogs.saveAs(copy);
        onEdt(() -> find("btnOpenManual", AbstractButton.class).doClick());
        assertTrue(copy.isFile());

        // remote session with the stand-in: client id, connect to another client, disconnect
        onEdt(() -> find("btnReceiveClientId", AbstractButton.class).doClick());
        await(() -> find("txtOurClientId", JTextField.class).getText().length() == 8);
        new File(dir, "rdc/PEER0001").createNewFile();
        onEdt(() -> find("fmtTxtRemoteSessionId", JTextField.class).setText("PEER0001"));
        await(() -> find("btnRemoteSessionStart", AbstractButton.class).isEnabled());
        onEdt(() -> find("btnRemoteSessionStart", AbstractButton.class).doClick());
        await(start.app::isRemoteSessionActive);
        String disconnect = ResourceBundleFactory.newDefaultResourceBundle().getString("remoteSessionActivePanel.btnDisconnect.text");
        onEdt(() -> findText(start.app.getFrame(), disconnect).doClick());
        await(() -> !start.app.isRemoteSessionActive());
    }

    @Test
    @Order(3)
    void aUserLevelTheDongleFailedToGiveOnASwitchToTheRemoteDongleIsAskedForAgain() throws Exception {
        AtomicInteger reads = new AtomicInteger();
        RemoteTokenThread token = new RemoteTokenThread(start.rights, new ScheduledThreadPoolExecutor(1), RemotePluginFacade.getInstance(), () -> {
            if (reads.getAndIncrement() == 0) {
                throw new IllegalStateException("the dongle did not answer");
            }
            return TokenPluginProxy.getInstance();
        });
        RemotePluginFacade.getInstance().getProperties().setProperty("USE_REMOTE_DONGLE", "true");
        try {
            token.start();
            await(() -> reads.get() > 1);
        } finally {
            token.stop();
            RemotePluginFacade.getInstance().getProperties().setProperty("USE_REMOTE_DONGLE", "false");
        }
    }

    @Test
    @Order(4)
    void hotkeysAreBoundAndTheOemSubModeKeySwitchesWorkerAndAdmin() throws Exception {
        Set<Object> bound = new HashSet<>();
        collectBindings(start.app.getFrame().getRootPane(), bound);
        assertTrue(bound.containsAll(Set.of("oemSwitchSubMode", "oemManufactureDataEnable", "oemConfigFlashEnable",
                "oemDownload", "oemToggleFlashAssistant", "oemReadConfig")), "bound: " + bound);

        JComponent root = start.app.getFrame().getRootPane();
        Object name = root.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).get(KeyBindingUtil.OEM_SUB_MODE_KEY_STROKE);
        assertEquals(Mode.OEM_WORKER, start.rights.getMode());
        onEdt(() -> root.getActionMap().get(name).actionPerformed(new ActionEvent(root, ActionEvent.ACTION_PERFORMED, "")));
        assertEquals(Mode.OEM_ADMIN, start.rights.getMode());
        onEdt(() -> root.getActionMap().get(name).actionPerformed(new ActionEvent(root, ActionEvent.ACTION_PERFORMED, "")));
        assertEquals(Mode.OEM_WORKER, start.rights.getMode());
    }

    @Test
    @Order(5)
    void quitAsksFirstAndSavesTheWindowBounds() throws Exception {
        dialogs.answer(JOptionPane.NO_OPTION);
        start.app.quit(0, true);
        assertEquals(0, EXITS.get(), "'no' keeps the program running");

        onEdt(() -> start.app.getFrame().setBounds(10, 20, 1100, 800));
        dialogs.answer(JOptionPane.YES_OPTION);
        start.app.quit(0, true);
        assertEquals(1, EXITS.get());
        assertEquals("1100", global().getProperty("window.width"));
        assertEquals("800", global().getProperty("window.height"));
        assertEquals("10", global().getProperty("window.position.x"));
    }

    private static void collectBindings(Component c, Set<Object> names) {
        if (c instanceof JComponent) {
            KeyStroke[] keys = ((JComponent) c).getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).keys();
            if (keys != null) {
                for (KeyStroke key : keys) {
                    names.add(((JComponent) c).getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).get(key));
                }
            }
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                collectBindings(child, names);
            }
        }
    }

    private static GlobalSettingsProxy global() throws Exception {
        return SettingsProxy.getInstance().getGlobalSettings();
    }

    private static <T> T find(String name, Class<T> type) {
        T found = find(start.app.getFrame(), name, type);
        assertNotNull(found, name);
        return found;
    }

    private static <T> T find(Component c, String name, Class<T> type) {
        if (type.isInstance(c) && name.equals(c.getName())) {
            return type.cast(c);
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                T found = find(child, name, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static AbstractButton findText(Component c, String text) {
        if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) {
            return (AbstractButton) c;
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                AbstractButton found = findText(child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void onEdt(Runnable action) throws Exception {
        SwingUtilities.invokeAndWait(action);
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean(), "condition not met within 30 s");
    }
}
