/*
 * Exposes the battery controller's readable values by pairing each one with a diagnostic service
 * name and a parameter name, then passing them to inherited read helpers. Several readings share
 * one service, and the combined methods fetch all of that service's parameters in a single
 * request. A few methods post-process a positive reply (serial-number formatting, hex-to-text part
 * number, energy derived from capacity) and pass negative replies through unchanged. Security
 * access, which the inherited session sharing needs, uses the classic-plus procedure.
 */
package com.valsato.beds.service.ecu.impl.bms;

import com.valsato.bosch.utils.ConverterUtil;
import com.valsato.diagserver.bosch.api.BoschServerAPI;
import com.valsato.ebike.common.configuration.ComplexResponse;
import com.valsato.ebike.common.configuration.Constants;
import com.valsato.ebike.common.configuration.NegativeResponse;
import com.valsato.ebike.common.util.SerialNumberHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BmsClassicPlus extends AbstractBms {
    private static final Logger LOGGER = LoggerFactory.getLogger(BmsClassicPlus.class);

    private static final String SERVICE_BMS_INFORMATION_READ = "BMS_Information_Read";
    private static final String SERVICE_BMS_LIFE_TIME_INFO_READ = "BMS_life_time_info_Read";
    
    BmsClassicPlus(final BoschServerAPI boschServer) {
        // Passes the transmit, receive and functional CAN identifiers in that order; the
        // superclass fixes the protocol to CAN.
        super(boschServer, "BMS", (short) 0x3C, (short) 0x3F, (short) 0x39);
    }

    public ComplexResponse readHardwareVersion() {
        return readVersionClassic("BMS_HW_Version_Read", "HW_Version");
    }

    @Override
    public ComplexResponse readSoftwareVersion() {
        return readVersionClassic("BMS_SW_Version_Read", "SW_Version");
    }

    public ComplexResponse readSerialNumberUnformatted() {
        return readSerialNumberClassic();
    }

    public ComplexResponse readSerialNumberFormatted() {
        ComplexResponse response = readSerialNumberUnformatted();
        if (response.isPositive()) {
            try {
                return new ComplexResponse(SerialNumberHelper.getSerialnumberBaPaClassic(response.getString()));
            } catch (final ComplexResponse.DataAccessException ex) {
                LOGGER.error("Error getting response parameter value from {}", response, ex);
                return new ComplexResponse(NegativeResponse.PARAMETER_OUT_OF_RANGE);
            }
        } else return response;
    }

    public ComplexResponse readPartNumber() {
        ComplexResponse response = readSingleParameter("BMS_Part_Number_Read", "ASCII_PartNumber");
        // Only a positive reply is converted, and its decoded text is trimmed; a negative reply is
        // returned below as it is.
        if (response.isPositive()) {
    	    /**
    	     * Part number access over __boschServerAPI seems to provide hex string instead
    	     * of ascii.
    	     */
            return new ComplexResponse(ConverterUtil.hexToASCII(response.toString()).trim());
        }
        
        return response;
    }

    public Constants.EcuMode readEcuState() {
        return readEcuStateClassic();
    }

    @Override
    public ComplexResponse executeSecurityAccess(final Constants.AccessLevel level) {
        // Reached from the superclass after the extended session opens, with the access level
        // mapped from the user level.
        return executeSecurityAccessClassicPlus(level);
    }

    public ComplexResponse readBatteryVoltage() {
        return readSingleParameter(SERVICE_BMS_INFORMATION_READ, "Battery_voltage");
    }

    public ComplexResponse readBatteryTemperature() {
        return readSingleParameter(SERVICE_BMS_INFORMATION_READ, "Battery_temperature");
    }

    public ComplexResponse readBatteryChargeState() {
        return readSingleParameter(SERVICE_BMS_INFORMATION_READ, "Battery_charge_state");
    }

    public ComplexResponse readNominalCapacity() {
        return readSingleParameter(SERVICE_BMS_INFORMATION_READ, "Battery_capacity_state");
    }

    public ComplexResponse readNominalEnergy() {
        ComplexResponse response = readNominalCapacity();
        if (response.isPositive()) {
            // The capacity is parsed as a decimal integer and multiplied by 36, so a capacity of
            // 10 gives "360". Text that isn't a plain integer makes Integer.parseInt throw
            // NumberFormatException to the caller.
            final int result = Integer.parseInt(response.toString()) * 36;
            return new ComplexResponse(String.format("%d", result));
        } else return response;
    }

    public ComplexResponse readBmsInformation() {
        // Reads the same four parameters as the single getters above, but in one request to the
        // information service.
        return readMultipleParameter(SERVICE_BMS_INFORMATION_READ, "Battery_voltage", "Battery_temperature",
                "Battery_charge_state", "Battery_capacity_state");
    }

    public ComplexResponse readLoadCycles() {
        return readSingleParameter(SERVICE_BMS_LIFE_TIME_INFO_READ, "Load_cycles");
    }

    public ComplexResponse readProvidedChargeTotal() {
        return readSingleParameter(SERVICE_BMS_LIFE_TIME_INFO_READ, "Provided_Ah_over_life_time");
    }

    public ComplexResponse readMaxTemperature() {
        return readSingleParameter(SERVICE_BMS_LIFE_TIME_INFO_READ, "Max_temperature_in_life_time");
    }

    public ComplexResponse readDurationInThermalProtection() {
        return readSingleParameter(SERVICE_BMS_LIFE_TIME_INFO_READ, "Duration_in_thermal_protection");
    }

    public ComplexResponse readBmsLifetimeInfo() {
        // The lifetime counterpart of readBmsInformation: it fetches all four lifetime parameters
        // together.
        return readMultipleParameter(SERVICE_BMS_LIFE_TIME_INFO_READ, "Load_cycles", "Provided_Ah_over_life_time",
                "Max_temperature_in_life_time", "Duration_in_thermal_protection");
    }

    public ComplexResponse readRemainingCapacity() {
        // Uses the same parameter name as readNominalCapacity, but asks the battery-state service
        // instead of the information service.
        return readSingleParameter("BMS_Information_Battery_state_Read", "Battery_capacity_state");
    }

    public ComplexResponse readInternalResistance() {
        return readSingleParameter("BMS_EOL_configuration_Read", "_1_Internal_Resistance");
    }

    public ComplexResponse readManufacturingDate() {
        // Year, month and day come from three parameters of one service, and the inherited
        // readDate helper combines them.
        return readDate("BMS_Date_Manufacture_Read", "Year_of_manufacture", "Month_of_manufacture", "Day_of_manufacture");
    }
    
}
