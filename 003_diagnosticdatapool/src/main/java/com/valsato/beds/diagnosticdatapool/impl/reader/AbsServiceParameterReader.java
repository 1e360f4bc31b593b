/*
 * Reads diagnostic values from the ABS control unit and returns each one as a map from service
 * parameter to response. A request enters through readServiceParameter and is dispatched by a
 * switch on the ABS parameter enum. It goes either to a helper in this class or to a generic
 * reader inherited from EcuServiceParameterReader. Several parameters share one ECU read, so one
 * request can return entries for sibling parameters as well. Raw wheel speeds are scaled by
 * wheelSpeedFactor, which keeps its initial value until updateWheelSizeFromDriveUnit recomputes it
 * from the drive unit's wheel size.
 */
package com.valsato.beds.diagnosticdatapool.impl.reader;

import com.valsato.beds.diagnosticdatapool.api.exception.ServiceNotImplementedException;
import com.valsato.beds.diagnosticdatapool.api.serviceparameter.AbsServiceParameter;
import com.valsato.beds.diagnosticdatapool.api.serviceparameter.ServiceParameter;
import com.valsato.beds.service.communication.api.CommunicationManager;
import com.valsato.beds.service.ecu.api.Abs;
import com.valsato.beds.service.ecu.data.DtcResponse;
import com.valsato.ebike.common.configuration.BikeIdentification;
import com.valsato.ebike.common.configuration.ComplexResponse;
import com.valsato.ebike.common.configuration.NegativeResponse;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Service parameter reader class for Abs.
 *
 */
public class AbsServiceParameterReader extends EcuServiceParameterReader {

    private static final Logger LOGGER = LoggerFactory.getLogger(AbsServiceParameterReader.class);

    /**
     * Multiplier applied to raw wheel speeds. 0.132 equals 2200 * 60 / 1e6, the same value
     * updateWheelSizeFromDriveUnit computes for its 2200 mm default, so scaling matches that
     * default until the method is called.
     */
    private double wheelSpeedFactor = 0.132;

    /**
     * Binds the inherited ecu and ecuIdentification fields to the ABS channel and identification.
     * The helpers below cast ecu to Abs, so this field must hold the ABS communication object.
     */
    public AbsServiceParameterReader(CommunicationManager communicationManager, BikeIdentification bikeIdentification) {
        super(communicationManager, bikeIdentification);
        ecu = communicationManager.getAbsCom();
        ecuIdentification = bikeIdentification.getAbsIdentification();
    }

    /**
     * Recomputes wheelSpeedFactor from the wheel size reported by the drive unit. It has to run
     * before wheel speeds are read for a new size to take effect.
     */
    public void updateWheelSizeFromDriveUnit() {
        int wheelSize = 2200; // mm
        if (bikeIdentification.isDuConnected()) {
            try {
                // The read and parse happen only when a drive unit is connected. A data access
                // error or a non-numeric string is logged and leaves wheelSize at 2200, so the
                // factor falls back to 0.132.
                wheelSize = Integer.parseInt(communicationManager.getDuCom().readWheelSize().getString());
            } catch (ComplexResponse.DataAccessException | NumberFormatException e) {
                LOGGER.error("Parsing wheel size response failed", e);
            }
        }

        // Example: a 2100 mm wheel gives 2100 * 60 / 1e6 = 0.126, and later speeds are scaled by
        // that value.
        wheelSpeedFactor = wheelSize * 60. / 1e6;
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
        // The cast throws ClassCastException for a parameter from another ECU's enum. Any ABS
        // parameter without a case ends in ServiceNotImplementedException.
        switch ((AbsServiceParameter) serviceParameter) {
            // Service Information
            case MANUFACTURE_DATE:
                return readManufactureDate(serviceParameter);
            case PARTNUMBER_KIT:
                return readPartNumberKit(serviceParameter);
            case NUMBER_OF_CONTROLS:
                return readNumberOfControls(serviceParameter);
            case SAFETY_LAMP_DEACTIVATION_EVENT:
                return readSafetyLampDeactivationEvent(serviceParameter);
            case FLASH_COUNTER:
                return readFlashCounter(serviceParameter);

            // Reads only the extended mounting test result, keyed by the requested parameter. The
            // no-argument overload used for MOUNTING_TEST_RESULT further down returns a different
            // pair of entries.
            case EXTENDED_WSS_MOUNTING_TEST_RESULT:
                return readMountingTestResult(serviceParameter);
            // Both variant parameters come from one ECU read that fills both entries, whichever of
            // the two was asked for.
            case VARIANT_CHECKSUM:
            case VARIANT_CODE:
                return readVariantCode();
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
            // One ECU read yields both the front and the back status entries for either request.
            case WSS_MOUNTING_TEST_BACK_STATUS:
            case WSS_MOUNTING_TEST_FRONT_STATUS:
                return readExtendedWssMountingTest();
            case MOUNTING_TEST_RESULT:
                return readMountingTestResult();

            // Living Data
            case WHEEL_SPEED_FRONT:
            case WHEEL_SPEED_REAR:
            case BRAKE_PRESSURE:
                return readWheelSpeedAndBrakePressure();

            // Lift, slip and break counts come from one read and are returned together.
            case SLIP_EVENTS:
            case LIFT_EVENTS:
            case BREAK_EVENTS:
                return readEventCounterSpeed();

            default:
                throw new ServiceNotImplementedException(serviceParameter);
        }
    }

    /**
     * Builds three entries from the map the ABS returns. The wheel speeds are scaled, while the
     * pressure string is wrapped unchanged.
     */
    private Map<ServiceParameter, ComplexResponse> readWheelSpeedAndBrakePressure() {
        Map<ServiceParameter, ComplexResponse> responseBundle = new HashMap<>();
        Map<String, String> expectedResponse = ((Abs) ecu).readWheelSpeedsAndPressures();
        // An empty map marks a failed read. Each of the three parameters then gets an UNSPECIFIED
        // negative response, so none of the entries is missing.
        if (!expectedResponse.isEmpty()) {
            responseBundle.put(AbsServiceParameter.WHEEL_SPEED_FRONT,
                    customizeWheelSpeed(expectedResponse.get("WheelSpeedFront")));
            responseBundle.put(AbsServiceParameter.WHEEL_SPEED_REAR,
                    customizeWheelSpeed(expectedResponse.get("WheelSpeedRear")));
            responseBundle.put(AbsServiceParameter.BRAKE_PRESSURE,
                    new ComplexResponse(expectedResponse.get("EffectiveBrakePressure")));
        } else {
            log.warn("The response from the ABS is empty!");
            responseBundle.put(AbsServiceParameter.WHEEL_SPEED_FRONT, new ComplexResponse(NegativeResponse.UNSPECIFIED));
            responseBundle.put(AbsServiceParameter.WHEEL_SPEED_REAR, new ComplexResponse(NegativeResponse.UNSPECIFIED));
            responseBundle.put(AbsServiceParameter.BRAKE_PRESSURE, new ComplexResponse(NegativeResponse.UNSPECIFIED));
        }
        return responseBundle;
    }

    /**
     * Converts a raw integer speed to a scaled, rounded string. With the default factor, "300"
     * gives 300 * 0.132 = 39.6, which rounds to "40".
     */
    private ComplexResponse customizeWheelSpeed(String value) {
        try {
            int speed = Integer.parseInt(value);
            return new ComplexResponse(Long.toString(Math.round(speed * wheelSpeedFactor)));
        } catch (NumberFormatException e) {
            LOGGER.error("Parsing wheel speed response failed", e);
        }
        // Reached only when parsing failed. This includes a null value from a missing key, which
        // Integer.parseInt also rejects with NumberFormatException. The raw text is then passed
        // through unscaled.
        return new ComplexResponse(value);
    }

    /**
     * singletonMap yields an immutable one-entry map, unlike the HashMap bundles built by the
     * multi-value readers.
     */
    private Map<ServiceParameter, ComplexResponse> readMountingTestResult(ServiceParameter serviceParameter) {
        return Collections.singletonMap(serviceParameter,
                ((Abs) ecu).readExtWSSMountingTestResult());
    }

    /**
     * Splits the extended mounting test map into front and back status. An empty map gives
     * UNSPECIFIED for both.
     */
    private Map<ServiceParameter, ComplexResponse> readExtendedWssMountingTest() {
        Map<ServiceParameter, ComplexResponse> responseBundle = new HashMap<>();
        Map<String, String> expectedResponse = ((Abs) ecu).readExtWSSMountingTest();
        if (!expectedResponse.isEmpty()) {
            responseBundle.put(AbsServiceParameter.WSS_MOUNTING_TEST_FRONT_STATUS,
                    new ComplexResponse(expectedResponse.get("WSS_front_status")));
            responseBundle.put(AbsServiceParameter.WSS_MOUNTING_TEST_BACK_STATUS,
                    new ComplexResponse(expectedResponse.get("WSS_back_status")));
        } else {
            log.warn("The response from the ABS is empty!");
            responseBundle.put(AbsServiceParameter.WSS_MOUNTING_TEST_FRONT_STATUS, new ComplexResponse(NegativeResponse.UNSPECIFIED));
            responseBundle.put(AbsServiceParameter.WSS_MOUNTING_TEST_BACK_STATUS, new ComplexResponse(NegativeResponse.UNSPECIFIED));
        }
        return responseBundle;
    }

    /**
     * Extracts the code and the check pattern from one response. If either parameter can't be
     * read, both keys get the whole unparsed response, which replaces any value already put.
     */
    private Map<ServiceParameter, ComplexResponse> readVariantCode() {
        Map<ServiceParameter, ComplexResponse> responseBundle = new HashMap<>();
        ComplexResponse expectedResponse = ((Abs) ecu).readVariantCode();
        try {
            responseBundle.put(AbsServiceParameter.VARIANT_CODE, new ComplexResponse(
                    expectedResponse.getParameterByName("AbsVariantCode").getValue()));
            responseBundle.put(AbsServiceParameter.VARIANT_CHECKSUM, new ComplexResponse(
                    expectedResponse.getParameterByName("AbsVariantCode_CheckPattern").getValue()));
        } catch (ComplexResponse.DataAccessException e) {
            log.warn("Problem retrieving data from the ABS response", e);
            responseBundle.put(AbsServiceParameter.VARIANT_CODE, expectedResponse);
            responseBundle.put(AbsServiceParameter.VARIANT_CHECKSUM, expectedResponse);
        }
        return responseBundle;
    }

    /**
     * Returns the safety lamp deactivation event and the extended mounting test result from two
     * separate ECU reads. The map has no entry under MOUNTING_TEST_RESULT itself.
     */
    private Map<ServiceParameter, ComplexResponse> readMountingTestResult() {
        Map<ServiceParameter, ComplexResponse> responseBundle = new HashMap<>();
        responseBundle.put(
                AbsServiceParameter.SAFETY_LAMP_DEACTIVATION_EVENT, ((Abs) ecu).readSafetyLampDeactivatonEvent());
        responseBundle.put(
                AbsServiceParameter.EXTENDED_WSS_MOUNTING_TEST_RESULT, ((Abs) ecu).readExtWSSMountingTestResult());
        return responseBundle;
    }

    private Map<ServiceParameter, ComplexResponse> readFlashCounter(ServiceParameter serviceParameter) {
        return Collections.singletonMap(serviceParameter, ((Abs) ecu).readFlashCounter());
    }

    private Map<ServiceParameter, ComplexResponse> readSafetyLampDeactivationEvent(ServiceParameter serviceParameter) {
        return Collections.singletonMap(serviceParameter, ((Abs) ecu).readSafetyLampDeactivatonEvent());
    }

    private Map<ServiceParameter, ComplexResponse> readNumberOfControls(ServiceParameter serviceParameter) {
        // NUMBER_OF_CONTROLS is answered by the ABS lifetime control count read.
        return Collections.singletonMap(serviceParameter, ((Abs) ecu).readNumberOfControlOverLifetime());
    }

    private Map<ServiceParameter, ComplexResponse> readPartNumberKit(ServiceParameter serviceParameter) {
        return Collections.singletonMap(serviceParameter, ((Abs) ecu).readPartNumberKit());
    }

    private Map<ServiceParameter, ComplexResponse> readManufactureDate(ServiceParameter serviceParameter) {
        return Collections.singletonMap(serviceParameter, ecu.readManufacturingDate());
    }

    /**
     * Uses the same fallback as readVariantCode. A DataAccessException on any of the three names
     * puts the raw response under all three keys.
     */
    private Map<ServiceParameter, ComplexResponse> readEventCounterSpeed() {
        Map<ServiceParameter, ComplexResponse> responseBundle = new HashMap<>();
        ComplexResponse expectedResponse = ((Abs) ecu).readEventCounterSpeed();
        try {
            responseBundle.put(
                    AbsServiceParameter.LIFT_EVENTS,
                    new ComplexResponse(expectedResponse.getParameterByName("LiftEvents").getValue()));
            responseBundle.put(
                    AbsServiceParameter.SLIP_EVENTS,
                    new ComplexResponse(expectedResponse.getParameterByName("SlipEvents").getValue()));
            responseBundle.put(
                    AbsServiceParameter.BREAK_EVENTS,
                    new ComplexResponse(expectedResponse.getParameterByName("BreakEvents").getValue()));
        } catch (ComplexResponse.DataAccessException e) {
            log.warn("Problem retrieving data from the ABS response", e);
            responseBundle.put(AbsServiceParameter.LIFT_EVENTS, expectedResponse);
            responseBundle.put(AbsServiceParameter.SLIP_EVENTS, expectedResponse);
            responseBundle.put(AbsServiceParameter.BREAK_EVENTS, expectedResponse);
        }
        return responseBundle;
    }
}
