package com.valsato.beds.diagnosticdatapool.impl.reader;

import com.valsato.beds.diagnosticdatapool.api.serviceparameter.ServiceParameter;
import com.valsato.beds.service.communication.api.CommunicationManager;
import com.valsato.beds.service.ecu.api.Ecu;
import com.valsato.beds.service.ecu.data.DtcResponse;
import com.valsato.beds.service.ecu.data.Response;
import com.valsato.ebike.common.configuration.BikeIdentification;
import com.valsato.ebike.common.configuration.BmsIdentification;
import com.valsato.ebike.common.configuration.ComplexResponse;
import com.valsato.ebike.common.configuration.EcuIdentification;

import java.util.Collections;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base for per-component readers. Subclasses must assign ecu and ecuIdentification before any
 * helper runs, since the helpers dereference them without null checks.
 */
public abstract class EcuServiceParameterReader {

    protected final Logger log = LoggerFactory.getLogger(this.getClass());

    protected CommunicationManager communicationManager;
    protected BikeIdentification bikeIdentification;
    Ecu ecu;
    EcuIdentification ecuIdentification;

    EcuServiceParameterReader(CommunicationManager communicationManager, BikeIdentification bikeIdentification) {
        this.communicationManager = communicationManager;
        this.bikeIdentification = bikeIdentification;
    }

    /**
     * Method reads the {@link ServiceParameter} from the component handled by the implementing reader.
     *
     * @param serviceParameter the service parameter info to be read
     * @return map of the parameter(s) to the {@link ComplexResponse} that holds the info
     */

    public abstract Map<ServiceParameter, ComplexResponse> readServiceParameter(ServiceParameter serviceParameter);

    /**
     * Method maps to the known {@link ComplexResponse} the requested serviceParameter and returns it
     *
     * @param serviceParameter the parameter to be fetched
     * @return map of the parameter to the ComplexResponse that holds all info for the service parameter
     */
    protected abstract Map<ServiceParameter, ComplexResponse> mappingParameterToMethod(ServiceParameter serviceParameter);

    /**
     * @return a dtc response with all the error read
     */
    public abstract DtcResponse readDtcs();

    /**
     * Reads the error memory of the {@link Ecu} if it runs its application. Otherwise, or if nothing was read,
     * a negative response is returned
     *
     * @return the {@link DtcResponse} of the ECU
     */
    DtcResponse getEcuDtcs() {
        DtcResponse dtcs = null;
        // No request is sent unless the ECU is running its application.
        if (ecuIdentification.isApplication()) {
            String componentName = ecuIdentification.getComponentType().toString();
            if (ecuIdentification instanceof BmsIdentification) {
                // The suffix only distinguishes the two batteries in the log; a type text X is
                // logged as X1 or X2.
                componentName = componentName + (((BmsIdentification) ecuIdentification).isBatteryTwo() ? "2" : "1");
            }
            log.debug("Read error codes from '{}' ...", componentName);
            dtcs = ecu.readErrorMemory();
        }
        // This never returns null. Both a skipped read and a null result from the ECU become a
        // NEGATIVE response with no payload.
        return dtcs == null ? new DtcResponse(Response.Type.NEGATIVE, null) : dtcs;
    }

    /**
     * Return software version response
     *
     * @param serviceParameter defining which software version to be read
     * @return map of the parameter to the software version {@link ComplexResponse}
     */
    Map<ServiceParameter, ComplexResponse> readSoftwareVersion(ServiceParameter serviceParameter) {
        // This and the hardware, serial number, product code and part number helpers return the
        // stored identification responses without contacting the ECU.
        return Collections.singletonMap(serviceParameter, ecuIdentification.getSwVersionResponse());
    }

    /**
     * Reads hardware version response
     *
     * @param serviceParameter defining which hw version to read
     * @return map of the parameter to the hardware version {@link ComplexResponse}
     */
    Map<ServiceParameter, ComplexResponse> readHardwareVersion(ServiceParameter serviceParameter) {
        return Collections.singletonMap(serviceParameter, ecuIdentification.getHwVersionResponse());
    }

    /**
     * Reads the serial number, for its specific {@link ServiceParameter}
     *
     * @param serviceParameter defining which serial number to read
     * @return map of the parameter to the serial number {@link ComplexResponse}
     */
    Map<ServiceParameter, ComplexResponse> readSerialNumber(ServiceParameter serviceParameter) {
        return Collections.singletonMap(serviceParameter, ecuIdentification.getSerialNumberResponse());
    }

    /**
     * Get the component type
     *
     * @param serviceParameter with information about the component
     * @return map of the parameter to a {@link ComplexResponse} containing the component type name
     */
    Map<ServiceParameter, ComplexResponse> readComponentType(ServiceParameter serviceParameter) {
        // Uses the enum constant name. readComponent below uses the display name instead.
        return Collections.singletonMap(serviceParameter, new ComplexResponse(ecuIdentification.getComponentType().name()));
    }

    /**
     * Reads the product code for the component from its identification
     *
     * @param serviceParameter defining which product code to read
     * @return map of the parameter to the product code {@link ComplexResponse}
     */
    Map<ServiceParameter, ComplexResponse> readProductCode(ServiceParameter serviceParameter) {
        return Collections.singletonMap(serviceParameter, ecuIdentification.getProductCodeResponse());
    }

    /**
     * Reads the part number, for its specific {@link ServiceParameter}
     *
     * @param serviceParameter defining which part number to read
     * @return map of the parameter to the part number {@link ComplexResponse}
     */
    Map<ServiceParameter, ComplexResponse> readPartNumber(ServiceParameter serviceParameter) {
        return Collections.singletonMap(serviceParameter, ecuIdentification.getPartNumberResponse());
    }

    /**
     * Reads the manufacturing date, for its specific {@link ServiceParameter} from ECU
     *
     * @param serviceParameter defining which manufacturing date to read
     * @return map of the parameter to the manufacturing date {@link ComplexResponse}
     */
    Map<ServiceParameter, ComplexResponse> readManufacturingDate(ServiceParameter serviceParameter) {
        // Unlike the identification-based helpers, this sends a request to the ECU each time.
        return Collections.singletonMap(serviceParameter, ecu.readManufacturingDate());
    }

    /**
     * Get the display name of the component type
     *
     * @param serviceParameter with information about the component
     * @return map of the parameter to a {@link ComplexResponse} containing the component's display name
     */
    Map<ServiceParameter, ComplexResponse> readComponent(ServiceParameter serviceParameter) {
        return Collections.singletonMap(serviceParameter, new ComplexResponse(ecuIdentification.getComponentType().getDisplayName()));
    }
}
