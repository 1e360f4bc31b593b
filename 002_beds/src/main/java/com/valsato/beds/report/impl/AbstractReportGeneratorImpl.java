package com.valsato.beds.report.impl;

import com.aspose.pdf.Annotation;
import com.aspose.pdf.AnnotationCollection;
import com.aspose.pdf.BorderInfo;
import com.aspose.pdf.BorderSide;
import com.aspose.pdf.Cell;
import com.aspose.pdf.Color;
import com.aspose.pdf.DefaultAppearance;
import com.aspose.pdf.Document;
import com.aspose.pdf.Font;
import com.aspose.pdf.GoToAction;
import com.aspose.pdf.GraphInfo;
import com.aspose.pdf.HorizontalAlignment;
import com.aspose.pdf.Image;
import com.aspose.pdf.LinkAnnotation;
import com.aspose.pdf.MarginInfo;
import com.aspose.pdf.Note;
import com.aspose.pdf.Page;
import com.aspose.pdf.PageCollection;
import com.aspose.pdf.PageInfo;
import com.aspose.pdf.Paragraphs;
import com.aspose.pdf.PdfFormatConversionOptions;
import com.aspose.pdf.Rectangle;
import com.aspose.pdf.Row;
import com.aspose.pdf.Table;
import com.aspose.pdf.TextBoxField;
import com.aspose.pdf.TextFragment;
import com.aspose.pdf.TextFragmentAbsorber;
import com.aspose.pdf.TextFragmentState;
import com.aspose.pdf.TextSearchOptions;
import com.aspose.pdf.XYZExplicitDestination;
import com.aspose.pdf.internal.l68if.l0t;
import com.valsato.beds.report.ReportType;
import com.valsato.beds.report.api.ReportGeneratorData;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.ebike.common.configuration.ComponentType;
import com.valsato.ebike.common.configuration.ProductLine;
import com.valsato.ebike.common.util.HeapSpaceInfo;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import org.apache.commons.lang3.StringUtils;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.general.PieDataset;
import org.jfree.data.xy.XYDataset;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is used to encapsulate common attributes and logic for PDF report
 * generation.
 *
 * @param <D> {@link ReportGeneratorData} class variable, which holds the data
 *            required to generate report.
 */
public abstract class AbstractReportGeneratorImpl<D extends ReportGeneratorData, R extends Report> {

    private static final Logger LOGGER = LoggerFactory
            .getLogger(AbstractReportGeneratorImpl.class);

    /**
     * A point is 1/72 inch, so 1 mm is 72/25.4, about 2.8346 pt; this constant approximates that
     * value. Every millimetre value in this class is multiplied by it.
     */
    public final static double FACTOR_MM_TO_POINTS = 2.834;

    public final static String BOSCHSANSREGULAR_FONT_STRING = "BoschSans-Regular";

    public final static String BUNDLEKEY_PAGE = "EBikeReport.pdf.page";

    /**
     * Font size 7.
     */
    public static final int FONTSIZE_7 = 7;
    /**
     * Font size 11.
     */
    public static final int FONTSIZE_11 = 11;

    /**
     * Chart bitmaps are rendered this many times larger than their target size in both directions.
     */
    protected static final int CHART_UPSCALE_FACTOR = 3;

    /**
     * Each generator instance gets its own default bundle; all text lookups in this class go
     * through it.
     */
    protected final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();

    /**
     * Footer table cell height.
     */
    public static final float DOCUMENT_FOOTER_TABLE_HEIGHT_ROW = 11f;

    /**
     * Logo image table cell height.
     */
    private static final float DOCUMENT_ECU_IMAGE_ROW_HEIGHT = 17.6f;

    /**
     * Header table cell height.
     */
    private static final float DOCUMENT_HEADER_TABLE_ROW_HEIGHT = 5.5f;

    private static final float DOCUMENT_HEADER_TABLE_PADDING_LEFT = 1.5f;

    public static final float DOCUMENT_NORMAL_TABLE_CELL_MIN_HEIGHT = 5.5F;

    public static final int DOCUMENT_HEADER_TABLE_COLUMN_COUNT = 3;

    /**
     * The chart paddings and the cell heights below are in millimetres and are converted with
     * FACTOR_MM_TO_POINTS in addChartToDocument. Which set is used depends on reportType.
     */
    private static final float DOCUMENT_CHART_PADDING_TOP_CUSTOMER = 1.85f;

    private static final float DOCUMENT_CHART_PADDING_TOP_SERVICE = 5.0f;

    protected static final float DOCUMENT_TABLE_SPACING_AFTER = 2.5f;

    private static final float UDAM_PIECHART_CELL_HEIGHT_CUSTOMER = 51.12f;

    private static final float UDAM_PIECHART_CELL_HEIGHT_SERVICE = 98.97f;

    private static final float ENERGY_TABLE_CHART_CELL_HEIGHT_CUSTOMER = 45.6f;

    private static final float ENERGY_TABLE_CHART_CELL_HEIGHT_SERVICE = 98.97f;

    public static final int TABLE_WIDTH_MM = 510;

    /**
     * 127 is 510 / 4 rounded down; TABLE_WIDTH_FIFTH_MM below is 510 / 5 = 102.
     */
    public static final int TABLE_WIDTH_QUARTER_MM = 127;

    public static final int TABLE_WIDTH_FIFTH_MM = 102;

    /**
     * IBD picture size scale.
     */
    public static final float IBD_IMG_SCALE = 0.5f;

    public static final Color HEADER1 = Color.fromArgb(56, 77, 87);

    public static final float HEADERSIZE1 = 18.0f;

    private static final Color TABLEHEADERBACKGROUND3 = Color
            .fromArgb(235, 240, 237);

    private static final Color TABLEHEADERLINECOLOR4 = Color
            .fromArgb(51, 199, 255);

    protected static final Color TABLEHEADERCOLOR5 = Color.fromArgb(56, 77, 87);

    public static final float TABLELINETHICKNESS6 = .3f;

    public static final float TABLELINETHICKNESS7 = 1f;

    public static final Color TABLELINECOLOR7 = Color.fromArgb(196, 200,
            200);

    public static final Color TABLEHEADERCOLOR8 = Color.fromArgb(56, 77, 87);

    public static final Color TABLETEXTLISTINGCOLOR9 = Color.fromArgb(56, 77,
            87);

    public static final Color TABLEENTRYTEXTCOLOR10 = Color.fromArgb(0, 0, 0);

    /**
     * Font provider for using the custom fonts.
     */
    public FontProvider fontProvider;

    /**
     * The image loader for handling image resources.
     */
    protected final ImageLoader imageLoader;

    /**
     * This selects the customer or service chart heights and paddings. The constructor without a
     * report type sets SERVICE.
     */
    protected final ReportType reportType;

    private static final String CLASSIC_PP400_FRAME_IMAGENAME = "Classic+_BBP_PowerPack400-Frame-black.png";

    /**
     * The pdf report.
     */
    @Deprecated
    protected final R report;

    /**
     * Instantiate the default report generator.
     *
     * @param fontProvider The font provider.
     * @param imageLoader  The image loader for loading the images.
     */
    public AbstractReportGeneratorImpl(final FontProvider fontProvider, final ImageLoader imageLoader, R report) {
        this.report = report;
        this.fontProvider = fontProvider;
        this.imageLoader = imageLoader;
        // This constructor always uses the SERVICE report type.
        this.reportType = ReportType.SERVICE;
        String heapinfo = HeapSpaceInfo.getHeapSpaceLogInfo();
        LOGGER.trace("HeapSpaceInfo createInstance {}",heapinfo);
    }

    /**
     * Instantiate the abstract report generator.
     *
     * @param fontProvider The font provider.
     * @param imageLoader  The image loader for loading the images.
     * @param reportType   The report type.
     */
    public AbstractReportGeneratorImpl(final FontProvider fontProvider, final ImageLoader imageLoader, final ReportType reportType, R report) {
        this.fontProvider = fontProvider;
        this.imageLoader = imageLoader;
        this.reportType = reportType;
        this.report = report;
        String heapinfo = HeapSpaceInfo.getHeapSpaceLogInfo();
        LOGGER.trace("HeapSpaceInfo createInstance {}",heapinfo);
    }

    /**
     * Returns the fontProvider
     *
     * @return the font provider
     */
    public FontProvider getFontProvider() {
        return this.fontProvider;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    /**
     * Create the Document and set the size and margins for the current
     * document.
     *
     * @return the document
     */
    public Document createDocument() {
        Document document = new Document();
        // mm to points
        final PageInfo pageInfo = document.getPageInfo();
        // DIN/ISO A4
        pageInfo.setHeight(297 * FACTOR_MM_TO_POINTS);
        pageInfo.setWidth(210 * FACTOR_MM_TO_POINTS);
        final MarginInfo marginPage = pageInfo.getMargin();
        // Margins in points: left 47.328, right 37.692, top 85.02, bottom 48.178.
        marginPage.setLeft(16.7 * FACTOR_MM_TO_POINTS);
        marginPage.setRight(13.3 * FACTOR_MM_TO_POINTS);
        marginPage.setTop(30 * FACTOR_MM_TO_POINTS);
        marginPage.setBottom(17 * FACTOR_MM_TO_POINTS);
        document.setPageLayout(1);
        document.getForm().setType(0);
        document.getForm().setRemovePermission(true);
        return document;
    }

    /**
     * Create a new page and attach to the current document.
     *
     * @param document The document to attach the page to.
     * @return the created page
     */
    public Page createPage(Document document) {
        return document.getPages().add();
    }

    protected Image convertToImage(BufferedImage bufferedImg) {
        try {
            Image img = new Image();
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            // The image is encoded to PNG in memory and handed over as a stream; an IOException is
            // logged and rethrown unchecked.
            ImageIO.write(bufferedImg, "png", os);
            InputStream is = new ByteArrayInputStream(os.toByteArray());
            img.setImageStream(is);
            return img;
        } catch (IOException ioException) {
            LOGGER.error("Failed to convert image", ioException);
            throw new RuntimeException(ioException);
        }
    }

    /**
     * Load the specified component image from the classpath.
     *
     * @param image         The des image.
     * @param resourceClass The resource class for loading image resources.
     * @param fileName      The relative file name to the resources folder.
     */
    public void loadComponentImage(final Image image,
                                   final Class resourceClass, String fileName) {
        // The file name is resolved under the comp/ folder and loaded at IBD_IMG_SCALE. A load
        // failure is only logged, so the image stays without a stream.
        fileName = "comp/" + fileName;
        try (InputStream inputStream = this.imageLoader.loadImage(resourceClass, fileName, IBD_IMG_SCALE)) {
            image.setImageStream(inputStream);
        } catch (IOException e) {
            LOGGER.error("Failed to load {}", fileName, e);
        }
    }

    public enum ChartType {ENERGY_TABLE, UDAM_PIE}

    /**
     * Create a generic table.
     *
     * @param colWidths The column width desription.
     * @return the created table
     */
    public Table createTable(String colWidths) {
        // A null colWidths is rejected here rather than left for the table to fail on later.
        if (colWidths == null) {
            throw new IllegalArgumentException("colWidths is not specified when creating new table");
        }
        final Table table = new Table();
        table.setColumnWidths(colWidths);
        // MarginInfo takes left, bottom, right, top, so cells get no left padding and 2 pt on the
        // other sides.
        table.setDefaultCellPadding(new MarginInfo(0, 2, 2, 2));
        // This is 2.5 mm, the same as DOCUMENT_TABLE_SPACING_AFTER, converted to 7.085 pt of space
        // below the table.
        table.getMargin().setBottom(DOCUMENT_TABLE_SPACING_AFTER * FACTOR_MM_TO_POINTS);
        return table;
    }

    /**
     * create a structure page -> table -> row -> cell for paragraph alignment.
     *
     * @param colWidth the colum width, like "100%"
     * @param page     The destination page
     * @return the tabel cell to add the Paragraph values to
     */
    public Cell createInvisibleOneCellTableAndAddToPage(String colWidth, Page page) {
        if (colWidth == null) {
            throw new IllegalArgumentException("colWidth is not specified when creating new invisible table");
        }
        if (page == null) {
            throw new IllegalArgumentException("page is not specified when creating new invisible table");
        }
        final Table table = new Table();
        table.setColumnWidths(colWidth);
        // The table is attached to the page before its single row and cell are created. Unlike
        // createTable, no padding or margin is set.
        page.getParagraphs().add(table);
        Row row = table.getRows().add();
        return row.getCells().add();
    }

    /**
     * Create a generic table without colWidths.
     *
     * @return the created table
     */
    public Table createTable() {
        final Table table = new Table();
        table.setDefaultCellPadding(new MarginInfo(0, 2, 2, 2));
        // Same padding and bottom spacing as createTable(String), but the column widths are left
        // for the caller to set.
        table.getMargin().setBottom(DOCUMENT_TABLE_SPACING_AFTER * FACTOR_MM_TO_POINTS);
        return table;
    }

    /**
     * Create a generic table.
     *
     * @param colWidths The column width desription.
     * @return the created table
     */
    @Deprecated
    protected Table createTableAndAddToPage(final String colWidths, Report report) {
        final Table table = createTable(colWidths);
        report.getPdfPage().getParagraphs().add(table);
        return table;
    }

    /**
     * Add a image cell to the specified table.
     *
     * @param imageWidthX Width of the image.
     * @param imageWidthY Height of the image.
     * @param image       The image to add.
     * @param currentRow  The table row.
     */
    public void addImageCell(final double imageWidthX,
                             final double imageWidthY, final Image image, final Row currentRow) {
        if (image != null) {
            image.setFixWidth(imageWidthX);
            image.setFixHeight(imageWidthY);
            final com.aspose.pdf.Cell cell = currentRow.getCells().add();
            cell.getParagraphs().add(image);
            cell.setColSpan(1);
            // A fixed row height overrides any minimum height that other cells have set on this
            // row.
            currentRow.setFixedRowHeight(49.87840108108521);
            final BorderInfo borderInfo = new BorderInfo(BorderSide.None);
            cell.setBorder(borderInfo);
            cell.setAlignment(HorizontalAlignment.Left);
        } else {
            // When no image is given, an empty cell with a zero-width top line takes its place, so
            // the row still gets one cell in this column.
            addEmptyCell(1, 0, currentRow);
        }
    }


    /**
     * Creates a table heading as [{@link TextFragment}]
     *
     * @param table                     The table to add the heading.
     * @param colspan                   Number of columns.
     * @param headerNameBundleKey       key for the bundle for the table header name.
     * @param topBorder                 True, if there must be a top border.
     * @return textFrag the header text
     */
    public TextFragment createTableHeader(Table table, int colspan, final String headerNameBundleKey, boolean topBorder) {
        TextFragment fragment = new TextFragment(getBundleValueForKey(headerNameBundleKey));
        fragment.getTextState().setFontSize(FONTSIZE_7);
        fragment.getTextState().setFont(fontProvider.getBold());
        fragment.getTextState().setForegroundColor(TABLEHEADERCOLOR5);
        createTableHeader(table, colspan, fragment, topBorder);
        return fragment;
    }


    /**
     * @param table                     The table to add the heading.
     * @param colspan                   Number of columns.
     * @param textFragment              The header text.
     * @param topBorder                 True, if there must be a top border.
     */
    public void createTableHeader(Table table, int colspan, final TextFragment textFragment, boolean topBorder) {
        Cell cell = createTableHeader(table, textFragment, topBorder);
        // The column span is set after the cell has already been added to a new row.
        cell.setColSpan(colspan);
    }

    /**
     * @param table                     The table to add the heading.
     * @param textFragment              The header text.
     * @param topBorder                 True, if there must be a top border.
     */
    public com.aspose.pdf.Cell createTableHeader(Table table, TextFragment textFragment, boolean topBorder) {
        final Row headerRow = table.getRows().add();
        // Header rows have a fixed height, so the header text does not grow the row.
        headerRow.setFixedRowHeight(15.587);
        BorderInfo borderInfo;
        if (topBorder) {
            borderInfo = new BorderInfo(2);
            GraphInfo topBorderInfo = borderInfo.getTop();
            topBorderInfo.setColor(TABLEHEADERLINECOLOR4);
        } else {
            borderInfo = new BorderInfo(BorderSide.None);
        }
        final Cell cell = headerRow.getCells().add();
        cell.setBorder(borderInfo);
        cell.getParagraphs().add(textFragment);
        // This indents the header text by 1.5 mm, which is 4.251 pt, matching
        // DOCUMENT_HEADER_TABLE_PADDING_LEFT.
        cell.setMargin(new MarginInfo(DOCUMENT_HEADER_TABLE_PADDING_LEFT * FACTOR_MM_TO_POINTS, 0, 0, 0));
        cell.setBackgroundColor(TABLEHEADERBACKGROUND3);
        cell.setVerticalAlignment(2);
        cell.setAlignment(HorizontalAlignment.Left);
        return cell;
    }

    /**
     * Add a text cell to the specified table but with top line thickness.
     *
     * @param tableTopLineThikness The top line thickness of the cell
     * @param bundleKey            The resource bundle key.
     * @param font                 The font to be uysed
     * @param fontSize             The font size to be used
     * @param textColor            The text color to be used
     * @param currentRow           The table row.
     */
    @Deprecated
    public void addCell(final float tableTopLineThikness, final String bundleKey, Font font, int fontSize, Color textColor, final Row currentRow) {
        TextFragment textFrag = new TextFragment(getBundleValueForKey(bundleKey));
        addCell(tableTopLineThikness, textFrag, font, fontSize, textColor, currentRow);
    }

    /**
     * Add a text cell to the specified table but with top line thickness.
     *
     * @param tableTopLineThikness The top line thickness of the cell
     * @param textFrag             The text value
     * @param font                 The font to be uysed
     * @param fontSize             The font size to be used
     * @param textColor            The text color to be used
     * @param currentRow           The table row.
     */
    public void addCell(final float tableTopLineThikness, TextFragment textFrag, Font font, int fontSize, Color textColor, final Row currentRow) {
        final Cell cell = new Cell();

        // This is a minimum, so longer text can make the row taller, unlike the fixed height used
        // by formatCell.
        currentRow.setMinRowHeight(15.587);
        textFrag.getTextState().setFont(font);
        textFrag.getTextState().setForegroundColor(textColor);
        textFrag.getTextState().setFontSize(fontSize);
        cell.getParagraphs().add(textFrag);
        cell.setVerticalAlignment(2);
        cell.setAlignment(HorizontalAlignment.Left);
        cell.setColSpan(1);
        final BorderInfo borderInfo = new BorderInfo(2);
        cell.setBorder(borderInfo);
        borderInfo.getTop().setColor(TABLELINECOLOR7);
        borderInfo.getTop().setLineWidth(tableTopLineThikness);
        currentRow.getCells().add(cell);
    }

    /**
     * Add a text cell to the specified table.
     *
     * @param tableTopLineThikness The top line thickness to be used.
     * @param text                 The text to add.
     * @param font                 The font to be uysed
     * @param fontSize             The font size to be used
     * @param textColor            The text color to be used
     * @param currentRow           The table row.
     */
    public void addCellText(float tableTopLineThikness, String text, Font font, int fontSize, Color textColor, Row currentRow) {
        text = StringUtils.trimToEmpty(text);
        // trimToEmpty turns null into an empty string, so a null text gives an empty cell instead
        // of an exception.
        addCellText(tableTopLineThikness, new TextFragment(text), font, fontSize, textColor, 1, currentRow);
    }

    /**
     * Add a text cell to the specified table.
     *
     * @param tableTopLineThikness The top line thickness to be used.
     * @param textFragment         The text fragment to add.
     * @param font                 The font to be uysed
     * @param fontSize             The font size to be used
     * @param textColor            The text color to be used
     * @param currentRow           The table row.
     */
    public void addCellText(float tableTopLineThikness, TextFragment textFragment, Font font, int fontSize, Color textColor, Row currentRow) {
        addCellText(tableTopLineThikness, textFragment, font, fontSize, textColor, 1, currentRow);
    }

    /**
     * Add a text cell to the specified table.
     *
     * @param tableTopLineThikness The top line thickness of the cell to be used
     * @param textFrag             The text Fragment to add.
     * @param font                 The font to be uysed
     * @param fontSize             The font size to be used
     * @param textColor            The text color to be used
     * @param colSpan              The table column span.
     * @param currentRow           The table row.
     */
    public void addCellText(final float tableTopLineThikness, TextFragment textFrag, Font font, int fontSize, Color textColor, final int colSpan, final Row currentRow) {
        textFrag.getTextState().setFont(font);
        textFrag.getTextState().setForegroundColor(textColor);
        textFrag.getTextState().setFontSize(fontSize);
        final Cell cell = new Cell();
        cell.getParagraphs().add(textFrag);
        cell.setVerticalAlignment(2);
        cell.setAlignment(HorizontalAlignment.Left);
        cell.setColSpan(colSpan);
        currentRow.setMinRowHeight(15.587);
        final BorderInfo borderInfo = new BorderInfo(2);
        cell.setBorder(borderInfo);
        borderInfo.getTop().setColor(TABLELINECOLOR7);
        borderInfo.getTop().setLineWidth(tableTopLineThikness);
        currentRow.getCells().add(cell);
    }

    /**
     * Add a empty cell to the specified table.
     *
     * @param colspan             The table column span.
     * @param tableTopBorderThickness Top line thickness to be used.
     * @param currentRow          The table row.
     */
    public void addEmptyCell(int colspan, float tableTopBorderThickness, final Row currentRow) {
        final Cell cell = currentRow.getCells().add();
        cell.setColSpan(colspan);
        currentRow.setMinRowHeight(15.587);
        BorderInfo borderInfo = new BorderInfo(2);
        borderInfo.getTop().setColor(TABLELINECOLOR7);
        borderInfo.getTop().setLineWidth(tableTopBorderThickness);
        cell.setBorder(borderInfo);
    }

    /**
     * Add a column header cell to the specified table.
     *
     * @param colspan       Table column span.
     * @param bundleKey     Key for the bundle for the header cell value.
     * @param alignmentType Label alignment.
     * @param currentRow    The table row.
     */
    protected void addColumnHeader(final int colspan, final String bundleKey, final int alignmentType,
                                   final Row currentRow) {
        final TextFragment textFrag = new TextFragment(getBundleValueForKey(bundleKey));
        textFrag.getTextState().setFont(fontProvider.getBold());
        textFrag.getTextState().setForegroundColor(TABLEHEADERCOLOR5);
        textFrag.getTextState().setFontSize(FONTSIZE_7);
        Cell cell = new Cell();
        cell.getParagraphs().add(textFrag);
        // This value is 15.587 held as a float and widened to double, so it gives the same height
        // as the other addColumnHeader overload.
        formatCell(cell, 2, alignmentType, colspan, 15.586999893188477, 0, currentRow);
        currentRow.getCells().add(cell);
    }

    /**
     * Create a column header text fragment.
     *
     * @return textFrag the header cell value.
     */
    public TextFragment createColumnHeader() {
        final TextFragment textFrag = new TextFragment();
        textFrag.getTextState().setFont(fontProvider.getBold());
        textFrag.getTextState().setForegroundColor(TABLEHEADERCOLOR5);
        textFrag.getTextState().setFontSize(FONTSIZE_7);
        return textFrag;
    }

    /**
     * Add a column header cell to the specified table.
     *
     * @param colspan             Table column span.
     * @param textFrag            The header cell value.
     * @param horizontalAlignment Label alignment.
     * @param currentRow          The table row.
     */
    public void addColumnHeader(int colspan, final TextFragment textFrag, int horizontalAlignment, final Row currentRow) {
        final Cell cell = new Cell();
        cell.getParagraphs().add(textFrag);
        formatCell(cell, 2, horizontalAlignment, colspan, 15.587, 0, currentRow);
        currentRow.getCells().add(cell);
    }

    /**
     * Formats a cell and sets the fixed height of its row.
     *
     * @param pCell               The cell to format.
     * @param verticalAlignment   vertical alignment.
     * @param horizontalAlignment horizontal alignment.
     * @param colspan             Table column span.
     * @param fixedHeight         fix height of the cell.
     * @param border              border sides.
     * @param currentRow          The table row.
     */
    private void formatCell(final Cell pCell, int verticalAlignment, int horizontalAlignment, int colspan, double fixedHeight, int border, final Row currentRow) {
        pCell.setColSpan(colspan);
        pCell.setVerticalAlignment(verticalAlignment);
        pCell.setAlignment(horizontalAlignment);
        // The height is fixed for the whole row, so adding a column header also fixes the height
        // of every other cell in that row.
        currentRow.setFixedRowHeight(fixedHeight);
        BorderInfo borderInfo = new BorderInfo(border);
        pCell.setBorder(borderInfo);
    }


    /**
     * Save the current PDF document to the specified path.
     *
     * @param file The file to save.
     */
    public void save(final File file) {
        String heapinfo = HeapSpaceInfo.getHeapSpaceLogInfo();
        try {
            LOGGER.trace("HeapSpaceInfo starting save {}",heapinfo);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The conversion log goes to an in-memory stream, so nothing is written to disk by it.
            PdfFormatConversionOptions ops = new PdfFormatConversionOptions(9);
            ops.setOptimizeFileSize(true);
            ops.setLowMemoryMode(true);
            ops.setLogStream(baos);
            ops.setTransparencyAction(1);
            report.getPdfDocument().convert(ops);
            report.getPdfDocument().optimize();
            // This runs after convert and optimize and before save, so the link cleanup sees the
            // final page content.
            removeEmptyInpageLinks();
            heapinfo = HeapSpaceInfo.getHeapSpaceLogInfo();
            LOGGER.trace("HeapSpaceInfo after convert and optimize {}", heapinfo);
            LOGGER.debug("save...");
            report.getPdfDocument().save(file.getAbsolutePath());
            heapinfo = HeapSpaceInfo.getHeapSpaceLogInfo();
            LOGGER.trace("HeapSpaceInfo after save {}", heapinfo);
        } catch (Exception ex) {
            LOGGER.error("Error saving!", ex);
            throw new RuntimeException(ex);
        }
    }

    /**
     * checks for each page in document if there is some text in text rect of annotation,
     * if no text is found -> remove annotation
     */
    private void removeEmptyInpageLinks() {
        PageCollection pages = this.report.getPdfDocument().getPages();
        for (Page page : pages) {
            ArrayList<Annotation> annotationDeleteList = new ArrayList<Annotation>();
            AnnotationCollection annotations = page.getAnnotations();
            // Annotations are only collected here and deleted after the loop, so the collection is
            // never changed while it is being iterated.
            for (l0t annotationIterator = annotations.iterator(); annotationIterator.hasNext(); ) {
                Annotation annotation = (Annotation) annotationIterator.next();
                // link annotation
                if (annotation.getAnnotationType() == 13) {
                    LinkAnnotation link = (LinkAnnotation) annotation;
                    // Only in-document jumps are examined; links with any other action are kept as
                    // they are, whether or not text lies under them.
                    if (link.getAction() instanceof GoToAction) {
                        GoToAction action = (GoToAction) link.getAction();
                        TextFragmentAbsorber ta = new TextFragmentAbsorber();
                        Rectangle rect = link.getRect();
                        // The text search is limited to the link's own rectangle, so a link is
                        // kept only if some text fragment lies inside that area of this page.
                        ta.setTextSearchOptions(new TextSearchOptions(rect));
                        ta.visit(page);

                        if (ta.getTextFragments().size() == 0) {
                            annotationDeleteList.add(annotation);
                        } else {
                            // text is found
                            if (action.getDestination() instanceof XYZExplicitDestination) {
                                XYZExplicitDestination destination = (XYZExplicitDestination) action.getDestination();
                                // A destination top between 40 and 70 inclusive is kept; any other
                                // value is replaced by 50, while the target page, left offset and
                                // zoom stay the same.
                                if (destination.getTop() > 70 || destination.getTop() < 40) {
                                    XYZExplicitDestination newDestination = new XYZExplicitDestination(destination.getPageNumber(), destination.getLeft(), 50, destination.getZoom());
                                    action.setDestination(newDestination);
                                }
                            }
                        }
                    }

                }
            }

            for (Annotation annotation : annotationDeleteList) {
                annotations.delete(annotation);
            }
        }
    }

    public void cleanUp() {
        // Memory is released only when the report holds a document; calling this again after the
        // document is gone does nothing.
        if (this.report.getPdfDocument() != null) {
            this.report.getPdfDocument().freeMemory();
        }
    }

    /**
     * create a multiline editable field in pdf document. (PdfTextBox of ASPOSE)
     * to ensure quality of scan, the rest/comment field should be free of any marking
     *
     * @param document                    this is where the textbox is added
     * @param heightMillimeters           In units of millimeters
     * @param widthTextBoxField           the with of the textbox
     * @param multipleLines               multiline for the textEntry
     * @param tableTopBorderThickness     the border thickness for the cell
     * @param colspan                     the colspan for the cell which will contain this text field
     * @param fullborder                  set top line only or a full border
     * @param fontSize                    font size of the field
     * @param currentRow                  the row to be modified
     */
    public void createEmptyEditablePdfCell(Document document, float heightMillimeters, double widthTextBoxField, boolean multipleLines, float tableTopBorderThickness, final int colspan, boolean fullborder, double fontSize, final Row currentRow) {
        createEmptyEditablePdfCell(document, heightMillimeters, widthTextBoxField, multipleLines, tableTopBorderThickness, colspan, fullborder, fontSize, currentRow, null);
    }

    /**
     * create a multiline editable field in pdf document. (PdfTextBox of ASPOSE)
     * to ensure quality of scan, the rest/comment field should be free of any marking
     *
     * @param document                    this is where the textbox is added
     * @param heightMillimeters           In units of millimeters
     * @param widthTextBoxField           the with of the textbox
     * @param multipleLines               multiline for the textEntry
     * @param tableTopBorderThickness     the border thickness for the cell
     * @param colspan                     the colspan for the cell which will contain this text field
     * @param fullborder                  set top line only or a full border
     * @param fontSize                    font size of the field
     * @param currentRow                  the row to be modified
     * @param maxLength                   the maximum length that text box field will accept
     */
    public void createEmptyEditablePdfCell(Document document, float heightMillimeters, double widthTextBoxField, boolean multipleLines, float tableTopBorderThickness, final int colspan, boolean fullborder, double fontSize, final Row currentRow, Integer maxLength) {
        TextBoxField textBoxField = new TextBoxField(document);
        // Only the height is converted from millimetres; widthTextBoxField is used as given.
        textBoxField.setHeight(FACTOR_MM_TO_POINTS * heightMillimeters);
        textBoxField.setScrollable(false);
        // The row is made at least as tall as the field so the field is not clipped.
        currentRow.setMinRowHeight(FACTOR_MM_TO_POINTS * heightMillimeters);
        textBoxField.setWidth(widthTextBoxField);
        // With a null maxLength no length limit is set on the field.
        if (maxLength != null) {
            textBoxField.setMaxLen(maxLength);
        }
        textBoxField.setMultiline(multipleLines);
        textBoxField.setVerticalAlignment(1);
        DefaultAppearance appearance = new DefaultAppearance("BoschSansGlobal-Regular", fontSize, new java.awt.Color(0,0,0));
        textBoxField.setDefaultAppearance(appearance);

        final Cell cell = new Cell();
        cell.setMargin(new MarginInfo(0,0,0,0));
        cell.getParagraphs().add(textBoxField);
        cell.setColSpan(colspan);
        BorderInfo borderInfo;
        // Without a full border only the top line is styled; with one, the left, right and bottom
        // lines get the colour and thickness and the top line is not set here.
        if (!fullborder) {
            borderInfo = new BorderInfo(2);
            borderInfo.getTop().setColor(TABLELINECOLOR7);
            borderInfo.getTop().setLineWidth(tableTopBorderThickness);
        } else {
            borderInfo = new BorderInfo(13);
            borderInfo.getLeft().setColor(TABLELINECOLOR7);
            borderInfo.getLeft().setLineWidth(tableTopBorderThickness);
            borderInfo.getRight().setColor(TABLELINECOLOR7);
            borderInfo.getRight().setLineWidth(tableTopBorderThickness);
            borderInfo.getBottom().setColor(TABLELINECOLOR7);
            borderInfo.getBottom().setLineWidth(tableTopBorderThickness);

        }
        cell.setBorder(borderInfo);
        currentRow.getCells().add(cell);
    }

    /**
     * Get value of your desired bundle key without colons.
     *
     * @param key bundle key
     * @return the bundle value without colons
     */
    public String getBundleValueForKey(String key) {
        if (StringUtils.isBlank(key)) {
            return "";
        }
        // Every colon in the value is removed, not only a trailing one; use
        // getUnfilteredBundleValue to keep them. A blank key returns an empty string without a
        // bundle lookup.
        return this.BUNDLE.getString(key).replaceAll(":", "");
    }

    /**
     * Get value of your desired bundle key.
     *
     * @param key bundle key
     * @return the bundle value
     */
    public String getUnfilteredBundleValue(String key) {
        return StringUtils.isBlank(key) ? "" : this.BUNDLE.getString(key);
    }

    /**
     * Get report type.
     *
     * @return report type
     */
    public ReportType getReportType() {
        return this.reportType;
    }

    /**
     * Assign a filename to a battery
     *
     * @param type     component type of the battery
     * @param prodLine product line of the battery
     * @return the picture file name of the battery
     */
    public String assignBatteryPictureFileName(ComponentType type, ProductLine prodLine) {
        // A null type throws NullPointerException at the switch. Unknown types return an empty
        // string, so callers must check for that before loading an image.
        switch (type) {
            case COMP_BBP100:
            case COMP_BBP250:
                return CLASSIC_PP400_FRAME_IMAGENAME;
            case COMP_BBP200:
                return getBBP200FileName(prodLine);
            case COMP_BBP210:
                return getBBP210FileName(prodLine);
            case COMP_BBP280:
            case COMP_BBP282:
                return "PowerTube500_horizontal.png";
            case COMP_BBP281:
            case COMP_BBP283:
                return "PowerTube500_vertical.png";
            case COMP_BBP290:
                return "PowerTube625-Horizontal.png";
            case COMP_BBP291:
                return "PowerTube625-Vertical.png";
            default:
                return "";
        }

    }

    /**
     * The CLASSIC_PLUS product line shares the PowerPack 400 frame image; every other product
     * line, including null, gets the 500 frame image.
     */
    private String getBBP200FileName(ProductLine prodLine) {
        if (ProductLine.CLASSIC_PLUS == prodLine) {
            return CLASSIC_PP400_FRAME_IMAGENAME;
        }
        return "PowerPack500-Frame-MY2020.png";
    }

    /**
     * The CLASSIC_PLUS product line shares the PowerPack 400 frame image; every other product
     * line, including null, gets the 500 rack image.
     */
    private String getBBP210FileName(ProductLine prodLine) {
        if (ProductLine.CLASSIC_PLUS == prodLine) {
            return CLASSIC_PP400_FRAME_IMAGENAME;
        }
        return "PowerPack500-Rack-MY2020.png";
    }

    /**
     * Method checks if chart has data.
     *
     * @param chart The chart data to be checked.
     * @return true if chart data is larger than zero or does not equals null
     */

    public boolean hasChartData(JFreeChart chart) {
        // A null chart throws NullPointerException here.
        Plot plot = chart.getPlot();

        if (plot instanceof PiePlot) {
            PiePlot piePlot = (PiePlot) plot;
            PieDataset pieDataset = piePlot.getDataset();
            // A pie counts as having data only if at least one value is above zero; all-zero or
            // negative slices give false.
            if (pieDataset != null && pieDataset.getItemCount() > 0) {
                for (int i = 0; i < pieDataset.getItemCount(); i++) {
                    Number value = pieDataset.getValue(i);
                    if (value.doubleValue() > 0) {
                        return true;
                    }
                }
            }
        } else if (plot instanceof XYPlot) {
            XYPlot xyPlot = (XYPlot) plot;
            XYDataset dataset = xyPlot.getDataset();

            // An XY plot counts as having data if it has any series, even if those series are
            // empty. Plot types other than pie and XY always give false.
            return dataset != null && dataset.getSeriesCount() > 0;
        }
        return false;
    }

    /**
     * Creates a footnote for document.
     *
     * @param textFragmentSource TextFragment, which will be referenced by number for footnote.
     * @param footNoteContent    The footnote content.
     * @param anchorNumber       The footnote number (reference).
     */
    public void createFootNote(TextFragment textFragmentSource, String footNoteContent, String anchorNumber) {
        Note footNote = new Note();
        TextFragment footNoteValue = new TextFragment(footNoteContent);
        // The font comes from the shared FontProvider instance, not from the fontProvider field of
        // this generator.
        footNoteValue.getTextState().setFont(FontProvider.getInstance().getRegular());
        footNoteValue.getTextState().setFontSize(FONTSIZE_7);
        footNoteValue.getTextState().setLineSpacing(2.0f);
        footNoteValue.getTextState().setForegroundColor(TABLETEXTLISTINGCOLOR9);
        footNote.getParagraphs().add(footNoteValue);
        // The anchor text is the mark shown at the referencing fragment; the note is attached to
        // that fragment and not added to the page on its own.
        footNote.setText(anchorNumber);
        textFragmentSource.setFootNote(footNote);
    }

    public void addChartToDocument(JFreeChart chart, ChartType chartType, Row currentRow, Cell cell, int imgWidth) {
        // Turns off JFreeChart's shadow generation for the rendered bitmap.
        chart.getRenderingHints().put(JFreeChart.KEY_SUPPRESS_SHADOW_GENERATION, Boolean.TRUE);
        // The bitmap is rendered at CHART_UPSCALE_FACTOR times the given width; the same factor is
        // applied to the height.
        int buffWidth = imgWidth * CHART_UPSCALE_FACTOR;
        float chartHeight = 0;
        float paddingTop = reportType == ReportType.CUSTOMER ? DOCUMENT_CHART_PADDING_TOP_CUSTOMER : DOCUMENT_CHART_PADDING_TOP_SERVICE;

        switch (chartType) {
            case UDAM_PIE:
                chartHeight = reportType == ReportType.CUSTOMER ? UDAM_PIECHART_CELL_HEIGHT_CUSTOMER : UDAM_PIECHART_CELL_HEIGHT_SERVICE;
                break;

            case ENERGY_TABLE:
                chartHeight = reportType == ReportType.CUSTOMER ? ENERGY_TABLE_CHART_CELL_HEIGHT_CUSTOMER : ENERGY_TABLE_CHART_CELL_HEIGHT_SERVICE;
                break;
            default:
                LOGGER.error("Chart can`t be drawn");
                break;
        }

        // A chart type with no height branch leaves chartHeight at 0, so nothing is drawn and the
        // row keeps its height; a null chartType throws NullPointerException at the switch
        // instead.
        if (chartHeight != 0) {
            // The row height includes the top padding, but the bitmap height below does not. For a
            // customer UDAM pie this is (51.12 + 1.85) * 2.834 = 150.117 pt.
            currentRow.setFixedRowHeight((chartHeight + paddingTop) * FACTOR_MM_TO_POINTS);
            // For a customer UDAM pie this is round(51.12 * 2.834 * 3) = round(434.622) = 435
            // pixels.
            int buffHeight = (int) Math.round((chartHeight * FACTOR_MM_TO_POINTS * CHART_UPSCALE_FACTOR));

            BufferedImage bufferedImg = chart.createBufferedImage(buffWidth, buffHeight);
            // MarginInfo takes left, bottom, right, top, so only the top gets the padding; 1.85 mm
            // becomes 5.243 pt.
            MarginInfo cellMargin = new MarginInfo(0, 0, 0, paddingTop * FACTOR_MM_TO_POINTS);
            addChartBufferedImageToCell(bufferedImg, cell, cellMargin);
        }
    }

    private void addChartBufferedImageToCell(BufferedImage bufferedImg, Cell cell, MarginInfo cellMargin) {
        Image img = convertToImage(bufferedImg);

        cell.setMargin(cellMargin);
        cell.getParagraphs().add(img);
        cell.setColSpan(1);
        BorderInfo borderInfo = new BorderInfo(BorderSide.None);
        cell.setBorder(borderInfo);
        cell.setAlignment(HorizontalAlignment.Center);
    }

    public void addMultilineTextToParagraphs(Paragraphs paragraphs, TextFragmentState textFragmentState, String text) {
        // CRLF is reduced to LF before splitting. StringUtils.split drops empty tokens, so blank
        // lines disappear; text that contains only CR stays one fragment.
        if (StringUtils.contains(text, "\n")) {
            text = StringUtils.replace(text, "\r\n", "\n");
            String[] lines = StringUtils.split(text, "\n");

            for (String line : lines) {
                TextFragment textFragment = new TextFragment(line);
                // Each line becomes its own paragraph, and each one gets the given text state.
                textFragment.getTextState().applyChangesFrom(textFragmentState);
                paragraphs.add(textFragment);
            }
        } else {
            TextFragment textFragment = new TextFragment(text);
            textFragment.getTextState().applyChangesFrom(textFragmentState);
            paragraphs.add(textFragment);
        }
    }

    // TODO: get rid of these methods

    @Deprecated
    public Document getCurrentDocument() {
        // These accessors read and write the shared report object, so any other holder of the same
        // report sees the change.
        return report.getPdfDocument();
    }

    @Deprecated
    public void setCurrentDocument(Document document) {
        report.setPdfDocument(document);
    }

    @Deprecated
    public Page getCurrentPage() {
        return report.getPdfPage();
    }

    @Deprecated
    public void setCurrentPage(Page page) {
        report.setPdfPage(page);
    }

}
