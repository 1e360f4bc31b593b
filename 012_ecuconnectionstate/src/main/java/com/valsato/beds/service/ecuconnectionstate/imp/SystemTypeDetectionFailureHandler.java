package com.valsato.beds.service.ecuconnectionstate.imp;

import com.valsato.beds.service.communication.api.CommunicationManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Decides about the retry of detecting an unknown HMI for a limited time.
 * Executes a hard reset of the HMI as first reaction on detection failure.
 * Returns the result of this decision to the caller.
 * 
 */
class SystemTypeDetectionFailureHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(SystemTypeDetectionFailureHandler.class);
    private static final int MAX_NR_OF_SYSTEM_TYPE_DETECTION_RETRIES = 3;
    
    private final CommunicationManager communicationManager;
    private final SuspensionManager suspensionManager;
    private boolean systemTypeDetectionFailed = false;
    private boolean preceedInHmiStandAloneMode = false;
    private int systemTypeDetectionTries = 0;

    SystemTypeDetectionFailureHandler(CommunicationManager communicationManager, SuspensionManager suspensionManager) {
        this.communicationManager = communicationManager;
        this.suspensionManager = suspensionManager;
    }    
    
    boolean isDetectionFailed() {
        return systemTypeDetectionFailed;
    }
    
    boolean isContinuationInHmiStandAloneModeOk() {
        return preceedInHmiStandAloneMode;
    }

    /**
     * Clears the failure state and the retry count, so the next detection starts with a full set
     * of tries.
     */
    synchronized void onDetectionFinished() {
        systemTypeDetectionFailed = false;
        preceedInHmiStandAloneMode = false;
        systemTypeDetectionTries = 0;
    }
    
    synchronized boolean onDetectionFailure() {
        LOGGER.warn("Intuvia's on socket, but system type could not be determined, retry with hard reset! (Try: '{}' of '{}')", systemTypeDetectionTries+1, MAX_NR_OF_SYSTEM_TYPE_DETECTION_RETRIES);
        systemTypeDetectionFailed = true;
        return executeSynchronousHardResetOnHmi();
    }
    
    /**
     * Polling is suspended with USB events ignored, so HID events during the reset are not
     * processed, and resumption does not reinitialise ECUs. The result is that of starting the HMI
     * diagnostic session, not of the reset.
     */
    private boolean executeSynchronousHardResetOnHmi() {
        suspensionManager.controlSuspension(true);
        communicationManager.getHmiCom().executeHardReset(true);
        suspensionManager.controlResumption(false, false);
        return communicationManager.startHmiDiagnosticSession();
    }

    /**
     * The failed try is counted before comparing with 3. The first and second calls return true,
     * and the third returns false and switches to standalone mode.
     */
    synchronized boolean isFurtherRetryAllowed() {
        // reset HMI max 3 times if type detection failed, then just go ahead in standalone mode
        if (++systemTypeDetectionTries < MAX_NR_OF_SYSTEM_TYPE_DETECTION_RETRIES) {
            return true;
        } else {
            LOGGER.warn("Finally give up detecting system type, work with Intuvia in standalone mode");
            preceedInHmiStandAloneMode = true;
        }
        return false;
    }
}
