/*
 * Makes sure a battery type is set on the BCT, opening a modal selection dialog when the BCT state
 * shows none. ensureBatteryIsSelected reads the state; if no type is set it clears the
 * synchronizer, resumes connection-state polling, blocks on the dialog and re-reads the state. On
 * success it waits up to TIMEOUT for concurrent tasks. Listeners registered in the constructor
 * close a still-open dialog on the Swing event thread, which unblocks openDialog. The dialog field
 * is the state these paths share.
 */
package com.valsato.ebike.gui;

import com.valsato.beds.common.bct.BctState;
import com.valsato.beds.gui.panels.bct.choosebatterytype.ChooseBatteryTypeController;
import com.valsato.beds.gui.panels.diagnostictab.bct.ChooseBatteryTypeDialog;
import com.valsato.beds.service.communication.api.CommunicationManager;
import com.valsato.beds.service.configuration.ConfigurationManager;
import com.valsato.beds.service.configuration.api.HardwareConnectionChangesListener;
import com.valsato.beds.service.configuration.event.HardwareConnectionChangedEvent;
import com.valsato.beds.service.ecuconnectionstate.api.BctEventHandler;
import com.valsato.beds.service.ecuconnectionstate.api.EcuConnectionStateHandler;
import com.valsato.beds.service.ecuconnectionstate.impl.event.BctOperationStateChangeEvent;
import com.valsato.beds.service.ecuconnectionstate.impl.synchronization.ActionSynchronizer;
import com.valsato.ebike.common.configuration.Constants;
import com.valsato.ebike.gui.testinterface.TestableJOptionPane;

import java.awt.EventQueue;

import javax.swing.JDialog;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BatterySelectionChecker implements HardwareConnectionChangesListener, BctEventHandler.BctOperationStateListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(BatterySelectionChecker.class);

    /** Once synchronized wait at most five seconds */
    public static final int TIMEOUT = 5 * 1000;

    private final EcuConnectionStateHandler ecuConnectionStateHandler;

    private final CommunicationManager communicationManager;

    private final ChooseBatteryTypeController chooseBatTypeController;

    private final ActionSynchronizer synchronizer;

    private JDialog bctBatterySelectionDialog;

    public BatterySelectionChecker(EcuConnectionStateHandler ecuConnectionStateHandler, CommunicationManager communicationManager,
            ChooseBatteryTypeController chooseBatTypeController, BctEventHandler bctEventHandler, ConfigurationManager configurationManager, ActionSynchronizer synchronizer) {
        this.ecuConnectionStateHandler = ecuConnectionStateHandler;
        this.communicationManager = communicationManager;
        this.chooseBatTypeController = chooseBatTypeController;
        this.synchronizer = synchronizer;

        // Both listeners only act on an open dialog, so events arriving outside
        // ensureBatteryIsSelected do nothing beyond logging.
        bctEventHandler.subscribeBctOperationStateChanges(this);
        configurationManager.addListener(this);
    }

    /**
     * Returns true if BCT battery selection returns true or if a battery has been already selected.
     */
    public boolean ensureBatteryIsSelected() {

        // A type that is already set returns true at once, with no dialog and no use of the
        // synchronizer.
        boolean isBatterySelected = isBctBatteryTypeSet();

        if (!isBatterySelected) {

            synchronizer.clear(); // Do this right before Dialog opens!
            
            ensureEcuConnectionStatePollingIsOn();
            openDialog();
            
            // The state is read again because a closed dialog, whether closed by the user or by a
            // listener, does not show whether a type was chosen.
            isBatterySelected = isBctBatteryTypeSet();

            if (isBatterySelected) {
                // Waiting happens only after a successful selection. A timeout or an interrupt is
                // logged, and true is still returned.
                waitForConcurrentTasks();
            }
        } else {
            return true;
        }

        return isBatterySelected;
    }
    
    /**
     * Checks if a battery type has been set, based on the operating state read from the BCT.
     */
    public boolean isBctBatteryTypeSet() {

        boolean bctBatteryTypeSet = false;
        final BctState state = communicationManager.getBctCom().readOperatingState();

        switch (state) {
		// These seven states count as set. IDLE, CONNECTED_FBL, NOT_CONNECTED and every other
		// state count as not set.
		case IDLE_BATTERY_SET:
		case TEST_RUNNING:
		case TEST_FINISHED:
		case TEST_ERROR:
		case DISCHARGE_RUNNING:
		case DISCHARGE_FINISHED:
		case DISCHARGE_ERROR:
			bctBatteryTypeSet = true;
			break;
		default:
			break;
		}
        return bctBatteryTypeSet;
    }

    private void ensureEcuConnectionStatePollingIsOn() {
        if (ecuConnectionStateHandler.isConnectionStateDetectionSuspended()) {
            // Polling is resumed only when it is suspended; a detection that is already running is
            // left alone.
            ecuConnectionStateHandler.resumeConnectionStateDetection(false, false);
        }
    }

    private void waitForConcurrentTasks() {
        LOGGER.debug("Wait for concurrent jobs to terminate ...");

        try {
            final boolean completed = synchronizer.waitCompletion(TIMEOUT);

            // completed is false when the wait timed out, so in that case the log shows Timeout =
            // 'true'.
            LOGGER.debug("... stop waiting. Start reading diagnostic tab data. Timeout = '{}'", !completed);
        } catch (InterruptedException e) {
            LOGGER.error("Waiting got interrupted!", e);

            // The interrupt flag is restored and the method returns normally, so the caller is not
            // told about the interruption.
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void onHardwareConnectionChanged(HardwareConnectionChangedEvent event) {
        LOGGER.debug("HardwareConnectionChangedEvent received: '{}'", event);

    	// Only an ECU_DISCONNECTED event for VICTOR_PP1 or CLASSIC_PP closes the dialog; any other
    	// action or component is only logged.
    	if (event.getAction() == HardwareConnectionChangedEvent.HardwareConnectionStateChange.ECU_DISCONNECTED
    			&& (event.getComponent() == Constants.EcuType.VICTOR_PP1 || event.getComponent() == Constants.EcuType.CLASSIC_PP)) {
            EventQueue.invokeLater(this::closeDialogIfOpen);
        }
    }

    @Override
    public void onBctOperationStateChanged(BctOperationStateChangeEvent event) {
        LOGGER.debug("Received BctOperationStateChangeEvent: '{}'", event);

        // These three states close the dialog; a state such as IDLE_BATTERY_SET leaves it open.
        if (event.getOperatingState() == BctState.IDLE 
                || event.getOperatingState() == BctState.CONNECTED_FBL 
                || event.getOperatingState() == BctState.NOT_CONNECTED) {
            EventQueue.invokeLater(this::closeDialogIfOpen);
        }
    }

    void openDialog() {
        LOGGER.debug("Open battery selection dialog");

        // The field is set before setVisible so that closeDialogIfOpen can dispose this dialog
        // while openDialog is still blocked in it.
        bctBatterySelectionDialog = new ChooseBatteryTypeDialog(TestableJOptionPane.getDefaultParentFrame(), true, chooseBatTypeController);

        bctBatterySelectionDialog.setVisible(true); // Wait until dialog is closed

        // Clearing the field after return keeps closeDialogIfOpen from disposing a dialog that is
        // already closed.
        bctBatterySelectionDialog = null;
    }

    private void closeDialogIfOpen() {
        if (bctBatterySelectionDialog != null) {
            LOGGER.debug("Dispose battery selection dialog");

            bctBatterySelectionDialog.dispose();
            bctBatterySelectionDialog = null;
        }
    }
}
