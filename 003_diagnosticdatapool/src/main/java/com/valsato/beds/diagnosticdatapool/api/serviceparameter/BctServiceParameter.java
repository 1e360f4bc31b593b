package com.valsato.beds.diagnosticdatapool.api.serviceparameter;

/**
 * Has no manufacturing date. Its texts drop the underscore ("PartNumber", "SerialNumber"), unlike
 * the BMS and DU spellings.
 */
public enum BctServiceParameter implements ServiceParameter {

	
	PART_NUMBER("PartNumber"),
	PRODUCT_CODE("ProductCode"),
	COMPONENT_TYPE("ComponentType"), //TODO Trim right spaces to it
	SERIAL_NUMBER("SerialNumber"),
	HW_VERSION("HW_Version"), //TODO it seems that the HW_Version is formatted as String in this area while in other ecus it is a Byte
	SW_VERSION("SW_Version"); // version:buildDate;otherVersion:otherVersion; 
	
    String text;

    BctServiceParameter(String text) {
        this.text = text;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public Ecu getEcuType() {
        return Ecu.BCT;
    }
}
