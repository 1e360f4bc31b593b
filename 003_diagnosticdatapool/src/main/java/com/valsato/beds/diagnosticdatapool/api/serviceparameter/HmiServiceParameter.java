package com.valsato.beds.diagnosticdatapool.api.serviceparameter;

/**
 * Every constant reports Ecu.HMI. The comment groups below only organise the list; the enum does
 * not store them.
 */
public enum HmiServiceParameter implements ServiceParameter {

    // Group ServiceParameterGroups.GROUP_HMI_ECU_general_information
	//TODO Many of the SP for the General info need formatting in ibdoc, represented as Strings.
    MANUFACTURING_DATE("Date_of_manufacture"),
    /**
     * "HmiPartNumber" is specific to this ECU. The other enums use "PartNumber", "Part_number" or
     * "ASCII_PartNumber".
     */
    PART_NUMBER("HmiPartNumber"),
    PRODUCT_CODE("ProductCode"),
    COMPONENT_TYPE("ComponentType"), //Attetion: ComponentType should be retrieved as a String. So parse the byte as ASCII Char and display as String.
    SERIAL_NUMBER("SerialNumber"), //TODO is not following the structure of "Giga" + (BleUtils::toHexString) see hmi ecu, it is compliant with the one used for tyre sensors, check then the route for BCS (in group general info ecu, shared between diff.)
    HW_VERSION("HW_Version"),
    SW_VERSION("SW_Version"), // version:buildDate;otherVersion:otherVersion; 
    /**
     * The frontend root filesystem and map versions are separate keys from SW_VERSION.
     */
    SW_VERSION_FRONTEND("SwVersionFrontendRootFs"),//TODO check formatting
    MAP_VERSION_REQUIRED("SwVersionFrontendMap"), //TODO check formatting

    // Group ServiceParameterGroups.GROUP_HMI_Settings
    DISTANCE_UNIT("DistanceUnit"),
    LANGUAGE("language"), //a code enum, check hmi-map for a proper mapping.
    PRESENT_TIME("presentTime"),//TODO check formatting, from byte to integer probably
    PRESENT_DATE("presentDate"), //TODO check formatting, from byte to integer probably

    CLOCK_FORMAT("ClockDisplayFormat"), //TODO check formatting

    // Group ServiceParameterGroups.GROUP_HMI_General information
    TRIP_TIME("TripTime"),
    TRIP_DISTANCE("TripDistance"),//TODO check formatting
    MAX_SPEED("MaxSpeed"),//TODO check formatting

    // Group ServiceParameterGroups.GROUP_HMI_Battery_Status
    COMPONENT("Component"),
    BATTERY_CHARGE_VALUE("batteryChargeValue"), //in percentage
    BATTERY_STATE("batteryState"),//a state enum, check hmi-map for a proper mapping.

    // Group Switch Diagnostics
    BUTTON_ONBOARD_POWER("Button_onboard_power"), //TODO group them
    BUTTON_ONBOARD_PLUS("Button_onboard_plus"),
    BUTTON_ONBOARD_MINUS("Button_onboard_minus"),
    BUTTON_ONBOARD_WALK_ASSIST("Button_onboard_walk_assist"),
    BUTTON_ONBOARD_RESET("Button_onboard_reset"),
    BUTTON_ONBOARD_INFO("Button_onboard_info"),
    BUTTON_ONBOARD_LIGHT("Button_onboard_light"),
    BUTTON_ONBOARD_MENU("Button_onboard_menu"),
    BUTTON_ONBOARD_LEFT("Button_onboard_left"),
    BUTTON_ONBOARD_RIGHT("Button_onboard_right"),
    BUTTON_ONBOARD_UP("Button_onboard_up"),
    BUTTON_ONBOARD_DOWN("Button_onboard_down"),
    BUTTON_ONBOARD_CENTER("Button_onboard_center"),

    /**
     * There are ten remote buttons, a subset of the onboard set.
     */
    BUTTON_REMOTE_PLUS("Button_remote_plus"),//TODO group them
    BUTTON_REMOTE_MINUS("Button_remote_minus"),
    BUTTON_REMOTE_WALK_ASSIST("Button_remote_walk_assist"),
    BUTTON_REMOTE_INFO("Button_remote_info"),
    BUTTON_REMOTE_MENU("Button_remote_menu"),
    BUTTON_REMOTE_LEFT("Button_remote_left"),
    BUTTON_REMOTE_RIGHT("Button_remote_right"),
    BUTTON_REMOTE_UP("Button_remote_up"),
    BUTTON_REMOTE_DOWN("Button_remote_down"),
    BUTTON_REMOTE_CENTER("Button_remote_center"),
	
    // Group HMI Assistance mode-udam
    //TODO it is written on the raw data column it is parsed to string by icadea
    UDAM_DATA("udam_data");

    String text;

    HmiServiceParameter(String text) {
        this.text = text;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public Ecu getEcuType() {
        return Ecu.HMI;
    }
}
