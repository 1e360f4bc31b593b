package com.valsato.beds.gui.panels.bct;

import static com.valsato.beds.gui.panels.bct.BctTabBench.find;
import static com.valsato.beds.gui.panels.bct.BctTabBench.labelText;
import static com.valsato.beds.gui.panels.bct.BctTabBench.onEdt;
import static com.valsato.beds.service.configuration.SimulatedBikeBench.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsato.beds.gui.customcomponents.ButtonPanel;
import com.valsato.beds.gui.panels.bct.bcs.configuration.BctConfigurationTab;
import com.valsato.beds.gui.panels.bct.measurefinished.MeasurementFinishedPanel;
import com.valsato.beds.gui.panels.bct.measurefinished.warranty.BctMeasurementResultSaveDialog;
import com.valsato.beds.gui.panels.bct.measurefinished.warranty.WarrantyCase;
import com.valsato.beds.gui.panels.bct.measurefinished.warranty.WarrantyPanelController;
import com.valsato.beds.gui.panels.bct.measurefinished.warranty.WarrantyRulesTest;
import com.valsato.beds.gui.panels.bct.measureinprogress.StopMeasurementButtonPanel;
import com.valsato.beds.gui.panels.bct.startmeasure.StartMeasurementPanel;
import com.valsato.beds.gui.panels.bct.tab.BctMeasurementTabPanel;
import com.valsato.beds.gui.panels.bct.tab.controller.BctMeasurementTabController;
import com.valsato.beds.settings.SettingsProxy;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.ebike.flash.FlashProgressDialog;
import com.valsato.stubs.updateserver.UpdateServerStandIn;

import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.table.TableModel;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The jobs of the BCT and BCS tabs in the program's main window over the simulated tester, charger and
 * battery, one after another as a workshop runs them.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class BctTabsTest {

    private static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();
    /** The drive unit parameters every reply container of the update server stand-in starts with. */
    private static final String DU_PARAMETER = "du-parameter = 1.0.0.0,PERFORMANCE_LINE,PEDELEC,Sample bike,2024,Sample maker,du_param.bin";
    private static BctTabBench bench;
    private static JTabbedPane pane;
    private static BctMeasurementTabPanel tab;
    private static StartMeasurementPanel start;

    @BeforeAll
    static void wire() throws Exception {
        warrantyFileError().set(false);
        bench = BctTabBench.get();
        pane = bench.tabs.getEBikeMainTabbed().getTabbedPane();
        tab = bench.tabs.getBctMeasurementTab();
        start = tab.getStartMeasurementPanel();
        // behind the warranty file check: conditions made by the test
        WarrantyRulesTest.installTestConditions(warranty());
        bench.plug("bct");
    }

    @Test
    @Order(1)
    void bctTabSetOpensAndBatteryTypeIsChosenAndChosenAgain() {
        await(() -> pane.getSelectedComponent() == bench.tabs.getBctConfigTab() && pane.indexOfComponent(tab) >= 0);
        assertTrue(pane.isEnabledAt(pane.indexOfComponent(tab)));
        onEdt(() -> pane.setSelectedComponent(tab));

        await(tab.getChooseBatteryTypePanel()::isVisible);
        click(find(tab.getChooseBatteryTypePanel(), JButton.class, "btnChooseBatteryClassic"));
        await(() -> start.isVisible() && BUNDLE.getString("CapacityTestTab.bctBatteryType.ClassicPlus").equals(labelText(start, "lblBatteryType")));

        onEdt(() -> find(start, ButtonPanel.class, "pnlMeasurementStartButtonBattTypeSelection").onClickComponentWsdl());
        await(tab.getChooseBatteryTypePanel()::isVisible);
        click(find(tab.getChooseBatteryTypePanel(), JButton.class, "btnChooseBatteryActive"));
        await(() -> start.isVisible() && BUNDLE.getString("CapacityTestTab.bctBatteryType.Victor").equals(labelText(start, "lblBatteryType")));
    }

    @Test
    @Order(2)
    void startMeasurementShowsProgressAndStopsOnlyAfterConfirmation() {
        JButton startButton = find(start, JButton.class, "btnStartMeasurement");
        await(startButton::isEnabled);
        click(startButton);
        await(tab.getMeasurementInProgressPanel()::isVisible);
        StopMeasurementButtonPanel stop = tab.getMeasurementInProgressPanel().getStopMeasurementButtonPanel();
        await(() -> labelText(stop, "lblMeasurementStopRemainingTime").matches(".*\\d\\dh \\d\\dm"));

        bench.dialogs.answer(JOptionPane.NO_OPTION);
        onEdt(stop::onClickComponentWsdl);
        assertTrue(bench.dialogs.titles.contains(BUNDLE.getString("BCT.stopMeasurement.confirmationDialog.title")));
        assertTrue(tab.getMeasurementInProgressPanel().isVisible());
        bench.dialogs.answer(JOptionPane.YES_OPTION);
        onEdt(stop::onClickComponentWsdl);
        await(() -> !tab.getMeasurementInProgressPanel().isVisible());
    }

    @Test
    @Order(3)
    void bctErrorIsShownAndConfirmed() {
        // the stopped measurement ends in the tester's error state: dialog, confirmation, start panel again
        await(() -> bench.dialogs.titles.contains(BUNDLE.getString("CapacityTestTab.measurementError.title")));
        await(start::isVisible);
    }

    @Test
    @Order(4)
    void finishedMeasurementShowsResultsEvaluatesWarrantySavesReportAndStartsNewMeasurement() throws Exception {
        File folder = Files.createTempDirectory("bct-report").toFile();
        JButton startButton = find(start, JButton.class, "btnStartMeasurement");
        await(startButton::isEnabled);
        click(startButton);

        // the forced report save: folder, purchase date and commercial use
        await(() -> showing(BctMeasurementResultSaveDialog.class) != null);
        onEdt(() -> {
            BctMeasurementResultSaveDialog save = showing(BctMeasurementResultSaveDialog.class);
            find(save.getContentPane(), JTextField.class, "txtFile").setText(folder.getPath());
            save.getTextFieldDate().setDate(LocalDate.now().minusMonths(18));
            save.getCheckBoxCommercialUse().setSelected(true);
            find(save.getContentPane(), JButton.class, "btnOK").doClick();
        });
        MeasurementFinishedPanel finished = tab.getMeasurementFinishedPanel();
        await(finished::isVisible);
        TableModel table = finished.getController().getBctTableModel();
        assertEquals("320 Wh", rowValue(table, BUNDLE.getString("BctReport.BMS_DiagnosticTable.Data.CAPACITY_ACTUAL")));
        assertTrue(finished.getPrgActualValue().getString().startsWith("320 Wh (64"));
        // 64 % of the energy left: bought 18 months ago for commercial use (12 months) is out of warranty, private use not
        await(() -> warranty().getWarrantyCase() == WarrantyCase.ENERGY_BEYOND_RANGE_NO_WARRANTY_DATE_EXCEEDED);
        onEdt(warranty().getWarrantyPanel().getCheckBoxCommercialUse()::doClick);
        assertEquals(WarrantyCase.ENERGY_BEYOND_RANGE_WARRANTY, warranty().getWarrantyCase());

        await(() -> folder.list().length == 2);
        for (File report : folder.listFiles()) {
            try (PDDocument pdf = PDDocument.load(report)) {
                assertTrue(new PDFTextStripper().getText(pdf).contains("0275U50221103017"), report.getName());
            }
        }

        onEdt(() -> find(finished, ButtonPanel.class, "pnlMeasurementFinishedButtonBctBattTypeSelection").onClickComponentWsdl());
        await(start::isVisible);
    }

    @Test
    @Order(5)
    void dischargeForStockingStartsFinishesAndIsConfirmed() {
        JButton discharge = find(start, JButton.class, "btnStartDischargeBattery");
        await(discharge::isEnabled);
        click(discharge);
        await(tab.getMeasurementInProgressPanel()::isVisible);
        await(tab.getDischargeFinishedPanel()::isVisible);
        onEdt(() -> tab.getDischargeFinishedPanel().getBatterySelectionButton().onClickComponentWsdl());
        await(start::isVisible);
    }

    @Test
    @Order(6)
    void bctFirmwareIsFlashedFromTheUpdateServerAndTheIdentificationTableShowsIt() throws Exception {
        BctConfigurationTab config = bench.tabs.getBctConfigTab();
        assertEquals(BUNDLE.getString("BctReport.BCT_DiagnosticTable.Data.TITLE"), String.valueOf(config.getTable().getValueAt(0, 0)));
        assertEquals("BCT1000210315007", rowValue(config.getTable().getModel(), BUNDLE.getString("SERIAL_NUMBER")));
        assertEquals("2.3.0.0", rowValue(config.getTable().getModel(), BUNDLE.getString("EBikeHeader.bctSWVersion")));
        // no usable local container (setting bctFlashFile): the update server's
        SettingsProxy.getInstance().getGlobalSettings().setProperty("bctFlashFile", new File("missing.cff2").getAbsolutePath());
        UpdateServerStandIn server = updateServer(DU_PARAMETER, "COMP_BCT100.app = 2.4.0.0,BCT_SW_VARIANT_STANDARD,bct.bin");
        try {
            onEdt(() -> pane.setSelectedComponent(config));
            flash(config.getFlashButton());
            await(() -> "2.4.0.0".equals(rowValue(config.getTable().getModel(), BUNDLE.getString("EBikeHeader.bctSWVersion"))));
        } finally {
            server.stop();
        }
    }

    @Test
    @Order(7)
    void withoutWarrantyDataMeasurementIsDisabledAndReinstallMessageShows() throws Exception {
        try {
            WarrantyPanelController warranty = warranty();
            ((AtomicBoolean) field(warranty, "warrantyFileProcessingStarted")).set(false);
            ((AtomicBoolean) field(warranty, "preconditionWarrantyFileProcessingSucceeded")).set(false);
            onEdt(() -> pane.setSelectedComponent(tab));
            warranty.startWarrantyFileProcessing();
            await(() -> bench.dialogs.titles.contains(BUNDLE.getString("StartMeasurementPanel.Warranty.Error.title")));
            assertTrue(start.isVisible());
            await(() -> !find(start, JButton.class, "btnStartMeasurement").isEnabled()
                    && !find(start, JButton.class, "btnStartDischargeBattery").isEnabled());
        } finally {
            warrantyFileError().set(false);
        }
    }

    /** Starts the flash from the tab and closes the progress dialog when it is done. */
    private static void flash(JButton flashButton) {
        await(flashButton::isEnabled);
        click(flashButton);
        await(() -> showing(FlashProgressDialog.class) != null && find(showing(FlashProgressDialog.class).getContentPane(), JButton.class, "btnDone").isVisible());
        click(find(showing(FlashProgressDialog.class).getContentPane(), JButton.class, "btnDone"));
    }

    /** The update server stand-in offering the flashware (lines of its flashware.properties), eslos_url pointing at it. */
    private static UpdateServerStandIn updateServer(String... flashware) throws Exception {
        Path folder = Files.createDirectories(Files.createTempDirectory("updateserver").resolve("container"));
        Files.write(folder.resolve("flashware.properties"), Arrays.asList(flashware));
        for (String line : flashware) {
            Files.writeString(folder.resolve(line.substring(line.lastIndexOf(',') + 1)), line);
        }
        UpdateServerStandIn server = new UpdateServerStandIn(0, folder.getParent());
        SettingsProxy.getInstance().getGlobalSettings().setProperty("eslos_url", server.getBaseUrl());
        return server;
    }

    /** The showing window of the type, or null. */
    private static <T extends Window> T showing(Class<T> type) {
        return Arrays.stream(Window.getWindows()).filter(w -> type.isInstance(w) && w.isShowing()).map(type::cast).findFirst().orElse(null);
    }

    private static WarrantyPanelController warranty() {
        return tab.getMeasurementFinishedPanel().getController().getWarrantyPanelController();
    }

    private static AtomicBoolean warrantyFileError() throws ReflectiveOperationException {
        Field field = BctMeasurementTabController.class.getDeclaredField("warrantyFileError");
        field.setAccessible(true);
        return (AtomicBoolean) field.get(null);
    }

    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static void click(JButton button) {
        onEdt(button::doClick);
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
