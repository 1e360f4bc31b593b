/*
 * Works out whether the connected bike runs a Victor (500k) or a Classic+ (125k) CAN system, and
 * records which BMS units answered. checkBaudrate clears the BMS flags, then branches. A
 * non-Intuvia display is always reported as Victor after a ping. An Intuvia display has its
 * configured baudrate read, and rewritten to Victor/500k if invalid. ECUs for that setting are
 * pinged; if none answers, the HMI is switched to the other baudrate and pinged again after a
 * one-second wait. The ping methods overwrite the two BMS flags, and the getters return them from
 * the last ping made.
 */
package com.valsato.beds.service.ecuconnectionstate.imp;

import com.valsato.beds.service.communication.api.CommunicationManager;
import com.valsato.beds.service.ecu.api.Hmi;
import com.valsato.beds.service.ecu.api.Hmi.ConfiguredCanBaudrate;
import com.valsato.beds.service.rightsmanager.api.RightsManager;
import com.valsato.beds.service.rightsmanager.api.UserLevel;
import com.valsato.ebike.common.configuration.Constants.SystemType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BaudrateChecker {
    private static final Logger LOGGER = LoggerFactory.getLogger(BaudrateChecker.class);

    /**
     * Milliseconds (1 s) allowed after writing a new baudrate before pinging again.
     */
    private static int WAITING_TIME_AFTER_BAUDRATE_CONFIGURATION = 1000;

    private final CommunicationManager communicationManager;

    private final RightsManager rightsManager;

    /**
     * Set by whichever ping ran last. Example: a failed Victor ping at 500k followed by a Classic+
     * ping leaves bms2connected false.
     */
    private boolean bms1connected;

    private boolean bms2connected;

    BaudrateChecker(CommunicationManager communicationManager, RightsManager rightsManager) {
        this.communicationManager = communicationManager;
        this.rightsManager = rightsManager;
    }

    /**
     * Returns NONE when nothing answers, and the HMI may then be left on the baudrate written
     * during the attempt.
     */
    SystemType checkBaudrate(boolean hmiIsIntuvia) {
        resetLocalMembers();

        // Displays other than Intuvia only support Victor ECUs.
        if (!hmiIsIntuvia) {
            // Returns VICTOR even when no Victor ECU answered, because the ping result is not
            // checked here.
            return onNotIntuvia();
        }

        ConfiguredCanBaudrate baudrate = readBaudrateSetting();

        // After readBaudrateSetting this is false only if the rewrite to Victor/500k did not take
        // effect.
        if (baudrate.isIntuviaConfiguredCorrectly()) {
            SystemType systemType = tryCurrentSetting(baudrate);

            if (systemType != SystemType.NONE) {
                return systemType;
            } else {
                // Example: configured CLASSIC_125k but BMS1 silent, so VICTOR_500k is written, the
                // method waits 1 s and then pings the Victor ECUs.
                return tryOtherSetting(baudrate);
            }
        } else {
            return pingAnyEcu();
        }
    }

    private SystemType onNotIntuvia() {
        LOGGER.debug("No check necessary, 'caus display does only support Victor ECUs.");
        pingVictorEcus(false);
        return SystemType.VICTOR;
    }

    private SystemType tryCurrentSetting(ConfiguredCanBaudrate configuredBaudrate) {
        // Any configured value other than CLASSIC_125k is treated as Victor/500k.
        if (configuredBaudrate == ConfiguredCanBaudrate.CLASSIC_125k) {
            LOGGER.debug("Intuvia's configured Classic+ / 125k, check connection");
            if (pingClassicPlusEcus()) {
                LOGGER.debug("SystemType detected! --> It's a CLASSIC+ system");
                return SystemType.CLASSIC_PLUS;
            }
        } else {
            LOGGER.debug("Intuvia's configured Victor / 500k, check connection");
            if (pingVictorEcus(true)) {
                LOGGER.debug("SystemType detected! --> It's a VICTOR system");
                return SystemType.VICTOR;
            }
        }
        LOGGER.debug("Not able to build up a communication with current setting");
        return SystemType.NONE;
    }

    private SystemType tryOtherSetting(ConfiguredCanBaudrate configuredBaudrate) {
        // The new baudrate stays written even if the ping after it fails.
        if (configuredBaudrate == ConfiguredCanBaudrate.VICTOR_500k) {
            LOGGER.debug("Try Classic+ / 125k baudrate");
            communicationManager.getHmiCom().writeCanBaudrate(ConfiguredCanBaudrate.CLASSIC_125k);
            waitForReconfigurationIsProcessedByEcu();
            if (pingClassicPlusEcus()) {
                LOGGER.debug("CAN baudrate configuration done --> It's a CLASSIC+ system");
                return SystemType.CLASSIC_PLUS;
            }
        } else {
            LOGGER.debug("Try Victor / 500k baudrate");
            communicationManager.getHmiCom().writeCanBaudrate(ConfiguredCanBaudrate.VICTOR_500k);
            waitForReconfigurationIsProcessedByEcu();
            if (pingVictorEcus(true)) {
                LOGGER.debug("CAN baudrate configuration done --> It's a VICTOR system");
                return SystemType.VICTOR;
            }
        }

        LOGGER.warn("Not able to build up a communication with any setup");
        return SystemType.NONE;
    }

    private SystemType pingAnyEcu() {
        LOGGER.debug("Read out CAN baudrate is still unvalid, try to reach any ECU");
        // Victor, including the BCS, is tried before Classic+. A Victor answer therefore wins even
        // if a Classic+ ECU would also respond.
        if (pingVictorEcus(true)) {
            LOGGER.debug("SystemType detected! --> It's a VICTOR system");
            return SystemType.VICTOR;
        }

        if (pingClassicPlusEcus()) {
            LOGGER.debug("SystemType detected! --> It's a CLASSIC+ system");
            return SystemType.CLASSIC_PLUS;
        }

        LOGGER.warn("SystemType could not be detected!");
        return SystemType.NONE;
    }

    private Hmi.ConfiguredCanBaudrate readBaudrateSetting() {
        Hmi hmiCom = communicationManager.getHmiCom();
        Hmi.ConfiguredCanBaudrate baudrate = hmiCom.readCanBaudrate();
        // Only one rewrite is attempted; the value read back afterwards is returned whether or not
        // it is valid.
        if (!baudrate.isIntuviaConfiguredCorrectly()) {
            LOGGER.debug("Read out CAN baudrate is unvalid ('{}'), write Victor / 500k", baudrate);
            hmiCom.writeCanBaudrate(ConfiguredCanBaudrate.VICTOR_500k);
            baudrate = hmiCom.readCanBaudrate();
        }

        return baudrate;
    }

    /**
     * Both BMS are pinged even when the first answers, so both flags are current. The BCS counts
     * only when pingBcs is set and the user is at IBD level, and short-circuiting sends it no
     * tester-present otherwise.
     */
    private boolean pingVictorEcus(boolean pingBcs) {
        bms1connected = communicationManager.getBms1Com().getBmsVictor().sendTesterPresent().isPositive();
        bms2connected = communicationManager.getBms2Com().getBmsVictor().sendTesterPresent().isPositive();
        boolean bcsConnected = pingBcs && rightsManager.isUserInLevel(UserLevel.IBD)
                && communicationManager.getBcsCom().sendTesterPresent().isPositive();

        return bms1connected || bms2connected || bcsConnected;
    }

    private boolean pingClassicPlusEcus() {
        // A Classic+ system is reached through BMS1 only, so the second flag is forced false.
        bms1connected = communicationManager.getBms1Com().getBmsClassicPlus().sendTesterPresent().isPositive();
        bms2connected = false;
        return bms1connected;
    }

    private void resetLocalMembers() {
        bms1connected = false;
        bms2connected = false;
    }

    /**
     * Reflects only the most recent checkBaudrate call; false before the first one.
     */
    boolean bms1HasBeenDetectedDuringLastBaudrateCheck() {
        return bms1connected;
    }

    boolean bms2HasBeenDetectedDuringLastBaudrateCheck() {
        return bms2connected;
    }

    private void waitForReconfigurationIsProcessedByEcu() {
        try {
            Thread.sleep(WAITING_TIME_AFTER_BAUDRATE_CONFIGURATION);
        } catch (InterruptedException ex) {
            LOGGER.warn("Sleep interrupted", ex);
            Thread.currentThread().interrupt();
        }
    }
}
