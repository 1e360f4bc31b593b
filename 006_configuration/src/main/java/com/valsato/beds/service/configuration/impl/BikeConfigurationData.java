/*
 * Snapshots twenty bike configuration parameters from a key-to-parameter map into plain string
 * fields. The constructor copies each value once, so later changes to the map do not affect an
 * existing instance. The package-private getters expose the stored strings to classes in this
 * package. toString renders every field for logging.
 */
package com.valsato.beds.service.configuration.impl;

import com.valsato.beds.service.configuration.ConfigurationKey;

import java.util.Map;

public class BikeConfigurationData {

    private String distanceUnit;
    private String displayLanguage;
    private String bikeId;
    private String manufactureDate;
    private String manufactureLocation;
    private String batteryLockKeyNumber;
    private String maxGearRatio;
    private String minGearRatio;
    private String wheelSize;
    private String wheelSizeChecksum;
    private String wheelSizeCorrection;
    private String lightSwitchState;
    private String walkAssistState;
    private String autoDownShiftState;
    private String autoDownShiftStartGear;
    private String lightOutputVoltage;
    private String absId;
    private String absIdChecksum;
    private String highPowerPortState;
    private String lightPower;

    /**
     * Each field is filled from one fixed ConfigurationKey. A key missing from the map leaves its
     * field null rather than failing, so any getter may return null. The map itself must not be
     * null, or the first lookup throws NullPointerException.
     */
    public BikeConfigurationData(Map<ConfigurationKey, ConfigurationParameter> parameters) {
        this.distanceUnit = getParameterValue(parameters, ConfigurationKey.DISPLAY_UNITS_OF_CYCLE_COMPUTER_VALUE);
        this.displayLanguage = getParameterValue(parameters, ConfigurationKey.CYCLE_COMPUTER_LANGUAGE);
        this.bikeId = getParameterValue(parameters, ConfigurationKey.BIKE_ID);
        this.manufactureDate = getParameterValue(parameters, ConfigurationKey.DATE_OF_MANUFACTURE);
        this.manufactureLocation = getParameterValue(parameters, ConfigurationKey.PLACE_OF_MANUFACTURE);
        this.batteryLockKeyNumber = getParameterValue(parameters, ConfigurationKey.KEY_NUMBER_BATTERY_LOCK);
        this.maxGearRatio = getParameterValue(parameters, ConfigurationKey.MAX_GEAR_RATIO);
        this.minGearRatio = getParameterValue(parameters, ConfigurationKey.MIN_GEAR_RATIO);
        // Field names do not always follow the key names. wheelSize comes from
        // WHEEL_CIRCUMFERENCE, distanceUnit from DISPLAY_UNITS_OF_CYCLE_COMPUTER_VALUE, and
        // lightOutputVoltage from LIGHT_OUTPUT, so search by key when tracing a value.
        this.wheelSize = getParameterValue(parameters, ConfigurationKey.WHEEL_CIRCUMFERENCE);
        this.wheelSizeChecksum = getParameterValue(parameters, ConfigurationKey.WHEEL_CIRCUMFERENCE_CHECKSUM);
        // Stored separately from the circumference and its checksum. No field here is derived from
        // another; each is just the parameter's string.
        this.wheelSizeCorrection = getParameterValue(parameters, ConfigurationKey.WHEEL_SIZE_CORRECTION);
        this.lightSwitchState = getParameterValue(parameters, ConfigurationKey.LIGHT_SWITCH_FUNCTION_VALUE);
        this.walkAssistState = getParameterValue(parameters, ConfigurationKey.WALK_ASSIST_VALUE);
        this.autoDownShiftState = getParameterValue(parameters, ConfigurationKey.AUTO_DOWNSHIFT_VALUE);
        this.autoDownShiftStartGear = getParameterValue(parameters, ConfigurationKey.AUTO_DOWNSHIFT_STARTGEAR);
        this.lightOutputVoltage = getParameterValue(parameters, ConfigurationKey.LIGHT_OUTPUT);
        // The ABS parameter ID and its checksum are read as two independent keys. Neither is
        // checked against the other at this point.
        this.absId = getParameterValue(parameters, ConfigurationKey.ABS_PARAMETER_ID);
        this.absIdChecksum = getParameterValue(parameters, ConfigurationKey.ABS_PARAMETER_ID_CHECKSUM);
        this.highPowerPortState = getParameterValue(parameters, ConfigurationKey.HIGH_POWER_PORT);
        this.lightPower = getParameterValue(parameters, ConfigurationKey.LIGHT_POWER);
    }

    /**
     * An absent key and a key mapped to null both reach the null return below. For example, a map
     * without ABS_PARAMETER_ID gives absId null. A present parameter contributes whatever getValue
     * returns, null included.
     */
    private String getParameterValue(Map<ConfigurationKey, ConfigurationParameter> parameters, ConfigurationKey key) {
        ConfigurationParameter parameter = parameters.get(key);
        if (parameter != null) {
            // The parameter's value is taken as a String, so the field keeps that string and not
            // the parameter object.
            return parameter.getValue();
        }
        return null;
    }

    /**
     * Getters are package-private, so only classes in this impl package can read the snapshot.
     * They return the stored strings unchanged, possibly null.
     */
    String getDistanceUnit() {
        return this.distanceUnit;
    }

    String getDisplayLanguage() {
        return this.displayLanguage;
    }

    String getBikeId() {
        return this.bikeId;
    }

    String getManufactureDate() {
        return this.manufactureDate;
    }

    String getManufactureLocation() {
        return this.manufactureLocation;
    }

    String getBatteryLockKeyNumber() {
        return this.batteryLockKeyNumber;
    }

    String getMaxGearRatio() {
        return this.maxGearRatio;
    }

    String getMinGearRatio() {
        return this.minGearRatio;
    }

    String getWheelSize() {
        return this.wheelSize;
    }

    String getWheelSizeChecksum() {
        return this.wheelSizeChecksum;
    }

    String getWheelSizeCorrection() {
        return this.wheelSizeCorrection;
    }

    String getLightSwitchState() {
        return this.lightSwitchState;
    }

    String getWalkAssistState() {
        return this.walkAssistState;
    }

    String getAutoDownShiftState() {
        return this.autoDownShiftState;
    }

    String getAutoDownShiftStartGear() {
        return this.autoDownShiftStartGear;
    }

    String getLightOutputVoltage() {
        return this.lightOutputVoltage;
    }

    String getAbsId() {
        return this.absId;
    }

    String getAbsIdChecksum() {
        return this.absIdChecksum;
    }

    String getHighPowerPortState() {
        return this.highPowerPortState;
    }

    String getLightPower() {
        return this.lightPower;
    }

    /**
     * Lists all twenty fields in declaration order, each wrapped in single quotes, for logging and
     * debugging.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("BikeConfigurationData{");
        // StringBuilder appends a null String as the text null. An absent distance unit therefore
        // prints as distanceUnit='null', which is indistinguishable from a parameter whose value
        // is the literal text null.
        sb.append("distanceUnit='").append(this.distanceUnit).append('\'');
        sb.append(", displayLanguage='").append(this.displayLanguage).append('\'');
        sb.append(", bikeId='").append(this.bikeId).append('\'');
        sb.append(", manufactureDate='").append(this.manufactureDate).append('\'');
        sb.append(", manufactureLocation='").append(this.manufactureLocation).append('\'');
        sb.append(", batteryLockKeyNumber='").append(this.batteryLockKeyNumber).append('\'');
        sb.append(", maxGearRatio='").append(this.maxGearRatio).append('\'');
        sb.append(", minGearRatio='").append(this.minGearRatio).append('\'');
        sb.append(", wheelSize='").append(this.wheelSize).append('\'');
        sb.append(", wheelSizeChecksum='").append(this.wheelSizeChecksum).append('\'');
        sb.append(", wheelSizeCorrection='").append(this.wheelSizeCorrection).append('\'');
        sb.append(", lightSwitchState='").append(this.lightSwitchState).append('\'');
        sb.append(", walkAssistState='").append(this.walkAssistState).append('\'');
        sb.append(", autoDownShiftState='").append(this.autoDownShiftState).append('\'');
        sb.append(", autoDownShiftStartGear='").append(this.autoDownShiftStartGear).append('\'');
        sb.append(", lightOutputVoltage='").append(this.lightOutputVoltage).append('\'');
        sb.append(", absId='").append(this.absId).append('\'');
        sb.append(", absIdChecksum='").append(this.absIdChecksum).append('\'');
        sb.append(", highPowerPortState='").append(this.highPowerPortState).append('\'');
        sb.append(", lightPower='").append(this.lightPower).append('\'');
        // Closing brace of the rendered form. Adding a field means updating the constructor, a
        // getter and this method together.
        sb.append('}');
        return sb.toString();
    }
}
