package com.valsato.beds.diagnosticdatapool.api.serviceparameter;

/**
 * Constants and texts are identical to BmsServiceParameter. Only getEcuType() differs, so keep
 * both lists in step when adding values.
 */
public enum Bms2ServiceParameter implements ServiceParameter {

    // Group ECU general information
	
    MANUFACTURING_DATE("Date_of_manufacture"),//TODO formatting, In the ibdoc the displayed data is a String in the format DDMMYYY.
    PART_NUMBER("ASCII_PartNumber"),
    PRODUCT_CODE("ProductCode"),
    COMPONENT_TYPE("ComponentType"), //TODO Trim right spaces to it
    SERIAL_NUMBER("Serial_number"),
    HW_VERSION("HW_Version"), //TODO it seems that the HW_Version is formatted as String in this area while in other ecus it is a Byte
    SW_VERSION("SW_Version"), // version:buildDate;otherVersion:otherVersion; 
	
    MAX_POSSIBLE_CURRENT_BATTERY("Max_Possible_Current_Battery"),

    BATTERY_VOLTAGE("Battery_voltage"),//TODO Improve to be readed as computed value not raw
    LOWEST_BATTERY_CELL_VOLTAGE("Lowest_Battery_Cell_voltage"),

    // Group Temperature
    
    BATTERY_TEMPERATURE("Battery_temperature"),

    // Group Battery Status
    
    BATTERY_CHARGE_STATE("Battery_charge_state"),
    BATTERY_DEACTIVATION("Battery_deactivation"),
    BATTERY_CELLDEBALANCE_TIME("Battery_debalance_time"),
    // TODO getdiagnosticSlaveUnitValue("Battery_mainboard", 0x3654)
    BATTERY_CELLDEBALANCE_THRESHOLDVOLTAGE("Battery_debalance_threshold"),
    BATTERY_CELLTYPE("Battery_celltype"),

    // Group ECU Lifetime data
    
    LOAD_CYCLES("Load_cycles"),
    MAX_TEMP_LIFETIME("Max_temperature_in_life_time"),
    MIN_PACK_TEMPERATURE("MinPackTemperature"),
    DURATION_THERMAL_PROTECTION("Duration_in_thermal_protection"),

    // Group Battery Code
    
    BATTERY_CODE("Battery_code"),
	
    /**
     * Shares its text with BcsServiceParameter.DELIVERED_CHARGE_OVER_LIFETIME.
     */
    PROV_AH_OVER_LIFETIME("Provided_Ah_over_life_time");

    String text;

    Bms2ServiceParameter(String text) {
        this.text = text;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public Ecu getEcuType() {
        // BMS2, while BmsServiceParameter reports BMS1.
        return Ecu.BMS2;
    }
}
