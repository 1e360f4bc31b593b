/*
 * Drives firmware update checks from hardware connection events and from preliminary container
 * downloads. The constructor takes one downloader from the factory and registers this instance
 * with both that downloader and the configuration manager. A system connect or reconnect enables
 * the additional-firmware check and, for IBD-level users, starts a download. ECU connects are
 * handled later on the Swing event queue and, depending on ECU type, either start a download, ask
 * the user through a dialog first, or disable the check. When a container arrives and no flashing
 * is active, the container is passed to FirmwareUpdate for the update check.
 */
package com.valsato.ebike.utils;

import com.valsato.beds.service.configuration.ConfigurationManager;
import com.valsato.beds.service.configuration.api.HardwareConnectionChangesListener;
import com.valsato.beds.service.configuration.event.HardwareConnectionChangedEvent;
import com.valsato.beds.service.flashcontainer.download.PreliminaryContainerDownloader;
import com.valsato.beds.service.flashcontainer.download.PreliminaryContainerDownloaderFactory;
import com.valsato.beds.service.flashcontainer.download.PreliminaryContainerDownloaderListener;
import com.valsato.beds.service.flashcontainer.download.PreliminaryContainerEvent;
import com.valsato.beds.service.rightsmanager.api.RightsManager;
import com.valsato.beds.service.rightsmanager.api.UserLevel;
import com.valsato.dart2.bosch.applicationprocess.ApplicationProcessManager;
import com.valsato.ebike.common.configuration.Constants;
import com.valsato.ebike.utils.updater.FirmwareUpdate;

import java.awt.EventQueue;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manager of firmware updates.
 */
public class FirmwareUpdatesManager implements PreliminaryContainerDownloaderListener, HardwareConnectionChangesListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(FirmwareUpdatesManager.class);

    private final RightsManager rightsManager;
    private final FirmwareUpdate fwUpdate;
    /**
     * Every download and shutdown in this class goes to this single downloader, fixed at
     * construction.
     */
    private final PreliminaryContainerDownloader containerDownloader;

    /**
     * Constructor.
     *
     * @param rightsManager
     *            the rights manager.
     * @param updater
     *            firmware updater.
     * @param configurationManager
     *            get connection changes from it.
     */
    public FirmwareUpdatesManager(final RightsManager rightsManager, final FirmwareUpdate updater, final ConfigurationManager configurationManager) {
        this.rightsManager = rightsManager;
        this.fwUpdate = updater;

        this.containerDownloader = PreliminaryContainerDownloaderFactory.getPreliminaryContainerDownloader();
        listenPreliminaryContainerDownloader(this.containerDownloader);
        // Registration comes last, after every final field the handlers read has been set.
        configurationManager.addListener(this);
    }

    /**
     * Closes the update dialogs and starts the download of the preliminary container.
     */
    private void downloadPreliminaryContainer() {
        // Stopping first closes dialogs left from the previous check and halts any running
        // downloader thread before a new download begins.
        shutdownCheckupdateThread();

        containerDownloader.downloadPreliminaryContainer();
    }

    /**
     * Closes the update dialogs and shuts down the downloader thread.
     */
    private void shutdownCheckupdateThread() {
        // Swing dialogs must be closed on the event dispatch thread. From any other thread the
        // close is queued, so it may run after the downloader shutdown below.
        if (SwingUtilities.isEventDispatchThread()) {
            closeDialogs();
        } else {
            EventQueue.invokeLater(this::closeDialogs);
        }

        containerDownloader.shutdownDownloaderThread();
    }

    private void closeDialogs() {
        LOGGER.trace("Close dialogs ...");
        fwUpdate.closeFwUpdateDialog();
        fwUpdate.closeAdditionalFwUpdateDialog();
        LOGGER.trace("... closed dialogs");
    }

    /**
     * Getter for container downloader.
     *
     * @return container downloader.
     */
    public PreliminaryContainerDownloader getContainerDownloader() {
        return this.containerDownloader;
    }

    /**
     * The connect handlers synchronize on this instance, so ECU handling on the event queue and
     * system-connect handling on the listener thread never interleave.
     */
    private synchronized void onBikeConnect() {
        if (rightsManager.isUserInLevel(UserLevel.IBD)) {
            downloadPreliminaryContainer();
        }
    }

    private synchronized void onAdditionalEcuConnect() {
        // If the initial dialog was already shown, the user is asked before a second download. A
        // closed dialog (null) counts as No and disables further additional checks until the next
        // system connect.
        if (fwUpdate.wasInitialFwUpdateDialogShown().get()) {
            shutdownCheckupdateThread();

            Integer selectedValue = fwUpdate.showAdditionalFwUpdateDialog();

            if ((selectedValue == null) || (selectedValue == JOptionPane.NO_OPTION)) {
                // No, do not download the new container
                fwUpdate.setAdditionalFirmwareCheckEnabled(false);
            } else if (selectedValue == JOptionPane.YES_OPTION) {
                // Yes, proceed with the download
                downloadPreliminaryContainer();
            }

        } else {
            // If no initial dialog has been shown yet, the download starts without asking.
            downloadPreliminaryContainer();
        }

    }


    private synchronized void onStandardEcuConnect() {
        // Clearing the flag makes onEcuConnect ignore later ECU connects until a system connect or
        // reconnect enables it again.
        fwUpdate.setAdditionalFirmwareCheckEnabled(false);
        fwUpdate.setInitialFwUpdateDialogShown(false);
        shutdownCheckupdateThread();
    }

    private synchronized void onEcuConnect(Constants.EcuType ecuType) {
        // Both conditions gate all ECU handling. ECU types outside the two listed groups fall
        // through to default and change nothing.
        if (rightsManager.isUserInLevel(UserLevel.IBD) && fwUpdate.isAdditionalFirmwareCheckEnabled()) {
            // Ecu type of plugged in ECU
            switch (ecuType) {
                case BCS250:
                case BAS100:
                case VICTOR_PP2:
                    onAdditionalEcuConnect();
                    break;
                case CLASSIC_DU:
                case CLASSIC_PP:
                case VICTOR_DU:
                case VICTOR_PP1:
                    onStandardEcuConnect();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onHardwareConnectionChanged(HardwareConnectionChangedEvent event) {
        LOGGER.debug("HardwareConnectionChangedEvent received: '{}'", event);
        switch (event.getAction()) {
            case SYSTEM_CONNECTED:
            case SYSTEM_RECONNECTED:
                // The check is enabled before onBikeConnect so that ECU_CONNECTED events arriving
                // afterwards are processed.
                fwUpdate.setAdditionalFirmwareCheckEnabled(true);
                onBikeConnect();
                break;
            case ECU_CONNECTED:
                // ECU handling is posted to the event queue because it can show a dialog. The
                // component is read from the event when the task runs.
                EventQueue.invokeLater(() -> onEcuConnect(event.getComponent()));
                break;
            case SYSTEM_DISCONNECTED:
                // Resetting both flags makes the next connect start as if no dialog had been
                // shown.
                fwUpdate.setAdditionalFirmwareCheckEnabled(false);
                fwUpdate.setInitialFwUpdateDialogShown(false);
                break;
            case ECU_DISCONNECTED:
                shutdownCheckupdateThread();
                break;
            default:
                // do nothing.
                break;
        }
    }

    private boolean isGuiUpdateAllowed() {
        return !ApplicationProcessManager.getInstance().isFlashingActive();
    }

    @Override
    public void onPreliminaryContainerDownloaded(PreliminaryContainerEvent event) {
        LOGGER.info("Preliminary response obtained.");
        if (isGuiUpdateAllowed()) {
            ApplicationProcessManager.getInstance()
                    .waitForApplicationProcessFinishedWithTimeout(ApplicationProcessManager.ApplicationProcess.READ_SERVICE_PARAMS);
            fwUpdate.checkForFirmwareUpdate(containerDownloader.getLastDownloadedContainer());
        } else {
            LOGGER.debug("GUI update is suppressed.");
        }
    }

    @Override
    public String getOrderingName() {
        return "PreliminaryContainerDownloader";
    }
}
