/*
 * Shows an informational dialog listing connected sample-hardware ECUs after initialization, for
 * every mode except OEM admin. The volatile dialogIsShown flag makes calls that arrive while the
 * dialog is open return at once.
 */
package com.valsato.beds.samplevalidator.impl;

import com.valsato.beds.service.rightsmanager.api.Mode;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.ebike.common.configuration.BikeIdentification;
import com.valsato.ebike.common.configuration.ComponentType;
import com.valsato.ebike.gui.testinterface.TestableJOptionPane;

import java.util.ArrayList;

class SampleValidatorInitialization extends AbstractSampleValidator {

    /**
     * ---- Def. Private fields -----------------------------------------------------------
     */
    private static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();

    private volatile boolean dialogIsShown = false;

    void checkShowSampleFoundDialogAfterInitialization(final Mode mode, final BikeIdentification bikeIdentification) {
        if (mode == Mode.OEM_ADMIN || dialogIsShown) {
            return;
        }

        final ArrayList<ComponentType> sampleHardwareComponentsList =
                this.getAllConnectedSampleHwEcus(bikeIdentification);
        if (!sampleHardwareComponentsList.isEmpty()) {
            dialogIsShown = true;
            // something is connected with Sample HW
            final String components = this.getComponentsTexts(sampleHardwareComponentsList);

            // add details to message
            final String title = BUNDLE.getString("Bosch.diagnostic.tool");
            // The component names are shortened by getComponentsTexts, e.g. a component named
            // BUI275 is listed as BUI27x.
            String message = String.format(BUNDLE.getString("SampleDetection.SampleEcuFlash.OemAdmin"), components);
            // Only OEM workers skip the appended contact-the-manufacturer line.
            if (mode != Mode.OEM_WORKER) {
                message = message + "\n" + BUNDLE.getString("SampleDetection.ContactManufacturer");
            }

            TestableJOptionPane.showMessageDialog(message, title, TestableJOptionPane.PLAIN_MESSAGE);
            // The flag is reset after showMessageDialog returns, so a later call with sample
            // hardware still connected shows the dialog again.
            dialogIsShown = false;
        }
    }
}
