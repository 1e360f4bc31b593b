package com.valsato.beds.diagnosticdatapool.api.serviceparameter;

/**
 * Every constant reports Ecu.DU. Some texts repeat ABS texts, so text lookups must be paired with
 * the ECU type.
 */
public enum DuServiceParameter implements ServiceParameter {

    // Group ECU general information
	
    // TODO: duplicated for other ECUs - all implementations are the same so why we need to duplicate this code for each ECU? we can have it in one place, in the same class where there are
    // ServiceParameterGroups for Motor Voltage, Current, Motor Temperature. If there is an enum ServiceParameter.G7x defined then just the required DiagnosticsService of that ecu 
    // should be called
    
	MANUFACTURING_DATE("Date_of_manufacture"),
    PART_NUMBER("ASCII_PartNumber"),
    PRODUCT_CODE("ProductCode"),
    COMPONENT_TYPE("ComponentType"), //TODO Trim right spaces to it
    SERIAL_NUMBER("Serial_number"),
    HW_VERSION("HW_Version"), //TODO it seems that the HW_Version is formatted as String in this area while in other ecus it is a Byte
    SW_VERSION("SW_Version"), // version:buildDate;otherVersion:otherVersion; 
    APPLICATION_ID("applicationId"), //TODO, there is a AppId value also in the Incadea (Zentraleinheit G7X-ConstantInformationData) but I'm not sure if it is used for diagnostics in bds.

    BIKE_DATE_OF_MANUFACTURE("Bike_date_of_manufacture"), //it is saved in decimal format uint16_t	productionDate: StringId=18176 (DIGI.PROPERTY_BIKE_PRODUCTIONDATE)
    MANUFACTURE_LOCALISATION("Manufacture_localisation"),
    /**
     * The constant is BIKE_ID, but the text is "Bike_Number".
     */
    BIKE_ID("Bike_Number"), 
    BATTERY_LOCK_KEY_NUMBER("BatteryLockKeyNumber"),

    HIGHEST_WHEEL_RATIO("Highest_wheel_ratio"),
    LOWEST_WHEEL_RATIO("Lowest_wheel_ratio"),
    WHEELSIZE_CIRCUMFERENCE("Wheelsize_circumference"),
    WHEELSIZE_CIRCUMFERENCE_CHECKSUM("Wheelsize_circumference_checksum"),
    WHEELSIZE_CORRECTION("Wheelsize_correction"),

    LIGHT_SWITCH_STATUS("Lightmode"),
    LIGHT_OUTPUT("LightPowerSupplyLevel"), //TODO find the SG type to decode it.
    LIGHT_POWER("LightPower"),
    WALK_ASSIST_STATE("WalkAssistState"),
    DRIVE_OFF_STATE("DriveOffState"),
    /**
     * The same texts as AbsServiceParameter.VARIANT_CODE and VARIANT_CHECKSUM, read here from the
     * DU instead of the ABS.
     */
    ABS_VARIANT_ID("Abs_Variant_Id"),
    ABS_VARIANT_ID_CHECKSUM("Abs_Variant_Id_Checksum"),
    HMI_LESS_SYSTEM("HMILess_System"),
    ODOMETER("Odometer"),
    TOT_ACTIVE_OPERATINGTIME_WITH_ASSIST("Total_active_operating_time_with_assistance"),

    //Group ECU Lifetime data
    
    TOT_PASSIVE_OPERATINGTIME_WITHOUT_ASSIST("Total_passive_operating_time_without_assistance"),
    MANIPULATION("Manipulation"),
    MANIPULATIONS_NUMBER("ManipulationsNumber"),
    HIGH_POWER_PORT("HighPowerPortMode"), //TODO find the SG type to decode it.
    DISABLER_FUNCTION_STATUS("Disabler_Function_Status"), //TODO find the SG type to decode it.
    DISABLER_STATUS("Disabler_Status"), //TODO find the SG type to decode it.
    DISABLER_RECOVERY_IDENTIFIER("Disabler_Recovery_Identifier"),

    MODEL_NAME("Model_Name"),
    MODEL_YEAR("Model_Year"),
    EMTB_MODE_CONFIGURED("EmtbModeConfigured"),
    
    /**
     * Texts use the "ASSIST_MODE_" prefix while constants use "ASSISTANCE_MODE_". There are nine
     * modes: TURBO, SPORT, TOUR, ECO, OFF and USER1 to USER4.
     */
    ASSISTANCE_MODE_DISTANCE_TURBO("ASSIST_MODE_DISTANCE_TURBO"),
    ASSISTANCE_MODE_DISTANCE_SPORT("ASSIST_MODE_DISTANCE_SPORT"),
    ASSISTANCE_MODE_DISTANCE_TOUR("ASSIST_MODE_DISTANCE_TOUR"),
    ASSISTANCE_MODE_DISTANCE_ECO("ASSIST_MODE_DISTANCE_ECO"),
    ASSISTANCE_MODE_DISTANCE_OFF("ASSIST_MODE_DISTANCE_OFF"),
    ASSISTANCE_MODE_DISTANCE_USER1("ASSIST_MODE_DISTANCE_USER1"),
    ASSISTANCE_MODE_DISTANCE_USER2("ASSIST_MODE_DISTANCE_USER2"),
    ASSISTANCE_MODE_DISTANCE_USER3("ASSIST_MODE_DISTANCE_USER3"),
    ASSISTANCE_MODE_DISTANCE_USER4("ASSIST_MODE_DISTANCE_USER4"),
    
    /**
     * The energy block lists the same nine modes in the same order as the distance block. Add new
     * modes to both.
     */
    ASSISTANCE_MODE_ENERGY_TURBO("ASSIST_MODE_ENERGY_TURBO"),
    ASSISTANCE_MODE_ENERGY_SPORT("ASSIST_MODE_ENERGY_SPORT"),
    ASSISTANCE_MODE_ENERGY_TOUR("ASSIST_MODE_ENERGY_TOUR"),
    ASSISTANCE_MODE_ENERGY_ECO("ASSIST_MODE_ENERGY_ECO"),
    ASSISTANCE_MODE_ENERGY_OFF("ASSIST_MODE_ENERGY_OFF"),
    ASSISTANCE_MODE_ENERGY_USER1("ASSIST_MODE_ENERGY_USER1"),
    ASSISTANCE_MODE_ENERGY_USER2("ASSIST_MODE_ENERGY_USER2"),
    ASSISTANCE_MODE_ENERGY_USER3("ASSIST_MODE_ENERGY_USER3"),
    ASSISTANCE_MODE_ENERGY_USER4("ASSIST_MODE_ENERGY_USER4"),
    
    /**
     * The text is kept as written, all lowercase, unlike its neighbours.
     */
    PRODUCT_LINE("productline"),
    BIKE_TYPE("BikeType"),
    MAX_SPEED_FOR_ASSISTANCE("Max_speed_for_assistance"),
    MAX_ALLOWED_MOTOR_POWER("Max_allowed_motor_power"),
    MOTOR_GEAR_RATIO("Motor_gear_ratio"),
    START_OF_SLEEP_MODE("Start_of_sleep_mode"),
    
    AUTO_GEAR("AutoGear"),
    AUTO_DOWN_SHIFT("AutoDownShift"),
    /**
     * The semicolon closes the constant list, so new constants go before this line.
     */
    DEFAULT_GEAR("DefaultGear");


    String text;

    DuServiceParameter(String text) {
        this.text = text;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public Ecu getEcuType() {
        return Ecu.DU;
    }
}
