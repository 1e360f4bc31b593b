/*
 * Entry point that hands out typed report value holders and the accessors for the PDF, diagnostic
 * and BCT report generators.
 */
package com.valsato.beds.report.api;

import com.valsato.beds.service.report.api.DiagnosticReportGenerator;

public interface ReportBuilder {

	<T> ReportData<T> data();

	PdfReportGenerator pdfReportGenerator();

	DiagnosticReportGenerator diagnosticReportGenerator();

	BctReportGenerator bctReportGenerator();
}
