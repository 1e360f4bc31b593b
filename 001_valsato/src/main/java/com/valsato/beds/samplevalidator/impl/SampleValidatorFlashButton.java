package com.valsato.beds.samplevalidator.impl;

import com.valsato.beds.service.rightsmanager.api.Mode;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.ebike.common.configuration.BikeIdentification;
import com.valsato.ebike.common.configuration.ComponentType;
import com.valsato.ebike.gui.testinterface.TestableJOptionPane;

import java.util.ArrayList;

/**
 * Decides whether flashing may start or be enabled when sample hardware is connected.
 */
class SampleValidatorFlashButton extends AbstractSampleValidator {

    /**
     * ---- Private fields ----------------------------------------------------------------
     */
    private static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();


    /**
     * ---- method: checkStartFlashingSampleValidation ------------------------------------
     * purpose: Checks whether there is any ECU in bikeIdentification having sample hardware
     * components or not
     *
     * @param mode            current logged in user mode
     * @param bikeIdentification HW ID Information
     * @return true = no sample hardware connected / has been accepted so,
     * false = sample hardware connected / canceled process
     */
    boolean checkStartFlashingSampleValidation(Mode mode, BikeIdentification bikeIdentification) {
        // Starts true, so with no sample hardware flashing is allowed without a dialog.
        boolean allowFlashing = true;
        // detect connected sample hardware

        final ArrayList<ComponentType> connectedSampleHardwareComponentsList =
                this.getAllConnectedSampleHwEcus(bikeIdentification);

        // Non-admins are refused without a dialog. Admins are asked, and any answer but YES, such
        // as closing the dialog, refuses.
        if (!connectedSampleHardwareComponentsList.isEmpty()) {
            //something is connected with Sample HW
            if (mode != Mode.OEM_ADMIN) {
                //not Admin - so Abort Process
                allowFlashing = false;
            } else {
                //Admin -> get Products with Sample HW
                String components = this.getComponentsTexts(connectedSampleHardwareComponentsList);

                //add details to message
                String title = BUNDLE.getString("Bosch.diagnostic.tool");
                String message = String.format(BUNDLE.getString("SampleDetection.SampleEcuFlash.OemAdmin"), components);
                message = message + "\n" + BUNDLE.getString("Question.Continue");

                final int optionSelected = TestableJOptionPane.showConfirmDialog(message, title, TestableJOptionPane.YES_NO_OPTION);

                if (optionSelected != TestableJOptionPane.YES_OPTION) {
                    allowFlashing = false;
                }
            }
        }

        return allowFlashing;
    }

    /**
     * Method that allows to check if Flash button can be activated
     *
     * @param mode             Mode
     * @param bikeIdentification Configuration with saved Connected Ecu's with SW and HW release level
     * @return true if the Flash button can be enabled
     */
    boolean checkEnableFlashbutton(Mode mode, BikeIdentification bikeIdentification) {

        // detect connected sample hardware

        final ArrayList<ComponentType> connectedSampleHardwareComponentsList =
                this.getAllConnectedSampleHwEcus(bikeIdentification);

        // Same rule as checkStartFlashingSampleValidation but without a dialog. A null bike
        // identification leaves the button enabled.
        if (!connectedSampleHardwareComponentsList.isEmpty()) {
            //something is connected with Sample HW

            if (mode != Mode.OEM_ADMIN) {
                return false;
            }

        }

        return true;
    }

}
