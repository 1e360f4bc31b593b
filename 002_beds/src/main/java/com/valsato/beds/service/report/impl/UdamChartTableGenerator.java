/*
 * Draws the Udam chart into the PDF report, inside an invisible one-cell wrapper that is 510 wide.
 * create places the wrapper on the parent's current page and must run before fill, which adds
 * content to it. isReadyToFill requires bike identification, the chart and the resource bundle.
 * fill adds a titled table holding the chart only when the HMI component is a Nyon and the chart
 * has data; otherwise the wrapper stays empty.
 */
package com.valsato.beds.service.report.impl;

import com.aspose.pdf.Cell;
import com.aspose.pdf.Row;
import com.aspose.pdf.Table;
import com.valsato.beds.report.api.ServiceReportGeneratorData;
import com.valsato.beds.report.impl.AbstractReportGeneratorImpl;
import com.valsato.beds.report.impl.part.PartGenerator;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UdamChartTableGenerator implements PartGenerator<ServiceReportGeneratorData> {

	private static final Logger LOGGER = LoggerFactory.getLogger(UdamChartTableGenerator.class);
	
	private final PdfReportGeneratorImpl parent;
	/**
	 * Assigned in create and used by fill, so it is null until create has run.
	 */
	private Cell cellWrapper;
	
	UdamChartTableGenerator(PdfReportGeneratorImpl parent) {
		this.parent = parent;
	}

	@Override
	public void create() {
		cellWrapper = parent.createInvisibleOneCellTableAndAddToPage(String.valueOf(510), parent.getCurrentPage());
	}

	@Override
	public boolean isReadyToFill(ServiceReportGeneratorData data) {
		return data.hasBikeIdent() && data.hasUdamChart() && data.hasBundle();
	}

	@Override
	public void fill(ServiceReportGeneratorData data) {
		// Computed once, so the log line and the branch below use the same value.
		boolean chartDataAvailable = parent.hasChartData(data.getUdamChart());
		// The comparison with the bundle's NO_DATA text appears only in this log output; the
		// branch below uses chartDataAvailable instead.
		LOGGER.trace("Udam drawing. isNyon: {} - UdamChart!=null: {} - NO_DATA_Text_Check: {}, hasChartData: {}",
				data.getBikeIdent().getHmiIdentification().getComponentType().isNyon(),
				data.getUdamChart() != null,
				!StringUtils.equals(data.getBundle().getString("EBikeServiceTab.HMI_DiagnosticTable.Udams.NO_DATA"), data.getUdamChart().getPlot().getNoDataMessage()),
				chartDataAvailable
				);
		if (data.getBikeIdent().getHmiIdentification().getComponentType().isNyon() && data.getUdamChart() != null && chartDataAvailable) {
			Table table = parent.createTable(String.valueOf(510));
			cellWrapper.getParagraphs().add(table);
			// Column count 1 matches the single chart cell in the row below.
			parent.createTableHeader(table, 1, "EBikeServiceTab.HMI_DiagnosticTable.Udams.TITLE", true);
			Row currentRow = table.getRows().add();	
			Cell imgCell = currentRow.getCells().add();
			// Uses the same width of 510 as the table and wrapper, so the chart fills the one
			// cell.
			parent.addChartToDocument(data.getUdamChart(), AbstractReportGeneratorImpl.ChartType.ENERGY_TABLE, currentRow, imgCell, 510);

		}
	}
}
