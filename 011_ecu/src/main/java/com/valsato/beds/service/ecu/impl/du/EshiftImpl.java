/*
 * Exposes the gearbox attached to the drive unit as an ECU on the CAN bus. It reads the gearbox's
 * identity and configuration through diagnostic services inherited from AbstractEcu. Each
 * single-value read names one service and one response parameter. Two reads post-process a
 * positive result: the serial number is trimmed and one vendor name is replaced. Session control,
 * resets, security access, error memory, programming and several identity reads throw
 * UnsupportedOperationException, so callers working through the whole Eshift interface must catch
 * it. The sample-software query instead answers with a negative response.
 */
package com.valsato.beds.service.ecu.impl.du;

import com.valsato.beds.service.ecu.api.Eshift;
import com.valsato.beds.service.ecu.data.DtcResponse;
import com.valsato.beds.service.ecu.impl.AbstractEcu;
import com.valsato.diagserver.bosch.api.BoschServerAPI;
import com.valsato.diagserver.bosch.impl.ComCtrl;
import com.valsato.diagserver.bosch.reboot.EcuRebootServiceResponse;
import com.valsato.ebike.common.configuration.ComplexResponse;
import com.valsato.ebike.common.configuration.Constants;
import com.valsato.ebike.common.configuration.NegativeResponse;

import org.apache.commons.lang3.StringUtils;

public class EshiftImpl extends AbstractEcu implements Eshift {

    /**
     * Shared message for every operation rejected with UnsupportedOperationException;
     * readManufacturingDate throws with its own text instead.
     */
    private static final String UNSUPPORTED_OPERATION_EXCEPTION_TEXT = "Operation not supported by HW";

    public EshiftImpl(final BoschServerAPI boschServer) {
        // The ECU name, protocol and the transmit, receive and functional identifiers are fixed
        // here, so every instance addresses the same gearbox node; the values go to AbstractEcu
        // unchanged.
        super(boschServer, "BDU250", ComCtrl.PROTOCOL.CAN, (short) 0x20, (short) 0x21, (short) 0x5D);
    }

    /**
     * Read hardware version
     *
     * @return hw version
     */
    @Override
    public ComplexResponse readHardwareVersion() {
        // Versions go through readVersionVictor, which takes only the service name, unlike
        // readSingleParameter, which also needs the response parameter name.
        return readVersionVictor("DU_USER_GearBoxHwVersion_Read");
    }

    /**
     * Read software version
     *
     * @return sw version
     */
    @Override
    public ComplexResponse readSoftwareVersion() {
        return readVersionVictor("DU_USER_GearBoxSoftwareVersion_Read");
    }

    /**
     * Read Serial Number.
     *
     * @return the Serial number information
     */
    @Override
    public ComplexResponse readSerialNumber() {
        final ComplexResponse response = readSingleParameter("DU_USER_GearBoxSerialNumber_Read", "GearBoxSerialNumber");

        // Only a positive result is trimmed, for example " 0123 " becomes "0123"; a negative
        // response is returned as is so its error code survives.
        if (response.isPositive()) {
            return new ComplexResponse(response.toString().trim());
        }

        return response;
    }

    /**
     * Read "Gear Box Product Id".
     *
     * @return "Gear Box Product ID" information
     */
    @Override
    public ComplexResponse readProductId() {
        return readSingleParameter("DU_USER_GearBoxProductId_Read", "GearBoxProductId");
    }

    /**
     * Read "Automatic Gear Changing Enabled" information
     *
     * @return "Automatic Gear Changing Enabled" information
     */
    @Override
    public ComplexResponse readAutoGearEnabled() {
        return readSingleParameter("DU_IBD_AutoGearEnable_Read", "AutoGearEnable");
    }

    /**
     * Read "GearBox Type" information
     *
     * @return "GearBox Type" information
     */
    @Override
    public ComplexResponse readGearBoxType() {
        return readSingleParameter("DU_USER_GearBoxType_Read", "GearBoxType");
    }

    /**
     * Read "Number of Gears" information
     *
     * @return "Number of Gears" information
     */
    @Override
    public ComplexResponse readNumberOfGears() {
        return readSingleParameter("DU_USER_NumberOfGears_Read", "NumberOfGears");
    }

    /**
     * Read "Gear Box Vendor ID" information
     *
     * @return "Gear Box Vendor ID" information
     */
    @Override
    public ComplexResponse readVendorId() {
        ComplexResponse gearBoxVendorId = readSingleParameter("DU_USER_GearBoxVendorId_Read", "GearBoxVendorId");
        // The comparison ignores case, so "NUVINCI" or "NuVinci" both become "enviolo"; any other
        // result, positive or not, is returned unchanged.
        if (StringUtils.equalsIgnoreCase("NUVINCI", gearBoxVendorId.toString())) {
            return new ComplexResponse("enviolo");
        } else {
            return gearBoxVendorId;
        }
    }

    @Override
    public ComplexResponse sendTesterPresent() {
        // Throwing here, rather than returning a negative response, means callers cannot detect
        // the unsupported case with isNegative and must catch the exception; the same holds for
        // each unsupported operation below.
        throw new UnsupportedOperationException(UNSUPPORTED_OPERATION_EXCEPTION_TEXT);
    }

    @Override
    public ComplexResponse startExtendedSession() {
        throw new UnsupportedOperationException(UNSUPPORTED_OPERATION_EXCEPTION_TEXT);
    }

    @Override
    public EcuRebootServiceResponse startProgrammingSession(boolean waitForReconnect) {
        throw new UnsupportedOperationException(UNSUPPORTED_OPERATION_EXCEPTION_TEXT);
    }

    @Override
    public EcuRebootServiceResponse startDefaultSession(boolean waitForReconnect) {
        throw new UnsupportedOperationException(UNSUPPORTED_OPERATION_EXCEPTION_TEXT);
    }

    @Override
    public EcuRebootServiceResponse executeHardReset(boolean waitForReconnect) {
        throw new UnsupportedOperationException(UNSUPPORTED_OPERATION_EXCEPTION_TEXT);
    }

    @Override
    public ComplexResponse clearErrorMemory() {
        throw new UnsupportedOperationException(UNSUPPORTED_OPERATION_EXCEPTION_TEXT);
    }

    @Override
    public DtcResponse readErrorMemory() {
        throw new UnsupportedOperationException(UNSUPPORTED_OPERATION_EXCEPTION_TEXT);
    }

    @Override
    public ComplexResponse readComponentType() {
        throw new UnsupportedOperationException(UNSUPPORTED_OPERATION_EXCEPTION_TEXT);
    }

    @Override
    public ComplexResponse readHardwareVariant() {
        throw new UnsupportedOperationException(UNSUPPORTED_OPERATION_EXCEPTION_TEXT);
    }

    @Override
    public ComplexResponse readSoftwareVariant() {
        throw new UnsupportedOperationException(UNSUPPORTED_OPERATION_EXCEPTION_TEXT);
    }

    @Override
    public ComplexResponse readProductCode() {
        throw new UnsupportedOperationException(UNSUPPORTED_OPERATION_EXCEPTION_TEXT);
    }

    @Override
    public ComplexResponse readPartNumber() {
        throw new UnsupportedOperationException(UNSUPPORTED_OPERATION_EXCEPTION_TEXT);
    }

    /**
     * Enable / Disable DTCs
     *
     * @param on boolean if DTCs should be enabled or disable
     * @return the response
     */
    @Override
    public ComplexResponse configureDtcSetting(boolean on) {
        // The flag is not looked at; enabling and disabling DTCs are rejected alike.
        throw new UnsupportedOperationException(UNSUPPORTED_OPERATION_EXCEPTION_TEXT);
    }

    @Override
    public ComplexResponse prepareProgramming() {
        throw new UnsupportedOperationException(UNSUPPORTED_OPERATION_EXCEPTION_TEXT);
    }

    @Override
    public ComplexResponse checkProgrammingPreconditions() {
        throw new UnsupportedOperationException(UNSUPPORTED_OPERATION_EXCEPTION_TEXT);
    }

    @Override
    public Constants.EcuMode readEcuState() {
        throw new UnsupportedOperationException(UNSUPPORTED_OPERATION_EXCEPTION_TEXT);
    }

    @Override
    public ComplexResponse executeSecurityAccess(Constants.AccessLevel level) {
        throw new UnsupportedOperationException(UNSUPPORTED_OPERATION_EXCEPTION_TEXT);
    }

    @Override
    public ComplexResponse readManufacturingDate() {
        // The manufacture date of the eShift can not be obtained
        throw new UnsupportedOperationException("eShift manufacture date cannot be obtained");
    }

    /**
     * Read IsSampleSoftware field
     *
     * @return ComplexResponse containing true if isSampleSoftware field is set, false otherwise
     */
    @Override
    public ComplexResponse readIsSampleSoftware() {
        // Unlike the unsupported operations, this returns a REQUEST_OUT_OF_RANGE negative
        // response, so callers can treat it as an ordinary failed read without catching an
        // exception.
        return new ComplexResponse(NegativeResponse.REQUEST_OUT_OF_RANGE);
    }
}
