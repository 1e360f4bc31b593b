package com.valsato.ebike.common.configuration;

/**
 * Identification of an electronic gear shift, read through the drive unit. It is connected when
 * the drive unit reports the shift's vendor.
 */
public class EshiftIdentification extends EcuIdentification {

    /**
     * Whether the drive unit has received the gear properties: not yet (FALSE), received
     * (TRUE_AVAILABLE) or given up waiting (TRUE_NOT_AVAILABLE).
     */
    public enum GearPropertiesReceived {
        FALSE, TRUE_AVAILABLE, TRUE_NOT_AVAILABLE
    }

    private ComplexResponse autoGearState = NOT_READ;
    private ComplexResponse productId = NOT_READ;
    private ComplexResponse vendorId = NOT_READ;
    private GearPropertiesReceived gearPropertiesReceived = GearPropertiesReceived.FALSE;

    @Override
    public void clear() {
        super.clear();
        autoGearState = NOT_READ;
        productId = NOT_READ;
        vendorId = NOT_READ;
        gearPropertiesReceived = GearPropertiesReceived.FALSE;
    }

    @Override
    public boolean isConnected() {
        return vendorId != null && vendorId.isPositive();
    }

    public String getAutoGearState() {
        return text(autoGearState);
    }

    public ComplexResponse getAutoGearStateResponse() {
        return autoGearState;
    }

    public void setAutoGearState(ComplexResponse autoGearState) {
        this.autoGearState = autoGearState;
    }

    public String getProductId() {
        return text(productId);
    }

    public ComplexResponse getProductIdResponse() {
        return productId;
    }

    public void setProductId(ComplexResponse productId) {
        this.productId = productId;
    }

    public String getVendorId() {
        return text(vendorId);
    }

    public ComplexResponse getVendorIdResponse() {
        return vendorId;
    }

    public void setVendorId(ComplexResponse vendorId) {
        this.vendorId = vendorId;
    }

    public GearPropertiesReceived getGearPropertiesReceived() {
        return gearPropertiesReceived;
    }

    public void setGearPropertiesReceived(GearPropertiesReceived gearPropertiesReceived) {
        this.gearPropertiesReceived = gearPropertiesReceived;
    }
}
