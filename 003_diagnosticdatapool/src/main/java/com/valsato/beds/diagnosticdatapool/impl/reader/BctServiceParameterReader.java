/*
 * Reads identification data from the BCT control unit. readServiceParameter dispatches through a
 * switch on the BCT parameter enum, and every supported case delegates to a generic reader
 * inherited from EcuServiceParameterReader, so no BCT-specific interface is cast to. Unsupported
 * parameters throw ServiceNotImplementedException.
 */
package com.valsato.beds.diagnosticdatapool.impl.reader;

import com.valsato.beds.diagnosticdatapool.api.exception.ServiceNotImplementedException;
import com.valsato.beds.diagnosticdatapool.api.serviceparameter.BctServiceParameter;
import com.valsato.beds.diagnosticdatapool.api.serviceparameter.ServiceParameter;
import com.valsato.beds.service.communication.api.CommunicationManager;
import com.valsato.beds.service.ecu.data.DtcResponse;
import com.valsato.ebike.common.configuration.BikeIdentification;
import com.valsato.ebike.common.configuration.ComplexResponse;

import java.util.Map;

/**
 * Service parameter reader class for Bct.
 *
 */
public class BctServiceParameterReader extends EcuServiceParameterReader {

    /**
     * The inherited readers act on whichever ecu and ecuIdentification are set here, so these two
     * assignments decide which unit they query.
     */
    public BctServiceParameterReader(CommunicationManager communicationManager, BikeIdentification bikeIdentification) {
        super(communicationManager, bikeIdentification);
        ecu = communicationManager.getBctCom();
        ecuIdentification = bikeIdentification.getBctIdentification();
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
        // Covers only part number, product code, component type, serial number, and hardware and
        // software versions. A non-BCT parameter fails the cast with ClassCastException.
        switch ((BctServiceParameter) serviceParameter) {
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
            default:
                throw new ServiceNotImplementedException(serviceParameter);
        }
    }
}
