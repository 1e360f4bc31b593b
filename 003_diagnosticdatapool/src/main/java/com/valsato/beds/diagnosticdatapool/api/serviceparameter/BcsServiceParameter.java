package com.valsato.beds.diagnosticdatapool.api.serviceparameter;

public enum BcsServiceParameter implements ServiceParameter {

	/**
	 * Uses the coded date text "Date_of_manufacture_coded", not the plain "Date_of_manufacture"
	 * that the BMS, DU and HMI enums use.
	 */
	MANUFACTURING_DATE("Date_of_manufacture_coded"),
	PART_NUMBER("Part_number"),
	PRODUCT_CODE("Product_code"),
	COMPONENT_TYPE("ComponentType"), //TODO Trim right spaces to it 
	SERIAL_NUMBER("Serial_number"),
	HW_VERSION("HW_Version"), //TODO it seems that the HW_Version is formatted as String in this area while in other ecus it is a Byte
	SW_VERSION("SW_Version"), // version:buildDate;otherVersion:otherVersion; 

	/**
	 * The same text as PROV_AH_OVER_LIFETIME in both BMS enums. Only getEcuType() tells them
	 * apart.
	 */
	DELIVERED_CHARGE_OVER_LIFETIME("Provided_Ah_over_life_time");
	
    String text;

    BcsServiceParameter(String text) {
        this.text = text;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public Ecu getEcuType() {
        return Ecu.BCS;
    }
}
