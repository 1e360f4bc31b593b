package com.valsato.beds.service.ecu.api;

import com.valsato.beds.service.ecu.impl.du.AssistanceMode;
import com.valsato.beds.service.ecu.impl.du.DuGen1;
import com.valsato.beds.service.ecu.impl.du.DuGen2;
import com.valsato.dart2.framework.util.Version;
import com.valsato.ebike.common.configuration.ComplexResponse;
import com.valsato.ebike.common.configuration.ComponentType;

import java.util.Map;

/**
 * Interface for DU.
 */
@SuppressWarnings("PMD.ExcessivePublicCount")
public interface Du extends Ecu {
    /**
     * Light switching values for the Victor variant, whose instance getDuVictor returns as DuGen2.
     * There are three modes, and none of these strings equals a Classic value.
     */
    String LIGHTSWITCHING_VICTOR_SWITCHABLE = "Bike light switchable";
    String LIGHTSWITCHING_VICTOR_PERMANENTLY_ON = "Bike light permanently on";
    String LIGHTSWITCHING_VICTOR_DISABLED = "Bike light disabled";
    /**
     * The Classic variant has only two light switching values, and they are worded differently
     * from the Victor ones. Pick the constant by the variant being handled.
     */
    String LIGHTSWITCHING_CLASSIC_LIGHT_OVER_DU = "Light over DU";
    String LIGHTSWITCHING_CLASSIC_NO_LIGHT_OVER_DU = "No light switching over DU";
    /**
     * Victor light output supply voltage names. Only the 6 V and 12 V levels are defined.
     */
    String LIGHTOUTPUT_VICTOR_LIGHT_SUPPLY_VOLTAGE_6V = "LIGHT_SUPPLY_VOLTAGE_6V";
    String LIGHTOUTPUT_VICTOR_LIGHT_SUPPLY_VOLTAGE_12V = "LIGHT_SUPPLY_VOLTAGE_12V";
    /**
     * One pair of Victor values serves both walk assist and drive off, so both settings compare
     * against the same strings.
     */
    String WALKASSIST_DRIVEOFF_VICTOR_OFF = "off/disabled/inactive";
    String WALKASSIST_DRIVEOFF_VICTOR_ON = "on/enabled/active";
    /**
     * Classic walk assist values share no wording with the Victor pair above, so a check must use
     * the pair for the variant at hand.
     */
    String WALKASSIST_CLASSIC_OFF = "WalkAssist disabled";
    String WALKASSIST_CLASSIC_ON = "WalkAssist enabled";
    /**
     * Equals Abs.PARAM_VARIANT_CODE. The checksum name below has no underscore, while
     * Abs.PARAM_VARIANT_CODE_CHECKSUM is "AbsVariantCode_CheckPattern", so the two checksum
     * constants cannot replace each other.
     */
    String ABS_VARIANT_CODE = "AbsVariantCode";
    String ABS_VARIANT_CODE_CHECKSUM = "AbsVariantCodeCheckPattern";
    /**
     * Value name and check pattern name come as a pair, like the ABS variant code above.
     */
    String OEM_WHEEL_CIRCUMFERENCE = "OemWheelCircumference";
    String OEM_WHEEL_CIRCUMFERENCE_CHECKSUM = "OemWheelCircumferenceCheckPattern";
    /**
     * Upper-case strings. HIGH_POWER_PORT_MODE_TRUE and HIGH_POWER_PORT_MODE_FALSE hold the same
     * text, so a bare "TRUE" or "FALSE" does not tell which setting it belongs to.
     */
    String AUTODOWNSHIFTACTIVE_TRUE = "TRUE";
    String AUTODOWNSHIFTACTIVE_FALSE = "FALSE";
    /**
     * The two kinds of service interval, matching the odometerData and dateData arguments of
     * writeServiceIntervalDueData.
     */
    String SERVICE_INTERVAL_ODOMETER = "odometer";
    String SERVICE_INTERVAL_DATE = "date";
    /**
     * Value names in the same underscore style as the Bms parameter names. Keep spelling and case
     * exactly as they are.
     */
    String LOWEST_WHEEL_RATIO = "Lowest_wheel_ratio";
    String HIGHEST_WHEEL_RATIO = "Highest_wheel_ratio";
    String WHEELSIZE_CIRCUMFERENCE = "Wheelsize_circumference";
    String MAX_SPEED_FOR_ASSISTANCE = "Max_speed_for_assistance";
    String MAX_MOTOR_POWER = "Max_allowed_motor_power";
    String MOTOR_GEAR_RATIO = "Motor_gear_ratio";
    String START_OF_SLEEP_MODE = "Start_of_sleep_mode";
    /**
     * Time with assistance is named "active" and time without assistance "passive". These are two
     * separate value names, not one total.
     */
    String OPERATING_TIME_WITH_ASSISTANCE = "Total_active_operating_time_with_assistance";
    String OPERATING_TIME_WITHOUT_ASSISTANCE = "Total_passive_operating_time_without_assistance";
    /**
     * readHighPowerPortMode documents TRUE or FALSE as its result, and these are those two
     * strings.
     */
    String HIGH_POWER_PORT_MODE_TRUE = "TRUE";
    String HIGH_POWER_PORT_MODE_FALSE = "FALSE";

    /**
     * Configure instance of component according to given type.
     *
     * @param componentType parameter of component type
     */
    void configureInstance(ComponentType componentType);

    /**
     * Getter for attribute controlling DU Victor behavior
     *
     * @return unique DuVictor instance
     */
    DuGen2 getDuVictor();

    /**
     * Getter for attribute controlling DU ClassicPlus behavior
     *
     * @return unique DuClassicPlus instance
     */
    DuGen1 getDuClassicPlus();

    /**
     * Reads serial number.
     *
     * @param version Serial number version.
     * @param type   Component Type of DU to differentiate according DU Gen2 / DU Gen1
     * @return the serial number.
     */
    ComplexResponse readSerialNumber(Version version, ComponentType type);

    /**
     * Reads the disabler status.
     *
     * @return disabler status.
     */
    ComplexResponse readDisablerStatusLocked();

    /**
     * Reads the disabler function enable.
     *
     * @return disabler function enable.
     */
    ComplexResponse readDisablerFunctionEnable();

    /**
     * Reads the recovery identifier for reset of the recovery PIN.
     *
     * @return recovery identifier.
     */
    ComplexResponse readRecoveryIdentifier();

    /**
     * Write reset recovery pin
     *
     * @param recoveryPin Data which should be written.
     * @return recovery pin reset.
     */
    ComplexResponse writeResetRecoveryPin(String recoveryPin);

    /**
     * Reads the product line.
     *
     * @return product line.
     */
    ComplexResponse readProductLine();

    /**
     * reads bike type.
     *
     * @return bike type.
     */
    ComplexResponse readBikeType();

    /**
     * Reads the end of line configuration of DU.
     *
     * @return end of line configuration.
     */
    ComplexResponse readEndOfLineConfiguration();

    /**
     * Reads the maximal supported speed by DU.
     *
     * @return maximal supported speed.
     */
    ComplexResponse readMaxSpeedForAssistance();

    /**
     * Reads the IBD configuration rights of DU.
     *
     * @return IBD configuration rights.
     */
    ComplexResponse readIbdConfigurationRights();

    /**
     * Reads model year.
     *
     * @return model year.
     */
    ComplexResponse readModelYear();

    /**
     * Reads the gear ratio minimum value of DU.
     *
     * @return gear ratio minimum value of DU.
     */
    ComplexResponse readMinGearRatio();

    /**
     * Write the minimum gear ratio of DU.
     *
     * @param gearRatio The data for gear ratio.
     * @return set gear ratio minimum value of DU.
     */
    ComplexResponse writeMinGearRatio(String gearRatio);

    /**
     * Reads the gear ratio maximum value of DU.
     *
     * @return gear ratio maximum value of DU.
     */
    ComplexResponse readMaxGearRatio();

    /**
     * Write the maximum gear ratio of DU.
     *
     * @param gearRatio The data for gear ratio.
     * @return set gear ratio maximum value of DU.
     */
    ComplexResponse writeMaxGearRatio(String gearRatio);

    /**
     * Reads the wheel size of DU.
     *
     * @return wheel size of DU.
     */
    ComplexResponse readWheelSize();

    /**
     * Write the wheel size of DU.
     *
     * @param wheelSize The data for wheel size.
     * @return the wheel size of DU.
     */
    ComplexResponse writeWheelSize(String wheelSize);

    /**
     * Reads the wheel size and gear ratio and of DU.
     *
     * @return wheel size and gear ratio of DU.
     */
    ComplexResponse readWheelSizeAndGearRatio();

    /**
     * Writes the wheel size and both gear ratios of DU.
     *
     * @param wheelSize       the wheel size
     * @param minimumGearRatio the minimum gear ratio
     * @param maximumGearRatio the maximum gear ratio
     * @return Response
     */
    ComplexResponse writeWheelSizeAndGearRatio(String wheelSize, String minimumGearRatio, String maximumGearRatio);

    /**
     * Reads the wheel size correction of DU.
     *
     * @return wheel size correction of DU.
     */
    ComplexResponse readWheelSizeCorrection();

    /**
     * Write the wheel size correction of DU.
     *
     * @param wheelSizeCorrection The data for wheel size correction.
     * @return the wheel size correction of DU.
     */
    ComplexResponse writeWheelSizeCorrection(String wheelSizeCorrection);

    /**
     * Reads the identifier of the application, which DU location belongs to.
     *
     * @return application identifier.
     */
    ComplexResponse readApplicationId();

    /**
     * Reads the Bike ID
     *
     * @return Bike ID.
     */
    ComplexResponse readBikeId();

    /**
     * Writes the Bike ID
     *
     * @param value Bike ID value to write
     * @return result of write operation.
     */
    ComplexResponse writeBikeId(String value);


    /**
     * Reads the Bike Manufacturing Date
     *
     * @return Bike Manufacturing Date.
     */
    ComplexResponse readBikeManufacturingDate();

    /**
     * Writes the Bike Manufacturing Date
     *
     * @param value Bike Manufacturing Date value to be written
     * @return result of the write operation.
     */
    ComplexResponse writeBikeManufacturingDate(String value);

    /**
     * Reads the Bike Manufacturing Location
     *
     * @return Bike Manufacturing Location.
     */
    ComplexResponse readBikeManufactureLocation();

    /**
     * Write method for modification of the Bike Manufacturing Location
     * @param value Bike Manufacturing Location
     * @return result of write operation
     */
    ComplexResponse writeBikeManufactureLocation(String value);

    /**
     * Reads if auto down shift is active.
     *
     * @return auto down shift active state.
     */
    ComplexResponse readAutoDownShiftActive();

    /**
     * Read the default Start Gear of the DU
     *
     * @return operation status
     */
    ComplexResponse readDefaultStartGear();

    /**
     * Writes the default Start Gear of the DU
     *
     * @return operation status
     */
    ComplexResponse writeDefaultStartGear(String value);

    /**
     * Reads if "Walk Assistance Enable" function is enabled.
     *
     * @return operation status
     */
    ComplexResponse readWalkAssistEnable();

    /**
     * Writes if "Walk Assistance Enable" function is enabled.
     *
     * @return operation status
     */
    ComplexResponse writeWalkAssistEnable(String value);

    /**
     * Reads if "Drive Off Enable" function is enabled
     *
     * @return operation status
     */
    ComplexResponse readDriveOffEnable();

    /**
     * Reads the current battery lock key number
     *
     * @return operation status
     */
    ComplexResponse readBatteryLockKeyNumber();

    /**
     * Writes the battery lock key number
     *
     * @return operation status
     */
    ComplexResponse writeBatteryLockKeyNumber(String value);

    /**
     * Reads the current light power supply level
     *
     * @return operation status
     */
    ComplexResponse readLightPowerSupplyLevel();

    /**
     * Writes the current light power supply level
     *
     * @return operation status
     */
    ComplexResponse writeLightPowerSupplyLevel(String value);

    /**
     * Reads the current service data due data
     *
     * @return operation status
     */
    ComplexResponse readServiceIntervalDueData();

    /**
     * Writes the current service data due data
     *
     * @return operation status
     */
    ComplexResponse writeServiceIntervalDueData(String odometerData, String dateData);

    /**
     * Writes the new service history entry to the DU
     *
     * @param serviceType  The type of the service for the DID to write to
     * @param didInputData The input data to be written
     * @return operation status
     */
    ComplexResponse writeNewServiceHistoryEntry(String serviceType, String didInputData);

    /**
     * Reads the Service History Data by index
     *
     * @param serviceHistoryIndex Index of the Service History
     * @return operation status
     */
    ComplexResponse readServiceHistoryByIndex(String serviceHistoryIndex);

    /**
     * Reads the Odometer value
     *
     * @return Odometer value
     */
    ComplexResponse readOdometer();

    /**
     * Reads the Total Motor On Time
     *
     * @return Total Motor On Time
     */
    ComplexResponse readTotalMotorOnTime();

    /**
     * Reads the Total Power On Time
     *
     * @return Total Power On Time
     */
    ComplexResponse readTotalPowerOnTime();

    /**
     * Reads the Displayed Value - Max Speed
     *
     * @return the Displayed Value - Max Speed
     */
    ComplexResponse readDisplayValueMaxSpeed();

    /**
     * Reads the DuLifeTimeInfo
     *
     * @return operation status
     */
    ComplexResponse readDuLifeTimeInfo();

    /**
     * Reads the DuConfiguration
     *
     * @return operation status
     */
    ComplexResponse readDuConfiguration();

    /**
     * Reads the Assistance Without Hmi possible flag
     *
     * @return the Assistance Without Hmi possible flag
     */
    ComplexResponse readAssistanceWithoutHmiPossible();

    /**
     * Reads the Manipulation Detected flag
     *
     * @return the Manipulation Detected flag.
     */
    ComplexResponse readManipulationDetected();

    /**
     * Reads the number of manipulations
     *
     * @return the number of manipulations.
     */
    ComplexResponse readManipulationsNumber();

    /**
     * Reads the Emtb Mode Configured.
     *
     * @return the Emtb Mode.
     */
    ComplexResponse readEmtbModeConfigured();

    /**
     * Resets the DU DID statistic counter
     *
     * @return operation status
     */
    ComplexResponse resetStatistics();

    /**
     * Reads the Distance in Assistance Modes
     *
     * @return map of Distance in Assistance Modes
     */
    Map<AssistanceMode, ComplexResponse> readDistanceInAssistanceModes();

    /**
     * Reads the Distance in User-defined Assistance Modes.
     *
     * @return a map of all assistance modes and values.
     */
    Map<AssistanceMode, ComplexResponse> readDistanceInUserDefinedAssistanceModes();

    /**
     * Reads the Energy in Assistance Modes.
     *
     * @return a map of all assistance modes and values.
     */
    Map<AssistanceMode, ComplexResponse> readEnergyInAssistanceModes();

    /**
     * Reads the Energy in User-defined Assistance Modes.
     *
     * @return a map of all assistance modes and values.
     */
    Map<AssistanceMode, ComplexResponse> readEnergyInUserDefinedAssistanceModes();

    /**
     * Reads the Light switching mode
     *
     * @return the DIP Light switching mode value.
     */
    ComplexResponse readLightSwitchingMode();

    /**
     * Writes the Light switching mode
     *
     * @param mode The mode.
     * @return the write operation status.
     */
    ComplexResponse writeLightSwitchingMode(String mode);

    /**
     * Writes the Abs Variant Code together with Checksum
     *
     * @param variantCode The abs variant code
     * @param checksum    The checksum
     * @return the write operation status.
     */
    ComplexResponse writeAbsVariantCodeWithChecksum(String variantCode, String checksum);

    /**
     * Reads the Abs Variant Code together with Checksum
     *
     * @return the abs variant code together with checksum.
     */
    ComplexResponse readAbsVariantCodeWithChecksum();

    /**
     * Writes the wheel size together with Checksum
     *
     * @param wheelSize The wheel size
     * @param checksum  The checksum
     * @return the write operation status.
     */
    ComplexResponse writeWheelSizeWithChecksum(String wheelSize, String checksum);

    /**
     * Reads the wheel size together with Checksum
     *
     * @return the wheel size together with checksum.
     */
    ComplexResponse readWheelSizeWithChecksum();

    /**
     * Reads the software version from the flashable boot loader rather than from the running
     * application, as the Bms counterpart does.
     */
    ComplexResponse readSoftwareVersionFbl();

    ComplexResponse readSoftwareVariantFbl();

    ComplexResponse readHardwareVersionFbl();

    ComplexResponse readHardwareVariantFbl();

    ComplexResponse readComponentTypeFbl();

    /**
     * Bike type, product line and application ID also have boot loader reads here, which Bms does
     * not declare.
     */
    ComplexResponse readBikeTypeFbl();

    ComplexResponse readProductLineFbl();

    ComplexResponse readApplicationIdFbl();

    /**
     * Reads how many statistic component code blocks can be requested. Use this count to bound the
     * block numbers passed to readStatisticComponentCodeBlocks.
     */
    ComplexResponse readStatisticComponentCodeBlockCount();

    /**
     * blockNumber selects one block out of the count reported above. Bms names the same argument
     * statBlockIndex.
     */
    ComplexResponse readStatisticComponentCodeBlocks(int blockNumber);
    /**
     * Read the receiving state of the gear properties
     * @return the receiving state of the gear properties.
     */
    ComplexResponse readGearPropertiesReceivingState();


    /**
     * Read the Hight Power Port Mode attribute of the user configuration.
     *
     * @return TRUE or FALSE
     */
    ComplexResponse readHighPowerPortMode();


    /**
     * Sets the Hight Power Port Mode attribute of the user configuration.
     *
     * @param value new value of the Hight Power Port Mode attribute
     * @return operation status
     */
    ComplexResponse writeHighPowerPortMode(String value);


    /**
     * Reads the current light power
     *
     * @return operation status
     */
    ComplexResponse readLightPower();

    /**
     * Writes the current light power
     *
     * @return operation status
     */
    ComplexResponse writeLightPower(String value);


    /**
     * Starts the FBL identification session
     *
     * @return operation status
     */
    ComplexResponse startFblIdentificationSession();

}
