/*
 * Shuts the application down when a dongle connection is judged invalid. Each connected event from
 * the rights manager, and each direct call to handleInvalidDongleConnection, runs one fixed
 * sequence: log a warning, disable every tab except support (startup only), show an error dialog
 * with localized text, then dispose the frame and exit through the controller. In remote mode the
 * whole sequence is skipped when the remote property USE_REMOTE_DONGLE is true.
 */
package com.valsato.beds.dongle;

import javax.swing.JOptionPane;

import com.valsato.beds.gui.frame.ApplicationFrame;
import com.valsato.beds.service.rightsmanager.api.BoschDongleConnectionListener;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.dart2.bosch.startproject.api.ApplicationController;
import com.valsato.ebike.gui.MainTabbedController;
import com.valsato.ebike.gui.testinterface.TestableJOptionPane;
import com.valsato.rdc.RemotePluginFacade;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InvalidDongleConnectionHandler implements BoschDongleConnectionListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(InvalidDongleConnectionHandler.class);
    private static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();

    private final RemotePluginFacade remotePluginFacade;
    private final ApplicationFrame applicationFrame;
    private final ApplicationController applicationController;
    private final MainTabbedController mainTabbedController;

    public InvalidDongleConnectionHandler(final RemotePluginFacade remotePluginFacade,
            final ApplicationFrame applicationFrame, final ApplicationController applicationController, final MainTabbedController mainTabbedController) {
        this.remotePluginFacade = remotePluginFacade;
        this.applicationFrame = applicationFrame;
        this.applicationController = applicationController;
        this.mainTabbedController = mainTabbedController;
    }

    @Override
    public void onBoschDongleConnected() {
       LOGGER.debug("Received bosch dongle connected event.");
        // A connected event counts as a non-startup case, so the tab switch is skipped and only
        // the dialog and shutdown run.
        handleInvalidDongleConnection(false);
    }

    /**
     * Synchronized on this handler, so two concurrent callers cannot interleave their dialog and
     * shutdown steps.
     */
    public synchronized void handleInvalidDongleConnection(final boolean isStartUp) {

        if (remotePluginFacade.isRemoteEnabled()) {
            // Boolean.parseBoolean gives false for null or any text other than "true" (case
            // ignored). A missing property therefore also shuts down, while "TRUE" skips
            // everything.
            if (!Boolean.parseBoolean(remotePluginFacade.getProperties().getProperty("USE_REMOTE_DONGLE"))) {
                LOGGER.warn("Handle invalid dongle connection!");
                switchToSupportTab(isStartUp);
                displayPopUp();
                shutdownApplication();
            }
        } else {
            LOGGER.warn("Handle invalid dongle connection!");
            switchToSupportTab(isStartUp);
            displayPopUp();
            shutdownApplication();
        }
    }

    private void switchToSupportTab(boolean isStartUp) {

        // At startup the other tabs are disabled first, so the user cannot work in them while the
        // dialog is shown.
        if (isStartUp) {
            mainTabbedController.switchToSupportTabAndDisableTheOtherTabs();
        }
    }


    private void displayPopUp() {
        TestableJOptionPane.showMessageDialog(BUNDLE.getString("EBikeApplication.invalidUserGroup.optionPane.message"),
                BUNDLE.getString("EBikeApplication.invalidUserGroup.optionPane.title"),
                JOptionPane.ERROR_MESSAGE);
    }

    private void shutdownApplication() {
        // The frame is disposed before exit is requested, so the window closes even while the
        // controller finishes shutting down.
        applicationFrame.dispose();
        applicationController.exit();
    }


}
