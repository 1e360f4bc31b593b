/*
 * Builds a three-column service interval table on a new page, with a header row, a planned row and
 * one or more performed rows. create() caches the parent's current document and page, and fill()
 * draws on them, so create() must run first. Planned and performed values are written only when
 * the drive unit is connected and the service configuration table is visible; otherwise both value
 * cells of each row stay empty. The two write helpers append their cells to the table's last row,
 * which fill() has just added with its label cell.
 */
package com.valsato.beds.service.report.impl;

import com.aspose.pdf.Document;
import com.aspose.pdf.Page;
import com.aspose.pdf.Row;
import com.aspose.pdf.Table;
import com.valsato.beds.report.api.ServiceReportGeneratorData;
import com.valsato.beds.report.impl.part.PartGenerator;
import com.valsato.bosch.utils.ConverterUtil;
import com.valsato.dart2.bosch.service.internationalization.I18NDateTimesFormats;
import com.valsato.dart2.bosch.service.internationalization.I18NUtil;

/**
 * This class is responsible to generate the report part of the service interval table.
 * It will generate a table as follows
 * <p><center>Table I</center></p>
 * <br>
 * <table border="1">
 * <tr>
 * <td></td>
 * <td>Date</td>
 * <td>Total distance</td>
 * </tr>
 * <tr>
 * <td>Planned</td>
 * <td></td>
 * <td></td>
 * </tr>
 * <tr>
 * <td>Performed</td>
 * <td></td>
 * <td></td>
 * </tr>
 * </table>
 */
public class DiagnosticServiceIntervalTableGenerator implements PartGenerator<ServiceReportGeneratorData> {

    /**
     * Divisor applied to the raw distance value before printing with no decimals; for example
     * "1500000" becomes "1500 km".
     */
    private static final int THOUSAND = 1000;
    private final DiagnosticReportGeneratorImpl parent;
    private static final int DOCUMENT_SERVICE_INTERVAL_TABLE_COLUMN_COUNT = 3;
    /**
     * A due date equal to this string is shown as an empty cell, the same as an empty date.
     */
    protected static final String SERVICE_DATE_TO_FILTER = "2000-00-00";
    /**
     * Both stay null until create() copies them from the parent.
     */
    private Document document;
    private Page page;

    public DiagnosticServiceIntervalTableGenerator(DiagnosticReportGeneratorImpl parent) {
        this.parent = parent;
    }

    @Override
    public void create() {
        document = parent.getCurrentDocument();
        page = parent.getCurrentPage();
    }


    @Override
    public void fill(ServiceReportGeneratorData data) {
        // Passing true starts the title on a new page, so addTitleAboveTable inserts no blank
        // lines before it.
        parent.addTitleAboveTable(page, parent.getBundleValueForKey("EBikeReport.serviceReportTable.serviceinterval"), true);

        //Create empty line between title and table
        parent.addParagraphArialBold(page, "\r\n", 12);

        Table serviceReportTable = parent.createTableAndAddToPage(document, page, DOCUMENT_SERVICE_INTERVAL_TABLE_COLUMN_COUNT);

        Row row = serviceReportTable.getRows().add();

        parent.addDefaultTableCell(row, "", false);
        parent.addDefaultTableCell(row, parent.getBundleValueForKey("EBikeReport.serviceReportTable.dateText"), true);
        parent.addDefaultTableCell(row, parent.getBundleValueForKey("EBikeReport.serviceReportTable.totalDist"), true);

        row = serviceReportTable.getRows().add();
        parent.addDefaultTableCell(row, parent.getBundleValueForKey("EBikeReport.serviceReportTable.planned"), false);

        // Computed once so the planned and performed rows use the same condition.
        boolean duConnectedAndServiceConfVisible = data.getBikeIdent().isDuConnected() && data.isServiceConfTableVisible();
        if (duConnectedAndServiceConfVisible) {
            writePlannedServiceInterval(data, serviceReportTable);
        } else {
            parent.addDefaultTableCell(row, "", false);
            parent.addDefaultTableCell(row, "", false);
        }

        row = serviceReportTable.getRows().add();
        parent.addDefaultTableCell(row, parent.getBundleValueForKey("EBikeReport.serviceReportTable.performed"), false);
        if (duConnectedAndServiceConfVisible) {
            writeHistoryServiceInterval(data, serviceReportTable);
        } else {
            parent.addDefaultTableCell(row, "", false);
            parent.addDefaultTableCell(row, "", false);
        }
    }

    private void writePlannedServiceInterval(ServiceReportGeneratorData data, Table serviceReportTable) {
        boolean convertOdometerToMiles = "1".equalsIgnoreCase(data.getUnitDistance());

        // The last row is the planned row that fill() just added with its label; the date and
        // distance cells added here complete its three columns.
        Row row = serviceReportTable.getRows().get_Item(serviceReportTable.getRows().getCount() - 1);

        String[] nextService = data.getServiceIntervalDueDate();

        // The array is read as index 0 for the due date and index 1 for the distance, so it must
        // hold at least two elements.
        if (nextService != null) {
            if (!nextService[0].isEmpty() && !nextService[0].equals(SERVICE_DATE_TO_FILTER)) {
                nextService[0] = I18NDateTimesFormats.reFormatDateByLocale(nextService[0], I18NUtil.getLocale());
                parent.addDefaultTableCell(row, nextService[0], false);
            } else {
                parent.addDefaultTableCell(row, "", false);
            }

            if (!nextService[1].isEmpty()) {
                // The distance must parse as a double, or parseDouble throws
                // NumberFormatException; %.0f rounds to a whole number.
                String nextServiceOdometer = String.format("%.0f km", Double.parseDouble(nextService[1]) / THOUSAND);

                // convert into miles, if the user set his app to use miles as unit
                if (convertOdometerToMiles) {
                    // A unit setting of "1" means miles; the value is divided by 1000 first and
                    // then converted, so "1500000" is converted from 1500 km.
                    nextServiceOdometer = String.format("%.0f mi",
                            ConverterUtil.kilometerToMile((Double.parseDouble(nextService[1]) / THOUSAND)));
                }

                parent.addDefaultTableCell(row, nextServiceOdometer, false);
            } else {
                parent.addDefaultTableCell(row, "", false);
            }
        } else {
            parent.addDefaultTableCell(row, "", false);
            parent.addDefaultTableCell(row, "", false);
        }
    }

    private void writeHistoryServiceInterval(ServiceReportGeneratorData data, Table serviceReportTable) {
        boolean firstentry = true;
        Row row = serviceReportTable.getRows().get_Item(serviceReportTable.getRows().getCount() - 1);

        if (data.getServiceHistoryData() != null && !data.getServiceHistoryData().isEmpty()) {

            int index = 0;
            // The history list is flat pairs of date and value, and each full pair becomes one
            // row; a list of size 4 gives two rows.
            while (index + 1 < data.getServiceHistoryData().size()) {
                // The first pair fills the existing performed row; each later pair gets a new row
                // with an empty first cell so its values line up under the date and distance
                // columns.
                if (!firstentry) {
                    row = serviceReportTable.getRows().add();
                    parent.addDefaultTableCell(row, "", false);
                }
                firstentry = false;
                String date = data.getServiceHistoryData().get(index++);
                date = I18NDateTimesFormats.reFormatDateByLocale(date, I18NUtil.getLocale());
                parent.addDefaultTableCell(row, date, false);
                parent.addDefaultTableCell(row, data.getServiceHistoryData().get(index++), false);
            }
        } else {
            parent.addDefaultTableCell(row, "", false);
            parent.addDefaultTableCell(row, "", false);
        }
    }

}
