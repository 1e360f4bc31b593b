/*
 * Builds a five-column service checklist table in a PDF report, where each row names one check and
 * ends in three checkbox cells under the IO, NIO and KORR column titles. create must run first: it
 * captures the parent's current page, adds the still-empty table with its header rows, and builds
 * a pool of checkbox fields tied to that page. fill then writes the localized column titles,
 * attaches a legend footnote to the KORR title, and appends blocks of rows picked by report type
 * and by which units the bike identification reports as connected. Every row goes through the same
 * two row helpers, so each row has exactly five cells, matching the five columns.
 */
package com.valsato.beds.service.report.impl;

import com.aspose.pdf.Border;
import com.aspose.pdf.BorderInfo;
import com.aspose.pdf.Cell;
import com.aspose.pdf.CheckboxField;
import com.aspose.pdf.HorizontalAlignment;
import com.aspose.pdf.MarginInfo;
import com.aspose.pdf.Page;
import com.aspose.pdf.Rectangle;
import com.aspose.pdf.Row;
import com.aspose.pdf.Table;
import com.aspose.pdf.TextFragment;
import com.valsato.beds.report.ReportType;
import com.valsato.beds.report.api.ServiceReportGeneratorData;
import com.valsato.beds.report.impl.AbstractReportGeneratorImpl;
import com.valsato.beds.report.impl.part.PartGenerator;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

/**
 * Keeps layout objects between create and fill, so one instance serves one table; calling create
 * again replaces the table and restarts the checkbox pool.
 */
public class ServiceProtocolListGenerator implements PartGenerator<ServiceReportGeneratorData> {

    /**
     * Supplies the current page, table and cell helpers, bundle lookups, report type and fonts
     * used throughout.
     */
    private final PdfReportGeneratorImpl parent;
    /**
     * Captured in create; every checkbox field is constructed against this page, so the pool can
     * only be built after it is set.
     */
    private Page page;
    private Table table;
    /**
     * The column title fragments are created empty in create and only receive text in fill, once a
     * bundle is available.
     */
    private TextFragment componentHeader;
    private TextFragment activityHeader;
    private TextFragment checkboxIOHeader;
    private TextFragment checkboxNIOHeader;
    private TextFragment checkboxKORRHeader;
    /**
     * Read both by createCheckboxField and by the centering margin in createSingleCheckboxField;
     * if it were still 0 when the pool is built, the checkboxes would get zero width.
     */
    private double checkboxWidth;
    /**
     * Checkbox fields built ahead of time by preCreateCheckboxFields and handed out in creation
     * order by getCheckboxField.
     */
    private List<CheckboxField> fields;
    /**
     * Position of the next unused pooled field; only preCreateCheckboxFields resets it to 0.
     */
    private int fieldIndex;

    ServiceProtocolListGenerator(PdfReportGeneratorImpl parent) {
        this.parent = parent;
    }

    /**
     * Sets up only the table structure and reads no report data, which is why the title texts are
     * left for fill.
     */
    @Override
    public void create() {
        page = parent.getCurrentPage();
        // Must come before preCreateCheckboxFields below, because each pooled checkbox copies this
        // width when it is created.
        checkboxWidth = 8.502;

        // Column widths are 102 for the group title, 306 for the activity text and 34 for each of
        // the three checkbox columns.
        int col2Length = 306;
        int col345Length = 34;

        // The column spec is a space-separated list of widths, here "102 306 34 34 34", one entry
        // per cell that every row adds.
        table = parent.createTable("102 " + col2Length + " " + col345Length + " "
                + col345Length + " " + col345Length);
        page.getParagraphs().add(table);
        // Makes the table start on a new page instead of continuing below earlier content.
        table.setInNewPage(true);
        // The header spans all 5 columns.
        parent.createTableHeader(table, 5, "EBikeReport.serviceProtocolTable.tableHeader", true);

        // A single row holding the five column titles; each fragment is kept in a field so fill
        // can set its text later.
        Row columnHeadersRow = table.getRows().add();
        componentHeader = parent.createColumnHeader();
        parent.addColumnHeader(1, componentHeader, 1, columnHeadersRow);
        activityHeader = parent.createColumnHeader();
        parent.addColumnHeader(1, activityHeader, 1, columnHeadersRow);
        checkboxIOHeader = parent.createColumnHeader();
        parent.addColumnHeader(1, checkboxIOHeader, 2, columnHeadersRow);
        checkboxNIOHeader = parent.createColumnHeader();
        parent.addColumnHeader(1, checkboxNIOHeader, 2, columnHeadersRow);
        checkboxKORRHeader = parent.createColumnHeader();
        parent.addColumnHeader(1, checkboxKORRHeader, 2, columnHeadersRow);

        // 42 fields cover 14 rows of three; the HMI block alone uses 11 rows (33 fields), so
        // larger reports take the extra fields from createCheckboxField on demand.
        preCreateCheckboxFields(42);
    }


    /**
     * fill reads the bundle for the titles and the bike identification for choosing blocks without
     * checking either, so it must only run once this returns true.
     */
    @Override
    public boolean isReadyToFill(ServiceReportGeneratorData data) {
        return data.hasBundle() && data.hasBikeIdent();
    }

    /**
     * Relies on create having run, since it writes into the header fragments and appends rows to
     * the table that create stored; blocks are always appended in the order HMI, battery, DU, ABS,
     * misc.
     */
    @Override
    public void fill(ServiceReportGeneratorData data) {
        String bundleKeyDtcs = "EBikeReport.serviceProtocolTable.generalTable.clearDTCs";
        String bundleKeySwUpdate = "EBikeReport.serviceProtocolTable.generalTable.checkSw";
        // Must equal the checkbox column width used in create (34), because each checkbox cell
        // computes its centering margin from it.
        int col345Length = 34;

        componentHeader.setText(data.getBundle().getString("EBikeReport.serviceProtocolTable.componentHeadertitle"));
        activityHeader.setText(data.getBundle().getString("EBikeReport.serviceProtocolTable.activityHeadertitle"));
        checkboxIOHeader.setText(data.getBundle().getString("EBikeReport.serviceProtocolTable.checkboxes.headerIO"));
        checkboxNIOHeader.setText(data.getBundle().getString("EBikeReport.serviceProtocolTable.checkboxes.headerNIO"));
        // The KORR title comes from the parent's lookup rather than from the data's bundle, as do
        // all parts of the footnote below.
        checkboxKORRHeader.setText(parent.getBundleValueForKey("EBikeReport.serviceProtocolTable.checkboxes.headerKORR"));

        final String equalSpaced = " = ";
        final String comma = ", ";
        StringBuilder footNote = new StringBuilder();
        // The legend reads "<IO title> = <IO description>, <NIO title> = <NIO description>, <KORR
        // title> = <KORR description>", each part resolved from the bundle.
        footNote.append(parent.getBundleValueForKey("EBikeReport.serviceProtocolTable.checkboxes.headerIO"))
                .append(equalSpaced)
                .append(parent.getBundleValueForKey("EBikeReport.serviceProtocolTable.checkboxes.headerIODescription"))
                .append(comma)
                .append(parent.getBundleValueForKey("EBikeReport.serviceProtocolTable.checkboxes.headerNIO"))
                .append(equalSpaced)
                .append(parent.getBundleValueForKey("EBikeReport.serviceProtocolTable.checkboxes.headerNIODescription"))
                .append(comma)
                .append(parent.getBundleValueForKey("EBikeReport.serviceProtocolTable.checkboxes.headerKORR"))
                .append(equalSpaced)
                .append(parent.getBundleValueForKey("EBikeReport.serviceProtocolTable.checkboxes.headerKORRDescription"));
        boolean isBmsOnly = parent.getReportType() == ReportType.CUSTOMER_BMS_ONLY;
        // The legend is attached to the KORR column title, with marker "1" for BMS-only reports
        // and "2" for all others.
        parent.createFootNote(checkboxKORRHeader, footNote.toString(), isBmsOnly ? "1":"2");

        // BMS-only reports skip the HMI and misc blocks but always get the battery block. Other
        // reports get battery only when a DU is connected. Example: a non-BMS report with DU and
        // ABS connected gets 11+7+10+10+3 = 41 rows.
        if (!isBmsOnly) {
            addHmiBlock(col345Length, bundleKeyDtcs, bundleKeySwUpdate);
        }
        if (data.getBikeIdent().isDuConnected() || isBmsOnly) {
            addBatteryBlock(col345Length, bundleKeyDtcs, bundleKeySwUpdate);
        }
        // The DU and ABS blocks depend only on the connection flags, not on the report type.
        if (data.getBikeIdent().isDuConnected()) {
            addDuBlock(col345Length, bundleKeyDtcs, bundleKeySwUpdate);
        }
        if (data.getBikeIdent().isAbsConnected()) {
            addAbsBlock(col345Length, bundleKeyDtcs, bundleKeySwUpdate);
        }
        if (!isBmsOnly) {
            addMiscBlock(col345Length);
        }
    }

    /**
     * Three rows: the group's first row plus two further checks.
     */
    private void addMiscBlock(int col345Length) {
        addServiceProtokolListTableFirstRow(table, col345Length,
                "EBikeReport.serviceProtocolTable.miscTable.title",
                "EBikeReport.serviceProtocolTable.miscTable.reports");
        addServiceProtocolListTableRow(table, col345Length, "EBikeReport.serviceProtocolTable.miscTable.testdrive");
        addServiceProtocolListTableRow(table, col345Length, "EBikeReport.serviceProtocolTable.miscTable.walkAssist");
    }

    /**
     * Ten rows. The cover check reuses a key from the DU table.
     */
    private void addAbsBlock(int col345Length, String bundleKeyDtcs, String bundleKeySwUpdate) {
        addServiceProtokolListTableFirstRow(table, col345Length,
                "EBikeServiceTab.TAB_ABS",
                "EBikeReport.serviceProtocolTable.absTable.checkLed");
        addServiceProtocolListTableRow(table, col345Length, "EBikeReport.serviceProtocolTable.absTable.checkLedMounting");
        addServiceProtocolListTableRow(table, col345Length, "EBikeReport.serviceProtocolTable.absTable.checkEcuMounting");
        addServiceProtocolListTableRow(table, col345Length, "EBikeReport.serviceProtocolTable.absTable.checkEcuCorruption");
        addServiceProtocolListTableRow(table, col345Length, "EBikeReport.serviceProtocolTable.duTable.checkCover");
        addServiceProtocolListTableRow(table, col345Length, "EBikeReport.serviceProtocolTable.absTable.checkSpeedsensorFunction");
        addServiceProtocolListTableRow(table, col345Length, "EBikeReport.serviceProtocolTable.absTable.checkCables");
        addServiceProtocolListTableRow(table, col345Length, "EBikeReport.serviceProtocolTable.absTable.checkBrakes");
        addServiceProtocolListTableRow(table, col345Length, bundleKeyDtcs);
        addServiceProtocolListTableRow(table, col345Length, bundleKeySwUpdate);
    }

    /**
     * Ten rows. The contacts check reuses a key from the battery table.
     */
    private void addDuBlock(int col345Length, String bundleKeyDtcs, String bundleKeySwUpdate) {
        addServiceProtokolListTableFirstRow(table, col345Length,
                "EBikeReport.serviceProtocolTable.duTable.title",
                "EBikeReport.serviceProtocolTable.duTable.checkCover");
        addServiceProtocolListTableRow(table, col345Length, "EBikeReport.serviceProtocolTable.duTable.checkFixture");
        addServiceProtocolListTableRow(table, col345Length, "EBikeReport.serviceProtocolTable.duTable.checkScrews");
        addServiceProtocolListTableRow(table, col345Length, "EBikeReport.serviceProtocolTable.batTable.checkContacts");
        addServiceProtocolListTableRow(table, col345Length, "EBikeReport.serviceProtocolTable.duTable.checkChainringFunction");
        addServiceProtocolListTableRow(table, col345Length, "EBikeReport.serviceProtocolTable.duTable.checkChainringCorruption");
        addServiceProtocolListTableRow(table, col345Length, "EBikeReport.serviceProtocolTable.duTable.checkChainringHousing");
        addServiceProtocolListTableRow(table, col345Length, "EBikeReport.serviceProtocolTable.duTable.speedSensorCheck");
        addServiceProtocolListTableRow(table, col345Length, bundleKeyDtcs);
        addServiceProtocolListTableRow(table, col345Length, bundleKeySwUpdate);
    }

    /**
     * Seven rows, the last two being the shared DTC and software checks.
     */
    private void addBatteryBlock(int col345Length, String bundleKeyDtcs, String bundleKeySwUpdate) {
        addServiceProtokolListTableFirstRow(table, col345Length,
                "BATTERY",
                "EBikeReport.serviceProtocolTable.batTable.checkOnOff");
        addServiceProtocolListTableRow(table, col345Length, "EBikeReport.serviceProtocolTable.batTable.checkCasing");
        addServiceProtocolListTableRow(table, col345Length, "EBikeReport.serviceProtocolTable.batTable.checkMounting");
        addServiceProtocolListTableRow(table, col345Length, "EBikeReport.serviceProtocolTable.batTable.checkHatch");
        addServiceProtocolListTableRow(table, col345Length, "EBikeReport.serviceProtocolTable.batTable.checkContacts");
        addServiceProtocolListTableRow(table, col345Length, bundleKeyDtcs);
        addServiceProtocolListTableRow(table, col345Length, bundleKeySwUpdate);
    }

    /**
     * Two groups, each opened by its own first row: 8 rows of HMI checks, then 3 rows for the HMI
     * type, 11 rows in all.
     */
    private void addHmiBlock(int col345Length, String bundleKeyDtcs, String bundleKeySwUpdate) {
        addServiceProtokolListTableFirstRow(table, col345Length,
                "EBikeServiceTab.TAB_HMI",
                "EBikeReport.serviceProtocolTable.generalTable.entryOnOffHmiAkku");
        addServiceProtocolListTableRow(table, col345Length, "EBikeReport.serviceProtocolTable.generalTable.testAllButtons");
        addServiceProtocolListTableRow(table, col345Length, "EBikeReport.serviceProtocolTable.generalTable.correctAttached");
        addServiceProtocolListTableRow(table, col345Length, "EBikeReport.serviceProtocolTable.generalTable.checkContacts");
        addServiceProtocolListTableRow(table, col345Length, "EBikeReport.serviceProtocolTable.generalTable.checkCables");
        addServiceProtocolListTableRow(table, col345Length, "EBikeReport.serviceProtocolTable.generalTable.checkMask");
        addServiceProtocolListTableRow(table, col345Length, bundleKeyDtcs);
        addServiceProtocolListTableRow(table, col345Length, bundleKeySwUpdate);
        // Starts a second group with its own heavier top border, even though it belongs to the HMI
        // block.
        addServiceProtokolListTableFirstRow(table, col345Length,
                "EBikeReport.serviceProtocolTable.HmiType.Title",
                "EBikeReport.serviceProtocolTable.HmiType.checkHmi");
        addServiceProtocolListTableRow(table, col345Length, "EBikeReport.serviceProtocolTable.generalTable.checkCables");
        addServiceProtocolListTableRow(table, col345Length, "EBikeReport.serviceProtocolTable.generalTable.testAllButtons");
    }

    /**
     * Follow-on row within a group: an empty title cell, the activity text, then three checkboxes,
     * all with a thin 0.3 top border.
     */
    private void addServiceProtocolListTableRow(Table table, int cellChkboxWidth, String bundleKey) {
        Row currentRow = table.getRows().add();
        parent.addEmptyCell(1, 0.3f, currentRow);
        parent.addCell(0.3f, bundleKey, parent.fontProvider.getRegular(), 7,
                AbstractReportGeneratorImpl.TABLEENTRYTEXTCOLOR10, currentRow);
        // cellChkboxWidth carries col345Length, the width of each checkbox column.
        addCheckboxGroup(0.3f, currentRow, cellChkboxWidth);
    }

    /**
     * Opening row of a group: group title in the first cell with the listing color, first activity
     * in the second. The 1.0 top border separates groups with a heavier line than the 0.3 used
     * inside a group.
     */
    private void addServiceProtokolListTableFirstRow(Table table, int cellChkboxWidth,
                                                     String bundleKeyCell1, String bundleKeyCell2) {
        Row currentRow = table.getRows().add();
        parent.addCell(1.0f, bundleKeyCell1, parent.fontProvider.getRegular(), 7,
                AbstractReportGeneratorImpl.TABLETEXTLISTINGCOLOR9, currentRow);
        parent.addCell(1.0f, bundleKeyCell2, parent.fontProvider.getRegular(), 7,
                AbstractReportGeneratorImpl.TABLEENTRYTEXTCOLOR10, currentRow);
        addCheckboxGroup(1.0f, currentRow, cellChkboxWidth);
    }

    /**
     * One checkbox cell for each of the three checkbox columns, filled left to right.
     */
    private void addCheckboxGroup(float topBorderWidth, Row currentRow, int cellChkboxWidth) {
        createSingleCheckboxField(topBorderWidth, currentRow, cellChkboxWidth);
        createSingleCheckboxField(topBorderWidth, currentRow, cellChkboxWidth);
        createSingleCheckboxField(topBorderWidth, currentRow, cellChkboxWidth);
    }

    /**
     * Wraps one checkbox in a cell whose side margins center it in a column of cellChkboxWidth.
     */
    private void createSingleCheckboxField(float topBorderWidth, Row currentRow, int cellChkboxWidth) {
        // Taken from the pool first, so fields built during create are used before any new ones.
        CheckboxField chkbx = getCheckboxField();
        Cell cell = currentRow.getCells().add();
        // center the checkbox horizontally within its cell
        double marginLeftRight = (cellChkboxWidth - checkboxWidth) / 2.0;
        // Example: (34 - 8.502) / 2 = 12.749 on each side, leaving 8.502 for the checkbox itself.
        cell.setMargin(new MarginInfo(marginLeftRight, 0.0, marginLeftRight, 0.0));
        cell.setAlignment(HorizontalAlignment.Center);
        cell.setColSpan(1);
        // Only the top border's color and width are set here; its width is 1.0 on a group's first
        // row and 0.3 otherwise.
        BorderInfo borderInfo = new BorderInfo(2);
        borderInfo.getTop().setColor(AbstractReportGeneratorImpl.TABLELINECOLOR7);
        borderInfo.getTop().setLineWidth(topBorderWidth);
        cell.setBorder(borderInfo);
        cell.getParagraphs().add(chkbx);
    }

    /**
     * Builds count fields in advance and points the hand-out index back at the first of them.
     */
    private void preCreateCheckboxFields(int count) {
        this.fields = IntStream.range(0, count)
                .mapToObj(value -> createCheckboxField())
                .collect(Collectors.toList());
        this.fieldIndex = 0;
    }

    /**
     * Returns pooled fields in creation order; once all are used, each further call builds a new
     * field, so any number of rows can be filled.
     */
    private CheckboxField getCheckboxField() {
        if (fieldIndex < fields.size()) {
            return fields.get(fieldIndex++);
        }
        return createCheckboxField();
    }

    /**
     * Uses page and checkboxWidth as they stand at call time, so it must not run before create has
     * set both.
     */
    private CheckboxField createCheckboxField() {
        // An 8.502-point square, the same size as checkboxWidth and the height set below.
        CheckboxField checkbox = new CheckboxField(page, new Rectangle(0.0, 0.0, 8.502, 8.502));
        checkbox.setWidth(checkboxWidth);
        checkbox.setHeight(8.502);
        checkbox.setHorizontalAlignment(HorizontalAlignment.Center);
        checkbox.setStyle(0);
        checkbox.getCharacteristics().setBorder(AbstractReportGeneratorImpl.TABLELINECOLOR7);
        // Adds a border of width 1 to the field, on top of the border color set on its
        // characteristics above.
        Border border = new Border(checkbox);
        border.setWidth(1);
        checkbox.setBorder(border);
        return checkbox;
    }
}
