/*
 * Common lifecycle of a report generator: createDocument first, then generateAndSave, which
 * returns a Future, then waitForComplete to block on it.
 */
package com.valsato.beds.report.api;

import com.valsato.beds.report.ReportType;

import java.io.File;
import java.util.concurrent.Future;

/**
 * T is the concrete generator type, so createDocument and subtype write steps can return it for
 * chaining.
 */
public interface ReportGenerator<T extends ReportGenerator, D extends ReportGeneratorData> {

	T createDocument(ReportType reportType);

	Future generateAndSave(D data, File file);

	void waitForComplete();
}
