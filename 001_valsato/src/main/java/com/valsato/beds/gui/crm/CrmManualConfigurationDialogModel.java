/*
 * Holds the manual configuration dialog's values in plain mutable fields with getters and setters
 * and no checks. Text fields start as "", combo-box selections as null, and the wheel
 * circumference unit as "mm". The dialog controller either takes a model from an Optional or gets
 * a fresh one from the factory to fill the dialog, and returns it to the mask controller when the
 * dialog is confirmed.
 */
package com.valsato.beds.gui.crm;

class CrmManualConfigurationDialogModel {
    /**
     * Text values start as "", so reading them gives a non-null string unless a setter has stored
     * null.
     */
    private String brand = "";
    private String externalReference = "";
    private String bikeId = "";
    /**
     * Combo-box selections start as null and stay null until a setter assigns an item, so readers
     * must allow for null.
     */
    private CrmComboBoxItem productLine = null;
    private CrmComboBoxItem geartype1 = null;
    /**
     * geartype2 is free text while geartype1 is a combo-box item.
     */
    private String geartype2 = "";
    private String gearratio = "";
    private String highestGearratio = "";
    private String lowestGearratio = "";
    /**
     * The circumference is kept as text; its unit is stored separately in wheelcircumferenceUnit.
     */
    private String wheelcircumference = "";
    /**
     * Defaults to "mm"; on a confirmed close the dialog controller has the dialog update this unit
     * in the model.
     */
    private String wheelcircumferenceUnit = "mm";
    private CrmComboBoxItem lightSwitchStatus = null;
    private CrmComboBoxItem walkassistant = null;
    private CrmComboBoxItem lightOutput = null;
    /**
     * Kept as text; nothing here parses it as a number.
     */
    private String lightPower = "";
    private CrmComboBoxItem highPowerPort = null;
    private CrmComboBoxItem applicationId = null;
    private CrmComboBoxItem absVariant = null;

    String getBrand() {
        return brand;
    }

    void setBrand(String brand) {
        this.brand = brand;
    }

    String getExternalReference() {
        return externalReference;
    }

    void setExternalReference(String externalReference) {
        this.externalReference = externalReference;
    }

    String getBikeId() {
        return bikeId;
    }

    void setBikeId(String bikeId) {
        this.bikeId = bikeId;
    }

    CrmComboBoxItem getProductLine() {
        return productLine;
    }

    void setProductLine(CrmComboBoxItem productLine) {
        this.productLine = productLine;
    }

    CrmComboBoxItem getGeartype1() {
        return geartype1;
    }

    void setGeartype1(CrmComboBoxItem geartype1) {
        this.geartype1 = geartype1;
    }

    String getGeartype2() {
        return geartype2;
    }

    void setGeartype2(String geartype2) {
        this.geartype2 = geartype2;
    }

    String getGearratio() {
        return gearratio;
    }

    void setGearratio(String gearratio) {
        this.gearratio = gearratio;
    }

    String getHighestGearratio() {
        return highestGearratio;
    }

    void setHighestGearratio(String highestGearratio) {
        this.highestGearratio = highestGearratio;
    }

    String getLowestGearratio() {
        return lowestGearratio;
    }

    void setLowestGearratio(String lowestGearratio) {
        this.lowestGearratio = lowestGearratio;
    }

    String getWheelcircumference() {
        return wheelcircumference;
    }

    void setWheelcircumference(String wheelcircumference) {
        this.wheelcircumference = wheelcircumference;
    }

    String getWheelcircumferenceUnit() {
        return wheelcircumferenceUnit;
    }

    /**
     * Stores whatever unit string it is given, unchanged.
     */
    void setWheelcircumferenceUnit(String wheelcircumferenceUnitMm) {
        this.wheelcircumferenceUnit = wheelcircumferenceUnitMm;
    }

    CrmComboBoxItem getLightSwitchStatus() {
        return lightSwitchStatus;
    }

    void setLightSwitchStatus(CrmComboBoxItem lightSwitchStatus) {
        this.lightSwitchStatus = lightSwitchStatus;
    }

    CrmComboBoxItem getWalkassistant() {
        return walkassistant;
    }

    void setWalkassistant(CrmComboBoxItem walkassistant) {
        this.walkassistant = walkassistant;
    }

    CrmComboBoxItem getLightOutput() {
        return lightOutput;
    }

    void setLightOutput(CrmComboBoxItem lightOutput) {
        this.lightOutput = lightOutput;
    }

    String getLightPower() {
        return lightPower;
    }

    void setLightPower(String lightPower) {
        this.lightPower = lightPower;
    }

    CrmComboBoxItem getHighPowerPort() {
        return highPowerPort;
    }

    void setHighPowerPort(CrmComboBoxItem highPowerPort) {
        this.highPowerPort = highPowerPort;
    }

    CrmComboBoxItem getApplicationId() {
        return applicationId;
    }

    void setApplicationId(CrmComboBoxItem applicationId) {
        this.applicationId = applicationId;
    }

    CrmComboBoxItem getAbsVariant() {
        return absVariant;
    }

    void setAbsVariant(CrmComboBoxItem absVariant) {
        this.absVariant = absVariant;
    }
}
