/*
 * Builds the eShift diagnostic table on top of the shared diagnostic subtab, using its own service
 * table file and the eShift identification taken from the configuration. getData decides on each
 * call what the seven eShift parameters show. They hold values from the service parameter
 * datapool, a pending text, or a request-out-of-range negative response, depending on the drive
 * identification, the system type and whether gear properties were received. Datapool results are
 * re-keyed by each parameter's display text, and the serial number is combined with the vendor ID
 * before display. populateDefaultTable fills the table from an emptied environment, while the
 * cyclic-read, error-code and after-population hooks do nothing.
 */
package com.valsato.beds.gui.panels.diagnostictab.subtab;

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

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * EShift tab
 *
 */

public class EShiftSubtab extends AbstractDiagnosticSubtab {

    private static final long serialVersionUID = 5801276466090505342L;
    
    public EShiftSubtab(final RightsManager rightsManager,
                        final ConfigurationManager configurationManager,
                        final CommunicationManager communicationManager,
                        final ServiceParameterDatapool serviceParameterDatapool) {
        
        // The last argument is read from the configuration manager during construction, so
        // getBikeIdentification() must already return an object here or construction fails.
        super(0,
              "EShiftServiceTable.xml",
              rightsManager,
              configurationManager,
              communicationManager,
              serviceParameterDatapool,
              configurationManager.getBikeIdentification().getEShiftIdentification());
    }
    
    @Override
    public String getTableComponentName() {
        return "eShift";
    }
    
    @Override
    protected void afterPopulateTable() {
        //do nothing here
    }
    
    public void populateDefaultTable() {
        // Clearing the environment first means the evaluator works from no collected values, which
        // gives the default rows.
        environment.clear();
        
        // The rows still depend on isEshiftConnected() and getDuSwVersion(), so the default table
        // can differ between bikes even with an empty environment.
        final List<TableEvaluatorImpl.TableEntry> result = tableEvaluator.evaluateTable(environment,
                                                               null,
                                                               bikeIdentification.isEshiftConnected(),
                                                               getDuSwVersion());
        
        // Replacing the model discards whatever rows the table showed before.
        tblDiagnosis.setModel(getDiagnosticTableModel(result));
        
    }

    @Override
    protected void createTableErrorCode() {
        //do nothing here
    }
    
    @Override
    public void readAndDisplayCyclicData() {
        //do nothing here
    }
    
    /**
     * Read data from diagnostic data pool and map it to UI strings
     * @return A map of Eshift parameters and values
     */
    @Override
    protected Map<String, ComplexResponse> getData(final boolean readFromEcu) {
        final Map<String, ComplexResponse> diagnosticTabData = new HashMap<>();

        // When either check fails, no key is put and an empty map is returned, so the table gets
        // no eShift values from this method.
        if (bikeIdentification.getDuIdentification().isApplication() && bikeIdentification.getSystemType() == Constants.SystemType.VICTOR) {
            // Only TRUE_AVAILABLE leads to a datapool request; FALSE and every other value fill
            // fixed responses without touching the datapool.
            switch (bikeIdentification.getEShiftIdentification().getGearPropertiesReceived()) {
                case TRUE_AVAILABLE:
                    // Both branches send the same seven-parameter request and format the result
                    // the same way. The flag only chooses getCleanServiceParameterBundle over
                    // getServiceParameterBundle.
                    if (readFromEcu) {
                        diagnosticTabData.putAll(formatDatapoolToTable(serviceParameterDatapool.getCleanServiceParameterBundle(buildEshiftRequest())));
                    } else {
                        diagnosticTabData.putAll(formatDatapoolToTable(serviceParameterDatapool.getServiceParameterBundle(buildEshiftRequest())));
                    }
                    break;
                // The key set written here matches buildEshiftRequest and the default branch, so a
                // parameter added to the request also needs a line in both fixed-response
                // branches.
                case FALSE:
                    //overwrite default negative responses with pending
                    diagnosticTabData.put(EShiftServiceParameter.HW_VERSION.getText(), new ComplexResponse(pendingResponseTextForEshiftParameter));
                    diagnosticTabData.put(EShiftServiceParameter.PRODUCT_ID.getText(), new ComplexResponse(pendingResponseTextForEshiftParameter));
                    diagnosticTabData.put(EShiftServiceParameter.SERIAL_NUMBER.getText(), new ComplexResponse(pendingResponseTextForEshiftParameter));
                    diagnosticTabData.put(EShiftServiceParameter.SW_VERSION.getText(), new ComplexResponse(pendingResponseTextForEshiftParameter));
                    diagnosticTabData.put(EShiftServiceParameter.VENDOR_ID.getText(), new ComplexResponse(pendingResponseTextForEshiftParameter));
                    diagnosticTabData.put(EShiftServiceParameter.GEARBOX_TYPE.getText(), new ComplexResponse(pendingResponseTextForEshiftParameter));
                    diagnosticTabData.put(EShiftServiceParameter.NUMBER_OF_GEARS.getText(), new ComplexResponse(pendingResponseTextForEshiftParameter));
                    break;
                // Any state other than TRUE_AVAILABLE or FALSE reaches this branch, including
                // states added to that type later.
                default:
                    //gear properties not available: report request out of range
                    diagnosticTabData.put(EShiftServiceParameter.HW_VERSION.getText(), new ComplexResponse(NegativeResponse.REQUEST_OUT_OF_RANGE));
                    diagnosticTabData.put(EShiftServiceParameter.PRODUCT_ID.getText(), new ComplexResponse(NegativeResponse.REQUEST_OUT_OF_RANGE));
                    diagnosticTabData.put(EShiftServiceParameter.SERIAL_NUMBER.getText(), new ComplexResponse(NegativeResponse.REQUEST_OUT_OF_RANGE));
                    diagnosticTabData.put(EShiftServiceParameter.SW_VERSION.getText(), new ComplexResponse(NegativeResponse.REQUEST_OUT_OF_RANGE));
                    diagnosticTabData.put(EShiftServiceParameter.VENDOR_ID.getText(), new ComplexResponse(NegativeResponse.REQUEST_OUT_OF_RANGE));
                    diagnosticTabData.put(EShiftServiceParameter.GEARBOX_TYPE.getText(), new ComplexResponse(NegativeResponse.REQUEST_OUT_OF_RANGE));
                    diagnosticTabData.put(EShiftServiceParameter.NUMBER_OF_GEARS.getText(), new ComplexResponse(NegativeResponse.REQUEST_OUT_OF_RANGE));
                    break;
            }
        }

        return diagnosticTabData;
    }
    
    /**
     * A fresh list is built on every call, so callers may change it without affecting later
     * requests. The list order is the insertion order below.
     */
    private List<ServiceParameter> buildEshiftRequest() {
        final List<ServiceParameter> parametersToRequest = new LinkedList<>();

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
     * Turns a map keyed by parameter objects into one keyed by display text. If two parameters
     * shared the same text, the entry met last in iteration would win.
     */
    private Map<String, ComplexResponse> formatDatapoolToTable(final Map<ServiceParameter, ComplexResponse> inputDatapool) {
        final Map<String, ComplexResponse> collectResponse = new HashMap<>();

        for (final Map.Entry<ServiceParameter, ComplexResponse> mapEntry : inputDatapool.entrySet()) {
            
            // The serial number entry is replaced by a combined value built from the serial
            // response and VENDOR_ID. The vendor value is fetched from the datapool directly,
            // whether or not VENDOR_ID appears in inputDatapool.
            if (mapEntry.getKey() == EShiftServiceParameter.SERIAL_NUMBER) {
                collectResponse.put(mapEntry.getKey().getText(),
                                    CustomizeResponsesForDisplaying.customizeSerialNumberEshift(mapEntry.getValue(),
                                                                                                serviceParameterDatapool
                                                                                                        .getServiceParameter(EShiftServiceParameter.VENDOR_ID)));
            } else {
                // All other responses, negative ones included, are passed on unchanged under their
                // display text.
                collectResponse.put(mapEntry.getKey().getText(), mapEntry.getValue());
            }
        }
        // An empty input map gives an empty result.
        return collectResponse;
    }
}
