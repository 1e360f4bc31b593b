package com.valsato.beds.service.ecu.impl.hmi;

import com.valsato.beds.service.ecu.api.Hmi;
import com.valsato.beds.service.ecu.impl.AbstractEcu;
import com.valsato.diagserver.bosch.api.BoschServerAPI;
import com.valsato.diagserver.bosch.impl.ComCtrl;
import com.valsato.ebike.common.configuration.ComplexResponse;
import com.valsato.ebike.common.configuration.NegativeResponse;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shared services for BUI HMI ECUs. Most methods are package-private and are exposed through the
 * subclasses.
 */
abstract class AbstractBui extends AbstractEcu {
    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractBui.class);

    AbstractBui(final BoschServerAPI boschServer, final String name, final ComCtrl.PROTOCOL protocol, final short txCanId, final short rxCanId, final short txFunctional) {
        super(boschServer, name, protocol, txCanId, rxCanId, txFunctional);
    }

    /**
     * Reads BMS FBL ping counter.
     *
     * @return last ping counter
     */
    ComplexResponse readBmsFblPingCounter() {
        return readSingleParameter("BMS_FBL_PingCounter_Read", "BMS_FBL_PingCount");
    }

    /**
     * Writes BMS FBL ping counter.
     *
     * @param value new ping counter
     * @return the response
     */
    ComplexResponse writeBmsFblPingCounter(final String value) {
        return writeSingleParameter("BMS_FBL_PingCounter_Write", "BMS_FBL_PingCount", value);
    }

    /**
     * Read charging state from HMI
     *
     * @return the actual charging state
     */
    Hmi.SystemChargingState readSystemChargeState() {
        final ComplexResponse response = readSingleParameter("HMI_SystemChargeState_Read", "SystemChargeState");

        // A negative response is reported as its own state and is never mapped to NOT_CHARGING.
        if (response.isNegative()) {
            return Hmi.SystemChargingState.NEGATIVE_RESPONSE;
        }

        // Only a case-insensitive match of the CHARGING ODX text yields CHARGING. Any other
        // positive text, even an unexpected one, becomes NOT_CHARGING.
        if (StringUtils.equalsIgnoreCase(response.toString(), Hmi.SystemChargingState.CHARGING.getOdxText())) {
            return Hmi.SystemChargingState.CHARGING;
        }

        return Hmi.SystemChargingState.NOT_CHARGING;
    }

    /**
     * Read Onboard State from HMI
     *
     * @return the actual Onboard State
     */
    Hmi.OnboardState readOnboardCondition() {
        final ComplexResponse response = readSingleParameter("HMI_OnboardCondition_Read", "OnbardCondition");

        // A timeout is kept apart from other negative responses. If the negative code cannot be
        // read, this is logged and the result falls back to NEGATIVE_RESPONSE.
        if (response.isNegative()) {
            try {
                if (response.getNegativeResponse() == NegativeResponse.TIMEOUT) {
                    return Hmi.OnboardState.TIMEOUT;
                }
            } catch (ComplexResponse.DataAccessException ex) {
                LOGGER.error("Response on service onboard state is negative, but does not contain a negative response!", ex);
            }

            return Hmi.OnboardState.NEGATIVE_RESPONSE;
        }

        // As with charging state, any positive text other than the ONBOARD ODX text maps to
        // OFFBOARD.
        if (StringUtils.equalsIgnoreCase(response.toString(), Hmi.OnboardState.ONBOARD.getOdxText())) {
            return Hmi.OnboardState.ONBOARD;
        }

        return Hmi.OnboardState.OFFBOARD;
    }

    /**
     * Read Trip Distance
     *
     * @return trip distance
     */
    ComplexResponse readTripDistance() {
        final ComplexResponse response = readSingleParameter("TripDistance_Read", "distance");
        if (response.isPositive()) {
            // Parsing with Locale.ENGLISH fixes '.' as the decimal separator whatever the JVM
            // default locale is. Parsing stops at the first character it cannot read, and integral
            // values come back as Long. So "12.5 km" gives "12.5" and "12.0" gives "12".
            DecimalFormat nf = (DecimalFormat) NumberFormat.getInstance(Locale.ENGLISH);
            Number parsedParam;
            try {
                parsedParam = nf.parse(response.getString());
            } catch (ParseException | ComplexResponse.DataAccessException e) {
                LOGGER.error("Error customizing HMI trip distance", e);
                // Both a parse failure and an unreadable value are reported as UNSPECIFIED.
                return new ComplexResponse(NegativeResponse.UNSPECIFIED);
            }
            return new ComplexResponse(parsedParam.toString());
        }
        return response;
    }

    /**
     * Read component type
     *
     * @return the component type information
     */
    ComplexResponse readComponentType() {
        return readSingleParameter("ComponentType_Read", "ComponentType");
    }

    /**
     * Read hardware version
     *
     * @return the hardware version
     */
    ComplexResponse readHardwareVersion() {
        return readVersionVictor("HW_Version_Read");
    }

    /**
     * Read hardware variant
     *
     * @return the hardware variant
     */
    ComplexResponse readHardwareVariant() {
        return readSingleParameter("HW_Variant_Read", "HW_Variant");
    }

    /**
     * Read software version
     *
     * @return the software version
     */
    @Override
    public ComplexResponse readSoftwareVersion() {
        return readVersionVictor("SW_Version_Read");
    }

    /**
     * Read software variant
     *
     * @return the software variant
     */
    ComplexResponse readSoftwareVariant() {
        return readSingleParameter("SW_Variant_Read", "SW_Variant");
    }

    /**
     * Read serial number.
     *
     * @return ComplexResponse containing the serial number (if successful)
     */
    ComplexResponse readSerialNumber() {
        // Serial number and part number are trimmed of padding. How negative responses are handled
        // depends on trimStringResponse.
        return trimStringResponse(readSingleParameter("Serial_Number_Read_1", "SerialNumber"));
    }

    /**
     * Read product code
     *
     * @return Complex response containing product code
     */
    ComplexResponse readProductCode() {
        return readSingleParameter("BUI_BoschProductCode_Read", "BUI_Bosch_Product_Code");
    }

    /**
     * Read part number
     *
     * @return Complex response containing part number
     */
    ComplexResponse readPartNumber() {
        return trimStringResponse(readSingleParameter("HmiPartNumber_Read", "HmiPartNumber"));
    }

    /**
     * Retrieves the manufacture date of the HMI.
     *
     * @return ComplexResponse containing the manufacture date of the HMI
     */
    ComplexResponse readManufacturingDate() {
        return readDate("Manufacture_Date_Read", "Year", "Month", "Day");
    }

    /**
     * Stops the functional tester present task, if running, and disables it.
     */
    void stopAndSuspendFunctionalTesterPresentTask() {
        // The task stays disabled until resumeFunctionalTesterPresentTask is called, so these two
        // calls must be paired.
        comCtrl.disableTesterPresentTaskAndStopTaskIfRunning();
    }

    /**
     * Re-enables the functional tester present task.
     */
    void resumeFunctionalTesterPresentTask() {
        comCtrl.enableTesterPresentTask();
    }
}
