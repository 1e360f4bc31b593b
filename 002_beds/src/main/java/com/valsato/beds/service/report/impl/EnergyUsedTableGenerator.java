/*
 * Adds the assist-mode pie chart to a PDF report, inside a wrapper that is set aside ahead of
 * time. create() places an invisible one-cell table 510 wide on the parent's current page. fill()
 * later puts a headed chart table into that cell, so the chart sits where create() ran, not where
 * fill() runs. When there is no chart data the wrapper stays empty.
 */
package com.valsato.beds.service.report.impl;

import com.aspose.pdf.Cell;
import com.aspose.pdf.Row;
import com.aspose.pdf.Table;
import com.valsato.beds.report.api.ServiceReportGeneratorData;
import com.valsato.beds.report.impl.AbstractReportGeneratorImpl;
import com.valsato.beds.report.impl.part.PartGenerator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EnergyUsedTableGenerator implements PartGenerator<ServiceReportGeneratorData> {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(EnergyUsedTableGenerator.class);
	
	private final PdfReportGeneratorImpl parent;
	private Cell cellWrapper;

	EnergyUsedTableGenerator(final PdfReportGeneratorImpl parent) {
		this.parent = parent;
	}
	
	@Override
	public void create() {
		cellWrapper = parent.createInvisibleOneCellTableAndAddToPage(String.valueOf(510), parent.getCurrentPage());
    }
            
	@Override
	public boolean isReadyToFill(ServiceReportGeneratorData data) {
		// Fill waits until the drive-unit diagnosis, the pie chart and the resource bundle are all
		// present in the data.
		return data.hasTblDUDiagnosis() && data.hasPieChartAssistModes() && data.hasBundle();
	}

	@Override
	public void fill(ServiceReportGeneratorData data) {
		 boolean chartDataAvailable = parent.hasChartData(data.getPieChartAssistModes());
	        LOGGER.trace("EnergyUsed drawing. PieChartAssistModes!=null: {}, hasChartData: {}", data.getPieChartAssistModes() != null, chartDataAvailable);
	        // The table, its one-column header and the chart cell are only built when the chart
	        // exists and has data; the chart is embedded at the same 510 width as the wrapper.
	        if (data.getPieChartAssistModes() != null &&  chartDataAvailable) {
	            Table table = parent.createTable(String.valueOf(510));
	            cellWrapper.getParagraphs().add(table);
	            parent.createTableHeader(table, 1, "EBikeServiceTab.HMI_DiagnosticTable.Data.PIE_CHART", true);
	            final Row currentRow = table.getRows().add();
	            final Cell imgCell = currentRow.getCells().add();
	            parent.addChartToDocument(data.getPieChartAssistModes(), AbstractReportGeneratorImpl.ChartType.UDAM_PIE, currentRow, imgCell, 510);
	        }
	}

}
