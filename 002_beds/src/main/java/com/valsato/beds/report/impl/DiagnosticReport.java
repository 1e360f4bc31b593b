/*
 * Report subclass adding one boolean, pieChartVisibleForRtfReport, with a plain getter and setter;
 * it is false until set.
 */
package com.valsato.beds.report.impl;

public class DiagnosticReport extends Report {

	private boolean pieChartVisibleForRtfReport;

	public boolean isPieChartVisibleForRtfReport() {
		return pieChartVisibleForRtfReport;
	}

	public void setPieChartVisibleForRtfReport(boolean pieChartVisibleForRtfReport) {
		this.pieChartVisibleForRtfReport = pieChartVisibleForRtfReport;
	}
}
