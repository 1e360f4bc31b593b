/*
 * Asks the update server whether a newer application version exists and, if the user agrees,
 * downloads and launches the setup. checkForSoftwareUpdate drives the flow: it first checks that
 * the server is reachable, then isSoftwareUpdateAvailable downloads and parses the server's
 * version file and stores the result in availableVersionOnServer, which the confirmation message
 * reads. On confirmation, downloadAndRunUpdateSetup downloads the installer while showing a
 * progress dialog, and install and runSetup launch it with elevated rights and quit the
 * application. Failures come back as integer codes rather than exceptions.
 */
package com.valsato.ebike.utils.updater;

import static javax.swing.JOptionPane.ERROR_MESSAGE;
import static javax.swing.JOptionPane.QUESTION_MESSAGE;
import static javax.swing.JOptionPane.YES_NO_OPTION;
import static javax.swing.JOptionPane.YES_OPTION;

import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.dart2.bosch.updateserver.UPDATE_SERVER_URL;
import com.valsato.dart2.bosch.updateserver.UpdateServerConnection;
import com.valsato.dart2.framework.util.Version;
import com.valsato.ebike.gui.EBikeApplication;
import com.valsato.ebike.gui.EBikeSoftwareUpdateProgressDialog;
import com.valsato.ebike.gui.testinterface.TestableJOptionPane;
import com.valsato.ebike.utils.window.uac.Elevator;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Checks for application software update and runs it.
 *
 */
public class SoftwareUpdate {

    private static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();
    private static final Logger LOGGER = LoggerFactory.getLogger(SoftwareUpdate.class);
    private static final String VERSION_FILE_NAME = "version.txt";
    private static final String EXE_FILE_NAME = "Setup.exe";

    private final EBikeApplication ebikeApplication;
    private final UpdateServerConnection updateServerConnection;
    /**
     * Null until isSoftwareUpdateAvailable parses the server file; checkForSoftwareUpdate reads it
     * only after that call has returned true.
     */
    private Version availableVersionOnServer;

    public SoftwareUpdate(EBikeApplication eBikeApp, UpdateServerConnection updateServerConnection) {
        ebikeApplication = eBikeApp;
        this.updateServerConnection = updateServerConnection;
    }

    public void checkForSoftwareUpdate(String appVersion) {
        LOGGER.info("Checking for app software update for version: {}", appVersion);
        // The && short-circuits, so when the server is unreachable the version file is never
        // downloaded and the field stays unchanged.
        boolean isSoftwareUpdateAvailable = (updateServerConnection.isServerAvailable() && isSoftwareUpdateAvailable(appVersion));
        if (isSoftwareUpdateAvailable) {
            LOGGER.debug("Show software update confirmation dialog");
            // The "[0]" placeholder in the bundle text is replaced with the server version, for
            // example "1.3.0".
            final String message = BUNDLE.getString("EBikeApplication.updateCheck.optionPane.message").replace("[0]",
                    availableVersionOnServer.toString());
            int confirm = TestableJOptionPane.showConfirmDialog(message,
                    BUNDLE.getString("EBikeApplication.updateCheck.optionPane.title"), YES_NO_OPTION,
                    QUESTION_MESSAGE);
            if (confirm == YES_OPTION) {
                LOGGER.info("User chose updating software...");
                // Only -2 (setup could not be executed) gets a message box here; download failures
                // (-1) are shown only through the progress dialog's error state.
                if (downloadAndRunUpdateSetup() == -2) {
                    TestableJOptionPane.showMessageDialog(BUNDLE.getString("EBikeApplication.setupRunError.optionPane.message"),
                            BUNDLE.getString("EBikeApplication.setupRunError.optionPane.title"), ERROR_MESSAGE);
                }
            } else {
                LOGGER.info("User canceled software update");
            }
        }
    }

    /**
     * Downloads DART2 setup and runs Windows installer for update.
     *
     * @return 0 if setup executed successfully. -1 if error in downloading. -2
     * if error in executing downloaded file.
     */
    private int downloadAndRunUpdateSetup() {
        LOGGER.info("Downloading setup");
        // The dialog is created before the availability check so that the early -1 return can
        // still mark it as failed.
        EBikeSoftwareUpdateProgressDialog eBikeSoftwareUpdateProgressDialog = new EBikeSoftwareUpdateProgressDialog(TestableJOptionPane.getDefaultParentFrame(),
                "EBikeSoftwareUpdateProgressBar.title", "EBikeSoftwareUpdateProgressBar.DOWNLOADING");
        try {
            // The installer URL is the update base URL with "Setup.exe" appended; the version file
            // uses the same base.
            String url = UPDATE_SERVER_URL.get(UPDATE_SERVER_URL.PC_TOOL_UPDATE).toString() + EXE_FILE_NAME;
            LOGGER.info("Using software URL: {}", url);
            if (!updateServerConnection.isServerAvailable()) {
                eBikeSoftwareUpdateProgressDialog.setErrorState();
                LOGGER.info("No internet available");
                return -1;
            }

            eBikeSoftwareUpdateProgressDialog.showDialog();
            // The download blocks until it finishes and reports progress to the dialog; an empty
            // returned path means nothing was saved.
            String setupPath = updateServerConnection.downloadFileSync(url, eBikeSoftwareUpdateProgressDialog);
            if (setupPath.isEmpty()) {
                eBikeSoftwareUpdateProgressDialog.setErrorState();
                LOGGER.error("Error during download. No file downloaded.");
                return -1;
            }
            eBikeSoftwareUpdateProgressDialog.setSuccessState("EBikeSoftwareUpdateProgressBar.DONE");
            // Keeps the done state visible for one second before the installer is started.
            Thread.sleep(1000);
            
            return install(setupPath, eBikeSoftwareUpdateProgressDialog);
        } catch (InterruptedException iex) {
            LOGGER.error("Interrupted exception!!!", iex);
            eBikeSoftwareUpdateProgressDialog.setErrorState();
            // Restores the interrupt flag that catching InterruptedException cleared, so code
            // further up can still see it.
            Thread.currentThread().interrupt();
            return -1;
        }
    }

    private void runSetup(String path) throws IOException {
        File setup = new File(path);
        // Only an existing regular file is launched; any other path becomes an IOException, which
        // install maps to -2.
        if (setup.exists() && setup.isFile()) {
            LOGGER.info("Execute setup " + setup.getAbsolutePath() + " using elevated rights");
            Elevator.executeAsAdministrator(setup.getAbsolutePath(), "");
            // The application is quit right after the elevated setup has been started.
            ebikeApplication.quit(2, false);
        } else {
            throw new IOException("File cannot be opened or executed: " + path);
        }
    }

  
    /**
     * Returns true only when the server version parses and is strictly newer. For example, app
     * "1.2.0" against server "1.3.0" gives compareTo < 0, so true. Equal or newer local versions
     * give false. If the local version parses to null, the comparison is skipped and an update is
     * reported.
     */
    public boolean isSoftwareUpdateAvailable(String appVersion) {
        String versionPath = updateServerConnection.downloadFileSync(UPDATE_SERVER_URL.get(UPDATE_SERVER_URL.PC_TOOL_UPDATE).toString() + VERSION_FILE_NAME);
        String appVersionFile;
        try {
            // If the download failed and the path cannot be opened, the resulting IOException is
            // reported as no update rather than propagated.
            appVersionFile = readFile(versionPath);
        } catch (IOException e) {
            LOGGER.error("Failed to read version in {}", VERSION_FILE_NAME, e);
            return false;
        }

        if (appVersionFile.isEmpty()) {
            LOGGER.error("Version could not be read. Most probably download failed.");
            return false;
        }

        try {
            Version applicationVersion = Version.parse(appVersion);
            availableVersionOnServer = Version.parse(appVersionFile);
            if (applicationVersion != null
                    && applicationVersion.compareTo(availableVersionOnServer) >= 0) {
                LOGGER.info("No software update available.");
                return false;
            }
        } catch (IOException | NumberFormatException e) {
            LOGGER.error("Could not parse and compare application and server versions.", e);
            return false;
        }

        LOGGER.info("Software update {} available", appVersionFile);
        return true;
    }

    /**
     * Read file from given path and return content as a string.
     *
     * @throws IOException
     */
    private String readFile(String filePath) throws IOException {
        // The whole file is memory-mapped read-only and decoded with the platform default charset.
        // The stream is closed in finally even when mapping or decoding throws.
        FileInputStream stream = new FileInputStream(new File(filePath));
        try {
            FileChannel fc = stream.getChannel();
            MappedByteBuffer byteBuffer = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
            return Charset.defaultCharset().decode(byteBuffer).toString();
        } finally {
            stream.close();
        }
    }
    
     /**
      * Returns 0 once the setup has been launched, leaving the dialog as it is. On an IOException
      * it disposes the progress dialog and returns -2, which the caller turns into an error
      * message.
      */
     private int install(String setupPath, EBikeSoftwareUpdateProgressDialog eBikeSoftwareUpdateProgressDialog){
     try {
            runSetup(setupPath);
            return 0;
        } catch (IOException iex) {
            LOGGER.error("Error trying to execute setup", iex);
            eBikeSoftwareUpdateProgressDialog.disposeDialog();
            return -2;
            
        }
    }
}
