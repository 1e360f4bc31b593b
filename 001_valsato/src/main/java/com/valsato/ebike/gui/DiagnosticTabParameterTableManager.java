/*
 * Runs the read-out of diagnostic data into the sub-tab tables while advancing the shared progress
 * dialog. It has three entry points: a full bike session, a BCT session, and a single unit
 * identified by its type. Each entry point sets the first step's percentage directly. Every later
 * step goes through incrementProgressAndUpdateUI, which adds a fixed increment and pushes the
 * value and a message key to the dialog controller. Error tables are filled through the DTC table
 * manager, and parameter tables through each sub-tab's fillTable(true). Updates are only visible
 * while the controller holds an open dialog, because it drops them otherwise.
 */
package com.valsato.ebike.gui;

import com.valsato.beds.common.bct.BctState;
import com.valsato.beds.gui.panels.diagnostictab.subtab.AbstractDiagnosticSubtab;
import com.valsato.beds.gui.panels.diagnostictab.subtab.HmiSubtab;
import com.valsato.beds.service.communication.api.CommunicationManager;
import com.valsato.beds.service.rightsmanager.api.RightsManager;
import com.valsato.ebike.common.configuration.BikeIdentification;
import com.valsato.ebike.common.configuration.Constants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class strictly focuses on the processing logic of filling the parameter tables including the progress dialog.
 */
class DiagnosticTabParameterTableManager {

    /**
     * The logger is registered under DiagnosticTab's class, so its output appears in that category
     * rather than this class's.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(DiagnosticTab.class);

    /**
     * Message keys for the progress dialog. The battery key is used for both batteries and for
     * every battery step in a BCT session.
     */
    private static final String PROGRESS_TEXT_ERROR_CODES = "EBikeServiceTab.progressText.ErrorCodes";
    private static final String PROGRESS_TEXT_HMI = "EBikeServiceTab.progressText.HMI";
    private static final String PROGRESS_TEXT_BCT = "EBikeServiceTab.progressText.BCT";
    private static final String PROGRESS_TEXT_DU = "EBikeServiceTab.progressText.DU";
    private static final String PROGRESS_TEXT_BMS = "EBikeServiceTab.progressText.BMS";
    private static final String PROGRESS_TEXT_ABS = "EBikeServiceTab.progressText.ABS";
    private static final String PROGRESS_TEXT_BCS = "EBikeServiceTab.progressText.BCS";
    private static final String PROGRESS_TEXT_ESHIFT = "EBikeServiceTab.progressText.ESHIFT";

    private final CommunicationManager communicationManager;
    private final BikeIdentification bikeIdentification;
    private final DiagnosticTabProgressDialogController progressDialogController;
    private final SubTabProvider subTabProvider;
    private final DiagnosticTabDtcTableManager dtcTableManager;
    private final RightsManager rightsManager;

    DiagnosticTabParameterTableManager(final CommunicationManager communicationManager, final BikeIdentification bikeIdentification,
                    final DiagnosticTabProgressDialogController diagnosticTabProgressDialogController, final SubTabProvider subTabProvider,
                    final DiagnosticTabDtcTableManager diagnosticTabDtcTableManager, final RightsManager rightsManager) {
        this.communicationManager = communicationManager;
        this.bikeIdentification = bikeIdentification;
        this.progressDialogController = diagnosticTabProgressDialogController;
        this.subTabProvider = subTabProvider;
        this.dtcTableManager = diagnosticTabDtcTableManager;
        this.rightsManager = rightsManager;
    }

    /**
     * Reads the service parameters from all connected ECUs and fills the tables, updating the progress dialog
     * after each step.
     */
    void readServiceParametersEbike() {
        // The increment is computed from the same connection checks that gate the steps below. For
        // example, with only the drive unit and the first battery connected there are 5 steps and
        // an increment of 20, so the values shown are 20, 40, 60 and 80.
        final int increment = computeProgressPerStepEbike();
        int currentProgress = increment;

        progressDialogController.setProgress(currentProgress, PROGRESS_TEXT_ERROR_CODES);
        // Base error memory reading on the presence of connected ECUs
        readErrorMemoryFromAllEcus();

        currentProgress = incrementProgressAndUpdateUI(increment, currentProgress, PROGRESS_TEXT_HMI);
        // Always show the HMI table
        final AbstractDiagnosticSubtab hmiSubTab = subTabProvider.getHmiTab();
        // The HMI parameter table is filled whether or not the HMI's error memory was read above.
        hmiSubTab.fillTable(true);
        // read and refresh UDAM config
        ((HmiSubtab) hmiSubTab).readAndFillUDAM();

        if (bikeIdentification.isDuConnected()) {
            currentProgress = incrementProgressAndUpdateUI(increment, currentProgress, PROGRESS_TEXT_DU);
            subTabProvider.getDuTab().fillTable(true);
        }

        if (bikeIdentification.isBms1Connected()) {
            currentProgress = incrementProgressAndUpdateUI(increment, currentProgress, PROGRESS_TEXT_BMS);
            subTabProvider.getBms1Tab().fillTable(true);
        }

        if (bikeIdentification.isBms2Connected()) {
            currentProgress = incrementProgressAndUpdateUI(increment, currentProgress, PROGRESS_TEXT_BMS);
            subTabProvider.getBms2Tab().fillTable(true);
        }

        if (bikeIdentification.isAbsConnected()) {
            currentProgress = incrementProgressAndUpdateUI(increment, currentProgress, PROGRESS_TEXT_ABS);
            subTabProvider.getAbsTab().fillTable(true);
        }

        // The eshift tab gets a parameter table only. readErrorMemoryFromAllEcus never reads its
        // error memory.
        if (bikeIdentification.isEshiftConnected()) {
            currentProgress = incrementProgressAndUpdateUI(increment, currentProgress, PROGRESS_TEXT_ESHIFT);
            subTabProvider.getEshiftTab().fillTable(true);
        }

        if (bikeIdentification.isBcsConnected()) {
            // The returned progress is discarded because this is the last step.
            incrementProgressAndUpdateUI(increment, currentProgress, PROGRESS_TEXT_BCS);
            subTabProvider.getBcsTab().fillTable(true);
        }
    }

    /**
     * Reads the BCT's error codes and parameters, and also the first battery's when the BCT
     * reports that a battery is set. The operating state is queried once, before the increment is
     * computed, so the step count and the branch taken always agree.
     */
    void readServiceParametersBct() {
        final boolean readBms = shouldBmsBeReadBctSession();
        final int increment = computeProgressPerStepBct(readBms);
        int currentProgress = increment;

        progressDialogController.setProgress(currentProgress, PROGRESS_TEXT_ERROR_CODES);
        dtcTableManager.readDtcsAndPopulateTable(subTabProvider.getBctTab());

        // With the battery branch there are 7 steps and an increment of 14, giving 14, 28, 42, 56,
        // 70 and 84. Without it there are 3 steps, an increment of 33, and the values 33 and 66.
        currentProgress = incrementProgressAndUpdateUI(increment, currentProgress, PROGRESS_TEXT_BCT);
        subTabProvider.getBctTab().fillTable(true);

        if (readBms) {
            // only BMS1 in BCT session
            currentProgress = incrementProgressAndUpdateUI(increment, currentProgress, PROGRESS_TEXT_BMS);
            communicationManager.getBms1Com().executeExtendedSessionAndSecurityAccess(rightsManager.getUserLevel());

            currentProgress = incrementProgressAndUpdateUI(increment, currentProgress, PROGRESS_TEXT_BMS);
            dtcTableManager.readDtcsAndPopulateTable(subTabProvider.getBms1Tab());

            currentProgress = incrementProgressAndUpdateUI(increment, currentProgress, PROGRESS_TEXT_BMS);
            subTabProvider.getBms1Tab().fillTable(true);

            incrementProgressAndUpdateUI(increment, currentProgress, PROGRESS_TEXT_BMS);

            communicationManager.getBms1Com().startDefaultSession(false);
        }
    }

    /**
     * Uses a fixed scale of 34, 67 and 100 for its three steps. isDriveUnit and isBattery1 are
     * tested before the specific type comparisons, so their order decides which branch a type
     * takes. A type matching no branch produces no reading and no progress update.
     */
    void readServiceParameters(final Constants.EcuType ecu) {
        LOGGER.debug("Read service parameters from ECUs '{}' and fill diagnostic tab table", ecu);
        int currentProgress = 34;
        final int increment = 33;

        if (ecu.isDriveUnit()) {
            progressDialogController.setProgress(currentProgress, PROGRESS_TEXT_DU);
            dtcTableManager.readDtcsAndPopulateTable(subTabProvider.getDuTab());

            currentProgress = incrementProgressAndUpdateUI(increment, currentProgress, PROGRESS_TEXT_DU);
            subTabProvider.getDuTab().fillTable(true);

            incrementProgressAndUpdateUI(increment, currentProgress, PROGRESS_TEXT_DU);
        } else if (ecu.isBattery1()) {
            progressDialogController.setProgress(currentProgress, PROGRESS_TEXT_BMS);
            dtcTableManager.readDtcsAndPopulateTable(subTabProvider.getBms1Tab());

            currentProgress = incrementProgressAndUpdateUI(increment, currentProgress, PROGRESS_TEXT_BMS);
            subTabProvider.getBms1Tab().fillTable(true);

            incrementProgressAndUpdateUI(increment, currentProgress, PROGRESS_TEXT_BMS);
        } else if (ecu == Constants.EcuType.VICTOR_PP2) {
            progressDialogController.setProgress(currentProgress, PROGRESS_TEXT_BMS);
            dtcTableManager.readDtcsAndPopulateTable(subTabProvider.getBms2Tab());

            currentProgress = incrementProgressAndUpdateUI(increment, currentProgress, PROGRESS_TEXT_BMS);
            subTabProvider.getBms2Tab().fillTable(true);

            incrementProgressAndUpdateUI(increment, currentProgress, PROGRESS_TEXT_BMS);
        } else if (ecu == Constants.EcuType.BAS100) {
            progressDialogController.setProgress(currentProgress, PROGRESS_TEXT_ABS);
            dtcTableManager.readDtcsAndPopulateTable(subTabProvider.getAbsTab());

            currentProgress = incrementProgressAndUpdateUI(increment, currentProgress, PROGRESS_TEXT_ABS);
            subTabProvider.getAbsTab().fillTable(true);

            incrementProgressAndUpdateUI(increment, currentProgress, PROGRESS_TEXT_ABS);
        } else if (ecu == Constants.EcuType.BCS250) {
            progressDialogController.setProgress(currentProgress, PROGRESS_TEXT_BCS);
            dtcTableManager.readDtcsAndPopulateTable(subTabProvider.getBcsTab());

            currentProgress = incrementProgressAndUpdateUI(increment, currentProgress, PROGRESS_TEXT_BCS);
            subTabProvider.getBcsTab().fillTable(true);

            incrementProgressAndUpdateUI(increment, currentProgress, PROGRESS_TEXT_BCS);
        }
    }

    /**
     * The base step count is 3, and reading the battery adds 4. Integer division gives 33 for 3
     * steps and 14 for 7.
     */
    private int computeProgressPerStepBct(final boolean readBms) {
        int numberOfSteps = 3;

        if (readBms) {
            numberOfSteps += 4;
        }
        return 100 / numberOfSteps;
    }

    /**
     * The base step count is 3, plus one for each connected unit among drive unit, both batteries,
     * ABS, eshift and BCS. With all six connected that is 9 steps and an increment of 11.
     */
    private int computeProgressPerStepEbike() {
        int numberOfSteps = 3;
        if (bikeIdentification.isDuConnected()) {
            numberOfSteps++;
        }

        if (bikeIdentification.isBms1Connected()) {
            numberOfSteps++;
        }

        if (bikeIdentification.isBms2Connected()) {
            numberOfSteps++;
        }

        if (bikeIdentification.isAbsConnected()) {
            numberOfSteps++;
        }

        if (bikeIdentification.isEshiftConnected()) {
            numberOfSteps++;
        }

        if (bikeIdentification.isBcsConnected()) {
            numberOfSteps++;
        }
        return 100 / numberOfSteps;
    }

    /**
     * The six units are checked independently. A unit whose identification is not running its
     * application keeps whatever its error table held before.
     */
    private void readErrorMemoryFromAllEcus() {
        // read only from ECUs that are identified as running their application
        if (bikeIdentification.getHmiIdentification().isApplication()) {
            dtcTableManager.readDtcsAndPopulateTable(subTabProvider.getHmiTab());
        }
        if (bikeIdentification.getDuIdentification().isApplication()) {
            dtcTableManager.readDtcsAndPopulateTable(subTabProvider.getDuTab());
        }
        if (bikeIdentification.getBms1Identification().isApplication()) {
            dtcTableManager.readDtcsAndPopulateTable(subTabProvider.getBms1Tab());
        }
        if (bikeIdentification.getBms2Identification().isApplication()) {
            dtcTableManager.readDtcsAndPopulateTable(subTabProvider.getBms2Tab());
        }
        if (bikeIdentification.getAbsIdentification().isApplication()) {
            dtcTableManager.readDtcsAndPopulateTable(subTabProvider.getAbsTab());
        }
        if (bikeIdentification.getBcsIdentification().isApplication()) {
            dtcTableManager.readDtcsAndPopulateTable(subTabProvider.getBcsTab());
        }
    }

    /**
     * Only the IDLE_BATTERY_SET state enables battery reading. Every call queries the BCT again.
     */
    private boolean shouldBmsBeReadBctSession() {
        final BctState bctState = communicationManager.getBctCom().readOperatingState();
        return bctState == BctState.IDLE_BATTERY_SET;
    }

    /**
     * Returns the new value so callers can chain steps. The value is not capped at 100.
     */
    private int incrementProgressAndUpdateUI(final int increment, final int currentProgress, final String uiText) {
        final int newProgress = currentProgress + increment;
        progressDialogController.setProgress(newProgress, uiText);
        return newProgress;
    }
}
