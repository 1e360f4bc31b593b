package com.valsato.beds.service.ecuconnectionstate.imp;

import com.valsato.beds.service.communication.api.SecurityAccessFailurePopupHandler;
import com.valsato.beds.service.ecu.api.Abs;
import com.valsato.beds.service.rightsmanager.api.RightsManager;
import com.valsato.beds.service.rightsmanager.api.UserLevel;
import com.valsato.ebike.common.configuration.ComplexResponse;
import com.valsato.ebike.common.configuration.ComponentType;
import com.valsato.ebike.common.configuration.Constants;
import com.valsato.ebike.common.configuration.NegativeResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wrapper class intended to encapsulate complexity of detecting ABS ECU.
 */
class AbsWrapper {

    private static final Logger LOGGER = LoggerFactory.getLogger(AbsWrapper.class);

    /**
     * Upper bound on tester present attempts per ping once the ECU is treated as connected; the
     * loop stops at the first positive response.
     */
    private static final int MAX_TESTER_PRESENT = 3;

    private final Abs absCom;

    private final RightsManager rightsManager;

    private final SecurityAccessFailurePopupHandler securityAccessFailurePopupHandler;

    /**
     * NONE means no initialised ECU; checkState runs onConnect only while mode is NONE, so any
     * reset to NONE triggers a full re-initialisation on the next successful ping.
     */
    private Constants.EcuMode mode = Constants.EcuMode.NONE;

    AbsWrapper(
            Abs abs,
            RightsManager rightsManager,
            SecurityAccessFailurePopupHandler securityAccessFailurePopupHandler) {
        this.absCom = abs;
        this.rightsManager = rightsManager;
        this.securityAccessFailurePopupHandler = securityAccessFailurePopupHandler;
    }

    /**
     * @return the current ECU mode after checking the connection
     */
    Constants.EcuMode checkState() {
        // If a new ECU answers but the user level is UNKNOWN, mode stays NONE, so every later
        // check retries the extended session and initialisation.
        if (ping()) {
            if (mode == Constants.EcuMode.NONE) {
                // it means - new ECU  has been detected
                if (rightsManager.isUserInLevel(UserLevel.UNKNOWN)) {
                    LOGGER.info("Prevented initialization of new detected device, 'cause of missing dongle.");
                } else {
                    LOGGER.info("Detected new ECU '{}'", Constants.EcuType.BAS100);
                    onConnect();
                }
            }
        } else {
            if (mode != Constants.EcuMode.NONE) {
                // it means - ECU has been disconnected
                mode = Constants.EcuMode.NONE;
            }
            // else EcuMode.NONE means nothing to do here...
        }

        return mode;
    }

    /**
     * Makes the next ping use an extended session and the next successful ping run onConnect
     * again.
     */
    void resetState() {
        this.mode = Constants.EcuMode.NONE;
    }

    /**
     * (try to) check if ECU is connected.
     *
     * @return true, if device responded, so that ECU can be treated as
     * connected.
     */
    private boolean ping() {
        // Starts negative so the tester present loop runs at least once; with MAX_TESTER_PRESENT
        // at 3, three failed attempts in a row mark the ECU as disconnected.
        ComplexResponse response = new ComplexResponse(NegativeResponse.UNSPECIFIED);
        if (this.mode == Constants.EcuMode.NONE) {
            // not known, if connected -> ask through extended session
            response = absCom.startExtendedSession();
        } else {
            // ECU is supposed to be connected -> send testerPresent
            for (int n = 0; n < MAX_TESTER_PRESENT && !response.isPositive(); n++) {
                response = absCom.sendTesterPresent();
            }
        }
        return response.isPositive();
    }

    /**
     * helper function to read the ECU mode and execute security access in APP mode.
     */
    private void onConnect() {
        // ECU is connected in APP mode -> set Security Access...
        this.mode = absCom.getEcuMode();
        // Security access is only executed in APP mode; any other mode read from the ECU is kept
        // as it is.
        if (this.mode == Constants.EcuMode.APP) {
            ComplexResponse response;
            // IBD and OEM users get their own access level; every other user level falls back to
            // LEVEL_0.
            switch (rightsManager.getUserLevel()) {
                case IBD:
                    response = absCom.executeSecurityAccess(Constants.AccessLevel.IBD);
                    break;
                case OEM:
                    response = absCom.executeSecurityAccess(Constants.AccessLevel.OEM);
                    break;
                default:
                    response = absCom.executeSecurityAccess(Constants.AccessLevel.LEVEL_0);
                    break;
            }

            // On failure the ECU returns to the default session and mode goes back to NONE, so the
            // next checkState treats it as newly detected and retries security access.
            if (!response.isPositive()) {
                // security access failed!!
                absCom.startDefaultSession(false);
                securityAccessFailurePopupHandler.displaySecurityAccessFailedDialog(true, ComponentType.COMP_BBA100);
                this.mode = Constants.EcuMode.NONE;
            }
        }
    }
}
