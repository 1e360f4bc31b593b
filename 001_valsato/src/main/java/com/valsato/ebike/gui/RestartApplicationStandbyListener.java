/*
 * Reacts to a wake-up from standby by showing a warning dialog and then exiting the application
 * through the ApplicationController. The dialog is shown on the Swing event thread with
 * invokeAndWait, so the calling thread blocks until the user dismisses it, and the exit runs only
 * after that. Errors while showing the dialog are logged, and the exit still happens.
 */
package com.valsato.ebike.gui;

import com.valsato.beds.service.standbydetector.api.StandbyDetector;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.dart2.bosch.startproject.api.ApplicationController;
import com.valsato.ebike.gui.testinterface.TestableJOptionPane;

import java.awt.EventQueue;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shows warning and exits program when the os resumes from standby.
 *
 */
class RestartApplicationStandbyListener implements StandbyDetector.StandbyListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(RestartApplicationStandbyListener.class);
    private static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();
    private final ApplicationController applicationController;

    public RestartApplicationStandbyListener(ApplicationController appController) {
        applicationController = appController;
    }

    @Override
    public void onWakeupFromStandby(StandbyDetector detector) {
        showWakeupDetectedDialog();

        // Runs whether or not the dialog could be shown, because showWakeupDetectedDialog catches
        // its own failures.
        applicationController.exit();
    }

    private void showWakeupDetectedDialog() {
        try {
            // invokeAndWait throws an Error when called on the event thread itself, so this
            // listener must be notified from another thread.
            EventQueue.invokeAndWait(() -> TestableJOptionPane.showMessageDialog(BUNDLE.getString(
                                                "dialog.standbydetection.message"),
                                                BUNDLE.getString("dialog.standbydetection.title"),
                                                JOptionPane.WARNING_MESSAGE));
        } catch (InvocationTargetException ex) {
            LOGGER.error("Displaying message box was interrupted", ex);
        } catch (InterruptedException in) {
            LOGGER.error("Error in thread. This thread was interrupted. Displaying message box was interrupted");
            // Restores the interrupt flag that catching InterruptedException cleared, so that
            // callers further up can still see it.
            Thread.currentThread().interrupt();
        }
    }
}
