/*
 * Lists the ABS ECU's service parameters. Each constant holds the text that getText returns, and
 * getEcuType returns Ecu.ABS for every constant.
 */
package com.valsato.beds.diagnosticdatapool.api.serviceparameter;

public enum AbsServiceParameter implements ServiceParameter {
	
    MANUFACTURE_DATE("Date_of_manufacture"),
    MANUFACTURE_DATE_CODED("Date_of_manufacture_coded"),
    PARTNUMBER_KIT("PartNumber_Kit"),
    /**
     * Text and constant name differ here, PART_NUMBER giving "PartNumber_HU", so any code that
     * needs the text must use getText, not name().
     */
    PART_NUMBER("PartNumber_HU"),
    PRODUCT_CODE("ProductCode"),
    COMPONENT_TYPE("ComponentType"),
    SERIAL_NUMBER("SerialNumber_HU"),
    HW_VERSION("HW_Version"),
    SW_VERSION("SW_Version"),
    BRAKE_PRESSURE("Brake_Lever_Front"),
    WHEEL_SPEED_FRONT("Speed_Front_Wheel"), //TODO associate it to the processed_value
    WHEEL_SPEED_REAR("Speed_Rear_Wheel"), //TODO associate it to the processed_value
    WSS_MOUNTING_TEST_FRONT_STATUS("WSS_Test_Front"), // isActive
    WSS_MOUNTING_TEST_BACK_STATUS("WSS_Test_Back"), // isActive
    NUMBER_OF_CONTROLS("NumOf_Controls"),
    MOUNTING_TEST_RESULT("Mounting_Test_Result"),
    FLASH_COUNTER("NumOf_SW_Updates"),
    /**
     * DuServiceParameter.ABS_VARIANT_ID uses the same text "Abs_Variant_Id", so only getEcuType
     * tells the two apart.
     */
    VARIANT_CODE("Abs_Variant_Id"),
    VARIANT_CHECKSUM("Abs_Variant_Id_Checksum"),
    SAFETY_LAMP_DEACTIVATION_EVENT("Safety_Lamp_Deactivation_Event"),
    EXTENDED_WSS_MOUNTING_TEST_RESULT("Extended_Wss_Mounting_Test_Result"),
    LIFT_EVENTS("LiftEvents"),
    SLIP_EVENTS("SlipEvents"),
    BREAK_EVENTS("BreakEvents");
   

    /**
     * Only the constructor assigns this field, from each constant's argument.
     */
    String text;

    AbsServiceParameter(String newText) {
        text = newText;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public Ecu getEcuType() {
        return Ecu.ABS;
    }
}
