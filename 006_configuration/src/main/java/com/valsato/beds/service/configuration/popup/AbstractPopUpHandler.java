package com.valsato.beds.service.configuration.popup;

import com.valsato.beds.service.configuration.ConfigurationManager;
import com.valsato.beds.service.configuration.api.HardwareConnectionChangesListener;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.ebike.gui.testinterface.TestableJOptionPane;

import java.awt.EventQueue;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JDialog;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The abstract class defines, how the popup should be displayed.
 *
 */
abstract class AbstractPopUpHandler implements HardwareConnectionChangesListener {

    /**
     * Logger of this class.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractPopUpHandler.class);

    /**
     * Bundle of the service software.
     */
    static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();

    /**
     * Only the most recent dialog is kept. It is read and written only from runnables queued on
     * the event dispatch thread.
     */
    private JDialog popUp;

    /**
     * Constructor. The interface will be registered as a listener on the message bus of the
     * application (configuration manager).
     *
     * @param configurationManager the message bus of this service software (configuration manager)
     * @see ConfigurationManager
     */
    AbstractPopUpHandler(final ConfigurationManager configurationManager) {
        // Registering here makes every subclass a listener as soon as it is constructed.
        configurationManager.addListener(this);
    }

    /**
     * Opens a blocking popup and keeps it open until user closes the popup!
     * <p>
     * @param message
     * @param title
     * @param messageType
     * @throws InvocationTargetException
     * @throws InterruptedException
     */
    void showPopUpBlocking(final String message, final String title, final int messageType)
            throws InvocationTargetException, InterruptedException {
        showPop(message, title, messageType, true);
    }

    /**
     * Opens a non-blocking popup which closes automatically on any state change!
     * <p>
     * @param message
     * @param title
     * @param messageType
     */
    void showPopUpNonBlocking(final String message, final String title, final int messageType) {
        try {
            showPop(message, title, messageType, false);
        } catch (InvocationTargetException | InterruptedException ex) {
            // With blocking false, showPop only queues work, so neither exception is expected. The
            // interrupt flag is set again anyway.
            LOGGER.warn("This cannot occur ...", ex);
            Thread.currentThread().interrupt();
        }
    }

    private void showPop(final String message, final String title, final int messageType,
            boolean blocking) throws InvocationTargetException, InterruptedException {
        // The close is queued before the new dialog, so the old dialog is disposed before popUp is
        // replaced. In the other order the old reference would be lost and that dialog could stay
        // open.
        closeDialogIfOpen();
        createAndDisplayDialog(message, title, messageType, blocking);
    }

    /**
     * Create a dialog (pop up) with a text message and display it blocking or non-blocking
     * dependent on the 4th parameter.
     * <p>
     * @param message The text message the shall be displayed
     * @param title The title of the dialog window
     * @param messageType The type of the message - e.g. warning message
     * @param blocking If true, the method will return after user closed the dialog (respectively
     *                 popup) If false, the method will return immediately - the dialog must be
     *                 closed by some background process (e.g. after a connector disconnection)
     *                 manually by calling {@link #closeDialogIfOpen() }!
     * @throws InvocationTargetException If the creation of the dialog failed
     * @throws InterruptedException If the thread has been interrupted
     */
    void createAndDisplayDialog(final String message, final String title, final int messageType,
            final boolean blocking) throws InvocationTargetException, InterruptedException {
        Runnable r = () -> createAndDisplayDialogDelegated(message, title, messageType);
        if (blocking) {
            // invokeAndWait returns only when the runnable has finished, which for a modal dialog
            // is when the user closes it. It throws an Error if called on the event dispatch
            // thread.
            EventQueue.invokeAndWait(r);
        } else {
            // This returns at once. The dialog appears later on the event thread.
            EventQueue.invokeLater(r);
        }
    }

    private void createAndDisplayDialogDelegated(final String message, final String title,
            final int messageType) {
        TestableJOptionPane messagePane = new TestableJOptionPane(message, messageType);
        popUp = messagePane.createDialog(TestableJOptionPane.getDefaultParentFrame(), title);
        LOGGER.debug("Open popup");
        popUp.setVisible(true);
    }

    /**
     * If a dialog has been opened, this method will close the dialog. If not, nothing will happen
     * ...
     */
    void closeDialogIfOpen() {
        EventQueue.invokeLater(this::closeDialogIfOpenDelegated);
    }

    private void closeDialogIfOpenDelegated() {
        // isShowing is false once the dialog is disposed, so repeated close requests do nothing.
        if (popUp != null && popUp.isShowing()) {
            LOGGER.debug("Close popup");
            popUp.dispose();
        }
    }

}
