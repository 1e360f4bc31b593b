/*
 * Reads battery management system diagnostics for a first or second battery pack and returns each
 * requested parameter mapped to its ComplexResponse. Every public read first points the inherited
 * ecu and ecuIdentification fields at BMS1 or BMS2, then dispatches through a switch to a helper
 * that reads from those fields, so the assignment must come before the dispatch. On BMS1, VICTOR
 * systems use the full parameter table; every other system type uses a reduced table that reads
 * some values as groups from one request and returns them together. Several ECU reads receive the
 * pack's software version, taken from its identification. Parameters missing from the table in use
 * throw ServiceNotImplementedException.
 */
package com.valsato.beds.diagnosticdatapool.impl.reader;

import com.valsato.beds.diagnosticdatapool.api.exception.ServiceNotImplementedException;
import com.valsato.beds.diagnosticdatapool.api.serviceparameter.Bms2ServiceParameter;
import com.valsato.beds.diagnosticdatapool.api.serviceparameter.BmsServiceParameter;
import com.valsato.beds.diagnosticdatapool.api.serviceparameter.ServiceParameter;
import com.valsato.beds.service.communication.api.CommunicationManager;
import com.valsato.beds.service.ecu.api.Bms;
import com.valsato.beds.service.ecu.data.DtcResponse;
import com.valsato.dart2.framework.util.Version;
import com.valsato.ebike.common.configuration.BikeIdentification;
import com.valsato.ebike.common.configuration.ComplexResponse;
import com.valsato.ebike.common.configuration.Constants;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps no fields of its own; which pack is queried depends only on the inherited ecu and
 * ecuIdentification, which every public read overwrites and leaves pointing at the last pack used.
 */
public class BmsServiceParameterReader extends EcuServiceParameterReader {

    /**
     * Unlike readers bound to one ECU, leaves ecu and ecuIdentification unset here; the helpers
     * must not run before a public read has assigned them.
     */
    public BmsServiceParameterReader(CommunicationManager communicationManager, BikeIdentification bikeIdentification) {
        super(communicationManager, bikeIdentification);

    }

    /**
     * Reads the {@link ServiceParameter} from the first or second BMS, depending on the parameter's ECU type.
     * Unsupported parameters throw a {@link ServiceNotImplementedException}.
     *
     * @param serviceParameter the service parameter info to read
     * @return map of the parameter(s) to the {@link ComplexResponse} that holds the info
     */
    @Override
    public Map<ServiceParameter, ComplexResponse> readServiceParameter(ServiceParameter serviceParameter) {
        // Checked first, so BMS2 parameters never reach the system-type check below and always get
        // the full table, whatever the system type.
        if (serviceParameter.getEcuType() == ServiceParameter.Ecu.BMS2) {
            return readServiceParameterBms2(serviceParameter);
        }

        // Both fields must be set before mapping, since every helper reads from them; the readers
        // for manufacturing date and the ECU values use ecu, the identification readers use
        // ecuIdentification.
        ecu = communicationManager.getBms1Com();
        ecuIdentification = bikeIdentification.getBms1Identification();

        // Any system type other than VICTOR falls through to the reduced CLASSIC PLUS table.
        if (bikeIdentification.getSystemType() == Constants.SystemType.VICTOR) {
            return mappingParameterToMethod(serviceParameter);
        }

        // Bike CLASSIC PLUS does not support all provided services; some values are read
        // as a group from one BMS request and the rest throws ServiceNotImplementedException
        return mappingParameterToMethodWithClassicPlus(serviceParameter);
    }

    /**
     * Second-pack counterpart of the BMS1 branch: it switches both fields to the second channel
     * and identification, then uses the BMS2 table with no system-type distinction.
     */
    private Map<ServiceParameter, ComplexResponse> readServiceParameterBms2(ServiceParameter serviceParameter) {
        ecu = communicationManager.getBms2Com();
        ecuIdentification = bikeIdentification.getBms2Identification();
        return mappingParameterToMethodBms2(serviceParameter);
    }

    /**
     * @return a dtc response with all read errors
     * @see EcuServiceParameterReader#getEcuDtcs()
     */
    @Override
    public DtcResponse readDtcs() {
        // Always targets the first pack; callers need readDtcsBms2 for the second. getEcuDtcs
        // yields a NEGATIVE DtcResponse when the pack is not running its application or the read
        // returns null.
        ecu = communicationManager.getBms1Com();
        ecuIdentification = bikeIdentification.getBms1Identification();
        return getEcuDtcs();
    }

    /**
     * @return a DTC Response for Bms 2
     */
    public DtcResponse readDtcsBms2() {
        // getEcuDtcs appends "1" or "2" to the component name in its debug log, based on
        // isBatteryTwo of the identification set here.
        ecu = communicationManager.getBms2Com();
        ecuIdentification = bikeIdentification.getBms2Identification();
        return getEcuDtcs();
    }

    /**
     * Maps the requested {@link ServiceParameter} to the corresponding method
     *
     * @param serviceParameter the requested parameter
     * @return map of the parameter to its {@link ComplexResponse}
     */
    @Override
    protected Map<ServiceParameter, ComplexResponse> mappingParameterToMethod(ServiceParameter serviceParameter) {
        // The cast needs a BmsServiceParameter; any other ServiceParameter implementation whose
        // ECU type is not BMS2 fails with ClassCastException before any case is tried.
        switch ((BmsServiceParameter) serviceParameter) {
            // Manufacturing date is read through the ECU channel, while part number, product code,
            // component type, serial number and both versions come from ecuIdentification getters.
            case MANUFACTURING_DATE:
                return readManufacturingDate(serviceParameter);

            case BATTERY_VOLTAGE:
                return readBatteryVoltage(serviceParameter);
            case LOWEST_BATTERY_CELL_VOLTAGE:
                return readLowestBatteryCellVoltage(serviceParameter);
            case BATTERY_TEMPERATURE:
                return readBatteryTemperature(serviceParameter);
            // Charge state, lowest cell voltage, provided Ah, battery code, cell debalance
            // threshold and time, and cell type pass the pack's software version to the ECU call;
            // the other values are read without it.
            case BATTERY_CHARGE_STATE:
                return readBatteryChargeState(serviceParameter);
            case LOAD_CYCLES:
                return readLoadCycles(serviceParameter);
            case PROV_AH_OVER_LIFETIME:
                return readProvAhOverLifetime(serviceParameter);
            case MAX_TEMP_LIFETIME:
                return readMaxTempLifetime(serviceParameter);
            case DURATION_THERMAL_PROTECTION:
                return readDurationThermalProtection(serviceParameter);
            case MIN_PACK_TEMPERATURE:
                return readMinPackTemperature(serviceParameter);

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
            case MAX_POSSIBLE_CURRENT_BATTERY:
                return readMaxPossibleCurrentBattery(serviceParameter);
            case BATTERY_CODE:
                return readBatteryCode(serviceParameter);
            case BATTERY_DEACTIVATION:
                return readBatteryDeactivationState(serviceParameter);
            case BATTERY_CELLDEBALANCE_THRESHOLDVOLTAGE:
                return readVoltageCellDebalanceMax(serviceParameter);
            case BATTERY_CELLDEBALANCE_TIME:
                return readBalanceDurationTotal(serviceParameter);
            case BATTERY_CELLTYPE:
                return readBatteryCellType(serviceParameter);
            // Any BmsServiceParameter without a case above, including constants added to the enum
            // later, ends here.
            default:
                throw new ServiceNotImplementedException(serviceParameter);
        }
    }

    /**
     * Maps the requested {@link Bms2ServiceParameter} to the corresponding method
     *
     * @param serviceParameter the requested parameter
     * @return map of the parameter to its {@link ComplexResponse}
     */
    private Map<ServiceParameter, ComplexResponse> mappingParameterToMethodBms2(ServiceParameter serviceParameter) {
        // read BMS2 data, same as BMS1
        switch ((Bms2ServiceParameter) serviceParameter) {
            // Cases match the BMS1 table one for one and call the same helpers; only the enum cast
            // differs, so a change to one table usually needs the same change in the other.
            case MANUFACTURING_DATE:
                return readManufacturingDate(serviceParameter);
            case BATTERY_VOLTAGE:
                return readBatteryVoltage(serviceParameter);
            case LOWEST_BATTERY_CELL_VOLTAGE:
                return readLowestBatteryCellVoltage(serviceParameter);
            case BATTERY_TEMPERATURE:
                return readBatteryTemperature(serviceParameter);
            case BATTERY_CHARGE_STATE:
                return readBatteryChargeState(serviceParameter);
            case LOAD_CYCLES:
                return readLoadCycles(serviceParameter);
            case PROV_AH_OVER_LIFETIME:
                return readProvAhOverLifetime(serviceParameter);
            case MAX_TEMP_LIFETIME:
                return readMaxTempLifetime(serviceParameter);
            case DURATION_THERMAL_PROTECTION:
                return readDurationThermalProtection(serviceParameter);
            case MIN_PACK_TEMPERATURE:
                return readMinPackTemperature(serviceParameter);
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
            case MAX_POSSIBLE_CURRENT_BATTERY:
                return readMaxPossibleCurrentBattery(serviceParameter);
            case BATTERY_CODE:
                return readBatteryCode(serviceParameter);
            case BATTERY_DEACTIVATION:
                return readBatteryDeactivationState(serviceParameter);
            case BATTERY_CELLDEBALANCE_THRESHOLDVOLTAGE:
                return readVoltageCellDebalanceMax(serviceParameter);
            case BATTERY_CELLDEBALANCE_TIME:
                return readBalanceDurationTotal(serviceParameter);
            case BATTERY_CELLTYPE:
                return readBatteryCellType(serviceParameter);
            // Any Bms2ServiceParameter without a case above ends here.
            default:
                throw new ServiceNotImplementedException(serviceParameter);
        }
    }

    /**
     * Each helper below wraps one call on ecu, cast to Bms, in an immutable singleton map keyed by
     * the requested parameter; a caller that wants to add entries must copy it.
     */
    private Map<ServiceParameter, ComplexResponse> readBatteryDeactivationState(ServiceParameter serviceParameter) {
        return Collections.singletonMap(serviceParameter, ((Bms) ecu).readBatteryDeactivationState());
    }

    private Map<ServiceParameter, ComplexResponse> readBatteryCode(ServiceParameter serviceParameter) {
        // refreshBmsVersion is called again on every read, so the version always reflects the
        // current identification; it is null when the version lookup failed, and that null is
        // passed on to the Bms call.
        return Collections.singletonMap(serviceParameter, ((Bms) ecu).readBatteryCode(refreshBmsVersion()));
    }

    private Map<ServiceParameter, ComplexResponse> readMaxPossibleCurrentBattery(ServiceParameter serviceParameter) {
        return Collections.singletonMap(serviceParameter, ((Bms) ecu).readMaxPossibleCurrentOfBattery());
    }

    private Map<ServiceParameter, ComplexResponse> readMinPackTemperature(ServiceParameter serviceParameter) {
        return Collections.singletonMap(serviceParameter, ((Bms) ecu).readMinPackTemperature());
    }

    private Map<ServiceParameter, ComplexResponse> readDurationThermalProtection(ServiceParameter serviceParameter) {
        return Collections.singletonMap(serviceParameter, ((Bms) ecu).readDurationInThermalProtection());
    }

    private Map<ServiceParameter, ComplexResponse> readMaxTempLifetime(ServiceParameter serviceParameter) {
        return Collections.singletonMap(serviceParameter, ((Bms) ecu).readMaxTemperature());
    }

    private Map<ServiceParameter, ComplexResponse> readProvAhOverLifetime(ServiceParameter serviceParameter) {
        // Version-dependent read, like the battery code.
        return Collections.singletonMap(serviceParameter, ((Bms) ecu).readProvidedChargeTotal(refreshBmsVersion()));
    }

    private Map<ServiceParameter, ComplexResponse> readBalanceDurationTotal(ServiceParameter serviceParameter) {
        return Collections.singletonMap(serviceParameter, ((Bms) ecu).readBalanceDurationTotal(refreshBmsVersion()));
    }

    private Map<ServiceParameter, ComplexResponse> readVoltageCellDebalanceMax(ServiceParameter serviceParameter) {
        return Collections.singletonMap(serviceParameter, ((Bms) ecu).readVoltageCellDebalanceMax(refreshBmsVersion()));
    }

    private Map<ServiceParameter, ComplexResponse> readBatteryCellType(ServiceParameter serviceParameter) {
        return Collections.singletonMap(serviceParameter, ((Bms) ecu).readCellType(refreshBmsVersion()));
    }

    private Map<ServiceParameter, ComplexResponse> readLoadCycles(ServiceParameter serviceParameter) {
        return Collections.singletonMap(serviceParameter, ((Bms) ecu).readLoadCycles());
    }

    private Map<ServiceParameter, ComplexResponse> readBatteryChargeState(ServiceParameter serviceParameter) {
        // Version-dependent read, fetching the version from the current pack's identification.
        return Collections.singletonMap(serviceParameter, ((Bms) ecu).readBatteryChargeState(refreshBmsVersion()));
    }

    private Map<ServiceParameter, ComplexResponse> readBatteryTemperature(ServiceParameter serviceParameter) {
        return Collections.singletonMap(serviceParameter, ((Bms) ecu).readBatteryTemperature());
    }

    private Map<ServiceParameter, ComplexResponse> readLowestBatteryCellVoltage(ServiceParameter serviceParameter) {
        // Lowest cell voltage is served by readMinBatteryVoltage and also needs the pack version.
        return Collections.singletonMap(serviceParameter, ((Bms) ecu).readMinBatteryVoltage(refreshBmsVersion()));
    }

    private Map<ServiceParameter, ComplexResponse> readBatteryVoltage(ServiceParameter serviceParameter) {
        return Collections.singletonMap(serviceParameter, ((Bms) ecu).readBatteryVoltage());
    }

    /**
     * Reduced table for non-VICTOR systems on BMS1; grouped parameters return more entries than
     * the one requested.
     */
    private Map<ServiceParameter, ComplexResponse> mappingParameterToMethodWithClassicPlus(ServiceParameter serviceParameter) {
        switch ((BmsServiceParameter) serviceParameter) {
            case MANUFACTURING_DATE:
                return readManufacturingDate(serviceParameter);
            // These three share one readBmsInformation request, so asking for BATTERY_VOLTAGE
            // returns a map of three entries, keyed by the BmsServiceParameter constants rather
            // than by the requested parameter object.
            case BATTERY_VOLTAGE:
            case BATTERY_TEMPERATURE:
            case BATTERY_CHARGE_STATE:
                return readClassicPlusBatteryInformation();
            // These four share one readBmsLifetimeInfo request and come back together as a
            // four-entry map.
            case LOAD_CYCLES:
            case PROV_AH_OVER_LIFETIME:
            case MAX_TEMP_LIFETIME:
            case DURATION_THERMAL_PROTECTION:
                return readClassicPlusBatteryLifetime();
            case PART_NUMBER:
                return readPartNumber(serviceParameter);
            case PRODUCT_CODE:
                return readProductCode(serviceParameter);
            case SERIAL_NUMBER:
                return readSerialNumber(serviceParameter);
            case HW_VERSION:
                return readHardwareVersion(serviceParameter);
            case SW_VERSION:
                return readSoftwareVersion(serviceParameter);
            case MAX_POSSIBLE_CURRENT_BATTERY:
                return readMaxPossibleCurrentBattery(serviceParameter);
            case BATTERY_DEACTIVATION:
                return readBatteryDeactivationState(serviceParameter);
            // Parameters of the full table missing here, such as lowest cell voltage, minimum pack
            // temperature, component type, battery code, cell type and the debalance values, throw
            // instead of being read.
            default:
                throw new ServiceNotImplementedException(serviceParameter);
        }
    }

    private Map<ServiceParameter, ComplexResponse> readClassicPlusBatteryInformation() {
        // One request yields a response holding several named fields, which are split into
        // per-parameter entries below.
        ComplexResponse expectedResponse = ((Bms) ecu).readBmsInformation();
        Map<ServiceParameter, ComplexResponse> returningMap = new HashMap<>();
        try {
            // Each value is rewrapped in a new ComplexResponse holding only that field's value, so
            // the caller sees one value per parameter instead of the whole group.
            returningMap.put(BmsServiceParameter.BATTERY_VOLTAGE, new ComplexResponse(expectedResponse.getParameterByName("Battery_voltage").getValue()));
            returningMap.put(BmsServiceParameter.BATTERY_TEMPERATURE, new ComplexResponse(expectedResponse.getParameterByName("Battery_temperature").getValue()));
            returningMap.put(BmsServiceParameter.BATTERY_CHARGE_STATE, new ComplexResponse(expectedResponse.getParameterByName("Battery_charge_state").getValue()));
        } catch (ComplexResponse.DataAccessException ex) {
            // If any field lookup fails, all three keys are set to the unsplit response; entries
            // already put are overwritten by the same keys, so the map never mixes split and
            // unsplit values.
            returningMap.put(BmsServiceParameter.BATTERY_VOLTAGE, expectedResponse);
            returningMap.put(BmsServiceParameter.BATTERY_TEMPERATURE, expectedResponse);
            returningMap.put(BmsServiceParameter.BATTERY_CHARGE_STATE, expectedResponse);
        }
        return returningMap;
    }

    private Map<ServiceParameter, ComplexResponse> readClassicPlusBatteryLifetime() {
        // Same grouping scheme as the battery information read, applied to four lifetime fields.
        ComplexResponse expectedResponse = ((Bms) ecu).readBmsLifetimeInfo();
        Map<ServiceParameter, ComplexResponse> returningMap = new HashMap<>();

        try {
            // Field names must match those in the lifetime response exactly; a mismatch raises
            // DataAccessException and drops to the fallback.
            returningMap.put(BmsServiceParameter.LOAD_CYCLES, new ComplexResponse(expectedResponse.getParameterByName("Load_cycles").getValue()));
            returningMap.put(BmsServiceParameter.PROV_AH_OVER_LIFETIME, new ComplexResponse(expectedResponse.getParameterByName("Provided_Ah_over_life_time").getValue()));
            returningMap.put(BmsServiceParameter.MAX_TEMP_LIFETIME, new ComplexResponse(expectedResponse.getParameterByName("Max_temperature_in_life_time").getValue()));
            returningMap.put(BmsServiceParameter.DURATION_THERMAL_PROTECTION, new ComplexResponse(expectedResponse.getParameterByName("Duration_in_thermal_protection").getValue()));
        } catch (ComplexResponse.DataAccessException ex) {
            // On failure all four parameters get the whole lifetime response, keeping the map at
            // four entries in both outcomes.
            returningMap.put(BmsServiceParameter.LOAD_CYCLES, expectedResponse);
            returningMap.put(BmsServiceParameter.PROV_AH_OVER_LIFETIME, expectedResponse);
            returningMap.put(BmsServiceParameter.MAX_TEMP_LIFETIME, expectedResponse);
            returningMap.put(BmsServiceParameter.DURATION_THERMAL_PROTECTION, expectedResponse);
        }
        return returningMap;
    }

    /**
     * Gets the pack version from ecuIdentification, so it must run after the fields are set for
     * the current pack.
     */
    private Version refreshBmsVersion() {
        Version bmsVersion = null;
        try {
            // Throws DataAccessException when the stored software version response holds no usable
            // version.
            bmsVersion = ecuIdentification.getSwVersionResponse().getVersion();
        } catch (ComplexResponse.DataAccessException e) {
            // The failure is only logged, not rethrown, so the read that needs the version still
            // goes ahead.
            log.warn("Problem retrieving data from the BMS response {}", e);
        }
        // Null when the lookup failed; callers pass it on without checking.
        return bmsVersion;
    }
}
