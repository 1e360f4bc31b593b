package com.valsato.beds.service.ecu.impl.du;

import com.valsato.diagserver.bosch.api.BoschServerAPI;
import com.valsato.diagserver.bosch.impl.ComCtrl;
import com.valsato.ebike.common.configuration.ComplexResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Drive unit generation that adds disabler, recovery, light power and a 12-digit part number read
 * on top of DuGen2. The constructor is package-private, so instances are created only inside this
 * package.
 */
public class DuGen3 extends DuGen2 {
    private static final Logger LOGGER = LoggerFactory.getLogger(DuGen3.class);

    DuGen3(final BoschServerAPI boschServer, final String ecuName, final ComCtrl.PROTOCOL protocol, final short txId, final short rxId, final short functionalTxId) {
        super(boschServer, ecuName, protocol, txId, rxId, functionalTxId);
    }

    /**
     * Read IsSampleSoftware field
     *
     * @return ComplexResponse containing true if isSampleSoftware field is set, false otherwise
     */
    public ComplexResponse readIsSampleSoftware() {
        return readSingleParameter("DU_isSampleSoftware_Read", "isSampleSoftware");
    }

    @Override
    public ComplexResponse readPartNumber() {
        // Try the 12-digit part number service first.
        ComplexResponse response = readSingleParameter("DU_PartNumber12Digits_Read", "PartNumber12digits");

        // Fall back when that service answers negatively or the value fails
        // check12DigitPartNumberValid. The fallback result replaces the first one entirely, so a
        // negative fallback response is returned as is.
        if (response.isNegative() || !check12DigitPartNumberValid(response.toString())) {
            LOGGER.info("Use the fallback and proven read part number service");
            response = super.readPartNumber();
        }

        return response;
    }

    /**
     * Disabler Locked Status
     *
     * @return ComplexResponse containing true if locked field is set, false otherwise
     */
    public ComplexResponse readDisablerStatusLocked() {
        // Both disabler reads use the same DU_DisablerStatus_Read service and differ only in the
        // parameter. Each call sends its own request.
        return readSingleParameter("DU_DisablerStatus_Read", "Locked");
    }

    /**
     * Disabler Function Enable
     *
     * @return ComplexResponse containing true if disabler function is enabled, false otherwise
     */
    public ComplexResponse readDisablerFunctionEnable() {
        return readSingleParameter("DU_DisablerStatus_Read", "LockingEnable");
    }

    /**
     * Read Recovery Identifier
     *
     * @return ComplexResponse containing recovery identifier if available
     */
    public ComplexResponse readRecoveryIdentifier() {
        return readSingleParameter("DU_IBD_RecoveryIdentifier_Read", "RecoveryIdentifier");
    }

    /**
     * Write the recovery pin
     *
     * @param value the recovery pin
     * @return ComplexResponse
     */
    public ComplexResponse writeResetRecoveryPin(String value) {
        return writeSingleParameter("DU_IBD_ResetRecoveryPin_Write", "RecoveryPin", value);
    }

    /**
     * Read Light Power
     *
     * @return ComplexResponse
     */
    public ComplexResponse readLightPower() {
        return readSingleParameter("DU_IBD_LightPowerReserve_Read", "LightPowerReserve");
    }

    /**
     * Write value for Light Power
     *
     * @param value the new light power
     * @return ComplexResponse
     */
    ComplexResponse writeLightPower(String value) {
        // Unlike the other writes, this one is package-private.
        return writeSingleParameter("DU_IBD_LightPowerReserve_Write", "LightPowerReserve", value);
    }
}
