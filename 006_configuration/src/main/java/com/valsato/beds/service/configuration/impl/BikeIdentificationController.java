package com.valsato.beds.service.configuration.impl;

import com.valsato.beds.service.communication.api.CommunicationManager;
import com.valsato.beds.service.configuration.ConfigurationManager;
import com.valsato.beds.service.configuration.api.BikeConfigurationChangesListener;
import com.valsato.beds.service.configuration.controller.AbsIdentificationController;
import com.valsato.beds.service.configuration.controller.BcsIdentificationController;
import com.valsato.beds.service.configuration.controller.BctIdentificationController;
import com.valsato.beds.service.configuration.controller.BmsIdentificationController;
import com.valsato.beds.service.configuration.controller.DuIdentificationController;
import com.valsato.beds.service.configuration.controller.EShiftIdentificationController;
import com.valsato.beds.service.configuration.controller.EcuIdentificationController;
import com.valsato.beds.service.configuration.controller.HmiIdentificationController;
import com.valsato.beds.service.configuration.event.BikeConfigurationChangedEvent;
import com.valsato.ebike.common.configuration.BmsIdentification;
import com.valsato.ebike.common.configuration.Constants.EcuMode;
import com.valsato.ebike.common.configuration.Constants.EcuType;
import com.valsato.ebike.common.configuration.impl.BikeIdentificationImpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fills the shared BikeIdentificationImpl from the ECU selected by EcuType. It also listens for
 * configuration events to refresh the bike id and walk-assist state after a write to the bike.
 */
public class BikeIdentificationController implements BikeConfigurationChangesListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(BikeIdentificationController.class);

    private final BikeIdentificationImpl bikeIdentification;

    private final CommunicationManager communicationManager;

    /**
     * Creates the controller, registers it as listener to the {@link ConfigurationManager}.
     *
     * @param bikeIdentification {@link BikeIdentificationImpl} to be filled with the values
     * @param communicationManager used to read data from ecu
     * @param configurationManager {@link ConfigurationManager} on which to register listener
     */
    BikeIdentificationController(BikeIdentificationImpl bikeIdentification,
            CommunicationManager communicationManager, ConfigurationManager configurationManager) {
        this.communicationManager = communicationManager;
        this.bikeIdentification = bikeIdentification;
        // Registration comes last, so both fields are already set if an event is delivered as soon
        // as the listener is added.
        configurationManager.addListener(this);
    }

    /**
     * Reads Identification of the current connected ECU (depends on <code>ecuType</code>
     * and writes the values to the corresponding ECU identification
     * in the bike identification.
     *
     * @param ecuType for which to read the identification data
     * @param ecuMode mode in which the ecu currently is
     * @return true, if reading data from ECU was successful, false otherwise
     */
    boolean readIdentificationDataFromEcu(EcuType ecuType, EcuMode ecuMode) {
        LOGGER.debug("Reading identification of ECU '{}' in mode '{}'", ecuType, ecuMode);
        EcuIdentificationController ecuIc;
        boolean result;
        // A new identification controller is created on every call. The populate method for the
        // branch picks which part of the bike identification is filled.
        switch (ecuType) {
            case BUI21X:
            case BUI25X:
            case BUI270:
            case BUI275:
            case BUI330:
            case BUI350:
            case COBI:
                // HMI
                ecuIc = new HmiIdentificationController(communicationManager);
                result = populateHmiIdentification(ecuIc, ecuType, ecuMode);
                break;
            case CLASSIC_DU:
            case VICTOR_DU:
                // DU
                ecuIc = new DuIdentificationController(communicationManager);
                result = populateDuIdentification(ecuIc, ecuType, ecuMode);
                break;
            case CLASSIC_PP:
            case VICTOR_PP1:
            case VICTOR_PP2:
                // BMS
                ecuIc = new BmsIdentificationController(communicationManager, ecuType);
                result = populateBmsIdentification(ecuIc, ecuType, ecuMode);
                break;
            case BCT:
                ecuIc = new BctIdentificationController(communicationManager);
                result = populateBctIdentification(ecuIc, ecuType, ecuMode);
                break;
            case BAS100:
                ecuIc = new AbsIdentificationController(communicationManager);
                result = populateAbsIdentification(ecuIc, ecuType, ecuMode);
                break;
            case BCS250:
                ecuIc = new BcsIdentificationController(communicationManager);
                result = populateBcsIdentification(ecuIc, ecuType, ecuMode);
                break;
            case ESHIFT:
                ecuIc = new EShiftIdentificationController(communicationManager);
                result = populateEShiftIdentification(ecuIc, ecuType, ecuMode);
                break;
            default:
                LOGGER.error("Wrong parameter, the EcuType {} is not defined or it's incorrect", ecuType);
                // Unknown types return here, so no identification is logged for them.
                return false;
        }
        // Logged after population whether or not reading succeeded.
        ecuIc.logEcuIdentification();
        return result;
    }

    /**
     * Deletes Identification of the current connected ECU (depends on <code>ecuType</code>
     * to a Cleared Status.
     *
     * @param ecuType ECU type with which to clear the data
     */
    void deleteIdentificationDataFromEcu(EcuType ecuType) {
        LOGGER.debug("Clearing identification of ECU: {}", ecuType);
        // All HMI types and BCT clear the whole identification, not just one part. ESHIFT has no
        // case here, so it only reaches the error log and nothing is cleared.
        switch (ecuType) {
            case BUI21X:
            case BUI25X:
            case BUI270:
            case BUI275:
            case BUI330:
            case BUI350:
            case COBI:
            case BCT:
                bikeIdentification.clearIdentification();
                break;
            case CLASSIC_DU:
            case VICTOR_DU:
                bikeIdentification.clearDuIdentification();
                break;
            // CLASSIC_PP shares the BMS1 slot with VICTOR_PP1, matching populateBmsIdentification.
            case CLASSIC_PP:
            case VICTOR_PP1:
                bikeIdentification.clearBms1Identification();
                break;
            case VICTOR_PP2:
                bikeIdentification.clearBms2Identification();
                break;
            case BAS100:
                bikeIdentification.clearAbsIdentification();
                break;
            case BCS250:
                bikeIdentification.clearBcsIdentification();
                break;
            default:
                LOGGER.error("Wrong parameter, the EcuType {} is not defined or it's incorrect", ecuType);
                break;
        }
    }

    /**
     * Reads data for the HMI identification.
     * @param ecuIc controller for HMI identification
     * @return true, if reading data was successful
     */
    private boolean populateHmiIdentification(EcuIdentificationController ecuIc, EcuType ecuType, EcuMode ecuMode) {
        return ecuIc.populateEcuIdentification(bikeIdentification.getHmiIdentification(), ecuType, ecuMode);
    }

    /**
     * Reads data for the DU identification.
     * @param ecuIc controller for DU identification
     * @return true, if reading data was successful
     */
    private boolean populateDuIdentification(EcuIdentificationController ecuIc, EcuType ecuType, EcuMode ecuMode) {
        return ecuIc.populateEcuIdentification(bikeIdentification.getDuIdentification(), ecuType, ecuMode);
    }

    /**
     * Reads data for the BMS identification.
     * @param ecuIc controller for BMS identification
     * @return true, if reading data was successful
     */
    private boolean populateBmsIdentification(EcuIdentificationController ecuIc, EcuType ecuType, EcuMode ecuMode) {
        // VICTOR_PP2 fills BMS2; CLASSIC_PP and VICTOR_PP1 fill BMS1.
        BmsIdentification bmsIdentification = ecuType == EcuType.VICTOR_PP2 ? bikeIdentification.getBms2Identification()
                : bikeIdentification.getBms1Identification();
        // Runs before the read, so it uses the other battery's mode stored by an earlier read, not
        // data from this one.
        dualBatteryLedBlinking(ecuType, ecuMode);
        return ecuIc.populateEcuIdentification(bmsIdentification, ecuType, ecuMode);
    }

    /**
     * Starts the LED's of the BMS's blinking, if both batteries are in application mode.
     */
    private void dualBatteryLedBlinking(EcuType ecuType, EcuMode ecuMode) {
        // Looks at the other battery: BMS1 when reading PP2, otherwise BMS2, including for
        // CLASSIC_PP.
        boolean isOtherBmsInAppl = ecuType == EcuType.VICTOR_PP2
                ? bikeIdentification.getBms1Identification().isApplication()
                : bikeIdentification.getBms2Identification().isApplication();
        // The blinking is skipped when the current thread is interrupted, so a cancelled read
        // starts no LEDs. When it runs, both batteries are started, not only the one being read.
        if (ecuMode == EcuMode.APP && isOtherBmsInAppl && !Thread.currentThread().isInterrupted()) {
            communicationManager.getBms1Com().startShowCurrentIdentityOnLEDs();
            communicationManager.getBms2Com().startShowCurrentIdentityOnLEDs();
        }
    }

    /**
     * Reads data for the BCT identification.
     * @param ecuIc controller for BCT identification
     * @return true, if reading data was successful
     */
    private boolean populateBctIdentification(EcuIdentificationController ecuIc, EcuType ecuType, EcuMode ecuMode) {
        return ecuIc.populateEcuIdentification(bikeIdentification.getBctIdentification(), ecuType, ecuMode);
    }

    /**
     * Reads data for the ABS identification.
     * @param ecuIc controller for ABS identification
     * @return true, if reading data was successful
     */
    private boolean populateAbsIdentification(EcuIdentificationController ecuIc, EcuType ecuType, EcuMode ecuMode) {
        return ecuIc.populateEcuIdentification(bikeIdentification.getAbsIdentification(), ecuType, ecuMode);
    }

    /**
     * Reads data for the BCS identification.
     * @param ecuIc controller for BCS identification
     * @return true, if reading data was successful
     */
    private boolean populateBcsIdentification(EcuIdentificationController ecuIc, EcuType ecuType, EcuMode ecuMode) {
        return ecuIc.populateEcuIdentification(bikeIdentification.getBcsIdentification(), ecuType, ecuMode);
    }

    /**
     * Reads data for the EShift identification.
     * @param ecuIc controller for EShift identification
     * @return true, if reading data was successful
     */
    private boolean populateEShiftIdentification(EcuIdentificationController ecuIc, EcuType ecuType, EcuMode ecuMode) {
        return ecuIc.populateEcuIdentification(bikeIdentification.getEShiftIdentification(), ecuType, ecuMode);
    }

    /** The actions that are executed after the configuration file was written to the bike. */
    private void onConfigurationWriteToBike() {
        // Both values are read over DU communication on the thread that delivers the event.
        bikeIdentification.setBikeId(communicationManager.getDuCom().readBikeId());
        bikeIdentification.getDuIdentification().setWalkAssistState(communicationManager.getDuCom().readWalkAssistEnable());
    }

    @Override
    public void onBikeConfigurationChanged(BikeConfigurationChangedEvent event) {
        LOGGER.debug("BikeConfigurationChangedEvent received: '{}'", event);
        // Only WRITE_TO_BIKE triggers work; other actions are only logged.
        if (event.getAction() == BikeConfigurationChangedEvent.Action.WRITE_TO_BIKE) {
            onConfigurationWriteToBike();
        }
    }

    public String getOrderingName() {
        return "BikeIdentification";
    }
}
