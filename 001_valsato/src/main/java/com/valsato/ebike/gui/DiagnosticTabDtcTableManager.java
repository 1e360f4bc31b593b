/*
 * Fills a diagnostic sub-tab's error-code table from the error memory of the control unit that the
 * sub-tab stands for. readDtcsAndPopulateTable clears the table and puts a word-wrapping renderer
 * on each column. It then matches the sub-tab by reference against the provider's tabs to pick the
 * unit to read. A negative response or an empty code list produces one status row. Otherwise each
 * code's description and activity are looked up in the shared resource bundle under keys built
 * from a unit-specific segment and the code. Missing texts fall back to placeholder keys.
 */
package com.valsato.ebike.gui;

import com.valsato.beds.diagnosticdatapool.api.ServiceParameterDatapool;
import com.valsato.beds.diagnosticdatapool.api.serviceparameter.ServiceParameter;
import com.valsato.beds.gui.panels.diagnostictab.subtab.AbstractDiagnosticSubtab;
import com.valsato.beds.service.ecu.data.Dtc;
import com.valsato.beds.service.ecu.data.DtcResponse;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.ebike.common.configuration.BikeIdentification;
import com.valsato.ebike.custom.WordWrapCellRenderer;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class fills the DTC tables. It reads DTCs from the respective ECU and translates them into
 * human readable 0xHexNumber - description - activity triples from a resource bundle. The table content is
 * forwarded to the table component.
 */
class DiagnosticTabDtcTableManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(DiagnosticTabDtcTableManager.class);

    /**
     * Static, so every instance shares one bundle. getText treats a returned value equal to the
     * requested key as meaning that the bundle has no entry for it.
     */
    private static Utf8ResourceBundleFormatted bundle = ResourceBundleFactory.newDefaultResourceBundle();

    /**
     * Unit segments used inside bundle keys. The drive unit and the battery each have two
     * segments, and determineEcuBundleKeyName picks the second one of each pair when the bike's
     * system type is classic plus.
     */
    private static final String BUNDLE_KEY_HMI = "HMI";
    private static final String BUNDLE_KEY_BCT = "BCT";
    private static final String BUNDLE_KEY_DU = "BDU";
    private static final String BUNDLE_KEY_DU_CLASSIC = "DU";
    private static final String BUNDLE_KEY_BMS = "BBP";
    private static final String BUNDLE_KEY_BMS_CLASSIC = "BMS";
    private static final String BUNDLE_KEY_ABS = "ABS";
    private static final String BUNDLE_KEY_BCS = "BCS";

    private final SubTabProvider subTabProvider;
    private final ServiceParameterDatapool serviceParameterDatapool;
    private final BikeIdentification bikeIdentification;

    DiagnosticTabDtcTableManager(final SubTabProvider subTabProvider, final ServiceParameterDatapool serviceParameterDatapool,
                                 final BikeIdentification bikeIdentification) {
        this.subTabProvider = subTabProvider;
        this.serviceParameterDatapool = serviceParameterDatapool;
        this.bikeIdentification = bikeIdentification;
    }

    /**
     * Reads the DTC service/'error memory' from the given ECU and fill the table related to the ECU.
     */
    void readDtcsAndPopulateTable(final AbstractDiagnosticSubtab subTab) {
        // The table is cleared first so that a repeated read replaces the old rows instead of
        // adding to them. A fresh renderer is installed on every column each time this runs.
        final JTable table = subTab.getErrorCodeTable();
        clearTable(table);
        setCellRenderer(table);

        // The cast requires the table's model to be a DefaultTableModel; any other model type
        // throws ClassCastException here.
        final DefaultTableModel model = (DefaultTableModel) table.getModel();

        // An unknown sub-tab makes this throw IllegalArgumentException, and at that point the
        // table has already been emptied.
        final DtcResponse ecuResponse = readDtcsFromEcu(subTab);
        if (ecuResponse.isNegative()) {
            // DTC service returned a negative response code
            LOGGER.warn("DTC response was '{}' for ECU '{}'", ecuResponse, subTab.getTableComponentName());
            // The status row supplies only the first two columns: an empty code cell and the
            // translated message.
            model.insertRow(0, new Object[] { "",
                    bundle.getString("EBikeServiceTab.NEGATIVE_RESPONSE") });
            return;
        }

        // The codes are hex strings without a prefix, kept in response order with duplicates
        // included.
        final List<String> errorCodes = convertToStringList(ecuResponse);

        if (errorCodes.isEmpty()) {
            LOGGER.debug("No DTCs present for ECU '{}'", subTab.getTableComponentName());
            // no errors present
            model.insertRow(0, new Object[] { "", bundle.getString("EBikeServiceTab.ErrorCodeTable.NO_ERROR") });
            return;
        }
        // The bundle segment is resolved only when at least one code is present, so the status
        // paths above never depend on it.
        final String ecuBundleKeyName = determineEcuBundleKeyName(subTab);
        populateRows(model, ecuBundleKeyName, errorCodes);
    }

    /**
     * Each row is inserted at index 0, so the table ends up in reverse response order. For codes
     * A, B, C the table reads C, B, A from the top.
     */
    private void populateRows(final DefaultTableModel model, final String ecuBundleKeyName,
                              final List<String> errorCodes) {
        for (final String errorCode : errorCodes) {
            populateRow(model, ecuBundleKeyName, errorCode);
        }
    }

    private List<String> convertToStringList(DtcResponse dtcResponse) {
        final List<String> returnedErrorCodes = new ArrayList<>();
        dtcResponse.getDtcs().stream().map(Dtc::getHexCode).forEach(returnedErrorCodes::add);
        return returnedErrorCodes;
    }

    /**
     * A separate renderer instance is created for each column.
     */
    private void setCellRenderer(final JTable table) {
        final Enumeration<TableColumn> columns = table.getColumnModel().getColumns();
        while (columns.hasMoreElements()) {
            final TableColumn tc = columns.nextElement();
            tc.setCellRenderer(new WordWrapCellRenderer());
        }

    }

    /**
     * Rows are removed from the top until none remain. An empty model skips the loop entirely.
     */
    private void clearTable(final JTable table) {
        final DefaultTableModel model = (DefaultTableModel)table.getModel();
        while (model.getRowCount() > 0) {
            model.removeRow(0);
        }
    }

    /**
     * For example, with segment BDU and code 1A2B the row shows 0x1A2B. Its texts come from
     * ErrorManagerConfiguration.BDU.1A2B.description and
     * ErrorManagerConfiguration.BDU.1A2B.activity, or from the placeholder keys if either entry is
     * missing.
     */
    private void populateRow(final DefaultTableModel model, final String ecuBundleKeyName,
                             final String errorCodeWithoutPrefix) {
        final String errorCodeWithPrefix = "0x" + errorCodeWithoutPrefix;
        final String descriptionBundleKey = buildBundleKey(ecuBundleKeyName, errorCodeWithoutPrefix,
                ".description");
        final String activityBundleKey = buildBundleKey(ecuBundleKeyName, errorCodeWithoutPrefix,
                ".activity");

        final String description = getText(descriptionBundleKey, "Servicetable.errorcode.unknown.desc.placeholder");
        final String activity = getText(activityBundleKey, "Servicetable.errorcode.unknown.activity.placeholder");
        model.insertRow(0, new Object[] { errorCodeWithPrefix, description, activity });
    }

    /**
     * Concatenates the prefix, unit segment, dot, code and postfix. The postfix must carry its own
     * leading dot.
     */
    private String buildBundleKey(final String ecuBundleKeyName, final String errorCodeNumber, final String bundlePostfix) {
        // we have a single bundle entry, construct the key string
        final StringBuilder bundleKey = new StringBuilder();
        bundleKey.append("ErrorManagerConfiguration.");
        bundleKey.append(ecuBundleKeyName);
        bundleKey.append(".");
        bundleKey.append(errorCodeNumber);
        bundleKey.append(bundlePostfix);
        return bundleKey.toString();
    }

    /**
     * Each missing key logs a warning and returns the fallback text. The fallback lookup itself is
     * returned without checking whether it was found.
     */
    private String getText(final String bundleKey, final String fallbackBundleKey) {
        final String text = bundle.getString(bundleKey);
        if (text.equals(bundleKey)) {
            // text not found, return the placeholder
            LOGGER.warn("Missing text for key '{}'", bundleKey);
            return bundle.getString(fallbackBundleKey);
        }
        return text;
    }

    /**
     * Tabs are matched by identity against the provider's instances, and the two battery tabs read
     * separate units. Any tab outside these seven, such as the eshift tab, throws.
     */
    private DtcResponse readDtcsFromEcu(final AbstractDiagnosticSubtab panel) {
        if (panel == subTabProvider.getHmiTab()) {
            return serviceParameterDatapool.getErrorMemoryContent(ServiceParameter.Ecu.HMI);
        } else if (panel == subTabProvider.getBctTab()) {
            return serviceParameterDatapool.getErrorMemoryContent(ServiceParameter.Ecu.BCT);
        } else if (panel == subTabProvider.getDuTab()) {
            return serviceParameterDatapool.getErrorMemoryContent(ServiceParameter.Ecu.DU);
        } else if (panel == subTabProvider.getBms1Tab()) {
            return serviceParameterDatapool.getErrorMemoryContent(ServiceParameter.Ecu.BMS1);
        } else if (panel == subTabProvider.getBms2Tab()) {
            return serviceParameterDatapool.getErrorMemoryContent(ServiceParameter.Ecu.BMS2);
        } else if (panel == subTabProvider.getAbsTab()) {
            return serviceParameterDatapool.getErrorMemoryContent(ServiceParameter.Ecu.ABS);
        } else if (panel == subTabProvider.getBcsTab()) {
            return serviceParameterDatapool.getErrorMemoryContent(ServiceParameter.Ecu.BCS);
        }
        throw new IllegalArgumentException("No DTC service available for ECU '" +
                                           panel.getTableComponentName() + "'");
    }

    /**
     * Both battery tabs share one segment. This chain must list the same tabs as readDtcsFromEcu,
     * otherwise a read could succeed and then fail here.
     */
    private String determineEcuBundleKeyName(final AbstractDiagnosticSubtab panel) {
        if (panel == subTabProvider.getHmiTab()) {
            return BUNDLE_KEY_HMI;
        } else if (panel == subTabProvider.getBctTab()) {
            return BUNDLE_KEY_BCT;
        } else if (panel == subTabProvider.getDuTab()) {
            return bikeIdentification.getSystemType().isClassicPlus() ? BUNDLE_KEY_DU_CLASSIC : BUNDLE_KEY_DU;
        } else if (panel == subTabProvider.getBms1Tab() || panel == subTabProvider.getBms2Tab()) {
            return bikeIdentification.getSystemType().isClassicPlus() ? BUNDLE_KEY_BMS_CLASSIC : BUNDLE_KEY_BMS;
        } else if (panel == subTabProvider.getAbsTab()) {
            return BUNDLE_KEY_ABS;
        } else if (panel == subTabProvider.getBcsTab()) {
            return BUNDLE_KEY_BCS;
        }
        throw new IllegalArgumentException("No DTC service available for ECU '" + panel.getTableComponentName() + "'");
    }
}
