/*
 * Declares the table-writing steps of the PDF service report, on top of the service and
 * service-interval steps from ServiceReportGenerator; each step returns the generator itself so
 * calls chain.
 */
package com.valsato.beds.report.api;

public interface PdfReportGenerator extends ServiceReportGenerator<PdfReportGenerator, ServiceReportGeneratorData> {

	PdfReportGenerator writeGeneralTable();

	PdfReportGenerator writeComponentTable();

	PdfReportGenerator writeStatisticsTable();

	PdfReportGenerator writeSettingsTable();

	PdfReportGenerator writeUdamChartTable();

	PdfReportGenerator writeEnergyUsedTable();

	PdfReportGenerator writeErrorTable();

	PdfReportGenerator writeServiceProtocolList();

	PdfReportGenerator writeEBikeTable();

	PdfReportGenerator writeAbsStatisticTable();
}
