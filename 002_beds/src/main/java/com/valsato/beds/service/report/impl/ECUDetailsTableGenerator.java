/*
 * Writes one component's section into a PDF report: a title, an optional red note for FBL mode,
 * its error codes, a two-column table of diagnostic values, and, when the data allows, a pie chart
 * and an extra chart for the HMI. create() must run before fill(), because create() takes the
 * parent's current document and page and fill() writes onto them. fill() turns the report data
 * into the two tables through the injected functions and passes them to addECUDetails. Layout
 * helpers such as tables, cells, paragraphs, fonts, titles and chart embedding all come from the
 * parent generator.
 */
package com.valsato.beds.service.report.impl;

import com.aspose.pdf.Cell;
import com.aspose.pdf.Color;
import com.aspose.pdf.Document;
import com.aspose.pdf.Page;
import com.aspose.pdf.Row;
import com.aspose.pdf.Table;
import com.aspose.pdf.TextFragment;
import com.valsato.beds.report.api.ServiceReportGeneratorData;
import com.valsato.beds.report.impl.AbstractReportGeneratorImpl;
import com.valsato.beds.report.impl.part.PartGenerator;
import com.valsato.beds.service.report.api.dto.JTableStringModelDto;
import com.valsato.ebike.common.configuration.ComplexResponse;
import com.valsato.ebike.common.configuration.Constants;
import com.valsato.ebike.common.configuration.Constants.EcuMode;
import com.valsato.ebike.common.util.PnTableWithChart;

import java.util.List;
import java.util.function.Function;

import javax.swing.table.TableModel;

import org.apache.commons.lang3.StringUtils;
import org.jfree.chart.JFreeChart;

public class ECUDetailsTableGenerator implements PartGenerator<ServiceReportGeneratorData> {

    /**
     * Marker placed inside paragraph text, between an error code and its description and before
     * the not-connected message; default access makes it visible across the package.
     */
    static final String      TABSTOP              = "#$TAB";

    private final DiagnosticReportGeneratorImpl parent;
    private final EcuMode                       mode;
    private final String                        ecuName;
    private final Function<ServiceReportGeneratorData, JTableStringModelDto> errorCodeTable;
    private final Function<ServiceReportGeneratorData, JTableStringModelDto> diagnosisTable;
    /**
     * Both stay null until create() runs; every write in fill() goes through them.
     */
    private       Document document;
    private       Page page;
    private final boolean startOnNewPage;
    /**
     * Set again on each addECUDetails call; true once any chart-backed row adds a non-empty title
     * and value pair, and it then gates the pie chart.
     */
    private boolean pieChartVisibleForRtfReport;

    ECUDetailsTableGenerator(DiagnosticReportGeneratorImpl parent, EcuMode mode, String ecuName,
            Function<ServiceReportGeneratorData, JTableStringModelDto> errorCodeTable,
            Function<ServiceReportGeneratorData, JTableStringModelDto> diagnosisTable,
            boolean startOnNewPage) {
        this.parent = parent;
        this.mode = mode;
        this.ecuName = ecuName;
        this.errorCodeTable = errorCodeTable;
        this.diagnosisTable = diagnosisTable;
        this.startOnNewPage = startOnNewPage;
    }

    @Override
    public void create() {
        document = parent.getCurrentDocument();
        page = parent.getCurrentPage();
    }

    @Override
    public void fill(ServiceReportGeneratorData data) {
        addECUDetails(document, page, data, errorCodeTable.apply(data), diagnosisTable.apply(data));
    }
    
    /**
     * Renders the error codes and the diagnostic information of one component into the report.
     *
     * @param page
     *            Page for insertion
     */
    protected void addECUDetails(Document document, Page page, ServiceReportGeneratorData data, JTableStringModelDto errorTable, JTableStringModelDto diagnosticTable) {
        // A page break is only requested for a component that is in a mode other than NONE, so a
        // component that is not connected continues on the current page.
        boolean newPage=startOnNewPage&&!mode.equals(EcuMode.NONE);
        parent.addTitleAboveTable(page, ecuName, newPage);

        if (mode.equals(EcuMode.FBL)) {
            writeComponentIsFblNote(page, data);
        }

        writeErrorCodes(page, data, errorTable, mode);

        parent.addParagraphArialBold(page, data.getBundle().getString("RTFFileGeneratorUtil.Report.COMPONENT_INFORMATION") + "\r\n", 14.0F);

        // Column 0 of the model holds titles and column 1 holds values at the same index; the
        // title column's length sets the row count, and an empty column produces no table and no
        // pie chart.
        final int diagnosticTableSize = diagnosticTable.getTableModel().get(0).size();
        if (diagnosticTableSize>0) {
            Table ecuTable = parent.createTableAndAddToPage(document, page, 2);
            pieChartVisibleForRtfReport = false;
            for (int i = 0; i < diagnosticTableSize; i++) {
                Object o = diagnosticTable.getTableModel().get(0).get(i);
                // A chart entry in column 0 is expected to sit beside a chart entry in column 1 at
                // the same index, and the second cast depends on that.
                if (o instanceof PnTableWithChart) {
                    extractTableinfoFromChart((PnTableWithChart) o, (PnTableWithChart) diagnosticTable.getTableModel().get(1).get(i), ecuTable);
                } else {
                    extractInfoFromDiagTable(data, diagnosticTable, i, ecuTable);
                }
            }

            if (pieChartVisibleForRtfReport && parent.hasChartData(data.getPieChartAssistModes())) {
                addPieChart(page, data);
            }
        }

        // Called regardless of the diagnostic table size; addUdamChart does its own checks.
        addUdamChart(page, data, ecuName);

        parent.addParagraphArialBold(page, "\r\n", 12.0F);
    }

    private void writeComponentIsFblNote(Page page, ServiceReportGeneratorData data) {
        TextFragment title = parent.createTextFragment(false, 14.0F, true, false, 0.5F);
        title.getTextState().setForegroundColor(Color.getRed());
        title.setText(System.lineSeparator() + data.getBundle().getString("EBikeReport.general.EcuInFblMessage"));
        page.getParagraphs().add(title);
    }

    /**
     * A null error table writes only a blank line, with no heading. In mode NONE, a not-connected
     * message stands in for the codes.
     */
    private void writeErrorCodes(Page page, ServiceReportGeneratorData data, JTableStringModelDto errorTable, EcuMode mode) {
        parent.addParagraphArialBold(page, "\r\n", 12.0F);

        if (errorTable != null) {
            parent.addParagraphArialBold(page, data.getBundle().getString("RTFFileGeneratorUtil.Report.ERROR_CODES") + "\r\n", 14.0F);

            if (mode.equals(EcuMode.NONE)) {
                writeNotConnectedEcu();
            } else {
                for (int i = 0; i < errorTable.getTableModel().get(0).size(); i++) {
                    final String errorCode = (String) errorTable.getTableModel().get(0).get(i);
                    final String errorDescription = (String) errorTable.getTableModel().get(1).get(i);
                    // Each code becomes its own line, e.g. code, marker, then description; a
                    // description that contains line breaks spreads over several fragments.
                    addParagraphArialBoldWithLineBreaks(page, errorCode + TABSTOP + errorDescription, 12.0F);
                }
            }
            parent.addParagraphArialBold(page, "\r\n", 12.0F);
        }
    }

    /**
     * The default is the generic not-connected text. If the name matches the localized drive-unit
     * tab, or the power-tube or battery name, a message specific to the component is used instead.
     * Writes to the page captured in create().
     */
    private void writeNotConnectedEcu() {
        String text = parent.getBundleValueForKey("EBikeHeader.NOT_CONNECTED");
        if (StringUtils.equals(ecuName, parent.getBundleValueForKey("EBikeServiceTab.TAB_DU"))) {
            text = parent.getBundleValueForKey("ServiceReport.NO_DU_DETECTED");
        } else if (StringUtils.equalsAny(ecuName, parent.getBundleValueForKey("ProductName.powerTube"), parent.getBundleValueForKey("EBikeServiceTab.TAB_BAPA"))) {
            text = parent.getBundleValueForKey("EBikeServiceTab.ErrorCodeTable.NO_ACCU_DETECTED");
        }
        parent.addParagraphArialBold(page, TABSTOP + text, 12.0F);
    }

    /**
     * Reads the key chart's model for titles and the value chart's model for values, row by row;
     * the value model needs at least as many rows as the key model.
     */
    private void extractTableinfoFromChart(PnTableWithChart pieChartKey, PnTableWithChart pieChartValue, Table table) {
        final TableModel tableModelPie = pieChartKey.getTableModel();

        for (int j = 0; j < tableModelPie.getRowCount(); j++) {
            final String title = (String) tableModelPie.getValueAt(j, 0);
            String value = "";

            final TableModel tableModel2 = pieChartValue.getTableModel();
            value = ((String) tableModel2.getValueAt(j, 0)).trim();

            // Rows where either side is empty are skipped and do not count toward showing the pie
            // chart.
            if (StringUtils.isNotEmpty(title) && StringUtils.isNotEmpty(value)) {
                pieChartVisibleForRtfReport = true;

                final Row row = table.getRows().add();
                parent.addDefaultTableCell(row, title, false);
                parent.addDefaultTableCell(row, value, false);
            }
        }
    }

    /**
     * A row with an empty or null title is dropped. A title with an empty value goes to header
     * detection. A non-empty value becomes a normal two-cell row, except for the battery code.
     */
    private void extractInfoFromDiagTable(ServiceReportGeneratorData data, JTableStringModelDto diagnosticTable, int index, Table table) {
        final String title = cellValueAsString(diagnosticTable.getTableModel().get(0).get(index));
        final String value = cellValueAsString(diagnosticTable.getTableModel().get(1).get(index));

        if (StringUtils.isNotEmpty(title)) {
            if (StringUtils.isEmpty(value)) {
                detectHeaderAt(data, index, diagnosticTable, table.getRows().add());
            } else {
                // A value counts as a positive response unless it equals, ignoring case, the
                // not-available marker or the localized negative-response text.
                final boolean positivResponse = !StringUtils.equalsIgnoreCase(value, Constants.DISPLAY_VALUE_NOT_AVAILABLE)
                        && !StringUtils.equalsIgnoreCase(value, data.getBundle().getString("EBikeServiceTab.NEGATIVE_RESPONSE"));
                // A valid battery code takes two rows through addCell: the title at 12pt, then the
                // code at 9pt with all whitespace removed, e.g. "AB 12 34" becomes "AB1234".
                if (StringUtils.equals(title, data.getBundle().getString("BATTERY_CODE")) && positivResponse) {
                    parent.addCell(table.getRows().add(), StringUtils.trimToEmpty(title), 2, 12.0F, false);
                    final String batteryCode = value.replaceAll("\\s", "");
                    parent.addCell(table.getRows().add(), batteryCode, 2, 9.0F, false);
                } else {
                    final Row row = table.getRows().add();

                    parent.addDefaultTableCell(row, StringUtils.trimToEmpty(title), false);
                    parent.addDefaultTableCell(row, StringUtils.trimToEmpty(value), false);
                }
            }
        }
    }

    /**
     * Removes the border and title from the chart object held in the data before embedding it, so
     * later users of that object see the change.
     */
    private void addPieChart(final Page page, final ServiceReportGeneratorData data) {
        parent.addParagraphArialBold(page, "\r\n", 12.0F);
        parent.addParagraphArialBold(page, data.getBundle().getString("EBikeServiceTab.HMI_DiagnosticTable.Data.PIE_CHART") + "\r\n", 14.0F);
        data.getPieChartAssistModes().setBorderVisible(false);
        data.getPieChartAssistModes().setTitle("");
        createChart(page, 25.506, data.getPieChartAssistModes(), AbstractReportGeneratorImpl.ChartType.UDAM_PIE);
    }

    private void addUdamChart(final Page page, final ServiceReportGeneratorData data, final String ecuName) {
        // Shown only in the section whose name equals the localized HMI tab, when the HMI is a
        // Nyon type and the chart has data.
        if (StringUtils.equals(data.getBundle().getString("EBikeServiceTab.TAB_HMI"), ecuName)
                && data.getBikeIdent().getHmiIdentification().getComponentType().isNyon()
                && parent.hasChartData(data.getUdamChart())) {
            parent.addParagraphArialBold(page, "\r\n", 12.0F);

            parent.addParagraphArialBold(page, data.getBundle().getString("EBikeServiceTab.HMI_DiagnosticTable.Udams.TITLE") + '\n', 14.0F);

            data.getUdamChart().setBorderVisible(false);
            data.getUdamChart().setTitle("");
            createChart(page, 25.506, data.getUdamChart(), AbstractReportGeneratorImpl.ChartType.ENERGY_TABLE);
        }
    }

    /**
     * The table gets fixed left and right margins of 25.506. The chart width is derived from the
     * margin argument, which both callers pass as 25.506: (int)(25.506*2)=51, then
     * (int)(510.12-51)=459.
     */
    private void createChart(final Page page, final double additionalPageMarginMm, final JFreeChart pieChartAssistModes, final AbstractReportGeneratorImpl.ChartType energyTable) {
        final Table chartTbl = new Table();
        chartTbl.getMargin().setLeft(25.506);
        chartTbl.getMargin().setRight(25.506);

        final int additionalTableMargin = (int) (additionalPageMarginMm * 2.0);
        final int width = (int) (510.12 - additionalTableMargin);
        chartTbl.setColumnWidths(String.valueOf(width));

        final Row chartRow = chartTbl.getRows().add();
        final Cell chartCell = chartRow.getCells().add();
        parent.addChartToDocument(pieChartAssistModes, energyTable, chartRow, chartCell, width);

        page.getParagraphs().add(chartTbl);
        // An empty paragraph appended after the chart table.
        parent.addParagraphArialBold(page, "", 12.0F);
    }

    /**
     * Text with no "\n" becomes one fragment. Otherwise CRLF is normalised to LF and each line
     * gets its own fragment in the same style, the first reusing the prepared one.
     * StringUtils.split drops empty tokens, so blank lines vanish. For example "A\r\n\r\nB" yields
     * two fragments, "A" and "B".
     */
    private void addParagraphArialBoldWithLineBreaks(Page page, String text, float fontSize) {
        TextFragment paragraph = parent.createTextFragment(false, fontSize, true, false, 0.5F);
        if (StringUtils.contains(text, "\n")) {
            text = StringUtils.replace(text, "\r\n", "\n");
            String[] lines = StringUtils.split(text, "\n");
            for (int i = 0; i < lines.length; i++) {
                if (i == 0) {
                    paragraph.setText(lines[i]);
                } else {
                    paragraph = parent.createTextFragment(false, fontSize, true, false, 0.5F);
                    paragraph.setText(lines[i]);
                }
                page.getParagraphs().add(paragraph);
            }
        } else {
            paragraph.setText(text);
            page.getParagraphs().add(paragraph);
        }
    }

    /**
     * The caller has already added the row. At index 0, or after a row whose title and value are
     * both empty, the title becomes a single heading cell through addCell. Otherwise title and
     * value fill two default cells. A disallowed heading leaves the row with no cells.
     */
    private void detectHeaderAt(final ServiceReportGeneratorData data, int index, final JTableStringModelDto diagnosticTable, final Row row) {
        final String title = cellValueAsString(diagnosticTable.getTableModel().get(0).get(index));
        final String value = cellValueAsString(diagnosticTable.getTableModel().get(1).get(index));

        if (index > 0) {
            if (StringUtils.isEmpty(cellValueAsString(diagnosticTable.getTableModel().get(0).get(index - 1)))
                    && StringUtils.isEmpty(cellValueAsString(diagnosticTable.getTableModel().get(1).get(index - 1)))) {
                if (isTitleAllowed(data, title)) {
                    parent.addCell(row, title, 2, 12.0F, true);
                }
            } else {
                parent.addDefaultTableCell(row, title, false);
                parent.addDefaultTableCell(row, value, false);
            }
        } else {
            if (isTitleAllowed(data, title)) {
                parent.addCell(row, title, 2, 12.0F, true);
            }
        }
    }

    /**
     * Trims the title and rejects it only when it equals, ignoring case, the localized
     * button-status heading; a null title passes.
     */
    private boolean isTitleAllowed(final ServiceReportGeneratorData data, final String inTitle) {
        String title = inTitle;
        if (StringUtils.isNotEmpty(title)) {
            title = title.trim();
        }

        return !StringUtils.equalsIgnoreCase(data.getBundle().getString("EBikeServiceTab.HMI_DiagnosticTable.Heading.BUTTON_STATUS"), title);
    }

    /**
     * Null stays null, so the StringUtils checks treat it as empty; every other value,
     * ComplexResponse included, goes through toString().
     */
    private String cellValueAsString(final Object cellValue) {
        if (cellValue == null) {
            return null;
        } else {
            return (cellValue instanceof ComplexResponse ? ((ComplexResponse) cellValue).toString() : cellValue.toString());
        }
    }

}
