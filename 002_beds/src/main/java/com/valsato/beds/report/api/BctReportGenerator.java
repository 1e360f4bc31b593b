/*
 * Declares the table-writing steps of a BCT report; each returns the same generator so the steps
 * chain between createDocument and generateAndSave.
 */
package com.valsato.beds.report.api;

public interface BctReportGenerator extends ReportGenerator<BctReportGenerator, BctReportGeneratorData> {

	BctReportGenerator writeGeneralTable();

	BctReportGenerator writeMeasuringResultTable();

	BctReportGenerator writeAccuComponentTable();

	BctReportGenerator writeTestDeviceComponentTable();

	BctReportGenerator writeEvaluationTable();
}
