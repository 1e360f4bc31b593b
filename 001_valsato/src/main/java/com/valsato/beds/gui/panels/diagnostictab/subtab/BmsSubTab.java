/*
 * Supplies the battery (BMS) subtab from BmsServiceTable.xml, starting from the bike's first BMS
 * identification. getData uses isBatteryTwo to choose whether to request Bms2 or Bms1 parameters
 * from the datapool. formatDatapoolToTable checks the same flag to cast the returned keys to the
 * matching enum and reformats the manufacturing date, software version and part number. fillTable
 * is guarded so the table is only filled in BCT GUI mode or with a connected ECU, and
 * convertTemperatureParameters switches three temperature rows between units. No cyclic data is
 * read.
 */
package com.valsato.beds.gui.panels.diagnostictab.subtab;

import com.valsato.beds.diagnosticdatapool.api.ServiceParameterDatapool;
import com.valsato.beds.diagnosticdatapool.api.serviceparameter.Bms2ServiceParameter;
import com.valsato.beds.diagnosticdatapool.api.serviceparameter.BmsServiceParameter;
import com.valsato.beds.diagnosticdatapool.api.serviceparameter.ServiceParameter;
import com.valsato.beds.display.helpers.CustomizeResponsesForDisplaying;
import com.valsato.beds.gui.service.guimanager.api.GuiManager;
import com.valsato.beds.gui.service.guimanager.impl.GuiManagerImpl;
import com.valsato.beds.service.communication.api.CommunicationManager;
import com.valsato.beds.service.configuration.ConfigurationManager;
import com.valsato.beds.service.rightsmanager.api.RightsManager;
import com.valsato.beds.service.tableEvaluator.impl.TableEvaluatorImpl;
import com.valsato.dart2.bosch.service.internationalization.I18NUtil;
import com.valsato.ebike.common.configuration.BmsIdentification;
import com.valsato.ebike.common.configuration.ComplexResponse;
import com.valsato.ebike.common.configuration.Constants;
import com.valsato.ebike.gui.DiagnosticTab;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class BmsSubTab extends AbstractDiagnosticSubtab {
    private static final long serialVersionUID = -4421952108914898059L;

    public BmsSubTab(final RightsManager rightsManager, final ConfigurationManager configurationManager,
            final CommunicationManager communicationManager, final ServiceParameterDatapool serviceParameterDatapool) {
        super(0, "BmsServiceTable.xml", rightsManager, configurationManager, communicationManager,
                serviceParameterDatapool, configurationManager.getBikeIdentification().getBms1Identification());
    }

    @Override
    public String getTableComponentName() {
        return "BMS";
    }

    @Override
    protected void afterPopulateTable() {

    }

    public void populateDefaultTable() {
        environment.clear();
        // hwVariant is set to VICTOR in place of the empty showNegativeResponse entry the BCS and
        // BCT subtabs use, and the user group is added after it, so both keys reach the evaluator.
        environment.put("hwVariant", Constants.SystemType.VICTOR);
        setEnvironmentUserGroup(environment);

        final List<TableEvaluatorImpl.TableEntry> result = tableEvaluator.evaluateTable(environment, null,
                bikeIdentification.isDuConnected(), getDuSwVersion());
        tblDiagnosis.setModel(getDiagnosticTableModel(result));
    }

    /**
     * Rows are found by their localized labels from BUNDLE, so these three keys must match the
     * labels the table actually shows; standardUnit is handed unchanged to the inherited
     * convertUnitInTable for each row.
     */
    public void convertTemperatureParameters(final boolean standardUnit) {
        convertUnitInTable(BUNDLE.getString("EBikeServiceTab.BMS_DiagnosticTable.Data.BATTERY_PACK_TEMPERATURE"),
                standardUnit, DiagnosticTab.Measure.TEMPERATURE);
        convertUnitInTable(
                BUNDLE.getString("EBikeServiceTab.BMS_DiagnosticTable.Data.MAX_PACK_TEMPERATURE_IN_LIFE_TIME"),
                standardUnit, DiagnosticTab.Measure.TEMPERATURE);
        convertUnitInTable(
                BUNDLE.getString("EBikeServiceTab.BMS_DiagnosticTable.Data.MIN_PACK_TEMPERATURE_IN_LIFE_TIME"),
                standardUnit, DiagnosticTab.Measure.TEMPERATURE);
    }

    @Override
    public void readAndDisplayCyclicData() {
        // BMS has no cyclic data
    }

    @Override
    protected Map<String, ComplexResponse> getData(final boolean readFromEcu) {
        List<ServiceParameter> parametersToRetrieve;
        // ecuIdentification is cast to BmsIdentification, matching the first BMS identification
        // given to the constructor; the request list is rebuilt on each call, so it reflects the
        // identification state at the time of the call.
        if (((BmsIdentification) ecuIdentification).isBatteryTwo()) {
            parametersToRetrieve = buildBms2Request();
        } else {
            parametersToRetrieve = buildBms1Request();
        }
        // true reads through getCleanServiceParameterBundle, false through
        // getServiceParameterBundle, with the same list either way.
        return (readFromEcu) ? formatDatapoolToTable(
                serviceParameterDatapool.getCleanServiceParameterBundle(
                        parametersToRetrieve)) : formatDatapoolToTable(
                serviceParameterDatapool.getServiceParameterBundle(parametersToRetrieve));
    }

    private Map<String, ComplexResponse> formatDatapoolToTable(
            final Map<ServiceParameter, ComplexResponse> inputDatapool) {
        final Map<String, ComplexResponse> collectResponse = new HashMap<>();
        // This flag must agree with the one getData used: keys from a Bms1 request cast to
        // Bms2ServiceParameter, or the reverse, throw ClassCastException. Both branches treat the
        // same three parameters in the same way and differ only in the enum type.
        if (((BmsIdentification) ecuIdentification).isBatteryTwo()) {
            for (final Map.Entry<ServiceParameter, ComplexResponse> mapEntry : inputDatapool.entrySet()) {
                switch ((Bms2ServiceParameter) mapEntry.getKey()) {
                case MANUFACTURING_DATE:
                    // Unlike the BCS subtab, the date formatter receives the user level reported
                    // by the rights manager rather than a fixed level.
                    collectResponse.put(mapEntry.getKey().getText(),
                            CustomizeResponsesForDisplaying.customizeManufacturingDate(mapEntry.getValue(),
                                    I18NUtil.getLocale(), rightsManager.getUserLevel()));
                    break;
                case SW_VERSION:
                    // Software version and part number go through the inherited display
                    // formatters; all other parameters keep their raw responses under their
                    // getText() labels.
                    collectResponse.put(mapEntry.getKey().getText(), formatSwVersionToDisplay(mapEntry.getValue()));
                    break;
                case PART_NUMBER:
                    collectResponse.put(mapEntry.getKey().getText(), formatPartNumberToDisplay(mapEntry.getValue()));
                    break;
                default:
                    collectResponse.put(mapEntry.getKey().getText(), mapEntry.getValue());
                    break;
                }
            }
        } else {
            for (final Map.Entry<ServiceParameter, ComplexResponse> mapEntry : inputDatapool.entrySet()) {
                switch ((BmsServiceParameter) mapEntry.getKey()) {
                case MANUFACTURING_DATE:
                    collectResponse.put(mapEntry.getKey().getText(),
                            CustomizeResponsesForDisplaying.customizeManufacturingDate(mapEntry.getValue(),
                                    I18NUtil.getLocale(), rightsManager.getUserLevel()));
                    break;
                case SW_VERSION:
                    collectResponse.put(mapEntry.getKey().getText(), formatSwVersionToDisplay(mapEntry.getValue()));
                    break;
                case PART_NUMBER:
                    collectResponse.put(mapEntry.getKey().getText(), formatPartNumberToDisplay(mapEntry.getValue()));
                    break;
                default:
                    collectResponse.put(mapEntry.getKey().getText(), mapEntry.getValue());
                    break;
                }
            }
        }

        return collectResponse;
    }

    /**
     * Builds the first-battery request in three tiers: 3 identification parameters in every case,
     * 14 more for an application-mode ECU, and 5 further only when the component type is not
     * BBP1xx. A non-application ECU thus gives 3 entries, an application BBP1xx gives 17, and any
     * other application type gives 22.
     */
    private List<ServiceParameter> buildBms1Request() {
        final List<ServiceParameter> parametersToRequest = new LinkedList<>();
        parametersToRequest.add(BmsServiceParameter.HW_VERSION);
        parametersToRequest.add(BmsServiceParameter.SW_VERSION);
        parametersToRequest.add(BmsServiceParameter.COMPONENT_TYPE);
        if (ecuIdentification.isApplication()) {
            parametersToRequest.add(BmsServiceParameter.MANUFACTURING_DATE);
            parametersToRequest.add(BmsServiceParameter.PART_NUMBER);
            parametersToRequest.add(BmsServiceParameter.SERIAL_NUMBER);

            parametersToRequest.add(BmsServiceParameter.BATTERY_VOLTAGE);
            parametersToRequest.add(BmsServiceParameter.BATTERY_TEMPERATURE);
            parametersToRequest.add(BmsServiceParameter.BATTERY_CHARGE_STATE);

            parametersToRequest.add(BmsServiceParameter.BATTERY_DEACTIVATION);
            parametersToRequest.add(BmsServiceParameter.LOAD_CYCLES);
            parametersToRequest.add(BmsServiceParameter.MAX_TEMP_LIFETIME);
            parametersToRequest.add(BmsServiceParameter.DURATION_THERMAL_PROTECTION);
            parametersToRequest.add(BmsServiceParameter.PROV_AH_OVER_LIFETIME);
            parametersToRequest.add(BmsServiceParameter.BATTERY_CELLDEBALANCE_THRESHOLDVOLTAGE);
            parametersToRequest.add(BmsServiceParameter.BATTERY_CELLDEBALANCE_TIME);
            parametersToRequest.add(BmsServiceParameter.BATTERY_CELLTYPE);

            // PRODUCT_CODE and the four readings after it are left out for BBP1xx component types.
            if (!ecuIdentification.getComponentType().isBBP1xx()) {
                parametersToRequest.add(BmsServiceParameter.PRODUCT_CODE);

                parametersToRequest.add(BmsServiceParameter.LOWEST_BATTERY_CELL_VOLTAGE);
                parametersToRequest.add(BmsServiceParameter.MIN_PACK_TEMPERATURE);
                parametersToRequest.add(BmsServiceParameter.MAX_POSSIBLE_CURRENT_BATTERY);
                parametersToRequest.add(BmsServiceParameter.BATTERY_CODE);
            }
        }

        return parametersToRequest;
    }

    /**
     * The second-battery request has no component-type check: non-application gives 3 entries and
     * application gives 22, with the same parameter names as a non-BBP1xx first battery but in a
     * different order.
     */
    private List<ServiceParameter> buildBms2Request() {
        final List<ServiceParameter> parametersToRequest = new LinkedList<>();
        parametersToRequest.add(Bms2ServiceParameter.HW_VERSION);
        parametersToRequest.add(Bms2ServiceParameter.SW_VERSION);
        parametersToRequest.add(Bms2ServiceParameter.COMPONENT_TYPE);
        if (ecuIdentification.isApplication()) {
            parametersToRequest.add(Bms2ServiceParameter.MANUFACTURING_DATE);
            parametersToRequest.add(Bms2ServiceParameter.PART_NUMBER);
            parametersToRequest.add(Bms2ServiceParameter.SERIAL_NUMBER);
            parametersToRequest.add(Bms2ServiceParameter.BATTERY_VOLTAGE);
            parametersToRequest.add(Bms2ServiceParameter.BATTERY_TEMPERATURE);
            parametersToRequest.add(Bms2ServiceParameter.BATTERY_CHARGE_STATE);
            parametersToRequest.add(Bms2ServiceParameter.BATTERY_DEACTIVATION);
            parametersToRequest.add(Bms2ServiceParameter.LOAD_CYCLES);
            parametersToRequest.add(Bms2ServiceParameter.MAX_TEMP_LIFETIME);
            parametersToRequest.add(Bms2ServiceParameter.DURATION_THERMAL_PROTECTION);
            parametersToRequest.add(Bms2ServiceParameter.PROV_AH_OVER_LIFETIME);
            parametersToRequest.add(Bms2ServiceParameter.PRODUCT_CODE);
            parametersToRequest.add(Bms2ServiceParameter.LOWEST_BATTERY_CELL_VOLTAGE);
            parametersToRequest.add(Bms2ServiceParameter.MIN_PACK_TEMPERATURE);
            parametersToRequest.add(Bms2ServiceParameter.MAX_POSSIBLE_CURRENT_BATTERY);
            parametersToRequest.add(Bms2ServiceParameter.BATTERY_CODE);
            parametersToRequest.add(Bms2ServiceParameter.BATTERY_CELLDEBALANCE_THRESHOLDVOLTAGE);
            parametersToRequest.add(Bms2ServiceParameter.BATTERY_CELLDEBALANCE_TIME);
            parametersToRequest.add(Bms2ServiceParameter.BATTERY_CELLTYPE);

        }
        return parametersToRequest;
    }

    @Override
    public void fillTable(final boolean readFromEcu) {
        // Filling is skipped entirely unless the GUI is in BCT mode or this ECU reports a
        // connection; in that case the table keeps whatever it already holds.
        if (GuiManagerImpl.getInstance().isGuiInMode(GuiManager.GuiMode.BCT) || ecuIdentification.isConnected()) {
            super.fillTable(readFromEcu);
        }
    }
}
