/*
 * Identifies a battery management unit, choosing BMS 1 or BMS 2 by EcuType at construction. It
 * marks the identification record as battery two for VICTOR_PP2, reads application or FBL data
 * with extra fields for the Victor types, and derives the serial number from the software version
 * it has already read. When application-mode data comes back invalid, it waits, restarts the
 * matching diagnostic session and reads again.
 */
package com.valsato.beds.service.configuration.controller;

import com.valsato.beds.service.communication.api.CommunicationManager;
import com.valsato.beds.service.ecu.api.Bms;
import com.valsato.beds.service.ecu.api.Ecu;
import com.valsato.dart2.framework.util.Version;
import com.valsato.ebike.common.configuration.BmsIdentification;
import com.valsato.ebike.common.configuration.ComplexResponse;
import com.valsato.ebike.common.configuration.ComponentType;
import com.valsato.ebike.common.configuration.Constants;

public class BmsIdentificationController extends EcuIdentificationController {

    public BmsIdentificationController (CommunicationManager communicationManager, Constants.EcuType ecuType)
    {
        super(communicationManager);

        // VICTOR_PP2 selects the second battery; every other EcuType, including VICTOR_PP1, uses
        // the first.
        ecu = (ecuType == Constants.EcuType.VICTOR_PP2) ?
                (Ecu) communicationManager.getBms2Com() :
                (Ecu) communicationManager.getBms1Com();
    }

    @Override
    protected boolean setEcuInDiagnosticSession ()
    {
        // Any call throws; this class restarts its sessions in retryReadingUponFailure instead.
        throw new UnsupportedOperationException("This controller implementation doesn't support this method.");
    }

    /**
     * Sets the battery-two flag before delegating, which needs ecuIdentification to be a
     * BmsIdentification or the cast fails.
     */
    @Override
    protected boolean readEcuIdentification (Constants.EcuType ecuType, Constants.EcuMode ecuMode)
    {
        ((BmsIdentification) ecuIdentification).setBatteryNumber(ecuType == Constants.EcuType.VICTOR_PP2);

        return super.readEcuIdentification(ecuType, ecuMode);
    }

    @Override
    protected void retryReadingUponFailure (Constants.EcuType ecuType, Constants.EcuMode ecuMode)
    {
        // Retries only when the result is invalid, the mode is APP and the thread is not
        // interrupted; the 800 ms pause comes before the new session.
        if (!ecuIdentification.isValid() && (ecuMode == Constants.EcuMode.APP) && !isInterrupted()) {
            logger.info("Received negative response while reading ECU identification, so restart extended session");
            // Wait for BMS application to start
            sleep(800L);

            // Interruption is checked again because it may arrive during the sleep.
            if (!isInterrupted()) {
                if ((ecuType == Constants.EcuType.VICTOR_PP2) ?
                        communicationManager.startBms2DiagnosticSession() :
                        communicationManager.startBms1DiagnosticSession()) {
                    // Re-enters this class's readEcuIdentification, so the battery-two flag is set
                    // again before the base read.
                    readEcuIdentification(ecuType, ecuMode);
                }
            }
        }
    }

    @Override
    protected void readEcuIdentificationApp (Constants.EcuType ecuType)
    {
        ecuIdentification.setSwVersion(ecu.readSoftwareVersion());
        ecuIdentification.setHwVersion(ecu.readHardwareVersion());
        ecuIdentification.setPartNumber(ecu.readPartNumber());

        // Must follow setSwVersion, because setSerialNumber uses the parsed software version
        // response.
        setSerialNumber();

        // Victor types also get component type, variants, product code and the sample-software
        // flag.
        if ((ecuType == Constants.EcuType.VICTOR_PP1) || (ecuType == Constants.EcuType.VICTOR_PP2)) {
            ecuIdentification.setComponentType(ComponentType.parse(ecu.readComponentType().toString()));
            ecuIdentification.setSwVariant(ecu.readSoftwareVariant());
            ecuIdentification.setHwVariant(ecu.readHardwareVariant());
            ecuIdentification.setProductCode(ecu.readProductCode());
            ecuIdentification.setSampleSoftware(ecu.readIsSampleSoftware());
        }
    }

    @Override
    protected void readEcuIdentificationFbl (Constants.EcuType ecuType)
    {
        // For Victor types an FBL identification session is started before reading component type
        // and variants; versions are read for every type.
        if ((ecuType == Constants.EcuType.VICTOR_PP1) || (ecuType == Constants.EcuType.VICTOR_PP2)) {
            ((Bms) ecu).startFblIdentificationSession();
            ecuIdentification.setComponentType(ComponentType.parse(((Bms) ecu).readComponentTypeFbl().toString()));
            ecuIdentification.setSwVariant(((Bms) ecu).readSoftwareVariantFbl());
            ecuIdentification.setHwVariant(((Bms) ecu).readHardwareVariantFbl());
        }

        ecuIdentification.setSwVersion(((Bms) ecu).readSoftwareVersionFbl());
        ecuIdentification.setHwVersion(((Bms) ecu).readHardwareVersionFbl());
    }

    /**
     * Reads the serial number depending on the software version,
     * falling back to the default reading if the version can't be accessed.
     */
    private void setSerialNumber ()
    {
        // A DataAccessException from the parsed version makes it fall back to the
        // version-independent readSerialNumber.
        try {
            // Accessing the parsed software version may fail

            Version swVersion = ecuIdentification.getSwVersionResponse().getVersion();

            ecuIdentification.setSerialNumber(((Bms) ecu).readSerialNumber(swVersion));
        } catch (ComplexResponse.DataAccessException e) {
            logger.error("BMS software version's bullshit: '{}'", ecuIdentification.getSwVersion(), e);

            // Fall back to the default way of serial number reading
            ecuIdentification.setSerialNumber(ecu.readSerialNumber());
        }
    }

    @Override
    public void logEcuIdentification ()
    {
        // Adds the battery-two flag after the base identification log.
        super.logEcuIdentification();

        logger.info("IsBatteryTwo = '{}'", ((BmsIdentification) ecuIdentification).isBatteryTwo());
    }

}
