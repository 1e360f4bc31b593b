/*
 * Decides, each time a polling caller invokes it, whether a BCS is attached to the bike and
 * whether a BCS diagnose session can be opened, and reports the outcome as a ChargingCheckResult.
 * checkChargingStateAndBcsExistence first checks HMI mode, user level and a 3000 ms throttle.
 * checkBcsConnectionState then probes the BCS via the VCI, probes missing BMS units, runs the DU,
 * BMS and ABS precondition checks, and calls connectBcs, which prepares BMS and BCS in that order.
 * lastBcsConnectCheck carries the throttle across calls. restoreBcsSession, set through
 * onResetCommunicationStates, skips the user question. Swing dialogs and retry sleeps block the
 * calling thread.
 */
package com.valsato.beds.service.ecuconnectionstate.imp;

import com.valsato.beds.service.communication.api.CommunicationManager;
import com.valsato.beds.service.ecu.api.Hmi.SystemChargingState;
import com.valsato.beds.service.ecuconnectionstate.impl.event.ChargingStateEvent;
import com.valsato.beds.service.ecuconnectionstate.impl.model.ChargingCheckResult;
import com.valsato.beds.service.rightsmanager.api.RightsManager;
import com.valsato.beds.service.rightsmanager.api.UserLevel;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.dart2.framework.util.Version;
import com.valsato.ebike.common.configuration.ComplexResponse;
import com.valsato.ebike.common.configuration.ComponentType;
import com.valsato.ebike.common.configuration.Constants.EcuMode;
import com.valsato.ebike.common.configuration.Constants.EcuType;
import com.valsato.ebike.common.configuration.NegativeResponse;
import com.valsato.ebike.gui.testinterface.TestableJOptionPane;

import java.io.IOException;

import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChargingStateBcsChecker {

    private static final Logger LOGGER = LoggerFactory.getLogger(ChargingStateBcsChecker.class);
    private static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();

    /**
     * Waiting time in ms to check vci for BCS connection in not charging state.
     */
    private static final int CHECK_TIME_FOR_BCS_CONNECTION = 3000;

    /**
     * Attempt counts for the BMS toggle loop and the BCS stop-charging loop. Every failed attempt
     * sleeps 200 ms, including the last one, so three failures add about 600 ms.
     */
    private static final int MAX_RETRY_BMS_CHARGING_STATE_TOGGLE = 3;
    private static final int MAX_RETRY_BCS_STOP_CHARGING_STATE_CHANGE = 3;

    private static final int BCS_STOP_CHARGING_REQUEST_FAILED_WAITING_TIME_BETWEEN_RETRIES = 200;
    private static final int BMS_END_OF_CHARGING_REQUEST_FAILED_WAITING_TIME_BETWEEN_RETRIES = 200;

    /**
     * Passed to vciWrapper.sendTesterPresent for the BCS probe: the tries constant (three while
     * charging, one otherwise) together with the 200 ms waiting constant.
     */
    private static final int BCS_CONNECTION_CHECK_TRIES_CHARGING = 3;
    private static final int BCS_CONNECTION_CHECK_TRIES_NOT_CHARGING = 1;
    private static final int BCS_CONNECTION_CHECK_RETRY_WAITING_TIME = 200;

    /**
     * Minimum versions, parsed with conv2Version and compared through Version.compareTo. The DU
     * minimum is chosen by the DU component type (BDU2xx or BDU3xx).
     */
    private static final String MIN_BMS_SW_VER_4_BCS_DIAG = "1.7.1.1";
    private static final String MIN_DU3_SW_VER_4_BCS_DIAG = "1.0.1.1";
    private static final String MIN_DU2_SW_VER_4_BCS_DIAG = "1.7.0.1";

    private final CommunicationManager communicationManager;
    private final VciWrapper vciWrapper ;
    private final RightsManager rightsManager;

    /**
     * Epoch milliseconds of the last BCS probe. The initial 0 lets the first non-charging call
     * probe at once.
     */
    private long lastBcsConnectCheck = 0;
    /**
     * volatile, so a value written by onResetCommunicationStates on another thread is seen by the
     * checking thread. It is cleared only by a successful connectBcs.
     */
    private volatile boolean restoreBcsSession = false;



    ChargingStateBcsChecker (CommunicationManager  communicationManager, VciWrapper vciWrapper, RightsManager rightsManager){
        this.communicationManager = communicationManager;
        this.vciWrapper =vciWrapper ;
        this.rightsManager=rightsManager;
    }


    ChargingCheckResult checkChargingStateAndBcsExistence(EcuType hmiPresentType, EcuMode hmiPresentMode, boolean duConnected, boolean bms1Connected, boolean bms2Connected, boolean absConnected, boolean bcsConnected) {
        // Only check while the hmi is in APP mode, no BCS is connected and the thread is not interrupted
        if ((hmiPresentMode != EcuMode.APP) || bcsConnected || isInterrupted()) {
            // Returns the no-argument ChargingCheckResult, the same result every no-action path
            // below uses. A thread with its interrupt flag set, for example after sleep was
            // interrupted, stops here.
            return new ChargingCheckResult();
        }

        // Check if we are charging.
        // If not, we are checking periodically if there is a BCS connected to the VCI.
        LOGGER.debug("Check charging state of bike");

        SystemChargingState chargingResponse = communicationManager.getHmiCom().readSystemChargeState();
        boolean chargingState = chargingResponse == SystemChargingState.CHARGING;
        LOGGER.debug("Current eBike charging state: '{}'", chargingResponse);

        // If user is OEM
        if (this.rightsManager.isUserInLevel(UserLevel.OEM)) {
            if (chargingState) {
                return new ChargingCheckResult(true, ChargingStateEvent.ChargingMessage.OEM, EcuType.NONE, EcuMode.NONE);
            }
            return new ChargingCheckResult();
        }

        // If we are charging or last BCS check is too long ago
        if (chargingState || (System.currentTimeMillis() - lastBcsConnectCheck >= CHECK_TIME_FOR_BCS_CONNECTION)) {
            LOGGER.debug("Checking if BCS's connected");
            lastBcsConnectCheck = System.currentTimeMillis();
        } else {
            return new ChargingCheckResult();
        }

        return checkBcsConnectionState(chargingState, duConnected, bms1Connected, bms2Connected, absConnected);
    }

    private ChargingCheckResult checkBcsConnectionState(boolean chargingState, boolean duConnected, boolean bms1Connected, boolean bms2Connected, boolean absConnected) {

        // No BCS answered. A charging bike gets IBD_HINT with the first flag true; a bike that is
        // not charging gets an empty result.
        if (!vciWrapper.sendTesterPresent(EcuType.BCS250, chargingState ? BCS_CONNECTION_CHECK_TRIES_CHARGING : BCS_CONNECTION_CHECK_TRIES_NOT_CHARGING, BCS_CONNECTION_CHECK_RETRY_WAITING_TIME)) {
            if (chargingState) {
                return new ChargingCheckResult(true, ChargingStateEvent.ChargingMessage.IBD_HINT, EcuType.NONE, EcuMode.NONE);
            }
            return new ChargingCheckResult();
        }

        // A BCS answered, but an UNKNOWN user level ends the check with the flag false, NO_TEXT,
        // and no ECU type.
        if (rightsManager.isUserInLevel(UserLevel.UNKNOWN)) {
            LOGGER.info("Prevented initialization of new detected device, 'cause of missing dongle.");
            return new ChargingCheckResult(false, ChargingStateEvent.ChargingMessage.NO_TEXT, EcuType.NONE, EcuMode.NONE);
        } else {
            LOGGER.info("Detected new ECU '{}'", EcuType.BCS250);
        }

        // Check BMS for connection and store result in bms1Connected / bms2Connected
        if (!bms1Connected) {
            bms1Connected = communicationManager.getBms1Com().getBmsVictor().sendTesterPresent().isPositive();
        }

        if (!bms2Connected) {
            bms2Connected = communicationManager.getBms2Com().getBmsVictor().sendTesterPresent().isPositive();
        }

        // With no BMS, connectBcs skips the BMS preparation. It also skips the BCS preparation
        // when the BCS reports FBL. The result carries the mode read from the BCS, not a fixed APP
        // or FBL.
        if (!(bms1Connected || bms2Connected)) {
            // No BMS connected: connect the BCS without preparing a BMS
            EcuMode bcsMode = communicationManager.getBcsCom().readEcuState();
            boolean  success = connectBcs(true, bcsMode == EcuMode.FBL);
            return new ChargingCheckResult(false, ChargingStateEvent.ChargingMessage.NO_TEXT, success ? EcuType.BCS250 : EcuType.NONE, bcsMode);
        }

        // There are some preconditions that needed to be checked.
        ChargingStateEvent.ChargingMessage preConditionsCheckResult = checkBcsPreConditions(duConnected, bms1Connected, bms2Connected, absConnected);
        if (preConditionsCheckResult == ChargingStateEvent.ChargingMessage.NO_TEXT) {
            if (communicationManager.getBcsCom().readEcuState() == EcuMode.APP) {
                // When restoreBcsSession is set, the dialog is skipped. Otherwise only a yes from
                // the user opens the session. A no returns the flag true with the OEM message and
                // no connection.
                if (restoreBcsSession || (!restoreBcsSession && askUserForBcsDiag())) {
                    // Open BCS diagnose session
                    boolean success = connectBcs(false, false);
                    return new ChargingCheckResult(false, ChargingStateEvent.ChargingMessage.NO_TEXT, success ? EcuType.BCS250 : EcuType.NONE, EcuMode.APP);
                }
                return new ChargingCheckResult(true, ChargingStateEvent.ChargingMessage.OEM, EcuType.NONE, EcuMode.NONE);
            }

            // The BCS is not in APP, so it is treated as FBL. The BMS is still prepared, but the
            // BCS preparation is skipped and the result reports FBL.
            boolean success = connectBcs(false, true);
            return new ChargingCheckResult(false, ChargingStateEvent.ChargingMessage.NO_TEXT, success ? EcuType.BCS250 : EcuType.NONE, EcuMode.FBL);
        } else {
            // Preconditions not given
            return new ChargingCheckResult(true, preConditionsCheckResult, EcuType.NONE, EcuMode.NONE);
        }

    }

    private ChargingStateEvent.ChargingMessage checkBcsPreConditions(boolean duConnected, boolean bms1Connected, boolean bms2Connected, boolean absConnected) {
        Version duSwVer = null;
        Version bmsSwVer = null;
        boolean cDualBat = false;
        boolean duIsSleeping = false;

        // The DU software version is only read when every connected ECU is in APP. Otherwise
        // cEbikeOk is already false and the version checks below fail.
        boolean cEbikeOk = eBikeEcusFblCheck(duConnected, bms1Connected, bms2Connected, absConnected);
        if (cEbikeOk) {
            // A failed session start is only logged; the version read is attempted anyway.
            if (!vciWrapper.startExtendedSession(EcuType.VICTOR_DU, 2, 200)) {
                LOGGER.debug("DU extended session failed! Try gathering SW version anyway ...");
            }

            ComplexResponse duSwVerResp = communicationManager.getDuCom().getDuVictor().readSoftwareVersion();
            if (duSwVerResp.isPositive()) {
                duSwVer = conv2Version(duSwVerResp.toString());
            } else {
                try {
                    // A TIMEOUT marks the DU as sleeping, which later exempts it from the DU
                    // version check. Any other negative code, or an error reading that code, fails
                    // the check.
                    if (duSwVerResp.getNegativeResponse() == NegativeResponse.TIMEOUT) {
                        LOGGER.debug("DU seems to be sleeping, 'cause BMS is fully charged, so skip DU firmware check!");
                        duIsSleeping = true;
                    } else {
                        LOGGER.warn("DU refused to share SW version, BCS preconditions are not fulfilled!");
                        cEbikeOk = false;
                    }
                } catch (ComplexResponse.DataAccessException ex) {
                    LOGGER.error("Error accesssing negative firmware version request response from DU '{}'", duSwVerResp, ex);
                    cEbikeOk = false;
                }
            }
        }

        // The component type is read even when earlier checks failed. A negative or unrecognised
        // response yields NONE, and NONE skips the DU version check entirely.
        ComplexResponse response = communicationManager.getDuCom().getDuVictor().readComponentType();
        ComponentType compType = response.isPositive() ? ComponentType.parse(response.toString()) : ComponentType.NONE;
        if (compType.isBDU2xx() || compType.isBDU3xx()) {
            Version minReqDuSwVer = conv2Version(compType.isBDU2xx() ? MIN_DU2_SW_VER_4_BCS_DIAG : MIN_DU3_SW_VER_4_BCS_DIAG);
            // A sleeping DU passes this check even with a null version. Otherwise a missing
            // version, an earlier failure, or a version below the minimum fails it.
            if (!duIsSleeping && (!cEbikeOk || duSwVer == null || duSwVer.compareTo(minReqDuSwVer) < 0)) {
                LOGGER.warn("BCS preconditions not fulfilled: DU SW Version too low: '{}', should be at least: '{}'", duSwVer, minReqDuSwVer);
                cEbikeOk = false;
            }
        }

        // The BMS version is read only from BMS1, and only while everything still passes.
        // Otherwise bmsSwVer stays null and the next check fails, so this BMS warning is also
        // logged whenever an earlier check failed.
        if (cEbikeOk) {
            vciWrapper.startExtendedSession(EcuType.VICTOR_PP1, 2, 200);
            bmsSwVer = conv2Version(this.communicationManager.getBms1Com().getBmsVictor().readSoftwareVersion().toString());
        }
        Version minReqBmsSwVer = conv2Version(MIN_BMS_SW_VER_4_BCS_DIAG);
        if (!cEbikeOk || bmsSwVer == null || bmsSwVer.compareTo(minReqBmsSwVer) < 0) {
            LOGGER.warn("BCS preconditions not fulfilled: BMS SW Version too low: '{}', should be at least: '{}'", bmsSwVer, minReqBmsSwVer);
            cEbikeOk = false;
        }

        // A connected BMS2 is flagged as a dual battery whether or not the other checks passed.
        if (bms2Connected) {
            LOGGER.warn("BCS preconditions not fulfilled: Dual battery system detected!");
            cDualBat = true;
        }

        return interpretPreConditionCheckResult(cEbikeOk, cDualBat);
    }

    /**
     * The DU and ABS are probed with tester present when they are not reported connected. The BMS
     * units are checked only when already flagged connected. The first ECU found outside APP
     * returns false, and the remaining ECUs are not checked.
     */
    private boolean eBikeEcusFblCheck(boolean duConnected, boolean bms1Connected, boolean bms2Connected, boolean absConnected) {

        if ((duConnected || communicationManager.getDuCom().getDuVictor().sendTesterPresent().isPositive()) && communicationManager.getDuCom().getDuVictor().readEcuState() != EcuMode.APP) {
            LOGGER.warn("DU's in FBL, BCS diagnose session conditions not given!");
            return false;
        }

        if (bms1Connected && communicationManager.getBms1Com().getBmsVictor().readEcuState() != EcuMode.APP) {
            LOGGER.warn("BMS1's in FBL, BCS diagnose session conditions not given!");
            return false;
        }

        if (bms2Connected && communicationManager.getBms2Com().getBmsVictor().readEcuState() != EcuMode.APP) {
            LOGGER.warn("BMS2's in FBL, BCS diagnose session conditions not given!");
            return false;
        }

        if ((absConnected || communicationManager.getAbsCom().sendTesterPresent().isPositive()) && communicationManager.getAbsCom().readEcuState() != EcuMode.APP) {
            LOGGER.warn("ABS's in FBL, BCS diagnose session conditions not given!");
            return false;
        }

        LOGGER.debug("All connected eBike ECUs are in APP");
        return true;
    }

    private boolean askUserForBcsDiag() {
        int selected = TestableJOptionPane.showOptionDialog(
                BUNDLE.getString("BcsDiagnoseSession.userSelection.label.text"),
                BUNDLE.getString("BcsDiagnoseSession.userSelection.title"),
                JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE,
                null,
                null,
                null);

        LOGGER.debug("User selection BCS diagnose session: '{}'", selected);
        // Any result other than YES_OPTION counts as a refusal.
        return selected == JOptionPane.YES_OPTION;
    }

    /**
     * The BMS is prepared before the BCS, and the BCS step runs only if the BMS step succeeded.
     * Success clears restoreBcsSession. Failure shows a blocking error dialog and returns false.
     */
    private boolean connectBcs(boolean bmsless, boolean bcsInFbl) {
        LOGGER.debug("eBike connected to the BCS in FBL: '{}', has a BMS: '{}'", bcsInFbl, !bmsless);
        boolean success = true;

        if (!bmsless) {
            success = prepareBmsForBcsDiagnosticSession();
        }

        if (!bcsInFbl && success) {
            success = prepareBcsForBcsDiagnosticSession();
        }

        if (success) {
            LOGGER.debug("Connecting BCS worked!");
            restoreBcsSession = false;
            return true;
        }

        LOGGER.error("Connecting BCS did not work!");
        TestableJOptionPane.showMessageDialog(
                BUNDLE.getString("BcsDiagnoseSession.error.label.text"),
                BUNDLE.getString("BcsDiagnoseSession.error.title"),
                JOptionPane.ERROR_MESSAGE);
        return false;
    }

    private boolean prepareBcsForBcsDiagnosticSession() {
        // The BCS needs an extended session before its stop-charging request.
        if (!vciWrapper.startExtendedSession(EcuType.BCS250, 2, 200)) {
            LOGGER.warn("Connecting BCS error: BCS extended session or security access failed");
            return false;
        }

        if (!forceBcsStopCharging()) {
            LOGGER.warn("Connecting BCS error: Toggling BCS state machine failed");
            return false;
        }
        return true;
    }

    private boolean prepareBmsForBcsDiagnosticSession() {
        // For the BMS, the order is extended session, then security access, then the
        // charging-state toggle. A failure at any step returns false without trying the later
        // steps.
        if (vciWrapper.startExtendedSession(EcuType.VICTOR_PP1, 2, 200)) {
            if (vciWrapper.securityAccess(EcuType.VICTOR_PP1, 2, 200)) {
                if (!toggleBatteryChargingState()) {
                    LOGGER.warn("Connecting BCS error: Toggling BMS state machine failed");
                    return false;
                }
            } else {
                LOGGER.warn("Connecting BCS error: BMS extended session or security access failed");
                return false;
            }
        } else {
            LOGGER.warn("Connecting BCS error: BMS extended session or security access failed");
            return false;
        }
        return true;
    }

    private boolean toggleBatteryChargingState() {
        boolean success = false;

        // Example: the first attempt fails and sleeps 200 ms, the second succeeds and breaks out
        // of the loop. The method returns true after one sleep.
        for (int i = 0; i < MAX_RETRY_BMS_CHARGING_STATE_TOGGLE; i++) {
            success = communicationManager.getBms1Com().getBmsVictor().controlBatteryBehaviorWithChargerStart().isPositive();

            if (success) {
                break;
            } else {
                sleep(BMS_END_OF_CHARGING_REQUEST_FAILED_WAITING_TIME_BETWEEN_RETRIES);
            }
        }

        return success;
    }

    private boolean forceBcsStopCharging() {
        boolean result = false;

        // Uses the same retry pattern as toggleBatteryChargingState, with the stopCharging result
        // as the success flag.
        for (int i = 0; i < MAX_RETRY_BCS_STOP_CHARGING_STATE_CHANGE; i++) {
            result = communicationManager.getBcsCom().stopCharging();

            if (result) {
                break;
            } else {
                sleep(BCS_STOP_CHARGING_REQUEST_FAILED_WAITING_TIME_BETWEEN_RETRIES);
            }

        }

        return result;
    }

    private ChargingStateEvent.ChargingMessage interpretPreConditionCheckResult(boolean cEbikeOk, boolean cDualBat) {
        // NO_TEXT comes back only when the ECU checks pass and there is no dual battery. Otherwise
        // EBIKE, DUALBAT or EBIKE_AND_DUALBAT says which check failed.
        if (!cEbikeOk) {
            return cDualBat ? ChargingStateEvent.ChargingMessage.EBIKE_AND_DUALBAT : ChargingStateEvent.ChargingMessage.EBIKE;
        }
        return cDualBat ? ChargingStateEvent.ChargingMessage.DUALBAT : ChargingStateEvent.ChargingMessage.NO_TEXT;
    }

    void onResetCommunicationStates(boolean flag) {
        this.restoreBcsSession = flag;
    }


    /**
     * Returns null for a null input or an unparsable string. Callers treat null as a failed
     * version check.
     */
    private Version conv2Version(String version) {
        Version result = null;
        if (version != null) {

            try {
                result = Version.parse(version);
            } catch (IOException | NumberFormatException ex) {
                LOGGER.warn("Error parsing version '{}'", version, ex);
            }
        }

        return result;
    }

    private void sleep(int miliSeconds) {
        try {
            Thread.sleep(miliSeconds);
        } catch (InterruptedException e) {
            LOGGER.warn("Sleeping interrupted!", e);
            // Restores the interrupt flag, so the next checkChargingStateAndBcsExistence call
            // returns early through isInterrupted.
            Thread.currentThread().interrupt();
        }
    }

    private boolean isInterrupted() {
        return Thread.currentThread().isInterrupted();
    }
}
