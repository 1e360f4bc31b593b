package com.valsato.beds.gui.panels.mapstab;

import static com.valsato.beds.service.configuration.SimulatedBikeBench.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsato.beds.gui.panels.mapstab.checkboxtree.CheckTreeManager;
import com.valsato.beds.gui.panels.mapstab.displaydialog.MapDisplayDialogFactory;
import com.valsato.beds.gui.panels.mapstab.parser.MapXmlFileParser;
import com.valsato.beds.service.configuration.SimulatedBikeBench;
import com.valsato.beds.service.configuration.event.HardwareConnectionChangedEvent.HardwareConnectionStateChange;
import com.valsato.beds.service.ecuflash.UpdateServerBench;
import com.valsato.beds.service.ecuflash.impl.FlashResult;
import com.valsato.beds.service.ecuflash.impl.SystemFlashProcedureImpl;
import com.valsato.beds.service.flashcontainer.impl.BoschContainerControllerImpl;
import com.valsato.beds.service.rightsmanager.api.Mode;
import com.valsato.beds.service.rightsmanager.api.RightsChangedEvent;
import com.valsato.beds.service.rightsmanager.api.UserLevel;
import com.valsato.beds.settings.SettingsProxy;
import com.valsato.dart2.bosch.applicationprocess.ApplicationProcessManager;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.dart2.bosch.startproject.api.ApplicationController;
import com.valsato.dart2.framework.settings.SettingsFactory;
import com.valsato.ebike.gui.Dialogs;
import com.valsato.ebike.gui.EBikeApplication;
import com.valsato.ebike.utils.NyonFlashValidationUtil;
import com.valsato.stubs.updateserver.UpdateServerStandIn;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseListener;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The maps tab over the update server stand-in (serving a BUI27x maps catalog: area EU with the
 * maps DE and FR) and the simulated bike (a BUI350 display with maps version 2.1.0.0 = "5130000").
 */
class MapsTabTest {

    private static final String VERSION = "5130000";
    private static SimulatedBikeBench bench;
    private static UpdateServerStandIn server;
    private static EBikeApplication application;

    @TempDir
    static Path served;
    private Path local;
    private Path bui27x;

    @BeforeAll
    static void startServerAndBike() throws Exception {
        Path maps = served.resolve("maps/bui27x");
        Files.createDirectories(maps.resolve("Map/EU"));
        Files.writeString(maps.resolve("content.xml"), "<content><node id=\"EU\"><node id=\"DE\"/><node id=\"FR\"/></node></content>");
        Files.writeString(maps.resolve("MapSelection.xml"), mapSelection(VERSION, "${server}/maps/bui27x/"));
        Files.write(maps.resolve("Map/EU/maps_DE.tar.bz2"), new byte[30000]);
        Files.write(maps.resolve("Map/EU/maps_FR.tar.bz2"), new byte[20000]);
        server = new UpdateServerStandIn(0, served);
        SettingsFactory.getInstance().getGlobalSettings().setProperty("eslos_url", server.getBaseUrl());
        bench = SimulatedBikeBench.with("default");
        application = new EBikeApplication(new ApplicationController() {
            @Override
            public void exit() {
            }

            @Override
            public void prepareUserLevelChange() {
            }
        }, bench.rights, bench.detector);
    }

    @AfterAll
    static void stopServer() {
        server.stop();
    }

    private static String mapSelection(String version, String base) {
        return "<MapSelection>"
                + "<Map id=\"EU\" name=\"Europe\" size=\"0\" version=\"" + version + "\" url=\"" + base + "Map/EU/\"/>"
                + "<Map id=\"DE\" name=\"Germany\" size=\"0.03\" version=\"" + version + "\" url=\"" + base + "Map/EU/maps_DE.tar.bz2\"/>"
                + "<Map id=\"FR\" name=\"France\" size=\"0.02\" version=\"" + version + "\" url=\"" + base + "Map/EU/maps_FR.tar.bz2\"/>"
                + "</MapSelection>";
    }

    @BeforeEach
    void pointRepositoryAtTempFolder() throws Exception {
        local = Files.createTempDirectory(served, "local");
        SettingsProxy.getInstance().getGlobalSettings().setProperty("local_map_directory", local.toString());
        bui27x = local.resolve("eBike_Maps/BUI27x");
    }

    private EBikeMapTab createTab() {
        return new EBikeMapTab(application, bench.comm, bench.cfg, bench.ecu, ApplicationProcessManager.getInstance(), bench.rights);
    }

    /** A repository as a download leaves it: MapSelection.xml and the map files. */
    private void fillRepository(String version) throws Exception {
        Files.createDirectories(bui27x.resolve("EU"));
        Files.writeString(bui27x.resolve("MapSelection.xml"), mapSelection(version, server.getBaseUrl() + "maps/bui27x/"));
        Files.write(bui27x.resolve("EU/maps_DE.tar.bz2"), new byte[10]);
        Files.write(bui27x.resolve("EU/maps_FR.tar.bz2"), new byte[10]);
    }

    /** Waits for the map selection dialog, ticks the area EU (row 1, below the root) and presses OK. */
    private void tickEuropeInDialogAndConfirm() throws Exception {
        await(() -> find("dlgMapDisplay") != null);
        Container dialog = (Container) find("dlgMapDisplay");
        JTree tree = (JTree) findIn(dialog, "treMapCheck");
        SwingUtilities.invokeAndWait(() -> {
            for (MouseListener listener : tree.getMouseListeners()) {
                if (listener instanceof CheckTreeManager) {
                    ((CheckTreeManager) listener).getSelectionModel().addSelectionPath(tree.getPathForRow(1));
                }
            }
            ((AbstractButton) findIn(dialog, "btnOk")).doClick();
        });
    }

    private static Component find(String name) {
        for (Window window : Window.getWindows()) {
            if (window.isShowing() && name.equals(window.getName())) {
                return window;
            }
        }
        return null;
    }

    private static Component findIn(Container parent, String name) {
        for (Component child : parent.getComponents()) {
            if (name.equals(child.getName())) {
                return child;
            }
            Component found = child instanceof Container ? findIn((Container) child, name) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    void chosenMapsAreDownloadedIntoTheRepository() throws Exception {
        EBikeMapTab tab = createTab();
        tab.getMapDownloadController().onMapsDownloadButtonPressed();
        tickEuropeInDialogAndConfirm();

        await(() -> Files.isRegularFile(bui27x.resolve("EU/maps_FR.tar.bz2")) && !ApplicationProcessManager.getInstance().isAnyProcessActive());
        assertEquals(30000, Files.size(bui27x.resolve("EU/maps_DE.tar.bz2")));
        assertEquals(VERSION, new MapXmlFileParser().parseBUI27xMapSelectionXmlFromRepository().get(0).getMapVersion());
    }

    @Test
    void anAbortedDownloadKeepsNoMapAndRestoresTheDownloadButton() throws Exception {
        // the abort comes while the first map is half read, as the abort button does it
        EBikeMapTab tab = new EBikeMapTab(application, bench.comm, bench.cfg, bench.ecu, ApplicationProcessManager.getInstance(), bench.rights) {
            @Override
            void updateMapDownloadFileProgressBarValue(int value) {
                super.updateMapDownloadFileProgressBarValue(value);
                if (value > 0 && value < 100) {
                    getMapDownloadController().onAbordDownloadButtonPressed();
                }
            }
        };
        tab.getMapDownloadController().onMapsDownloadButtonPressed();
        tickEuropeInDialogAndConfirm();

        Utf8ResourceBundleFormatted bundle = ResourceBundleFactory.newDefaultResourceBundle();
        JLabel progress = (JLabel) findIn(tab, "lblMapDownloadProgress");
        await(() -> bundle.getString("EBikeMapTab.lbl_DownloadProgress.text.abort").equals(progress.getText())
                && !ApplicationProcessManager.getInstance().isAnyProcessActive());
        SwingUtilities.invokeAndWait(() -> { });
        assertFalse(Files.exists(bui27x));
        assertEquals(bundle.getString("EBikeMapTab.btn_Download.text"), tab.getMapDownloadButton().getText());
    }

    @Test
    void closingTheNewMapVersionQuestionKeepsTheRepository() throws Exception {
        fillRepository("5120000");
        try (Dialogs dialogs = new Dialogs().answer(JOptionPane.CLOSED_OPTION)) {
            createTab().getMapDownloadController().onMapsDownloadButtonPressed();
            tickEuropeInDialogAndConfirm();
            await(() -> !dialogs.titles.isEmpty() && !ApplicationProcessManager.getInstance().isAnyProcessActive());
        }
        assertEquals(10, Files.size(bui27x.resolve("EU/maps_DE.tar.bz2")));
    }

    @Test
    void tickedMapsAreDeletedAndTheEmptyRepositoryRemoved() throws Exception {
        fillRepository(VERSION);
        MapDeleteController deleteController = new MapDeleteController(new MapXmlFileParser(), createTab().getMapTabController(),
                application, new MapDisplayDialogFactory());
        SwingUtilities.invokeLater(deleteController::onDeleteLocalMapsButtonPressed);
        tickEuropeInDialogAndConfirm();

        await(() -> !Files.exists(bui27x));
        assertTrue(new MapXmlFileParser().isRepositoryEmpty());
    }

    @Test
    void flashPreconditionsCompareTheDisplayMapsVersionWithTheRepository() throws Exception {
        Path bui350 = local.resolve("eBike_Maps/BUI350");
        Files.createDirectories(bui350);
        Files.writeString(bui350.resolve("MapSelection.xml"), mapSelection(VERSION, "http://localhost/Map_BUI350/"));
        NyonFlashValidationUtil validation = new NyonFlashValidationUtil(bench.cfg, bench.comm);

        assertTrue(validation.checkNyonChargeLevel());
        assertEquals(NyonFlashValidationUtil.MapVersionCompare.EQUAL, validation.checkNyonMapVersionToLocal());
        Files.writeString(bui350.resolve("MapSelection.xml"), mapSelection("5120000", "http://localhost/Map_BUI350/"));
        assertEquals(NyonFlashValidationUtil.MapVersionCompare.LOCAL_MAPS_OUTDATED, validation.checkNyonMapVersionToLocal());
    }

    @Test
    void repositoryMapsAreFlashedToTheBui27xDisplay() throws Exception {
        fillRepository(VERSION);
        // the map update container beside the program (from the update server stand-in): its frontend part holds the
        // map-only MfgTool script, whose step for a map that is neither chosen nor present must be left out
        byte[] ucl = ("<UCL><LIST name=\"i.MX6Solo-eBike-NAND\"><CMD file=\"maps_DE.tar.bz2\">DE</CMD><CMD file=\"maps_FR.tar.bz2\">FR</CMD>"
                + "<CMD file=\"maps_IT.tar.bz2\">IT</CMD></LIST></UCL>").getBytes(StandardCharsets.UTF_8);
        try (TarArchiveOutputStream tar = new TarArchiveOutputStream(
                Files.newOutputStream(Files.createDirectories(served.resolve("flash/container")).resolve("maps_fs.tar")))) {
            TarArchiveEntry entry = new TarArchiveEntry("ucl2_update_map_only.xml");
            entry.setSize(ucl.length);
            tar.putArchiveEntry(entry);
            tar.write(ucl);
            tar.closeArchiveEntry();
        }
        SimulatedBikeBench.with("bui27x");
        UpdateServerBench updateServer = new UpdateServerBench(served.resolve("flash"),
                "du-parameter = 1.0.0.0,PERFORMANCE_LINE,PEDELEC,Sample bike,2024,Sample maker,du_param.bin",
                "COMP_BUI270.app-frontend = 4.40.70.0,STANDARD,maps_fs.tar");
        Path container = Path.of(new File("").getCanonicalPath(), "Map_update_FS.cff2");
        Path drive = served.resolve("display");
        System.setProperty("standin.display.drive", drive.toString());
        try {
            assertTrue(UpdateServerBench.loadContainerForBike(bench));
            Files.copy(Path.of(bench.cfg.getContainerConfiguration().getPath()), container);
            NyonFlashValidationUtil validation = new NyonFlashValidationUtil(bench.cfg, bench.comm);
            assertTrue(validation.checkNyonChargeLevel());
            assertEquals(NyonFlashValidationUtil.MapVersionCompare.EQUAL, validation.checkNyonMapVersionToLocal());

            // as the flash button does it: the chosen maps of the repository tree, flashed with the connection detection suspended
            MapXmlFileParser parser = new MapXmlFileParser();
            Map<String, String> maps = new HashMap<>();
            parser.getMapSelection(new TreePath[]{new TreePath(parser.createBui27xTreeFromRepository())})
                    .forEach(map -> maps.put(map.getMapId(), map.getMapUrl()));
            bench.ecu.suspendConnectionStateDetection(true);
            FlashResult result = new SystemFlashProcedureImpl(bench.comm, bench.cfg.getBikeIdentification(), new BoschContainerControllerImpl(),
                    UserLevel.IBD, false, bench.cfg.getContainerConfiguration()).flashMapsToNyon(maps);
            assertTrue(result.isSuccessful(), result.toString());
            assertTrue(Files.isRegularFile(drive.resolve("maps_DE.tar.bz2")) && Files.isRegularFile(drive.resolve("maps_FR.tar.bz2")));
        } finally {
            bench.events.clear();
            bench.ecu.resumeConnectionStateDetection(true, false);
            // the display connects again before the next bike is plugged
            await(() -> bench.hasEvent(HardwareConnectionStateChange.SYSTEM_RECONNECTED, null));
            Files.deleteIfExists(container);
            updateServer.server.stop();
            SettingsFactory.getInstance().getGlobalSettings().setProperty("eslos_url", server.getBaseUrl());
            SimulatedBikeBench.with("default");
        }
    }

    @Test
    void enteringTheTabMovesOldRepositoryLayoutAndIbdLoginReportsNewMaps() throws Exception {
        fillRepository("5120000");
        Path oldLayoutMap = local.resolve("eBike_Maps/maps_IT.tar.bz2");
        Files.write(oldLayoutMap, new byte[10]);
        EBikeMapTab tab = createTab();
        AtomicBoolean newMaps = new AtomicBoolean();
        tab.getMapUpdateChecker().registerForMapsUptodateStateChangeEvents(newMaps::set);

        tab.ensureMapsRepositoryConsistency();
        await(() -> Files.exists(bui27x.resolve("maps_IT.tar.bz2")));
        assertFalse(Files.exists(oldLayoutMap));

        tab.getMapUpdateChecker().onRightsChanged(new RightsChangedEvent(bench.rights, Mode.values()[0], UserLevel.IBD));
        await(newMaps::get);
    }
}
