/*
 * Supplies the BCT subtab from BctServiceTable.xml and the bike's BCT identification, with the
 * same flow as the other diagnostic subtabs. getData fetches a fixed six-parameter list from the
 * shared datapool, and formatDatapoolToTable keys the responses by label text. Only the serial
 * number is reworked, through SerialNumberHelper, and no cyclic data is read.
 */
package com.valsato.beds.gui.panels.diagnostictab.subtab;

import com.valsato.beds.diagnosticdatapool.api.ServiceParameterDatapool;
import com.valsato.beds.diagnosticdatapool.api.serviceparameter.BctServiceParameter;
import com.valsato.beds.diagnosticdatapool.api.serviceparameter.ServiceParameter;
import com.valsato.beds.service.communication.api.CommunicationManager;
import com.valsato.beds.service.configuration.ConfigurationManager;
import com.valsato.beds.service.rightsmanager.api.RightsManager;
import com.valsato.beds.service.tableEvaluator.impl.TableEvaluatorImpl;
import com.valsato.ebike.common.configuration.ComplexResponse;
import com.valsato.ebike.common.util.SerialNumberHelper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BctSubtab extends AbstractDiagnosticSubtab {
    private static final long serialVersionUID = 5824246596103550019L;
    /**
     * Fixed request list shared by every instance; wrapping it as unmodifiable keeps callers from
     * altering which parameters are read. Unlike the BCS and BMS lists, it does not depend on
     * application mode.
     */
    private static final List<ServiceParameter> PARAMETERS = Collections.unmodifiableList(Arrays.asList(
            BctServiceParameter.PART_NUMBER, BctServiceParameter.SERIAL_NUMBER, BctServiceParameter.HW_VERSION,
            BctServiceParameter.SW_VERSION, BctServiceParameter.COMPONENT_TYPE, BctServiceParameter.PRODUCT_CODE));

    public BctSubtab(final RightsManager rightsManager, final ConfigurationManager configurationManager,
            final CommunicationManager communicationManager, final ServiceParameterDatapool serviceParameterDatapool) {
        super(0, "BctServiceTable.xml", rightsManager, configurationManager, communicationManager,
                serviceParameterDatapool, configurationManager.getBikeIdentification().getBctIdentification());
    }

    @Override
    public String getTableComponentName() {
        return "BCT";
    }

    @Override
    protected void afterPopulateTable() {

    }

    public void populateDefaultTable() {
        environment.clear();
        environment.put("showNegativeResponse", "");
        setEnvironmentUserGroup(environment);

        // Both DU arguments are fixed here (false and null), so the default BCT rows are evaluated
        // without the DU connection state or DU software version that the BCS and BMS subtabs
        // pass.
        final List<TableEvaluatorImpl.TableEntry> result = tableEvaluator.evaluateTable(environment, null, false, null);
        tblDiagnosis.setModel(getDiagnosticTableModel(result));
    }

    @Override
    public void readAndDisplayCyclicData() {
        // BCT has no cyclic data
    }

    @Override
    protected Map<String, ComplexResponse> getData(final boolean readFromEcu) {
        // true reads through getCleanServiceParameterBundle, false through
        // getServiceParameterBundle; both use the same PARAMETERS list.
        return (readFromEcu) ? formatDatapoolToTable(serviceParameterDatapool.getCleanServiceParameterBundle(
                PARAMETERS)) : formatDatapoolToTable(
                serviceParameterDatapool.getServiceParameterBundle(PARAMETERS));
    }

    private Map<String, ComplexResponse> formatDatapoolToTable(
            final Map<ServiceParameter, ComplexResponse> inputDatapool) {
        final Map<String, ComplexResponse> collectResponse = new HashMap<>();
        for (final Map.Entry<ServiceParameter, ComplexResponse> mapEntry : inputDatapool.entrySet()) {
            // Keys are compared by identity, which is enough for enum constants, and no cast is
            // made, so keys of any parameter type are accepted and stored under their getText()
            // value.
            if (mapEntry.getKey() == BctServiceParameter.SERIAL_NUMBER) {
                collectResponse.put(mapEntry.getKey().getText(),
                        SerialNumberHelper.getSerialnumberBct(mapEntry.getValue()));
            } else {
                collectResponse.put(mapEntry.getKey().getText(), mapEntry.getValue());
            }
        }

        return collectResponse;
    }

}
