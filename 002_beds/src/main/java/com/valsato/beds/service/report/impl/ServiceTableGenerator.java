/*
 * Builds the service section of a PDF report. create() adds a one-column table with a header row
 * and a single editable text box to the parent's current page. fill() later sets the header text
 * from the bundle and decides whether the table starts on a new page. create() must run first,
 * because fill() writes into the header fragment and the table that create() stores.
 */
package com.valsato.beds.service.report.impl;

import com.aspose.pdf.Document;
import com.aspose.pdf.Page;
import com.aspose.pdf.Row;
import com.aspose.pdf.Table;
import com.aspose.pdf.TextFragment;
import com.valsato.beds.report.ReportType;
import com.valsato.beds.report.api.ServiceReportGeneratorData;
import com.valsato.beds.report.impl.part.PartGenerator;

import org.apache.commons.lang3.StringUtils;

public class ServiceTableGenerator implements PartGenerator<ServiceReportGeneratorData> {

  private static final float HEIGHT_EDITABLE_BOX_SERVICETABLE = 120f;

  private static final Integer MAX_LENGTH_SERVICE_TABLE = 2250;

  private final PdfReportGeneratorImpl parent;

  private Table serviceTable;
  private Document document;
  private TextFragment tableHeader;


  ServiceTableGenerator(final PdfReportGeneratorImpl parent) {
    this.parent = parent;
  }



  @Override
  public void create() {
    document = parent.getCurrentDocument();
    Page page = parent.getCurrentPage();
    serviceTable = parent.createTable(String.valueOf(510));
    page.getParagraphs().add(serviceTable);

    tableHeader = parent.createColumnHeader();
    parent.createTableHeader(serviceTable, 1, tableHeader, true);

    Row currentRow = serviceTable.getRows().add();
    // The editable box is 120 high and 510 wide, the same width as the table created above, and is
    // passed a length limit of 2250.
    parent.createEmptyEditablePdfCell(document, HEIGHT_EDITABLE_BOX_SERVICETABLE, 510D, true, 0.3f,
        1, true, 11D, currentRow, MAX_LENGTH_SERVICE_TABLE);
  }

  @Override
  public boolean isReadyToFill(ServiceReportGeneratorData data) {
    return data.hasBundle();
  }

  @Override
  public void fill(ServiceReportGeneratorData data) {
    tableHeader.setText(StringUtils
        .trimToEmpty(parent.getBundleValueForKey("EBikeReport.serviceReportTable.serviceFeature")));
    // Every report type except CUSTOMER_BMS_ONLY starts this table on a new page.
    serviceTable.setInNewPage(parent.getReportType() != ReportType.CUSTOMER_BMS_ONLY);
  }
}
