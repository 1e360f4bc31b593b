package com.valsato.beds.diagnosticdatapool.impl.reader;

import com.valsato.beds.diagnosticdatapool.api.exception.ServiceNotImplementedException;
import com.valsato.beds.diagnosticdatapool.api.serviceparameter.EShiftServiceParameter;
import com.valsato.beds.diagnosticdatapool.api.serviceparameter.ServiceParameter;
import com.valsato.beds.service.communication.api.CommunicationManager;
import com.valsato.beds.service.ecu.api.Eshift;
import com.valsato.beds.service.ecu.data.DtcResponse;
import com.valsato.ebike.common.configuration.BikeIdentification;
import com.valsato.ebike.common.configuration.ComplexResponse;
import com.valsato.ebike.common.configuration.EshiftIdentification;
import com.valsato.ebike.common.configuration.NegativeResponse;

import java.util.Collections;
import java.util.Map;

/**
 * Reads E-Shift parameters. Unlike the BMS reader, the ECU and identification are fixed once in
 * the constructor and never reassigned.
 */
public class EShiftServiceParameterReader extends EcuServiceParameterReader {

    public EShiftServiceParameterReader(CommunicationManager communicationManager, BikeIdentification bikeIdentification) {
        super(communicationManager, bikeIdentification);
        ecu = communicationManager.getEshiftCom();
        ecuIdentification = bikeIdentification.getEShiftIdentification();
    }

    /**
     * Reads the {@link ServiceParameter} from the E-Shift.
     * If the gear properties were not received, a negative response (request out of range) is returned.
     *
     * @param serviceParameter the service parameter info to read
     * @return map of the parameter to the {@link ComplexResponse} that holds the info
     */
    @Override
    public Map<ServiceParameter, ComplexResponse> readServiceParameter(ServiceParameter serviceParameter) {
        // Every parameter goes through the gear properties check first.
        return handleGearPropertiesReception(serviceParameter);
    }

    /**
     * @return a dtc response with the errors read
     * @see EcuServiceParameterReader#getEcuDtcs()
     */
    @Override
    public DtcResponse readDtcs() {
        // Reading DTCs is not gated by gear properties; it only depends on the ECU running its
        // application.
        return getEcuDtcs();
    }

    /**
     * Maps the requested {@link ServiceParameter} to the corresponding method if the gear properties are available,
     * otherwise answers with a negative response
     *
     * @param serviceParameter the requested parameter
     * @return map of the parameter to its {@link ComplexResponse}
     */
    private Map<ServiceParameter, ComplexResponse> handleGearPropertiesReception(ServiceParameter serviceParameter) {
        // Only TRUE_AVAILABLE lets the request through. Any other state answers every parameter
        // with REQUEST_OUT_OF_RANGE, including values such as the hardware version that come from
        // identification. The state is re-read on each call.
        if (((EshiftIdentification) ecuIdentification).getGearPropertiesReceived() == EshiftIdentification.GearPropertiesReceived.TRUE_AVAILABLE) {
            return mappingParameterToMethod(serviceParameter);
        } else {
            return Collections.singletonMap(serviceParameter, new ComplexResponse(NegativeResponse.REQUEST_OUT_OF_RANGE));
        }
    }

    @Override
    protected Map<ServiceParameter, ComplexResponse> mappingParameterToMethod(ServiceParameter serviceParameter) {
        // A parameter that is not an EShiftServiceParameter throws ClassCastException here.
        switch ((EShiftServiceParameter) serviceParameter) {
            case GEARBOX_TYPE:
                return readGearBoxType(serviceParameter);
            case NUMBER_OF_GEARS:
                return readNumberOfGears(serviceParameter);
            case HW_VERSION:
                return readHardwareVersion(serviceParameter);
            case SW_VERSION:
                return readSoftwareVersion(serviceParameter);
            case VENDOR_ID:
                return readVendorId(serviceParameter);
            case PRODUCT_ID:
                return readProductId(serviceParameter);
            case SERIAL_NUMBER:
                return readSerialNumber(serviceParameter);
            default:
                throw new ServiceNotImplementedException(serviceParameter);
        }
    }

    /**
     * Product and vendor IDs come from the stored identification, while gear count and gearbox
     * type below send a request to the E-Shift.
     */
    private Map<ServiceParameter, ComplexResponse> readProductId(ServiceParameter serviceParameter) {
        return Collections.singletonMap(serviceParameter, ((EshiftIdentification) ecuIdentification).getProductIdResponse());
    }

    private Map<ServiceParameter, ComplexResponse> readVendorId(ServiceParameter serviceParameter) {
        return Collections.singletonMap(serviceParameter, ((EshiftIdentification) ecuIdentification).getVendorIdResponse());
    }

    private Map<ServiceParameter, ComplexResponse> readNumberOfGears(ServiceParameter serviceParameter) {
        return Collections.singletonMap(serviceParameter, ((Eshift) ecu).readNumberOfGears());
    }

    private Map<ServiceParameter, ComplexResponse> readGearBoxType(ServiceParameter serviceParameter) {
        return Collections.singletonMap(serviceParameter, ((Eshift) ecu).readGearBoxType());
    }

}
