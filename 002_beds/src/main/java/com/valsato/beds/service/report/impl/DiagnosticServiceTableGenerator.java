package com.valsato.beds.service.report.impl;

import com.aspose.pdf.Document;
import com.aspose.pdf.MarginInfo;
import com.aspose.pdf.Page;
import com.aspose.pdf.Table;
import com.valsato.beds.report.api.ServiceReportGeneratorData;
import com.valsato.beds.report.impl.part.PartGenerator;

/**
 * This class is responsible to generate the report part of the service table.
 * It will generate an editable PDF form field for comments.
 * There is a limit in characters of 2250 for this field.
 */
public class DiagnosticServiceTableGenerator implements PartGenerator<ServiceReportGeneratorData> {

    private static final float HEIGHT_EDITABLE_BOX_SERVICETABLE = 120;
    private static final Integer MAX_LENGTH_SERVICE_TABLE = 2250;
    private final DiagnosticReportGeneratorImpl parent;
    private Document document;
    private Page page;

    public DiagnosticServiceTableGenerator(DiagnosticReportGeneratorImpl parent) {
        this.parent = parent;
    }

    @Override
    public void create() {
        document = parent.getCurrentDocument();
        page = parent.getCurrentPage();
    }

    @Override
    public void fill(ServiceReportGeneratorData data) {
        // Makes the page captured in create() the parent's current page again before drawing on
        // it.
        parent.setCurrentPage(page);

        parent.addTitleAboveTable(page, parent.getBundleValueForKey("EBikeReport.comments.heading"), true);

        //Create empty line between title and table
        parent.addParagraphArialBold(page, "\r\n", 12);

        // The one-column table holds only the editable comment box.
        Table table = parent.createTableAndAddToPage(document, page, 1);

        //Calculate the available page width for each cell
        MarginInfo pages = document.getPageInfo().getMargin();
        // Same width calculation as createTableAndAddToPage, without the int truncation, so the
        // box spans the table's full width. Both must change together.
        double maxWidth = document.getPageInfo().getWidth() - (pages.getLeft() + pages.getRight()
                + (2 * DiagnosticReportGeneratorImpl.ADDITIONAL_PAGE_MARGIN_MM));

        // The box is 120 high and accepts at most 2250 characters.
        parent.createEmptyEditablePdfCell(document, HEIGHT_EDITABLE_BOX_SERVICETABLE, maxWidth, true, 0.3f, 1, true,
                11.0, table.getRows().add(), MAX_LENGTH_SERVICE_TABLE);
    }

}
