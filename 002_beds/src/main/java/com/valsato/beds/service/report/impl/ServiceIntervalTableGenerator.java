/*
 * Builds the three-column service interval table and fills it with the next due service and the
 * history of performed services. create must run first: it adds the table to the current page and
 * keeps the header fragments and the next-interval row in fields, which fill later gives text and
 * cells. fill then adds a row labelled for performed services, plus one more row for each further
 * history entry. Next-service and history values are written only when the drive unit is connected
 * and the service configuration table is visible; otherwise empty cells keep each row at three
 * columns.
 */
package com.valsato.beds.service.report.impl;

import com.aspose.pdf.Page;
import com.aspose.pdf.Row;
import com.aspose.pdf.Table;
import com.aspose.pdf.TextFragment;
import com.valsato.beds.report.api.ServiceReportGeneratorData;
import com.valsato.beds.report.impl.AbstractReportGeneratorImpl;
import com.valsato.beds.report.impl.part.PartGenerator;
import com.valsato.bosch.utils.ConverterUtil;
import com.valsato.dart2.bosch.service.internationalization.I18NDateTimesFormats;
import com.valsato.dart2.bosch.service.internationalization.I18NUtil;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ServiceIntervalTableGenerator implements PartGenerator<ServiceReportGeneratorData> {

	private PdfReportGeneratorImpl parent;
	
	ServiceIntervalTableGenerator(PdfReportGeneratorImpl parent) {
		this.parent = parent;
	}
	
	/**
	 * These fields are set by create and read by fill. currentRow first points at the
	 * next-interval row, and fill moves it to the performed row.
	 */
	private Table table;
    private TextFragment tableHeader;
    private TextFragment dateTextColumnHeader;
    private TextFragment totalDistColumnHeader;
    private Row currentRow;
    private TextFragment nextIntervalTitle;
	
	@Override
	public void create() {
        Page page = parent.getCurrentPage();
        final int col2Length = 204;
        // Column widths go in as one space-separated string: 102 for the label column and 204 each
        // for the date and distance columns, matching the three columns the header below spans.
        table = parent.createTable("102 " + col2Length + " " + col2Length);
        page.getParagraphs().add(table);
        table.setInNewPage(true);
        // header row
        tableHeader = parent.createColumnHeader();
        parent.createTableHeader(table, 3, tableHeader, true);

        // column headers
        currentRow = table.getRows().add();
        // The label column stays blank in this row, so the two headers sit over the date and
        // distance columns.
        parent.addEmptyCell(1, 0.0f, currentRow);
        dateTextColumnHeader = parent.createColumnHeader();
        parent.addColumnHeader(1, dateTextColumnHeader, 1, currentRow);
        totalDistColumnHeader = parent.createColumnHeader();
        parent.addColumnHeader(1, totalDistColumnHeader, 1, currentRow);

        // next service interval row
        currentRow = table.getRows().add();
        // Only the empty title fragment is added now; its text and the row's other two cells come
        // from fill.
        nextIntervalTitle = new TextFragment();
        parent.addCell(0.3f, nextIntervalTitle, parent.fontProvider.getRegular(),
        		7, AbstractReportGeneratorImpl.TABLETEXTLISTINGCOLOR9, currentRow);
		
	}

	@Override
    public boolean isReadyToFill(ServiceReportGeneratorData data) {
        return data.hasBundle() && data.hasBikeIdent() && data.hasServiceConfTableVisible();
    }

	@Override
	public void fill(ServiceReportGeneratorData data) {
		  // trimToEmpty turns a missing bundle value into an empty header instead of null.
		  tableHeader.setText(StringUtils.trimToEmpty(parent.getBundleValueForKey("EBikeReport.serviceReportTable.serviceinterval")));
		  dateTextColumnHeader.setText(StringUtils.trimToEmpty(parent.getBundleValueForKey("EBikeReport.serviceReportTable.dateText")));
		  totalDistColumnHeader.setText(StringUtils.trimToEmpty(parent.getBundleValueForKey("EBikeReport.serviceReportTable.totalDist")));
		  nextIntervalTitle.setText(StringUtils.trimToEmpty(parent.getBundleValueForKey("EBikeConfigurationTab.ServiceConfiguration.nextInterval.title")));
		  
		  // A unit of "1" selects miles; any other value, null included, keeps kilometres.
		  boolean convertOdometerToMiles = "1".equalsIgnoreCase(data.getUnitDistance());
		  
		  if (data.getBikeIdent().isDuConnected() && data.isServiceConfTableVisible()) {
		    String[] nextService = data.getServiceIntervalDueDate();
		    writeServiceValues(nextService, convertOdometerToMiles, currentRow);
		  } else {
		    parent.addEmptyCell(2, 0.3f, currentRow);
		  }

		  currentRow = table.getRows().add();
		  // Adds the label cell of the history block; the history entries then fill the row's
		  // other two columns.
		  parent.addCell(0.3f, "EBikeReport.serviceReportTable.performed", parent.fontProvider.getRegular(),
		      7, AbstractReportGeneratorImpl.TABLETEXTLISTINGCOLOR9,currentRow);
		  // service intervall data
		  addServiceIntervallData(data, table, currentRow);
	}
	
	  // write service interval values
	  private void writeServiceValues(String[] nextService, boolean convertOdometerToMiles, Row currentRow) {
	    // Each branch adds exactly two cells after the title cell, so the row always ends with
	    // three columns.
	    if (nextService != null) {
	      // service message does not contain a date
	      if (nextService[0].isEmpty()
	                 || nextService[0].equals("2000-00-00")) {
	        parent.addEmptyCell(1, 0.3f, currentRow);
	      } else {
	        // The reformatted date is written back into the caller's array as well as into the
	        // cell.
	        nextService[0] = I18NDateTimesFormats.reFormatDateByLocale(nextService[0], I18NUtil.getLocale());
	        parent.addCellText(0.3f, nextService[0], parent.fontProvider.getRegular(), 7,
	        		AbstractReportGeneratorImpl.TABLEENTRYTEXTCOLOR10, currentRow);
	      }

	      // The distance is read as metres, divided by 1000 and printed without decimals. For
	      // example, "125400" gives 125.4 and prints as "125 km", or is converted to miles before
	      // the same rounding. A value that is not a number makes parseDouble throw
	      // NumberFormatException, which is not caught here.
	      if (!nextService[1].isEmpty()) {
	        if (convertOdometerToMiles) {
	          parent.addCellText(0.3f, 
	              String.format("%.0f mi", ConverterUtil.kilometerToMile(Double.parseDouble(nextService[1]) / 1000)),
	              parent.fontProvider.getRegular(), 7,
	              AbstractReportGeneratorImpl.TABLEENTRYTEXTCOLOR10, currentRow);
	        } else {
	          parent.addCellText(0.3f, String.format("%.0f km", Double.parseDouble(nextService[1]) / 1000),
	              parent.fontProvider.getRegular(), 7, AbstractReportGeneratorImpl.TABLEENTRYTEXTCOLOR10, currentRow);
	        }
	      } else {
	        parent.addEmptyCell(1, 0.3f, currentRow);
	      }
	    } else {
	      parent.addEmptyCell(2, 0.3f, currentRow);
	    }
	  }
	  
	  // add service intervall history
	  private void addServiceIntervallData(ServiceReportGeneratorData data, Table table, Row currentRow) {
	    // This is the same condition as in fill. A null or empty history still adds two blank
	    // cells, so the performed row keeps three columns.
	    if (data.getBikeIdent().isDuConnected() && data.isServiceConfTableVisible()) {
	      if (data.getServiceHistoryData() != null
	          && !data.getServiceHistoryData().isEmpty()) {
	    	  addServiceIntervallEntry(table, data.getServiceHistoryData(), currentRow);
	      } else {
	        parent.addEmptyCell(2, 0.3f, currentRow);
	      }
	    } else {
	      parent.addEmptyCell(2, 0.3f, currentRow);
	    }
	  }

	  // add service intervall entries if available
	  private void addServiceIntervallEntry(Table table, List<String> serviceData, Row currentRow) {
	    // serviceData holds flat pairs of a date and a second value. The loop runs only while a
	    // full pair remains, so a trailing odd element is skipped: with [d1, v1, d2], only d1 and
	    // v1 are written. The first pair fills the row that already holds the performed label;
	    // each later pair gets a new row with a blank label cell.
	    int index = 0;
	    boolean firstentry = true;
	    while (index + 1 < serviceData.size()) {
	      if (!firstentry) {
	        currentRow = table.getRows().add();
	        parent.addEmptyCell(1, 0.3f, currentRow);
	      }
	      firstentry = false;

	      // serviceData times are stored not localized so we have to format them
	      String date = serviceData.get(index++);
	      date = I18NDateTimesFormats.reFormatDateByLocale(date, I18NUtil.getLocale());
	      parent.addCellText(0.3f, date,
	          parent.fontProvider.getRegular(), 7, AbstractReportGeneratorImpl.TABLEENTRYTEXTCOLOR10, currentRow);
	      // The second value of a pair is written as stored, without the miles conversion used for
	      // the next interval.
	      parent.addCellText(0.3f, serviceData.get(index++),
	          parent.fontProvider.getRegular(), 7, AbstractReportGeneratorImpl.TABLEENTRYTEXTCOLOR10, currentRow);
	    }
	  }
	
}
