/*
 * Fills an EshiftIdentification record for an eShift unit with a fixed set of reads that ignores
 * the given type and mode. It replaces the base read step, so it never reaches the mode dispatch
 * or the component type approximation.
 */
package com.valsato.beds.service.configuration.controller;

import com.valsato.beds.service.communication.api.CommunicationManager;
import com.valsato.beds.service.ecu.api.Eshift;
import com.valsato.ebike.common.configuration.Constants;
import com.valsato.ebike.common.configuration.EshiftIdentification;

@SuppressWarnings("PMD.LogIsNotStaticFinal")
public class EShiftIdentificationController extends EcuIdentificationController {

    public EShiftIdentificationController(CommunicationManager communicationManager) {
        super(communicationManager);
        ecu = communicationManager.getEshiftCom();
    }

    @Override
    protected boolean setEcuInDiagnosticSession() {
        // Used only by the base retry; it restarts the diagnostic session through the DU method of
        // the communication manager.
        return communicationManager.startDuDiagnosticSession();
    }

    @Override
    protected boolean readEcuIdentification(Constants.EcuType type, Constants.EcuMode mode) {
        // The mode is not set and no component type is read here, so validity depends only on what
        // isValid checks for these fields.
        ecuIdentification.setHwVersion(ecu.readHardwareVersion());
        ecuIdentification.setSwVersion(ecu.readSoftwareVersion());
        ecuIdentification.setSerialNumber(ecu.readSerialNumber());
        ((EshiftIdentification) ecuIdentification).setVendorId(((Eshift) ecu).readVendorId());
        ((EshiftIdentification) ecuIdentification).setProductId(((Eshift) ecu).readProductId());
        ((EshiftIdentification) ecuIdentification).setAutoGearState(((Eshift) ecu).readAutoGearEnabled());
        return ecuIdentification.isValid();
    }

    @Override
    protected void readEcuIdentificationFbl(Constants.EcuType type) {
        // Reached only through readEcuIdentificationAccordingStatus, which this class's
        // readEcuIdentification never calls.
        throw new UnsupportedOperationException("Read EShift in FBL mode is not available yet.");
    }

    @Override
    public void logEcuIdentification() {
        // Common fields first, then the eShift-specific ones.
        super.logEcuIdentification();
        logger.info("ProductId = '{}' (eShift)", ((EshiftIdentification) ecuIdentification).getProductId());
        logger.info("VendorId = '{}' (eShift)", ((EshiftIdentification) ecuIdentification).getVendorId());
        logger.info("AutoGearState = '{}' (eShift)", ((EshiftIdentification) ecuIdentification).getAutoGearState());
    }
}
