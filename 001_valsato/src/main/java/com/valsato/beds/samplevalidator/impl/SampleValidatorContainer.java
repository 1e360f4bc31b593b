package com.valsato.beds.samplevalidator.impl;

import com.valsato.beds.service.configuration.ConfigurationManager;
import com.valsato.beds.service.configuration.impl.ContainerConfiguration;
import com.valsato.beds.service.flashcontainer.api.BoschContainerController;
import com.valsato.beds.service.flashcontainer.impl.OemParamDto;
import com.valsato.beds.service.rightsmanager.api.Mode;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.ebike.common.configuration.ComponentType;
import com.valsato.ebike.gui.testinterface.TestableJOptionPane;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Checks the loaded container for sample software and decides whether it may stay loaded.
 */
class SampleValidatorContainer extends AbstractSampleValidator {

    // Private Fields
    private static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();

    /**
     * Command that indicates Sample Software Flag in the Reprogrammed Container
     */
    private static final String SAMPLE_SOFTWARE_OEMPARAMETER_REQUEST = "2EDE9501";

    /**
     * Checks whether the current cff container contains any sample software. If
     * so, a dialog pops up informing the user about the fact, which
     * ECU's are affected.
     *
     * @param mode                 current logged in MODE,
     * @param configurationManager Current Configuration, which is loaded from the Container
     *                             container configuration
     * @return true = there is no sample software in container / has been
     * accepted, false = there is sample software in
     * container / canceled process
     */
    boolean checkContainerForSampleSoftware(Mode mode, ConfigurationManager configurationManager) {
        // Starts true, so a container without sample software passes with no dialog.
        boolean resume = true;

        //---- check for sample software in container
        final ArrayList<ComponentType> sampleSoftwareComponentsList = this.getComponentsWithSampleSoftwareInContainer(configurationManager.getContainerConfiguration());

        if (!sampleSoftwareComponentsList.isEmpty()) {
            resume = false;

            String components = this.getComponentsTexts(sampleSoftwareComponentsList);

            String title = BUNDLE.getString("Bosch.diagnostic.tool");
            // Only an OEM admin can accept the sample software. Other modes get an information
            // dialog, and resume stays false.
            if (mode == Mode.OEM_ADMIN) {

                String message = String.format(BUNDLE.getString("SampleDetection.CffContainer.OemAdmin"), components);

                message = message + "\n" + BUNDLE.getString("Question.Continue");

                final int optionSelected = TestableJOptionPane.showConfirmDialog(message, title, TestableJOptionPane.YES_NO_OPTION);

                if (optionSelected == TestableJOptionPane.YES_OPTION) {
                    resume = true;
                }
            } else {

                String message = String.format(BUNDLE.getString("SampleDetection.CffContainer.OemWorkerAndIbd"), components);

                TestableJOptionPane.showMessageDialog(message, title, TestableJOptionPane.PLAIN_MESSAGE);
            }
        }

        // Not resumed -> the container with sample software is removed
        if(!resume) {
            // Runs for an admin who declines and for every non-admin, so sample software never
            // stays loaded for them.
            configurationManager.clearContainer();
        }

        return resume;
    }

    /**
     * Check if Sample Software is loaded in Container
     *
     * @param cffConfiguration filled with Configuration Info
     * @return true if current loaded Container has Sample Software
     */
    boolean isSampleSoftwareInContainer(final ContainerConfiguration cffConfiguration) {
        return !getComponentsWithSampleSoftwareInContainer(cffConfiguration).isEmpty();
    }

    private ArrayList<ComponentType> getComponentsWithSampleSoftwareInContainer(final ContainerConfiguration cffConfiguration) {
        ArrayList<ComponentType> sampleSoftwareComponentsList = new ArrayList<>();

        // An unloaded container gives an empty list, which counts as no sample software.
        if (cffConfiguration.isLoaded()) {
            final ArrayList<ComponentType> componentsExists =
                    new ArrayList<>(Arrays.asList(ComponentType.values()));

            // Every ComponentType value is queried, including NONE and COMP_UNSPECIFIED;
            // getComponentsTexts leaves those out of the text.
            componentsExists.forEach(comp -> {
                if (isSampleSoftwareInContainerForComponent(comp, cffConfiguration.getContainerController())) {
                    sampleSoftwareComponentsList.add(comp);
                }
            });
        }

        return sampleSoftwareComponentsList;
    }

    private boolean isSampleSoftwareInContainerForComponent(final ComponentType component, final BoschContainerController boschContainerController) {

        final BoschContainerController.ContainerType currentContainerType = boschContainerController.getContainerType();
        // Without a container type there are no parameters to read, so the answer is false.
        if (null == currentContainerType) {
            return false;
        }
        List<OemParamDto> oemParams = boschContainerController.getBoschContainerCommonInterface().getOemParameter(component);


        // A component counts as sample software if any of its OEM parameters has exactly this
        // request string. A null request never matches.
        return oemParams.stream().anyMatch(oemParam -> StringUtils.equals(SAMPLE_SOFTWARE_OEMPARAMETER_REQUEST, oemParam.getRequest()));
    }
}
