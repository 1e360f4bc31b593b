/*
 * Shows an error dialog after a failed security access, naming the ECU and choosing the wording by
 * the user's rights level. Both public overloads reduce their ECU argument to a product name and
 * meet in one private method. That method builds the text and then shows it on the Swing event
 * dispatch thread, either directly or by queuing it there.
 */
package com.valsato.beds.service.communication.impl;

import com.valsato.beds.service.communication.api.SecurityAccessFailurePopupHandler;
import com.valsato.beds.service.rightsmanager.api.RightsManager;
import com.valsato.beds.service.rightsmanager.api.UserLevel;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.ebike.common.configuration.ComponentType;
import com.valsato.ebike.common.configuration.Constants;
import com.valsato.ebike.gui.testinterface.TestableJOptionPane;

import java.awt.EventQueue;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of {@link SecurityAccessFailurePopupHandler}
 *
 * @see SecurityAccessFailurePopupHandler
 */
class SecurityAccessFailurePopupHandlerImpl implements SecurityAccessFailurePopupHandler {

  private static final Logger LOGGER = LoggerFactory.getLogger(SecurityAccessFailurePopupHandlerImpl.class);

  /**
   * Loaded once when the class loads and shared by all instances.
   */
  private static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();

  private static final String SECURITY_ACCESS_FAILED_TITLE_MESSAGE_BUNDLE_KEY =
      "Bosch.diagnostic.tool";
  private static final String SECURITY_ACCESS_FAILED_TEXT_IBD_MESSAGE_BUNDLE_KEY =
      "Popup.failure.securityAccess.text.ibd";
  private static final String SECURITY_ACCESS_FAILED_TEXT_OEM_MESSAGE_BUNDLE_KEY =
      "Popup.failure.securityAccess.text.oem";

  private final RightsManager rightsManager;

  SecurityAccessFailurePopupHandlerImpl(RightsManager rightsManager) {
    this.rightsManager = rightsManager;
  }

  @Override
  public void displaySecurityAccessFailedDialog(boolean blocking, Constants.EcuType ecu) {
    LOGGER.info("Display security access failed dialog; blocking='{}', ecu='{}'", blocking, ecu);
    // A null ECU is shown as the literal "unknown" instead of failing on getProductName.
    displaySecurityAccessFailedDialog(blocking, (ecu != null) ? ecu.getProductName() : "unknown");
  }

  @Override
  public void displaySecurityAccessFailedDialog(boolean blocking, ComponentType ecu) {
    LOGGER.info("Display security access failed dialog; blocking='{}', ecu='{}'", blocking, ecu);
    displaySecurityAccessFailedDialog(blocking, (ecu != null) ? ecu.getProductName() : "unknown");
  }

  private void displaySecurityAccessFailedDialog(boolean blocking, String ecu) {
    // OEM users get the OEM text; every other user level gets the IBD text.
    final String textRaw = rightsManager.isUserInLevel(UserLevel.OEM) ? BUNDLE.getString(SECURITY_ACCESS_FAILED_TEXT_OEM_MESSAGE_BUNDLE_KEY) : BUNDLE.getString(SECURITY_ACCESS_FAILED_TEXT_IBD_MESSAGE_BUNDLE_KEY);
    // The name is passed twice so the bundle pattern can use it in two places; String.format
    // ignores any arguments the pattern does not use.
    final String text = String.format(textRaw, ecu, ecu);

    // On the event dispatch thread the dialog is shown directly, because invokeAndWait called from
    // that thread throws an Error.
    if (SwingUtilities.isEventDispatchThread()) {
      displayPopup(text);
    } else {
      delegateDisplayingToEventDispatchThread(blocking, text);
    }
  }

  @SuppressWarnings("MagicConstant")
  private void displayPopup(String text) {
    TestableJOptionPane.showMessageDialog(text, BUNDLE.getString(SECURITY_ACCESS_FAILED_TITLE_MESSAGE_BUNDLE_KEY),
                                          JOptionPane.ERROR_MESSAGE);
  }

  private void delegateDisplayingToEventDispatchThread(boolean blocking, String text) {
    // With blocking set, the caller waits until the dialog is closed; otherwise the dialog is
    // queued and the method returns at once.
    if (blocking) {
      try {
        EventQueue.invokeAndWait(() -> displayPopup(text));
      } catch (InterruptedException ex) {
        LOGGER.warn("Waiting interrupted!", ex);
        // Restores the interrupt flag so that code further up the stack can still see the
        // interruption.
        Thread.currentThread().interrupt();
      } catch (InvocationTargetException ex) {
        // An exception thrown while showing the dialog is only logged here and is not passed on to
        // the caller.
        LOGGER.error("invokeAndWait() stopped with InvocationTargetException", ex);
      }
    } else {
      EventQueue.invokeLater(() -> displayPopup(text));
    }
  }
}
