/*
 * Drives the battery-disable action, starting with a warning dialog whose Deactivate button stays
 * disabled until a confirmation box is ticked. Only a YES_OPTION result goes on to the disable
 * step. The disable runs directly on BMS1, or in a BCT session only after a battery is confirmed
 * as selected and inside an extended session with security access. Success needs both a positive
 * deactivation response and a read-back state of TRUE. The outcome is shown in a popup, and the
 * BMS subtab table is then refreshed whatever the result.
 */
package com.valsato.ebike.gui;

import com.valsato.beds.gui.panels.diagnostictab.subtab.BmsSubTab;
import com.valsato.beds.service.communication.api.CommunicationManager;
import com.valsato.beds.service.rightsmanager.api.UserLevel;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.ebike.common.configuration.ComplexResponse;
import com.valsato.ebike.gui.testinterface.TestableJOptionPane;

import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class BatteryDisabler{

    private static final Logger LOGGER = LoggerFactory.getLogger(BatteryDisabler.class);
    private static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();
    
    public static final String DIALOG_TEXT_SUCCESS = "EBikeServiceTab.imgbtnDisableBattery.feedbackDialogTitle";
    public static final String DIALOG_TEXT_FAILURE = "EBikeServiceTab.imgbtnDisableBattery.NegativeResponse.text";
    public static final String DIALOG_TITLE = "EBikeServiceTab.DisableBattery";
    
    private final CommunicationManager communicationManager;
    private final BmsSubTab bmsSubTab;
    private final BatterySelectionChecker batterySelectionChecker;

    BatteryDisabler(CommunicationManager communicationManager, BmsSubTab bmsSubTab, BatterySelectionChecker batterySelectionChecker) {
        this.communicationManager = communicationManager;
        this.bmsSubTab = bmsSubTab;
        this.batterySelectionChecker = batterySelectionChecker;
    }

    void onButtonPressed(boolean isBctSession, UserLevel currentUserLevel) {
        LOGGER.info("Disable battery button clicked");
        final int dialogResponse = createAndDisplayWarningDialog();
        // YES_OPTION is 0, the position of the Deactivate button in the options array. Any other
        // result, such as Cancel at position 1, ends the action here.
        if (dialogResponse == JOptionPane.YES_OPTION) {
            onUserAgreedWarningDialog(isBctSession, currentUserLevel);
        }
    }

    /**
     * This method manages everything that needs to be done in case user agreed the warning dialog generated before this method is called.
     */
    private void onUserAgreedWarningDialog(boolean isBctSession, UserLevel currentUserLevel) {
        LOGGER.info("User agreed warning dialog");
        final boolean success = disableBattery(isBctSession, currentUserLevel);
        displayOperationTerminationFeedbackPopUp(success);
        // The refresh also runs after a failure or when no battery was selected.
        updateBmsDiagnosticTabTable();
    }

    /**
     * Disables battery on BMS1.
     * If is in bct execution a battery has to be selected first.
     */
    private boolean disableBattery(boolean isBctSession, UserLevel currentUserLevel) {
        // isBctSession alone picks the path; the user level is only used on the BCT path, for
        // security access.
        if (isBctSession) {
            return disableBatteryBctSession(currentUserLevel);
        } else {
            return disableBatteryAction();
        }
    }

    /**
     * Disables battery in case we are in Bct phase.
     * In this case battery is disabled on BMS1 but the action needs to be performed in
     * Extended session.
     * 
     * If battery is not selected returns false.
     */
	private boolean disableBatteryBctSession(UserLevel currentUserLevel) {
		boolean success;
		// When the selection check is false, all BMS1 traffic is skipped, including the session
		// switch.
		if (batterySelectionChecker.ensureBatteryIsSelected()) {
			communicationManager.getBms1Com().executeExtendedSessionAndSecurityAccess(currentUserLevel);
			success = disableBatteryAction();
			// The default session is restarted after the attempt whether or not
			// disableBatteryAction succeeded.
			communicationManager.getBms1Com().startDefaultSession(false);
        } else {
            success = false;
        }
		return success;
	}

    /**
     * Disables the battery on BMS1.
     *
     */
    private boolean disableBatteryAction() {
        final ComplexResponse deactivationResponse;

        deactivationResponse = communicationManager.getBms1Com().deactivateBattery();

        // Read back the deactivation state to verify the operation
        ComplexResponse verificationResponse = communicationManager.getBms1Com().readBatteryDeactivationState();

        // The read-back must be exactly the text TRUE; StringUtils.equals is case-sensitive, so
        // "true" does not match.
        final boolean deactivated = StringUtils.equals(verificationResponse.toString(), "TRUE");

        // Both BMS1 calls are always made, so a negative deactivation response still triggers the
        // read-back before false is returned.
        return deactivationResponse.isPositive() && deactivated;
    }

    /**
     * Show a pop-up to inform the user about the success or not success about the disabling battery operation.
     *
     */
    void displayOperationTerminationFeedbackPopUp(final boolean success) {
        // Both outcomes share DIALOG_TITLE; only the message key and the message type differ.
        if (success) {
            LOGGER.info("Show 'disabling battery was successful' popup");
            TestableJOptionPane.showMessageDialog(
                    BUNDLE.getString(DIALOG_TEXT_SUCCESS),
                    BUNDLE.getString(DIALOG_TITLE),
                    JOptionPane.INFORMATION_MESSAGE);
        } else {
            LOGGER.warn("Show 'disabling battery failed' popup");
            TestableJOptionPane.showMessageDialog(
                    BUNDLE.getString(DIALOG_TEXT_FAILURE),
                    BUNDLE.getString(DIALOG_TITLE),
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Updates the BMS subtab table.
     */
    private void updateBmsDiagnosticTabTable() {
        LOGGER.debug("Refresh BMS subtab table");
        bmsSubTab.fillTable(true);
    }

    /**
     * Creates and shows the warning dialog about disabling battery.
     */
    private int createAndDisplayWarningDialog() {
        // ------------------- Prepare the WarningDialog -------------------------------------------------------
        final JButton okayButton = new JButton(BUNDLE.getString("Button.Text.Deactivate"));
        // Deactivate starts disabled, and the checkbox listener below is the only thing that
        // enables it.
        okayButton.setEnabled(false);
        okayButton.addActionListener(this::onButtonActionEvent);

        final JButton cancelButton = new JButton(BUNDLE.getString("EBikeReportDialog.cancelButton.text"));
        cancelButton.setEnabled(true);
        cancelButton.addActionListener(this::onButtonActionEvent);
        cancelButton.requestFocusInWindow();

        final JCheckBox confirmBox = new JCheckBox(BUNDLE.getString("EBikeServiceTab.imgbtnDisableBattery.warningDialogCheckBoxText"));
        confirmBox.setForeground(Color.red);
        confirmBox.setSelected(false);
        confirmBox.setOpaque(false);
        // Unticking the box disables Deactivate again, so the button always follows the box state.
        confirmBox.addActionListener(e -> okayButton.setEnabled(confirmBox.isSelected()));

        final Object[] params = { BUNDLE.getString("EBikeServiceTab.imgbtnDisableBattery.warningDialogText"), confirmBox };
        final Object[] options = { okayButton, cancelButton };

        return showDialog(params, options);
    }

    /**
     * Custom option buttons do not close a JOptionPane by themselves. Setting the pane's value to
     * the clicked button closes it, and the dialog then reports that button's index.
     */
    private void onButtonActionEvent(final ActionEvent e) {
        final JButton button = (JButton) e.getSource();
        final JOptionPane pane = getOptionPane(button);
        pane.setValue(button);
    }

    /**
     * Walks up the parent chain recursively until a JOptionPane is found, so the button must sit
     * somewhere inside one.
     */
    private JOptionPane getOptionPane(final JComponent parent) {
        return (!(parent instanceof JOptionPane) ? getOptionPane((JComponent) parent.getParent()) : (JOptionPane) parent);
    }

    /**
     * options[1], the Cancel button, is passed as the initial value. The title key is the same one
     * the feedback popup uses.
     */
    int showDialog(Object[] params, Object[] options) {
        return TestableJOptionPane.showOptionDialog(params,
                BUNDLE.getString(DIALOG_TITLE),
                JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.WARNING_MESSAGE,
                null,
                options,
                options[1]);
    }

}
