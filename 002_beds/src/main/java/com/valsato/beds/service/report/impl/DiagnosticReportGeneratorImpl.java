package com.valsato.beds.service.report.impl;

import com.aspose.pdf.BorderInfo;
import com.aspose.pdf.Cell;
import com.aspose.pdf.Document;
import com.aspose.pdf.FontStyles;
import com.aspose.pdf.HorizontalAlignment;
import com.aspose.pdf.MarginInfo;
import com.aspose.pdf.Page;
import com.aspose.pdf.Row;
import com.aspose.pdf.TabStops;
import com.aspose.pdf.Table;
import com.aspose.pdf.TextFragment;
import com.valsato.beds.report.api.ServiceReportGeneratorData;
import com.valsato.beds.report.impl.AbstractReportGeneratorImpl;
import com.valsato.beds.report.impl.DiagnosticReport;
import com.valsato.beds.report.impl.FontProvider;
import com.valsato.beds.report.impl.ImageLoader;
import com.valsato.beds.report.impl.part.PartGenerator;
import com.valsato.ebike.common.configuration.Constants;

import org.apache.commons.lang3.StringUtils;

/**
 * This class is responsible for the generation of the diagnostic report.
 * It provides the {@link PartGenerator}s for the report parts and helper methods for their layout.
 * It uses the {@link com.aspose.pdf.Document} object (Facade) for creating the PDF
 */
public class DiagnosticReportGeneratorImpl extends
        AbstractReportGeneratorImpl<ServiceReportGeneratorData, DiagnosticReport> {

    /**
     * Line spacing passed to every text fragment this class creates.
     */
    public static final float LINE_SPACE_SERVICE_NORMAL = 0.5F;

    /**
     * Extra inset on each side of a table, on top of the page margins. It is subtracted twice from
     * the page width here and in DiagnosticServiceTableGenerator, so both widths change with it.
     */
    public static final double ADDITIONAL_PAGE_MARGIN_MM = 25.506;

    public DiagnosticReportGeneratorImpl(FontProvider fontProvider, ImageLoader imageLoader) {
        // Each generator instance gets its own DiagnosticReport.
        super(fontProvider, imageLoader, new DiagnosticReport());
    }

    public PartGenerator<ServiceReportGeneratorData> titleGenerator() {
        return new TitleGenerator(this);
    }

    /**
     * Builds and returns an {@link ECUDetailsTableGenerator} for the BCT.
     * The implementation depends if the diagnostic or the analytical mode should be used.
     *
     * @param mode    the report generation mode enum
     * @param ecuName the name of the ECU
     * @return a generator with all report parts to be generated.
     */
    public PartGenerator<ServiceReportGeneratorData> getBctComponentGenerator(Constants.EcuMode mode,
                                                                              String ecuName) {
        return new ECUDetailsTableGenerator(this, mode, ecuName,
                ServiceReportGeneratorData::getTblBCTErrorCode,
                ServiceReportGeneratorData::getTblBCTDiagnosis, false);
    }

    /**
     * Builds and returns an {@link ECUDetailsTableGenerator} for the BMS.
     * The implementation depends if the diagnostic or the analytical mode should be used.
     *
     * @param mode    the report generation mode enum
     * @param ecuName the name of the ECU
     * @return a generator with all report parts to be generated.
     */
    public PartGenerator<ServiceReportGeneratorData> getBmsComponentGenerator(Constants.EcuMode mode,
                                                                              String ecuName) {
        return new ECUDetailsTableGenerator(this, mode, ecuName,
                ServiceReportGeneratorData::getTblBMSErrorCode,
                ServiceReportGeneratorData::getTblBMSDiagnosis, true);
    }

    public PartGenerator<ServiceReportGeneratorData> getHmiComponentGenerator(Constants.EcuMode mode,
                                                                              String ecuName) {
        return new ECUDetailsTableGenerator(this, mode, ecuName,
                ServiceReportGeneratorData::getTblHMIErrorCode,
                ServiceReportGeneratorData::getTblHMIDiagnosis, false);
    }

    public PartGenerator<ServiceReportGeneratorData> getDuComponentGenerator(Constants.EcuMode mode,
                                                                             String ecuName) {
        return new ECUDetailsTableGenerator(this, mode, ecuName,
                ServiceReportGeneratorData::getTblDUErrorCode,
                ServiceReportGeneratorData::getTblDUDiagnosis, true);
    }

    public PartGenerator<ServiceReportGeneratorData> getAbsComponentGenerator(Constants.EcuMode mode,
                                                                              String ecuName) {
        return new ECUDetailsTableGenerator(this, mode, ecuName,
                ServiceReportGeneratorData::getTblAbsErrorCode,
                ServiceReportGeneratorData::getTblAbsDiagnosis, true);
    }

    public PartGenerator<ServiceReportGeneratorData> getBcsComponentGenerator(Constants.EcuMode mode,
                                                                              String ecuName) {
        return new ECUDetailsTableGenerator(this, mode, ecuName,
                ServiceReportGeneratorData::getTblBcsErrorCode,
                ServiceReportGeneratorData::getTblBcsDiagnosis, true);
    }

    public PartGenerator<ServiceReportGeneratorData> getEshiftComponentGenerator(Constants.EcuMode mode,
                                                                                 String ecuName) {
        // eShift has no error-code table, so the error-code extractor always yields null and the
        // data comes from the eShift table only.
        return new ECUDetailsTableGenerator(this, mode, ecuName,
                data -> null,
                ServiceReportGeneratorData::geteShiftTable, true);
    }

    public PartGenerator<ServiceReportGeneratorData> getBbp2ComponentGenerator(Constants.EcuMode mode,
                                                                               String ecuName) {
        return new ECUDetailsTableGenerator(this, mode, ecuName, ServiceReportGeneratorData::getTblBBP2ErrorCode,
                ServiceReportGeneratorData::getTblBBP2Diagnosis, true);
    }

    /**
     * Generates the Service Information Table.
     *
     * @return a {@link DiagnosticServiceIntervalTableGenerator}.
     */
    public PartGenerator<ServiceReportGeneratorData> serviceIntervalTableGenerator() {
        return new DiagnosticServiceIntervalTableGenerator(this);
    }

    /**
     * Generates the Service Table.
     *
     * @return a {@link DiagnosticServiceTableGenerator}.
     */
    public PartGenerator<ServiceReportGeneratorData> serviceTableGenerator() {
        return new DiagnosticServiceTableGenerator(this);
    }


    /**
     * Single-column cell with font size 12.
     */
    void addDefaultTableCell(Row row, String text, boolean isBold) {
        addCell(row, text, 1, 12, isBold);
    }

    /**
     * Adds a cell with the content 'text' to the table
     *
     * @param row      Aspose.Pdf.Row
     * @param text     Content
     * @param colspan  Column-span
     * @param fontSize Font size
     * @param isBold   Text bold?
     */
    void addCell(Row row, String text, int colspan, float fontSize, boolean isBold) {
        // Used only for short or single-column text; the split branch builds its own fragment per
        // chunk.
        TextFragment cellContent = createTextFragment(false, fontSize, isBold, false,
                LINE_SPACE_SERVICE_NORMAL);

        Cell cell = row.getCells().add();
        cell.setColSpan(colspan);
        cell.setRowSpan(1);
        cell.setWordWrapped(true);

        // Only two-column cells are split, into one paragraph per 80 characters. For example, 170
        // characters give chunks 0-80, 80-160 and 160-170. StringUtils.substring clamps the end
        // index, so the last, shorter chunk needs no bounds check. For a two-column cell, text
        // must not be null because length() is called first.
        final int maxChars = 80;
        if (colspan == 2 && text.length() > maxChars) {
            for (int i = 0; i < text.length(); i += maxChars) {
                TextFragment t = createTextFragment(false, fontSize, isBold, false,
                        LINE_SPACE_SERVICE_NORMAL);
                t.setText(StringUtils.substring(text, i, i + maxChars));
                cell.getParagraphs().add(t);
            }
        } else {
            cellContent.setText(text);
            cell.getParagraphs().add(cellContent);
        }
    }

    void addParagraphArialBold(Page page, String text, float fontSize) {
        TextFragment paragraph = createTextFragment(false, fontSize, true, false, LINE_SPACE_SERVICE_NORMAL);

        paragraph.setText(text);
        page.getParagraphs().add(paragraph);
    }

    /**
     * Two empty lines separate the title from content above it on the same page. On a new page
     * they are skipped so the title starts at the top.
     */
    void addTitleAboveTable(Page page, String text, boolean startOnNewPage) {
        if (!startOnNewPage) {
            TextFragment emptyLines = createTextFragment(false, 12, false, false, LINE_SPACE_SERVICE_NORMAL);
            emptyLines.setText(System.lineSeparator() + System.lineSeparator());
            page.getParagraphs().add(emptyLines);
        }

        TextFragment title = createTextFragment(true, 16, true, true,
                LINE_SPACE_SERVICE_NORMAL);
        // When true, the title and everything after it begin on a new page.
        title.setInNewPage(startOnNewPage);
        title.setText(text);
        page.getParagraphs().add(title);
    }

    /**
     * Creates a PDF-Table with the specified columnCount in a new page inside the specified PDF-Document.
     * If the columnCount parameter is not greater than zero, an IllegalArgumentException will be thrown.
     *
     * @param document    Aspose.Pdf.Document
     * @param page        Aspose.Pdf.Page
     * @param columnCount Number of columns
     * @return Created table
     */
    Table createTableAndAddToPage(Document document, Page page, int columnCount) {
        if (columnCount <= 0) {
            throw new IllegalArgumentException("The value for columnCount has to be bigger than 0");
        }

        final float borderWidth = 0.2F;

        //Calculate the available page width for each table column
        MarginInfo pages = document.getPageInfo().getMargin();
        // Width left for columns after both page margins and twice the extra inset. For example,
        // width 595 with margins of 36 each gives 595 - (72 + 51.012) = 471.988. Three columns
        // give 157.33 each, truncated by the int cast to 157.
        double maxWidth = document.getPageInfo().getWidth() - (pages.getLeft() + pages.getRight()
                + (2 * ADDITIONAL_PAGE_MARGIN_MM));
        int colWidth = (int) (maxWidth / columnCount);
        //Create String with the calculated width for all table columns
        StringBuilder columnWidth = new StringBuilder();
        for (int i = 0; i < columnCount; i++) {
            // Widths are space separated; the trailing space is removed by trim() below.
            columnWidth.append(String.format("%d ", colWidth));
        }
        //Create table
        Table table = new Table();
        // Matches the two insets subtracted above, so the columns fit between the table margins.
        table.getMargin().setLeft(ADDITIONAL_PAGE_MARGIN_MM);
        table.getMargin().setRight(ADDITIONAL_PAGE_MARGIN_MM);
        table.setColumnWidths(columnWidth.toString().trim());
        table.setDefaultCellBorder(new BorderInfo(15, borderWidth));
        table.setBorder(new BorderInfo(15, borderWidth));
        table.setDefaultCellPadding(new MarginInfo(2, 1, 5, 3));
        table.getDefaultCellTextState().setHorizontalAlignment(HorizontalAlignment.Left);
        // The table is attached to the page while still empty; callers add rows to the returned
        // instance.
        page.getParagraphs().add(table);

        return table;
    }

    TextFragment createTextFragment(boolean underline, float fontSize, boolean bold, boolean hAlignCenter,
                                    float lineSpace) {
        TabStops tabstops = new TabStops();
        // The second tab stop is twice the first: 36.7 and 73.4.
        tabstops.add(36.7f);
        tabstops.add((tabstops.get_Item(0)).getPosition() * 2);
        TextFragment textFragment = new TextFragment(tabstops);
        textFragment.getTextState().setUnderline(underline);
        textFragment.getTextState().setFontSize(fontSize);
        textFragment.getTextState().setFontStyle(bold ? FontStyles.Bold : FontStyles.Regular);
        textFragment.getTextState().setLineSpacing(lineSpace);
        // The font is picked by boldness as well as the style flag, so bold text uses the
        // provider's bold font.
        textFragment.getTextState().setFont(fontProvider.getFont(bold));
        textFragment.setHorizontalAlignment(hAlignCenter ? HorizontalAlignment.Center : HorizontalAlignment.Left);
        return textFragment;
    }

}
