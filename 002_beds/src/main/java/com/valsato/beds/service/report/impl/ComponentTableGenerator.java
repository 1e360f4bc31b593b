/*
 * Builds the component overview table of a service report as an Aspose PDF table. create() adds an
 * empty table with a title header cell to the parent's current page. fill() later turns each
 * connected component found in the bike identification into a ComponentTableEntry and lays the
 * entries out in column blocks of up to four, five rows each. create() must run before fill(),
 * because fill() works on the table, header cell and header text that create() stores in fields.
 * Image loading, cell creation and fonts are left to the shared PdfReportGeneratorImpl parent.
 */
package com.valsato.beds.service.report.impl;

import com.aspose.pdf.Cell;
import com.aspose.pdf.Image;
import com.aspose.pdf.Page;
import com.aspose.pdf.Row;
import com.aspose.pdf.Table;
import com.aspose.pdf.TextFragment;
import com.valsato.beds.report.api.ServiceReportGeneratorData;
import com.valsato.beds.report.impl.AbstractReportGeneratorImpl;
import com.valsato.beds.report.impl.part.PartGenerator;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.ebike.common.configuration.ComponentType;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates and fills the Component-Table.
 */
public class ComponentTableGenerator implements PartGenerator<ServiceReportGeneratorData> {
    /**
     * Shared report generator that owns the current page and supplies the table, cell, image and
     * font helpers used throughout.
     */
    protected final PdfReportGeneratorImpl parent;

    /**
     * Used both as the lookup key for the part number in a diagnosis table and as the row label of
     * the skeleton column.
     */
    private static final String BUNDLEKEY_PARTNUMBER = "PART_NUMBER";
    private static final String BUNDLEKEY_DU_DIAG_TABLE_SOFTWARE_VERSION =
            "EBikeServiceTab.DU_DiagnosticTable.Data.SOFTWARE_VERSION";
    private static final String BUNDLEKEY_BMS_DIAG_TABLE_SOFTWARE_VERSION =
            "EBikeServiceTab.BMS_DiagnosticTable.Data.SOFTWARE_VERSION";
    private static final String BUNDLEKEY_ABS_DIAG_TABLE_SOFTWARE_VERSION =
            "EBikeServiceTab.ABS_DiagnosticTable.Data.SOFTWARE_VERSION";
    private static final String BUNDLEKEY_ABS_DIAG_TABLE_PART_NUMBER_HU =
            "EBikeServiceTab.ABS_DiagnosticTable.Data.PART_NUMBER_HU";
    private static final String BUNDLEKEY_ABS_DIAG_TABLE_SERIAL_NUMBER_HU =
            "EBikeServiceTab.ABS_DiagnosticTable.Data.SERIAL_NUMBER_HU";
    private static final String BUNDLEKEY_DIAG_TABLE_SOFTWARE_VERSION = "DiagnosticTable.Data.SOFTWARE_VERSION";
    private static final String BUNDLEKEY_SERIAL_NUMBER = "SERIAL_NUMBER";

    /**
     * Fixed image names for ABS and BCS entries, used whatever their component type.
     */
    private static final String IMAGENAME_BAS100 = "ABS.png";
    private static final String IMAGENAME_BCS = "FastCharger_6A.png";

    /**
     * Positions of the first and second battery in the nominal energy values.
     */
    private static final int BAT1_INDEX = 0;
    private static final int BAT2_INDEX = 1;

    /**
     * Set by create() and reused by fill(); they stay null until create() has run.
     */
    private Table table;
    private Cell headerCell;
    private TextFragment headerText;

    ComponentTableGenerator(PdfReportGeneratorImpl parent) {
        this.parent = parent;
    }

    @Override
    public void create() {
        // The table is attached to the page now and only gets its column widths, title and rows in
        // fill(), so its place on the page is fixed at creation time.
        Page page = parent.getCurrentPage();
        table = parent.createTable();
        page.getParagraphs().add(table);
        headerText = parent.createColumnHeader();
        headerCell = parent.createTableHeader(table, headerText, false);
    }

    @Override
    public boolean isReadyToFill(ServiceReportGeneratorData data) {
        // Filling waits until all nine inputs are available, including the diagnosis tables of
        // components that may turn out not to be connected.
        return data.hasBikeIdent() && data.hasTblHMIDiagnosis() && data.hasTblDUDiagnosis()
                && data.hasTblBMSDiagnosis() && data.hasTblBBP2Diagnosis()
                && data.hasTblAbsDiagnosis() && data.hasTblBcsDiagnosis()
                && data.hasNominalEnergyValue() && data.hasProductLine();
    }

    @Override
    public void fill(ServiceReportGeneratorData data) {
        // Entries are built first so that their count can decide the column layout in
        // createComponentTable.
        List<ComponentTableEntry> tableEntries = createComponentTableEntries(data);
        createComponentTable(data, tableEntries);
    }

    /**
     * Adds one entry per connected component in a fixed order: HMI, drive unit, battery 1, battery
     * 2, ABS, BCS. The list therefore holds at most six entries, and the table columns follow that
     * order. Each entry takes its part number, serial number and software version from the
     * matching diagnosis table, using the localized bundle text as the lookup key.
     */
    private List<ComponentTableEntry> createComponentTableEntries(ServiceReportGeneratorData data) {
        Utf8ResourceBundleFormatted bundle = data.getBundle();
        List<ComponentTableEntry> list = new ArrayList<ComponentTableEntry>();

        if (data.getBikeIdent().isHmiConnected()) {
            list.add(new ComponentTableEntry(
                    loadComponentImage(getBuiImageFileName(
                            data.getBikeIdent().getHmiIdentification().getComponentType(), data)),
                    data.getBikeIdent().getHmiIdentification().getComponentType().getProductName(),
                    data.getTblHMIDiagnosis().getValueForKey(bundle.getString(BUNDLEKEY_PARTNUMBER)),
                    data.getTblHMIDiagnosis().getValueForKey(bundle.getString(BUNDLEKEY_SERIAL_NUMBER)),
                    getSwVersionHmi(data)));
        }

        if (data.getBikeIdent().isDuConnected()) {
            list.add(new ComponentTableEntry(
                    loadComponentImage(
                            getDuImageFileName(data.getBikeIdent().getDuIdentification().getComponentType(), data)),
                    getDisplayNameServiceReport(data.getBikeIdent().getDuIdentification().getComponentType()),
                    data.getTblDUDiagnosis().getValueForKey(bundle.getString(BUNDLEKEY_PARTNUMBER)),
                    data.getTblDUDiagnosis().getValueForKey(bundle.getString(BUNDLEKEY_SERIAL_NUMBER)),
                    data.getTblDUDiagnosis().getValueForKey(bundle.getString(BUNDLEKEY_DU_DIAG_TABLE_SOFTWARE_VERSION))));
        }

        // A battery is listed only when its identification also reports isApplication(); a
        // connected battery without it gets no column.
        if (data.getBikeIdent().isBms1Connected() && data.getBikeIdent().getBms1Identification().isApplication()) {
            list.add(new ComponentTableEntry(
                    loadComponentImage(
                            parent.assignBatteryPictureFileName(
                                    data.getBikeIdent().getBms1Identification().getComponentType(), data.getProductLine())),
                    getBms1ComponentTypName(data),
                    data.getTblBMSDiagnosis().getValueForKey(bundle.getString(BUNDLEKEY_PARTNUMBER)),
                    data.getTblBMSDiagnosis().getValueForKey(bundle.getString(BUNDLEKEY_SERIAL_NUMBER)),
                    data.getTblBMSDiagnosis().getValueForKey(bundle.getString(BUNDLEKEY_BMS_DIAG_TABLE_SOFTWARE_VERSION))));
        }

        // Battery 2 reads from the BBP2 diagnosis table but uses the same BMS software version key
        // as battery 1.
        if (data.getBikeIdent().isBms2Connected() && data.getBikeIdent().getBms2Identification().isApplication()) {
            list.add(new ComponentTableEntry(
                    loadComponentImage(
                            parent.assignBatteryPictureFileName(
                                    data.getBikeIdent().getBms2Identification().getComponentType(), data.getProductLine())),
                    getBms2ComponentTypName(data),
                    data.getTblBBP2Diagnosis().getValueForKey(bundle.getString(BUNDLEKEY_PARTNUMBER)),
                    data.getTblBBP2Diagnosis().getValueForKey(bundle.getString(BUNDLEKEY_SERIAL_NUMBER)),
                    data.getTblBBP2Diagnosis().getValueForKey(bundle.getString(BUNDLEKEY_BMS_DIAG_TABLE_SOFTWARE_VERSION))));
        }

        // ABS uses its own HU keys for part and serial number instead of the shared PART_NUMBER
        // and SERIAL_NUMBER keys.
        if (data.getBikeIdent().isAbsConnected()) {
            list.add(new ComponentTableEntry(loadComponentImage(IMAGENAME_BAS100),
                    getDisplayNameServiceReport(data.getBikeIdent().getAbsIdentification().getComponentType()),
                    data.getTblAbsDiagnosis().getValueForKey(bundle.getString(BUNDLEKEY_ABS_DIAG_TABLE_PART_NUMBER_HU)),
                    data.getTblAbsDiagnosis().getValueForKey(bundle.getString(BUNDLEKEY_ABS_DIAG_TABLE_SERIAL_NUMBER_HU)),
                    data.getTblAbsDiagnosis().getValueForKey(bundle.getString(BUNDLEKEY_ABS_DIAG_TABLE_SOFTWARE_VERSION))));
        }

        // BCS takes its software version from the generic diagnostic table key rather than a
        // component-specific one.
        if (data.getBikeIdent().isBcsConnected()) {
            list.add(new ComponentTableEntry(
                    loadComponentImage(IMAGENAME_BCS),
                    getDisplayNameServiceReport(data.getBikeIdent().getBcsIdentification().getComponentType()),
                    data.getTblBcsDiagnosis().getValueForKey(bundle.getString(BUNDLEKEY_PARTNUMBER)),
                    data.getTblBcsDiagnosis().getValueForKey(bundle.getString(BUNDLEKEY_SERIAL_NUMBER)),
                    data.getTblBcsDiagnosis().getValueForKey(bundle.getString(BUNDLEKEY_DIAG_TABLE_SOFTWARE_VERSION))));
        }

        return list;
    }

    private void createComponentTable(ServiceReportGeneratorData data, List<ComponentTableEntry> tableEntries) {
        // A block has at most four component columns, sharing 383 after the fixed label column of
        // 127. For example, six entries give 4 columns of 383 / 4 = 95.75, so the width string is
        // "127 95.75 95.75 95.75 95.75".
        int componentColumns = Math.min(tableEntries.size(), 4);
        float columnWidth = 383.0f / componentColumns;
        StringBuilder columnWidths = new StringBuilder("127");
        for (int i = 0; i < componentColumns; i++) {
            columnWidths.append(" ").append(columnWidth);
        }
        table.setColumnWidths(columnWidths.toString());

        headerText.setText(data.getBundle().getString("EBikeReport.componentTable.title"));
        // The title spans the label column plus all component columns.
        headerCell.setColSpan(componentColumns + 1);

        fillComponentTable(table, tableEntries, componentColumns);
    }

    /**
     * Renders blocks of five rows until every entry has a column. lastIndex stays equal to
     * numberColumns, so each pass drops the first numberColumns entries. With 6 entries and 4
     * columns, the first block shows entries 0-3 and the list then becomes entries 4-5. The second
     * block shows those two plus two empty columns, and the loop stops because 4 >= 2.
     */
    private void fillComponentTable(Table table, List<ComponentTableEntry> tableEntries, int numberColumns) {
        int lastIndex = numberColumns;
        while (true) {
            createSubTableRow(table, tableEntries, numberColumns + 1);
            if (lastIndex >= tableEntries.size()) {
                break;
            }
            tableEntries = tableEntries.subList(lastIndex, tableEntries.size());
        }
    }

    /**
     * numberColumns here includes the label column. Column 0 always gets the row label, and column
     * c gets entry c - 1 when the current list has one. Otherwise it gets an empty cell, so a
     * short last block still has as many cells per row as the header spans.
     */
    private void createSubTableRow(Table table, List<ComponentTableEntry> tableEntries, int numberColumns) {
        int numberRowsFix = 5;
        for (int row = 0; row < numberRowsFix; row++) {
            Row pdfRow = table.getRows().add();

            for (int column = 0; column < numberColumns; column++) {
                if (column == 0) {
                    renderComponentTableSkeleton(row, pdfRow);
                } else if (tableEntries.size() >= column) {
                    ComponentTableEntry entry = tableEntries.get(column - 1);
                    renderComponentTableEntries(row, entry, pdfRow);
                } else if (row == 0) {
                    parent.addEmptyCell(1, 0.0f, pdfRow);
                } else {
                    parent.addEmptyCell(1, 0.3f, pdfRow);
                }
            }
        }
    }

    /**
     * Row indices 0 to 4 must match the cases in renderComponentTableEntries: image, component
     * name, part number, serial number, software version. Labels are passed to parent.addCell as
     * bundle keys, while entries go through addCellText with their looked-up values. The software
     * version label uses the drive-unit key for every column.
     */
    private void renderComponentTableSkeleton(int rowIndex, Row pdfRow) {
        switch (rowIndex) {
            case 0:
                parent.addEmptyCell(1, 0.0f, pdfRow);
                break;
            case 1:
                parent.addCell(0.3f, "EBikeServiceTab.HMI_DiagnosticTable.Data.COMPONENT",
                        parent.fontProvider.getRegular(), 7, AbstractReportGeneratorImpl.TABLETEXTLISTINGCOLOR9, pdfRow);
                break;
            case 2:
                parent.addCell(0.3f, BUNDLEKEY_PARTNUMBER, parent.fontProvider.getRegular(), 7,
                        AbstractReportGeneratorImpl.TABLETEXTLISTINGCOLOR9, pdfRow);
                break;
            case 3:
                parent.addCell(0.3f, BUNDLEKEY_SERIAL_NUMBER, parent.fontProvider.getRegular(), 7,
                        AbstractReportGeneratorImpl.TABLETEXTLISTINGCOLOR9, pdfRow);
                break;
            case 4:
                parent.addCell(0.3f, BUNDLEKEY_DU_DIAG_TABLE_SOFTWARE_VERSION,
                        parent.fontProvider.getRegular(), 7, AbstractReportGeneratorImpl.TABLETEXTLISTINGCOLOR9, pdfRow);
                break;
        }
    }

    /**
     * Adds the cell of one entry's column for the given row; a rowIndex outside 0 to 4 adds no
     * cell.
     */
    private void renderComponentTableEntries(int rowIndex, ComponentTableEntry entry, Row row) {
        switch (rowIndex) {
            case 0:
                parent.addImageCell(67.3075, 49.3115989189148, entry.getProductImage(), row);
                break;
            case 1:
                parent.addCellText(0.3f, entry.getComponentTypName(), parent.fontProvider.getRegular(), 7,
                        AbstractReportGeneratorImpl.TABLEENTRYTEXTCOLOR10, row);
                break;
            case 2:
                parent.addCellText(0.3f, entry.getPartNumber(), parent.fontProvider.getRegular(), 7,
                        AbstractReportGeneratorImpl.TABLEENTRYTEXTCOLOR10, row);
                break;
            case 3:
                parent.addCellText(0.3f, entry.getSerial(), parent.fontProvider.getRegular(), 7,
                        AbstractReportGeneratorImpl.TABLEENTRYTEXTCOLOR10, row);
                break;
            case 4:
                parent.addCellText(0.3f, entry.getSwVersion(), parent.fontProvider.getRegular(), 7,
                        AbstractReportGeneratorImpl.TABLEENTRYTEXTCOLOR10, row);
                break;
        }
    }

    /**
     * Joins the display name, the nominal energy value and a "(1)" marker that is added only when
     * a second battery is connected. For example, display name N with value 500 and battery 2
     * present gives "N 500 (1)"; a missing energy value is simply left out.
     */
    private String getBms1ComponentTypName(ServiceReportGeneratorData data) {
        StringBuilder builder = new StringBuilder();
        builder.append(getDisplayNameServiceReport(data.getBikeIdent().getBms1Identification().getComponentType()));
        if (data.getNominalEnergyValues() != null && data.getNominalEnergyValues().get(BAT1_INDEX) != null) {
            builder.append(" ").append(data.getNominalEnergyValues().get(BAT1_INDEX));
        }
        if (data.getBikeIdent().isBms2Connected()) {
            builder.append(" ").append("(1)");
        }
        return builder.toString();
    }

    /**
     * Unlike battery 1, "(2)" is always appended, since this is only called when battery 2 is
     * connected.
     */
    private String getBms2ComponentTypName(ServiceReportGeneratorData data) {
        StringBuilder builder = new StringBuilder();
        builder.append(getDisplayNameServiceReport(data.getBikeIdent().getBms2Identification().getComponentType()));
        if (data.getNominalEnergyValues() != null && data.getNominalEnergyValues().get(BAT2_INDEX) != null) {
            builder.append(" ").append(data.getNominalEnergyValues().get(BAT2_INDEX));
        }
        builder.append(" ").append("(2)");
        return builder.toString();
    }

    /**
     * NONE and COMP_UNSPECIFIED yield an empty name, so no type text appears for them in the
     * table.
     */
    private String getDisplayNameServiceReport(ComponentType componentType) {
        switch (componentType) {
            case NONE:
            case COMP_UNSPECIFIED:
                return "";
            default:
                return componentType.getDisplayName();
        }
    }

    /**
     * Maps HMI component types to image files; an unmapped type returns an empty name, which is
     * still passed to loadComponentImage.
     */
    private String getBuiImageFileName(ComponentType type, ServiceReportGeneratorData data) {
        switch (type) {
            case COMP_BUI210:
            case COMP_BUI215:
                return "Purion_Anthrazit.png";
            case COMP_BUI270:
            case COMP_BUI275:
                return "Nyon.png";
            case COMP_BUI250:
            case COMP_BUI251:
            case COMP_BUI255:
                return "Intuvia-Anthrazit.png";
            case COMP_BUI330:
                return "Kiox.png";
            case COMP_BUI350:
                return "Bosch-eBike-Nyon-BUI350-Ride-MY2020-white-p1-DE.png";
            case COMP_CUI100:
                return "SmartphoneHub.png";
            default:
                return "";
        }
    }

    /**
     * The product line decides first; only product lines not listed here fall through to the
     * type-based choice, where an unmapped type gives an empty file name.
     */
    private String getDuImageFileName(ComponentType type, ServiceReportGeneratorData data) {
        switch (data.getProductLine()) {
            case ACTIVE:
                return "BDU2_ActiveLine.png";
            case PERFORMANCE:
                return getPerformanceLineDuPicture(type);
            case X_LINE:
                return "BDU2_PerformanceLine-CX.png";
            case CLASSIC_PLUS:
                return getClassicPlusDuPicture(data);
            default:
                switch (type) {
                    case COMP_BDU310:
                    case COMP_BDU330:
                        return "BDU3_ActiveLine.png";
                    case COMP_BDU350:
                    case COMP_BDU380:
                        return "BDU3_ActiveLinePlus.png";
                    case COMP_BDU365:
                    case COMP_BDU385:
                    case COMP_BDU386:
                        return "BDU3_PerformanceLine.png";
                    case COMP_BDU450:
                    case COMP_BDU480:
                        return "BDU4_PerformanceLine-CX.png";
                    case COMP_BDU490:
                        return "BDU4_PerformanceLine-Speed.png";
                    default:
                        return "";
                }
        }
    }

    /**
     * On the performance line, BDU255 and BDU100/BDU190 get their own images, and every other type
     * uses the generic performance line picture.
     */
    private String getPerformanceLineDuPicture(ComponentType type) {
        switch (type) {
            case COMP_BDU255:
                return "BDU2_ActiveLine.png";
            case COMP_BDU100:
            case COMP_BDU190:
                return "Classic+_DU-Cruise-black.png";
            default:
                return "BDU2_PerformanceLine.png";
        }
    }

    /**
     * Classic plus drive units are told apart by whether the bike identification reports drive-off
     * support, not by component type.
     */
    private String getClassicPlusDuPicture(ServiceReportGeneratorData data) {
        if (data.getBikeIdent().isDriveOffSupported()) {
            return "Classic+_DU-Speed-black.png";
        } else {
            return "Classic+_DU-Cruise-black.png";
        }
    }

    /**
     * A new Image is created per entry, and the parent fills it, given this class and the file
     * name.
     */
    private Image loadComponentImage(String fileName) {
        Image image = new Image();
        parent.loadComponentImage(image, getClass(), fileName);
        return image;
    }

    /**
     * Uses the single HMI software version when present; otherwise it combines the front-end and
     * back-end versions, each tagged. A line separator follows the front-end part only when that
     * part is non-empty. For example, front-end 1.2 and back-end 3.4 give "1.2 (Front-End)", a
     * line separator, then "3.4 (Back-End)". If all three values are empty, the result is an empty
     * string.
     */
    private String getSwVersionHmi(ServiceReportGeneratorData data) {
        String version = data.getTblHMIDiagnosis().getValueForKey(
                data.getBundle().getString("EBikeServiceTab.HMI_DiagnosticTable.Data.SOFTWARE_VERSION"));
        if (version.isEmpty()) {
            String versionFrontend = data.getTblHMIDiagnosis().getValueForKey(
                    data.getBundle().getString("EBikeServiceTab.HMI_DiagnosticTable.Data.SOFTWARE_VERSION_FRONTEND"));
            if (!versionFrontend.isEmpty()) {
                versionFrontend = versionFrontend + " (Front-End)" + System.lineSeparator();
            }
            String versionBackend = data.getTblHMIDiagnosis().getValueForKey(
                    data.getBundle().getString("EBikeServiceTab.HMI_DiagnosticTable.Data.SOFTWARE_VERSION_BACKEND"));
            if (!versionBackend.isEmpty()) {
                versionBackend = versionBackend + " (Back-End)";
            }
            version = versionFrontend + versionBackend;
        }
        return version;
    }
}
