/*
 * Supplies the eShift service subtab, using EShiftServiceTable.xml and the eShift identification.
 * getData returns rows only when the DU identification reports an application and the system type
 * is VICTOR. In that case, the gear-properties-received state decides the rows. TRUE_AVAILABLE
 * fetches the seven eShift parameters from the datapool; FALSE fills the same seven keys with the
 * inherited pending text; any other state fills them with a REQUEST_OUT_OF_RANGE negative
 * response. The error code table step is overridden to do nothing.
 */
package com.valsato.beds.gui.panels.servicetab.subtab;

import com.valsato.beds.diagnosticdatapool.api.ServiceParameterDatapool;
import com.valsato.beds.diagnosticdatapool.api.serviceparameter.EShiftServiceParameter;
import com.valsato.beds.diagnosticdatapool.api.serviceparameter.ServiceParameter;
import com.valsato.beds.display.helpers.CustomizeResponsesForDisplaying;
import com.valsato.beds.service.communication.api.CommunicationManager;
import com.valsato.beds.service.configuration.ConfigurationManager;
import com.valsato.beds.service.rightsmanager.api.RightsManager;
import com.valsato.beds.service.tableEvaluator.impl.TableEvaluatorImpl;
import com.valsato.ebike.common.configuration.ComplexResponse;
import com.valsato.ebike.common.configuration.Constants;
import com.valsato.ebike.common.configuration.NegativeResponse;
import com.valsato.ebike.gui.EBikeApplication;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * All functionalities connected with EShiftSubtab
 *
 */
public class EShiftSubtab extends AbstractServiceSubtab {
    private static final long serialVersionUID = 5801276466090505342L;

    /**
     * Constructor to initialize GUI for the eShift subtab.
     *
     * @param eBikeApplication
     * @param rightsManager
     * @param configurationManager
     * @param bikeConfigurationManager
     * @param serviceParameterDatapool
     */
    public EShiftSubtab(EBikeApplication eBikeApplication, RightsManager rightsManager,
            ConfigurationManager configurationManager, CommunicationManager bikeConfigurationManager,
            ServiceParameterDatapool serviceParameterDatapool) {
        // The CommunicationManager argument, named bikeConfigurationManager here, is passed in the
        // base class's communication manager position.
        super(0, "EShiftServiceTable.xml", eBikeApplication, rightsManager, configurationManager, bikeConfigurationManager,
                serviceParameterDatapool, configurationManager.getBikeIdentification().getEShiftIdentification());
    }

    @Override
    protected String getTableComponentName() {
        return "eShift";
    }

    @Override
    protected void afterPopulateTable() {
        // nothing to do
    }

    public void populateDefaultTable() {
        final Map<String, Object> environment = new HashMap<>();
        // No showNegativeResponse key is set, unlike the BCS and BCT subtabs. The eShift
        // connection flag and DU software version are passed instead.
        List<TableEvaluatorImpl.TableEntry> result = tableEvaluator.evaluateTable(environment, null,
                bikeIdentification.isEshiftConnected(), getDuSwVersion());
        tblDiagnosis.setModel(getDiagnosticTableModel(result));
    }

    @Override
    protected void createTableErrorCode() {
        // No errorcodes for eShift tab
    }

    @Override
    public void readAndDisplayCyclicData() {
        // not needed here
    }

    @Override
    protected Map<String, ComplexResponse> getData(boolean readFromEcu) {
        // The map starts empty and stays empty unless both conditions hold. In that case the
        // datapool is not queried at all.
        Map<String, ComplexResponse> serviceTabData = new HashMap<>();
        if (bikeIdentification.getDuIdentification().isApplication()
                && bikeIdentification.getSystemType() == Constants.SystemType.VICTOR) {
            // Only TRUE_AVAILABLE reaches the datapool. The other states produce fixed placeholder
            // rows without any request.
            switch (bikeIdentification.getEShiftIdentification().getGearPropertiesReceived()) {
            case TRUE_AVAILABLE:
                // The clean bundle is used when readFromEcu is true, otherwise the regular bundle.
                // Both use the same seven-parameter request.
                if (readFromEcu) {
                    serviceTabData.putAll(formatDatapoolToTable(
                            serviceParameterDatapool.getCleanServiceParameterBundle(buildEshiftRequest())));
                } else {
                    serviceTabData.putAll(formatDatapoolToTable(
                            serviceParameterDatapool.getServiceParameterBundle(buildEshiftRequest())));
                }
                break;
            case FALSE:
                // These seven keys are the same parameters that buildEshiftRequest lists. Each
                // gets a new ComplexResponse carrying the inherited
                // pendingResponseTextForEshiftParameter.
                serviceTabData.put(EShiftServiceParameter.HW_VERSION.getText(),
                        new ComplexResponse(pendingResponseTextForEshiftParameter));
                serviceTabData.put(EShiftServiceParameter.PRODUCT_ID.getText(),
                        new ComplexResponse(pendingResponseTextForEshiftParameter));
                serviceTabData.put(EShiftServiceParameter.SERIAL_NUMBER.getText(),
                        new ComplexResponse(pendingResponseTextForEshiftParameter));
                serviceTabData.put(EShiftServiceParameter.SW_VERSION.getText(),
                        new ComplexResponse(pendingResponseTextForEshiftParameter));
                serviceTabData.put(EShiftServiceParameter.VENDOR_ID.getText(),
                        new ComplexResponse(pendingResponseTextForEshiftParameter));
                serviceTabData.put(EShiftServiceParameter.GEARBOX_TYPE.getText(),
                        new ComplexResponse(pendingResponseTextForEshiftParameter));
                serviceTabData.put(EShiftServiceParameter.NUMBER_OF_GEARS.getText(),
                        new ComplexResponse(pendingResponseTextForEshiftParameter));
                break;
            default:
                // Any state other than TRUE_AVAILABLE and FALSE ends up here. The same seven keys
                // get a REQUEST_OUT_OF_RANGE negative response.
                serviceTabData.put(EShiftServiceParameter.HW_VERSION.getText(),
                        new ComplexResponse(NegativeResponse.REQUEST_OUT_OF_RANGE));
                serviceTabData.put(EShiftServiceParameter.PRODUCT_ID.getText(),
                        new ComplexResponse(NegativeResponse.REQUEST_OUT_OF_RANGE));
                serviceTabData.put(EShiftServiceParameter.SERIAL_NUMBER.getText(),
                        new ComplexResponse(NegativeResponse.REQUEST_OUT_OF_RANGE));
                serviceTabData.put(EShiftServiceParameter.SW_VERSION.getText(),
                        new ComplexResponse(NegativeResponse.REQUEST_OUT_OF_RANGE));
                serviceTabData.put(EShiftServiceParameter.VENDOR_ID.getText(),
                        new ComplexResponse(NegativeResponse.REQUEST_OUT_OF_RANGE));
                serviceTabData.put(EShiftServiceParameter.GEARBOX_TYPE.getText(),
                        new ComplexResponse(NegativeResponse.REQUEST_OUT_OF_RANGE));
                serviceTabData.put(EShiftServiceParameter.NUMBER_OF_GEARS.getText(),
                        new ComplexResponse(NegativeResponse.REQUEST_OUT_OF_RANGE));
                break;
            }

        }
        return serviceTabData;
    }

    @Override
    protected void cleanData() {
        // Only the eShift cache is reset.
        serviceParameterDatapool.resetServiceParameterCache(ServiceParameter.Ecu.ESHIFT);
    }

    /**
     * Builds request to send, by putting all needed {@link ServiceParameter} into list.
     */
    private List<ServiceParameter> buildEshiftRequest() {
        List<ServiceParameter> parametersToRequest = new LinkedList<>();

        // All seven parameters are requested unconditionally. The placeholder branches in getData
        // must keep the same set of keys for the table rows to match.
        parametersToRequest.add(EShiftServiceParameter.HW_VERSION);
        parametersToRequest.add(EShiftServiceParameter.PRODUCT_ID);
        parametersToRequest.add(EShiftServiceParameter.SERIAL_NUMBER);
        parametersToRequest.add(EShiftServiceParameter.SW_VERSION);
        parametersToRequest.add(EShiftServiceParameter.VENDOR_ID);
        parametersToRequest.add(EShiftServiceParameter.GEARBOX_TYPE);
        parametersToRequest.add(EShiftServiceParameter.NUMBER_OF_GEARS);
        return parametersToRequest;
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
            // The vendor ID is fetched separately through
            // serviceParameterDatapool.getServiceParameter, not from inputDatapool. The formatted
            // serial number therefore depends on what the datapool returns for VENDOR_ID at this
            // moment.
            if (mapEntry.getKey() == EShiftServiceParameter.SERIAL_NUMBER) {
                collectResponse.put(mapEntry.getKey().getText(), CustomizeResponsesForDisplaying
                        .customizeSerialNumberEshift(mapEntry.getValue(),
                                serviceParameterDatapool.getServiceParameter(EShiftServiceParameter.VENDOR_ID)));
            } else {
                // Every parameter except the serial number is copied unchanged under its display
                // text.
                collectResponse.put(mapEntry.getKey().getText(), mapEntry.getValue());
            }
        }
        return collectResponse;
    }
}
