package com.valsato.beds.gui.crm;

import static com.valsato.beds.service.configuration.SimulatedBikeBench.await;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsato.beds.diagnosticdatapool.impl.ServiceParameterDatapoolFactory;
import com.valsato.beds.service.configuration.SimulatedBikeBench;
import com.valsato.beds.settings.SettingsProxy;
import com.valsato.bosch.plugin.tokenproxy.TokenPluginProxy;
import com.valsato.dart2.bosch.applicationprocess.ApplicationProcessManager;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.startproject.api.ApplicationController;
import com.valsato.ebike.gui.EBikeApplication;
import com.valsato.stubs.crm.CrmServerStandIn;

import com.github.lgooddatepicker.components.DatePicker;

import java.awt.Component;
import java.awt.Container;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.LocalDate;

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

/**
 * The CRM tab as the main window builds it, over the CRM server stand-in and the simulated bike.
 */
class CrmTabTest {

    private static CrmServerStandIn server;
    private static CrmMainTabPanel tab;

    @BeforeAll
    static void startServerAndBuildTab() throws Exception {
        server = new CrmServerStandIn(0, Files.createTempDirectory("crm"));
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
                new ServiceParameterDatapoolFactory(bench.comm, bench.cfg).createServiceParameterDatapool(), null, application,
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
        // the last required field is missing: sending stays blocked
        assertFalse(send.isEnabled());
        SwingUtilities.invokeAndWait(() -> informedCustomer.setSelected(true));
        assertTrue(send.isEnabled());

        SwingUtilities.invokeAndWait(send::doClick);
        await(() -> history().matches(".*EB-\\d{6}-\\w{4}.*"));
        tab.onTabGetInactive();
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
