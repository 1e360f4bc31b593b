/*
 * Adds service and service-interval table steps to the generator lifecycle; both return the
 * generator for chaining.
 */
package com.valsato.beds.report.api;

public interface ServiceReportGenerator<T extends ServiceReportGenerator, D extends ServiceReportGeneratorData> extends ReportGenerator<T, D> {

	T writeServiceTable();

	T writeServiceIntervalTable();
}
