/*
 * Detects a battery management system (BMS) held in its flash bootloader and guides the user
 * through dialogs when one is found. checkBootloaderState resets a ping counter kept by the HMI to
 * "0" and takes each connected BMS into a default diagnostic session. It pauses, switches the BMS
 * into an extended session, then reads the counter back; a positive reply not starting with "0"
 * means a bootloader was found. showBatteryBootloaderWarning is independent of the check and runs
 * its dialog sequence on the Swing event thread while blocking the caller.
 */
package com.valsato.beds.service.ecuconnectionstate.imp;

import com.valsato.beds.service.communication.api.CommunicationManager;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.ebike.common.configuration.ComplexResponse;
import com.valsato.ebike.common.configuration.Constants.SystemType;
import com.valsato.ebike.gui.testinterface.TestableJOptionPane;

import java.awt.EventQueue;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JOptionPane;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class BatteryBootloaderChecker {

    private static final Logger LOGGER = LoggerFactory.getLogger(EcuStateThread.class);

    /**
     * Loaded once for the class; every key constant below is looked up in this bundle.
     */
    private static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();

    /**
     * Used as the title of every dialog in the warning sequence.
     */
    private static final String TITLE_BATTERY_IN_FBL = "WarningPopUp.EcuInFbl.title";

    private static final String OPTION_SINGLE_BATTERY = "BatteryFbl.selection.btnSingle.text";

    private static final String OPTION_DUAL_BATTERY = "BatteryFbl.selection.btnDual.text";

    private static final String TEXT_NUMBER_OF_BATTERIES = "BatteryFbl.selection.label.text";

    private static final String TEXT_FLASH_INSTRUCTION = "BatteryFbl.performFlash.text";

    private static final String TEXT_REMOVE_ONE_BATTERY = "BatteryFbl.disconnectDual.text";

    /**
     * Pause in milliseconds (1.4 s) between the default-session and the extended-session requests.
     */
    private static int BMS_FBL_PINGCOUNTER_DELAY = 1400;

    private final CommunicationManager communicationManager;

    BatteryBootloaderChecker(CommunicationManager communicationManager) {
        this.communicationManager = communicationManager;
    }

    /**
     * Returns false without any bus traffic when the system type is NONE or neither BMS is
     * connected. Otherwise the result depends only on the counter read back at the end.
     */
    boolean checkBootloaderState(SystemType systemType, boolean isBms1connected, boolean isBms2connected) {
        if (systemType == SystemType.NONE || (!isBms1connected && !isBms2connected)) {
            LOGGER.info("No need for BMS FBL check: SystemType='{}', Bms1ConnectionState='{}', Bms2ConnectionState='{}'",
                    systemType, isBms1connected, isBms2connected);
            return false;
        }

        LOGGER.debug("Check if there's a BMS in FBL state");
        // Reset first, so a nonzero value read afterwards reflects activity after this point
        // rather than an earlier count.
        communicationManager.getHmiCom().writeBmsFblPingCounter("0");
        startDefaultSessionBms(isBms1connected, isBms2connected, systemType);
        // If interrupted, the pause ends early and the check still continues, with the interrupt
        // flag set.
        sleep(BMS_FBL_PINGCOUNTER_DELAY);
        startExtendedSessionBms(isBms1connected, isBms2connected, systemType);
        ComplexResponse pingCounter = communicationManager.getHmiCom().readBmsFblPingCounter();

        // Example: a positive reply reading "0" gives false, while one reading "2" gives true. A
        // negative reply gives false whatever its text.
        if (pingCounter.isPositive() && (!StringUtils.startsWith(pingCounter.toString(), "0"))) {
            LOGGER.warn("There's a BMS in FBL!");
            return true;
        } else {
            LOGGER.debug("No BMS in FBL has been detected");
            return false;
        }
    }

    /**
     * For Victor, each connected BMS is addressed separately. For every other system type only
     * BMS1 is addressed, through the Classic+ interface, whatever the connection flags say.
     */
    private void startDefaultSessionBms(boolean bms1IsConnected, boolean bms2IsConnected, SystemType systemType) {
        if (systemType == SystemType.VICTOR) {
            if (bms1IsConnected) {
                communicationManager.getBms1Com().getBmsVictor().startDefaultSession(false);
            }
            if (bms2IsConnected) {
                communicationManager.getBms2Com().getBmsVictor().startDefaultSession(false);
            }
        } else {
            communicationManager.getBms1Com().getBmsClassicPlus().startDefaultSession(false);
        }
    }

    private void startExtendedSessionBms(boolean bms1IsConnected, boolean bms2IsConnected, SystemType systemType) {
        if (systemType == SystemType.VICTOR) {
            if (bms1IsConnected) {
                communicationManager.getBms1Com().getBmsVictor().startExtendedSession();
            }
            if (bms2IsConnected) {
                communicationManager.getBms2Com().getBmsVictor().startExtendedSession();
            }
        } else {
            communicationManager.getBms1Com().getBmsClassicPlus().startExtendedSession();
        }
    }

    void showBatteryBootloaderWarning() {
        try {
            // invokeAndWait blocks until the user has closed the whole dialog sequence. It cannot
            // be called from the event dispatch thread itself.
            EventQueue.invokeAndWait(() -> {
                // Fills the generic bootloader message template with the localized word for the
                // battery.
                String message = String.format(
                        BUNDLE.getString("WarningPopUp.EcuInFbl.message"),
                        BUNDLE.getString("BATTERY")
                );
                TestableJOptionPane.showMessageDialog(message, BUNDLE.getString(TITLE_BATTERY_IN_FBL), JOptionPane.WARNING_MESSAGE);

                Object[] options = {
                        BUNDLE.getString(OPTION_SINGLE_BATTERY),
                        BUNDLE.getString(OPTION_DUAL_BATTERY)};
                // The dialog offers two buttons, single battery (index 0) and dual battery, with
                // single as the default.
                int selected = TestableJOptionPane.showOptionDialog(
                        BUNDLE.getString(TEXT_NUMBER_OF_BATTERIES),
                        BUNDLE.getString(TITLE_BATTERY_IN_FBL),
                        JOptionPane.DEFAULT_OPTION,
                        JOptionPane.INFORMATION_MESSAGE,
                        null,
                        options,
                        options[0]);

                // Only index 0 takes the single path; any other result, including a dismissed
                // dialog, gets the dual-battery instructions.
                if (selected == 0) {
                    TestableJOptionPane.showMessageDialog(BUNDLE.getString(TEXT_FLASH_INSTRUCTION), BUNDLE.getString(TITLE_BATTERY_IN_FBL), JOptionPane.INFORMATION_MESSAGE);
                } else {
                    TestableJOptionPane.showMessageDialog(BUNDLE.getString(TEXT_REMOVE_ONE_BATTERY), BUNDLE.getString(TITLE_BATTERY_IN_FBL), JOptionPane.INFORMATION_MESSAGE);
                    TestableJOptionPane.showMessageDialog(BUNDLE.getString(TEXT_FLASH_INSTRUCTION), BUNDLE.getString(TITLE_BATTERY_IN_FBL), JOptionPane.INFORMATION_MESSAGE);
                }
            });
        } catch (InvocationTargetException e) {
            // Any exception thrown inside the dialog lambda arrives here wrapped, and is logged
            // without being rethrown.
            LOGGER.error("Exception displaying message dialog (PowerPack in FBL): " + e.getMessage(), e);
        } catch (InterruptedException e) {
            LOGGER.warn("Warning Interrupted", e);
            // Restores the interrupt flag that catching the exception cleared, so callers can
            // still see it.
            Thread.currentThread().interrupt();
        }
    }

    private void sleep(int milliSeconds) {
        try {
            Thread.sleep(milliSeconds);
        } catch (InterruptedException e) {
            LOGGER.warn("Sleeping interrupted!", e);
            Thread.currentThread().interrupt();
        }
    }

}
