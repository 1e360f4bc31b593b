/*
 * Resolves drive-unit service parameter requests into reads on the drive-unit communication object
 * or into values already held in the stored drive-unit identification, and returns each result
 * keyed by its parameter. Requests enter through readServiceParameter, and a switch hands each one
 * to a private reader. Most readers return a single-entry map. Bundle readers make one device read
 * and fill several parameters at once, so the returned map can hold more keys than the one
 * requested. The system type, the component type and the software version choose between these
 * paths. When a named sub-value cannot be extracted, a bundle reader stores the whole raw response
 * under every key it owns.
 */
package com.valsato.beds.diagnosticdatapool.impl.reader;

import com.valsato.beds.diagnosticdatapool.api.exception.ServiceNotImplementedException;
import com.valsato.beds.diagnosticdatapool.api.serviceparameter.DuServiceParameter;
import com.valsato.beds.diagnosticdatapool.api.serviceparameter.ServiceParameter;
import com.valsato.beds.service.communication.api.CommunicationManager;
import com.valsato.beds.service.ecu.api.Du;
import com.valsato.beds.service.ecu.data.DtcResponse;
import com.valsato.beds.service.ecu.impl.du.AssistanceMode;
import com.valsato.dart2.framework.util.Version;
import com.valsato.ebike.common.configuration.BikeIdentification;
import com.valsato.ebike.common.configuration.ComplexResponse;
import com.valsato.ebike.common.configuration.ComponentType;
import com.valsato.ebike.common.configuration.Constants;
import com.valsato.ebike.common.configuration.DuIdentification;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reader for the drive unit. The ecu, ecuIdentification, bikeIdentification and
 * communicationManager fields it uses are not declared here and come from the superclass chain;
 * the constructor points ecu and ecuIdentification at the drive unit.
 */
public class DuServiceParameterReader extends EcuServiceParameterReader {

    /**
     * Used only when the DU software version cannot be parsed while choosing how to read the
     * maximum assistance speed; the bundle readers log their warnings through the inherited log
     * instead.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(DuServiceParameterReader.class);
    private static final Version MAX_SPEED_DISPLAY_VALUE_MIN_VERSION = new Version(new Integer[]{1, 1, 1, 0});

    /**
     * Needs a communication manager and a bike identification that both already hold the
     * drive-unit side, because they are dereferenced here straight away.
     */
    public DuServiceParameterReader(final CommunicationManager communicationManager, final BikeIdentification
            bikeIdentification) {
        super(communicationManager, bikeIdentification);
        // Every (Du) ecu cast below depends on this assignment. If getDuCom returned an object
        // that is not a Du, each of those casts would throw ClassCastException.
        this.ecu = communicationManager.getDuCom();
        // The stored-identification readers (product line, bike type, bike id, application id,
        // HMI-less flag) cast this to DuIdentification. They answer without any device round trip.
        this.ecuIdentification = bikeIdentification.getDuIdentification();
    }

    /**
     * Callers must be ready for a map with several entries. Requesting MOTOR_GEAR_RATIO, for
     * example, returns four keys from the configuration bundle.
     */
    @Override
    public Map<ServiceParameter, ComplexResponse> readServiceParameter(final ServiceParameter serviceParameter) {
        return mappingParameterToMethod(serviceParameter);
    }

    /**
     * Fault codes do not go through the parameter switch; the inherited DTC routine produces them
     * directly.
     */
    @Override
    public DtcResponse readDtcs() {
        return getEcuDtcs();
    }

    /**
     * Each case either returns a single-entry map for the requested parameter or calls a bundle
     * reader that ignores the argument and returns every parameter it covers.
     */
    @Override
    protected Map<ServiceParameter, ComplexResponse> mappingParameterToMethod(final ServiceParameter serviceParameter) {
        // A ServiceParameter of any other enum type makes this cast throw ClassCastException. A
        // null argument throws NullPointerException when the switch evaluates it.
        switch ((DuServiceParameter) serviceParameter) {
            case MANUFACTURING_DATE:
                return readManufacturingDate(serviceParameter);
            case BIKE_DATE_OF_MANUFACTURE:
                return readBikeDateOfManufacture(serviceParameter);
            case MANUFACTURE_LOCALISATION:
                return readManufactureLocalisation(serviceParameter);
            case LIGHT_SWITCH_STATUS:
                return readLightSwitchStatus(serviceParameter);
            case WALK_ASSIST_STATE:
                return readWalkAssistState(serviceParameter);
            case WHEELSIZE_CIRCUMFERENCE:
                return readWheelsizeCircumference(serviceParameter);
            case HIGHEST_WHEEL_RATIO:
                return readHighestWheelRatio(serviceParameter);
            case LOWEST_WHEEL_RATIO:
                return readLowestWheelRatio(serviceParameter);
            case MAX_SPEED_FOR_ASSISTANCE:
                return readMaxSpeedForAssistance(serviceParameter);
            // These three, together with MAX_SPEED_FOR_ASSISTANCE on BDU 1xx units, all come from
            // one configuration read. Asking for any one of them yields the same four-entry map.
            case MAX_ALLOWED_MOTOR_POWER:
            case MOTOR_GEAR_RATIO:
            case START_OF_SLEEP_MODE:
                return readDuConfigurationBundle();
            // On CLASSIC_PLUS systems both operating-time cases, and the wheel size and ratio
            // cases, switch to bundle reads inside their readers. On other systems they return a
            // single value.
            case TOT_ACTIVE_OPERATINGTIME_WITH_ASSIST:
                return readTotActiveOperatingTimeWithAssist(serviceParameter);
            case TOT_PASSIVE_OPERATINGTIME_WITHOUT_ASSIST:
                return readTotPasiveOperatingTimeWithoutAssist(serviceParameter);
            case BATTERY_LOCK_KEY_NUMBER:
                return readBatteryLockKeyNumber(serviceParameter);
            case WHEELSIZE_CORRECTION:
                return readWheelsizeCorrection(serviceParameter);
            case LIGHT_OUTPUT:
                return readLightOutput(serviceParameter);
            case DRIVE_OFF_STATE:
                return readDriveOffState(serviceParameter);
            case ODOMETER:
                return readOdometer(serviceParameter);
            case MANIPULATION:
                return readManipulation(serviceParameter);
            case MANIPULATIONS_NUMBER:
                return readManipulationNumber(serviceParameter);
            case AUTO_DOWN_SHIFT:
                return readAutoDownShift(serviceParameter);
            case DEFAULT_GEAR:
                return readDefaultGear(serviceParameter);
            case HIGH_POWER_PORT:
                return readHighPowerPort(serviceParameter);
            case DISABLER_FUNCTION_STATUS:
                return readDisablerFunctionStatus(serviceParameter);
            case DISABLER_STATUS:
                return readDisablerStatus(serviceParameter);
            case DISABLER_RECOVERY_IDENTIFIER:
                return readDisablerRecoveryIdentifier(serviceParameter);
            case LIGHT_POWER:
                return readLightPower(serviceParameter);
            case WHEELSIZE_CIRCUMFERENCE_CHECKSUM:
                return readWheelsizeCircumferenceChecksum(serviceParameter);
            // Both ABS cases share one read of the variant code with its check pattern. Either
            // request returns both entries.
            case ABS_VARIANT_ID:
            case ABS_VARIANT_ID_CHECKSUM:
                return readAbsVariantId();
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
            case APPLICATION_ID:
                return readApplicationId(serviceParameter);
            case MODEL_NAME:
                return readModelName(serviceParameter);
            case MODEL_YEAR:
                return readModelYear(serviceParameter);
            case EMTB_MODE_CONFIGURED:
                return readEmtbModeConfigured(serviceParameter);
            case BIKE_ID:
                return readBikeIdentification(serviceParameter);
            case HMI_LESS_SYSTEM:
                return readHmiLessSystem(serviceParameter);
            // The five standard modes come from one DU read and the four user modes from another.
            // The energy cases further down are split the same way.
            case ASSISTANCE_MODE_DISTANCE_TURBO:
            case ASSISTANCE_MODE_DISTANCE_SPORT:
            case ASSISTANCE_MODE_DISTANCE_TOUR:
            case ASSISTANCE_MODE_DISTANCE_ECO:
            case ASSISTANCE_MODE_DISTANCE_OFF:
                return readDistanceInAssistanceModes();
            case ASSISTANCE_MODE_DISTANCE_USER1:
            case ASSISTANCE_MODE_DISTANCE_USER2:
            case ASSISTANCE_MODE_DISTANCE_USER3:
            case ASSISTANCE_MODE_DISTANCE_USER4:
                return readDistanceInUserDefinedAssistanceModes();
            case ASSISTANCE_MODE_ENERGY_TURBO:
            case ASSISTANCE_MODE_ENERGY_SPORT:
            case ASSISTANCE_MODE_ENERGY_TOUR:
            case ASSISTANCE_MODE_ENERGY_ECO:
            case ASSISTANCE_MODE_ENERGY_OFF:
                return readEnergyInAssistanceModes();
            case ASSISTANCE_MODE_ENERGY_USER1:
            case ASSISTANCE_MODE_ENERGY_USER2:
            case ASSISTANCE_MODE_ENERGY_USER3:
            case ASSISTANCE_MODE_ENERGY_USER4:
                return readEnergyInUserDefinedAssistanceModes();
            case PRODUCT_LINE:
                return readProductLine(serviceParameter);
            case BIKE_TYPE:
                return readBikeType(serviceParameter);
            case AUTO_GEAR:
                return readAutoGear(serviceParameter);
            // Constants of DuServiceParameter that have no case above end up here as
            // ServiceNotImplementedException.
            default:
                throw new ServiceNotImplementedException(serviceParameter);
        }
    }

    /**
     * The model year is read live from the drive unit, unlike product line and bike type, which
     * come from the identification stored at construction.
     */
    private Map<ServiceParameter, ComplexResponse> readModelYear(ServiceParameter serviceParameter) {
        return Collections.singletonMap(serviceParameter, ((Du) ecu).readModelYear());
    }

    /**
     * Answers with a response holding an empty string and makes no device read.
     */
    private Map<ServiceParameter, ComplexResponse> readModelName(ServiceParameter serviceParameter) {
        return Collections.singletonMap(serviceParameter, new ComplexResponse(""));
    }

    /**
     * Takes the value from the e-shift identification, not from the drive unit, so
     * getEShiftIdentification must return non-null or a NullPointerException follows.
     */
    private Map<ServiceParameter, ComplexResponse> readAutoGear(ServiceParameter serviceParameter) {
        return Collections.singletonMap(serviceParameter, bikeIdentification.getEShiftIdentification()
                .getAutoGearStateResponse());
    }

    /**
     * Converts the stored bike type to its display name and wraps that string in a new response;
     * getBikeType must be non-null.
     */
    private Map<ServiceParameter, ComplexResponse> readBikeType(ServiceParameter serviceParameter) {
        return Collections.singletonMap(serviceParameter, new ComplexResponse(((DuIdentification)
                ecuIdentification).getBikeType().getDisplayName()));
    }

    /**
     * Same pattern as bike type: the stored product line's display name, wrapped without
     * contacting the unit.
     */
    private Map<ServiceParameter, ComplexResponse> readProductLine(ServiceParameter serviceParameter) {
        return Collections.singletonMap(serviceParameter, new ComplexResponse(((DuIdentification)
                ecuIdentification).getProductLine().getDisplayName()));
    }

    /**
     * One DU read fills all five standard-mode distance keys. A mode absent from the returned map
     * gets a null value, because HashMap.get returns null for missing keys and HashMap accepts
     * null values.
     */
    private Map<ServiceParameter, ComplexResponse> readDistanceInAssistanceModes() {
        Map<AssistanceMode, ComplexResponse> expectedResponse = ((Du) ecu).readDistanceInAssistanceModes();
        Map<ServiceParameter, ComplexResponse> returnResponse = new HashMap<>();
        returnResponse.put(DuServiceParameter.ASSISTANCE_MODE_DISTANCE_TURBO, expectedResponse.get(AssistanceMode
                .TURBO));
        returnResponse.put(DuServiceParameter.ASSISTANCE_MODE_DISTANCE_SPORT, expectedResponse.get(AssistanceMode
                .SPORT));
        returnResponse.put(DuServiceParameter.ASSISTANCE_MODE_DISTANCE_TOUR, expectedResponse.get(AssistanceMode
                .TOUR));
        returnResponse.put(DuServiceParameter.ASSISTANCE_MODE_DISTANCE_ECO, expectedResponse.get(AssistanceMode
                .ECO));
        returnResponse.put(DuServiceParameter.ASSISTANCE_MODE_DISTANCE_OFF, expectedResponse.get(AssistanceMode
                .OFF));

        return returnResponse;
    }

    /**
     * Like the standard-mode version but for USER1 to USER4. The request for any one user mode
     * returns all four entries.
     */
    private Map<ServiceParameter, ComplexResponse> readDistanceInUserDefinedAssistanceModes() {
        Map<AssistanceMode, ComplexResponse> expectedResponse = ((Du) ecu).readDistanceInUserDefinedAssistanceModes();
        Map<ServiceParameter, ComplexResponse> returnResponse = new HashMap<>();
        returnResponse.put(DuServiceParameter.ASSISTANCE_MODE_DISTANCE_USER1, expectedResponse.get(AssistanceMode
                .USER1));
        returnResponse.put(DuServiceParameter.ASSISTANCE_MODE_DISTANCE_USER2, expectedResponse.get(AssistanceMode
                .USER2));
        returnResponse.put(DuServiceParameter.ASSISTANCE_MODE_DISTANCE_USER3, expectedResponse.get(AssistanceMode
                .USER3));
        returnResponse.put(DuServiceParameter.ASSISTANCE_MODE_DISTANCE_USER4, expectedResponse.get(AssistanceMode
                .USER4));

        return returnResponse;
    }

    /**
     * The puts come in a different order from the distance method, which has no effect because
     * HashMap keeps no insertion order. All five energy keys are filled from one read.
     */
    private Map<ServiceParameter, ComplexResponse> readEnergyInAssistanceModes() {
        Map<AssistanceMode, ComplexResponse> expectedResponse = ((Du) ecu).readEnergyInAssistanceModes();
        Map<ServiceParameter, ComplexResponse> returnResponse = new HashMap<>();
        returnResponse.put(DuServiceParameter.ASSISTANCE_MODE_ENERGY_SPORT, expectedResponse.get(AssistanceMode
                .SPORT));
        returnResponse.put(DuServiceParameter.ASSISTANCE_MODE_ENERGY_TURBO, expectedResponse.get(AssistanceMode
                .TURBO));
        returnResponse.put(DuServiceParameter.ASSISTANCE_MODE_ENERGY_OFF, expectedResponse.get(AssistanceMode
                .OFF));
        returnResponse.put(DuServiceParameter.ASSISTANCE_MODE_ENERGY_ECO, expectedResponse.get(AssistanceMode
                .ECO));
        returnResponse.put(DuServiceParameter.ASSISTANCE_MODE_ENERGY_TOUR, expectedResponse.get(AssistanceMode
                .TOUR));

        return returnResponse;
    }

    /**
     * Fills the four user-mode energy keys from a single DU read. A user mode the device omits
     * maps to null.
     */
    private Map<ServiceParameter, ComplexResponse> readEnergyInUserDefinedAssistanceModes() {
        Map<AssistanceMode, ComplexResponse> expectedResponse = ((Du) ecu).readEnergyInUserDefinedAssistanceModes();
        Map<ServiceParameter, ComplexResponse> returnResponse = new HashMap<>();
        returnResponse.put(DuServiceParameter.ASSISTANCE_MODE_ENERGY_USER4, expectedResponse.get(AssistanceMode
                .USER4));
        returnResponse.put(DuServiceParameter.ASSISTANCE_MODE_ENERGY_USER3, expectedResponse.get(AssistanceMode
                .USER3));
        returnResponse.put(DuServiceParameter.ASSISTANCE_MODE_ENERGY_USER2, expectedResponse.get(AssistanceMode
                .USER2));
        returnResponse.put(DuServiceParameter.ASSISTANCE_MODE_ENERGY_USER1, expectedResponse.get(AssistanceMode
                .USER1));

        return returnResponse;
    }

    /**
     * Stored value from the DU identification. The response object is returned as held there, not
     * wrapped again.
     */
    private Map<ServiceParameter, ComplexResponse> readHmiLessSystem(final ServiceParameter serviceParameter) {
        return Collections.singletonMap(serviceParameter,
                ((DuIdentification) ecuIdentification).getHmiLessSystem());
    }

    /**
     * The bike id also comes from the stored identification, so repeated requests return the same
     * object until the identification changes.
     */
    private Map<ServiceParameter, ComplexResponse> readBikeIdentification(final ServiceParameter serviceParameter) {
        return Collections.singletonMap(serviceParameter,
                ((DuIdentification) ecuIdentification).getBikeId());
    }

    /**
     * Live read. Unlike the stored-identification readers above, this one involves communication
     * with the unit.
     */
    private Map<ServiceParameter, ComplexResponse> readEmtbModeConfigured(final ServiceParameter serviceParameter) {
        return Collections.singletonMap(serviceParameter, ((Du) ecu).readEmtbModeConfigured());
    }

    private Map<ServiceParameter, ComplexResponse> readApplicationId(final ServiceParameter serviceParameter) {
        return Collections.singletonMap(serviceParameter,
                ((DuIdentification) ecuIdentification).getApplicationId());
    }

    /**
     * Splits one combined response into the variant code and its check pattern so that each
     * parameter gets only its own part.
     */
    private Map<ServiceParameter, ComplexResponse> readAbsVariantId() {
        ComplexResponse expectedResponse = ((Du) ecu).readAbsVariantCodeWithChecksum();
        final Map<ServiceParameter, ComplexResponse> returnResponse = new HashMap<>();

        try {
            // Each part is rewrapped as a fresh ComplexResponse holding just that parameter's
            // value.
            returnResponse.put(DuServiceParameter.ABS_VARIANT_ID,
                    new ComplexResponse(expectedResponse.getParameterByName("AbsVariantCode").getValue()));
            returnResponse.put(DuServiceParameter.ABS_VARIANT_ID_CHECKSUM,
                    new ComplexResponse(expectedResponse.getParameterByName("AbsVariantCodeCheckPattern").getValue()));
        } catch (ComplexResponse.DataAccessException e) {
            // Extraction failed, so both keys carry the complete raw response. Callers then see
            // the unsplit answer, including any error it carries, rather than a missing entry.
            returnResponse.put(DuServiceParameter.ABS_VARIANT_ID, expectedResponse);
            returnResponse.put(DuServiceParameter.ABS_VARIANT_ID_CHECKSUM, expectedResponse);
        }

        return returnResponse;
    }

    /**
     * Reads wheel size together with its checksum but keeps only the check pattern.
     * WHEELSIZE_CIRCUMFERENCE is not filled from this read.
     */
    private Map<ServiceParameter, ComplexResponse> readWheelsizeCircumferenceChecksum(final ServiceParameter
                                                                                              serviceParameter) {
        ComplexResponse expectedResponse = ((Du) ecu).readWheelSizeWithChecksum();
        final Map<ServiceParameter, ComplexResponse> returnResponse = new HashMap<>();

        try {
            returnResponse.put(serviceParameter, new ComplexResponse(expectedResponse
                    .getParameterByName("OemWheelCircumferenceCheckPattern").getValue()));
        } catch (ComplexResponse.DataAccessException e) {
            // If the check pattern cannot be taken out, the whole raw response stands in for the
            // requested parameter.
            returnResponse.put(serviceParameter, expectedResponse);
        }

        return returnResponse;
    }

    private Map<ServiceParameter, ComplexResponse> readLightPower(final ServiceParameter serviceParameter) {
        return Collections.singletonMap(serviceParameter, ((Du) ecu).readLightPower());
    }

    private Map<ServiceParameter, ComplexResponse> readDisablerRecoveryIdentifier(final ServiceParameter
                                                                                          serviceParameter) {
        // The recovery identifier is a single live read with no post-processing.
        return Collections.singletonMap(serviceParameter, ((Du) ecu).readRecoveryIdentifier());
    }

    private Map<ServiceParameter, ComplexResponse> readDisablerStatus(final ServiceParameter serviceParameter) {
        // DISABLER_STATUS maps to the device's locked-status read and DISABLER_FUNCTION_STATUS,
        // below, to its enable read; the parameter names and device calls do not match one-to-one.
        return Collections.singletonMap(serviceParameter, ((Du) ecu).readDisablerStatusLocked());
    }

    private Map<ServiceParameter, ComplexResponse> readDisablerFunctionStatus(final ServiceParameter serviceParameter) {
        return Collections.singletonMap(serviceParameter, ((Du) ecu).readDisablerFunctionEnable());
    }

    private Map<ServiceParameter, ComplexResponse> readHighPowerPort(final ServiceParameter serviceParameter) {
        // The answer depends on component type; see getDuHighPowerPort.
        return Collections.singletonMap(serviceParameter, getDuHighPowerPort());
    }

    private Map<ServiceParameter, ComplexResponse> readDefaultGear(final ServiceParameter serviceParameter) {
        // DEFAULT_GEAR is answered by the device's default start-gear read.
        return Collections.singletonMap(serviceParameter, ((Du) ecu).readDefaultStartGear());
    }

    private Map<ServiceParameter, ComplexResponse> readAutoDownShift(final ServiceParameter serviceParameter) {
        return Collections.singletonMap(serviceParameter, ((Du) ecu).readAutoDownShiftActive());
    }

    private Map<ServiceParameter, ComplexResponse> readManipulationNumber(final ServiceParameter
                                                                                  serviceParameter) {
        return Collections.singletonMap(serviceParameter, ((Du) ecu).readManipulationsNumber());
    }

    private Map<ServiceParameter, ComplexResponse> readManipulation(final ServiceParameter serviceParameter) {
        return Collections.singletonMap(serviceParameter, ((Du) ecu).readManipulationDetected());
    }

    private Map<ServiceParameter, ComplexResponse> readOdometer(final ServiceParameter serviceParameter) {
        return Collections.singletonMap(serviceParameter, ((Du) ecu).readOdometer());
    }

    private Map<ServiceParameter, ComplexResponse> readDriveOffState(final ServiceParameter serviceParameter) {
        return Collections.singletonMap(serviceParameter, ((Du) ecu).readDriveOffEnable());
    }

    private Map<ServiceParameter, ComplexResponse> readLightOutput(final ServiceParameter serviceParameter) {
        // LIGHT_OUTPUT is answered by the light power-supply level read, while LIGHT_POWER uses
        // readLightPower; the two are separate device reads.
        return Collections.singletonMap(serviceParameter, ((Du) ecu).readLightPowerSupplyLevel());
    }

    private Map<ServiceParameter, ComplexResponse> readWheelsizeCorrection(final ServiceParameter serviceParameter) {
        return Collections.singletonMap(serviceParameter, ((Du) ecu).readWheelSizeCorrection());
    }

    private Map<ServiceParameter, ComplexResponse> readBatteryLockKeyNumber(final ServiceParameter serviceParameter) {
        return Collections.singletonMap(serviceParameter, ((Du) ecu).readBatteryLockKeyNumber());
    }

    /**
     * On CLASSIC_PLUS the lifetime bundle returns both operating-time keys from one read.
     * Otherwise only the requested key is returned, taken from the total power-on time.
     */
    private Map<ServiceParameter, ComplexResponse> readTotPasiveOperatingTimeWithoutAssist(final ServiceParameter
                                                                                               serviceParameter) {
        return bikeIdentification.getSystemType() == Constants.SystemType.CLASSIC_PLUS ? readDuLifetimeInfoBundle() :
                Collections.singletonMap(serviceParameter, ((Du) ecu).readTotalPowerOnTime());
    }

    private Map<ServiceParameter, ComplexResponse> readTotActiveOperatingTimeWithAssist(final ServiceParameter
                                                                                                serviceParameter) {
        // Mirrors the passive case. Off CLASSIC_PLUS the active time comes from the total motor-on
        // time.
        return bikeIdentification.getSystemType() == Constants.SystemType.CLASSIC_PLUS ? readDuLifetimeInfoBundle() :
                Collections.singletonMap(serviceParameter, ((Du) ecu).readTotalMotorOnTime());
    }

    /**
     * Reads the maximum speed for assistance.
     * <p>
     * For BDU 1xx the DU configuration bundle is read.
     * For BDU 2xx < 1.1.1.0 'Value of maximum speed for assistance' is read.
     * Otherwise 'Display value of maximum speed' is read.
     * </p>
     *
     * @param serviceParameter the requested service parameter
     * @return maximum speed for assistance for the given component type
     */
    private Map<ServiceParameter, ComplexResponse> readMaxSpeedForAssistance(final ServiceParameter
                                                                                     serviceParameter) {
        // The type is taken from bikeIdentification's DU identification, the same object the
        // constructor stored in ecuIdentification.
        ComponentType type = bikeIdentification.getDuIdentification().getComponentType();
        if (type.isBDU1xx()) {
            // Returns the whole four-entry configuration bundle, not just the maximum speed.
            return readDuConfigurationBundle();
        } else if (type.isBDU2xx()) {

            // Only BDU 2xx units need the version check. Any type that is neither 1xx nor 2xx
            // skips to the display-value read at the end.
            try {
                Version version = Version.parse(bikeIdentification.getDuIdentification().getSwVersion());
                if (version.compareTo(MAX_SPEED_DISPLAY_VALUE_MIN_VERSION) < 0) {
                    return Collections.singletonMap(serviceParameter, ((Du) ecu).readMaxSpeedForAssistance());
                }

            } catch (IOException e) {
                // A version that cannot be parsed is logged, not rethrown. Control then reaches
                // the display-value read, as it would for a new enough unit.
                LOGGER.error("Error parsing DU software version for reading maximum speed for assistance", e);
            }
        }

        // Reached for BDU 2xx at or above the threshold, for BDU 2xx with an unparseable version,
        // and for every other non-1xx type.
        return Collections.singletonMap(serviceParameter, ((Du) ecu).readDisplayValueMaxSpeed());
    }

    private Map<ServiceParameter, ComplexResponse> readLowestWheelRatio(final ServiceParameter serviceParameter) {
        // On CLASSIC_PLUS the wheel bundle returns three entries: highest ratio, lowest ratio and
        // circumference. Elsewhere the minimum gear ratio is read alone.
        return bikeIdentification.getSystemType() == Constants.SystemType.CLASSIC_PLUS ? readWheelSizeAndGearRatioBundle() :
                Collections.singletonMap(serviceParameter, ((Du) ecu).readMinGearRatio());
    }

    private Map<ServiceParameter, ComplexResponse> readHighestWheelRatio(final ServiceParameter serviceParameter) {
        return bikeIdentification.getSystemType() == Constants.SystemType.CLASSIC_PLUS ? readWheelSizeAndGearRatioBundle() :
                Collections.singletonMap(serviceParameter, ((Du) ecu).readMaxGearRatio());
    }

    private Map<ServiceParameter, ComplexResponse> readWheelsizeCircumference(final ServiceParameter
                                                                                      serviceParameter) {
        // Same system-type split as the two ratio readers. All three share one bundle so that a
        // single read serves whichever is requested.
        return bikeIdentification.getSystemType() == Constants.SystemType.CLASSIC_PLUS ? readWheelSizeAndGearRatioBundle() :
                Collections.singletonMap(serviceParameter, ((Du) ecu).readWheelSize());
    }

    private Map<ServiceParameter, ComplexResponse> readWalkAssistState(final ServiceParameter serviceParameter) {
        // Live read of the walk-assist enable flag.
        return Collections.singletonMap(serviceParameter, ((Du) ecu).readWalkAssistEnable());
    }

    private Map<ServiceParameter, ComplexResponse> readLightSwitchStatus(final ServiceParameter serviceParameter) {
        return Collections.singletonMap(serviceParameter, ((Du) ecu).readLightSwitchingMode());
    }

    private Map<ServiceParameter, ComplexResponse> readManufactureLocalisation(final ServiceParameter
                                                                                       serviceParameter) {

        // Location and date (below) come from live bike-manufacture reads on the drive unit, while
        // MANUFACTURING_DATE is handled by a reader not declared in this class.
        return Collections.singletonMap(serviceParameter, ((Du) ecu).readBikeManufactureLocation());
    }

    private Map<ServiceParameter, ComplexResponse> readBikeDateOfManufacture(final ServiceParameter
                                                                                     serviceParameter) {

        return Collections.singletonMap(serviceParameter, ((Du) ecu).readBikeManufacturingDate());
    }

    /**
     * Splits the combined wheel-size and gear-ratio response into three parameter entries using
     * the named sub-values.
     */
    private Map<ServiceParameter, ComplexResponse> readWheelSizeAndGearRatioBundle() {
        ComplexResponse expectedResponse = ((Du) ecu).readWheelSizeAndGearRatio();
        final Map<ServiceParameter, ComplexResponse> responseBundle = new HashMap<>();

        // If any getParameterByName call throws, the entries put before it are overwritten in the
        // catch, so the map never mixes extracted and raw values.
        try {
            responseBundle.put(DuServiceParameter.HIGHEST_WHEEL_RATIO, new ComplexResponse(expectedResponse
                    .getParameterByName("Highest_wheel_ratio").getValue()));
            responseBundle.put(DuServiceParameter.WHEELSIZE_CIRCUMFERENCE, new ComplexResponse(expectedResponse
                    .getParameterByName("Wheelsize_circumference").getValue()));
            responseBundle.put(DuServiceParameter.LOWEST_WHEEL_RATIO, new ComplexResponse(expectedResponse
                    .getParameterByName("Lowest_wheel_ratio").getValue()));
        } catch (ComplexResponse.DataAccessException ex) {
            // All three keys then receive the unsplit response, so the map always holds exactly
            // these three entries.
            log.warn("Problem retrieving data of wheel size and gear ratio from the DU response {}", ex);
            responseBundle.put(DuServiceParameter.WHEELSIZE_CIRCUMFERENCE, expectedResponse);
            responseBundle.put(DuServiceParameter.HIGHEST_WHEEL_RATIO, expectedResponse);
            responseBundle.put(DuServiceParameter.LOWEST_WHEEL_RATIO, expectedResponse);

        }
        return responseBundle;
    }

    /**
     * One configuration read supplies four parameters. This is the only source of
     * MAX_SPEED_FOR_ASSISTANCE on BDU 1xx units.
     */
    private Map<ServiceParameter, ComplexResponse> readDuConfigurationBundle() {
        ComplexResponse expectedResponse = ((Du) ecu).readDuConfiguration();
        final Map<ServiceParameter, ComplexResponse> responseBundle = new HashMap<>();

        // Each sub-value is looked up by name in the combined response and rewrapped on its own.
        try {
            responseBundle.put(DuServiceParameter.MAX_SPEED_FOR_ASSISTANCE, new ComplexResponse(expectedResponse
                    .getParameterByName("Max_speed_for_assistance").getValue()));
            responseBundle.put(DuServiceParameter.START_OF_SLEEP_MODE, new ComplexResponse(expectedResponse
                    .getParameterByName("Start_of_sleep_mode").getValue()));
            responseBundle.put(DuServiceParameter.MAX_ALLOWED_MOTOR_POWER, new ComplexResponse(expectedResponse
                    .getParameterByName("Max_allowed_motor_power").getValue()));
            responseBundle.put(DuServiceParameter.MOTOR_GEAR_RATIO, new ComplexResponse(expectedResponse
                    .getParameterByName("Motor_gear_ratio").getValue()));
        } catch (ComplexResponse.DataAccessException ex) {
            // On any extraction failure all four keys are set to the raw response, replacing
            // whatever was already put.
            log.warn("Problem retrieving data of basic configuration from the DU response {}", ex);
            responseBundle.put(DuServiceParameter.MOTOR_GEAR_RATIO, expectedResponse);
            responseBundle.put(DuServiceParameter.START_OF_SLEEP_MODE, expectedResponse);
            responseBundle.put(DuServiceParameter.MAX_ALLOWED_MOTOR_POWER, expectedResponse);
            responseBundle.put(DuServiceParameter.MAX_SPEED_FOR_ASSISTANCE, expectedResponse);
        }
        return responseBundle;
    }

    /**
     * Used only on CLASSIC_PLUS systems, where both operating times arrive in one lifetime-info
     * response.
     */
    private Map<ServiceParameter, ComplexResponse> readDuLifetimeInfoBundle() {
        ComplexResponse expectedResponse = ((Du) ecu).readDuLifeTimeInfo();
        final Map<ServiceParameter, ComplexResponse> responseBundle = new HashMap<>();

        try {
            responseBundle.put(DuServiceParameter.TOT_ACTIVE_OPERATINGTIME_WITH_ASSIST, new ComplexResponse
                    (expectedResponse
                            .getParameterByName("Total_active_operating_time_with_assistance").getValue()));
            responseBundle.put(DuServiceParameter.TOT_PASSIVE_OPERATINGTIME_WITHOUT_ASSIST, new ComplexResponse
                    (expectedResponse
                            .getParameterByName("Total_passive_operating_time_without_assistance").getValue()));
        } catch (ComplexResponse.DataAccessException ex) {
            // Both keys fall back to the full lifetime response, so a caller that asked for either
            // one still finds its key in the map.
            log.warn("Problem retrieving data of the lifetime info from the DU response {}", ex);
            responseBundle.put(DuServiceParameter.TOT_ACTIVE_OPERATINGTIME_WITH_ASSIST, expectedResponse);
            responseBundle.put(DuServiceParameter.TOT_PASSIVE_OPERATINGTIME_WITHOUT_ASSIST, expectedResponse);
        }

        return responseBundle;
    }

    /**
     * Only BDU 4xx units are asked for the high-power port mode.
     */
    private ComplexResponse getDuHighPowerPort() {
        if (ecuIdentification.getComponentType().isBDU4xx()) {
            // Reads through getDuCom() directly rather than through the ecu field; the constructor
            // set ecu from the same call.
            return communicationManager.getDuCom().readHighPowerPortMode();
        } else {
            // Other component types get an empty-string response and no device read.
            return new ComplexResponse("");
        }
    }
}
