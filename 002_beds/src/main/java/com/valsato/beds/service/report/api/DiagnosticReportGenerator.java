/*
 * Fluent builder for diagnostic reports, typed on itself so that every add method returns the
 * generator and calls can be chained. addTitle adds the title. Each component method takes an ECU
 * mode and a table name and adds the matching component section.
 */
package com.valsato.beds.service.report.api;

import com.valsato.beds.report.api.ServiceReportGenerator;
import com.valsato.beds.report.api.ServiceReportGeneratorData;
import com.valsato.ebike.common.configuration.Constants;

public interface DiagnosticReportGenerator extends ServiceReportGenerator<DiagnosticReportGenerator, ServiceReportGeneratorData> {

	DiagnosticReportGenerator addTitle();

    DiagnosticReportGenerator addHmiComponent(Constants.EcuMode ecuMode, String tableName);

	DiagnosticReportGenerator addBctComponent(Constants.EcuMode ecuMode, String tableName);

    DiagnosticReportGenerator addDuComponent(Constants.EcuMode ecuMode, String tableName);

	DiagnosticReportGenerator addAbsComponent(Constants.EcuMode ecuMode, String tableName);
	
	DiagnosticReportGenerator addBcsComponent(Constants.EcuMode ecuMode, String tableName);

	DiagnosticReportGenerator addBmsComponent(Constants.EcuMode ecuMode, String tableName);

	DiagnosticReportGenerator addBbp2Component(Constants.EcuMode ecuMode, String tableName);

	DiagnosticReportGenerator addEshiftComponent(Constants.EcuMode ecuMode, String tableName);
}
