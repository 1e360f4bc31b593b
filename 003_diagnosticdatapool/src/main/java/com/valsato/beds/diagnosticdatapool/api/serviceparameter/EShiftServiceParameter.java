/*
 * Lists the ESHIFT ECU's service parameters, each with its own text; getEcuType always returns
 * Ecu.ESHIFT.
 */
package com.valsato.beds.diagnosticdatapool.api.serviceparameter;

public enum EShiftServiceParameter implements ServiceParameter {

    // Group ServiceParameterGroups.GROUP_ESHIFT_ECU_general_information
    GEARBOX_TYPE("GearBoxType"),
    NUMBER_OF_GEARS("NumberOfGears"),
    HW_VERSION("HW_Version"),
    /**
     * The text is "SWVersion" with no underscore, unlike the "SW_Version" used by the other ECU
     * enums.
     */
    SW_VERSION("SWVersion"),
    VENDOR_ID("VendorId"),
    PRODUCT_ID("ProductId"),
    SERIAL_NUMBER("SerialNumber");

    String text;

    private EShiftServiceParameter(String text) {
        this.text = text;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public Ecu getEcuType() {
        return Ecu.ESHIFT;
    }
}
