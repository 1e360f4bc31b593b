/*
 * Hands out report starters and data holders that share one executor, font supplier and image
 * loader. It also warms up PDF generation in the background when constructed. The warm-up builds a
 * SERVICE-type PdfReportGeneratorImpl and a test document on the executor, which calls the font
 * supplier once early.
 */
package com.valsato.beds.report.impl;

import com.valsato.beds.report.ReportType;
import com.valsato.beds.report.api.BctReportGenerator;
import com.valsato.beds.report.api.PdfReportGenerator;
import com.valsato.beds.report.api.ReportBuilder;
import com.valsato.beds.report.api.ReportData;
import com.valsato.beds.service.report.api.DiagnosticReportGenerator;
import com.valsato.beds.service.report.impl.PdfReportGeneratorImpl;

import java.util.concurrent.ExecutorService;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReportBuilderImpl implements ReportBuilder {

    private static final Logger LOGGER = LoggerFactory.getLogger(ReportBuilderImpl.class);

    private final ExecutorService service;
    private final Supplier<FontProvider> fontProvider;
    private final ImageLoader imageLoader;

    public ReportBuilderImpl(ExecutorService service, Supplier<FontProvider> fontProvider, ImageLoader imageLoader) {
        this.service = service;
        this.fontProvider = fontProvider;
        this.imageLoader = imageLoader;

        // start warming up in the background
        service.execute(this::warmUp);
    }

    @Override
    public <T> ReportData<T> data() {
        // Each call gives a new, empty holder whose getValue blocks until a value is set.
        return new ReportDataImpl<>();
    }

    @Override
    public PdfReportGenerator pdfReportGenerator() {
        return new PdfReportGeneratorStarter(fontProvider, imageLoader, service);
    }

    @Override
    public DiagnosticReportGenerator diagnosticReportGenerator() {
        return new DiagnosticReportGeneratorStarter(fontProvider, imageLoader, service);
    }

    @Override
    public BctReportGenerator bctReportGenerator() {
        return new BctReportGeneratorStarter(fontProvider, imageLoader, service);
    }

    private void warmUp() {
        new PdfReportGeneratorImpl(this.fontProvider.get(), this.imageLoader, ReportType.SERVICE).createTestDocument();
    }
}
