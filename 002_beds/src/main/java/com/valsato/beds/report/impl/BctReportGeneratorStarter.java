/*
 * Builds a BCT PDF report by queuing part generators from a PdfBctReportGeneratorImpl in the order
 * the write steps are called. createDocument must come first. It creates that generator for the
 * chosen ReportType and queues the document part, and every later step reads the generator field.
 * The end note part goes after the accu component table for CUSTOMER reports and after the
 * evaluation table for any other type.
 */
package com.valsato.beds.report.impl;

import com.valsato.beds.bct.report.impl.PdfBctReportGeneratorImpl;
import com.valsato.beds.bct.report.impl.part.DocumentGenerator;
import com.valsato.beds.report.ReportType;
import com.valsato.beds.report.api.BctReportGenerator;
import com.valsato.beds.report.api.BctReportGeneratorData;
import com.valsato.beds.report.impl.part.GeneralTableGenerator;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.function.Supplier;

public class BctReportGeneratorStarter extends BaseReportGeneratorStarter<BctReportGenerator, BctReportGeneratorData>
		implements BctReportGenerator {

	/**
	 * Set by createDocument; each write step and saveReport reads it.
	 */
	private PdfBctReportGeneratorImpl generator;

	public BctReportGeneratorStarter(Supplier<FontProvider> fontProvider, ImageLoader imageLoader, ExecutorService service) {
		super(fontProvider, imageLoader, service);
	}

	@Override
	public BctReportGenerator writeGeneralTable() {
		partGeneratorList.add(new GeneralTableGenerator(generator));
		return this;
	}

	@Override
	public BctReportGenerator writeMeasuringResultTable() {
		partGeneratorList.add(generator.measuringResultTableGenerator());
		return this;
	}

	@Override
	public BctReportGenerator writeAccuComponentTable() {
		partGeneratorList.add(generator.accuComponentTableGenerator());
		// For CUSTOMER the end note follows this table and writeEvaluationTable skips it. When
		// both steps are called, the end note is queued exactly once for any report type.
		if (generator.getReportType() == ReportType.CUSTOMER) {
			partGeneratorList.add(generator.endNoteGenerator());
		}
		return this;
	}

	@Override
	public BctReportGenerator writeTestDeviceComponentTable() {
		partGeneratorList.add(generator.testDeviceComponentTableGenerator());
		return this;
	}

	@Override
	public BctReportGenerator writeEvaluationTable() {
		partGeneratorList.add(generator.evaluationTableGenerator());
		if (generator.getReportType() != ReportType.CUSTOMER) {
			partGeneratorList.add(generator.endNoteGenerator());
		}
		return this;
	}

	@Override
	public BctReportGenerator createDocument(ReportType reportType) {
		// A new generator per document, with the font taken from the supplier at this moment.
		generator = new PdfBctReportGeneratorImpl(fontProvider.get(), imageLoader, reportType);
		partGeneratorList.add(new DocumentGenerator(generator));
		return this;
	}

	@Override
	protected void saveReport(File file) {
		// The save phase of the base build writes the finished document to the file through the
		// generator.
		generator.save(file);
	}

}
