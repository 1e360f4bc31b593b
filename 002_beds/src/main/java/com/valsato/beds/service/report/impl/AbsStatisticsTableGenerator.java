/*
 * Builds and fills a PDF table of ABS diagnosis counts with Aspose. It has a header row, then one
 * group each for brake, slip and lift events: a spacer row, a row of title, bar and percentage
 * cells, and a bordered spacer row. create must run before fill, because it builds the rows and
 * keeps the TextFragment handles that fill later writes into. fill reads three counts from the
 * diagnosis table. When they are usable it sizes five columns in millimetres so the slip and lift
 * bars scale against the brake bar; otherwise it switches every row to a plain text layout with
 * fixed widths.
 */
package com.valsato.beds.service.report.impl;

import com.aspose.pdf.BorderInfo;
import com.aspose.pdf.BorderSide;
import com.aspose.pdf.Cell;
import com.aspose.pdf.Cells;
import com.aspose.pdf.Color;
import com.aspose.pdf.HorizontalAlignment;
import com.aspose.pdf.MarginInfo;
import com.aspose.pdf.Row;
import com.aspose.pdf.Table;
import com.aspose.pdf.TextFragment;
import com.valsato.beds.report.api.ServiceReportGeneratorData;
import com.valsato.beds.report.impl.AbstractReportGeneratorImpl;
import com.valsato.beds.report.impl.part.PartGenerator;

import java.util.ResourceBundle;

import org.apache.commons.lang3.StringUtils;

/**
 *
 * Aspose implementation of the statistics table generator.
 *
 */
public class AbsStatisticsTableGenerator implements PartGenerator<ServiceReportGeneratorData> {

  /**
   * Bundle keys whose translated text is shown as a row title and then also serves as the lookup
   * key into the ABS diagnosis table in fill.
   */
  private static final String BUNDLE_KEY_LIFT_EVENTS = "EBikeServiceTab.ABS_DiagnosticTable.Data.NUMOF_LIFT_EVENTS";

  private static final String BUNDLE_KEY_SLIP_EVENTS = "EBikeServiceTab.ABS_DiagnosticTable.Data.NUMOF_SLIP_EVENTS";

  private static final String BUNDLE_KEY_BREAK_EVENTS = "EBikeServiceTab.ABS_DiagnosticTable.Data.NUMOF_BREAK_EVENTS";

  private static final Color WHITE = Color.fromRgb(java.awt.Color.WHITE);

  /**
   * Bar background colours for the three rows; the count drawn on top of each bar is white.
   */
  private static final Color BREAK_EVENTS_COLOR = Color.fromRgb(new java.awt.Color(43, 141, 242));

  private static final Color SLIP_EVENTS_COLOR = Color.fromRgb(new java.awt.Color(1, 176, 241));

  private static final Color LIFT_EVENTS_COLOR = Color.fromRgb(new java.awt.Color(166, 166, 166));

  /**
   * Column count shared by the header, the full-width spacer rows and the colspan arithmetic; in
   * each bar row the title, bar and percentage spans must add up to it.
   */
  private static final int TABLE_NUMBER_COLUMNS = 5;

  /**
   * Width in mm of the brake bar, which spans columns 2 to 4; the slip and lift bars are scaled
   * against it.
   */
  private static final float TABLE_BAR_MAX_LEN = 80.0f;

  /**
   * Shortest slip or lift bar in mm, so tiny counts stay visible; MAX minus MIN is also the upper
   * clamp for those bars.
   */
  private static final float TABLE_BAR_MIN_LEN = 8.0f;

  /**
   * Fixed widths in mm of the title column and the percentage column.
   */
  private static final float TABLE_FIRST_COLUMN_WIDTH = 45.0f;

  private static final float TABLE_LAST_COLUMN_WIDTH = 55.0f;

  private static final float TABLE_ROW_HEIGHT_EMPTY = 2.0f;

  private static final float TABLE_ROW_HEIGHT_FILLED = 6.0f;

  private static final float TABLE_BAR_ROW_INDENT = 1.5f;

  /**
   * Supplies the page, the table and header factories, the fonts and the bundle text used here.
   */
  private final PdfReportGeneratorImpl parent;

  private Table table;

  private TextFragment absStatisticsHeader;

  private Row breakEventsRow;

  private TextFragment breakEventsTitle;

  private TextFragment breakEventsValue;

  private TextFragment breakEventsValuePercentage;

  private Row slipEventsRow;

  private TextFragment slipEventsTitle;

  private TextFragment slipEventsValue;

  private TextFragment slipEventsValuePercentage;

  private Row liftEventsRow;

  private TextFragment liftEventsTitle;

  private TextFragment liftEventsValue;

  private TextFragment liftEventsValuePercentage;

  /**
   * Creates an instance of the ABS statistics table generator.
   *
   * @param parent the root PDF report generator
   */
  public AbsStatisticsTableGenerator(PdfReportGeneratorImpl parent) {
    this.parent = parent;
  }

  /**
   * Builds the empty table inside a wrapper cell on the parent's current page and keeps the
   * fragments that fill writes into; fill finds null fields unless this runs first.
   */
  @Override
  public void create() {
    Cell cellWrapperForTable = parent.createInvisibleOneCellTableAndAddToPage(
        String.valueOf(508), this.parent.getCurrentPage());
    table = parent.createTable();
    cellWrapperForTable.getParagraphs().add(table);

    absStatisticsHeader = parent.createColumnHeader();
    parent.createTableHeader(table, AbsStatisticsTableGenerator.TABLE_NUMBER_COLUMNS, this.absStatisticsHeader, true);

    createEmptyRow(false);
    // Cells are added in title, bar, percentage order, so they sit at indexes 0, 1 and 2;
    // setColspanAndBackgroundColor relies on indexes 1 and 2.
    breakEventsRow = createBarRow();
    breakEventsTitle = createCell(breakEventsRow, false, false);
    breakEventsValue = createCell(breakEventsRow, true, true);
    breakEventsValuePercentage = createCell(breakEventsRow, true, false);
    createEmptyRow(true);

    createEmptyRow(false);
    slipEventsRow = createBarRow();
    slipEventsTitle = createCell(slipEventsRow, false, false);
    slipEventsValue = createCell(slipEventsRow, true, true);
    slipEventsValuePercentage = createCell(slipEventsRow, true, false);
    createEmptyRow(true);

    createEmptyRow(false);
    liftEventsRow = createBarRow();
    liftEventsTitle = createCell(liftEventsRow, false, false);
    liftEventsValue = createCell(liftEventsRow, true, true);
    liftEventsValuePercentage = createCell(liftEventsRow, true, false);
    createEmptyRow(true);
  }

  /**
   * Only then may fill call getBundle and getTblAbsDiagnosis, since both the bundle and the ABS
   * diagnosis table are present.
   */
  @Override
  public boolean isReadyToFill(ServiceReportGeneratorData data) {
    return data.hasBundle() && data.hasTblAbsDiagnosis();
  }

  @Override
  public void fill(ServiceReportGeneratorData data) {
    absStatisticsHeader.setText(this.parent.getBundleValueForKey("EBikeReport.abs.statistic.heading"));
    final com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted reportBundle = data.getBundle();
    breakEventsTitle.setText(reportBundle
        .getString(AbsStatisticsTableGenerator.BUNDLE_KEY_BREAK_EVENTS));
    slipEventsTitle.setText(reportBundle
        .getString(AbsStatisticsTableGenerator.BUNDLE_KEY_SLIP_EVENTS));
    liftEventsTitle.setText(reportBundle
        .getString(AbsStatisticsTableGenerator.BUNDLE_KEY_LIFT_EVENTS));

    // Values are looked up by the translated titles set just above, so the titles must be set
    // before these lookups.
    final String breakEvents = data.getTblAbsDiagnosis().getValueForKey(this.breakEventsTitle.getText());
    final String slipEvents = data.getTblAbsDiagnosis().getValueForKey(this.slipEventsTitle.getText());
    final String liftEvents = data.getTblAbsDiagnosis().getValueForKey(this.liftEventsTitle.getText());

    // The brake count must be positive because it is the divisor for the bar lengths and
    // percentages; the slip and lift counts only need to be numeric.
    final boolean dataAvailable =
        (StringUtils.isNumeric(breakEvents) && Long.parseLong(breakEvents) > 0) &&
            (StringUtils.isNumeric(slipEvents) && StringUtils.isNumeric(liftEvents));

    if (dataAvailable) {

      final long breakEventsNumber = Long.parseLong(breakEvents);
      final long slipEventsNumber = Long.parseLong(slipEvents);
      final long liftEventsNumber = Long.parseLong(liftEvents);

      setColumnWidthsForDataAvailable(breakEventsNumber, slipEventsNumber, liftEventsNumber);
      setPercentageTextsAndFormatRow(breakEventsNumber, slipEventsNumber, liftEventsNumber);

      this.breakEventsValue.setText(breakEvents);
      this.slipEventsValue.setText(slipEvents);
      this.liftEventsValue.setText(liftEvents);

    } else {
      // A missing or non-numeric value, or a zero brake count, falls back to the text-only layout
      // that shows the raw strings.
      configureToNoData(breakEvents, slipEvents, liftEvents);
    }
  }

  private void configureToNoData(String breakEvents, String slipEvents, String liftEvents) {
    // Widths are given directly in points. The bar cell sits in the zero-width second column and
    // the percentage cell spans columns 3 to 5, so each raw value shows as plain text on white.
    this.table.setColumnWidths("127.53 0 0 226.72 155.87");
    final int colSpan = 1;

    setColspanAndBackgroundColor(breakEventsRow, WHITE, colSpan);
    breakEventsValuePercentage.setText(breakEvents);

    setColspanAndBackgroundColor(slipEventsRow, WHITE, colSpan);
    slipEventsValuePercentage.setText(slipEvents);

    setColspanAndBackgroundColor(liftEventsRow, WHITE, colSpan);
    liftEventsValuePercentage.setText(liftEvents);
  }

  private void setPercentageTextsAndFormatRow(long breakEventsNumber, long slipEventsNumber, long liftEventsNumber) {
    final String percentageFormatter = "%.1f%%";
    // Slip share of brake events, rounded to one decimal. For example, slip 1 and brake 3 give
    // 33.33 times 10 = 333.3, rounded to 333, so 33.3. Lift is shown as the remainder of 100, not
    // computed from its own count.
    final float slipEventPercentage = Math.round(slipEventsNumber * 100.0f / breakEventsNumber * 10.0f) / 10.0f;
    final float liftEventPercentage = 100.0f - slipEventPercentage;

    // The brake bar spans columns 2 to 4, the full 80 mm.
    setColspanAndBackgroundColor(this.breakEventsRow, BREAK_EVENTS_COLOR, 3);

    int slipColSpan = 1;
    // The larger of slip and lift takes columns 2 and 3 (small bar plus difference) and the other
    // only column 2. With equal counts, slip takes one column and lift two, and the extra column
    // is 0 wide.
    if (slipEventsNumber > liftEventsNumber) {
      ++slipColSpan;
    }

    setColspanAndBackgroundColor(this.slipEventsRow, SLIP_EVENTS_COLOR, slipColSpan);
    this.slipEventsValuePercentage.setText(String.format(percentageFormatter,
        slipEventPercentage));

    setColspanAndBackgroundColor(this.liftEventsRow, LIFT_EVENTS_COLOR,
        3 - slipColSpan);
    this.liftEventsValuePercentage.setText(String.format(percentageFormatter,
        liftEventPercentage));
  }

  /**
   * Sets the bar cell's span and colour and gives the percentage cell the columns left after the
   * title column; for example, span 2 leaves 5 - 2 - 1 = 2.
   */
  private void setColspanAndBackgroundColor(Row row, Color backgroundColor, int colspanBarChart) {
    Cells cells = row.getCells();
    final Cell cellBarChart = cells.get_Item(1);
    cellBarChart.setBackgroundColor(backgroundColor);
    cellBarChart.setColSpan(colspanBarChart);
    final Cell cellPercentage = cells.get_Item(2);
    cellPercentage.setColSpan(AbsStatisticsTableGenerator.TABLE_NUMBER_COLUMNS - colspanBarChart - 1);
  }

  /**
   * Example: brake 200, slip 50 and lift 150 give bars of 20 and 60 mm. The columns become 45, 20,
   * 40, 80 - 40 - 20 = 20 and 55 mm, so slip spans column 2 (20 mm) and lift spans columns 2 and 3
   * (60 mm).
   */
  private void setColumnWidthsForDataAvailable(float breakEventsNumber, float slipEventsNumber, float liftEventsNumber) {
    float slipBarLength = Math.max(TABLE_BAR_MIN_LEN, slipEventsNumber * TABLE_BAR_MAX_LEN / breakEventsNumber);
    float liftBarLength = Math.max(TABLE_BAR_MIN_LEN, liftEventsNumber * TABLE_BAR_MAX_LEN / breakEventsNumber);
    // Capping each bar at MAX minus MIN keeps column 4 at least 8 mm wide in every case.
    slipBarLength = Math.min(TABLE_BAR_MAX_LEN - TABLE_BAR_MIN_LEN, slipBarLength);
    liftBarLength = Math.min(TABLE_BAR_MAX_LEN - TABLE_BAR_MIN_LEN, liftBarLength);
    final float smallBarLength = Math.min(slipBarLength, liftBarLength);
    // Column 3 holds only the difference, so the small bar plus the difference equals the longer
    // bar.
    final float largerBarLength = Math.max(slipBarLength, liftBarLength) - smallBarLength;

    /* distribute length to the five columns, in mm */
    final float lengthCol1Mm = TABLE_FIRST_COLUMN_WIDTH;
    final float lengthCol2Mm = smallBarLength;
    final float lengthCol3Mm = largerBarLength;
    final float lengthCol4Mm = TABLE_BAR_MAX_LEN - lengthCol3Mm - lengthCol2Mm;
    final float lengthCol5Mm = TABLE_LAST_COLUMN_WIDTH;

    /* convert from mm to points */
    final double lengthCol1Pt = lengthCol1Mm * AbstractReportGeneratorImpl.FACTOR_MM_TO_POINTS;
    final double lengthCol2Pt = lengthCol2Mm * AbstractReportGeneratorImpl.FACTOR_MM_TO_POINTS;
    final double lengthCol3Pt = lengthCol3Mm * AbstractReportGeneratorImpl.FACTOR_MM_TO_POINTS;
    final double lengthCol4Pt = lengthCol4Mm * AbstractReportGeneratorImpl.FACTOR_MM_TO_POINTS;
    final double lengthCol5Pt = lengthCol5Mm * AbstractReportGeneratorImpl.FACTOR_MM_TO_POINTS;

    table.setColumnWidths(lengthCol1Pt + " " + lengthCol2Pt + " " + lengthCol3Pt + " " + lengthCol4Pt + " "
        + lengthCol5Pt);

  }

  /**
   * Spacer row of one cell spanning all columns at a fixed height; the bordered variant draws the
   * line below each group.
   */
  private void createEmptyRow(boolean border) {
    final Row row = table.getRows().add();
    final Cell cell = row.getCells().add();
    cell.setColSpan(AbsStatisticsTableGenerator.TABLE_NUMBER_COLUMNS);
    BorderInfo borderInfo = new BorderInfo(BorderSide.None);
    if (border) {
      // bottom border only
      borderInfo = new BorderInfo(8);
      borderInfo.getBottom().setColor(AbstractReportGeneratorImpl.TABLELINECOLOR7);
      borderInfo.getBottom().setLineWidth(0.3f);
    }
    cell.setBorder(borderInfo);
    row.setFixedRowHeight(5.668);
  }

  /**
   * A minimum rather than a fixed height, so the row can grow with its text.
   */
  private Row createBarRow() {
    final Row row = table.getRows().add();
    row.setBorder(new BorderInfo(BorderSide.None));
    row.setMinRowHeight(17.004);
    return row;
  }

  /**
   * Returns the fragment rather than the cell so fill can set its text later. Bar cells get bold
   * white text to stand out on the bar colour; other cells get regular text in the listing colour.
   * marginLeft indents the text in the bar and percentage cells.
   */
  private TextFragment createCell(Row row, boolean marginLeft, boolean barChartCell) {
    final Cell cell = row.getCells().add();
    cell.setVerticalAlignment(2);
    cell.setAlignment(HorizontalAlignment.Left);

    if (marginLeft) {
      cell.setMargin(new MarginInfo(4.251, 0, 0, 0));
    }

    final TextFragment value = new TextFragment();
    value.getTextState().setFont(barChartCell ? this.parent.fontProvider.getBold() : this.parent.fontProvider
        .getRegular());
    value.getTextState().setFontSize(7.0f);
    value.getTextState().setForegroundColor(barChartCell ? WHITE
        : AbstractReportGeneratorImpl.TABLETEXTLISTINGCOLOR9);
    cell.getParagraphs().add(value);

    return value;
  }

}
