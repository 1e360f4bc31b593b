/*
 * Maps each ECU type to its communication channel and reduces every diagnostic response to a
 * boolean success or a plain value. Each single-attempt method switches over the ECU type to pick
 * the HMI, BCT, DU, BMS1/BMS2, BCS or ABS channel. ECU types with no case give false, NONE or
 * "n/a" instead of an error. The retry overloads repeat a single attempt up to maxTry times,
 * sleeping after each failed attempt and stopping as soon as the current thread is interrupted.
 * pingEcu chooses between opening an extended session for an ECU not yet connected and retried
 * tester-present messages for a known one.
 */
package com.valsato.beds.service.ecuconnectionstate.imp;

import com.valsato.beds.service.communication.api.CommunicationManager;
import com.valsato.beds.service.rightsmanager.api.RightsManager;
import com.valsato.ebike.common.configuration.ComplexResponse;
import com.valsato.ebike.common.configuration.Constants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wraps VCI communication related access to HMI (Bui, COBI, E-Shift), ABS, BCS, BMS and DU.
 * 
 * Simplifies usage of VCI methods by reducing boilerplate code. Focus on returning the [true|false] 
 * echo in contrast to the "normal" VCI method to return detailed information about success or not.
 * 
 */
class VciWrapper {
    private static final Logger LOGGER = LoggerFactory.getLogger(VciWrapper.class);
    /**
     * These two values are used only by pingEcu; three failed tester-present attempts cost three
     * 200 ms sleeps, 600 ms, on top of the call times, because a sleep also follows the last
     * failure.
     */
    private static final int MAX_RETRY_TESTER_PRESENT_SENDING = 3;
    private static final int WAITING_TIME_BETWEEN_TESTER_PRESENT_RETRIES = 200;

    private final RightsManager rightsManager;
    private final CommunicationManager communicationManager;

    VciWrapper(RightsManager rightsManager, CommunicationManager communicationManager) {
        this.rightsManager = rightsManager;
        this.communicationManager = communicationManager;
    }
    
    /**
     * With maxTry of zero or less, nothing is sent and false is returned; an interrupt ends the
     * loop before the next attempt, because sleep restores the flag that isInterrupted checks.
     */
    boolean sendTesterPresent(Constants.EcuType ecu, int maxTry, int waitingTimeBetweenRetries) {
        for (int n=0; n < maxTry && !isInterrupted(); n++) {
            if (sendTesterPresent(ecu)) {
                return true;
            }
            sleep(waitingTimeBetweenRetries);
        }
        return false;
    }

    /**
     * All BUI types and COBI share the HMI channel, VICTOR_PP2 uses the second BMS channel, and
     * CLASSIC_PP uses the first; any other type, ESHIFT for one, returns false without sending.
     */
    boolean sendTesterPresent(Constants.EcuType ecu) {
        boolean connected = false;
        switch (ecu) {
            case BUI21X:
            case BUI25X:
            case BUI270:
            case BUI275:
            case BUI330:
            case BUI350:
            case COBI:
                connected = communicationManager.getHmiCom().sendTesterPresent().isPositive();
                break;
            case BCT:
                connected = communicationManager.getBctCom().sendTesterPresent().isPositive();
                break;
            case VICTOR_DU:
                connected = communicationManager.getDuCom().getDuVictor().sendTesterPresent().isPositive();
                break;
            case CLASSIC_DU:
                connected = communicationManager.getDuCom().getDuClassicPlus().sendTesterPresent().isPositive();
                break;
            case VICTOR_PP1:
                connected = communicationManager.getBms1Com().getBmsVictor().sendTesterPresent().isPositive();
                break;
            case VICTOR_PP2:
                connected = communicationManager.getBms2Com().getBmsVictor().sendTesterPresent().isPositive();
                break;
            case CLASSIC_PP:
                connected = communicationManager.getBms1Com().getBmsClassicPlus().sendTesterPresent().isPositive();
                break;
            case BCS250:
                connected = communicationManager.getBcsCom().sendTesterPresent().isPositive();
                break;
            case BAS100:
                connected = communicationManager.getAbsCom().sendTesterPresent().isPositive();
                break;
            default:
                break;
        }
        return connected;
    }
    
    /**
     * Same retry scheme as the tester-present overload: up to maxTry attempts,
     * waitingTimeBetweenRetries ms after each failure, stopping early on interrupt.
     */
    boolean startExtendedSession(Constants.EcuType ecu, int maxTry, int waitingTimeBetweenRetries) {
        for (int n=0; n < maxTry && !isInterrupted(); n++) {
            if (startExtendedSession(ecu)) {
                return true;
            }
            sleep(waitingTimeBetweenRetries);
        }
        return false;
    }

    /**
     * Uses the same ECU-to-channel mapping as sendTesterPresent; unlisted types return false.
     */
    boolean startExtendedSession(Constants.EcuType ecu) {
        boolean connected = false;
        switch (ecu) {
            case BUI21X:
            case BUI25X:
            case BUI270:
            case BUI275:
            case BUI330:
            case BUI350:
            case COBI:
                connected = communicationManager.getHmiCom().startExtendedSession().isPositive();
                break;
            case BCT:
                connected = communicationManager.getBctCom().startExtendedSession().isPositive();
                break;
            case VICTOR_DU:
                connected = communicationManager.getDuCom().getDuVictor().startExtendedSession().isPositive();
                break;
            case CLASSIC_DU:
                connected = communicationManager.getDuCom().getDuClassicPlus().startExtendedSession().isPositive();
                break;
            case VICTOR_PP1:
                connected = communicationManager.getBms1Com().getBmsVictor().startExtendedSession().isPositive();
                break;
            case VICTOR_PP2:
                connected = communicationManager.getBms2Com().getBmsVictor().startExtendedSession().isPositive();
                break;
            case CLASSIC_PP:
                connected = communicationManager.getBms1Com().getBmsClassicPlus().startExtendedSession().isPositive();
                break;
            case BCS250:
                connected = communicationManager.getBcsCom().startExtendedSession().isPositive();
                break;
            case BAS100:
                connected = communicationManager.getAbsCom().startExtendedSession().isPositive();
                break;
            default:
                break;
        }
        return connected;
    }

    /**
     * Has no retry overload; waitForEcu is passed straight to the channel's default-session call.
     */
    boolean startDefaultSession(Constants.EcuType ecu, boolean waitForEcu) {
        boolean connected = false;
        switch (ecu) {
            case BUI21X:
            case BUI25X:
            case BUI270:
            case BUI275:
            case BUI330:
            case BUI350:
            case COBI:
                connected = communicationManager.getHmiCom().startDefaultSession(waitForEcu).isPositive();
                break;
            case BCT:
                connected = communicationManager.getBctCom().startDefaultSession(waitForEcu).isPositive();
                break;
            case VICTOR_DU:
                connected = communicationManager.getDuCom().getDuVictor().startDefaultSession(waitForEcu).isPositive();
                break;
            case CLASSIC_DU:
                connected = communicationManager.getDuCom().getDuClassicPlus().startDefaultSession(waitForEcu).isPositive();
                break;
            case VICTOR_PP1:
                connected = communicationManager.getBms1Com().getBmsVictor().startDefaultSession(waitForEcu).isPositive();
                break;
            case VICTOR_PP2:
                connected = communicationManager.getBms2Com().getBmsVictor().startDefaultSession(waitForEcu).isPositive();
                break;
            case CLASSIC_PP:
                connected = communicationManager.getBms1Com().getBmsClassicPlus().startDefaultSession(waitForEcu).isPositive();
                break;
            case BCS250:
                connected = communicationManager.getBcsCom().startDefaultSession(waitForEcu).isPositive();
                break;
            case BAS100:
                connected = communicationManager.getAbsCom().startDefaultSession(waitForEcu).isPositive();
                break;
            default:
                break;
        }
        return connected;
    }
    
    /**
     * Retries security access up to maxTry times, sleeping after each failure and stopping early
     * when interrupted.
     */
    boolean securityAccess(Constants.EcuType ecu, int maxTry, int waitingTimeBetweenRetries) {
        for (int n=0; n < maxTry && !isInterrupted(); n++) {
            if (securityAccess(ecu)) {
                return true;
            }
            sleep(waitingTimeBetweenRetries);
        }
        return false;
    }

    /**
     * BUI21X to BUI275, COBI, BCT and ESHIFT report success without sending anything, so only
     * BUI330/BUI350 and the DU, BMS, BCS and ABS channels do a real security access. The access
     * level is read from rightsManager on every call, and unlisted types give false.
     */
    boolean securityAccess(Constants.EcuType ecu) {
        boolean connected;
        switch (ecu) {
            case BUI21X:
            case BUI25X:
            case BUI270:
            case BUI275:
            case COBI:
            case BCT:
            case ESHIFT:
                connected = true;
                break;
            case BUI330:
            case BUI350:
                connected = communicationManager.getHmiCom().executeSecurityAccess(rightsManager.getAccessLevel()).isPositive();
                break;
            case VICTOR_DU:
                connected = communicationManager.getDuCom().getDuVictor().executeSecurityAccess(rightsManager.getAccessLevel()).isPositive();
                break;
            case CLASSIC_DU:
                connected = communicationManager.getDuCom().getDuClassicPlus().executeSecurityAccess(rightsManager.getAccessLevel()).isPositive();
                break;
            case VICTOR_PP1:
                connected = communicationManager.getBms1Com().getBmsVictor().executeSecurityAccess(rightsManager.getAccessLevel()).isPositive();
                break;
            case VICTOR_PP2:
                connected = communicationManager.getBms2Com().getBmsVictor().executeSecurityAccess(rightsManager.getAccessLevel()).isPositive();
                break;
            case CLASSIC_PP:
                connected = communicationManager.getBms1Com().getBmsClassicPlus().executeSecurityAccess(rightsManager.getAccessLevel()).isPositive();
                break;
            case BCS250:
                connected = communicationManager.getBcsCom().executeSecurityAccess(rightsManager.getAccessLevel()).isPositive();
                break;
            case BAS100:
                connected = communicationManager.getAbsCom().executeSecurityAccess(rightsManager.getAccessLevel()).isPositive();
                break;
            default:
                connected = false;
                break;
        }
        return connected;
    }
    
    /**
     * An ECU not yet connected gets one extended-session attempt with no retry; a connected one
     * gets up to 3 tester-present attempts 200 ms apart.
     */
    boolean pingEcu(Constants.EcuType ecu, boolean ecuNotYetConnected) {
        boolean connected;
        if (ecuNotYetConnected) {
            connected = startExtendedSession(ecu);
        } else {
            connected = sendTesterPresent(ecu, MAX_RETRY_TESTER_PRESENT_SENDING, WAITING_TIME_BETWEEN_TESTER_PRESENT_RETRIES);
        }
        return connected;
    }

    /**
     * Only DU, BMS, BCS and ABS types are read; HMI types, BCT and any other type return NONE
     * without a request.
     */
    Constants.EcuMode readEcuState(Constants.EcuType ecu) {
        Constants.EcuMode result = Constants.EcuMode.NONE;
        switch (ecu) {
            case VICTOR_DU:
                result = communicationManager.getDuCom().getDuVictor().readEcuState();
                break;
            case CLASSIC_DU:
                result = communicationManager.getDuCom().getDuClassicPlus().readEcuState();
                break;
            case VICTOR_PP1:
                result = communicationManager.getBms1Com().getBmsVictor().readEcuState();
                break;
            case VICTOR_PP2:
                result = communicationManager.getBms2Com().getBmsVictor().readEcuState();
                break;
            case CLASSIC_PP:
                result = communicationManager.getBms1Com().getBmsClassicPlus().readEcuState();
                break;
            case BCS250:
                result = communicationManager.getBcsCom().readEcuState();
                break;
            case BAS100:
                result = communicationManager.getAbsCom().readEcuState();
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Only the two DU types are queried; any other type, a null response or a negative response
     * yields "n/a", and a positive one yields the response's toString.
     */
    String readSerialNumberDu(Constants.EcuType ecu) {
        String serialNumber = "n/a";
        ComplexResponse response = null;
        switch (ecu) {
            case VICTOR_DU:
                response = communicationManager.getDuCom().getDuVictor().readSerialNumberFormatted();
                break;
            case CLASSIC_DU:
                response = communicationManager.getDuCom().getDuClassicPlus().readSerialNumberFormatted();
                break;
            default:
                break;
        }
        if (response != null && response.isPositive()) {
            serialNumber = response.toString();
        }
        return serialNumber;
    }
    
    /**
     * If interrupted, it logs, ends early and sets the interrupt flag again, so the calling retry
     * loop's isInterrupted check stops further attempts.
     */
    private void sleep(int milliSeconds) {
        try {
            Thread.sleep(milliSeconds);
        } catch (InterruptedException ex) {
            LOGGER.debug("Sleeping interrupted!", ex);
            Thread.currentThread().interrupt();
        }
    }
    
    private boolean isInterrupted() {
        return Thread.currentThread().isInterrupted();
    }
}
