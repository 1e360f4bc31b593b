package com.valsato.beds.gui.crm;

import static com.valsato.beds.service.configuration.SimulatedBikeBench.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsato.beds.diagnosticdatapool.impl.ServiceParameterDatapoolFactory;
import com.valsato.beds.gui.panels.bct.choosebatterytype.ChooseBatteryTypeController;
import com.valsato.beds.gui.panels.diagnostictab.bct.ChooseBatteryTypeDialog;
import com.valsato.beds.service.configuration.SimulatedBikeBench;
import com.valsato.beds.settings.SettingsProxy;
import com.valsato.bosch.plugin.tokenproxy.TokenPluginProxy;
import com.valsato.dart2.bosch.applicationprocess.ApplicationProcessManager;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.startproject.api.ApplicationController;
import com.valsato.ebike.gui.Dialogs;
import com.valsato.ebike.gui.EBikeApplication;
import com.valsato.stubs.crm.CrmServerStandIn;

import com.github.lgooddatepicker.components.DatePicker;

import java.awt.Component;
import java.awt.Container;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.JTextArea;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The CRM tab as the main window builds it, over the CRM server stand-in and the simulated bike.
 */
class CrmTabTest {

    private static CrmServerStandIn server;
    private static Path serverFolder;
    private static CrmMainTabPanel tab;

    @BeforeAll
    static void startServerAndBuildTab() throws Exception {
        serverFolder = Files.createTempDirectory("crm");
        server = new CrmServerStandIn(0, serverFolder);
        server.start();
        setting("crm_server", "http://localhost:" + server.getPort());
        setting("azure_server", "http://localhost:" + server.getPort() + "/blob/");
        SimulatedBikeBench bench = SimulatedBikeBench.with("default");
        EBikeApplication application = new EBikeApplication(new ApplicationController() {
            @Override
            public void exit() {
            }

            @Override
            public void prepareUserLevelChange() {
            }
        }, bench.rights, bench.detector);
        application.setCommunicationManager(bench.comm);
        application.setEcuConnectionStateHandler(bench.ecu);
        application.setBctEventHandler(bench.ecu.getBctEventHandler());
        application.setConfigurationManager(bench.cfg);
        CrmInternalFactory factory = CrmInternalFactory.getInstance(TokenPluginProxy.getInstance(), bench.rights,
                new ServiceParameterDatapoolFactory(bench.comm, bench.cfg).createServiceParameterDatapool(),
                new ChooseBatteryTypeController(bench.comm, bench.ecu), application,
                ApplicationProcessManager.getInstance(), null);
        tab = new CrmMainTabPanel(factory);
        Thread closer = new Thread(CrmTabTest::answerMessageDialogs);
        closer.setDaemon(true);
        closer.start();
    }

    @AfterAll
    static void stopServer() {
        server.stop();
    }

    private static void setting(String key, String value) throws Exception {
        SettingsProxy.getInstance().getGlobalSettings().setProperty(key, value);
    }

    /** Message dialogs (e.g. incomplete bike data) are confirmed, so they don't block the tab. */
    private static void answerMessageDialogs() {
        while (true) {
            for (java.awt.Window window : java.awt.Window.getWindows()) {
                Component pane = window.isShowing() ? find((Container) window, JOptionPane.class) : null;
                if (pane != null) {
                    ((JOptionPane) pane).setValue(JOptionPane.OK_OPTION);
                }
            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException ex) {
                return;
            }
        }
    }

    private static Component find(Container parent, Class<?> type) {
        for (Component child : parent.getComponents()) {
            if (type.isInstance(child)) {
                return child;
            }
            Component found = child instanceof Container ? find((Container) child, type) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static Component named(Container parent, String name) {
        for (Component child : parent.getComponents()) {
            if (name.equals(child.getName())) {
                return child;
            }
            Component found = child instanceof Container ? named((Container) child, name) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    void openingTheTabShowsTheFormForTheBikeOrTheUnreachableServerCard() throws Exception {
        tab.onTabGetActive();
        Container center = (Container) named(tab, "pnlCenter");
        await(() -> center.getComponent(0).isVisible());
        tab.onTabGetInactive();

        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        setting("crm_server", "http://localhost:" + closedPort);
        try {
            tab.onTabGetActive();
            JTextArea text = (JTextArea) named(tab, "lblServerNotAvailable");
            await(() -> text.getText().startsWith(ResourceBundleFactory.newDefaultResourceBundle().getString("Crm.ServerNotReachable")));
            assertTrue(!center.getComponent(0).isVisible());
        } finally {
            tab.onTabGetInactive();
            setting("crm_server", "http://localhost:" + server.getPort());
        }
    }

    @Test
    void aCompleteFormIsSentAndItsCaseNumberKeptInTheHistory() throws Exception {
        tab.onTabGetActive();
        Container center = (Container) named(tab, "pnlCenter");
        await(() -> center.getComponent(0).isVisible());
        JButton send = (JButton) named(tab, "btnSend");
        JCheckBox informedCustomer = (JCheckBox) named(tab, "chbInformedCustomer");
        fillFormButTheCustomerInformed();
        assertTrue(items("cmbCountry").contains("United Kingdom") && items("cmbProductfamily").contains("ABS"), "texts, not keys");
        // the last required field is missing: sending stays blocked
        assertFalse(send.isEnabled());
        SwingUtilities.invokeAndWait(() -> informedCustomer.setSelected(true));
        assertTrue(send.isEnabled());

        String before = history();
        SwingUtilities.invokeAndWait(send::doClick);
        await(() -> !history().equals(before) && history().matches(".*EB-\\d{6}-\\w{4}.*"));
        SwingUtilities.invokeAndWait(() -> { });
        tab.onTabGetInactive();
    }

    private static List<String> items(String name) {
        JComboBox<?> box = (JComboBox<?>) named(tab, name);
        return IntStream.range(0, box.getItemCount()).mapToObj(i -> String.valueOf(box.getItemAt(i))).collect(Collectors.toList());
    }

    private static void fillFormButTheCustomerInformed() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            ((JComboBox<?>) named(tab, "cmbCountry")).setSelectedIndex(0);
            ((JComboBox<?>) named(tab, "cmbProductfamily")).setSelectedIndex(0);
            ((JTextField) named(tab, "txtCustomnumber")).setText("4711");
            ((JTextField) named(tab, "txtSerialNumber")).setText("BDU250000000001");
            ((JTextField) named(tab, "txtPartNumber")).setText("0275007000");
            ((DatePicker) named(tab, "txtPurchaseDate")).setDate(LocalDate.now().minusDays(30));
            ((JTextField) named(tab, "txtContactName")).setText("Jane Doe");
            ((JTextField) named(tab, CrmMainMaskPanel.TXT_CONTACT_MAIL)).setText("jane.doe@example.com");
            ((JTextArea) named(tab, "txtErrorDescription")).setText("Motor stops at 20 km/h");
        });
    }

    @Test
    void theKeptVideoAttachmentIsCompressedAndUploadedAfterSending(@TempDir Path files) throws Exception {
        Path video = files.resolve("clip.avi");
        new ProcessBuilder("ffmpeg.exe", "-loglevel", "error", "-f", "lavfi", "-i", "testsrc=duration=0.2:size=160x120:rate=25",
                "-c:v", "rawvideo", "-pix_fmt", "yuv420p", video.toString()).inheritIO().start().waitFor();
        Path note = Files.writeString(files.resolve("note.pdf"), "%PDF-1.4");
        tab.onTabGetActive();
        Container center = (Container) named(tab, "pnlCenter");
        await(() -> center.getComponent(0).isVisible());
        Container first = (Container) named(tab, "pnlAttachment0");
        Container second = (Container) named(tab, "pnlAttachment1");
        try (Dialogs dialogs = new Dialogs()) {
            choose(dialogs, first, video);
            choose(dialogs, second, note);
        }
        SwingUtilities.invokeAndWait(((JButton) named(second, "btnRemoveAttachment"))::doClick);
        JButton compress = (JButton) named(first, "btnCompress");
        await(compress::isEnabled);
        SwingUtilities.invokeAndWait(compress::doClick);
        await(() -> "clip(compressed).avi".equals(((JTextField) named(first, "txtSelectedFileName")).getText()));

        fillFormButTheCustomerInformed();
        SwingUtilities.invokeAndWait(() -> ((JCheckBox) named(tab, "chbInformedCustomer")).setSelected(true));
        SwingUtilities.invokeAndWait(((JButton) named(tab, "btnSend"))::doClick);
        // uploaded attachments turn read-only; only the kept one reached the blob storage, compressed
        await(() -> !((JButton) named(first, "btnSelectFile")).isEnabled());
        assertEquals(1, blobs().size());
        assertTrue(blobs().get(0).toString().contains("avi") && Files.size(blobs().get(0)) < Files.size(video));
        tab.onTabGetInactive();
    }

    private static void choose(Dialogs dialogs, Container attachment, Path file) {
        dialogs.saveAs(file.toFile());
        SwingUtilities.invokeLater(((JButton) named(attachment, "btnSelectFile"))::doClick);
        await(() -> file.getFileName().toString().equals(((JTextField) named(attachment, "txtSelectedFileName")).getText()));
    }

    private static List<Path> blobs() {
        try (Stream<Path> stored = Files.list(serverFolder.resolve("blobs"))) {
            return stored.filter(Files::isRegularFile).collect(Collectors.toList());
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    @Test
    void withoutADriveUnitReadTheDriveUnitFamilyAsksForTheManualConfiguration() throws Exception {
        SimulatedBikeBench bench = SimulatedBikeBench.with("default");
        bench.unplug();
        try {
            tab.onTabGetActive();
            Container center = (Container) named(tab, "pnlCenter");
            await(() -> center.getComponent(0).isVisible());
            JButton manual = (JButton) named(tab, "btnManualConfiguration");
            SwingUtilities.invokeAndWait(() -> ((JComboBox<?>) named(tab, "cmbProductfamily")).setSelectedItem(CrmComboBoxItem.PRODUCT_FAMILY_BDU));
            assertTrue(manual.isVisible());
            assertFalse(CrmHelper.isBorderValid(manual.getBorder()));

            SwingUtilities.invokeLater(manual::doClick);
            await(() -> dialog("dlgManualConfiguration") != null);
            Container dialog = dialog("dlgManualConfiguration");
            SwingUtilities.invokeAndWait(() -> {
                answerAll(dialog);
                ((JButton) named(dialog, "btnOk")).doClick();
            });
            await(() -> !dialog.isShowing());
            assertTrue(CrmHelper.isBorderValid(manual.getBorder()));
        } finally {
            tab.onTabGetInactive();
            bench.plug("default");
        }
    }

    @Test
    void closingTheBatteryTypeChoiceOnTheBatteryTesterShowsNoForm() throws Exception {
        SimulatedBikeBench bench = SimulatedBikeBench.with("bct");
        try {
            tab.onTabGetActive();
            await(() -> Stream.of(java.awt.Window.getWindows()).anyMatch(w -> w instanceof ChooseBatteryTypeDialog && w.isShowing()));
            SwingUtilities.invokeAndWait(() -> Stream.of(java.awt.Window.getWindows())
                    .filter(w -> w instanceof ChooseBatteryTypeDialog).forEach(java.awt.Window::dispose));
            Container center = (Container) named(tab, "pnlCenter");
            await(() -> center.getComponent(0).isVisible() || named(tab, "pnlBctHasWrongState").isVisible());
            assertTrue(named(tab, "pnlBctHasWrongState").isVisible());
        } finally {
            tab.onTabGetInactive();
            bench.plug("default");
        }
    }

    private static Container dialog(String name) {
        for (java.awt.Window window : java.awt.Window.getWindows()) {
            if (window.isShowing() && name.equals(window.getName())) {
                return window;
            }
        }
        return null;
    }

    /** Fills every field of the manual configuration and ticks the liability box. */
    private static void answerAll(Container parent) {
        for (Component child : parent.getComponents()) {
            if (child instanceof JTextField) {
                ((JTextField) child).setText("1");
            } else if (child instanceof JComboBox) {
                ((JComboBox<?>) child).setSelectedIndex(0);
            } else if (child instanceof JCheckBox) {
                ((JCheckBox) child).setSelected(true);
            } else if (child instanceof Container) {
                answerAll((Container) child);
            }
        }
    }

    @Test
    void aSentCaseIsLoadedAgainByItsNumber() throws Exception {
        aCompleteFormIsSentAndItsCaseNumberKeptInTheHistory();
        String sentCase = history().replaceAll(".*(EB-\\d{6}-\\w{4}).*", "$1");
        tab.onTabGetActive();
        Container center = (Container) named(tab, "pnlCenter");
        await(() -> center.getComponent(0).isVisible());
        JTextField contactName = (JTextField) named(tab, "txtContactName");
        SwingUtilities.invokeAndWait(() -> {
            ((JTextField) named(tab, "txtCustomnumber")).setText("4711");
            contactName.setText("");
            ((JComboBox<?>) named(tab, "cmbCasenumber")).setSelectedItem(sentCase);
        });
        await(() -> "Jane Doe".equals(contactName.getText()));
        tab.onTabGetInactive();
    }

    private static String history() {
        try {
            return SettingsProxy.getInstance().getGlobalSettings().getProperty("crm.latestServiceCases", "");
        } catch (Exception ex) {
            return "";
        }
    }
}
