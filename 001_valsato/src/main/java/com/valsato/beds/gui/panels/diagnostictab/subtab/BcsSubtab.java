/*
 * Supplies the BCS subtab of the diagnostic view, built on AbstractDiagnosticSubtab with the
 * BcsServiceTable.xml definition and the bike's BCS identification. populateDefaultTable fills the
 * table from the table evaluator alone. The inherited flow calls getData, which builds a parameter
 * list with buildBcsRequest, fetches it from the shared datapool and turns it into a map keyed by
 * label text through formatDatapoolToTable. Only the manufacturing date and the lifetime delivered
 * charge are reformatted on the way, and no cyclic data is read.
 */
package com.valsato.beds.gui.panels.diagnostictab.subtab;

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

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class BcsSubtab extends AbstractDiagnosticSubtab {
    private static final long serialVersionUID = 8524246519603550091L;

    public BcsSubtab(final RightsManager rightsManager, final ConfigurationManager configurationManager,
            final CommunicationManager communicationManager, final ServiceParameterDatapool serviceParameterDatapool) {
        super(0, "BcsServiceTable.xml", rightsManager, configurationManager, communicationManager,
                serviceParameterDatapool, configurationManager.getBikeIdentification().getBcsIdentification());

    }

    @Override
    public String getTableComponentName() {
        return "BCS";
    }

    @Override
    protected void afterPopulateTable() {

    }

    public void populateDefaultTable() {
        // The environment map is a reused field, so it is cleared first; otherwise keys left from
        // an earlier evaluation would still be seen by the evaluator.
        environment.clear();
        environment.put("showNegativeResponse", "");
        setEnvironmentUserGroup(environment);

        // The DU connection flag and DU software version are handed to the evaluator here, with
        // the second argument left null.
        final List<TableEvaluatorImpl.TableEntry> result = tableEvaluator.evaluateTable(environment, null,
                bikeIdentification.isDuConnected(), getDuSwVersion());
        tblDiagnosis.setModel(getDiagnosticTableModel(result));
    }

    @Override
    public void readAndDisplayCyclicData() {
        // BCS does not provide any cyclic data
    }

    @Override
    protected Map<String, ComplexResponse> getData(final boolean readFromEcu) {
        // The flag only selects the datapool method: getCleanServiceParameterBundle when reading
        // from the ECU, getServiceParameterBundle otherwise; both get a fresh list from
        // buildBcsRequest.
        return (readFromEcu) ? formatDatapoolToTable(
                serviceParameterDatapool.getCleanServiceParameterBundle(buildBcsRequest()))
                : formatDatapoolToTable(serviceParameterDatapool.getServiceParameterBundle(buildBcsRequest()));
    }

    private Map<String, ComplexResponse> formatDatapoolToTable(
            final Map<ServiceParameter, ComplexResponse> inputDatapool) {
        final Map<String, ComplexResponse> collectResponse = new HashMap<>();
        for (final Map.Entry<ServiceParameter, ComplexResponse> mapEntry : inputDatapool.entrySet()) {
            // Every key is cast to BcsServiceParameter, so a key of another parameter type would
            // throw ClassCastException here; results are keyed by getText(), so two parameters
            // with the same text would leave only the last one.
            switch ((BcsServiceParameter) mapEntry.getKey()) {
            case MANUFACTURING_DATE:
                // The date is formatted for the current locale with the fixed user level IBD, not
                // the level reported by the rights manager.
                collectResponse.put(mapEntry.getKey().getText(),
                        CustomizeResponsesForDisplaying.customizeManufacturingDate(mapEntry.getValue(),
                                I18NUtil.getLocale(), UserLevel.IBD));
                break;
            case DELIVERED_CHARGE_OVER_LIFETIME:
                collectResponse.put(mapEntry.getKey().getText(),
                        CustomizeResponsesForDisplaying.customizeProvidedEnergyOverLifetime(mapEntry.getValue()));
                break;
            // SERIAL_NUMBER has no handling of its own and shares the default path, which stores
            // the raw response.
            case SERIAL_NUMBER:
            default:
                collectResponse.put(mapEntry.getKey().getText(), mapEntry.getValue());
                break;
            }

        }

        return collectResponse;
    }

    private List<ServiceParameter> buildBcsRequest() {
        final List<ServiceParameter> parametersToRequest = new LinkedList<>();

        parametersToRequest.add(BcsServiceParameter.SW_VERSION);
        parametersToRequest.add(BcsServiceParameter.HW_VERSION);
        parametersToRequest.add(BcsServiceParameter.COMPONENT_TYPE);
        // Only an application-mode BCS gets the five extra parameters: a non-application unit
        // requests 3 entries, an application unit 8.
        if (bikeIdentification.getBcsIdentification().isApplication()) {
            parametersToRequest.add(BcsServiceParameter.MANUFACTURING_DATE);
            parametersToRequest.add(BcsServiceParameter.PART_NUMBER);
            parametersToRequest.add(BcsServiceParameter.PRODUCT_CODE);

            parametersToRequest.add(BcsServiceParameter.SERIAL_NUMBER);
            parametersToRequest.add(BcsServiceParameter.DELIVERED_CHARGE_OVER_LIFETIME);
        }

        return parametersToRequest;
    }
}
