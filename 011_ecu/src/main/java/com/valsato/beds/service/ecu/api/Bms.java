package com.valsato.beds.service.ecu.api;

import com.valsato.beds.service.ecu.impl.bms.BmsClassicPlus;
import com.valsato.beds.service.ecu.impl.bms.BmsVictor;
import com.valsato.beds.service.rightsmanager.api.UserLevel;
import com.valsato.dart2.framework.util.Version;
import com.valsato.ebike.common.configuration.ComplexResponse;

/**
 * Interface for BMS.
 */
public interface Bms extends Ecu {

    /**
     * Chapter name for LoadCycles data.
     */
    String LOAD_CYCLES = "Load_cycles";

    /**
     * Value name of provided ampere hour identifier.
     */
    String PROVIDED_AH = "Provided_Ah_over_life_time";

    /**
     * Value name of maximum temperature in life time identifier.
     */
    String MAX_TEMPERATURE = "Max_temperature_in_life_time";

    /**
     * Value name of duration in thermal protection.
     */
    String DURATION_IN_THERMAL_PROTECTION = "Duration_in_thermal_protection";

    /**
     * BMS parameter.
     */
    String BATTERY_VOLTAGE = "Battery_voltage";

    /**
     * BMS parameter.
     */
    String BATTERY_TEMPERATURE = "Battery_temperature";

    /**
     * BMS parameter.
     */
    String BATTERY_CHARGE_STATE = "Battery_charge_state";

    /**
     * BMS parameter.
     */
    String BATTERY_CAPACITY_STATE = "Battery_capacity_state";

    /**
     * Getter for attribute controlling BMS Victor behavior
     *
     * @return unique BmsVictor instance
     */
    BmsVictor getBmsVictor();

    /**
     * Getter for attribute controlling BMS ClassicPlus behavior
     *
     * @return unique BmsClassicPlus instance
     */
    BmsClassicPlus getBmsClassicPlus();

    /**
     * Reads the component type information from the flashable boot loader.
     *
     * @return component type.
     */
    ComplexResponse readComponentTypeFbl();

    /**
     * Reads the hardware version from the flashable boot loader.
     *
     * @return hardware version.
     */
    ComplexResponse readHardwareVersionFbl();

    /**
     * Reads the hardware variant from the flashable boot loader.
     *
     * @return hardware variant.
     */
    ComplexResponse readHardwareVariantFbl();

    /**
     * Reads the software version from the flashable boot loader.
     *
     * @return software version.
     */
    ComplexResponse readSoftwareVersionFbl();

    /**
     * Reads the software variant from the flashable boot loader.
     *
     * @return software variant.
     */
    ComplexResponse readSoftwareVariantFbl();

    /**
     * Reads the serial number with defined version.
     *
     * @param serialNumberVersion message version of serial number
     * @return serial number.
     */
    ComplexResponse readSerialNumber(Version serialNumberVersion);

    /**
     * Reads the current serial number of battery (no reformatting).
     *
     * @return serial number of battery.
     */
    ComplexResponse readSerialNumberUnformatted();

    /**
     * Reads the nominal capacity of the battery.
     *
     * @return nominal capacity.
     */
    ComplexResponse readNominalCapacity();

    /**
     * Reads the nominal energy of the battery.
     *
     * @return nominal energy.
     */
    ComplexResponse readNominalEnergy();

    /**
     * Reads the battery charge state from BMS.
     *
     * @param version message version
     * @return battery charge state.
     */
    ComplexResponse readBatteryChargeState(Version version);

    /**
     * Reads the immediate battery voltage.
     *
     * @return immediate battery voltage.
     */
    ComplexResponse readBatteryVoltage();

    /**
     * Reads the remaining battery capacity.
     *
     * @return remaining battery capacity.
     */
    ComplexResponse readRemainingCapacity();

    /**
     * Reads the internal battery resistance.
     *
     * @return internal battery resistance.
     */
    ComplexResponse readInternalResistance();

    /**
     * Reads system information of BMS.
     *
     * @return system information.
     */
    ComplexResponse readBmsInformation();

    /**
     * Reads the lifetime information of BMS.
     *
     * @return lifetime information of battery.
     */
    ComplexResponse readBmsLifetimeInfo();

    /**
     * Reads the date of measurement.
     *
     * @return date of measurement.
     */
    ComplexResponse readDateOfMeasurement();

    /**
     * Reads the minimum pack temperature.
     *
     * @return minimum pack temperature.
     */
    ComplexResponse readMinPackTemperature();

    /**
     * Reads the maximum possible current of the battery.
     *
     * @return maximum possible current of battery.
     */
    ComplexResponse readMaxPossibleCurrentOfBattery();

    /**
     * Reads the battery temperature.
     *
     * @return battery temperature.
     */
    ComplexResponse readBatteryTemperature();

    /**
     * Reads the maximum temperature that was measured over the whole life time of the battery.
     *
     * @return maximum temperature of the battery.
     */
    ComplexResponse readMaxTemperature();

    /**
     * Reads the duration of the battery being in thermal protection mode.
     *
     * @return duration in thermal protection mode.
     */
    ComplexResponse readDurationInThermalProtection();

    /**
     * Reads the battery code.
     *
     * @param version message version
     * @return battery code.
     */
    ComplexResponse readBatteryCode(Version version);

    /**
     * Reads the total charge of the battery.
     *
     * @param version message version
     * @return total charge of battery.
     */
    ComplexResponse readProvidedChargeTotal(Version version);

    /**
     * Reads the total balance duration of the battery.
     *
     * @param version message version
     * @return total balance duration of battery.
     */
    ComplexResponse readBalanceDurationTotal(Version version);

    /**
     * Reads the max debalance voltage of battery.
     *
     * @param version message version
     * @return max debalance voltage of battery.
     */
    ComplexResponse readVoltageCellDebalanceMax(Version version);

    /**
     * Reads the deactivation state.
     *
     * @return deactivation state.
     */
    ComplexResponse readBatteryDeactivationState();

    /**
     * Deactivates the battery of the bike.
     *
     * @return result of operation.
     */
    ComplexResponse deactivateBattery();

    /**
     * Reads the battery cell type (li-ion, li-phos, etc.).
     *
     * @param version message version
     * @return battery cell type.
     */
    ComplexResponse readCellType(Version version);

    /**
     * Reads the cell end of discharge voltage.
     *
     * @return cell end of discharge voltage.
     */
    ComplexResponse readEndOfDischargeVoltage();

    /**
     * Reads the minimum battery voltage.
     *
     * @param version message version
     * @return minimum battery voltage.
     */
    ComplexResponse readMinBatteryVoltage(Version version);

    /**
     * write serial number to BCT.
     *
     * @param serialNumber serial number to write
     * @return result of operation.
     */
    ComplexResponse writeBctSerialNumber(String serialNumber);

    /**
     * write Software version to BCT.
     *
     * @param softwareVersion software version to write
     * @return result of operation.
     */
    ComplexResponse writeBctSwVersion(String softwareVersion);

    /**
     * write actual Date time value to BCT.
     *
     * @return result of operation.
     */
    ComplexResponse writeBctCurrentDate();

    /**
     * Starts the procedure of showing identity of the current battery on LEDs.
     *
     * @return result of operation.
     */
    ComplexResponse startShowCurrentIdentityOnLEDs();

    /**
     * Stops the procedure of showing identity of the current battery on LEDs.
     *
     * @return result of operation.
     */
    ComplexResponse stopShowCurrentIdentityOnLEDs();

    /**
     * Reads the load cycles.
     *
     * @return load cycles.
     */
    ComplexResponse readLoadCycles();

    /**
     * Trigger battery to behavior mode with charger start
     *
     * @return result of operation.
     */
    ComplexResponse controlBatteryBehaviorWithChargerStart();

    /**
     * Reads the amount of statistic component code blocks that could be requested
     *
     * @return amount of statistic blocks
     */
    ComplexResponse readStatisticComponentCodeBlockCount();

    /**
     * Reads the required signature and Victor statistic information from given block
     *
     * @param statBlockIndex from which component code blocks should be requested
     * @return signature and statistic information
     */
    ComplexResponse readStatisticComponentCodeBlocks(int statBlockIndex);

    /**
     * Executing all services for extended session and security access
     *
     * @param userLevel service technician or development
     * @return result of operation.
     */
    ComplexResponse executeExtendedSessionAndSecurityAccess(UserLevel userLevel);

    /**
     * FBL services FBL Id and SW procedure
     *
     * @return routine
     */
    ComplexResponse startFblIdentificationSession();

}
