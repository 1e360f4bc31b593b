/*
 * Supplies the BCS service subtab on top of AbstractServiceSubtab, using the BcsServiceTable.xml
 * table and the BCS identification. getData builds a request list of BCS service parameters,
 * fetches their responses from the service parameter datapool and turns them into a map keyed by
 * each parameter's display text. formatDatapoolToTable reformats the manufacturing date and the
 * lifetime charge, and expands the last-connected-batteries response into ten separate rows.
 * cleanData resets the datapool cache for BCS only.
 */
package com.valsato.beds.gui.panels.servicetab.subtab;

import com.valsato.beds.diagnosticdatapool.api.ServiceParameterDatapool;
import com.valsato.beds.diagnosticdatapool.api.serviceparameter.BcsServiceParameter;
import com.valsato.beds.diagnosticdatapool.api.serviceparameter.ServiceParameter;
import com.valsato.beds.display.helpers.CustomizeResponsesForDisplaying;
import com.valsato.beds.service.communication.api.CommunicationManager;
import com.valsato.beds.service.configuration.ConfigurationManager;
import com.valsato.beds.service.rightsmanager.api.RightsManager;
import com.valsato.beds.service.rightsmanager.api.UserLevel;
import com.valsato.beds.service.tableEvaluator.impl.TableEvaluatorImpl;
import com.valsato.dart2.bosch.service.internationalization.I18NUtil;
import com.valsato.ebike.common.configuration.ComplexResponse;
import com.valsato.ebike.gui.EBikeApplication;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * All functionalities connected with BcsSubtab
 *
 */
public class BcsSubtab extends AbstractServiceSubtab {

    private static final long serialVersionUID = 8524246519603550091L;

    public BcsSubtab(EBikeApplication eBikeApplication, RightsManager rightsManager, ConfigurationManager configurationManager,
            CommunicationManager communicationManager, ServiceParameterDatapool serviceParameterDatapool) {
        // The BCS identification is read from the configuration manager's bike identification
        // here, so the base class works against that object.
        super(0, "BcsServiceTable.xml", eBikeApplication, rightsManager, configurationManager, communicationManager,
                serviceParameterDatapool, configurationManager.getBikeIdentification().getBcsIdentification());
    }

    @Override
    protected String getTableComponentName() {
        return "BCS";
    }

    @Override
    protected void afterPopulateTable() {
        // nothing to do
    }

    public void populateDefaultTable() {
        // Only the showNegativeResponse key is set. The evaluator also gets a null second argument
        // and the DU connection flag and DU software version from the base class.
        final Map<String, Object> environment = new HashMap<>();
        environment.put("showNegativeResponse", "");
        List<TableEvaluatorImpl.TableEntry> result = tableEvaluator.evaluateTable(environment, null,
                bikeIdentification.isDuConnected(), getDuSwVersion());
        tblDiagnosis.setModel(getDiagnosticTableModel(result));
    }

    @Override
    public void readAndDisplayCyclicData() {
        // not needed here
    }

    @Override
    protected Map<String, ComplexResponse> getData(boolean readFromEcu) {
        // Both branches use the same request list and the same formatting, so the flag changes
        // only which datapool call is made, not which keys appear.
        return readFromEcu
                ? formatDatapoolToTable(serviceParameterDatapool.getCleanServiceParameterBundle(buildBcsRequest()))
                : formatDatapoolToTable(serviceParameterDatapool.getServiceParameterBundle(buildBcsRequest()));
    }

    @Override
    protected void cleanData() {
        // Only the BCS cache is reset; caches for other ECUs are left as they are.
        serviceParameterDatapool.resetServiceParameterCache(ServiceParameter.Ecu.BCS);
    }

    private Map<String, ComplexResponse> formatDatapoolToTable(Map<ServiceParameter, ComplexResponse> inputDatapool) {
        Map<String, ComplexResponse> collectResponse = new HashMap<>();

        for (Map.Entry<ServiceParameter, ComplexResponse> mapEntry : inputDatapool.entrySet()) {
            // The cast requires every key in the bundle to be a BcsServiceParameter; any other key
            // type throws ClassCastException.
            switch ((BcsServiceParameter) mapEntry.getKey()) {
            case MANUFACTURING_DATE:
                // The date is formatted with the current I18N locale and a fixed UserLevel.IBD,
                // whatever the actual user level is.
                collectResponse.put(mapEntry.getKey().getText(), CustomizeResponsesForDisplaying.customizeManufacturingDate(
                        mapEntry.getValue(), I18NUtil.getLocale(), UserLevel.IBD));
                break;
            case DELIVERED_CHARGE_OVER_LIFETIME:
                collectResponse.put(mapEntry.getKey().getText(),
                        CustomizeResponsesForDisplaying.customizeProvidedEnergyOverLifetime(mapEntry.getValue()));
                break;
            case LAST_CONNECTED_BATTERIES_LIST:
                // The original list key is not copied to the result; it is replaced by ten rows.
                // The customized list must hold at least ten entries, or get() throws
                // IndexOutOfBoundsException.
                List<ComplexResponse> lastBatteries =
                        CustomizeResponsesForDisplaying.customizeLastConnectedBatteries(mapEntry.getValue());
                // Even indices hold serial numbers and odd indices hold part numbers, for
                // batteries 1 to 5 in turn. For example, index 4 is the serial number of battery 3
                // and index 9 is the part number of battery 5.
                collectResponse.put(BcsServiceParameter.LAST_CONNECTED_BAT1_SERIALNUMBER.getText(), lastBatteries.get(0));
                collectResponse.put(BcsServiceParameter.LAST_CONNECTED_BAT1_PARTNUMBER.getText(), lastBatteries.get(1));
                collectResponse.put(BcsServiceParameter.LAST_CONNECTED_BAT2_SERIALNUMBER.getText(), lastBatteries.get(2));
                collectResponse.put(BcsServiceParameter.LAST_CONNECTED_BAT2_PARTNUMBER.getText(), lastBatteries.get(3));
                collectResponse.put(BcsServiceParameter.LAST_CONNECTED_BAT3_SERIALNUMBER.getText(), lastBatteries.get(4));
                collectResponse.put(BcsServiceParameter.LAST_CONNECTED_BAT3_PARTNUMBER.getText(), lastBatteries.get(5));
                collectResponse.put(BcsServiceParameter.LAST_CONNECTED_BAT4_SERIALNUMBER.getText(), lastBatteries.get(6));
                collectResponse.put(BcsServiceParameter.LAST_CONNECTED_BAT4_PARTNUMBER.getText(), lastBatteries.get(7));
                collectResponse.put(BcsServiceParameter.LAST_CONNECTED_BAT5_SERIALNUMBER.getText(), lastBatteries.get(8));
                collectResponse.put(BcsServiceParameter.LAST_CONNECTED_BAT5_PARTNUMBER.getText(), lastBatteries.get(9));
                break;
            default:
                // All other parameters are copied unchanged under their display text.
                collectResponse.put(mapEntry.getKey().getText(), mapEntry.getValue());
                break;
            }
        }
        return collectResponse;
    }

    private List<ServiceParameter> buildBcsRequest() {
        List<ServiceParameter> parametersToRequest = new LinkedList<>();

        // These three parameters are always requested.
        parametersToRequest.add(BcsServiceParameter.SW_VERSION);
        parametersToRequest.add(BcsServiceParameter.HW_VERSION);
        parametersToRequest.add(BcsServiceParameter.COMPONENT_TYPE);

        // When the BCS identification does not report an application, the request stops at these
        // three parameters. No date, lifetime charge or battery rows are then produced.
        if (bikeIdentification.getBcsIdentification().isApplication()) {
            parametersToRequest.add(BcsServiceParameter.MANUFACTURING_DATE);
            parametersToRequest.add(BcsServiceParameter.PART_NUMBER);
            parametersToRequest.add(BcsServiceParameter.PRODUCT_CODE);
            parametersToRequest.add(BcsServiceParameter.SERIAL_NUMBER);
            parametersToRequest.add(BcsServiceParameter.DELIVERED_CHARGE_OVER_LIFETIME);
            parametersToRequest.add(BcsServiceParameter.LAST_CONNECTED_BATTERIES_LIST);
        }
        return parametersToRequest;
    }
}
