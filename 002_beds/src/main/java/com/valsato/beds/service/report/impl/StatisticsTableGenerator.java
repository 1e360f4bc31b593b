/*
 * Builds the statistics section of a PDF service report as a four-column table of label/value
 * pairs, shown as two side-by-side columns. create() attaches an invisible single-cell wrapper 508
 * wide to the parent's current page and prepares the table and its header. fill() collects a left
 * list of DU statistics and a right list of battery values, then writes them row by row and pads a
 * half-filled last row. For the CUSTOMER_BMS_ONLY report type, the battery list alone is split
 * across both columns. The table, header, wrapper and a running entry count are shared between
 * create() and fill(), so create() must run first.
 */
package com.valsato.beds.service.report.impl;

import com.aspose.pdf.Cell;
import com.aspose.pdf.Row;
import com.aspose.pdf.Table;
import com.aspose.pdf.TextFragment;
import com.valsato.beds.report.ReportType;
import com.valsato.beds.report.api.ServiceReportGeneratorData;
import com.valsato.beds.report.impl.AbstractReportGeneratorImpl;
import com.valsato.beds.report.impl.part.PartGenerator;
import com.valsato.ebike.common.configuration.BikeType;
import com.valsato.ebike.common.configuration.ProductLine;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * statistics table generator
 *
 */
public class StatisticsTableGenerator implements PartGenerator<ServiceReportGeneratorData> {

    /**
     * Owning report generator. It supplies the page, table and cell factories, bundle lookups,
     * fonts and the report type.
     */
    private PdfReportGeneratorImpl parent;

    // keys
    private static final String BUNDLEKEY_BATVOLTAGE = "EBikeServiceTab.BMS_DiagnosticTable.Data.BATTERY_VOLTAGE";
    /**
     * Each battery key is used twice: through parent.getBundleValueForKey for the printed label,
     * and through data.getBundle() to find the row in the BMS or BBP2 diagnosis table.
     */
    private static final String BUNDLEKEY_BATFULLCHARGINGCYCLES = "EBikeServiceTab.BMS_DiagnosticTable.Data.NUMBER_OF_FULL_CHARGING_CYCLES";
    private static final String BUNDLEKEY_BATCHARGESTATE = "EBikeServiceTab.BMS_DiagnosticTable.Data.BATTERY_CHARGE_STATE";
    private static final String BUNDLEKEY_BATMINTEMP = "EBikeServiceTab.BMS_DiagnosticTable.Data.MIN_PACK_TEMPERATURE_IN_LIFE_TIME";
    private static final String BUNDLEKEY_BATMAXTEMP = "EBikeServiceTab.BMS_DiagnosticTable.Data.MAX_PACK_TEMPERATURE_IN_LIFE_TIME";
    /**
     * These two keys only produce labels. Their values are read with the full-charging-cycles and
     * Ah-over-lifetime diagnosis keys instead.
     */
    private static final String BUNDLEKEY_STATISTICS_COMPLETEAKKUCYCLES = "EBikeReport.statistics.countCompleteAkkucycles";
    private static final String BUNDLEKEY_STATISTICS_AHOVERLIFETIME = "EBikeReport.statistics.ahOverLivetime";
    
    /**
     * Lookup key paired with the statistics Ah label. It is never printed as a label itself.
     */
    private static final String BUNDLEKEY_AHOVERLIFETIME = "EBikeServiceTab.BMS_DiagnosticTable.Data.PROVIDED_AH_OVER_LIFE_TIME";

    // dynamic table data
    private Table table;
    /**
     * Created empty in create(). Its title text is set only when fill() has entries to show.
     */
    private TextFragment tableHeader;
    /**
     * Receives the statistics table only once fill() finds data, so an empty section attaches no
     * table.
     */
    private Cell cellWrapperForTable;
    /**
     * Number of key/value pairs written so far. An even count starts a new row and an odd count
     * completes the current row. It starts at zero and is not reset, so it carries over if fill()
     * runs again on the same instance.
     */
    private int tableEntryCount;

    /**
     * Constructor
     *
     * @param parent
     */
    StatisticsTableGenerator(final PdfReportGeneratorImpl parent) {
        this.parent = parent;
    }

    /**
     * Four columns of 127 add up to the 508 wrapper width: key and value of the left pair, then
     * key and value of the right pair. The header gets its text only in fill().
     */
    @Override
    public void create() {
        // statistics table init
        cellWrapperForTable = parent.createInvisibleOneCellTableAndAddToPage(String.valueOf(508),parent.getCurrentPage());
        table = parent.createTable("127 127 127 127");
        tableHeader = parent.createColumnHeader();
        parent.createTableHeader(table, 4, tableHeader, false);
    }

    /**
     * fill() reads each of these parts directly, so all seven flags must hold before it is called.
     */
    @Override
    public boolean isReadyToFill(ServiceReportGeneratorData data) {
        return data.hasTblDUDiagnosis() && data.hasTblBMSDiagnosis() && data.hasTblBBP2Diagnosis() && data.hasBikeIdent()
                && data.hasBundle() && data.hasEmbt() && data.hasProductLine();
    }

    /**
     * Splits one list into two columns so that reading the rows left to right keeps the original
     * order. Each pass moves the element at position column1.size() into column1, which takes
     * every other entry. With a..f, column1 becomes a, c, e and data keeps b, d, f. With a..e,
     * column1 gets a, c and data keeps b, d, e. Zero or one entries leave column1 empty.
     */
    private void changeListsToOnlyBatteryData(List<Map.Entry<String, String>> data,
            List<Map.Entry<String, String>> column1) {
        column1.clear();
        // Loops while the left column plus one is still shorter than the remaining list. The split
        // therefore ends with equal halves or one extra entry on the right, which is floor(n/2) on
        // the left.
        while (column1.size() + 1 < data.size()) {
            int index = column1.size();
            column1.add(data.get(index));
            data.remove(index);
        }
    }

    @Override
    public void fill(ServiceReportGeneratorData data) {
        // Battery entries always form the right column; the left column depends on the report
        // type.
        List<Map.Entry<String, String>> column2 = generateStatisticsTableBatteryColumnData(data);
        List<Map.Entry<String, String>> column1;
        if (parent.getReportType() == ReportType.CUSTOMER_BMS_ONLY){
            column1 = new ArrayList<>();
            // In this report type no DU statistics are gathered; the battery list is spread over
            // both columns instead.
            changeListsToOnlyBatteryData(column2, column1);
        }
        else{
            column1 = generateStatisticsTableFirstColumnData(data);
        }
        // Counts the real entries still to write. Blank cells added for an exhausted column do not
        // decrease it, so the loop runs once per entry of the longer column.
        int entrySum = column1.size() + column2.size();
        // With nothing to show, the table is never attached to the wrapper and the header keeps no
        // text.
        if (entrySum == 0) return;
        cellWrapperForTable.getParagraphs().add(table);
        tableHeader.setText(parent.getBundleValueForKey("EBikeReport.statisticsTable.title"));
        Iterator<Map.Entry<String,String>> column1Iterator = column1.iterator();
        Iterator<Map.Entry<String,String>> column2Iterator = column2.iterator();
        Map.Entry<String,String> entry;
        // Each pass writes one left pair and one right pair, padding with empty key and value when
        // a column is exhausted. Example: 3 left and 5 right entries give entrySum 8, which drops
        // to 6, 4 and 2, then to 1 and 0 over two passes with blank left cells, making five rows.
        while (entrySum > 0){
            if (column1Iterator.hasNext()){
                entry = column1Iterator.next();
                addEntryToTable(table, entry.getKey(), entry.getValue());
                entrySum--;
            }
            else{
                addEntryToTable(table, "", "");
            }
            if (column2Iterator.hasNext()){
                entry = column2Iterator.next();
                addEntryToTable(table, entry.getKey(), entry.getValue());
                entrySum--;
            }
            else{
                addEntryToTable(table, "", "");
            }
        }
        // Pads the last row if it holds only a left pair.
        endDynamicTable(table);
    }

    /**
     * The left column gets DU statistics only when a DU is connected. The UDAM distances and the
     * HMI battery state entry are checked independently of the DU. List order is row order.
     */
    private List<Map.Entry<String, String>> generateStatisticsTableFirstColumnData(ServiceReportGeneratorData data) {
        List<Map.Entry<String, String>> pairList = new ArrayList<>();
        Map.Entry entryOdometer = null;
        Map.Entry entryTotalOpTime = null;
        Map.Entry entryTotalActiveOpTime = null;
        Map.Entry entryEnergyUsed = null;
        // Odometer and energy use are skipped for the CLASSIC_PLUS product line. All four general
        // values go through addStatisticsTableEntryCheckContraints, which returns null for an
        // empty value unless the bike type is CLASSIC_PLUS.
        if (data.getBikeIdent().isDuConnected()){
            if (!data.getProductLine().equals(ProductLine.CLASSIC_PLUS)){
                entryOdometer = addStatisticsTableEntryCheckContraints(data,
                        parent.getBundleValueForKey("EBikeServiceTab.DU_DiagnosticTable.Data.ODOMETER"),
                        data.getTblDUDiagnosis().getValueForKey(data.getBundle().getString(
                                "EBikeServiceTab.DU_DiagnosticTable.Data.ODOMETER")));
            }
            entryTotalOpTime = addStatisticsTableEntryCheckContraints(data,
                    parent.getBundleValueForKey("EBikeServiceTab.DU_DiagnosticTable.Data.TOTAL_OPERATING_TIME"),
                    data.getTblDUDiagnosis().getValueForKey(data.getBundle().getString("EBikeServiceTab.DU_DiagnosticTable.Data.TOTAL_OPERATING_TIME")));
            entryTotalActiveOpTime = addStatisticsTableEntryCheckContraints(data,
                    parent.getBundleValueForKey("EBikeServiceTab.DU_DiagnosticTable.Data.TOTAL_ACTIVE_OPERATING_TIME"),
                    data.getTblDUDiagnosis().getValueForKey(data.getBundle().getString("EBikeServiceTab.DU_DiagnosticTable.Data.TOTAL_ACTIVE_OPERATING_TIME")));
            if (!data.getProductLine().equals(ProductLine.CLASSIC_PLUS)){
                entryEnergyUsed = addStatisticsTableEntryCheckContraints(data,
                        parent.getBundleValueForKey("EBikeServiceTab.DU_DiagnosticTable.Data.EnergyConsumption"),
                        data.getTblDUDiagnosis().getValueForKey(data.getBundle().getString("EBikeServiceTab.DU_DiagnosticTable.Data.EnergyConsumption")));
            }
            // Null entries are dropped there, so the present ones appear in the order odometer,
            // total time, active time, energy.
            buildStatisticsGeneralInfoBlock(pairList, entryOdometer, entryTotalOpTime, entryTotalActiveOpTime, entryEnergyUsed);
            buildStatisticsDistanceModeBlock(data, pairList);
        }
        buildStatisticsUdamInfoBlock(data, pairList);
        buildStatisticPurionInfoBlock(data, pairList);
        return pairList;
    }

    /**
     * Adds one entry from the HMI diagnosis table when the HMI component type reports isBUI21x().
     * The value is added even when empty.
     */
    private void buildStatisticPurionInfoBlock(ServiceReportGeneratorData data,
            List<Map.Entry<String, String>> pairList) {
        if (data.getBikeIdent().getHmiIdentification().getComponentType().isBUI21x()){
            pairList.add(createSimpleEntry(parent.getBundleValueForKey("EBikeReport.statisticsTable.purionBatteryStatus"),
                    data.getTblHMIDiagnosis().getValueForKey(data.getBundle().getString(
                            "EBikeServiceTab.HMI_DiagnosticTable.Data.PURION_BATTERY_STATE"))));
        }
    }

    /**
     * When the HMI component type reports isNyon(), adds the four DU distance entries UDAM 1 to 4
     * in that order, without checking for empty values.
     */
    private void buildStatisticsUdamInfoBlock(ServiceReportGeneratorData data,
            List<Map.Entry<String, String>> pairList) {
        if (data.getBikeIdent().getHmiIdentification().getComponentType().isNyon()){
            pairList.add(createSimpleEntry(parent.getBundleValueForKey("PdfReportGeneratorImpl.DU_DiagnosticTable.Data.DISTANCE_IN_UDAM_1"),
                    data.getTblDUDiagnosis().getValueForKey(data.getBundle().getString(
                            "EBikeServiceTab.DU_DiagnosticTable.Data.DISTANCE_IN_UDAM_1"))));
            pairList.add(createSimpleEntry(parent.getBundleValueForKey("PdfReportGeneratorImpl.DU_DiagnosticTable.Data.DISTANCE_IN_UDAM_2"),
                    data.getTblDUDiagnosis().getValueForKey(data.getBundle().getString(
                            "EBikeServiceTab.DU_DiagnosticTable.Data.DISTANCE_IN_UDAM_2"))));
            pairList.add(createSimpleEntry(parent.getBundleValueForKey("PdfReportGeneratorImpl.DU_DiagnosticTable.Data.DISTANCE_IN_UDAM_3"),
                    data.getTblDUDiagnosis().getValueForKey(data.getBundle().getString(
                            "EBikeServiceTab.DU_DiagnosticTable.Data.DISTANCE_IN_UDAM_3"))));
            pairList.add(createSimpleEntry(parent.getBundleValueForKey("PdfReportGeneratorImpl.DU_DiagnosticTable.Data.DISTANCE_IN_UDAM_4"),
                    data.getTblDUDiagnosis().getValueForKey(data.getBundle().getString(
                            "EBikeServiceTab.DU_DiagnosticTable.Data.DISTANCE_IN_UDAM_4"))));
        }
    }

    /**
     * Skipped entirely for bike type CLASSIC_PLUS, which is checked here through BikeType rather
     * than the product line. Otherwise it adds turbo, then eMTB or sport, then tour, eco and off.
     */
    private void buildStatisticsDistanceModeBlock(ServiceReportGeneratorData data,
            List<Map.Entry<String, String>> pairList) {
        if (BikeType.getValueByXmlAttribute(data.getBikeIdent().getBikeType()) != BikeType.CLASSIC_PLUS){
            pairList.add(createSimpleEntry(parent.getBundleValueForKey("PdfReportGeneratorImpl.DU_DiagnosticTable.Data.DISTANCE_IN_TURBO_MODE"),
                    data.getTblDUDiagnosis().getValueForKey(data.getBundle().getString(
                            "EBikeServiceTab.DU_DiagnosticTable.Data.DISTANCE_IN_TURBO_MODE"))));
            // Exactly one of these two entries is added, so the block always contributes five
            // entries.
            if (data.isEmbt()){
                pairList.add(createSimpleEntry(parent.getBundleValueForKey("PdfReportGeneratorImpl.DU_DiagnosticTable.Data.DISTANCE_IN_EMTB_MODE"),
                        data.getTblDUDiagnosis().getValueForKey(data.getBundle().getString(
                                "EBikeServiceTab.DU_DiagnosticTable.Data.DISTANCE_IN_eMTB_MODE"))));
            }
            else{
                pairList.add(createSimpleEntry(parent.getBundleValueForKey("PdfReportGeneratorImpl.DU_DiagnosticTable.Data.DISTANCE_IN_SPORT_MODE"),
                        data.getTblDUDiagnosis().getValueForKey(data.getBundle().getString(
                                "EBikeServiceTab.DU_DiagnosticTable.Data.DISTANCE_IN_SPORT_MODE"))));
            }
            pairList.add(createSimpleEntry(parent.getBundleValueForKey("PdfReportGeneratorImpl.DU_DiagnosticTable.Data.DISTANCE_IN_TOUR_MODE"),
                    data.getTblDUDiagnosis().getValueForKey(data.getBundle().getString(
                            "EBikeServiceTab.DU_DiagnosticTable.Data.DISTANCE_IN_TOUR_MODE"))));
            pairList.add(createSimpleEntry(parent.getBundleValueForKey("PdfReportGeneratorImpl.DU_DiagnosticTable.Data.DISTANCE_IN_ECO_MODE"),
                    data.getTblDUDiagnosis().getValueForKey(data.getBundle().getString(
                            "EBikeServiceTab.DU_DiagnosticTable.Data.DISTANCE_IN_ECO_MODE"))));
            pairList.add(createSimpleEntry(parent.getBundleValueForKey("PdfReportGeneratorImpl.DU_DiagnosticTable.Data.DISTANCE_IN_OFF_MODE"),
                    data.getTblDUDiagnosis().getValueForKey(data.getBundle().getString(
                            "EBikeServiceTab.DU_DiagnosticTable.Data.DISTANCE_IN_OFF_MODE"))));
        }
    }

    /**
     * Takes raw Map.Entry parameters because the caller keeps the check results in raw variables.
     * Null arguments are simply left out.
     */
    private void buildStatisticsGeneralInfoBlock(List<Map.Entry<String, String>> pairList, Map.Entry entryOdometer,
            Map.Entry entryTotalOpTime, Map.Entry entryTotalActiveOpTime, Map.Entry entryEnergyUsed) {
        if (entryOdometer != null) pairList.add(entryOdometer);
        if (entryTotalOpTime != null) pairList.add(entryTotalOpTime);
        if (entryTotalActiveOpTime != null) pairList.add(entryTotalActiveOpTime);
        if (entryEnergyUsed != null) pairList.add(entryEnergyUsed);
    }

    /**
     * The first battery contributes six values from the BMS table, or five for bike type
     * CLASSIC_PLUS, which drops the minimum temperature. A connected second battery then adds six
     * values from the BBP2 table. Nothing is added unless a DU is connected or the report is
     * CUSTOMER_BMS_ONLY. Values are taken as found, empty or not.
     */
    private java.util.List<Map.Entry<String, String>> generateStatisticsTableBatteryColumnData(final ServiceReportGeneratorData data) {
        List<Map.Entry<String, String>> pairList = new ArrayList<>();
        String bat1Appendum = "";
        String bat2Appendum = " (2)";
        // Labels get the " (1)" and " (2)" suffixes only when a second battery exists; a lone
        // battery keeps plain labels.
        if (data.getBikeIdent().isBms2Connected()) bat1Appendum = " (1)";
        if (data.getBikeIdent().isDuConnected() || parent.getReportType() == ReportType.CUSTOMER_BMS_ONLY){
            pairList.add(createSimpleEntry(
                    parent.getBundleValueForKey(BUNDLEKEY_BATVOLTAGE) + bat1Appendum,
                    data.getTblBMSDiagnosis().getValueForKey(data.getBundle().getString(
                            BUNDLEKEY_BATVOLTAGE))));
            pairList.add(createSimpleEntry(
                    parent.getBundleValueForKey(BUNDLEKEY_BATCHARGESTATE) + bat1Appendum,
                    data.getTblBMSDiagnosis().getValueForKey(data.getBundle().getString(
                            BUNDLEKEY_BATCHARGESTATE))));
            // The label comes from the statistics key, while the value is looked up with the
            // full-charging-cycles key. The Ah entry below pairs its keys the same way.
            pairList.add(createSimpleEntry(
                    parent.getBundleValueForKey(BUNDLEKEY_STATISTICS_COMPLETEAKKUCYCLES) + bat1Appendum,
                    data.getTblBMSDiagnosis().getValueForKey(data.getBundle().getString(
                            BUNDLEKEY_BATFULLCHARGINGCYCLES))));
            if (BikeType.getValueByXmlAttribute(data.getBikeIdent().getBikeType()) != BikeType.CLASSIC_PLUS){
                pairList.add(createSimpleEntry(
                        parent.getBundleValueForKey(BUNDLEKEY_BATMINTEMP) + bat1Appendum,
                        data.getTblBMSDiagnosis().getValueForKey(data.getBundle().getString(
                                BUNDLEKEY_BATMINTEMP))));
            }
            pairList.add(createSimpleEntry(
                    parent.getBundleValueForKey(BUNDLEKEY_BATMAXTEMP) + bat1Appendum,
                    data.getTblBMSDiagnosis().getValueForKey(data.getBundle().getString(
                            BUNDLEKEY_BATMAXTEMP))));
            pairList.add(createSimpleEntry(
                    parent.getBundleValueForKey(BUNDLEKEY_STATISTICS_AHOVERLIFETIME) + bat1Appendum,
                    data.getTblBMSDiagnosis().getValueForKey(data.getBundle().getString(
                            BUNDLEKEY_AHOVERLIFETIME))));

            // second battery
            if (data.getBikeIdent().isBms2Connected()){
                // The second battery always includes the minimum temperature, even for bike type
                // CLASSIC_PLUS.
                pairList.add(createSimpleEntry(
                        parent.getBundleValueForKey(BUNDLEKEY_BATVOLTAGE) + bat2Appendum,
                        data.getTblBBP2Diagnosis().getValueForKey(data.getBundle().getString(
                                BUNDLEKEY_BATVOLTAGE))));
                pairList.add(createSimpleEntry(
                        parent.getBundleValueForKey(BUNDLEKEY_BATCHARGESTATE) + bat2Appendum,
                        data.getTblBBP2Diagnosis().getValueForKey(data.getBundle().getString(
                                BUNDLEKEY_BATCHARGESTATE))));
                pairList.add(createSimpleEntry(
                        parent.getBundleValueForKey(BUNDLEKEY_STATISTICS_COMPLETEAKKUCYCLES) + bat2Appendum,
                        data.getTblBBP2Diagnosis().getValueForKey(data.getBundle().getString(
                                BUNDLEKEY_BATFULLCHARGINGCYCLES))));
                pairList.add(createSimpleEntry(
                        parent.getBundleValueForKey(BUNDLEKEY_BATMINTEMP) + bat2Appendum,
                        data.getTblBBP2Diagnosis().getValueForKey(data.getBundle().getString(
                                BUNDLEKEY_BATMINTEMP))));
                pairList.add(createSimpleEntry(
                        parent.getBundleValueForKey(BUNDLEKEY_BATMAXTEMP) + bat2Appendum,
                        data.getTblBBP2Diagnosis().getValueForKey(data.getBundle().getString(
                                BUNDLEKEY_BATMAXTEMP))));
                pairList.add(createSimpleEntry(
                        parent.getBundleValueForKey(BUNDLEKEY_STATISTICS_AHOVERLIFETIME) + bat2Appendum,
                        data.getTblBBP2Diagnosis().getValueForKey(data.getBundle().getString(
                                BUNDLEKEY_AHOVERLIFETIME))));
            }
        }
        return pairList;
    }

    /**
     * Returns an entry for a non-empty value. A null or empty value yields an entry only for bike
     * type CLASSIC_PLUS and null otherwise, which buildStatisticsGeneralInfoBlock then skips.
     */
    private Map.Entry<String, String> addStatisticsTableEntryCheckContraints(final ServiceReportGeneratorData data,
            final String key, final String value) {
        Map.Entry<String, String> entry = null;
        if (StringUtils.isEmpty(value)) {
            if (BikeType.getValueByXmlAttribute(data.getBikeIdent().getBikeType()) == BikeType.CLASSIC_PLUS) {
                entry = createSimpleEntry(key, value);
            }
        }
        else {
            entry = createSimpleEntry(key, value);
        }
        return entry;
    }

    /**
     *
     * @param table
     * @param keyText
     * @param valueText
     */
    private void addEntryToTable(final Table table, final String keyText, final String valueText) {
        // Writes one key/value pair as two cells. Example: entries 0 and 1 share the first row
        // with border 0, entry 2 opens a second row with border 0.3, and entry 3 joins it.
        float borderThickness = 0.3F;
        if (tableEntryCount < 2) {
            borderThickness = 0; // information for no top line
        }
        Row row;
        // An even count opens a new row. An odd count appends to the last row, which the previous
        // call opened.
        if (tableEntryCount % 2 == 0) {
            row = table.getRows().add();
        }
        else {
            row = table.getRows().get_Item(table.getRows().getCount() - 1);
        }

        // Key cell in the listing color and value cell in the entry color, both in the regular
        // font at size 7.
        parent.addCellText(borderThickness, keyText, parent.fontProvider.getRegular(), 7, AbstractReportGeneratorImpl.TABLETEXTLISTINGCOLOR9, row);
        parent.addCellText(borderThickness, valueText, parent.fontProvider.getRegular(), 7, AbstractReportGeneratorImpl.TABLEENTRYTEXTCOLOR10, row);
        tableEntryCount++;
    }

    private void endDynamicTable(final Table table) {
        // An odd count means the last row holds only a left pair, so an empty cell with the usual
        // 0.3 border is added through parent.addEmptyCell with argument 2 to close it.
        if (tableEntryCount % 2 != 0) {
            Row row = table.getRows().get_Item(table.getRows().getCount() - 1);
            parent.addEmptyCell(2, 0.3F, row);
        }
    }

    /**
     * Key and value are stored as passed, null or empty included.
     */
    private Map.Entry<String, String> createSimpleEntry(final String key, final String value) {
        return new AbstractMap.SimpleEntry<String, String>(key, value);
    }
    
}
