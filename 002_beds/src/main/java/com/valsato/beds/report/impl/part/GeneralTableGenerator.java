/*
 * Builds the general-information table of a PDF report in two phases. create lays out a
 * three-column table on the parent's current page with a header, a column-header row and rows for
 * name, address, telephone, email and website, keeping each fillable cell's TextFragment in a
 * field. fill later sets those fragments' text from the resource bundle and the data, and may
 * append a customer-number row. create must run before fill, because the fragment and table fields
 * stay null until create sets them. isReadyToFill decides from the data's flags whether the data
 * counts as ready.
 */
package com.valsato.beds.report.impl.part;

import com.aspose.pdf.Page;
import com.aspose.pdf.Row;
import com.aspose.pdf.Table;
import com.aspose.pdf.TextFragment;
import com.valsato.beds.report.ReportType;
import com.valsato.beds.report.api.ReportGeneratorData;
import com.valsato.beds.report.impl.AbstractReportGeneratorImpl;

public class GeneralTableGenerator<D extends ReportGeneratorData> implements PartGenerator<D> {
    /**
     * Supplies the current page and document, the fonts, and every table and cell helper used to
     * build the rows.
     */
    protected final AbstractReportGeneratorImpl parent;

    private Page page;
    private Table table;
    private TextFragment manufactor;
    private TextFragment owner;
    private TextFragment nameLabel;
    private TextFragment companyName;
    private TextFragment address;
    private TextFragment tel;
    private TextFragment email;
    private TextFragment website;

    /**
     * Kept in a field so that fill can give the appended customer-number row's editable cell the
     * same width as the rows built here.
     */
    private int col3Length;

    public GeneralTableGenerator(final AbstractReportGeneratorImpl parent) {
        this.parent = parent;
    }

    @Override
    public void create() {
        this.page = this.parent.getCurrentPage();
        // general
        int col2Length = (int) Math.round(191.295);
        this.col3Length = col2Length;
        this.table = this.parent.createTable("127 " + col2Length + " " + col3Length);
        this.page.getParagraphs().add(this.table);
        // The 3 passed here matches the three column widths given above.
        this.parent.createTableHeader(this.table, 3, "EBikeReport.generalTable.tableHeader", true);

        Row columnsHeadersRow = this.table.getRows().add();
        // The first cell of this row stays empty, so the two column headers sit above the second
        // and third columns.
        this.parent.addEmptyCell(1, 0, columnsHeadersRow);

        // Column headers are created without text and stay blank until fill sets them from the
        // bundle.
        this.manufactor = this.parent.createColumnHeader();
        this.parent.addColumnHeader(1, this.manufactor, 1, columnsHeadersRow);
        this.owner = this.parent.createColumnHeader();
        this.parent.addColumnHeader(1, this.owner, 1, columnsHeadersRow);

        Row nameRow = this.table.getRows().add();
        // Unlike the rows below, whose label is passed as a bundle key, the name label is a
        // fragment whose text is only set in fill.
        this.nameLabel = new TextFragment();
        this.parent.addCell(0.3f, this.nameLabel, this.parent.fontProvider.getRegular(), 7,
                AbstractReportGeneratorImpl.TABLETEXTLISTINGCOLOR9, nameRow);
        this.companyName = new TextFragment();
        this.parent.addCellText(0.3f, this.companyName, this.parent.fontProvider.getRegular(), 7,
                AbstractReportGeneratorImpl.TABLEENTRYTEXTCOLOR10, nameRow);
        // Every data row ends with an empty editable cell whose width is col3Length, the same as
        // the third column.
        this.parent.createEmptyEditablePdfCell(this.parent.getCurrentDocument(), (float) 5.5, col3Length, false, 0.3f, 1,
                false, (double) 7, nameRow);

        Row adressRow = this.table.getRows().add();
        this.address = new TextFragment();
        this.parent.addCell(0.3f, "EBikeReport.general.adress", this.parent.fontProvider.getRegular(), 7,
                AbstractReportGeneratorImpl.TABLETEXTLISTINGCOLOR9, adressRow);
        this.parent.addCellText(0.3f, this.address, this.parent.fontProvider.getRegular(), 7,
                AbstractReportGeneratorImpl.TABLEENTRYTEXTCOLOR10, adressRow);
        this.parent.createEmptyEditablePdfCell(this.parent.getCurrentDocument(), (float) 5.5, col3Length, false, 0.3f, 1,
                false, (double) 7, adressRow);

        Row telRow = this.table.getRows().add();
        this.tel = new TextFragment();
        this.parent.addCell(0.3f, "EBikeReport.general.tel", this.parent.fontProvider.getRegular(), 7,
                AbstractReportGeneratorImpl.TABLETEXTLISTINGCOLOR9, telRow);
        this.parent.addCellText(0.3f, this.tel, this.parent.fontProvider.getRegular(), 7,
                AbstractReportGeneratorImpl.TABLEENTRYTEXTCOLOR10, telRow);
        this.parent.createEmptyEditablePdfCell(this.parent.getCurrentDocument(), (float) 5.5, col3Length, false, 0.3f, 1,
                false, (double) 7, telRow);

        Row emailRow = this.table.getRows().add();
        this.email = new TextFragment();
        this.parent.addCell(0.3f, "EBikeReport.general.email", this.parent.fontProvider.getRegular(), 7,
                AbstractReportGeneratorImpl.TABLETEXTLISTINGCOLOR9, emailRow);
        this.parent.addCellText(0.3f, this.email, this.parent.fontProvider.getRegular(), 7,
                AbstractReportGeneratorImpl.TABLEENTRYTEXTCOLOR10, emailRow);
        this.parent.createEmptyEditablePdfCell(this.parent.getCurrentDocument(), (float) 5.5, col3Length, false, 0.3f, 1,
                false, (double) 7, emailRow);

        Row websiteRow = this.table.getRows().add();
        this.website = new TextFragment();
        this.parent.addCell(0.3f, "EBikeReport.general.website", this.parent.fontProvider.getRegular(), 7,
                AbstractReportGeneratorImpl.TABLETEXTLISTINGCOLOR9, websiteRow);
        this.parent.addCellText(0.3f, this.website, this.parent.fontProvider.getRegular(), 7,
                AbstractReportGeneratorImpl.TABLEENTRYTEXTCOLOR10, websiteRow);
        this.parent.createEmptyEditablePdfCell(this.parent.getCurrentDocument(), (float) 5.5, col3Length, false, 0.3f, 1,
                false, (double) 7, websiteRow);
    }

    @Override
    public boolean isReadyToFill(final D data) {
        // All six flags must be true for the data to count as ready to fill.
        return data.hasBundle() && data.hasCompanyName() && data.hasCustomerAddress() && data.hasCustomerNumber()
                && data.hasCustomerEmail() && data.hasCustomerWebSite();
    }

    @Override
    public void fill(final D data) {
        // DEALER_SERVICE reports take the OEM heading key; every other report type takes the plain
        // manufacturer key.
        this.manufactor.setText(this.parent
                .getBundleValueForKey(this.parent.getReportType() == ReportType.DEALER_SERVICE
                        ? "EBikeReport.general.manufactorOEM" : "EBikeReport.general.manufactor"));
        this.owner.setText(this.parent.getBundleValueForKey("EBikeReport.general.owner"));
        this.nameLabel.setText(this.parent.getBundleValueForKey("EBikeReport.general.nameLbl"));
        // These fragments were already placed in the table by create, so setting their text fills
        // the existing rows without adding new ones.
        this.companyName.setText(data.getCompanyName());
        this.address.setText(data.getCustomerAddress());
        this.tel.setText(data.getCustomerPhoneNumber());
        this.email.setText(data.getCustomerEmail());
        this.website.setText(data.getCustomerWebSite());
        // Only report types other than CUSTOMER and CUSTOMER_BMS_ONLY get this row. It is added
        // after the website row, so it becomes the last row. It uses the same label, value and
        // editable-cell layout, but passes the customer number straight in instead of through a
        // fragment.
        if (this.parent.getReportType() != ReportType.CUSTOMER
                && this.parent.getReportType() != ReportType.CUSTOMER_BMS_ONLY) {
            Row customerNumberRow = this.table.getRows().add();
            this.parent.addCell(0.3f, "EBikeReport.general.number", this.parent.fontProvider.getRegular(), 7,
                    AbstractReportGeneratorImpl.TABLETEXTLISTINGCOLOR9, customerNumberRow);
            this.parent.addCellText(0.3f, data.getCustomerNumber(), this.parent.fontProvider.getRegular(), 7,
                    AbstractReportGeneratorImpl.TABLEENTRYTEXTCOLOR10, customerNumberRow);
            this.parent.createEmptyEditablePdfCell(this.parent.getCurrentDocument(), (float) 5.5, col3Length, false, 0.3f,
                    1, false, (double) 7, customerNumberRow);
        }
    }
}
