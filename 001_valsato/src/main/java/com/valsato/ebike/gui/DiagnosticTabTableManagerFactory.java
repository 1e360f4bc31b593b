/*
 * Builds a DiagnosticTabTableManager together with the helper objects it needs, and links those
 * helpers to one another. A single progress dialog controller is created and given both to the
 * parameter table manager and to the returned manager, so both drive the same dialog. The DTC
 * table manager is built first because the parameter table manager takes it as an argument, and
 * the returned manager also gets it for direct DTC reads.
 */
package com.valsato.ebike.gui;

import com.valsato.beds.diagnosticdatapool.api.ServiceParameterDatapool;
import com.valsato.beds.service.communication.api.CommunicationManager;
import com.valsato.beds.service.communication.api.SecurityAccessFailurePopupHandler;
import com.valsato.beds.service.configuration.ConfigurationManager;
import com.valsato.beds.service.ecuconnectionstate.api.EcuConnectionStateHandler;
import com.valsato.beds.service.rightsmanager.api.RightsManager;
import com.valsato.ebike.common.configuration.BikeIdentification;

public class DiagnosticTabTableManagerFactory {

    /**
     * Private so that the class serves only its static factory method.
     */
    private DiagnosticTabTableManagerFactory() {}

    /**
     * The datapool and rights manager are not stored by the returned manager; they reach only the
     * DTC and parameter helpers built here.
     */
    public static DiagnosticTabTableManager createInstance(EcuConnectionStateHandler ecuConnectionStateHandler,
                                                           CommunicationManager communicationManager,
                                                           SecurityAccessFailurePopupHandler securityAccessFailurePopupHandler,
                                                           StatusBarUpdater statusBarUpdate,
                                                           BikeIdentification bikeIdentification,
                                                           ServiceParameterDatapool serviceParameterDatapool,
                                                           CyclicDataReadingManager cyclicDataReadingManager,
                                                           RightsManager rightsManager,
                                                           ConfigurationManager configurationManager,
                                                           SubTabProvider subTabProvider) {

        // Created once and shared, so the dialog opened by the returned manager is the same one
        // the parameter table manager gets.
        DiagnosticTabProgressDialogController progressDialogController = new DiagnosticTabProgressDialogController();
        DiagnosticTabDtcTableManager dtcTableManager = new DiagnosticTabDtcTableManager(subTabProvider, serviceParameterDatapool, bikeIdentification);
        // Needs both dtcTableManager and progressDialogController, which fixes the order of
        // construction above.
        DiagnosticTabParameterTableManager parameterTableManager = new DiagnosticTabParameterTableManager(communicationManager, bikeIdentification, progressDialogController, subTabProvider, dtcTableManager, rightsManager);
        return new DiagnosticTabTableManager(ecuConnectionStateHandler, communicationManager, securityAccessFailurePopupHandler, statusBarUpdate, bikeIdentification, cyclicDataReadingManager, configurationManager, subTabProvider, dtcTableManager, parameterTableManager, progressDialogController);
    }
}
