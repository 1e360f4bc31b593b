/*
 * Builds the sections of a BCT battery report as Aspose PDF tables and an end note, one part
 * generator per section. The outer generator hands each part a back-reference to itself, and the
 * parts reach fonts, bundle lookups, the current page and the table helpers only through that
 * parent. Each part works in two phases: create() lays out the section skeleton on the parent's
 * current page and keeps the still-empty TextFragments, rows or note in fields. Once
 * isReadyToFill() confirms that the data it needs is present, fill() writes localized titles and
 * values into those kept objects, so fill() depends on create() having run first on the same
 * instance. A " *" marker appended to actual-capacity titles when the BCT error is not
 * EMON_NO_FAULT is explained by the "* " line that the end note writes under the same condition.
 */
package com.valsato.beds.bct.report.impl;

import com.aspose.pdf.BorderInfo;
import com.aspose.pdf.BorderSide;
import com.aspose.pdf.Cell;
import com.aspose.pdf.Color;
import com.aspose.pdf.Font;
import com.aspose.pdf.HorizontalAlignment;
import com.aspose.pdf.Image;
import com.aspose.pdf.MarginInfo;
import com.aspose.pdf.Note;
import com.aspose.pdf.Page;
import com.aspose.pdf.Row;
import com.aspose.pdf.Table;
import com.aspose.pdf.TextFragment;
import com.valsato.beds.common.bct.BctError;
import com.valsato.beds.report.ReportType;
import com.valsato.beds.report.api.BctReportGeneratorData;
import com.valsato.beds.report.chart.ChartConstants;
import com.valsato.beds.report.impl.AbstractReportGeneratorImpl;
import com.valsato.beds.report.impl.FontProvider;
import com.valsato.beds.report.impl.ImageLoader;
import com.valsato.beds.report.impl.Report;
import com.valsato.beds.report.impl.part.PartGenerator;
import com.valsato.beds.service.report.impl.PdfReportGeneratorImpl;
import com.valsato.ebike.common.configuration.ComponentType;
import com.valsato.ebike.common.configuration.ProductLine;
import com.valsato.ebike.common.util.SerialNumberHelper;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Report generator for BCT data whose factory methods hand out the section parts; the parts share
 * this instance's fonts, resource bundle and current page through their parent field.
 */
public class PdfBctReportGeneratorImpl extends AbstractReportGeneratorImpl<BctReportGeneratorData, Report> {
    private final static Logger LOGGER = LoggerFactory.getLogger(PdfBctReportGeneratorImpl.class);

    /**
     * Column count handed to the header helpers of the two-column tables (battery, test device and
     * evaluation), which are created with two 255-wide columns.
     */
    private static final int TABLE_COLUM_COUNT_TWO = 2;

    /**
     * Bundle key for the "no data" text; addBarChartRow reads it straight from the data's bundle
     * instead of going through the parent's lookup.
     */
    private static final String BUNDLE_KEY_NO_CHART_DATA = "EBikeServiceTab.HMI_DiagnosticTable.Udams.NO_DATA";

    /**
     * Float factor for percentages; multiplying the int capacity by it first promotes the
     * expression to float, so the following division by the nominal value is not an integer
     * division.
     */
    private static final float FLOAT_100 = 100.0f;
    /**
     * Length of the nominal-capacity bar, in the same unit as the other column widths; every width
     * is multiplied by FACTOR_MM_TO_POINTS before it reaches the table.
     */
    private static final float MEASURING_RESULT_TABLE_BAR_LEN_NEW_BATTERY = 90.0f;
    /**
     * Lower bound for the actual-capacity bar; the clamp in fill also applies when there is no
     * data at all, so the second column is never narrower than this.
     */
    private static final float MEASURING_RESULT_TABLE_BAR_LEN_ACTUAL_MIN = 12.0f;

    /**
     * The measuring table has four columns: row title, actual bar, remainder of the nominal bar,
     * and a trailing column that the percentage text shares with the third column.
     */
    private static final int MEASURING_RESULT_TABLE_NUMBER_COLUMNS = 4;
    /**
     * The nominal bar cell spans columns two and three, so its width is always the full bar length
     * whatever the actual value is.
     */
    private static final int MEASURING_RESULT_TABLE_COLSPAN_BAR_NEW_BATTERY = 2;
    /**
     * Number of columns spanned by the percentage text next to the actual bar (the third and
     * fourth).
     */
    private static final int MEASURING_RESULT_TABLE_COLSPAN_TEXT_VALUE_ACTUAL_BATTERY = 2;

    /**
     * Fixed first and fourth column widths; with the two bar columns always adding up to the full
     * bar length, the table width stays 35 + 90 + 55 = 180 before conversion.
     */
    private static final float MEASURING_RESULT_TABLE_FIRST_COLUMN_WIDTH = 35;
    private static final float MEASURING_RESULT_TABLE_FOURTH_COLUMN_WIDTH = 55;
    /**
     * Height of the spacer and separator rows; the bar rows use the taller filled height below.
     */
    private static final float MEASURING_RESULT_TABLE_ROW_HEIGHT_EMPTY = 5.0f;
    private static final float MEASURING_RESULT_TABLE_ROW_HEIGHT_FILLED = 12.0f;
    private static final float MEASURING_RESULT_TABLE_BAR_ROW_INDENT = 1.5f;

    /**
     * Battery picture size: the X value is passed as the image width and the Y value as its height
     * to addImageCell.
     */
    private static final float ACCU_COMPONENT_TABLE_IMAGE_WIDTH_Y = 17.4f;
    private static final float ACCU_COMPONENT_TABLE_IMAGE_WIDTH_X = 23.75f;

    /**
     * Each generator starts with its own new Report, which is handed to the base class together
     * with the font provider, image loader and report type.
     */
    public PdfBctReportGeneratorImpl(final FontProvider fontProvider, final ImageLoader imageLoader,
                                     final ReportType reportType) {
        super(fontProvider, imageLoader, reportType, new Report());
    }

    /**
     * Each factory call returns a new part bound to this generator; a part keeps the fragments it
     * created in its own fields, so fill() must be called on the same instance whose create() ran.
     */
    public PartGenerator<BctReportGeneratorData> measuringResultTableGenerator() {
        return new MeasuringResultTableGenerator(this);
    }

    public PartGenerator<BctReportGeneratorData> accuComponentTableGenerator() {
        return new AccuComponentTableGenerator(this);
    }

    public PartGenerator<BctReportGeneratorData> testDeviceComponentTableGenerator() {
        return new TestDeviceComponentTableGenerator(this);
    }

    public PartGenerator<BctReportGeneratorData> evaluationTableGenerator() {
        return new EvaluationTableGenerator(this);
    }

    public PartGenerator<BctReportGeneratorData> endNoteGenerator() {
        return new EndNoteGenerator(this);
    }

    /**
     * Draws the capacity chart as a table: the widths of the two bar columns are computed from the
     * data in fill(), so nominal and actual capacity appear as coloured cells of proportional
     * length, followed by a measurement date row.
     */
    public static class MeasuringResultTableGenerator implements PartGenerator<BctReportGeneratorData> {
        protected final AbstractReportGeneratorImpl parent;
        private Page page;
        private Table table;
        private TextFragment measuringResultChartTitle;
        private Row newBarChartRow;
        private Row actualBarChartRow;
        private TextFragment measurementDateTitle;
        private TextFragment measurementDateValue;

        public MeasuringResultTableGenerator(final AbstractReportGeneratorImpl parent) {
            this.parent = parent;
        }

        @Override
        public void create() {
            // The table is attached to the page right away and filled in place later; rows and
            // fragments added afterwards still belong to this table.
            page = parent.getCurrentPage();
            table = parent.createTable();
            page.getParagraphs().add(table);

            // Header
            measuringResultChartTitle = parent.createColumnHeader();
            // Header spans all four columns; its text stays empty until fill() sets the chart
            // title.
            parent.createTableHeader(table, MEASURING_RESULT_TABLE_NUMBER_COLUMNS, measuringResultChartTitle, true);

            // Table info part for capaNew (new battery is the full bar length)
            addFirstRow();
            // Left without cells here because whether this row shows a bar or a "no data" message
            // is only known in fill().
            newBarChartRow = table.getRows().add();
            addLineRow();

            // Table info part for capaAct (bar length relative to the new battery)
            addFirstRow();
            // Same for the actual-capacity row: its cell layout is chosen in fill() from the
            // measured value.
            actualBarChartRow = table.getRows().add();
            addLineRow();

            // Last row: measurement date with a bottom border, filled by fillMeasureDateRow.
            addMeasureDateRow();
        }

        @Override
        public boolean isReadyToFill(final BctReportGeneratorData data) {
            // The bundle, the battery data and the BCT error are all read in fill(); fill also
            // dereferences getBctBatteryData() directly when writing the Wh texts and the date.
            return data.hasBundle() && data.hasBctBatteryData() && data.hasBctError();
        }

        @Override
        public void fill(final BctReportGeneratorData data) {
            // Both values are truncated to int from their text form; unparsable or missing values
            // become 0 and then count as no data.
            int newValue = getValueFromBctBatteryData(data, false);
            int actualValue = getValueFromBctBatteryData(data, true);

            // Either value at zero or below disables the percentage; for example nominal 500 with
            // measured 0 gives noData and an empty percentage string.
            boolean noData = newValue <= 0 || actualValue <= 0;
            // Example: nominal "500" and measured "400.6" give 400 * 100 / 500 = 80.0, shown as
            // "80.0%", while the Wh text keeps the raw "400.6".
            float actualCapaPerHundred = !noData ? actualValue * FLOAT_100 / newValue : 0.0f;

            float newBarLength = MEASURING_RESULT_TABLE_BAR_LEN_NEW_BATTERY;
            // Actual bar length scales with the nominal bar: 400 of 500 gives 400 * 90 / 500 = 72;
            // with no nominal value it starts at 0 and is raised by the clamp below.
            float actualBarLength = newValue > 0 ? actualValue * newBarLength / newValue : 0;
            // Clamp to [12, 90]: measured 50 of 500 gives 9 and is raised to 12; measured 600 of
            // 500 gives 108 and is cut to 90, making the third column 0 while the percentage still
            // reads 120.0%.
            if (actualBarLength < MEASURING_RESULT_TABLE_BAR_LEN_ACTUAL_MIN) {
                actualBarLength = MEASURING_RESULT_TABLE_BAR_LEN_ACTUAL_MIN;
            } else if (actualBarLength > newBarLength) {
                actualBarLength = newBarLength;
            }

            // Widths are space-separated in one string; with 72 as the bar length the four columns
            // are 35, 72, 18 and 55 before multiplying by FACTOR_MM_TO_POINTS, so column two is
            // exactly the actual bar and columns two and three together are the nominal bar.
            table.setColumnWidths(MEASURING_RESULT_TABLE_FIRST_COLUMN_WIDTH * FACTOR_MM_TO_POINTS + " "
                    + actualBarLength * FACTOR_MM_TO_POINTS + " " + (newBarLength - actualBarLength) * FACTOR_MM_TO_POINTS + " "
                    + MEASURING_RESULT_TABLE_FOURTH_COLUMN_WIDTH * FACTOR_MM_TO_POINTS);

            String title = parent.getBundleValueForKey("BctReport.MeasuringResultChart.title");
            measuringResultChartTitle.setText(title);

            // Uses the raw nominal text rather than the truncated int, so decimals appear as
            // stored.
            String capaNewWh = newValue > 0 ? data.getBctBatteryData().getNominalEnergy() + " Wh" : "";

            // add row capaNew_start
            if (newValue > 0) {
                addBarChartRowHasData(newBarChartRow,
                        parent.getBundleValueForKey("BctReport.MeasuringResultChart.Data.CAPACITY_NEW"),
                        Color.fromRgb(ChartConstants.COLOR_BLUE_LIGHT), capaNewWh,
                        MEASURING_RESULT_TABLE_COLSPAN_BAR_NEW_BATTERY, "");
            } else {
                addBarChartRow(data, newBarChartRow,
                        parent.getBundleValueForKey("BctReport.MeasuringResultChart.Data.CAPACITY_NEW"));
            }

            // add row capaAct_start
            String title2 = parent.getBundleValueForKey("BctReport.MeasuringResultChart.Data.CAPACITY_ACTUAL");
            // Is charge capacity canceled?
            if (data.getBctError() != BctError.EMON_NO_FAULT) {
                title2 = title2 + " *";
            }
            boolean capaActualNoData;
            // When both values are valid, the raw measured text is still compared with "0" before
            // it is shown as a bar.
            if (noData) {
                capaActualNoData = noData;
            } else {
                capaActualNoData = StringUtils.equals("0", data.getBctBatteryData().getMeasuredEnergy());
            }
            String capaActualWh = capaActualNoData ? "" : data.getBctBatteryData().getMeasuredEnergy() + " Wh";
            // String.format uses the JVM default locale, so the decimal separator of the
            // percentage follows that locale.
            String capaActualPerHundred = noData ? "" : String.format("%.1f", actualCapaPerHundred) + "%";

            // The actual bar uses dark gray, spans only column two and is followed by the
            // percentage in columns three and four.
            if (!capaActualNoData) {
                addBarChartRowHasData(actualBarChartRow, title2, Color.fromRgb(ChartConstants.COLOR_GRAY_DARK),
                        capaActualWh, 1, capaActualPerHundred);
            } else {
                addBarChartRow(data, actualBarChartRow, title2);
            }

            fillMeasureDateRow(data);
        }

        /**
         * Adds an empty spacer row to the table.
         */
        private void addFirstRow() {
            Row row = table.getRows().add();
            // Fills all four columns with empty cells so the spacer row has the full table width.
            parent.addEmptyCell(MEASURING_RESULT_TABLE_NUMBER_COLUMNS, 0.0f, row);
            row.setFixedRowHeight(MEASURING_RESULT_TABLE_ROW_HEIGHT_EMPTY * FACTOR_MM_TO_POINTS);
        }

        /**
         * Fill line row of table (blank row with bottom border line).
         */
        private void addLineRow() {
            Row row = table.getRows().add();
            // One cell spanning every column with only a bottom border draws a separator line
            // across the whole table.
            Cell cell = row.getCells().add();
            TextFragment textFrag = new TextFragment("");
            textFrag.getTextState().setFont(parent.fontProvider.getRegular());
            textFrag.getTextState().setFontSize(7.0f);
            textFrag.getTextState().setForegroundColor(TABLETEXTLISTINGCOLOR9);

            // set table use full width
            cell.setColSpan(MEASURING_RESULT_TABLE_NUMBER_COLUMNS);
            // table->lineRow->borderLine (bottom)
            cell.setBorder(new BorderInfo(8));
            cell.getBorder().getBottom().setColor(TABLELINECOLOR7);
            cell.getBorder().getBottom().setLineWidth(0.3f);

            row.setFixedRowHeight(MEASURING_RESULT_TABLE_ROW_HEIGHT_EMPTY * FACTOR_MM_TO_POINTS);
        }

        /**
         * Return an Integer value from given BctBatteryData (NominalEnergy [new] or MeasuredEnergy [actual]).
         *
         * @param data                        for PDF generation
         * @param wantActualBatteryValue      if set TRUE the MeasuredEnergy value will be returned, else the NominalEnergy value
         * @return                            Integer value for the wanted Energy
         */
        private int getValueFromBctBatteryData(final BctReportGeneratorData data, final boolean wantActualBatteryValue) {
            // Missing battery data returns 0, which fill() treats as no data.
            if (data.getBctBatteryData() != null) {
                String value = data.getBctBatteryData().getNominalEnergy();
                if (wantActualBatteryValue) {
                    value = data.getBctBatteryData().getMeasuredEnergy();
                }

                // isParsable returns false for null or blank text, so those also fall through to
                // 0.
                if (NumberUtils.isParsable(value)) {
                    // Decimals are truncated, not rounded: "412.9" gives 412 and "0.9" gives 0,
                    // which counts as no data.
                    return (int) Double.parseDouble(value);
                }
            }
            return 0;
        }

        /**
         * Fills a bar with data to the table.
         *
         * @param row                         parameter to which the bar is added
         * @param title                       title value for cell 0
         * @param barColor                    color of the bar of cell 1
         * @param barText                     capacity value in Wh of cell 1
         * @param barColspan                  colspan for cell 1
         * @param perHundred                  percentage text of the actual capacity
         */
        private void addBarChartRowHasData(final Row row, final String title, final Color barColor,
                                           final String barText, final int barColspan, final String perHundred) {
            // The cells added here must span four columns in total: nominal row 1 + 2 + 1 (blank
            // cell), actual row 1 + 1 + 2 (percentage).
            TextFragment textFragment = new TextFragment(title);
            textFragment.getTextState().setFont(parent.fontProvider.getRegular());
            textFragment.getTextState().setFontSize(7.0f);
            textFragment.getTextState().setForegroundColor(TABLETEXTLISTINGCOLOR9);

            // title in first cell
            Cell cell = row.getCells().add();
            cell.getParagraphs().add(textFragment);
            cell.setVerticalAlignment(2);
            cell.setAlignment(HorizontalAlignment.Left);
            cell.setColSpan(1);
            // Every bar row gets the same fixed height, whether it shows a bar or the "no data"
            // message.
            row.setFixedRowHeight(MEASURING_RESULT_TABLE_ROW_HEIGHT_FILLED * FACTOR_MM_TO_POINTS);

            // Bar is shown with no border
            cell.setBorder(new BorderInfo(BorderSide.None));

            // bar in second cell
            cell = row.getCells().add();
            // The Wh text is drawn in bold white on top of the coloured cell background.
            TextFragment textFrag = new TextFragment(barText);
            textFrag.getTextState().setFont(parent.fontProvider.getBold());
            textFrag.getTextState().setFontSize(7.0f);
            textFrag.getTextState().setForegroundColor(Color.fromRgb(java.awt.Color.WHITE));
            // show bar with the given background
            cell.getParagraphs().add(textFrag);
            // The bar itself is only this background colour; its length comes from the column
            // widths set in fill().
            cell.setBackgroundColor(barColor);

            // add cell properties to bar
            MarginInfo cellIndent = new MarginInfo();
            cellIndent.setLeft(4.251);
            cell.setMargin(cellIndent);
            cell.setVerticalAlignment(2);
            cell.setAlignment(HorizontalAlignment.Left);
            cell.setColSpan(barColspan);

            // Bar is shown with no border
            cell.setBorder(new BorderInfo(BorderSide.None));

            // The colspan tells the two row kinds apart: 2 means the nominal row, any other value
            // the actual row.
            if (barColspan == MEASURING_RESULT_TABLE_COLSPAN_BAR_NEW_BATTERY) {
                // Nothing on newBatteryRow
                parent.addCellText(0.0f, "", parent.fontProvider.getRegular(), 7,
                        TABLETEXTLISTINGCOLOR9, row);
            } else {
                // add percentage value to actualBatteryRow (third and fourth column)
                textFrag = new TextFragment(perHundred);
                textFrag.getTextState().setFont(parent.fontProvider.getRegular());
                textFrag.getTextState().setFontSize(7.0f);
                textFrag.getTextState().setForegroundColor(TABLETEXTLISTINGCOLOR9);

                // The percentage cell spans the third and fourth columns, directly to the right of
                // the actual bar.
                cell = row.getCells().add();
                cell.getParagraphs().add(textFrag);
                cellIndent = new MarginInfo();
                cellIndent.setLeft(4.251);
                cell.setMargin(cellIndent);
                cell.setVerticalAlignment(2);
                cell.setAlignment(HorizontalAlignment.Left);
                cell.setColSpan(2);

                // Bar is shown with no border
                cell.setBorder(new BorderInfo(BorderSide.None));
            }
        }

        /**
         * Fills a bar without data to the table.
         *
         * @param data                        for PDF generation
         * @param row                         parameter to which the bar is added
         * @param title                       title value for cell 0
         */
        private void addBarChartRow(final BctReportGeneratorData data, final Row row, final String title) {
            // title with 'no data' message
            String text = title + ": " + data.getBundle().getString(BUNDLE_KEY_NO_CHART_DATA);
            // Example: title "Capacity actual *" becomes "Capacity actual *: " followed by the
            // bundle's no-data text.
            TextFragment textFrag = new TextFragment(text);
            textFrag.getTextState().setFont(parent.fontProvider.getRegular());
            textFrag.getTextState().setFontSize(7.0f);
            textFrag.getTextState().setForegroundColor(TABLETEXTLISTINGCOLOR9);

            // message spans the full row
            Cell cell = row.getCells().add();
            cell.getParagraphs().add(textFrag);
            cell.setVerticalAlignment(2);
            cell.setAlignment(HorizontalAlignment.Left);
            // Spanning all four columns makes the message independent of the bar column widths
            // computed in fill().
            cell.setColSpan(MEASURING_RESULT_TABLE_NUMBER_COLUMNS);
            row.setFixedRowHeight(MEASURING_RESULT_TABLE_ROW_HEIGHT_FILLED * FACTOR_MM_TO_POINTS);

            // Bar is shown with no border
            cell.setBorder(new BorderInfo(BorderSide.None));
        }

        private void addMeasureDateRow() {
            // Date row cells and fragments are built once here and only receive text in
            // fillMeasureDateRow.
            Row row = table.getRows().add();
            // table->lineRow->borderLine (bottom)
            row.setBorder(new BorderInfo(8));
            row.getBorder().getBottom().setLineWidth(0.3f);
            row.getBorder().getBottom().setColor(TABLELINECOLOR7);
            // Minimum rather than fixed height, so the row can grow if the date or its label needs
            // more space.
            row.setMinRowHeight(15.587);

            Cell cell = row.getCells().add();
            cell.setVerticalAlignment(2);
            cell.setAlignment(HorizontalAlignment.Left);
            cell.setColSpan(1);
            measurementDateTitle = new TextFragment();
            measurementDateTitle.getTextState().setFont(parent.fontProvider.getRegular());
            measurementDateTitle.getTextState().setFontSize(7.0f);
            measurementDateTitle.getTextState().setForegroundColor(TABLETEXTLISTINGCOLOR9);
            cell.getParagraphs().add(measurementDateTitle);

            cell = row.getCells().add();
            cell.setVerticalAlignment(2);
            cell.setAlignment(HorizontalAlignment.Left);
            // Value cell spans the remaining three columns; the left margin equal to the fourth
            // column width shifts the date to the right inside that span.
            cell.setColSpan(MEASURING_RESULT_TABLE_NUMBER_COLUMNS - 1);
            cell.setMargin(new MarginInfo(MEASURING_RESULT_TABLE_FOURTH_COLUMN_WIDTH * FACTOR_MM_TO_POINTS, 0, 0, 0));
            measurementDateValue = new TextFragment();
            measurementDateValue.getTextState().setFont(parent.fontProvider.getRegular());
            measurementDateValue.getTextState().setFontSize(7.0f);
            measurementDateValue.getTextState().setForegroundColor(TABLEENTRYTEXTCOLOR10);
            cell.getParagraphs().add(measurementDateValue);
        }

        private void fillMeasureDateRow(final BctReportGeneratorData data) {
            // Label read directly from the data's bundle, not through the parent's lookup.
            measurementDateTitle.setText(data.getBundle().getString("BctReport.MeasuringResultChart.MeasurementDate"));
            String dateOfMeasurement = data.getBctBatteryData().getDateOfMeasurementForDisplay();
            // A missing date is logged and shown as an empty cell instead of stopping the report.
            if (dateOfMeasurement == null) {
                LOGGER.error("date of measurement is null");
                dateOfMeasurement = "";
            }
            measurementDateValue.setText(dateOfMeasurement);
        }
    }

    /**
     * Two-column battery table: a picture row, then title/value rows for type, numbers, versions,
     * cycles and capacities, plus two extra rows that fill() appends for report types other than
     * the customer ones.
     */
    public static class AccuComponentTableGenerator implements PartGenerator<BctReportGeneratorData> {

        protected final AbstractReportGeneratorImpl parent;
        private Page page;
        private Table table;
        private TextFragment bmsDiagnosticTableTitle;

        private Image batImage;
        private TextFragment componentTypeTitle;
        private TextFragment componentTypeValue;
        private TextFragment partNumberTitle;
        private TextFragment partNumberValue;
        private TextFragment serialNumberTitle;
        private TextFragment serialNumberValue;

        private TextFragment softwareVersionTitle;
        private TextFragment softwareVersionValue;
        private TextFragment hardwareVersionTitle;
        private TextFragment hardwareVersionValue;
        private TextFragment numberOfFullChargingCyclesTitle;
        private TextFragment numberOfFullChargingCyclesValue;

        private TextFragment capacityNewTitle;
        private TextFragment capacityNewValue;
        private TextFragment capacityActualTitle;
        private TextFragment capacityActualValue;

        public AccuComponentTableGenerator(final AbstractReportGeneratorImpl parent) {
            this.parent = parent;
        }

        @Override
        public void create() {
            page = parent.getCurrentPage();
            Font regularFont = parent.fontProvider.getRegular();

            // create table with full page width
            int colLength = 255;
            // Two equal columns of 255 each, passed as one space-separated width string.
            table = parent.createTable(colLength + " " + colLength);
            // add the Bat->ComponentTable to the page
            page.getParagraphs().add(table);
            // Set table to be non broken
            table.setBroken(0);

            // component title (e.g. "Characteristics of battery")
            bmsDiagnosticTableTitle = parent.createColumnHeader();
            parent.createTableHeader(table, TABLE_COLUM_COUNT_TWO, bmsDiagnosticTableTitle, true);

            // component image
            Row row = table.getRows().add();
            // Image row: empty first cell, battery picture in the second; the picture is loaded
            // into batImage only in fill().
            parent.addCellText(0.0f, "", regularFont, 7, TABLEENTRYTEXTCOLOR10, row);
            batImage = new Image();
            // Image size converted with the same factor as the measuring table widths.
            double imageWidthX = ACCU_COMPONENT_TABLE_IMAGE_WIDTH_X * FACTOR_MM_TO_POINTS;
            double imageWidthY = ACCU_COMPONENT_TABLE_IMAGE_WIDTH_Y * FACTOR_MM_TO_POINTS;

            parent.addImageCell(imageWidthX, imageWidthY, batImage, row);

            row = table.getRows().add();
            componentTypeTitle = new TextFragment();
            componentTypeValue = new TextFragment();
            // Each data row pairs a title fragment and a value fragment that stay empty until
            // fill().
            parent.addCell(0.3f, componentTypeTitle, regularFont, 7, TABLETEXTLISTINGCOLOR9, row);
            parent.addCellText(0.3f, componentTypeValue, regularFont, 7, TABLEENTRYTEXTCOLOR10, row);

            row = table.getRows().add();
            partNumberTitle = new TextFragment();
            partNumberValue = new TextFragment();
            parent.addCell(0.3f, partNumberTitle, regularFont, 7, TABLETEXTLISTINGCOLOR9, row);
            parent.addCellText(0.3f, partNumberValue, regularFont, 7, TABLEENTRYTEXTCOLOR10, row);

            row = table.getRows().add();
            serialNumberTitle = new TextFragment();
            serialNumberValue = new TextFragment();
            parent.addCell(0.3f, serialNumberTitle, regularFont, 7, TABLETEXTLISTINGCOLOR9, row);
            parent.addCellText(0.3f, serialNumberValue, regularFont, 7, TABLEENTRYTEXTCOLOR10, row);

            row = table.getRows().add();
            softwareVersionTitle = new TextFragment();
            softwareVersionValue = new TextFragment();
            parent.addCell(0.3f, softwareVersionTitle, regularFont, 7, TABLETEXTLISTINGCOLOR9, row);
            parent.addCellText(0.3f, softwareVersionValue, regularFont, 7, TABLEENTRYTEXTCOLOR10, row);

            row = table.getRows().add();
            hardwareVersionTitle = new TextFragment();
            hardwareVersionValue = new TextFragment();
            parent.addCell(0.3f, hardwareVersionTitle, regularFont, 7, TABLETEXTLISTINGCOLOR9, row);
            parent.addCellText(0.3f, hardwareVersionValue, regularFont, 7, TABLEENTRYTEXTCOLOR10, row);

            row = table.getRows().add();
            numberOfFullChargingCyclesTitle = new TextFragment();
            numberOfFullChargingCyclesValue = new TextFragment();
            parent.addCell(0.3f, numberOfFullChargingCyclesTitle, regularFont, 7, TABLETEXTLISTINGCOLOR9, row);
            parent.addCellText(0.3f, numberOfFullChargingCyclesValue, regularFont, 7, TABLEENTRYTEXTCOLOR10, row);

            row = table.getRows().add();
            capacityNewTitle = new TextFragment();
            capacityNewValue = new TextFragment();
            parent.addCell(0.3f, capacityNewTitle, regularFont, 7, TABLETEXTLISTINGCOLOR9, row);
            parent.addCellText(0.3f, capacityNewValue, regularFont, 7, TABLEENTRYTEXTCOLOR10, row);

            row = table.getRows().add();
            capacityActualTitle = new TextFragment();
            capacityActualValue = new TextFragment();
            parent.addCell(0.3f, capacityActualTitle, regularFont, 7, TABLETEXTLISTINGCOLOR9, row);
            parent.addCellText(0.3f, capacityActualValue, regularFont, 7, TABLEENTRYTEXTCOLOR10, row);
        }

        @Override
        public boolean isReadyToFill(final BctReportGeneratorData data) {
            // Product line is needed for the picture choice in getBapaProductLine; the other
            // checks cover the battery data, error marker and bundle lookups used in fill().
            return data.hasBctBatteryData() && data.hasBctError() && data.hasBundle() && data.hasProductLine();
        }

        @Override
        public void fill(final BctReportGeneratorData data) {

            // get battery component identifier
            String batComponent = data.getBctBatteryData().getComponentType();
            LOGGER.debug("ECU_ID_BatComponent is {}", batComponent);

            String title = "";
            title = parent.getBundleValueForKey("BctReport.BMS_DiagnosticTable.title");
            bmsDiagnosticTableTitle.setText(title);

            // show battery (predefined picture according to component type and product line)
            String fileNameBat = parent.assignBatteryPictureFileName(
                    ComponentType.parse(data.getBctBatteryData().getComponentType()),
                    getBapaProductLine(data));
            // Image resource is looked up relative to PdfReportGeneratorImpl rather than this
            // class.
            parent.loadComponentImage(batImage, PdfReportGeneratorImpl.class, fileNameBat);

            title = parent.getBundleValueForKey("COMPONENT_TYPE");
            componentTypeTitle.setText(title);
            // Shows the display name of the parsed component type, not the raw component type
            // string.
            componentTypeValue.setText(StringUtils.trimToEmpty(ComponentType.parse(data.getBctBatteryData().getComponentType()).getDisplayName()));

            title = parent.getBundleValueForKey("PART_NUMBER");
            partNumberTitle.setText(title);
            partNumberValue.setText(StringUtils.trimToEmpty(data.getBctBatteryData().getPartNumber()));

            title = parent.getBundleValueForKey("SERIAL_NUMBER");
            serialNumberTitle.setText(title);
            serialNumberValue.setText(StringUtils.trimToEmpty(data.getBctBatteryData().getSerialNumberForDisplay()));

            title = parent.getBundleValueForKey("BctReport.BMS_DiagnosticTable.Data.SOFTWARE_VERSION");
            softwareVersionTitle.setText(title);
            softwareVersionValue.setText(StringUtils.trimToEmpty(data.getBctBatteryData().getSoftwareVersion()));

            title = parent.getBundleValueForKey("BctReport.BMS_DiagnosticTable.Data.HARDWARE_VERSION");
            hardwareVersionTitle.setText(title);
            hardwareVersionValue.setText(StringUtils.trimToEmpty(data.getBctBatteryData().getHardwareVersion()));

            title = parent.getBundleValueForKey("BctReport.BMS_DiagnosticTable.Data.NUMBER_OF_FULL_CHARGING_CYCLES");
            numberOfFullChargingCyclesTitle.setText(title);
            numberOfFullChargingCyclesValue.setText(StringUtils.trimToEmpty(data.getBctBatteryData().getNumberOfFullChargeCycles()));

            title = parent.getBundleValueForKey("BctReport.BMS_DiagnosticTable.Data.CAPACITY_NEW");
            capacityNewTitle.setText(title);
            // The " Wh" suffix is added before trimming, so the cell shows the suffix even when
            // the nominal text is empty.
            capacityNewValue.setText(StringUtils.trimToEmpty(data.getBctBatteryData().getNominalEnergy() + " Wh"));

            title = parent.getBundleValueForKey("BctReport.BMS_DiagnosticTable.Data.CAPACITY_ACTUAL");
            // Is charge capacity canceled?
            if (data.getBctError() != BctError.EMON_NO_FAULT) {
                title = title + " *";
            }
            capacityActualTitle.setText(title);
            capacityActualValue.setText(StringUtils.trimToEmpty(data.getBctBatteryData().getMeasuredEnergy() + " Wh"));

            // Customer report types end here; only the other types get the manufacture date and
            // error code rows.
            if (parent.getReportType() == ReportType.CUSTOMER || parent.getReportType() == ReportType.CUSTOMER_BMS_ONLY) {
                return;
            }

            Row row;
            // These rows are appended during fill() because whether they exist depends on the
            // report type; they follow the capacity rows in the same table.
            row = table.getRows().add();
            // A bundle key is passed as the cell content here, while the other rows resolve their
            // titles with getBundleValueForKey.
            parent.addCell(0.3f, "BctReport.BMS_DiagnosticTable.Data.MANUFACTURE_DATE", parent.fontProvider.getRegular(),
                    7, TABLETEXTLISTINGCOLOR9, row);
            // The argument false is passed to the manufacture date formatting of the battery data.
            parent.addCellText(0.3f, data.getBctBatteryData().getManufactureDateForDisplay(false), parent.fontProvider.getRegular(),
                    7, TABLEENTRYTEXTCOLOR10, row);
            row = table.getRows().add();
            parent.addCell(0.3f, "BctReport.BMS_DiagnosticTable.Data.ERROR_CODES", parent.fontProvider.getRegular(),
                    7, TABLETEXTLISTINGCOLOR9, row);
            parent.addCellText(0.3f, data.getBctBatteryData().getErrorCodesForDisplay(), parent.fontProvider.getRegular(),
                    7, TABLEENTRYTEXTCOLOR10, row);
        }

        /**
         * CLASSIC_PLUS is kept; every other product line is mapped to PERFORMANCE for the picture
         * lookup.
         */
        private ProductLine getBapaProductLine(final BctReportGeneratorData data) {
            ProductLine bapaProductLine = data.getProductLine();

            switch (bapaProductLine) {
                case CLASSIC_PLUS:
                    break;
                default:
                    bapaProductLine = ProductLine.PERFORMANCE;
                    break;
            }

            return bapaProductLine;
        }
    }

    /**
     * Two-column table for the test device itself: a column header row, then part number, serial
     * number, hardware and software version and the BCT error text.
     */
    public static class TestDeviceComponentTableGenerator implements PartGenerator<BctReportGeneratorData> {
        protected final AbstractReportGeneratorImpl parent;
        private Page page;
        private Table table;
        private TextFragment tableTitle;

        private TextFragment columnTitle;
        private TextFragment partNumberTitle;
        private TextFragment partNumberValue;
        private TextFragment serialNumberTitle;
        private TextFragment serialNumberValue;

        private TextFragment hardwareVersionTitle;
        private TextFragment hardwareVersionValue;
        private TextFragment softwareVersionTitle;
        private TextFragment softwareVersionValue;
        private TextFragment errorCodeTitle;
        private TextFragment errorCodeValue;

        public TestDeviceComponentTableGenerator(final AbstractReportGeneratorImpl parent) {
            this.parent = parent;
        }

        @Override
        public void create() {
            page = parent.getCurrentPage();
            Font regularFont = parent.fontProvider.getRegular();

            // create table with full page width
            int colLength = 255;
            table = parent.createTable(colLength + " " + colLength);
            // add the table to the page
            page.getParagraphs().add(table);
            // Set table to be non broken
            table.setBroken(0);

            // table title
            tableTitle = parent.createColumnHeader();
            parent.createTableHeader(table, TABLE_COLUM_COUNT_TWO, tableTitle, true);

            Row row = table.getRows().add();
            // Column title (e.g. "content")
            columnTitle = parent.createColumnHeader();
            // Column header row under the table title, built with the same header factory as the
            // title and filled with its own text in fill().
            parent.addColumnHeader(TABLE_COLUM_COUNT_TWO, columnTitle, 1, row);

            row = table.getRows().add();
            partNumberTitle = new TextFragment();
            partNumberValue = new TextFragment();
            parent.addCell(0.3f, partNumberTitle, regularFont, 7, TABLETEXTLISTINGCOLOR9, row);
            parent.addCellText(0.3f, partNumberValue, regularFont, 7, TABLEENTRYTEXTCOLOR10, row);

            row = table.getRows().add();
            serialNumberTitle = new TextFragment();
            serialNumberValue = new TextFragment();
            parent.addCell(0.3f, serialNumberTitle, regularFont, 7, TABLETEXTLISTINGCOLOR9, row);
            parent.addCellText(0.3f, serialNumberValue, regularFont, 7, TABLEENTRYTEXTCOLOR10, row);

            row = table.getRows().add();
            hardwareVersionTitle = new TextFragment();
            hardwareVersionValue = new TextFragment();
            parent.addCell(0.3f, hardwareVersionTitle, regularFont, 7, TABLETEXTLISTINGCOLOR9, row);
            parent.addCellText(0.3f, hardwareVersionValue, regularFont, 7, TABLEENTRYTEXTCOLOR10, row);

            row = table.getRows().add();
            softwareVersionTitle = new TextFragment();
            softwareVersionValue = new TextFragment();
            parent.addCell(0.3f, softwareVersionTitle, regularFont, 7, TABLETEXTLISTINGCOLOR9, row);
            parent.addCellText(0.3f, softwareVersionValue, regularFont, 7, TABLEENTRYTEXTCOLOR10, row);

            row = table.getRows().add();
            errorCodeTitle = new TextFragment();
            errorCodeValue = new TextFragment();
            parent.addCell(0.3f, errorCodeTitle, regularFont, 7, TABLETEXTLISTINGCOLOR9, row);
            parent.addCellText(0.3f, errorCodeValue, regularFont, 7, TABLEENTRYTEXTCOLOR10, row);
        }

        @Override
        public boolean isReadyToFill(final BctReportGeneratorData data) {
            // The measured battery energy is required because the lost-CAN error text includes it.
            return data.hasBundle() && data.hasBctIdentification() && data.hasBctError() && data.hasMeasuredBatteryEnergy();
        }

        @Override
        public void fill(final BctReportGeneratorData data) {

            String title = "";
            title = parent.getBundleValueForKey("BctReport.BCT_DiagnosticTable.title");
            tableTitle.setText(title);

            title = parent.getBundleValueForKey("BctReport.BCT_DiagnosticTable.Data.TITLE");
            columnTitle.setText(title);

            title = parent.getBundleValueForKey("PART_NUMBER");
            partNumberTitle.setText(title);
            // Each identification response is turned into text with toString() and then trimmed.
            partNumberValue.setText(StringUtils.trimToEmpty(data.getBctIdentification().getPartNumberResponse().toString()));

            title = parent.getBundleValueForKey("SERIAL_NUMBER");
            serialNumberTitle.setText(title);
            // The serial number response goes through SerialNumberHelper before it is shown.
            serialNumberValue.setText(StringUtils.trimToEmpty(SerialNumberHelper.getSerialnumberBct(
                    data.getBctIdentification().getSerialNumberResponse()).toString()));

            title = parent.getBundleValueForKey("BctReport.BCT_DiagnosticTable.Data.HARDWARE_VERSION");
            hardwareVersionTitle.setText(title);
            hardwareVersionValue.setText(StringUtils.trimToEmpty(data.getBctIdentification().getHwVersionResponse().toString()));

            title = parent.getBundleValueForKey("BctReport.BCT_DiagnosticTable.Data.SOFTWARE_VERSION");
            softwareVersionTitle.setText(title);
            softwareVersionValue.setText(StringUtils.trimToEmpty(data.getBctIdentification().getSwVersionResponse().toString()));

            // Only EMON_LOST_CAN_COMMUNICATION gets the extended text; every other error shows its
            // plain text.
            String bctErrorText = data.getBctError() == BctError.EMON_LOST_CAN_COMMUNICATION ?
                    buildLostCanErrorMessage(data) : data.getBctError().getText();

            title = parent.getBundleValueForKey("EBikeServiceTab.ErrorCodeTable.Column.ERROR_CODE");
            errorCodeTitle.setText(title);
            errorCodeValue.setText(StringUtils.trimToEmpty(bctErrorText));
        }

        /**
         * Joins the error text, a line break, the measured-energy label and the measured value;
         * for example "<error text>" + newline + "<label> 412".
         */
        private String buildLostCanErrorMessage(BctReportGeneratorData data) {
            return data.getBctError().getText() + System.lineSeparator()
                    + parent.getUnfilteredBundleValue("BctError.MeasuredEnergy.text") + " "
                    + data.getMeasuredBatteryEnergy();
        }
    }

    /**
     * Two-column evaluation table with purchase date, commercial use (yes/no) and the evaluation
     * text.
     */
    public static class EvaluationTableGenerator implements PartGenerator<BctReportGeneratorData> {
        protected final AbstractReportGeneratorImpl parent;
        private Page page;
        private Table table;
        private TextFragment tableTitle;

        private TextFragment purchaseDateTitle;
        private TextFragment purchaseDateValue;
        private TextFragment commercialUseTitle;
        private TextFragment commercialUseValue;
        private TextFragment evaluationTitle;
        private TextFragment evaluationValue;

        public EvaluationTableGenerator(final AbstractReportGeneratorImpl parent) {
            this.parent = parent;
        }

        @Override
        public void create() {
            page = parent.getCurrentPage();
            Font regularFont = parent.fontProvider.getRegular();

            // create table with full page width
            int colLength = 255;
            table = parent.createTable(colLength + " " + colLength);
            // add the table to the page
            page.getParagraphs().add(table);
            // Set table to be non broken
            table.setBroken(0);

            // table title
            tableTitle = parent.createColumnHeader();
            parent.createTableHeader(table, TABLE_COLUM_COUNT_TWO, tableTitle, true);

            Row row = table.getRows().add();
            purchaseDateTitle = new TextFragment();
            purchaseDateValue = new TextFragment();
            parent.addCell(0.3f, purchaseDateTitle, regularFont, 7, TABLETEXTLISTINGCOLOR9, row);
            parent.addCellText(0.3f, purchaseDateValue, regularFont, 7, TABLEENTRYTEXTCOLOR10, row);

            row = table.getRows().add();
            commercialUseTitle = new TextFragment();
            commercialUseValue = new TextFragment();
            parent.addCell(0.3f, commercialUseTitle, regularFont, 7, TABLETEXTLISTINGCOLOR9, row);
            parent.addCellText(0.3f, commercialUseValue, regularFont, 7, TABLEENTRYTEXTCOLOR10, row);

            row = table.getRows().add();
            evaluationTitle = new TextFragment();
            evaluationValue = new TextFragment();
            parent.addCell(0.3f, evaluationTitle, regularFont, 7, TABLETEXTLISTINGCOLOR9, row);
            parent.addCellText(0.3f, evaluationValue, regularFont, 7, TABLEENTRYTEXTCOLOR10, row);
        }

        @Override
        public boolean isReadyToFill(final BctReportGeneratorData data) {
            // Purchase date is checked together with the test device data; commercial use and
            // evaluation text are read in fill() without a check of their own.
            return data.hasBundle() && data.hasBctIdentification() && data.hasBctError() && data.hasMeasuredBatteryEnergy() && data.hasPurchaseDate();
        }

        @Override
        public void fill(final BctReportGeneratorData data) {

            String title = "";

            title = parent.getBundleValueForKey("BctReport.BMS_EvaluationTable.TITLE");
            tableTitle.setText(title);

            title = parent.getBundleValueForKey("PurchaseDate");
            purchaseDateTitle.setText(title);
            purchaseDateValue.setText(StringUtils.trimToEmpty(data.getPurchaseDateForDisplay()));

            title = parent.getBundleValueForKey("BctReport.BMS_EvaluationTable.Data.COMMERCIAL_USE");
            commercialUseTitle.setText(title);
            // The flag is shown as the bundle texts for yes or no rather than as true/false.
            commercialUseValue.setText(StringUtils.trimToEmpty(data.isCommercialUse() ? parent.getBundleValueForKey("RDC.Dialogs.btnYes") : parent.getBundleValueForKey("RDC.Dialogs.btnNo")));

            title = parent.getBundleValueForKey("BctReport.BMS_EvaluationTable.Data.EVALUATION");
            evaluationTitle.setText(title);
            evaluationValue.setText(StringUtils.trimToEmpty(data.getEvaluationText()));
        }
    }

    /**
     * Adds an end note to the current page that explains the " *" marker and adds the general
     * report comment.
     */
    public static class EndNoteGenerator implements PartGenerator<BctReportGeneratorData> {
        protected final AbstractReportGeneratorImpl parent;
        private Page page;

        private TextFragment endNoteTextFormat;
        private Note endNote;

        public EndNoteGenerator(final AbstractReportGeneratorImpl parent) {
            this.parent = parent;
        }

        @Override
        public void create() {
            page = parent.getCurrentPage();

            // The empty inline fragment only serves as the anchor for the end note; the note's
            // content is written in fill().
            TextFragment noteInPage = new TextFragment("");
            noteInPage.setInLineParagraph(true);
            page.getParagraphs().add(noteInPage);
            // This fragment is never put on the page; it only carries the font, size and colour
            // used for the note text.
            endNoteTextFormat = new TextFragment();
            endNote = createEndNote(endNoteTextFormat);
            noteInPage.setEndNote(endNote);
        }

        @Override
        public boolean isReadyToFill(final BctReportGeneratorData data) {
            // Only the error, for the optional marker line, and the bundle, for the texts, are
            // needed.
            return data.hasBctError() && data.hasBundle();
        }

        @Override
        public void fill(final BctReportGeneratorData data) {
            fillEndNote(data, endNote, endNoteTextFormat);
        }

        private Note createEndNote(final TextFragment textFragEndNote) {
            textFragEndNote.getTextState().setFont(parent.fontProvider.getRegular());
            textFragEndNote.getTextState().setFontSize(7.0f);
            textFragEndNote.getTextState().setForegroundColor(TABLETEXTLISTINGCOLOR9);

            // Note starts with empty text; its paragraphs are added later by fillEndNote.
            final Note endnote = new Note();
            endnote.setText("");

            return endnote;
        }

        private void fillEndNote(final BctReportGeneratorData data, final Note note, final TextFragment noteText) {
            String text = "";
            // Is charge capacity canceled?
            if (data.getBctError() != BctError.EMON_NO_FAULT) {
                text = "* " + parent.getBundleValueForKey("BctReport.info.canceled") + "\n";
            }

            // Additional info for BCT Report
            text = text + parent.getBundleValueForKey("BctReport.comment");

            // The parent splits the text into lines and adds them to the note's paragraphs using
            // the text state prepared in createEndNote.
            parent.addMultilineTextToParagraphs(note.getParagraphs(), noteText.getTextState(), text);
        }

    }
}
