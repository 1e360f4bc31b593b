/*
 * Reads diagnostic values from the BCS control unit and returns each one as a map from service
 * parameter to response. readServiceParameter passes the parameter to a switch on the BCS enum.
 * Most cases use readers inherited from EcuServiceParameterReader, while the lifetime
 * delivered-charge value is read through the Bcs interface. Parameters without a case throw
 * ServiceNotImplementedException.
 */
package com.valsato.beds.diagnosticdatapool.impl.reader;

import com.valsato.beds.diagnosticdatapool.api.exception.ServiceNotImplementedException;
import com.valsato.beds.diagnosticdatapool.api.serviceparameter.BcsServiceParameter;
import com.valsato.beds.diagnosticdatapool.api.serviceparameter.ServiceParameter;
import com.valsato.beds.service.communication.api.CommunicationManager;
import com.valsato.beds.service.ecu.api.Bcs;
import com.valsato.beds.service.ecu.data.DtcResponse;
import com.valsato.ebike.common.configuration.BikeIdentification;
import com.valsato.ebike.common.configuration.ComplexResponse;

import java.util.Collections;
import java.util.Map;

/**
 * Service parameter reader class for Bcs.
 *
 */
public class BcsServiceParameterReader extends EcuServiceParameterReader {

    /**
     * Points the inherited ecu and ecuIdentification fields at the BCS.
     * readDeliveredChargeOverLifetime casts ecu to Bcs, so this assignment must stay.
     */
    public BcsServiceParameterReader(CommunicationManager communicationManager, BikeIdentification bikeIdentification) {
        super(communicationManager, bikeIdentification);
        ecu = communicationManager.getBcsCom();
        ecuIdentification = bikeIdentification.getBcsIdentification();
    }

    @Override
    public Map<ServiceParameter, ComplexResponse> readServiceParameter(ServiceParameter serviceParameter) {
        return mappingParameterToMethod(serviceParameter);
    }

    @Override
    public DtcResponse readDtcs() {
        return getEcuDtcs();
    }

    @Override
    protected Map<ServiceParameter, ComplexResponse> mappingParameterToMethod(ServiceParameter serviceParameter) {
        // A parameter from another ECU's enum fails this cast with ClassCastException before any
        // case is tried.
        switch ((BcsServiceParameter) serviceParameter) {
            case MANUFACTURING_DATE:
                return readManufacturingDate(serviceParameter);
            case PART_NUMBER:
                return readPartNumber(serviceParameter);
            case PRODUCT_CODE:
                return readProductCode(serviceParameter);
            case COMPONENT_TYPE:
                return readComponentType(serviceParameter);
            case SERIAL_NUMBER:
                return readSerialNumber(serviceParameter);
            case HW_VERSION:
                return readHardwareVersion(serviceParameter);
            case SW_VERSION:
                return readSoftwareVersion(serviceParameter);
            case DELIVERED_CHARGE_OVER_LIFETIME:
                return readDeliveredChargeOverLifetime(serviceParameter);
            default:
                throw new ServiceNotImplementedException(serviceParameter);
        }
    }

    /**
     * DELIVERED_CHARGE_OVER_LIFETIME is answered by the provided-energy read. The result is an
     * immutable single-entry map keyed by the requested parameter.
     */
    private Map<ServiceParameter, ComplexResponse> readDeliveredChargeOverLifetime(ServiceParameter serviceParameter) {
        return Collections.singletonMap(serviceParameter, ((Bcs) ecu).readProvidedEnergyOverLifetime());
    }
}
