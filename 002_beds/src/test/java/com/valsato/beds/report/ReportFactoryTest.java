package com.valsato.beds.report;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.aspose.pdf.Document;
import com.valsato.beds.bct.report.impl.BctReportDto;
import com.valsato.beds.common.bct.BctError;
import com.valsato.beds.report.api.BctReportGenerator;
import com.valsato.beds.report.api.PdfReportGenerator;
import com.valsato.beds.report.api.ReportGenerator;
import com.valsato.beds.report.impl.BctReportGeneratorDataImpl;
import com.valsato.beds.report.impl.ServiceReportGeneratorDataImpl;
import com.valsato.beds.service.communication.impl.bct.BctBatteryData;
import com.valsato.beds.service.report.api.DiagnosticReportGenerator;
import com.valsato.beds.service.report.api.dto.JTableToDtoConverterImpl;
import com.valsato.beds.service.report.impl.ServiceReportDto;
import com.valsato.beds.service.report.impl.StandardErrorCodeFilterImpl;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.ebike.common.configuration.ComplexResponse;
import com.valsato.ebike.common.configuration.ComponentType;
import com.valsato.ebike.common.configuration.Constants.EcuMode;
import com.valsato.ebike.common.configuration.EcuIdentification;
import com.valsato.ebike.common.configuration.impl.BikeIdentificationImpl;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.LocalDate;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;
import javax.swing.JTable;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.data.general.DefaultPieDataset;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each report job builds its PDF through {@link ReportFactory#builder()} with data set up as the diagnostic tab and the
 * BCT panel set it up, then reads the text back.
 */
@Timeout(120)
class ReportFactoryTest {

    private static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();

    @TempDir
    File dir;

    @Test
    void serviceAndCustomerReportOfBikeAndBatteryOnlyReport() throws Exception {
        for (ReportType type : new ReportType[] {ReportType.SERVICE, ReportType.CUSTOMER, ReportType.CUSTOMER_BMS_ONLY}) {
            PdfReportGenerator generator = ReportFactory.builder().pdfReportGenerator().createDocument(type)
                    .writeGeneralTable().writeComponentTable().writeErrorTable().writeStatisticsTable();
            if (type != ReportType.CUSTOMER_BMS_ONLY) {
                generator.writeEBikeTable().writeSettingsTable().writeEnergyUsedTable().writeUdamChartTable();
            }
            generator.writeServiceProtocolList().writeServiceTable();

            String text = generate(generator, serviceData(type), type.name());

            assertTrue(text.contains(type == ReportType.SERVICE ? "C-99" : "Workshop Lane 7"), type + ": customer data");
            assertTrue(text.contains("4711-0815"), type + ": battery serial number");
            assertTrue(text.contains("523") && text.contains("Battery cell voltage too low"), type + ": battery error");
            // two drive unit codes pass StandardErrorCodeFilterImpl; the battery-only report has none
            assertTrue(type == ReportType.CUSTOMER_BMS_ONLY ^ text.contains("Torque sensor fault"), type + ": drive unit errors");
            assertFalse(text.contains("PdfReportGeneratorImpl."), type + ": statistics captions are texts, not keys");
        }
    }

    @Test
    void diagnosticReportWithComponentTables() throws Exception {
        DiagnosticReportGenerator generator = ReportFactory.builder().diagnosticReportGenerator()
                .createDocument(ReportType.SERVICE).addTitle()
                .addHmiComponent(EcuMode.APP, "Display").addDuComponent(EcuMode.APP, "Drive unit")
                .addBmsComponent(EcuMode.APP, "PowerTube").writeServiceTable();

        String text = generate(generator, serviceData(ReportType.SERVICE), "diagnostic");

        assertTrue(text.contains("Drive unit") && text.contains("PowerTube"), "component titles");
        assertTrue(text.contains("4711-0815") && text.contains("1.4.2.0"), "diagnosis values");
        assertTrue(text.contains("Torque sensor fault"), "error code description");
        assertFalse(text.contains("#$TAB"), "the tab marker is laid out as a tab");
    }

    @Test
    void batteryCapacityTestReport() throws Exception {
        BctBatteryData battery = new BctBatteryData();
        battery.setComponentType("COMP_BBP290");
        battery.setPartNumber("0275007545");
        battery.setSerialNumber("4711081542");
        battery.setSoftwareVersion("3.1.0.0");
        battery.setHardwareVersion("1.0.0.0");
        battery.setNumberOfFullChargeCycles("42");
        battery.setNominalEnergy("625");
        battery.setMeasuredEnergy("587");
        battery.setErrorCodes(List.of("0x000000"));
        EcuIdentification tester = new EcuIdentification();
        tester.setMode(EcuMode.APP);
        tester.setPartNumber(new ComplexResponse("0275007900"));
        tester.setSerialNumber(new ComplexResponse("4433221100"));
        tester.setHwVersion(new ComplexResponse("2.0.0.0"));
        tester.setSwVersion(new ComplexResponse("1.9.0.0"));

        BctReportDto dto = new BctReportDto(new JTableToDtoConverterImpl());
        general(dto, true);
        dto.setBctBatteryData(battery).setBctIdentification(tester).setBctError(BctError.EMON_NO_FAULT)
                .setMeasuredBatteryEnergy("").setPurchaseDate(LocalDate.of(2023, 5, 2)).setCommercialUse(false)
                .setEvaluationText("Capacity within warranty limits");
        BctReportGeneratorDataImpl data = new BctReportGeneratorDataImpl();
        ReportFactory.setBctValuesFromDto(data, dto);
        BctReportGenerator generator = ReportFactory.builder().bctReportGenerator().createDocument(ReportType.SERVICE)
                .writeGeneralTable().writeMeasuringResultTable().writeAccuComponentTable()
                .writeTestDeviceComponentTable().writeEvaluationTable();

        String text = generate(generator, data, "bct");

        assertTrue(text.contains("625 Wh") && text.contains("587 Wh"), "nominal and measured energy");
        assertTrue(text.contains("0275007545") && text.contains("4433221100"), "battery and tester part/serial numbers");
        assertTrue(text.contains("Capacity within warranty limits"), "evaluation");
        assertFalse(text.matches("(?s).*(COMPONENT_TYPE|PurchaseDate|RDC\\.Dialogs).*"), "captions are texts, not keys");
    }

    @Test
    void failedSaveReachesTheCaller() throws Exception {
        PdfReportGenerator generator = ReportFactory.builder().pdfReportGenerator().createDocument(ReportType.CUSTOMER)
                .writeGeneralTable();
        generator.generateAndSave(serviceData(ReportType.CUSTOMER), new File(dir, "no-such-folder/report.pdf"));

        assertThrows(RuntimeException.class, generator::waitForComplete);
    }

    @Test
    void warmUpGoesOnWithTheLicenceRefused() {
        assertDoesNotThrow(ReportFactory::init);
        assertSame(ReportFactory.builder(), ReportFactory.builder());
        assertFalse(Document.isLicensed());
    }

    // ---- helpers

    @SuppressWarnings({"rawtypes", "unchecked"})
    private String generate(ReportGenerator generator, Object data, String name) throws IOException {
        File file = new File(dir, name + ".pdf");
        generator.generateAndSave((com.valsato.beds.report.api.ReportGeneratorData) data, file);
        generator.waitForComplete();
        try (PDDocument pdf = PDDocument.load(file)) {
            return new PDFTextStripper().getText(pdf);
        }
    }

    /** The steps of PdfServiceReportControllerDelegatorData.setUpReportDto, with tables as the diagnostic tab fills them. */
    private ServiceReportGeneratorDataImpl serviceData(ReportType type) throws IOException {
        // the battery-only report is made in BCT mode: the battery sits on the tester, no bike around it
        BikeIdentificationImpl bike = new BikeIdentificationImpl();
        EcuIdentification[] parts = type == ReportType.CUSTOMER_BMS_ONLY
                ? new EcuIdentification[] {bike.getBctIdentification()}
                : new EcuIdentification[] {bike.getHmiIdentification(), bike.getDuIdentification()};
        parts[0].setMode(EcuMode.APP);
        parts[0].setComponentType(parts.length == 1 ? ComponentType.COMP_BCT100 : ComponentType.COMP_BUI275);
        if (parts.length == 2) {
            parts[1].setMode(EcuMode.APP);
            parts[1].setComponentType(ComponentType.COMP_BDU450);
        }
        bike.getBms1Identification().setMode(EcuMode.APP);
        bike.getBms1Identification().setComponentType(ComponentType.COMP_BBP290);

        ServiceReportDto dto = new ServiceReportDto(new JTableToDtoConverterImpl());
        general(dto, type != ReportType.SERVICE);
        dto.setErrorCodeFilter(new StandardErrorCodeFilterImpl());
        dto.setBikeIdentification(bike);
        JTable battery = table(BUNDLE.getString("PART_NUMBER"), "0275007545", BUNDLE.getString("SERIAL_NUMBER"), "4711-0815");
        JTable batteryErrors = table("0x523001", "Battery cell voltage too low");
        JTable empty = table();
        if (type == ReportType.CUSTOMER_BMS_ONLY) {
            dto.addBMSDiagnosis(battery).addBMSErrorCode(batteryErrors);
        } else {
            dto.setUnitDistance("km").setUdamChart(pie("Eco", "Turbo")).setPieChartAssistModes(pie("Tour", "eMTB"));
            JTable du = table(BUNDLE.getString("PART_NUMBER"), "0275007300",
                    BUNDLE.getString("DiagnosticTable.Data.SOFTWARE_VERSION"), "1.4.2.0");
            dto.addDUDiagnosis(du).addHMIDiagnosis(empty).addBMSDiagnosis(battery).addBCTDiagnosis(empty)
                    .addBCSDiagnosis(empty).addBBP2Diagnosis(empty).addAbsDiagnosis(empty).addEshift(empty)
                    .addDUErrorCode(table("0x410001", "Torque sensor fault", "0x501002", "Speed sensor signal missing"))
                    .addHMIErrorCode(empty).addBMSErrorCode(batteryErrors).addBBP2ErrorCode(empty)
                    .addBCTErrorCode(empty).addBCSErrorCode(empty).addAbsErrorCode(empty);
        }
        dto.setServiceIntervalDueDate(new String[] {"", ""});
        dto.setNominalEnergyValues(List.of("625"));
        dto.setEmbtFlag(false);
        dto.setVisibilityServiceConfiguration(true);
        dto.setServiceIntervallData(List.of());

        ServiceReportGeneratorDataImpl data = new ServiceReportGeneratorDataImpl();
        ReportFactory.setGeneralValuesFromDto(data, dto);
        ReportFactory.setServiceGeneralValuesFromDto(data, dto);
        ReportFactory.setBikeIdentificationFromDto(data, dto);
        ReportFactory.setTableValuesFromDto(data, dto);
        ReportFactory.setServiceIntervalDueDateFromDto(data, dto);
        ReportFactory.setNominalEnergyFromDto(data, dto);
        ReportFactory.setEmbtFlagFromDto(data, dto);
        ReportFactory.setVisibilityServiceConfigurationFromDto(data, dto);
        ReportFactory.setServiceIntervallDataFromDto(data, dto);
        return data;
    }

    /** General values as the settings give them (contact data only with the customer's); the data path holds the customer logo. */
    private void general(AbstractReportDto<?> dto, boolean contact) throws IOException {
        ImageIO.write(new BufferedImage(120, 40, BufferedImage.TYPE_INT_RGB), "png", new File(dir, "Logo_Customer.png"));
        dto.setLocale(Locale.ENGLISH);
        dto.setDisplayVersion("5.2.0");
        dto.setDataPath(dir.getAbsolutePath());
        dto.setCustomerNumber("C-99");
        if (contact) {
            dto.setCompanyName("Bike Workshop Ltd");
            dto.setCustomerAddress("Workshop Lane 7");
            dto.setCustomerPhoneNumber("0123 456");
            dto.setCustomerEmail("shop@example.org");
            dto.setCustomerWebSite("www.example.org");
        }
    }

    /** A two-column key/value table (keys and values alternate in the arguments). */
    private static JTable table(String... keysAndValues) {
        Object[][] rows = new Object[keysAndValues.length / 2][];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = new Object[] {keysAndValues[2 * i], keysAndValues[2 * i + 1]};
        }
        return new JTable(rows, new Object[] {"key", "value"});
    }

    private static JFreeChart pie(String... modes) {
        DefaultPieDataset<String> dataset = new DefaultPieDataset<>();
        for (int i = 0; i < modes.length; i++) {
            dataset.setValue(modes[i], 10 + i);
        }
        return ChartFactory.createPieChart("", dataset);
    }
}
