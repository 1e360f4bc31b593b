/*
 * Fills the sub-tab tables of the Diag tab with service parameters read from the connected ECUs,
 * and empties those tables when the gateway ECU disconnects. A read opens a progress dialog and
 * suspends ECU connection-state detection and cyclic polling. It can optionally restart the system
 * diagnostic session, then hands the reading to the parameter table manager. Afterwards it resumes
 * polling and detection in reverse order, closes the dialog and sets a status-bar message. The
 * constructor subscribes the object to hardware connection changes, and DTC reading is passed
 * straight to the DTC table manager.
 */
package com.valsato.ebike.gui;

import com.valsato.beds.gui.panels.diagnostictab.subtab.AbstractDiagnosticSubtab;
import com.valsato.beds.service.communication.api.CommunicationManager;
import com.valsato.beds.service.communication.api.SecurityAccessFailurePopupHandler;
import com.valsato.beds.service.communication.impl.SystemDiagnosticSessionResult;
import com.valsato.beds.service.configuration.ConfigurationManager;
import com.valsato.beds.service.configuration.api.HardwareConnectionChangesListener;
import com.valsato.beds.service.configuration.event.HardwareConnectionChangedEvent;
import com.valsato.beds.service.ecuconnectionstate.api.EcuConnectionStateHandler;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.ebike.common.configuration.BikeIdentification;
import com.valsato.ebike.common.configuration.Constants;

import java.awt.EventQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class DiagnosticTabTableManager implements HardwareConnectionChangesListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(DiagnosticTab.class);
    private static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();

    private final EcuConnectionStateHandler ecuConnectionStateHandler;
    private final StatusBarUpdater statusBarUpdater;
    private final BikeIdentification bikeIdentification;
    private final CyclicDataReadingManager cyclicDataReadingManager;
    private final CommunicationManager communicationManager;
    private final SecurityAccessFailurePopupHandler securityAccessFailurePopupHandler;
    private final SubTabProvider subTabProvider;

    private final DiagnosticTabDtcTableManager dtcTableManager;
    private final DiagnosticTabParameterTableManager parameterTableManager;
    private final DiagnosticTabProgressDialogController progressDialogController;

    /**
     * The configuration manager is used only to register this object as a hardware connection
     * listener and is not kept. Every instance therefore receives connection events without a
     * separate setup call.
     */
    DiagnosticTabTableManager(EcuConnectionStateHandler ecuConnectionStateHandler,
                              CommunicationManager communicationManager,
                              SecurityAccessFailurePopupHandler securityAccessFailurePopupHandler,
                              StatusBarUpdater statusBarUpdate,
                              BikeIdentification bikeIdentification,
                              CyclicDataReadingManager cyclicDataReadingManager,
                              ConfigurationManager configurationManager,
                              SubTabProvider subTabProvider,
                              DiagnosticTabDtcTableManager dtcTableManager,
                              DiagnosticTabParameterTableManager parameterTableManager,
                              DiagnosticTabProgressDialogController progressDialogController) {
        this.ecuConnectionStateHandler = ecuConnectionStateHandler;
        this.statusBarUpdater = statusBarUpdate;
        this.bikeIdentification = bikeIdentification;
        this.cyclicDataReadingManager = cyclicDataReadingManager;
        this.communicationManager = communicationManager;
        this.securityAccessFailurePopupHandler = securityAccessFailurePopupHandler;
        this.subTabProvider = subTabProvider;
        this.progressDialogController = progressDialogController;

        this.dtcTableManager = dtcTableManager;
        this.parameterTableManager = parameterTableManager;

        configurationManager.addListener(this);
    }

    /**
     * Read all service parameters of the bike(s) and fill the corresponding tables on the "Diag" tab panel.
     */
    void readParametersAndPopulateTables(boolean reInitializeEcus) {
        readParametersAndPopulateTables(null, reInitializeEcus);
    }

    /**
     * A null ecu means every connected ECU, which is what the one-argument overload passes. A
     * non-null ecu reads only that ECU's parameters.
     */
    void readParametersAndPopulateTables(Constants.EcuType ecu, boolean reInitializeEcus) {
        LOGGER.debug("Diagnostic tab data gathering procedure triggered: ecu='{}', reInitializeEcus='{}'", ecu, reInitializeEcus);

        // Steps 76 to 81 undo each other in mirrored order. Because readServiceParameters catches
        // every Exception, a failed read still resumes polling and detection and closes the
        // dialog.
        progressDialogController.openProgressBarDialog();
        ecuConnectionStateHandler.suspendConnectionStateDetection(false);
        cyclicDataReadingManager.suspendPolling();
        readServiceParameters(ecu, reInitializeEcus);
        cyclicDataReadingManager.resumePolling();
        ecuConnectionStateHandler.resumeConnectionStateDetection(false,false);
        progressDialogController.closeProgressBarDialog();
        // Runs after the dialog closes, whether the read succeeded or was caught and logged.
        updateStatusPanel();

        LOGGER.debug("Diagnostic tab data gathering procedure finished");
    }

    /**
     * Initiate reading all service parameters from all connected ECUs and populate the corresponding tables on the Diag tab.
     * Any exception thrown while doing so is caught and logged.
     */
    private void readServiceParameters(Constants.EcuType ecu, boolean reInitializeEcus) {
        try {
            readServiceParametersTry(ecu, reInitializeEcus);
        } catch (Exception ex) {
            LOGGER.error("Unexpected error occurred while gathering diagnostic tab data!", ex);
        }
    }

    /**
     * The diagnostic session is restarted before any read, so the reads run in the new session. A
     * failed restart only shows a popup and the reading below still goes ahead.
     */
    private void readServiceParametersTry(Constants.EcuType ecu, boolean reInitializeEcus) {
        if (reInitializeEcus) {
            reInitializeEcus();
        }

        // Example: with ecu == null, all eight sub-tabs are cleared and then either the BCT or the
        // eBike read path runs. With a specific ecu, no table is cleared here and only that ECU's
        // parameters are read.
        if (ecu == null) {
            readServiceParameters();
        } else {
            parameterTableManager.readServiceParameters(ecu);
        }
    }

    private void reInitializeEcus() {
        SystemDiagnosticSessionResult result = communicationManager.startSystemDiagnosticSession();
        // The popup names the ECU the result reports as bad; nothing is thrown, so the caller
        // carries on.
        if (!result.wasSuccessful()) {
            securityAccessFailurePopupHandler.displaySecurityAccessFailedDialog(false, result.getBadEcu());
        }
    }

    private void readServiceParameters() {
        LOGGER.debug("Read service parameters from all connected ECUs and fill diagnostic tab tables");
        // Clearing first stops rows from a previously connected bike from staying next to the
        // fresh values.
        clearAllTables();

        // The BCT flag picks one of two full read paths; the same flag selects the status text in
        // updateStatusPanel.
        if (bikeIdentification.isBctConnected()) {
            parameterTableManager.readServiceParametersBct();
        } else {
            parameterTableManager.readServiceParametersEbike();
        }
    }

    private void updateStatusPanel() {
        if (bikeIdentification.isBctConnected()) {
            statusBarUpdater.showStatusInfo(BUNDLE.getString("EBikeStatus.GET_ECU_PARAMS_BCT"));
        } else {
            statusBarUpdater.showStatusInfo(BUNDLE.getString("EBikeStatus.GET_ECU_PARAMS"));
        }
    }

    public void onHardwareConnectionChanged(HardwareConnectionChangedEvent event) {
        LOGGER.debug("HardwareConnectionChangedEvent received: '{}'", event);

        // Only a disconnect of the gateway ECU empties the tables; other disconnects and any
        // connect events leave them as they are.
        if(event.getAction() == HardwareConnectionChangedEvent.HardwareConnectionStateChange.ECU_DISCONNECTED
                && event.getComponent().isGatewayEcu()) {
            // Posted to the AWT event queue so the Swing tables are changed on the event dispatch
            // thread, whichever thread delivers the event.
            EventQueue.invokeLater(this::clearAllTables);
        }
    }

    /**
     * Clears all eight sub-tabs, including those for ECUs the current bike may not have.
     */
    private void clearAllTables() {
        subTabProvider.getHmiTab().clear();
        subTabProvider.getBctTab().clear();
        subTabProvider.getDuTab().clear();
        subTabProvider.getBms1Tab().clear();
        subTabProvider.getBms2Tab().clear();
        subTabProvider.getAbsTab().clear();
        subTabProvider.getBcsTab().clear();
        subTabProvider.getEshiftTab().clear();
    }

    /**
     * Read the DTCs for the given sub tab and fill its table.
     *
     * @see DiagnosticTabDtcTableManager#readDtcsAndPopulateTable(AbstractDiagnosticSubtab)
     */
    void readDtcsAndPopulateTable(AbstractDiagnosticSubtab subTab) {
        // Only delegates; this class adds no suspension of polling or progress dialog around DTC
        // reading.
        dtcTableManager.readDtcsAndPopulateTable(subTab);
    }

}
