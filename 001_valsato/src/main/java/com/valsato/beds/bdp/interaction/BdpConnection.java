/*
 * Reacts to BDP device connection events by making sure BDP is installed and running. When a
 * device connects it asks the service whether BDP is installed and running, and either starts it
 * or asks the user whether to download it. If the user agrees, a progress dialog is shown while
 * the setup is downloaded synchronously through the update server connection. The installer is
 * then run with administrator rights and the dialog is closed three seconds later. Every failure
 * is caught in onBdpDeviceConnect and routed by its type: a failed download marks the shared
 * dialog as failed, a failed installer run closes it and shows an error popup, and anything else
 * is only logged.
 */
package com.valsato.beds.bdp.interaction;

import com.valsato.beds.settings.SettingsProxy;
import com.valsato.dart2.bosch.bdp.interaction.api.BdpConnectionService;
import com.valsato.dart2.bosch.bdp.interaction.api.BdpInteractionException;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.dart2.bosch.updateserver.UpdateServerConnection;
import com.valsato.ebike.gui.EBikeSoftwareUpdateProgressDialog;
import com.valsato.ebike.gui.testinterface.TestableJOptionPane;
import com.valsato.ebike.utils.window.uac.Elevator;

import java.awt.EventQueue;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.swing.JOptionPane;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is a facade for the connection between the BES3 and the BDP. It
 * is responsible for calling the file download upon the missing BDP installation.
 *
 */
class BdpConnection implements BdpConnectionService.BdpDeviceConnectionListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(BdpConnection.class);

    private static final Utf8ResourceBundleFormatted BUNDLE =
            ResourceBundleFactory.newDefaultResourceBundle();

    /**
     * This key is used to retrieve the bes3 download file URL, defined in the settings file.
     */
    static final String BES3_DOWNLOAD_URL_KEY = "bes3DownloadUrl";

    private final BdpConnectionService service;

    private final UpdateServerConnection serverConnection;

    /**
     * Null until the first download starts and replaced on each download, so the failure handlers
     * always see the dialog of the current attempt.
     */
    private EBikeSoftwareUpdateProgressDialog progressDialog;

    /**
     * A lambda cannot assign a local variable, so this field carries the dialog result from the
     * event dispatch thread back to the calling thread; it keeps the previous answer between
     * calls.
     */
    private int answer = JOptionPane.NO_OPTION;

    /**
     * Read once at construction, with a default used when the setting is absent, and inserted into
     * the dialog texts through String.format.
     */
    private String bes3ToolName;

    /**
     * Constructor.
     *
     * @param service          Provides operations to interact with the BDP.
     * @param serverConnection Allows to download the file from the given URL.
     */
    BdpConnection(final BdpConnectionService service,
                  final UpdateServerConnection serverConnection) {
        this.service = service;
        this.serverConnection = serverConnection;

        bes3ToolName = SettingsProxy.getInstance().getGlobalSettingsNoException()
                .getProperty("bes3ToolName", "Bosch DiagnosticTool 3");
    }

    @Override
    public void onBdpDeviceConnectedChanged(final boolean connectionState) {
        LOGGER.debug("Received BdpDeviceConnectionStateChangedEvent: connectionState = '{}'", connectionState);
        if (connectionState) {
            onBdpDeviceConnect();
        }
    }

    private void onBdpDeviceConnect() {
        try {
            onBdpDeviceConnectTry();
        } catch (BdpInteractionException | InterruptedException | InvocationTargetException ex) {
            LOGGER.warn("Failed to execute 'onBdpDeviceConnect()' procedure correctly.", ex);
        } catch (DownloadFailedException ex) {
            onDownloadFailed(ex);
        } catch (IOException ex) {
            onInstallerRunFailed(ex);
        }
    }

    private void onBdpDeviceConnectTry() throws BdpInteractionException, InterruptedException, InvocationTargetException,
            IOException, DownloadFailedException {
        // Installation is checked first: startBdp is reached only when BDP is installed but not
        // running, and nothing happens when it is both installed and running.
        if (!service.isBdpInstalled()) {
            LOGGER.info("BDP is not installed, so show 'installation required' popup");
            onBdpInstallationMissing();
        } else if (!service.isBdpRunning()) {
            LOGGER.info("BDP is not running, so start it now ...");
            service.startBdp();
        }
    }

    private void onBdpInstallationMissing() throws InterruptedException, InvocationTargetException, IOException,
            DownloadFailedException {
        // The URL is read from the settings on every event rather than once, and is passed on
        // unchecked.
        final String bes3DownloadUrl = SettingsProxy.getInstance().getGlobalSettingsNoException().getProperty(BES3_DOWNLOAD_URL_KEY);
        onBdpInstallationMissing(bes3DownloadUrl);
    }

    private void onBdpInstallationMissing(final String downloadUrl) throws InterruptedException,
            InvocationTargetException, IOException, DownloadFailedException {
        // This blocks until the user answers; any result other than YES, including closing the
        // dialog, ends the procedure without downloading.
        final int userResponse = showInstallationRequiredPopUp();
        if (userResponse == JOptionPane.YES_OPTION) {
            final String setupPath = downloadBdpSetup(downloadUrl);
            runBdpSetup(setupPath);
            // Reached only after the installer was started, because a failure in runBdpSetup
            // throws first and its handler closes the dialog at once instead.
            disposeDialogDelayed();
        }
    }

    /**
     * Must not be called on the event dispatch thread, since invokeAndWait throws when called from
     * there; returns a JOptionPane option constant.
     */
    int showInstallationRequiredPopUp() throws InterruptedException, InvocationTargetException {
        LOGGER.info("Display 'wanna download BDP?' dialog");

        final String message = String.format(BUNDLE.getString("BDP.interaction.not.installed.message"), bes3ToolName);
        final String title = String.format(BUNDLE.getString("BDP.interaction.not.installed.title"), bes3ToolName);
        // The confirm dialog runs on the event dispatch thread while the calling thread waits
        // until the user has answered.
        EventQueue.invokeAndWait(() -> answer = TestableJOptionPane.showConfirmDialog(
                message,
                title,
                JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE));

        LOGGER.info("User chose '{}' as dialog option", answer);
        return answer;
    }

    private String downloadBdpSetup(final String downloadUrl) throws DownloadFailedException {
        LOGGER.info("Start downloading BDP setup from '{}'", downloadUrl);
        // The dialog has to exist before the download, because it is handed to the download as its
        // progress target.
        createAndDisplayDownloadDialog();
        final String setupPath = downloadBdpSetupAction(downloadUrl);
        return adaptDialogUponDownloadDone(setupPath);
    }

    private String downloadBdpSetupAction(final String downloadUrl) throws DownloadFailedException {
        try {
            return serverConnection.downloadFileSync(downloadUrl, progressDialog);
        } catch (Exception ex) {
            throw new DownloadFailedException("Downloading BDP setup from '" + downloadUrl + "' failed!", ex);
        }
    }

    void createAndDisplayDownloadDialog() {
        LOGGER.debug("Create and display download dialog");
        final String message = String.format(BUNDLE.getString("BDP.interaction.download.dialog.message"), bes3ToolName);
        final String title = BUNDLE.getString("BDP.interaction.download.dialog.title");
        progressDialog = new EBikeSoftwareUpdateProgressDialog(
                title,
                message,
                TestableJOptionPane.getDefaultParentFrame());

        progressDialog.showDialog();
    }

    private String adaptDialogUponDownloadDone(final String setupPath) throws DownloadFailedException {
        // A null, empty or whitespace-only path counts as a failed download; for example, a
        // returned path of "  " throws instead of reaching the installer.
        if (StringUtils.isNotBlank(setupPath)) {
            LOGGER.info("Success downloading BDP installer");
            progressDialog.setSuccessState(String.format(BUNDLE.getString("BDP.interaction.download.dialog.success.message"), bes3ToolName));
            return setupPath;
        } else {
            throw new DownloadFailedException("Downloading BDP installer failed!");
        }
    }

    private void runBdpSetup(final String setupPath) throws IOException {
        final File file = new File(setupPath);
        // Both checks are needed: a path naming a directory exists but is rejected, and the
        // IOException sends control to onInstallerRunFailed.
        if (file.exists() && file.isFile()) {
            LOGGER.info("Execute setup '{}' using elevated rights", file.getAbsolutePath());
            // The setup is started without arguments.
            Elevator.executeAsAdministrator(file.getAbsolutePath(), "");
        } else {
            throw new IOException("File cannot be opened or executed: " + setupPath);
        }
    }

    private void disposeDialogDelayed() {
        // A new one-thread scheduler is created per installation, so the success message stays
        // visible for three seconds before the dialog closes.
        final ScheduledExecutorService executorService = new ScheduledThreadPoolExecutor(1);
        executorService.schedule(this::disposeDialog, 3, TimeUnit.SECONDS);
    }

    private void disposeDialog() {
        // Guards the case where no dialog was ever created.
        if (progressDialog != null) {
            LOGGER.debug("Close dialog upon successfully starting BDP installer");
            progressDialog.disposeDialog();
        }
    }

    private void onDownloadFailed(DownloadFailedException ex) {
        LOGGER.error("Downloading BDP installer failed!", ex);
        // The dialog is left open in its error state, so the user has to close it.
        progressDialog.setErrorState();
    }

    private void onInstallerRunFailed(IOException ex) {
        LOGGER.error("Running BDP installer failed!", ex);
        // The progress dialog is closed first so that the error popup does not appear on top of
        // it.
        progressDialog.disposeDialog();
        showInstallerRunFailedPopUp();
    }

    void showInstallerRunFailedPopUp() {
        LOGGER.info("Display 'installer run failed' popup");
        final String message = BUNDLE.getString("EBikeApplication.setupRunError.optionPane.message");
        final String title = BUNDLE.getString("BDP.interaction.installer.run.failed.title");
        // Unlike the installation question, this popup is queued without waiting, because no
        // answer is needed.
        EventQueue.invokeLater(() -> TestableJOptionPane.showMessageDialog(message, title, JOptionPane.ERROR_MESSAGE));
    }

    /**
     * Checked and private, so download failures cannot escape this class; onBdpDeviceConnect turns
     * them into the dialog's error state.
     */
    private class DownloadFailedException extends Exception {
        private DownloadFailedException(String cause, Exception exception) {
            super(cause, exception);
        }

        private DownloadFailedException(String cause) {
            super(cause);
        }
    }

}
