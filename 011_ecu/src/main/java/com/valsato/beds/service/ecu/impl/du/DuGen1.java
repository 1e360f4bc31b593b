/*
 * Exposes a drive-unit ECU's diagnostic reads and writes, each bound to a fixed diagnostic service
 * name and parameter name. Most methods delegate to helpers inherited from AbstractEcu (single,
 * multiple, date and version reads and writes, raw service execution). Some methods then convert
 * the raw value: hex text to ASCII or to a decimal integer, or hundredths to a decimal gear ratio.
 * These conversions run only on a positive response; any other response is returned exactly as
 * received. Failures while pulling a parameter out of a response are logged and reported as
 * PARAMETER_OUT_OF_RANGE.
 */
package com.valsato.beds.service.ecu.impl.du;

import com.valsato.beds.service.ecu.impl.AbstractEcu;
import com.valsato.bosch.utils.ConverterUtil;
import com.valsato.diagserver.bosch.api.BoschServerAPI;
import com.valsato.diagserver.bosch.impl.ComCtrl;
import com.valsato.ebike.common.configuration.ComplexResponse;
import com.valsato.ebike.common.configuration.Constants;
import com.valsato.ebike.common.configuration.NegativeResponse;
import com.valsato.ebike.common.configuration.Parameter;
import com.valsato.ebike.common.util.ConverterUtils;
import com.valsato.ebike.common.util.SerialNumberHelper;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DuGen1 extends AbstractEcu {
    /*** LOG *****************************************************************************************************/
    private static final Logger LOGGER = LoggerFactory.getLogger(DuGen1.class);

    /*** CONSTANTS ***********************************************************************************************/
    // services
    private static final String SERVICE_BIKE_CONFIGURATION_READ = "Bike_configuration_Read";

    /*** CONSTRUCTORS ********************************************************************************************/
    DuGen1(BoschServerAPI boschServer, String ecuName, ComCtrl.PROTOCOL protocol, short txId, short rxId, short functionalTxId) {
        // Package-private, so instances are created from inside this package; the ids and protocol
        // are held by the base class for all later service calls.
        super(boschServer, ecuName, protocol, txId, rxId, functionalTxId);
    }

    /*** METHODS *************************************************************************************************/
    /* Required Basics
     * _______________
     */
    public ComplexResponse readHardwareVersion() {
        // Uses the base class's classic version read with this unit's hardware-version service and
        // parameter name.
        return readVersionClassic("DU_HW_Version_Read","HW_Version");
    }

    @Override
    public ComplexResponse readSoftwareVersion() {
        return readVersionClassic("DU_SW_Version_Read","SW_Version");
    }

    public ComplexResponse readSerialNumberFormatted() {
        // The raw serial is reformatted through SerialNumberHelper only when the read succeeded; a
        // negative read passes through untouched.
        ComplexResponse response = readSerialNumberClassic();
        if (response.isPositive()) {
            try {
                return new ComplexResponse(SerialNumberHelper.getSerialnumberDuClassic(response.getString()));
            } catch (ComplexResponse.DataAccessException ex) {
                // getString failed on a positive response, so the value cannot be formatted; the
                // caller gets PARAMETER_OUT_OF_RANGE instead of an exception.
                LOGGER.error("Error getting response parameter value from {}",response,ex);
                return new ComplexResponse(NegativeResponse.PARAMETER_OUT_OF_RANGE);
            }
        }
        return response;
    }

    /* Front End
     * _________
     */
    public ComplexResponse readPartNumber() {
        ComplexResponse response = readSingleParameter("DU_Part_Number_Read","ASCII_PartNumber");
        if (response.isPositive()) {
            // The part number arrives as hex-encoded ASCII; the string form is trimmed before it
            // is decoded.
            return new ComplexResponse(ConverterUtil.hexToASCII(response.toString().trim()));
        }
        return response;
    }

    public ComplexResponse readEndOfLineConfiguration() {
        return readSingleParameter("DU_EOL_Configuration_Read","GlockenkernTyp");
    }

    public ComplexResponse readMaxSpeedForAssistance() {
        return readSingleParameter("DU_Configuration_Read","Max_speed_for_assistance");
    }

    public ComplexResponse readMinGearRatio() {
        ComplexResponse response = readSingleParameter(SERVICE_BIKE_CONFIGURATION_READ, "Lowest_wheel_ratio");
        if (response.isPositive()) {
            // The ECU stores the ratio in hundredths, e.g. raw "250" becomes 250 / 100 = 2.5 and
            // is returned as "2.5"; a non-numeric value throws NumberFormatException to the
            // caller.
            return new ComplexResponse(String.valueOf((Float.parseFloat(response.toString()) / 100)));
        }
        return response;
    }

    public ComplexResponse readMaxGearRatio() {
        ComplexResponse response = readSingleParameter(SERVICE_BIKE_CONFIGURATION_READ, "Highest_wheel_ratio");
        if (response.isPositive()) {
            // Same hundredths scaling as readMinGearRatio, applied to the highest ratio.
            return new ComplexResponse(String.valueOf((Float.parseFloat(response.toString()) / 100)));
        }
        return response;
    }

    public ComplexResponse readWheelSize() {
        return readSingleParameter(SERVICE_BIKE_CONFIGURATION_READ,"Wheelsize_circumference");
    }

    public ComplexResponse readWheelSizeAndGearRatio() {
        // One service call yields all three values, so the result is consistent across them
        // instead of coming from three separate reads.
        ComplexResponse response = executeDiagService(SERVICE_BIKE_CONFIGURATION_READ);
        if (response.isPositive()) {
            try {
                List<Parameter> parameter = new ArrayList<>();
                parameter.add(new Parameter("Wheelsize_circumference",response.getParameterByName("Wheelsize_circumference").getValue()));
                // Both ratios are scaled from hundredths exactly as in the single reads; the wheel
                // size is passed on unscaled.
                parameter.add(new Parameter("Highest_wheel_ratio",String.valueOf(Float.parseFloat(response.getParameterByName("Highest_wheel_ratio").getValue())/100)));
                parameter.add(new Parameter("Lowest_wheel_ratio",String.valueOf(Float.parseFloat(response.getParameterByName("Lowest_wheel_ratio").getValue())/100)));
                return new ComplexResponse(parameter);
            } catch (ComplexResponse.DataAccessException ex) {
                // Any lookup failure for one of the three parameters discards the whole result
                // rather than returning a partial list.
                LOGGER.error("Error getting response parameter value from {}",response,ex);
                return new ComplexResponse(NegativeResponse.PARAMETER_OUT_OF_RANGE);
            }
        }
        return response;
    }

    public ComplexResponse writeWheelSizeAndGearRatio(String wheelSize, String maxGearRatio,String minGearRatio) {
        // Rejects bad input before anything is sent: wheel size must be an integer and both ratios
        // must parse as doubles, otherwise UNSPECIFIED.
        if (!ConverterUtils.isInteger(wheelSize) || !ConverterUtils.isDouble(maxGearRatio) || !ConverterUtils.isDouble(minGearRatio)) {
            return new ComplexResponse(NegativeResponse.UNSPECIFIED);
        }
        // Inverse of the read scaling: e.g. "1.876" gives 187.6, rounded to 188 and sent as "188",
        // so precision beyond two decimals is lost.
        String maxGR = Integer.toString(Math.round(Float.parseFloat(maxGearRatio)*100));
        String minGR = Integer.toString(Math.round(Float.parseFloat(minGearRatio)*100));
        // Names and values are matched by position, so both arrays must keep the same order.
        return writeMultipleParameter("Bike_configuration_Write",
                new String[]{"Wheelsize_circumference","Highest_wheel_ratio","Lowest_wheel_ratio"},
                new String[]{wheelSize,maxGR,minGR});
    }

    public ComplexResponse readApplicationId() {
        // Same hex-to-ASCII decoding as readPartNumber, but from the customer part-number service.
        ComplexResponse response = readSingleParameter("DU_Part_Number_Customer_Read","ASCII_PartNumber");
        if (response.isPositive()) {
            return new ComplexResponse(ConverterUtil.hexToASCII(response.toString()));
        }
        return response;
    }

    public ComplexResponse readBikeId() {
        ComplexResponse response = readSingleParameter("Bike_ID_Number_Read","Bike_Number");
        if (response.isPositive()) {
            // Only surrounding whitespace is stripped from the bike number before returning it.
            return new ComplexResponse(response.toString().trim());
        }
        return response;
    }

    public ComplexResponse writeBikeId(String value) {
        return writeSingleParameter("Bike_ID_Number_Write","Bike_Number",value);
    }

    public ComplexResponse readManufacturingDate() {
        // The date is assembled by the base class from the separate year, month and day parameters
        // of the drive unit's own manufacturing record.
        return readDate("DU_Date_Manufacture_Read","Year_of_manufacture","Month_of_manufacture","Day_of_manufacture");
    }

    public ComplexResponse readBikeManufacturingDate() {
        return readDate("Bike_Date_Manufacture_Read","Year_of_manufacture","Month_of_manufacture","Day_of_manufacture");
    }

    public ComplexResponse writeBikeManufacturingDate(String value) {
        // The value string is split into the three date parameters by the base class's writeDate.
        return writeDate("Bike_Date_Manufacture_Write","Year_of_manufacture","Month_of_manufacture","Day_of_manufacture",value);
    }

    public ComplexResponse readBikeManufactureLocation() {
        ComplexResponse response = readSingleParameter("Bike_manufacture_localisation_Read","Manufacture_localisation");
        if (response.isPositive()) {
            // The location comes back as hex text and is returned as its integer value in decimal
            // text.
            return new ComplexResponse(String.valueOf(ConverterUtil.hexToInt(response.toString().trim())));
        }
        return response;
    }

    public ComplexResponse writeBikeManufactureLocation(String value) {
        // Mirrors the read: the caller's decimal value is converted to hex text before it is
        // written.
        return writeSingleParameter("Bike_manufacture_localisation_Write","Manufacture_localisation",ConverterUtil.intToHex(value));
    }

    public ComplexResponse readWalkAssistEnable() {
        return readSingleParameter("DU_WalkAssist_Read","WalkAssistState");
    }

    public ComplexResponse writeWalkAssistEnable(String value) {
        return writeSingleParameter("DU_WalkAssist_Write","WalkAssistState",value);
    }

    public ComplexResponse readDuLifeTimeInfo() {
        ComplexResponse response = executeDiagService("DU_Life_Time_Info_Read");
        if (response.isPositive()) {
            try {
                List<Parameter> parameter = new ArrayList<>();
                // Both operating-time counters are hex text in the response and are returned as
                // decimal strings.
                parameter.add(new Parameter("Total_active_operating_time_with_assistance",String.valueOf(ConverterUtil.hexToInt(response.getParameterByName("Total_active_operating_time_with_assistance").getValue()))));
                parameter.add(new Parameter("Total_passive_operating_time_without_assistance",String.valueOf(ConverterUtil.hexToInt(response.getParameterByName("Total_passive_operating_time_without_assistance").getValue()))));
                return new ComplexResponse(parameter);
            } catch (ComplexResponse.DataAccessException ex) {
                LOGGER.error("Error getting response parameter value from {}",response,ex);
                return new ComplexResponse(NegativeResponse.PARAMETER_OUT_OF_RANGE);
            }
        }
        return response;
    }

    public ComplexResponse readDuConfiguration() {
        // Reads four parameters of the same service that readMaxSpeedForAssistance uses, in a
        // single call.
        return readMultipleParameter("DU_Configuration_Read","Max_speed_for_assistance",
                "Max_allowed_motor_power","Motor_gear_ratio","Start_of_sleep_mode");
    }

    public ComplexResponse readLightSwitchingMode() {
        return readSingleParameter("OEM_DU_configuration_Read","Lightmode");
    }

    public ComplexResponse writeLightSwitchingMode(String mode) {
        return writeSingleParameter("OEM_DU_configuration_Write","Lightmode",mode);
    }

    /* Generic Bikes
     * _____________
     */
    public Constants.EcuMode readEcuState() {
        // Delegates to the base class's classic state read, which returns a mode value rather than
        // a ComplexResponse.
        return readEcuStateClassic();
    }

    public ComplexResponse executeSecurityAccess(Constants.AccessLevel level) {
        // Forwards the requested access level to the base class's ClassicPlus security-access
        // procedure.
        return executeSecurityAccessClassicPlus(level);
    }
}
