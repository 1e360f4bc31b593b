package com.valsato.beds.samplevalidator.api;

import com.valsato.beds.service.configuration.ConfigurationManager;
import com.valsato.beds.service.configuration.impl.ContainerConfiguration;
import com.valsato.beds.service.rightsmanager.api.Mode;
import com.valsato.ebike.common.configuration.BikeIdentification;
import com.valsato.ebike.common.configuration.Constants;

/**
 * Sample checks used before and during flashing. Hardware checks look only at the HMI, drive unit
 * and both battery identifications, and a null bike identification counts as no sample hardware.
 * Only OEM_ADMIN can accept a sample and continue. Other modes are told about it or blocked. For
 * those modes, a container with sample software is cleared. checkEcuForSample also counts sample
 * software and the BCT, ABS and BCS slots.
 */
public interface SampleValidator {

    /**
     * Check if at least one ECU is currently Connected, which has Sample Hardware
     *
     * @param bikeIdentification HW ID Information
     * @return true = at least one ECU is connected with Sample HW
     */
    boolean isAnySampleHwConnected(BikeIdentification bikeIdentification);

    /**
     * Checks whether the current container contains any sample software. If so,
     * a dialog pops up informing the user about the fact, which
     * ECU's are affected.
     *
     * @param mode                 current logged in user mode,
     * @param configurationManager configuration manager containing current
     *                             container configuration
     *
     * @return true = there is no sample software in container / has been
     *         accepted, false = there is sample software in
     *         container / canceled process
     */
    boolean checkContainerForSampleSoftware(Mode mode , ConfigurationManager configurationManager);

    /**
     * Check if Sample Software is loaded in Container
     * @param cffConfiguration filled with Configuration Info
     * @return true if current loaded Container has Sample Software
     */
    boolean isSampleSoftwareInContainer(ContainerConfiguration cffConfiguration);

    /**
     * Checks whether any connected ECU has sample hardware. If so and the user is an admin, a dialog
     * pops up informing the user about the fact, which ECU's are affected
     *
     * @param mode                      current logged in user mode
     * @param bikeIdentification HW ID information
     * @return true = no sample hardware connected / has been accepted,
     *         false = sample hardware found / canceled process
     */
    boolean checkStartFlashingSampleValidation(Mode mode, BikeIdentification bikeIdentification);

    /**
     * Check for sample hardware and modeType
     *
     * @param mode current logged in user mode
     * @param bikeIdentification HW ID information
     * @return true -> Flash Button enabled
     */
    boolean checkEnableFlashbutton(Mode mode, BikeIdentification bikeIdentification);

    /**
     * Check if ECU has sample
     *
     * @param type ECU type to check
     * @param bikeIdentification HW ID information
     * @return true if the ECU is connected and has sample hardware or sample software
     */
    boolean checkEcuForSample(Constants.EcuType type, BikeIdentification bikeIdentification);

    /**
     * Shows a dialog if sample hardware is found
     *
     * @param mode current logged in user mode
     * @param bikeIdentification HW ID information
     */
    void checkShowSampleFoundDialogAfterInitialization(final Mode mode, final BikeIdentification bikeIdentification);
}
