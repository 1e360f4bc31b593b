/*
 * Drives the identification of one ECU as a template: populateEcuIdentification stores the
 * caller's record in a shared field, runs readEcuIdentification, and on failure makes one retry
 * after a pause and a fresh diagnostic session. Subclasses set the ecu field in their constructor
 * and supply the session start and the FBL reader; they may override the APP reader and the read
 * step. The record field is replaced on every populate call, so logEcuIdentification reports the
 * most recent record and needs a prior populate call.
 */
package com.valsato.beds.service.configuration.controller;

import com.valsato.beds.service.communication.api.CommunicationManager;
import com.valsato.beds.service.ecu.api.Ecu;
import com.valsato.ebike.common.configuration.ComponentType;
import com.valsato.ebike.common.configuration.Constants;
import com.valsato.ebike.common.configuration.EcuIdentification;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class EcuIdentificationController {
    /**
     * Pause in milliseconds before the retry, giving the unit time before its session is reopened.
     */
    protected static final int ERROR_HANDLING_INTERVAL = 800;
    protected final Logger logger = LoggerFactory.getLogger(getClass());
    protected Ecu ecu;
    protected EcuIdentification ecuIdentification;

    protected CommunicationManager communicationManager;

    public EcuIdentificationController(CommunicationManager communicationManager) {
        this.communicationManager = communicationManager;
    }

    /**
     * Returns the record's validity after at most two read attempts; the record is filled in
     * place.
     */
    public boolean populateEcuIdentification(EcuIdentification ecuIdentification, Constants.EcuType type, Constants.EcuMode mode) {
        this.ecuIdentification = ecuIdentification;

        if (!readEcuIdentification(type, mode)) {
            retryReadingUponFailure(type, mode);
        }
        return ecuIdentification.isValid();
    }

    protected abstract boolean setEcuInDiagnosticSession();

    protected boolean readEcuIdentification(Constants.EcuType type, Constants.EcuMode mode) {
        ecuIdentification.setMode(mode);
        readEcuIdentificationAccordingStatus(type, mode);
        EcuIdentificationUtils.mapEcuTypeToComponentTypeIfNecessary(ecuIdentification, type);
        return ecuIdentification.isValid();
    }

    /**
     * Retries only in APP mode, only for an invalid record and only while the thread is not
     * interrupted. Interruption is checked again after the 800 ms sleep, since sleep restores the
     * flag. The retry result is not returned; the caller checks isValid itself.
     */
    protected void retryReadingUponFailure(Constants.EcuType type, Constants.EcuMode mode) {
        if (!ecuIdentification.isValid() && mode == Constants.EcuMode.APP && !isInterrupted()) {
            logger.info("Received negative response while reading ECU identification, so restart extended session");
            sleep(ERROR_HANDLING_INTERVAL);

            if (!isInterrupted() && setEcuInDiagnosticSession()) {
                readEcuIdentification(type, mode);
            }
        }
    }

    /**
     * Modes other than APP and FBL leave the record untouched.
     */
    protected void readEcuIdentificationAccordingStatus(Constants.EcuType type, Constants.EcuMode mode) {
        switch (mode) {
            case APP:
                readEcuIdentificationApp(type);
                break;
            case FBL:
                readEcuIdentificationFbl(type);
                break;
            default:
                break;
        }
    }

    /**
     * Reads the component type and the variant and version fields in any mode, adds the APP-only
     * fields in APP mode, then approximates the component type if it is still invalid.
     */
    protected boolean readAbsOrBcsIdentification(Constants.EcuType type, Constants.EcuMode mode) {
        ecuIdentification.setMode(mode);

        ecuIdentification.setComponentType(ComponentType.parse(ecu.readComponentType().toString()));
        ecuIdentification.setSwVariant(ecu.readSoftwareVariant());
        ecuIdentification.setHwVariant(ecu.readHardwareVariant());
        ecuIdentification.setSwVersion(ecu.readSoftwareVersion());
        ecuIdentification.setHwVersion(ecu.readHardwareVersion());
        if (mode == Constants.EcuMode.APP) {
            readEcuIdentificationApp(type);
        }

        EcuIdentificationUtils.mapEcuTypeToComponentTypeIfNecessary(ecuIdentification, type);
        return ecuIdentification.isValid();
    }

    protected abstract void readEcuIdentificationFbl(Constants.EcuType type);

    /**
     * Default APP reads; subclasses overriding this replace these reads unless they call it
     * themselves.
     */
    protected void readEcuIdentificationApp(Constants.EcuType type) {
        ecuIdentification.setSerialNumber(ecu.readSerialNumber());
        ecuIdentification.setProductCode(ecu.readProductCode());
        ecuIdentification.setPartNumber(ecu.readPartNumber());
        ecuIdentification.setSampleSoftware(ecu.readIsSampleSoftware());
    }

    protected boolean isInterrupted() {
        return Thread.currentThread().isInterrupted();
    }

    /**
     * Restoring the interrupt flag lets isInterrupted report the interruption so the retry is
     * abandoned.
     */
    protected void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }

    public void logEcuIdentification() {
        logger.info("ComponentType = '{}'", ecuIdentification.getComponentType());
        logger.info("SoftwareVersion = '{}'", ecuIdentification.getSwVersion());
        logger.info("SoftwareVariant = '{}' (Victor only)", ecuIdentification.getSwVariant());
        logger.info("HardwareVersion = '{}'", ecuIdentification.getHwVersion());
        logger.info("HardwareVariant = '{}' (Victor only)", ecuIdentification.getHwVariant());
        logger.info("PartNumber = '{}'", ecuIdentification.getPartNumber());
        logger.info("ProductCode = '{}' (Victor only)", ecuIdentification.getProductCode());
        logger.info("SerialNumber = '{}'", ecuIdentification.getSerialNumber());
        logger.info("EcuMode = '{}'", ecuIdentification.getMode());
        logger.info("SampleSoftware = '{}'", ecuIdentification.getSampleSoftwareResponse());
    }
}
