package com.valsato.beds.service.ecu.api;

import com.valsato.beds.service.ecu.data.DtcResponse;
import com.valsato.diagserver.bosch.reboot.EcuRebootServiceResponse;
import com.valsato.ebike.common.configuration.ComplexResponse;
import com.valsato.ebike.common.configuration.Constants;

/**
 * Interface for Ecu.
 */
public interface Ecu {
    /**
     * This method sends the tester present diagnostic message to the device.
     *
     * @return response status of service
     */
    ComplexResponse sendTesterPresent();

    /**
     * Switches to the default ECU session.
     *
     * @param suppressResponse Indicates whether the ECU shall reply.
     */
    EcuRebootServiceResponse startDefaultSession(boolean suppressResponse);

    /**
     * Switches to the diag server programming session.
     *
     * @param suppressResponse Indicates whether the ECU shall reply.
     */
    EcuRebootServiceResponse startProgrammingSession(boolean suppressResponse);

    /**
     * Switches to the extended ECU session.
     *
     * @return response status of service
     */
    ComplexResponse startExtendedSession();

    /**
     * Executes the hard reset of the ECU.
     *
     * @param suppressResponse Indicates whether the ECU shall reply.
     */
    EcuRebootServiceResponse executeHardReset(boolean suppressResponse);

    /**
     * Reads the error memory of the ECU.
     *
     * @return generic response of the service, error list, and a value to check the big endian/little error.
     */
    DtcResponse readErrorMemory();

    /**
     * Clears the error memory of the ECU.
     *
     * @return response status of service
     */
    ComplexResponse clearErrorMemory();

    /**
     * Reads the component type of ECU.
     *
     * @return component type of ECU.
     */
    ComplexResponse readComponentType();

    /**
     * Reads the hardware version of ECU.
     *
     * @return hardware version of ECU.
     */
    ComplexResponse readHardwareVersion();

    /**
     * Reads the hardware variant of ECU.
     *
     * @return hardware variant of ECU.
     */
    ComplexResponse readHardwareVariant();

    /**
     * Reads the software version of ECU.
     *
     * @return software version of ECU.
     */
    ComplexResponse readSoftwareVersion();

    /**
     * Reads the software variant of ECU.
     *
     * @return software variant of ECU.
     */
    ComplexResponse readSoftwareVariant();

    /**
     * Reads the serial number of ECU.
     *
     * @return serial number of ECU.
     */
    ComplexResponse readSerialNumber();

    /**
     * Reads the product code of ECU.
     *
     * @return product code of ECU.
     */
    ComplexResponse readProductCode();

    /**
     * Reads the part number of ECU.
     *
     * @return part number of ECU.
     */
    ComplexResponse readPartNumber();

    /**
     * Reads the manufacturing date of ECU.
     *
     * @return the manufacturing date.
     */
    ComplexResponse readManufacturingDate();

    /**
     * Executes ECU reactions to the setting of DTC.
     *
     * @param dtcSettingOn True, if DTC control is turned on.
     *                     False, if DTC control is turned off.
     * @return Status of operation.
     */
    ComplexResponse configureDtcSetting(boolean dtcSettingOn);

    /**
     * Initiates ECU to be prepared for flashing and validates
     * the execution of it.
     *
     * @return returns the response message of the flashing judgement.
     */
    ComplexResponse prepareProgramming();

    /**
     * Validates the possibility of entering programming mode.
     * The validation is done based on the responses of the acceptance criteria.
     *
     * @return returns the response message of the flashing judgement.
     */
    ComplexResponse checkProgrammingPreconditions();

    /**
     * Reads the ECU state and translates it into the corresponding internal value (RC_state).
     *
     * @return the ECU state.
     */
    Constants.EcuMode readEcuState();

    /**
     * Executes the generic sendNoPermission, requestSeed and sendKey methods, all in one.
     *
     * @param accessLevel Access level, which should be accessed.
     * @return Status of operation.
     */
    ComplexResponse executeSecurityAccess(Constants.AccessLevel accessLevel);

    /**
     * Reads the Sample software state of an ECU.
     *
     * True if it is an Sample software.
     * False if it is not an Sample software.
     *
     * @return true or false depending on whether the software is Sample or not.
     */
    ComplexResponse readIsSampleSoftware();
}
