package com.valsato.beds.service.report.impl;

import com.aspose.pdf.Page;
import com.aspose.pdf.Row;
import com.aspose.pdf.Table;
import com.aspose.pdf.TextFragment;
import com.valsato.beds.report.api.ServiceReportGeneratorData;
import com.valsato.beds.report.impl.AbstractReportGeneratorImpl;
import com.valsato.beds.report.impl.part.PartGenerator;
import com.valsato.ebike.common.configuration.BikeType;

/**
 * This class is responsible for the generation of a table in the report,
 * showing specific and detailed information about the electric bike.
 * Each row holds two key/value pairs, as follows
 * <p><center>Table I</center></p>
 * <br>
 * <table border="1">
 * <tr>
 * <td>Product Line</td>
 * <td>...</td>
 * <td>Bike Type</td>
 * <td>...</td>
 * </tr>
 * <tr>
 * <td>ID number</td>
 * <td>...</td>
 * <td>max. speed for assistance</td>
 * <td>...</td>
 * </tr>
 * <tr>
 * <td>...</td>
 * <td>...</td>
 * <td></td>
 * <td></td>
 * </tr>
 * </table>
 */
public class EBikeTableGenerator implements PartGenerator<ServiceReportGeneratorData> {

    protected final PdfReportGeneratorImpl parent;
    private static final String BUNDLEKEY_EBIKE_PRODUCTLINE = "EBikeReport.eBike.productline";
    private static final String BUNDLEKEY_EBIKE_BIKETYPE = "EBikeReport.eBike.biketyp";
    private static final String BUNDLEKEY_EBIKE_BIKEID = "EBikeReport.eBike.bikeid";
    private static final String BUNDLEKEY_EBIKE_KEYNUMBER = "EBikeReport.eBike.keynumber";
    private static final String BUNDLEKEY_EBIKE_MAXSPEEDASSIST = "EBikeReport.eBike.maxSpeedAssist";

    private Page page;
    private Table table;
    private TextFragment productLine;
    private TextFragment bikeType;
    private TextFragment idNumber;
    private TextFragment maxSpeedForAssistance;
    private int tableEntryCount;

    EBikeTableGenerator(PdfReportGeneratorImpl parent) {
        this.parent = parent;
    }

    @Override
    public void create() {
        page = parent.getCurrentPage();

        // Four columns of 127 (508 in total) hold two key/value pairs per row.
        table = parent.createTable("127 127 127 127");
        page.getParagraphs().add(table);
        parent.createTableHeader(table, 4,
                "EBikeReport.general.ebike", true);

        //create values to fill into the table cells
        productLine = new TextFragment();
        // The four fixed entries take numbers 0 to 3 and fill two rows. fill() continues numbering
        // from the field, so create() must run first.
        addEntryToTable(table, tableEntryCount++,
                parent.getBundleValueForKey(BUNDLEKEY_EBIKE_PRODUCTLINE), productLine);

        bikeType = new TextFragment();
        addEntryToTable(table, tableEntryCount++,
                parent.getBundleValueForKey(BUNDLEKEY_EBIKE_BIKETYPE), bikeType);
        idNumber = new TextFragment();
        addEntryToTable(table, tableEntryCount++,
                parent.getBundleValueForKey(BUNDLEKEY_EBIKE_BIKEID), idNumber);
        maxSpeedForAssistance = new TextFragment();
        addEntryToTable(table, tableEntryCount++,
                parent.getBundleValueForKey(BUNDLEKEY_EBIKE_MAXSPEEDASSIST), maxSpeedForAssistance);
    }

    /**
     * fill() reads all of these. The eShift table is required only when an eShift is connected.
     */
    @Override
    public boolean isReadyToFill(ServiceReportGeneratorData data) {
        return data.hasProductLine()
                && data.hasBikeIdent()
                && data.hasBundle()
                && data.hasTblDUDiagnosis()
                && (!data.getBikeIdent().isEshiftConnected() || data.haseShiftTable());
    }

    @Override
    public void fill(ServiceReportGeneratorData data) {
        // These fragments already sit in table cells from create(); only their text is set here.
        productLine.setText(data.getProductLine().getDisplayName());
        bikeType.setText(data.getBikeIdent().getBikeTypeDisplayName());

        idNumber.setText(data.getTblDUDiagnosis()
                .getValueForKey(data.getBundle().getString("EBikeServiceTab.DU_DiagnosticTable.Data.ID_NUMBER")));
        maxSpeedForAssistance.setText(data.getTblDUDiagnosis()
                .getValueForKey(data.getBundle().getString(
                        "EBikeServiceTab.DU_DiagnosticTable.Data.MAX_SPEED_FOR_ASSISTANCE")));

        // Key number battery lock (not available for Classic+ bikes)
        if (BikeType.getValueByXmlAttribute(data.getBikeIdent().getBikeType()) != BikeType.CLASSIC_PLUS) {
            // Optional entries are appended after the fixed four, continuing the same entry count.
            addEntryToTable(table, tableEntryCount++, parent.getBundleValueForKey(BUNDLEKEY_EBIKE_KEYNUMBER),
                    new TextFragment(data.getTblDUDiagnosis().getValueForKey(
                            data.getBundle().getString("EBikeServiceTab.DU_DiagnosticTable.Data.KEY_NUMBER_BATTERY_LOCK"))));
        }

        // eShift gear type
        if (data.getBikeIdent().isEshiftConnected()) {
            // Added only when an eShift is connected; isReadyToFill guarantees the eShift table is
            // present then.
            addEntryToTable(table, tableEntryCount++, parent.getBundleValueForKey("EBikeReport.eBikeTable.geartype"),
                    new TextFragment(data.geteShiftTable().getValueForKey(
                            data.getBundle().getString("EBikeServiceTab.eShift.Data.GearBoxType"))));
        }
        //Fill up the last row if it is only half filled
        endDynamicTable(table, tableEntryCount);
    }

    /**
     * Adds a key/value pair as two cells to the table.
     * <UL>
     * <LI>The position of the cells depends on the parameter 'tableEntryCount';
     * each row holds two entries.</LI>
     * <LI>If the last row is completely filled, a new row is added</LI>
     * </UL>
     *
     * @param table           Aspose.Pdf.Table
     * @param tableEntryCount Count of entries for the dynamic table
     * @param keyText         Caption of row (e.g. 'productLine' / 'bikeTyp' / etc.)
     * @param valueTextFragment Value showed in row
     */
    private void addEntryToTable(Table table, int tableEntryCount, String keyText, TextFragment valueTextFragment) {
        //set Border-Visibility
        float borderThickness = 0.3F;
        // Entries 0 and 1 form the first row, which has no border; later rows use 0.3.
        if (tableEntryCount < 2) {
            borderThickness = 0F;
        }

        Row row;

        // An even count starts a new row and an odd count completes the last one. For example,
        // entry 4 opens the third row and entry 5 joins it.
        if (tableEntryCount % 2 == 0) {
            row = table.getRows().add();
        } else {
            row = table.getRows().get_Item(table.getRows().getCount() - 1);
        }

        parent.addCellText(borderThickness, keyText, parent.fontProvider.getRegular(), 7,
                AbstractReportGeneratorImpl.TABLETEXTLISTINGCOLOR9, row);
        parent.addCellText(borderThickness, valueTextFragment, parent.fontProvider.getRegular(), 7,
                AbstractReportGeneratorImpl.TABLEENTRYTEXTCOLOR10, row);
    }

    /**
     * Ends the dynamic table by adding an empty cell to the last row if it holds only one entry.
     *
     * @param table           Aspose.Pdf.Table
     * @param tableEntryCount Count of entries for the dynamic table
     */
    private void endDynamicTable(Table table, int tableEntryCount) {
        //**** Dynamic table - see addEntryToTable ****
        //To ensure that the table will be drawn correctly
        if (tableEntryCount % 2 != 0) {
            // An odd total leaves only two cells in the last row. One empty cell spanning two
            // columns fills it to four. For example, 5 entries give rows of 2, 2 and 1, plus one
            // padding cell.
            Row row = table.getRows().get_Item(table.getRows().getCount() - 1);
            parent.addEmptyCell(2, 0.3F, row);
        }
    }
}
