/*
 * Supplies the BCT service subtab on the same AbstractServiceSubtab pattern, using
 * BctServiceTable.xml and the BCT identification. getData requests part number, serial number,
 * versions and component type (plus product code for an application) from the datapool.
 * formatDatapoolToTable rewrites only the serial number through SerialNumberHelper and copies
 * every other response under its parameter's display text.
 */
package com.valsato.beds.gui.panels.servicetab.subtab;

import com.valsato.beds.diagnosticdatapool.api.ServiceParameterDatapool;
import com.valsato.beds.diagnosticdatapool.api.serviceparameter.BctServiceParameter;
import com.valsato.beds.diagnosticdatapool.api.serviceparameter.ServiceParameter;
import com.valsato.beds.service.communication.api.CommunicationManager;
import com.valsato.beds.service.configuration.ConfigurationManager;
import com.valsato.beds.service.rightsmanager.api.RightsManager;
import com.valsato.beds.service.tableEvaluator.impl.TableEvaluatorImpl;
import com.valsato.ebike.common.configuration.ComplexResponse;
import com.valsato.ebike.common.util.SerialNumberHelper;
import com.valsato.ebike.gui.EBikeApplication;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * All functionalities connected with BctSubtab
 *
 */
public class BctSubtab extends AbstractServiceSubtab {

    private static final long serialVersionUID = 5824246596103550019L;

    public BctSubtab(EBikeApplication eBikeApplication, RightsManager rightsManager, ConfigurationManager configurationManager,
            CommunicationManager communicationManager, ServiceParameterDatapool serviceParameterDatapool) {
        // The BCT identification comes from the configuration manager's bike identification at
        // construction time.
        super(0, "BctServiceTable.xml", eBikeApplication, rightsManager, configurationManager, communicationManager,
                serviceParameterDatapool, configurationManager.getBikeIdentification().getBctIdentification());
    }

    @Override
    protected String getTableComponentName() {
        return "BCT";
    }

    @Override
    protected void afterPopulateTable() {
        // nothing to do
    }

    public void populateDefaultTable() {
        final Map<String, Object> environment = new HashMap<>();
        environment.put("showNegativeResponse", "");
        // Unlike the BCS subtab, the last two arguments are fixed to false and null instead of a
        // connection flag and the DU software version.
        List<TableEvaluatorImpl.TableEntry> result = tableEvaluator.evaluateTable(environment, null, false, null);
        tblDiagnosis.setModel(getDiagnosticTableModel(result));
    }

    @Override
    public void readAndDisplayCyclicData() {
        // not needed here
    }

    @Override
    protected Map getData(boolean readFromEcu) {
        // A true readFromEcu selects getCleanServiceParameterBundle, false selects
        // getServiceParameterBundle. Both use the same request list.
        return readFromEcu
                ? formatDatapoolToTable(serviceParameterDatapool.getCleanServiceParameterBundle(buildBctRequest()))
                : formatDatapoolToTable(serviceParameterDatapool.getServiceParameterBundle(buildBctRequest()));
    }

    @Override
    protected void cleanData() {
        // This resets only the BCT entries of the datapool cache.
        serviceParameterDatapool.resetServiceParameterCache(ServiceParameter.Ecu.BCT);
    }

    /**
     * Formats the received service parameter responses into a Map keyed by the field names.
     *
     * @param inputDatapool
     *            - the received service parameter responses.
     * @return Map of {@link ComplexResponse} by field name.
     */
    private Map<String, ComplexResponse> formatDatapoolToTable(Map<ServiceParameter, ComplexResponse> inputDatapool) {
        Map<String, ComplexResponse> collectResponse = new HashMap<>();
        for (Map.Entry<ServiceParameter, ComplexResponse> mapEntry : inputDatapool.entrySet()) {
            // The serial number entry is matched by reference against the constant, and only that
            // entry is rewritten.
            if (mapEntry.getKey() == BctServiceParameter.SERIAL_NUMBER) {
                collectResponse.put(mapEntry.getKey().getText(), SerialNumberHelper.getSerialnumberBct(mapEntry.getValue()));
            } else {
                collectResponse.put(mapEntry.getKey().getText(), mapEntry.getValue());
            }
        }
        return collectResponse;
    }

    private List<ServiceParameter> buildBctRequest() {
        List<ServiceParameter> parametersToRequest = new LinkedList<>();

        // These five parameters are requested on every call, in this order.
        parametersToRequest.add(BctServiceParameter.PART_NUMBER);
        parametersToRequest.add(BctServiceParameter.SERIAL_NUMBER);
        parametersToRequest.add(BctServiceParameter.HW_VERSION);
        parametersToRequest.add(BctServiceParameter.SW_VERSION);
        parametersToRequest.add(BctServiceParameter.COMPONENT_TYPE);

        // Product code is added only when the BCT identification reports an application, so a
        // non-application BCT shows no product code row.
        if (bikeIdentification.getBctIdentification().isApplication()) {
            parametersToRequest.add(BctServiceParameter.PRODUCT_CODE);
        }
        return parametersToRequest;
    }
}
