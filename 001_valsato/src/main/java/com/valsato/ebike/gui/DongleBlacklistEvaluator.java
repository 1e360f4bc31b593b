/*
 * Checks whether the ID of the local dongle is on a dongle blacklist; if it is, or if the list
 * fails its integrity check, it shows an error dialog and exits the application. The constructor
 * subscribes it to dongle state changes. On the first initialized-dongle event it builds a
 * blacklist and starts an update with itself as listener. Later initialized events only rebuild
 * the list and check. When a list becomes available the blacklist is rebuilt and checked. When a
 * download fails, the existing instance is checked and the locked flag is set, which turns later
 * checks into no-ops. Token errors lead to the dongle-missing dialog instead of an exit.
 */
package com.valsato.ebike.gui;

import com.valsato.beds.service.dongleblacklist.api.BlacklistDownloadStateChanged;
import com.valsato.beds.service.dongleblacklist.api.BlacklistDownloadStateChangedListener;
import com.valsato.beds.service.dongleblacklist.api.BlacklistIntegrityException;
import com.valsato.beds.service.dongleblacklist.api.BlacklistUpdateListener;
import com.valsato.beds.service.dongleblacklist.api.DongleBlacklistService;
import com.valsato.beds.service.dongleblacklist.impl.DongleBlacklist;
import com.valsato.beds.service.dongleblacklist.impl.DongleBlacklistFactory;
import com.valsato.beds.service.donglemanager.api.DongleManager;
import com.valsato.beds.service.donglemanager.api.DongleStateChangedEvent;
import com.valsato.beds.service.donglemanager.api.DongleStateChangedEventListener;
import com.valsato.bosch.plugin.tokenproxy.TokenPluginProxy;
import com.valsato.bosch.plugin.unitoken.TokenException;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.dart2.bosch.startproject.api.ApplicationController;
import com.valsato.dart2.framework.plugins.exceptions.ConfigurationNotFoundException;
import com.valsato.dart2.framework.plugins.interfaces.TokenDartPlugin;
import com.valsato.ebike.gui.testinterface.TestableJOptionPane;

import java.awt.EventQueue;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DongleBlacklistEvaluator implements DongleStateChangedEventListener, BlacklistUpdateListener,
        BlacklistDownloadStateChangedListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(DongleBlacklistEvaluator.class);

    /**
     * Null until the first initialized-dongle event or list-available callback, and replaced with
     * a new factory instance on each of them.
     */
    private DongleBlacklistService blacklist;
    private final Utf8ResourceBundleFormatted bundle =
            ResourceBundleFactory.newDefaultResourceBundle();
    private final TokenDartPlugin dongle;
    private final ApplicationController appController;
    private final EBikeApplication eBikeApplication;
    private final DongleBlacklistFactory dongleBlacklistFactory;

    /**
     * Set only in onDownloadFailed when the dongle is listed or the list fails integrity; once
     * true, isDongleBlacklisted skips its check.
     */
    private boolean locked = false;
    /**
     * Makes only the first initialized-dongle event start a blacklist update; every later one
     * checks directly.
     */
    private boolean alreadyStarted = false;

    public DongleBlacklistEvaluator(EBikeApplication eBikeApplication, ApplicationController applicationController,
                                    DongleBlacklistFactory dongleBlacklistFactory, DongleManager dongleMonitor) {
        this.dongleBlacklistFactory = dongleBlacklistFactory;
        this.eBikeApplication = eBikeApplication;

        // The local token is fetched once here, and its ID is read again at each check.
        dongle = TokenPluginProxy.getInstance().getToken(TokenPluginProxy.TokenType.LOCAL);
        appController = applicationController;

        dongleMonitor.addDongleStateListener(this);
    }

    @Override
    public void onDongleStateChanged(DongleStateChangedEvent event) {
        LOGGER.debug("Received dongle state changed event '{}'", event);

        try {
            // Events for a dongle that is not initialized are only logged and leave the current
            // blacklist as it is.
            if(event.isDongleInitialized()) {
                blacklist = dongleBlacklistFactory.newBlacklistInstance();

                if (alreadyStarted) {
                    isDongleBlacklisted();
                } else {
                    // Passes this object as the update listener, so results come back through the
                    // callbacks below.
                    blacklist.update(this);
                    alreadyStarted = true;
                }
            }
        } catch (ConfigurationNotFoundException ex) {
            LOGGER.error("Failed to instantiate blacklist instance", ex);
        } catch (TokenException ex) {
            LOGGER.error("Failed to decrypt blacklist file key via dongle, block further tool usage!", ex);
            eBikeApplication.getDefaultDongleStateListener().displayDongleIsMissingDialog();
        }
    }

    /**
     * Returns nothing: the outcome is either a log line or an error dialog followed by application
     * exit. Nothing happens while locked is true.
     */
    public void isDongleBlacklisted() {
        LOGGER.info("Check if Dongle is Blacklisted...");
        if (!locked) {
            String dongleId = dongle.getId();
            try {
                if (blacklist.isBlacklisted(dongleId)) {
                    LOGGER.error("Dongle error BLX");
                    showDongleBlacklistedDialog();
                } else {
                    LOGGER.info("Dongle is not blacklisted");
                }
            } catch (BlacklistIntegrityException ex) {
                LOGGER.error("Dongle error BLY", ex);
                showBlacklistManipulationDialog();
            }
        }
    }

    /**
     * Show a dialog to inform that dongle is blacklisted.
     */
    private synchronized void showDongleBlacklistedDialog() {
        showDialogAndClose(bundle.getString("dialog.dongle.error1.message"), bundle.getString("dialog.dongle.error1.title"));
    }

    /**
     * Show a dialog to inform that blacklist is compromised.
     */
    private synchronized void showBlacklistManipulationDialog() {
        showDialogAndClose(bundle.getString("dialog.dongle.error2.message"), bundle.getString("dialog.dongle.error2.title"));
    }

    /**
     * Show message dialog and close application;
     *
     * @param message Message text
     * @param title   Title of the dialog
     */
    private void showDialogAndClose(String message, String title) {
        try {
            EventQueue.invokeAndWait(() -> {
                TestableJOptionPane.showMessageDialog(message, title, JOptionPane.ERROR_MESSAGE);
                appController.exit();
            });
        } catch (InvocationTargetException ex) {
            LOGGER.error("Displaying message box was interrupted", ex);
        } catch (InterruptedException in) {
            LOGGER.error("Error in thread. This thread was interrupted. Displaying message box was interrupted");
            // Restores the interrupt flag that InterruptedException cleared, so code further up
            // the calling thread can still see it.
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void onUpdateCycleStart() {
        // no reaction
    }

    @Override
    public void onUpdateCycleEnd() {
        // no reaction
    }

    @Override
    public void onListAvailable(DongleBlacklist list) {
        // The passed list is not used; a new factory instance replaces the field before the check
        // runs.
        try {
            blacklist = dongleBlacklistFactory.newBlacklistInstance();
            isDongleBlacklisted();
        } catch (ConfigurationNotFoundException ex) {
            LOGGER.error("Failed to instantiate blacklist instance", ex);
        } catch (TokenException ex) {
            LOGGER.error("Failed to decrypt blacklist file key via dongle, block further tool usage!", ex);
            eBikeApplication.getDefaultDongleStateListener().displayDongleIsMissingDialog();
        }
    }

    @Override
    public void onDownloadFailed(BlacklistDownloadStateChanged event) {
        // Unlike onListAvailable, this checks the blacklist instance already held instead of
        // building a new one.
        String dongleId = dongle.getId();

        try {
            if (blacklist.isBlacklisted(dongleId)) {
                LOGGER.error("Dongle error BLX");
                // Set before the dialog, so any later isDongleBlacklisted call becomes a no-op. A
                // dongle that is not listed leaves locked false.
                locked = true;
                showDongleBlacklistedDialog();
            }
        } catch (BlacklistIntegrityException ex) {
            LOGGER.error("Dongle error BLY", ex);
            locked = true;
            showBlacklistManipulationDialog();
        }
    }
}
