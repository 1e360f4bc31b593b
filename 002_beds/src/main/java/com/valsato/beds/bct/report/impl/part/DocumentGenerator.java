/*
 * Builds the frame of an Aspose PDF report in two phases: create() makes the document and first
 * page with its footer, later-page header hook and title area, leaving empty text objects in
 * fields, and fill(data) then writes the localized text into those objects. create must therefore
 * run before fill, and fill must run before pages are generated, because the header callback reads
 * headerTitleCol1 and headerTitleCol2 only when each page is rendered. The finished document and
 * page are handed to the parent generator, and cleanUp releases the document afterwards.
 */
package com.valsato.beds.bct.report.impl.part;

import com.aspose.pdf.BorderInfo;
import com.aspose.pdf.BorderSide;
import com.aspose.pdf.Cell;
import com.aspose.pdf.Document;
import com.aspose.pdf.HeaderFooter;
import com.aspose.pdf.HorizontalAlignment;
import com.aspose.pdf.Image;
import com.aspose.pdf.MarginInfo;
import com.aspose.pdf.Page;
import com.aspose.pdf.Row;
import com.aspose.pdf.Table;
import com.aspose.pdf.TextFragment;
import com.aspose.pdf.TextSegment;
import com.aspose.pdf.VerticalAlignment;
import com.valsato.beds.report.ReportType;
import com.valsato.beds.report.api.ReportGeneratorData;
import com.valsato.beds.report.impl.AbstractReportGeneratorImpl;
import com.valsato.beds.report.impl.part.PartGenerator;
import com.valsato.beds.service.report.impl.PdfReportGeneratorImpl;
import com.valsato.dart2.bosch.service.internationalization.I18NDateTimesFormats;
import com.valsato.ebike.common.util.HeapSpaceInfo;

import java.awt.Color;
import java.io.File;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DocumentGenerator<D extends ReportGeneratorData> implements PartGenerator<D> {

    private static final Logger LOGGER = LoggerFactory.getLogger(DocumentGenerator.class);

    /**
     * Supplies the document, page and table factories, fonts, image loader and report type, and
     * receives the current document and page.
     */
    protected final AbstractReportGeneratorImpl parent;

    private String reportCreationDateTime;

    /**
     * Written in fill and read later by the page-generation callback for every page after the
     * first.
     */
    private String headerTitleCol1;

    private String headerTitleCol2;

    protected Document document;

    private Page page;

    /**
     * toolVersion, headerSegment and titleAddition are created empty in create and given their
     * text in fill.
     */
    private TextFragment toolVersion;

    private TextSegment headerSegment;

    private TextSegment titleAddition;

    public DocumentGenerator(AbstractReportGeneratorImpl parent) {
        this.parent = parent;
    }

    @Override
    public void create() {
        // The timestamp is taken once here, so the title area and every later-page header show the
        // same creation time.
        Date date = new Date();
        String sDate = I18NDateTimesFormats.formatDateByCurrentLocale(date);
        String sTime = I18NDateTimesFormats.getLocalTime(date);
        this.reportCreationDateTime = sDate + " " + sTime;

        // The document and page must exist before the add methods run, since those all attach
        // content to them.
        this.document = this.parent.createDocument();
        this.page = this.parent.createPage(this.document);

        this.addPageFooters();
        this.addHeader();
        this.addDocumentHeading();

        this.parent.setCurrentDocument(this.document);
        this.parent.setCurrentPage(this.page);
    }

    @Override
    public boolean isReadyToFill(D data) {
        // fill uses the bundle for every text, the display version for the footer and the data
        // path for the logo lookup, hence these three checks.
        return data.hasBundle() && data.hasDisplayVersion() && data.hasDataPath();
    }

    @Override
    public void fill(D data) {
        // Page header text for later pages: the report title, a comma and the creation date and
        // time.
        this.headerTitleCol1 = data.getBundle().getString(data.getHeaderBundleKey()) + ", "
                + this.reportCreationDateTime;
        // Used as a String.format pattern with the page number as its only argument; if the text
        // has no format specifier, the number is simply not shown.
        this.headerTitleCol2 = data.getBundle().getString("EBikeReport.pdf.page");

        // fillDocumentHeadingTitleAddition checks the same two report types as
        // addDocumentHeadingTitleAddition, so titleAddition is only written when it was created.
        this.fillDocumentHeading(data);
        this.fillDocumentHeadingTitleAddition(data);
        this.fillHeaderOfFirstPage(data);
        this.fillPageFooters(data);
    }

    @Override
    public void cleanUp() {
        // Guards against cleanUp running without create having made a document.
        if (this.document != null) {
            LOGGER.debug("freeMemory...");
            this.document.freeMemory();
            LOGGER.debug("close...");
            this.document.close();
            LOGGER.debug("dispose...");
            this.document.dispose();
        }
        // Logged after releasing the document so the trace shows heap use once its memory is
        // freed.
        String heapinfo = HeapSpaceInfo.getHeapSpaceLogInfo();
        LOGGER.trace("HeapSpaceInfo after cleanUp {}", heapinfo);
    }

    /**
     * For DEALER_SERVICE and SERVICE reports only, appends a red 18-point segment to the title;
     * its text is set later in fillDocumentHeadingTitleAddition.
     */
    protected void addDocumentHeadingTitleAddition(TextFragment wholeTitle) {

        if (this.parent.getReportType() == ReportType.DEALER_SERVICE
                || this.parent.getReportType() == ReportType.SERVICE) {
            this.titleAddition = new TextSegment();

            this.titleAddition.getTextState().setFont(this.parent.getFontProvider().getRegular());
            // Converts the java.awt red into an Aspose color through its RGB value.
            this.titleAddition.getTextState().setForegroundColor(com.aspose.pdf.Color.fromRgb(Color.RED));
            this.titleAddition.getTextState().setFontSize(18.0f);

            wholeTitle.getSegments().add(this.titleAddition);
        }
    }

    protected void fillDocumentHeadingTitleAddition(D data) {

        if (this.parent.getReportType() == ReportType.DEALER_SERVICE) {
            this.titleAddition.setText(" (" + data.getBundle()
                    .getString("EBikeConfigurationTab.lblManufacturer.text") + ")");
        }
        else if (this.parent.getReportType() == ReportType.SERVICE) {
            this.titleAddition.setText(" (" + data.getBundle().getString("EBikeReport.general.manufactor") + ")");
        }
    }

    private void addPageFooters() {
        HeaderFooter footer = new HeaderFooter();
        // The footer follows the document's left and right margins and has no top or bottom
        // margin.
        MarginInfo marginDocument = this.document.getPageInfo().getMargin();
        footer.setMargin(new MarginInfo(marginDocument.getLeft(), 0.0d, marginDocument.getRight(), 0.0d));

        // The widths round to 361 and 149, passed as "361 149 "; together they make 510, the width
        // of the single-column tables used for the title and the logo.
        int col1Length = (int) Math.round(360.7682);
        int col2Length = (int) Math.round(149.35180000000003);

        Table footerTable = this.parent.createTable(col1Length + " " + col2Length + " ");
        footerTable.getMargin().setBottom(0.0d);

        // One no-border setting is shared by both footer cells.
        BorderInfo borderInfo = new BorderInfo(BorderSide.None);

        Row row = footerTable.getRows().add();
        Cell cell = row.getCells().add();
        cell.setColSpan(1);
        row.setFixedRowHeight(31.174);
        cell.setBorder(borderInfo);
        cell.setVerticalAlignment(VerticalAlignment.Bottom);
        cell.setAlignment(HorizontalAlignment.Left);

        // Left empty here; fillPageFooters sets the tool name and version once the bundle is
        // available.
        this.toolVersion = new TextFragment();
        this.toolVersion.getTextState().setFont(this.parent.getFontProvider().getRegular());
        this.toolVersion.getTextState().setForegroundColor(AbstractReportGeneratorImpl.TABLETEXTLISTINGCOLOR9);
        this.toolVersion.getTextState().setFontSize(7);
        cell.getParagraphs().add(this.toolVersion);

        Image boschImage = new Image();
        // The image is loaded at scale 1.0 as a resource next to PdfReportGeneratorImpl, and its
        // stream is handed to the Image through setImageStream.
        this.parent.getImageLoader().loadImage(PdfReportGeneratorImpl.class, "poweredByBosch.png",
                1.0d, boschImage::setImageStream);
        boschImage.setFixHeight(19.838);
        boschImage.setHorizontalAlignment(HorizontalAlignment.Right);

        Cell pdfCellBoschImage = row.getCells().add();
        pdfCellBoschImage.getParagraphs().add(boschImage);
        pdfCellBoschImage.setVerticalAlignment(VerticalAlignment.Bottom);
        pdfCellBoschImage.setAlignment(HorizontalAlignment.Right);
        pdfCellBoschImage.setColSpan(1);
        pdfCellBoschImage.setBorder(borderInfo);

        footer.getParagraphs().add(footerTable);
        this.page.setFooter(footer);
    }

    private void fillPageFooters(D data) {
        // Example shape: tool name, a space, the version label, a space, then the display version
        // from the data.
        this.toolVersion.setText(data.getBundle().getString("Bosch.diagnostic.tool") + " "
                + data.getBundle().getString("EBikeApplication.frame.VERSION") + " "
                + data.getDisplayVersion());
    }

    private void addHeader() {
        // The callback runs before each page is generated, so it sees the header texts set in fill
        // even though it is registered in create.
        this.page.OnBeforePageGenerate.add(new Page.BeforePageGenerate() {

            @Override
            public void invoke(Page page) {
                MarginInfo marginDocument = DocumentGenerator.this.document.getPageInfo().getMargin();

                // the first page gets its own header with the customer logo
                if (page.getNumber() > 1) {
                    HeaderFooter header = new HeaderFooter();
                    header.setMargin(
                            new MarginInfo(marginDocument.getLeft(), 0.0d, marginDocument.getRight(), 34.008));

                    // 255.06 rounds to 255, giving two equal columns that again add up to 510.
                    int colLength = (int) Math.round(255.06);

                    Table headerTable = DocumentGenerator.this.parent.createTable(colLength + " " + colLength + " ");
                    headerTable.getMargin().setBottom(0.0d);

                    Row row = headerTable.getRows().add();
                    row.setFixedRowHeight(51.012);
                    Cell cell = row.getCells().add();
                    cell.setColSpan(1);
                    cell.setVerticalAlignment(VerticalAlignment.Top);
                    cell.setAlignment(HorizontalAlignment.Left);

                    TextFragment headerCol1 = new TextFragment(DocumentGenerator.this.headerTitleCol1);
                    headerCol1.getTextState().setFont(DocumentGenerator.this.parent.getFontProvider().getRegular());
                    headerCol1.getTextState()
                            .setForegroundColor(AbstractReportGeneratorImpl.TABLETEXTLISTINGCOLOR9);
                    headerCol1.getTextState().setFontSize(7);
                    headerCol1.getTextState().setForegroundColor(AbstractReportGeneratorImpl.HEADER1);
                    cell.getParagraphs().add(headerCol1);

                    Cell pageCell = row.getCells().add();
                    pageCell.setColSpan(1);
                    pageCell.setVerticalAlignment(VerticalAlignment.Top);
                    pageCell.setAlignment(HorizontalAlignment.Right);

                    TextFragment headerCol2 = new TextFragment();
                    headerCol2.getTextState().setFont(DocumentGenerator.this.parent.getFontProvider().getRegular());
                    headerCol2.getTextState()
                            .setForegroundColor(AbstractReportGeneratorImpl.TABLETEXTLISTINGCOLOR9);
                    headerCol2.getTextState().setFontSize(7);
                    headerCol2.getTextState().setForegroundColor(AbstractReportGeneratorImpl.HEADER1);
                    // Writes the current page number into the localized pattern, e.g. the pattern
                    // filled with 2 on the second page.
                    headerCol2.setText(String.format(DocumentGenerator.this.headerTitleCol2, page.getNumber()));
                    pageCell.getParagraphs().add(headerCol2);

                    header.getParagraphs().add(headerTable);

                    page.setHeader(header);
                }
            }
        });
    }

    private void addDocumentHeading() {
        // Added to the page immediately, so this title table is the page's first paragraph and the
        // date table follows it.
        Table headingTable = this.parent.createTable(String.valueOf(510));
        this.page.getParagraphs().add(headingTable);
        headingTable.getMargin().setBottom(0.0d);

        Row row = headingTable.getRows().add();
        // A minimum height rather than a fixed one, so a long title can wrap and make the row
        // taller.
        row.setMinRowHeight(21.255);
        Cell cell = row.getCells().add();

        TextFragment wholeTitle = new TextFragment();
        this.headerSegment = new TextSegment();

        this.headerSegment.getTextState().setForegroundColor(AbstractReportGeneratorImpl.HEADER1);
        this.headerSegment.getTextState().setFont(this.parent.getFontProvider().getRegular());
        this.headerSegment.getTextState().setFontSize(18.0f);

        wholeTitle.getSegments().add(this.headerSegment);

        // The optional addition goes into the same fragment after headerSegment, so it appears on
        // the title's line.
        this.addDocumentHeadingTitleAddition(wholeTitle);

        cell.getParagraphs().add(wholeTitle);

        // Second single-column table, without padding, carrying the creation timestamp under the
        // title.
        Table dateHeadingTable = this.parent.createTable(String.valueOf(510));
        this.page.getParagraphs().add(dateHeadingTable);
        dateHeadingTable.setDefaultCellPadding(new MarginInfo(0.0d, 0.0d, 0.0d, 0.0d));
        row = dateHeadingTable.getRows().add();
        row.setFixedRowHeight(21.255);
        cell = row.getCells().add();
        // reportCreationDateTime is already set because create computes it before calling
        // addDocumentHeading.
        TextFragment fragmentData = new TextFragment(this.reportCreationDateTime);
        fragmentData.getTextState().setFont(this.parent.getFontProvider().getRegular());
        fragmentData.getTextState().setFontSize(7);
        fragmentData.getTextState().setForegroundColor(AbstractReportGeneratorImpl.HEADER1);
        cell.getParagraphs().add(fragmentData);
        cell.setAlignment(HorizontalAlignment.Left);
        cell.setVerticalAlignment(VerticalAlignment.Top);
    }

    private void fillDocumentHeading(D data) {
        // Same bundle key as the later-page header, but without the timestamp appended.
        this.headerSegment.setText(data.getBundle().getString(data.getHeaderBundleKey()));
    }

    private void fillHeaderOfFirstPage(D data) {
        Image ibdImage = this.getIbdImage(data);

        // Without a customer logo the first page gets no header at all.
        if (ibdImage == null) {
            return;
        }

        MarginInfo marginDocument = this.document.getPageInfo().getMargin();

        HeaderFooter headerFirstPage = new HeaderFooter();
        // The first page uses a bottom margin of 17.004, half of the 34.008 used by the later-page
        // headers.
        headerFirstPage.setMargin(
                new MarginInfo(marginDocument.getLeft(), 0.0d, marginDocument.getRight(), 17.004));

        Table headerTableLogo = this.parent.createTable(String.valueOf(510));
        headerTableLogo.getMargin().setBottom(0.0d);

        Row rowLogo = headerTableLogo.getRows().add();
        rowLogo.setFixedRowHeight(68.016);
        Cell cellLogo = rowLogo.getCells().add();
        cellLogo.setColSpan(1);
        cellLogo.setVerticalAlignment(VerticalAlignment.Top);
        cellLogo.setAlignment(HorizontalAlignment.Right);

        // The logo is drawn at half its natural size inside a fixed 68.016-high row.
        ibdImage.setImageScale(0.5);
        cellLogo.getParagraphs().add(ibdImage);
        ibdImage.setHorizontalAlignment(HorizontalAlignment.Right);

        headerFirstPage.getParagraphs().add(headerTableLogo);
        this.page.setHeader(headerFirstPage);

    }

    private Image getIbdImage(D data) {
        // The logo is looked up under a fixed file name directly in the data path.
        String logoPath = data.getDataPath() + File.separator + "Logo_Customer.png";
        File logo = new File(logoPath);

        // Returns null when the file is missing, which fillHeaderOfFirstPage treats as no header.
        if (logo.exists()) {
            Image ibdImage = new Image();
            ibdImage.setFile(logoPath);
            return ibdImage;
        }
        else {
            return null;
        }
    }
}
