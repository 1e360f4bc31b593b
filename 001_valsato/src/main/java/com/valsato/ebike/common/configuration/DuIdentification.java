package com.valsato.ebike.common.configuration;

/**
 * Identification of the drive unit, which also holds the data of the whole bike (bike id, type,
 * product line, application id).
 */
public class DuIdentification extends EcuIdentification {

    private ComplexResponse applicationId = NOT_READ;
    private ComplexResponse bikeId = NOT_READ;
    private BikeType bikeType = BikeType.UNDEFINED;
    private ComplexResponse gkType = NOT_READ;
    private ComplexResponse hmiLessSystem = NOT_READ;
    private ComplexResponse ibdConfigurationRights = NOT_READ;
    private ComplexResponse maxAssistanceSpeed = NOT_READ;
    private ProductLine productLine = ProductLine.NONE;
    private ComplexResponse walkAssistState = NOT_READ;

    @Override
    public void clear() {
        super.clear();
        applicationId = NOT_READ;
        bikeId = NOT_READ;
        bikeType = BikeType.UNDEFINED;
        gkType = NOT_READ;
        hmiLessSystem = NOT_READ;
        ibdConfigurationRights = NOT_READ;
        maxAssistanceSpeed = NOT_READ;
        productLine = ProductLine.NONE;
        walkAssistState = NOT_READ;
    }

    public ComplexResponse getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(ComplexResponse applicationId) {
        this.applicationId = applicationId;
    }

    public ComplexResponse getBikeId() {
        return bikeId;
    }

    public void setBikeId(ComplexResponse bikeId) {
        this.bikeId = bikeId;
    }

    public BikeType getBikeType() {
        return bikeType;
    }

    public void setBikeType(BikeType bikeType) {
        this.bikeType = bikeType == null ? BikeType.UNDEFINED : bikeType;
    }

    /** Classic+ only: the end of line configuration (motor type) of the drive unit. */
    public ComplexResponse getGkType() {
        return gkType;
    }

    public void setGkType(ComplexResponse gkType) {
        this.gkType = gkType;
    }

    public ComplexResponse getHmiLessSystem() {
        return hmiLessSystem;
    }

    public void setHmiLessSystem(ComplexResponse hmiLessSystem) {
        this.hmiLessSystem = hmiLessSystem;
    }

    public String getIbdConfigurationRights() {
        return text(ibdConfigurationRights);
    }

    public void setIbdConfigurationRights(ComplexResponse ibdConfigurationRights) {
        this.ibdConfigurationRights = ibdConfigurationRights;
    }

    public ComplexResponse getMaxAssistanceSpeed() {
        return maxAssistanceSpeed;
    }

    public void setMaxAssistanceSpeed(ComplexResponse maxAssistanceSpeed) {
        this.maxAssistanceSpeed = maxAssistanceSpeed;
    }

    public ProductLine getProductLine() {
        return productLine;
    }

    public void setProductLine(ProductLine productLine) {
        this.productLine = productLine == null ? ProductLine.NONE : productLine;
    }

    public ComplexResponse getWalkAssistState() {
        return walkAssistState;
    }

    public void setWalkAssistState(ComplexResponse walkAssistState) {
        this.walkAssistState = walkAssistState;
    }
}
