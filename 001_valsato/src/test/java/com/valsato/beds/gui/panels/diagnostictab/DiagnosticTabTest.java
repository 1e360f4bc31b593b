package com.valsato.beds.gui.panels.diagnostictab;

import static com.valsato.beds.service.configuration.SimulatedBikeBench.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.lgooddatepicker.components.DatePicker;
import com.valsato.beds.gui.panels.bct.choosebatterytype.ChooseBatteryTypeController;
import com.valsato.beds.gui.service.guimanager.impl.GuiManagerImpl;
import com.valsato.beds.service.configuration.SimulatedBikeBench;
import com.valsato.beds.service.donglemanager.api.DongleStateChangedEvent;
import com.valsato.beds.service.ecuconnectionstate.impl.synchronization.ActionSynchronizer;
import com.valsato.beds.settings.SettingsProxy;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.dart2.bosch.startproject.api.ApplicationController;
import com.valsato.ebike.common.configuration.ComplexResponse;
import com.valsato.ebike.gui.BatterySelectionChecker;
import com.valsato.ebike.gui.DiagnosticTab;
import com.valsato.ebike.gui.Dialogs;
import com.valsato.ebike.gui.EBikeApplication;
import com.valsato.ebike.gui.PnServiceConfiguration;
import com.valsato.ebike.utils.ConfigUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.jfree.chart.plot.PiePlot;
import org.jfree.data.general.DatasetUtils;
import org.jfree.data.xy.XYDataset;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * The jobs of the diagnostic tab, through the real tab over the simulated bike (profile "default": Nyon display,
 * drive unit with eShift, battery, ABS; "bui27x" for the UDAM chart of the first Nyon generation) with the services joined as the start joins them; the tab gets the focus as
 * MainTabbedController gives it.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DiagnosticTabTest {

    private static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();
    private static final Dialogs DIALOGS = new Dialogs();

    private static SimulatedBikeBench bench;
    private static DiagnosticTab tab;
    private static JTabbedPane subtabs;
    private static EBikeApplication app;

    @TempDir
    static File dir;

    @BeforeAll
    static void openTabOverTheSimulatedBike() throws Exception {
        ConfigUtil.configFileValidation();
        bench = SimulatedBikeBench.with("default");
        app = new EBikeApplication(new ApplicationController() {
            @Override
            public void exit() {
            }

            @Override
            public void prepareUserLevelChange() {
            }
        }, bench.rights, bench.detector);
        app.setCommunicationManager(bench.comm);
        app.setEcuConnectionStateHandler(bench.ecu);
        app.setBctEventHandler(bench.ecu.getBctEventHandler());
        app.setConfigurationManager(bench.cfg);
        openTabAndPlug("default");
    }

    /** As at the start (and after a reset of the GUI): the tab exists before the bike is plugged, so it sees every ECU connect. */
    private static void openTabAndPlug(String profile) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            tab = new DiagnosticTab(app, new ChooseBatteryTypeController(bench.comm, bench.ecu), bench.ecu, bench.rights);
            subtabs = Dialogs.find(tab, JTabbedPane.class, "pnlMainTab");
        });
        bench.plug(profile);
        SwingUtilities.invokeAndWait(() -> {
            tab.setFocus(true);
            tab.startDiagnosticServiceWhenEmpty();
        });
        await(() -> !tab.isSomeTableEmpty());
    }

    @Test
    @Order(1)
    void readsEveryComponentWithDtcsChartsAndUnitsOnFocusAndByButton() throws Exception {
        assertEquals("COMP_BUI350", value(tab.getHmiTab().getDiagnosisTable(), "DiagnosticTable.Data.COMPONENT_TYPE"));
        assertEquals("1234.5 km", value(tab.getDuTab().getDiagnosisTable(), "EBikeServiceTab.DU_DiagnosticTable.Data.ODOMETER"));
        assertEquals("1", value(tab.getDuTab().getDiagnosisTable(), "EBikeServiceTab.DU_DiagnosticTable.Data.DRIVE_OFF"), "drive-off assistance on");
        assertTrue(value(tab.getBms1Tab().getDiagnosisTable(), "EBikeServiceTab.BMS_DiagnosticTable.Data.BATTERY_PACK_TEMPERATURE").endsWith("°C"));
        // only confirmed DTCs (status 0x08) are listed; a code without a text gets the placeholder description
        assertEquals("0x520300", tab.getDuTab().getErrorCodeTable().getValueAt(0, 0));
        assertEquals(BUNDLE.getString("Servicetable.errorcode.unknown.desc.placeholder"), tab.getDuTab().getErrorCodeTable().getValueAt(0, 1));
        assertEquals(1, tab.getAbsTab().getErrorCodeTable().getRowCount());
        assertTrue(DatasetUtils.calculatePieDatasetTotal(
                ((PiePlot) tab.getDuTab().getPnlStatisticsData().getChartDiagnosticTab().getPlot()).getDataset()) > 0);

        SettingsProxy.getInstance().getGlobalSettings().setProperty("unit_distance", "1");
        try {
            tab.refreshAfterDistanceUnitChanged();
            await(() -> value(tab.getDuTab().getDiagnosisTable(), "EBikeServiceTab.DU_DiagnosticTable.Data.ODOMETER").endsWith("mi"));
        } finally {
            SettingsProxy.getInstance().getGlobalSettings().setProperty("unit_distance", "0");
        }

        // the load button reads and fills the tables again
        JTable du = tab.getDuTab().getDiagnosisTable();
        int odometer = row(du, "EBikeServiceTab.DU_DiagnosticTable.Data.ODOMETER");
        SwingUtilities.invokeAndWait(() -> du.setValueAt(null, odometer, 1));
        click("btnLoadConfigFromBike");
        await(() -> "1234.5 km".equals(value(du, "EBikeServiceTab.DU_DiagnosticTable.Data.ODOMETER")));

        // the first Nyon generation (BUI27x) shows its user defined assistance modes in the UDAM chart (mode 1 starts at Y1 0.4)
        openTabAndPlug("bui27x");
        await(() -> tab.getHmiTab().getUdamPanel()[0].isVisible()
                && tab.getHmiTab().getUdamPanel()[0].getChart().getXYPlot().getDataset().getSeriesCount() == 4);
        XYDataset udams = tab.getHmiTab().getUdamPanel()[0].getChart().getXYPlot().getDataset();
        assertEquals(4.0, udams.getYValue(0, 0), 1e-9);
        openTabAndPlug("default");
    }

    @Test
    @Order(2)
    void clearsTheErrorMemoryOfTheSelectedComponent() throws Exception {
        select(tab.getAbsTab());
        click("btnClearCode");
        await(() -> noErrors(tab.getAbsTab().getErrorCodeTable()));
    }

    @Test
    @Order(3)
    void clearsTheDuStatisticsAndResetsTheAbsSensorTest() throws Exception {
        select(tab.getDuTab());
        String turbo = (String) tab.getDuTab().getPnlStatisticsData().getValueAt(0, 0);
        click("btnClearStatistics");
        await(() -> !turbo.equals(tab.getDuTab().getPnlStatisticsData().getValueAt(0, 0)));
        assertTrue(((String) tab.getDuTab().getPnlStatisticsData().getValueAt(0, 0)).startsWith("0"));

        select(tab.getAbsTab());
        String front = value(tab.getAbsTab().getDiagnosisTable(), "EBikeServiceTab.ABS_DiagnosticTable.Data.WSS_TEST_FRONT");
        click("btnResetSensortest");
        await(() -> !front.equals(value(tab.getAbsTab().getDiagnosisTable(), "EBikeServiceTab.ABS_DiagnosticTable.Data.WSS_TEST_FRONT")));
    }

    @Test
    @Order(4)
    void writesTheServiceAndCustomerReportsAsPdf() throws Exception {
        String service = report("btnGenerateReportOEMService");
        assertTrue(service.contains("0x510A00") && service.contains("4HMI350230412001"), service);
        assertTrue(report("btnGenerateReportOEMCostumer").contains("WBK2023000417"));
    }

    @Test
    @Order(5)
    void disablesTheBatteryAfterConfirmation() throws Exception {
        select(tab.getBms1Tab());
        click("btnDisableBattery");
        await(() -> DIALOGS.messages.contains(BUNDLE.getString("EBikeServiceTab.imgbtnDisableBattery.feedbackDialogTitle")));
        assertEquals("TRUE", bench.comm.getBms1Com().readBatteryDeactivationState().toString());
    }

    @Test
    @Order(6)
    void writesTheServiceHistoryAndResetsTheNextServiceInterval() throws Exception {
        PnServiceConfiguration[] panel = new PnServiceConfiguration[1];
        SwingUtilities.invokeAndWait(() -> {
            panel[0] = new PnServiceConfiguration(bench.cfg, bench.comm);
            panel[0].onActivation(false);
            // the date read from the bike lies in the past: the user picks the next service date
            Dialogs.find(panel[0], DatePicker.class, null).setDate(LocalDate.of(2099, 1, 2));
        });
        click(panel[0], "btnConfigWriteServiceHistory");
        await(() -> DIALOGS.messages.contains(BUNDLE.getString("EBikeConfigurationTab.ServiceConfiguration.writeService.success")));
        assertTrue(bench.comm.getDuCom().readServiceIntervalDueData().toString().startsWith("2099"));
        click(panel[0], "btnConfigResetServiceInterval");
        await(() -> DIALOGS.messages.contains(BUNDLE.getString("EBikeConfigurationTab.ServiceConfiguration.resetServiceInterval.success")));
        ComplexResponse due = bench.comm.getDuCom().readServiceIntervalDueData();
        assertTrue(due.isPositive() && !due.toString().startsWith("2099"), due.toString());
    }

    @Test
    @Order(7)
    void readsHmiButtonsCyclicallyWhileTheHmiSubtabIsShown() throws Exception {
        select(tab.getHmiTab());
        JTable hmi = tab.getHmiTab().getDiagnosisTable();
        int row = row(hmi, "EBikeServiceTab.HMI_DiagnosticTable.Data.BUTTON_ONBOARD_POWER");
        SwingUtilities.invokeAndWait(() -> hmi.setValueAt(null, row, 1));
        await(() -> "pressed".equals(String.valueOf(hmi.getValueAt(row, 1))));

        select(tab.getAbsTab());
        JTable abs = tab.getAbsTab().getDiagnosisTable();
        int absRow = row(abs, "EBikeServiceTab.ABS_DiagnosticTable.Data.WSS_TEST_FRONT");
        SwingUtilities.invokeAndWait(() -> abs.setValueAt(null, absRow, 1));
        await(() -> abs.getValueAt(absRow, 1) != null);
    }

    @Test
    @Order(8)
    void asksForTheBatteryTypeOnTheBatteryTester() {
        SimulatedBikeBench bct = SimulatedBikeBench.with("bct");
        BatterySelectionChecker checker = new BatterySelectionChecker(bct.ecu, bct.comm,
                new ChooseBatteryTypeController(bct.comm, bct.ecu), bct.ecu.getBctEventHandler(), bct.cfg, ActionSynchronizer.getInstance());
        DIALOGS.press(BUNDLE.getString("BctCapacityMeasurementTab.ChooseBatteryTypePanel.btnBaba2.text"));
        assertTrue(checker.ensureBatteryIsSelected());
        DIALOGS.press(null);
    }

    @Test
    @Order(9)
    void writesTheIbdReportsWithADongleOfTheIbdLevel() throws Exception {
        // another user level resets the GUI (EBikeMain.prepareUserLevelChange): a new tab
        System.setProperty("standin.dongle.userlevel", "IBD");
        bench.rights.onDongleStateChanged(new DongleStateChangedEvent(true, true));
        try {
            openTabAndPlug("default");
            assertTrue(report("btnGenerateReportIBDDealer").contains("4HMI350230412001"));
            assertTrue(report("btnGenerateReportIBDCostumer").contains("WBK2023000417"));
        } finally {
            System.setProperty("standin.dongle.userlevel", "OEM");
            bench.rights.onDongleStateChanged(new DongleStateChangedEvent(true, true));
        }
    }

    @Test
    @Order(10)
    void writesTheBatteryOnlyCustomerReportInBctMode() throws Exception {
        // as EBikeApplication.initGuiManager: the GUI mode follows the connected hardware (BCT tab set)
        bench.cfg.addListener(GuiManagerImpl.getInstance());
        // the battery subtab asks for the battery type (ChooseBatteryTypeDialog) before it reads the battery
        DIALOGS.press(BUNDLE.getString("BctCapacityMeasurementTab.ChooseBatteryTypePanel.btnBaba2.text"));
        try {
            openTabAndPlug("bct");
            select(tab.getBms1Tab());
            await(() -> !tab.getBms1Tab().isDiagnosisTableEmpty());
            // not the bike's customer report of writesTheServiceAndCustomerReportsAsPdf (same file)
            new File(dir, "btnGenerateReportOEMCostumer.pdf").delete();
            String report = report("btnGenerateReportOEMCostumer");
            assertTrue(report.contains("BBP29122110301"), report);
            // no e-bike table, no bike data
            assertFalse(report.contains(BUNDLE.getString("EBikeReport.eBike.bikeid")) || report.contains("WBK2023000417"), report);
        } finally {
            DIALOGS.press(null);
        }
    }

    @Test
    @Order(11)
    void leavesNoProgressDialogWhenTheBikeIsUnpluggedWhileTheFileChooserIsOpen() throws Exception {
        openTabAndPlug("default");
        AbstractButton button = Dialogs.find(tab, AbstractButton.class, "btnGenerateReportOEMService");
        await(button::isEnabled);
        // the user keeps the file chooser open; meanwhile the bike is unplugged and the report ends with its message
        DIALOGS.saveAs(null);
        AtomicBoolean returned = new AtomicBoolean();
        SwingUtilities.invokeLater(() -> {
            button.doClick();
            returned.set(true);
        });
        await(() -> Arrays.stream(Window.getWindows()).anyMatch(w -> w.isShowing() && Dialogs.find(w, JFileChooser.class, null) != null));
        bench.unplug();
        await(() -> DIALOGS.messages.contains(BUNDLE.getString("EBikeReport.generatingProblem") + "\n" + BUNDLE.getString("EBikeReport.checkUsbTryAgain")));
        File pdf = new File(dir, "unplugged.pdf");
        DIALOGS.saveAs(pdf);
        // the click returns once the chooser is closed, unless a modal progress dialog stays open
        await(returned::get);
        assertFalse(pdf.exists());
    }

    @Test
    @Order(12)
    void showsOneEnergyChartInTheDuStatistics() throws Exception {
        // the statistics panel is built empty and then gets the energy values read from the drive unit
        openTabAndPlug("default");
        Component[] children = tab.getDuTab().getPnlStatisticsData().getComponents();
        assertEquals(1, Arrays.stream(children).filter(c -> "pnlChart".equals(c.getName())).count());
    }

    private static boolean noErrors(JTable dtcs) {
        return dtcs.getRowCount() == 1 && BUNDLE.getString("EBikeServiceTab.ErrorCodeTable.NO_ERROR").equals(dtcs.getValueAt(0, 1));
    }

    private static String value(JTable table, String captionKey) {
        int row = row(table, captionKey);
        return row < 0 || table.getValueAt(row, 1) == null ? "" : table.getValueAt(row, 1).toString();
    }

    private static int row(JTable table, String captionKey) {
        for (int i = 0; i < table.getRowCount(); i++) {
            if (BUNDLE.getString(captionKey).equals(table.getValueAt(i, 0))) {
                return i;
            }
        }
        return -1;
    }

    private static void select(Component subtab) throws Exception {
        SwingUtilities.invokeAndWait(() -> subtabs.setSelectedComponent(subtab));
    }

    private static void click(String name) throws Exception {
        click(tab, name);
    }

    private static void click(Container container, String name) throws Exception {
        AbstractButton button = Dialogs.find(container, AbstractButton.class, name);
        await(button::isEnabled);
        SwingUtilities.invokeAndWait(button::doClick);
    }

    /** Clicks a report button, saves the report through the file chooser and returns the PDF's text. */
    private static String report(String button) throws Exception {
        File pdf = new File(dir, button + ".pdf");
        DIALOGS.saveAs(pdf);
        click(button);
        await(pdf::exists);
        try (PDDocument document = PDDocument.load(pdf)) {
            return new PDFTextStripper().getText(document);
        }
    }
}
