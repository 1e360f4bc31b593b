/*
 * Base for listeners that show an error dialog in response to configuration events. Construction
 * registers the handler with the given ConfigurationManager, and subclasses then call showPopUp or
 * closeDialogIfOpen from their event callbacks. Both calls only queue work on the AWT event
 * dispatch thread, so the single popUp field is read and written on that thread alone, and a new
 * dialog replaces any dialog this handler still shows.
 */
package com.valsato.beds.service.configuration.impl;

import com.valsato.beds.service.configuration.ConfigurationManager;
import com.valsato.beds.service.configuration.event.ConfigurationEventListener;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.ebike.gui.testinterface.TestableJOptionPane;

import java.awt.EventQueue;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

abstract class AbstractPopUpHandler implements ConfigurationEventListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractPopUpHandler.class);

    static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory
            .newDefaultResourceBundle();

    /**
     * Holds the last dialog created and stays set after disposal, which is why closing also checks
     * isShowing.
     */
    private JDialog popUp;

    AbstractPopUpHandler(ConfigurationManager configurationManager) {
        configurationManager.addListener(this);
    }

    /**
     * Close is queued before create, and invokeLater runs tasks in the order they were posted, so
     * the old dialog is disposed before the new one appears.
     */
    void showPopUp(String message, String title) {
        closeDialogIfOpen();
        createAndDisplayDialog(message, title);
    }

    void closeDialogIfOpen() {
        EventQueue.invokeLater(() -> closeDialogIfOpenDelegated());
    }

    private void closeDialogIfOpenDelegated() {
        if (popUp != null && popUp.isShowing()) {
            LOGGER.debug("Close popup");
            popUp.dispose();
        }
    }

    void createAndDisplayDialog(String message, String title) {
        EventQueue.invokeLater(() -> createAndDisplayDialogDelegated(message, title));
    }

    private void createAndDisplayDialogDelegated(String message, String title) {
        TestableJOptionPane messagePane = new TestableJOptionPane(message,
                JOptionPane.ERROR_MESSAGE);
        popUp = messagePane.createDialog(TestableJOptionPane.getDefaultParentFrame(), title);
        LOGGER.warn("Open popup");
        popUp.setVisible(true);
    }
}
