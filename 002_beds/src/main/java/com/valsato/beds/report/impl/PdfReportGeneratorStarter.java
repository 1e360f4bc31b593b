/*
 * Queues, in call order, the part generators of a PDF report and saves through a
 * PdfReportGeneratorImpl built for a chosen report type. createDocument has to come first. It
 * creates the implementation from a newly supplied FontProvider, the image loader and the type,
 * and it queues the document part. Each write method then appends a part generator to the
 * inherited partGeneratorList and returns this for chaining. The part comes from that
 * implementation, or for the general table is a GeneralTableGenerator wrapping it.
 */
package com.valsato.beds.report.impl;

import com.valsato.beds.report.ReportType;
import com.valsato.beds.report.api.PdfReportGenerator;
import com.valsato.beds.report.api.ServiceReportGeneratorData;
import com.valsato.beds.report.impl.part.GeneralTableGenerator;
import com.valsato.beds.service.report.impl.PdfDocumentGenerator;
import com.valsato.beds.service.report.impl.PdfReportGeneratorImpl;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.function.Supplier;

/**
 * Pdf Report Generator Starter
 *
 */
public class PdfReportGeneratorStarter extends BaseReportGeneratorStarter<PdfReportGenerator, ServiceReportGeneratorData>
        implements PdfReportGenerator {

    /**
     * Null before createDocument; write methods called earlier throw NullPointerException.
     */
    private PdfReportGeneratorImpl generator;

    public PdfReportGeneratorStarter(Supplier<FontProvider> fontProvider,
                                     ImageLoader imageLoader,
                                     ExecutorService service) {
        super(fontProvider, imageLoader, service);
    }

    @Override
    public PdfReportGenerator writeGeneralTable() {
        // Unlike the other write methods, this builds the part here by passing the implementation
        // itself to GeneralTableGenerator.
        partGeneratorList.add(new GeneralTableGenerator(generator));
        return this;
    }

    @Override
    public PdfReportGenerator writeComponentTable() {
        partGeneratorList.add(generator.componentTableGenerator());
        return this;
    }

    @Override
    public PdfReportGenerator writeStatisticsTable() {
        partGeneratorList.add(generator.statisticsTableGenerator());
        return this;
    }

    @Override
    public PdfReportGenerator writeSettingsTable() {
        partGeneratorList.add(generator.settingsTableGenerator());
        return this;
    }

    @Override
    public PdfReportGenerator writeUdamChartTable() {
        partGeneratorList.add(generator.udamChartTableGenerator());
        return this;
    }

    @Override
    public PdfReportGenerator writeEnergyUsedTable() {
        partGeneratorList.add(generator.energyUsedTableGenerator());
        return this;
    }

    @Override
    public PdfReportGenerator writeErrorTable() {
        partGeneratorList.add(generator.errorTableGenerator());
        return this;
    }

    @Override
    public PdfReportGenerator writeServiceProtocolList() {
        partGeneratorList.add(generator.serviceProtocolListGenerator());
        return this;
    }

    @Override
    public PdfReportGenerator writeEBikeTable() {
        partGeneratorList.add(generator.eBikeTableGenerator());
        return this;
    }

    @Override
    public PdfReportGenerator writeServiceTable() {
        partGeneratorList.add(generator.serviceTableGenerator());
        return this;
    }

    @Override
    public PdfReportGenerator writeServiceIntervalTable() {
        // The implementation method used here is serviceIntervalTable, without the Generator
        // suffix the others carry.
        partGeneratorList.add(generator.serviceIntervalTable());
        return this;
    }

    @Override
    public PdfReportGenerator createDocument(ReportType reportType) {
        // reportType reaches the implementation; the warm-up in ReportBuilderImpl builds the same
        // class with ReportType.SERVICE.
        generator = new PdfReportGeneratorImpl(this.fontProvider.get(), this.imageLoader, reportType);
        partGeneratorList.add(new PdfDocumentGenerator(generator));
        return this;
    }

    @Override
    protected void saveReport(File targetReportFile) {
        // Saves whatever the latest createDocument call built.
        generator.save(targetReportFile);
    }

    @Override
    public PdfReportGenerator writeAbsStatisticTable() {
        // Appended like the other tables; only the chain's call order decides its place in the
        // list.
        partGeneratorList.add(generator.absStatisticTableGenerator());
        return this;
    }
}
