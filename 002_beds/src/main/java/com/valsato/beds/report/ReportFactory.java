/*
 * Creates one shared ReportBuilder on first use and copies report DTO values onto generator data
 * objects. The first call to builder() runs init, which loads the PDF library licence. init then
 * creates the builder with a single named worker thread, a font provider and an image loader.
 * Last, it clears the library's static instances, font registry, thread locals and temp files. The
 * static copy methods move values field by field from a DTO to a generator, and
 * setBctValuesFromDto runs the general copy before the battery-test fields.
 */
package com.valsato.beds.report;

import com.aspose.pdf.Document;
import com.aspose.pdf.License;
import com.aspose.pdf.MemoryCleaner;
import com.valsato.beds.bct.report.impl.BctReportDto;
import com.valsato.beds.report.api.BctReportGeneratorData;
import com.valsato.beds.report.api.ReportBuilder;
import com.valsato.beds.report.api.ReportGeneratorData;
import com.valsato.beds.report.api.ServiceReportGeneratorData;
import com.valsato.beds.report.impl.AbstractReportGeneratorImpl;
import com.valsato.beds.report.impl.FontProvider;
import com.valsato.beds.report.impl.ImageLoader;
import com.valsato.beds.report.impl.ReportBuilderImpl;
import com.valsato.beds.service.report.impl.ServiceReportDto;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.ebike.common.configuration.ProductLine;

import java.util.concurrent.Executors;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.concurrent.BasicThreadFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Report factory: creates and prepares the {@link ReportBuilder}.
 */
public final class ReportFactory {

    private static final Logger LOGGER = LoggerFactory.getLogger(ReportFactory.class);

    private static final String ASPOSE_LICENSE_PDF_LIC = "license/Aspose.Pdf.lic";

    /**
     * Stays null until builder() or init is first called, then is reused for every report.
     */
    private static ReportBuilder builder;

    private ReportFactory() {
        // Throwing here also blocks reflective instantiation; the class offers only static
        // members.
        throw new IllegalAccessError("ReportFactory");
    }

    /**
     * Report builder getter.
     *
     * @return the builder instance
     */
    public static ReportBuilder builder() {
        // This unsynchronized check avoids taking the lock once the builder exists. init repeats
        // the check under its lock, so two callers racing past this point still create a single
        // builder.
        if (builder == null) {
            init();
        }
        return builder;
    }

    /**
     * Report builder initializer. It ensures that Aspose license is set and provide right initialization parameters.
     */
    public static synchronized void init() {
        if (builder == null) {
            // The licence is applied before the builder exists. If loading fails, only a warning
            // is logged and the builder is still created.
            checkLicense();
            builder = new ReportBuilderImpl(
                    Executors.newSingleThreadExecutor(new BasicThreadFactory.Builder().namingPattern("ReportBuildThread").build()),
                    FontProvider::getInstance,
                    new ImageLoader());
            // Runs once right after the builder is built. cleanUp is public, so it can also be
            // called again later.
            cleanUp();
        }
    }

    /**
     * Setting Aspose license. The license text file is located at resources.
     *
     */
    private static void checkLicense() {
        LOGGER.trace("Loading license...");
        try {
            final License license = new License();
            // The relative path resolves against the package of AbstractReportGeneratorImpl, so
            // the licence file must sit under license/ next to that class in the resources.
            license.setLicense(AbstractReportGeneratorImpl.class.getResourceAsStream(ASPOSE_LICENSE_PDF_LIC));
        } catch (final Exception e) {
            LOGGER.warn("Failed to load report generator license", e);
            // Returning here skips the isLicensed check, so a failed load produces only this one
            // warning.
            return;
        }
        LOGGER.trace("Checking license...");
        // Loading can finish without the library accepting the licence, so the state is checked
        // separately. An unlicensed state is only logged.
        if (!Document.isLicensed()) {
            LOGGER.warn("License is not Set!");
        }
    }

    /**
     * Cleanup of static report builder assets.
     */
    public static void cleanUp() {
        LOGGER.trace("Report generator: cleanup static instances...");
        // The four cleanup calls run in sequence with no exception handling. An exception from one
        // call skips the ones after it.
        MemoryCleaner.clearStaticInstances();
        LOGGER.trace("Report generator: cleanup font registry...");
        MemoryCleaner.clearFontRegistry();
        LOGGER.trace("Report generator: cleanup current thread locals...");
        MemoryCleaner.clearCurrentThreadLocals();
        LOGGER.trace("Report generator: cleanup all temp files...");
        MemoryCleaner.clearAllTempFiles();
    }

    public static void setGeneralValuesFromDto(ReportGeneratorData generator, AbstractReportDto dto) {
        // A default bundle is created on every call, even when the DTO supplies its own. It is
        // used only when the DTO bundle is null.
        final Utf8ResourceBundleFormatted resourceBundle = ResourceBundleFactory.newDefaultResourceBundle();

        if (dto.getBundle() == null)
            generator.setBundle(resourceBundle);
        else
            generator.setBundle(dto.getBundle());

        generator.setLocale(dto.getLocale());
        // A null version becomes an empty string. The locale, data path and customer fields are
        // passed through unchanged, nulls included.
        generator.setDisplayVersion(dto.getDisplayVersion() == null ? "" : dto.getDisplayVersion());
        generator.setDataPath(dto.getDataPath());

        generator.setCompanyName(dto.getCompanyName() );
        generator.setCustomerAddress(dto.getCustomerAddress());
        generator.setCustomerPhoneNumber(dto.getCustomerPhoneNumber());
        generator.setCustomerEmail(dto.getCustomerEmail());
        generator.setCustomerWebSite(dto.getCustomerWebSite());
        generator.setCustomerNumber( dto.getCustomerNumber());
    }

    public static void setServiceGeneralValuesFromDto(ServiceReportGeneratorData generator, ServiceReportDto dto) {
        // Copies the error-code filter, distance unit and chart data. Every other group of service
        // fields has its own setter below.
        generator.setErrorCodeFilter(dto.getErrorCodeFilter());
        generator.setUnitDistance(dto.getUnitDistance());

        generator.setUdamChart(dto.getUdamChart());

        generator.setPieChartAssistModes(dto.getPieChartAssistModes());
    }

    public static void setBikeIdentificationFromDto(ServiceReportGeneratorData generator, ServiceReportDto dto) {
        // getBikeIdentification must not return null; it is dereferenced again in the next
        // condition.
        generator.setBikeIdentification(dto.getBikeIdentification());

        // unknown product line with a connected BMS1: fall back to Performance Line for the example pictures
        if (dto.getBikeIdentification().getProductLine() == ProductLine.NONE && dto.getBikeIdentification().isBms1Connected()) {
            // For example, product line NONE with a BMS1 connected yields PERFORMANCE. NONE
            // without a BMS1, or any other line, is passed through unchanged.
            generator.setProductLine(ProductLine.PERFORMANCE);
            LOGGER.info("Could not read Productline for reports. " +
                            "Using the default value Performance Line for example pictures");
        } else {
            generator.setProductLine(dto.getBikeIdentification().getProductLine());
        }
    }

    public static void setTableValuesFromDto(ServiceReportGeneratorData generator, ServiceReportDto dto) {
        // Copies one diagnosis table per component, eShift included. The error-code block below
        // has no eShift entry.
        generator.setTblDUDiagnosis(dto.getTblDUDiagnosis());
        generator.setTblHMIDiagnosis(dto.getTblHMIDiagnosis());
        generator.setTblBMSDiagnosis(dto.getTblBMSDiagnosis());
        generator.setTblBCTDiagnosis(dto.getTblBCTDiagnosis());
        generator.setTblBCSDiagnosis(dto.getTblBCSDiagnosis());
        generator.setTblBBP2Diagnosis(dto.getTblBBP2Diagnosis());
        generator.setTblAbsDiagnosis(dto.getTblAbsDiagnosis());
        generator.seteShiftTable(dto.getTblEshift());

        generator.setTblDUErrorCode(dto.getTblDUErrorCode());
        generator.setTblHMIErrorCode(dto.getTblHMIErrorCode());
        generator.setTblBMSErrorCode(dto.getTblBMSErrorCode());
        generator.setTblBBP2ErrorCode(dto.getTblBBP2ErrorCode());
        generator.setTblBCTErrorCode(dto.getTblBCTErrorCode());
        generator.setTblBCSErrorCode(dto.getTblBCSErrorCode());
        generator.setTblAbsErrorCode(dto.getTblAbsErrorCode());
    }

    public static void setServiceIntervalDueDateFromDto(ServiceReportGeneratorData generator, ServiceReportDto dto) {
        generator.setServiceIntervalDueDate(dto.getServiceIntervalDueDate());
    }

    public static void setNominalEnergyFromDto(ServiceReportGeneratorData generator, ServiceReportDto dto) {
        generator.setNominalEnergyValues(dto.getNominalEnergyValues());
    }

    public static void setEmbtFlagFromDto(ServiceReportGeneratorData generator, ServiceReportDto dto) {
        generator.setEmbtFlag(dto.isEmbtFlag());
    }

    public static void setVisibilityServiceConfigurationFromDto(ServiceReportGeneratorData generator, ServiceReportDto dto) {
        generator.setConfTableVisible(dto.getServiceConfTableVisible());
    }

    public static void setServiceIntervallDataFromDto(ServiceReportGeneratorData generator, ServiceReportDto dto) {
        generator.setServiceHistoryData(dto.getServiceIntervallData());
    }

    public static void setBctValuesFromDto(BctReportGeneratorData generator, BctReportDto dto) {
        // general values first
        ReportFactory.setGeneralValuesFromDto(generator, dto);

        // The general values are copied first, so these battery-test fields are set on a generator
        // that already has its bundle, locale and customer data.
        generator.setBctIndentification(dto.getBctIdentification());
        generator.setBatteryData(dto.getBctBatteryData());
        generator.setBctError(dto.getBctError());
        // stripToNull turns null, empty or blank input into null and trims everything else;
        // firstNonNull then substitutes an empty string. For example, " 12.3 " becomes "12.3" and
        // "   " becomes "".
        generator.setMeasuredBatteryEnergy(ObjectUtils.firstNonNull(StringUtils.stripToNull(dto.getMeasuredBatteryEnergy()), ""));
        // The product line is fixed to ACTIVE for these reports, whatever the DTO holds.
        generator.setProductLine(ProductLine.ACTIVE);
        generator.setPurchaseDate(dto.getPurchaseDate());
        generator.setCommercialUse(dto.getCommercialUse());
        generator.setEvaluationText(dto.getEvaluationText());
    }
}
