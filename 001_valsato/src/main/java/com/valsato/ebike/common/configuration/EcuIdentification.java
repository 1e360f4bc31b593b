package com.valsato.ebike.common.configuration;

import com.valsato.dart2.framework.util.Version;

/**
 * What the identification of one ECU read: its component type, mode and the identification
 * responses as the ECU gave them. The text getters give the positive value or "" when the value
 * was not read or the ECU answered negatively.
 */
public class EcuIdentification {

    /** Value of a response that has not been read yet. */
    protected static final ComplexResponse NOT_READ = new ComplexResponse(NegativeResponse.UNSPECIFIED);

    /** Hardware versions below this major version are samples (pre-series hardware). */
    private static final int FIRST_SERIES_HW_MAJOR_VERSION = 1;

    private ComponentType componentType = ComponentType.NONE;
    private Constants.EcuMode mode = Constants.EcuMode.NONE;
    private ComplexResponse hwVariant = NOT_READ;
    private ComplexResponse hwVersion = NOT_READ;
    private ComplexResponse partNumber = NOT_READ;
    private ComplexResponse productCode = NOT_READ;
    private ComplexResponse sampleSoftware = NOT_READ;
    private ComplexResponse serialNumber = NOT_READ;
    private ComplexResponse swVariant = NOT_READ;
    private ComplexResponse swVersion = NOT_READ;

    /** Text of a positive response, "" otherwise. */
    protected static String text(ComplexResponse response) {
        return response != null && response.isPositive() ? response.toString() : "";
    }

    /** Forgets everything read, as after a disconnect. */
    public void clear() {
        componentType = ComponentType.NONE;
        mode = Constants.EcuMode.NONE;
        hwVariant = NOT_READ;
        hwVersion = NOT_READ;
        partNumber = NOT_READ;
        productCode = NOT_READ;
        sampleSoftware = NOT_READ;
        serialNumber = NOT_READ;
        swVariant = NOT_READ;
        swVersion = NOT_READ;
    }

    /** An identification is connected from the moment its ECU was read in some mode. */
    public boolean isConnected() {
        return mode != Constants.EcuMode.NONE;
    }

    public boolean isApplication() {
        return mode == Constants.EcuMode.APP;
    }

    public boolean isBootLoader() {
        return mode == Constants.EcuMode.FBL;
    }

    /**
     * Valid when the component type is known and the software version could be read; anything
     * else makes the identification controllers read again.
     */
    public boolean isValid() {
        return componentType != null && componentType != ComponentType.NONE
                && componentType != ComponentType.COMP_UNSPECIFIED
                && swVersion != null && swVersion.isPositive();
    }

    /** Sample hardware reports a hardware version below the first series version 1.x.x.x. */
    public boolean isHwSample() {
        try {
            Version version = hwVersion.getVersion();
            return version.getMAJOR() < FIRST_SERIES_HW_MAJOR_VERSION;
        } catch (ComplexResponse.DataAccessException | RuntimeException ex) {
            return false;
        }
    }

    /** The ECU answers its sample-software request with "true". */
    public boolean isSwSample() {
        return sampleSoftware != null && sampleSoftware.isPositive()
                && "true".equalsIgnoreCase(sampleSoftware.toString().trim());
    }

    public ComponentType getComponentType() {
        return componentType;
    }

    public void setComponentType(ComponentType componentType) {
        this.componentType = componentType;
    }

    public Constants.EcuMode getMode() {
        return mode;
    }

    public void setMode(Constants.EcuMode mode) {
        this.mode = mode;
    }

    public String getHwVariant() {
        return text(hwVariant);
    }

    public void setHwVariant(ComplexResponse hwVariant) {
        this.hwVariant = hwVariant;
    }

    public String getHwVersion() {
        return text(hwVersion);
    }

    public ComplexResponse getHwVersionResponse() {
        return hwVersion;
    }

    public void setHwVersion(ComplexResponse hwVersion) {
        this.hwVersion = hwVersion;
    }

    public String getPartNumber() {
        return text(partNumber);
    }

    public ComplexResponse getPartNumberResponse() {
        return partNumber;
    }

    public void setPartNumber(ComplexResponse partNumber) {
        this.partNumber = partNumber;
    }

    public String getProductCode() {
        return text(productCode);
    }

    public ComplexResponse getProductCodeResponse() {
        return productCode;
    }

    public void setProductCode(ComplexResponse productCode) {
        this.productCode = productCode;
    }

    public ComplexResponse getSampleSoftwareResponse() {
        return sampleSoftware;
    }

    public void setSampleSoftware(ComplexResponse sampleSoftware) {
        this.sampleSoftware = sampleSoftware;
    }

    public String getSerialNumber() {
        return text(serialNumber);
    }

    public ComplexResponse getSerialNumberResponse() {
        return serialNumber;
    }

    public void setSerialNumber(ComplexResponse serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getSwVariant() {
        return text(swVariant);
    }

    public void setSwVariant(ComplexResponse swVariant) {
        this.swVariant = swVariant;
    }

    public String getSwVersion() {
        return text(swVersion);
    }

    public ComplexResponse getSwVersionResponse() {
        return swVersion;
    }

    public void setSwVersion(ComplexResponse swVersion) {
        this.swVersion = swVersion;
    }
}
