/*
 * Collects, in call order, the part generators that make up a diagnostic report and lets a shared
 * DiagnosticReportGeneratorImpl save the file. createDocument must run first. It builds that
 * implementation from a newly supplied FontProvider and the image loader, and it queues the
 * document part. Every other add or write method asks the implementation for a part generator and
 * appends it to the inherited partGeneratorList. Each method returns this so calls can chain, and
 * saveReport writes through the same implementation.
 */
package com.valsato.beds.report.impl;

import com.valsato.beds.report.ReportType;
import com.valsato.beds.report.api.ServiceReportGeneratorData;
import com.valsato.beds.service.report.api.DiagnosticReportGenerator;
import com.valsato.beds.service.report.impl.DiagnosticDocumentGenerator;
import com.valsato.beds.service.report.impl.DiagnosticReportGeneratorImpl;
import com.valsato.ebike.common.configuration.Constants;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.function.Supplier;

/**
 * Diagnostic Report Generator Starter
 *
 */
public class DiagnosticReportGeneratorStarter extends BaseReportGeneratorStarter<DiagnosticReportGenerator, ServiceReportGeneratorData>
        implements DiagnosticReportGenerator {

    /**
     * Null until createDocument runs; every add, write and saveReport call dereferences it, so
     * calling any of them first throws NullPointerException.
     */
    private DiagnosticReportGeneratorImpl generator;

    /**
     * Passes the font supplier, image loader and executor to the base class unchanged; no
     * generator exists yet.
     */
    public DiagnosticReportGeneratorStarter(
            Supplier<FontProvider> fontProvider,
            ImageLoader imageLoader,
            ExecutorService service) {
        super(fontProvider, imageLoader, service);
    }

    @Override
    public DiagnosticReportGenerator addTitle() {
        partGeneratorList.add(generator.titleGenerator());
        return this;
    }

    @Override
    public DiagnosticReportGenerator addHmiComponent(Constants.EcuMode mode, String ecuName) {
        partGeneratorList.add(generator.getHmiComponentGenerator(mode, ecuName));
        return this;
    }

    @Override
    public DiagnosticReportGenerator addBctComponent(Constants.EcuMode mode, String ecuName) {
        partGeneratorList.add(generator.getBctComponentGenerator(mode, ecuName));
        return this;
    }

    @Override
    public DiagnosticReportGenerator addDuComponent(Constants.EcuMode mode, String ecuName) {
        partGeneratorList.add(generator.getDuComponentGenerator(mode, ecuName));
        return this;
    }

    @Override
    public DiagnosticReportGenerator addAbsComponent(Constants.EcuMode mode, String ecuName) {
        partGeneratorList.add(generator.getAbsComponentGenerator(mode, ecuName));
        return this;
    }

    @Override
    public DiagnosticReportGenerator addBcsComponent(Constants.EcuMode mode, String ecuName) {
        partGeneratorList.add(generator.getBcsComponentGenerator(mode, ecuName));
        return this;
    }

    @Override
    public DiagnosticReportGenerator addBmsComponent(Constants.EcuMode mode, String ecuName) {
        partGeneratorList.add(generator.getBmsComponentGenerator(mode, ecuName));
        return this;
    }

    @Override
    public DiagnosticReportGenerator addBbp2Component(Constants.EcuMode mode, String ecuName) {
        partGeneratorList.add(generator.getBbp2ComponentGenerator(mode, ecuName));
        return this;
    }

    @Override
    public DiagnosticReportGenerator addEshiftComponent(Constants.EcuMode mode, String ecuName) {
        partGeneratorList.add(generator.getEshiftComponentGenerator(mode, ecuName));
        return this;
    }

    @Override
    public DiagnosticReportGenerator writeServiceTable() {
        partGeneratorList.add(generator.serviceTableGenerator());
        return this;
    }

    @Override
    public DiagnosticReportGenerator writeServiceIntervalTable() {
        partGeneratorList.add(generator.serviceIntervalTableGenerator());
        return this;
    }

    @Override
    public DiagnosticReportGenerator createDocument(ReportType reportType) {
        generator = new DiagnosticReportGeneratorImpl(this.fontProvider.get(), this.imageLoader);
        partGeneratorList.add(new DiagnosticDocumentGenerator(generator));
        return this;
    }

    @Override
    protected void saveReport(File targetReportFile) {
        // Delegates to the implementation created by the latest createDocument call.
        generator.save(targetReportFile);
    }

}
