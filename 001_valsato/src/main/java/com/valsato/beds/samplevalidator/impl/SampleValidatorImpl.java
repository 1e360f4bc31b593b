/*
 * Implements SampleValidator mostly by delegation: container checks go to
 * SampleValidatorContainer, flash-button and start-flashing checks go to
 * SampleValidatorFlashButton, and the post-initialization dialog goes to
 * SampleValidatorInitialization. The hardware-presence and per-ECU queries are answered here with
 * the inherited AbstractSampleValidator helpers. Each helper is created once per instance and held
 * in a final field. Helper state, such as the initialization dialog flag, therefore lasts as long
 * as this validator; with the factory, that is one shared instance.
 */
package com.valsato.beds.samplevalidator.impl;

import com.valsato.beds.samplevalidator.api.SampleValidator;
import com.valsato.beds.service.configuration.ConfigurationManager;
import com.valsato.beds.service.configuration.impl.ContainerConfiguration;
import com.valsato.beds.service.rightsmanager.api.Mode;
import com.valsato.ebike.common.configuration.BikeIdentification;
import com.valsato.ebike.common.configuration.ComponentType;
import com.valsato.ebike.common.configuration.Constants;
import com.valsato.ebike.common.configuration.EcuIdentification;

import java.util.ArrayList;

class SampleValidatorImpl extends AbstractSampleValidator implements SampleValidator {

    /**
     * Def. Private fields ----------------------------------------------------------------
     */
    private final SampleValidatorContainer sampleValidatorContainer = new SampleValidatorContainer();
    private final SampleValidatorFlashButton sampleValidatorFlashButton = new SampleValidatorFlashButton();
    private final SampleValidatorInitialization sampleValidatorInitialization = new SampleValidatorInitialization();

    /**
     * Creates the sample validator.
     */
    public SampleValidatorImpl() {
    }

    /**
     * Check if at least one ECU is currently Connected, which has Sample Hardware
     *
     * @param bikeIdentification HW ID information
     * @return true = at least one ECU is connected with Sample HW
     */
    @Override
    public boolean isAnySampleHwConnected(BikeIdentification bikeIdentification) {
        // Only the HMI, drive unit and both battery identifications are inspected. A null
        // bikeIdentification yields an empty list, so the result is false.
        final ArrayList<ComponentType> sampleHardwareComponents = getAllConnectedSampleHwEcus(bikeIdentification);

        return !sampleHardwareComponents.isEmpty();
    }

    @Override
    public boolean checkContainerForSampleSoftware(Mode mode, ConfigurationManager configurationManager) {
        return this.sampleValidatorContainer.checkContainerForSampleSoftware(mode, configurationManager);
    }

    /**
     * Check if Sample Software is loaded in Container
     *
     * @param cffConfiguration filled with Configuration Info
     * @return true if the loaded Container has Sample Software
     */
    @Override
    public boolean isSampleSoftwareInContainer(final ContainerConfiguration cffConfiguration) {
        return this.sampleValidatorContainer.isSampleSoftwareInContainer(cffConfiguration);
    }

    @Override
    public boolean checkStartFlashingSampleValidation(Mode mode, BikeIdentification bikeIdentification) {
        return this.sampleValidatorFlashButton.checkStartFlashingSampleValidation(mode, bikeIdentification);
    }

    @Override
    public boolean checkEnableFlashbutton(Mode mode, BikeIdentification bikeIdentification) {
        return this.sampleValidatorFlashButton.checkEnableFlashbutton(mode, bikeIdentification);
    }

    @Override
    public boolean checkEcuForSample(Constants.EcuType type, BikeIdentification bikeIdentification) {
        boolean result = false;
        // getEcuByType returns null when the type or bikeIdentification is null, or when the type
        // is not listed in its switch; any of these gives false.
        EcuIdentification ecuIdentification = getEcuByType(type, bikeIdentification);
        // Unlike isAnySampleHwConnected, this also counts sample software, but only for the single
        // ECU the type maps to. For example, VICTOR_PP2 looks only at the second battery
        // identification.
        if (null != ecuIdentification && ecuIdentification.isConnected() &&
                (ecuIdentification.isHwSample() || ecuIdentification.isSwSample())) {
            result = true;
        }
        return result;
    }

    @Override
    public void checkShowSampleFoundDialogAfterInitialization(final Mode mode, final BikeIdentification bikeIdentification) {
        this.sampleValidatorInitialization.checkShowSampleFoundDialogAfterInitialization(mode, bikeIdentification);
    }
}
