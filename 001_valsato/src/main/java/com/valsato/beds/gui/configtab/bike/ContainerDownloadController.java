/*
 * Reacts to the outcomes of a container (CFF) download as a state handler built on the container
 * controller. Each failure callback logs the return case, informs the user, puts a download-failed
 * message into the status bar and resets the transfer-directly-to-bike option. On success, the
 * reply file is renamed to the selection panel's default reply name and then loaded. It is loaded
 * either straight away or after being saved through the selection panel, depending on that same
 * option.
 */
package com.valsato.beds.gui.configtab.bike;

import com.valsato.beds.gui.configtab.bike.container.ContainerFileSelectionPanelController;
import com.valsato.beds.service.configuration.ConfigurationManager;
import com.valsato.beds.service.flashcontainer.download.AbstractContainerDownloadStateHandler;
import com.valsato.beds.service.flashcontainer.impl.ContainerDownloadDataset;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.ebike.gui.EBikeApplication;
import com.valsato.ebike.gui.EBikeESLosErrorDialog;
import com.valsato.ebike.gui.testinterface.TestableJOptionPane;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JOptionPane;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContainerDownloadController extends AbstractContainerDownloadStateHandler {

    protected static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();
    private static final Logger LOGGER = LoggerFactory.getLogger(ContainerDownloadController.class);

    private final ContainerFileSelectionPanelController containerSelectionPanelController;
    /**
     * Resource key for the status-bar text shared by every failure callback.
     */
    private static final String CFF_DOWNLOAD_FAILED = "EBikeStatus.CFF_DOWNLOAD_FAILED";

    private final EBikeApplication ebikeApplication;

    public ContainerDownloadController(final EBikeApplication ebikeApplication, final ContainerFileSelectionPanelController cffSelectioPnlController,
            final ConfigurationManager configurationManager) {
        // The base handler receives the container controller taken from the configuration
        // manager's container configuration.
        super(configurationManager.getContainerConfiguration().getContainerController());
        containerSelectionPanelController = cffSelectioPnlController;
        this.ebikeApplication = ebikeApplication;
    }

    @Override
    public void onRequestError() {
        LOGGER.error("getContainerFromInternet(): Returned 0 -> Could not generate request CFF.");
        TestableJOptionPane.showMessageDialog(BUNDLE.getString("EBikeConfigurationTab.ContainerFromInternet.return0.optionPane.message"),
                BUNDLE.getString("EBikeConfigurationTab.ContainerFromInternet.return0.optionPane.title"), JOptionPane.ERROR_MESSAGE);
        ebikeApplication.showStatusError(BUNDLE.getString(CFF_DOWNLOAD_FAILED), 0);
        // Cleared after every failure so the next download does not go straight to the bike
        // without the user choosing it again.
        containerSelectionPanelController.setTransferDirectlyToBike(false);
    }

    @Override
    public void onDownloadError(ContainerDownloadDataset resultData) {
        LOGGER.error("getContainerFromInternet(): Returned 4 -> Reply container is corrupt");
        TestableJOptionPane.showMessageDialog(BUNDLE.getString("EBikeConfigurationTab.ContainerFromInternet.return4.optionPane.message"),
                BUNDLE.getString("EBikeConfigurationTab.ContainerFromInternet.return4.optionPane.title"), JOptionPane.ERROR_MESSAGE);
        // The request file from the result is kept through the selection panel. This is also the
        // only failure path that clears the loaded container.
        containerSelectionPanelController.saveRequestCffContainer(resultData.getRequestCffPath());
        ebikeApplication.showStatusError(BUNDLE.getString(CFF_DOWNLOAD_FAILED), 0);
        containerSelectionPanelController.setTransferDirectlyToBike(false);
        ebikeApplication.getConfigurationManager().clearContainer();
    }

    @Override
    public void onCffError(List<String[]> errorMessages) {
        LOGGER.error("getContainerFromInternet(): Returned 2 -> Error message CFF obtained.");
        int numberOfMessages = errorMessages.size();
        // One dialog per started block of ten messages, using ceiling division. For example, 25
        // messages give 3 dialogs, 10 give 1, and 0 give 0.
        int numberOfErrorDialogs = (int) Math.ceil((double) numberOfMessages / 10);

        EBikeESLosErrorDialog.showESLosError(errorMessages, numberOfErrorDialogs, new EBikeESLosErrorDialog(ebikeApplication.getFrame()));
        ebikeApplication.showStatusError(BUNDLE.getString(CFF_DOWNLOAD_FAILED), 0);
        containerSelectionPanelController.setTransferDirectlyToBike(false);
    }

    @Override
    public void onDownloadSuccessful(ContainerDownloadDataset resultData) {
        LOGGER.info("getContainerFromInternet(): Returned 3 -> Response CFF obtained.");
        ebikeApplication.showStatusInfo(BUNDLE.getString("EBikeStatus.CFF_DOWNLOAD_SUCCESSFUL"), 0);

        // May return the original temporary file if renaming failed, so the rest of the method
        // works with whichever file actually exists.
        File cffFile = renameDownloadedCffFile(resultData.getReplyCffPath());
        // Stores the final absolute path back into the result, so later users of the dataset see
        // the renamed file.
        resultData.setReplyCff(cffFile.getAbsolutePath());
        if (containerSelectionPanelController.isTransferCffDirectly2Bike()) {
            containerSelectionPanelController.loadContainerFile(cffFile);
        } else {
            File savedFile = containerSelectionPanelController.saveReplyCffContainer(cffFile.getAbsolutePath());
            // Falls back to the renamed file when saving returns null.
            containerSelectionPanelController.loadContainerFile(savedFile != null ? savedFile : cffFile);
        }
    }

    private File renameDownloadedCffFile(final String replyCffPath) {
        File tmpFile = new File(replyCffPath);
        // first try to rename the file to have a valid default name
        try {
            File newFile = new File(tmpFile.getParent(), containerSelectionPanelController.getFormattedContainerFileDefaultName("reply"));
            // An existing file with the default name is removed first, because commons-io moveFile
            // refuses to overwrite an existing destination.
            Files.deleteIfExists(newFile.toPath());
            FileUtils.moveFile(tmpFile, newFile);
            return newFile;
        } catch (IOException ex) {
            LOGGER.error("Failed to rename downloaded cff container file", ex);
            // If the rename fails, the download is not lost: the file stays under its temporary
            // name and is used from there.
            return tmpFile;
        }
    }

    @Override
    public void onInvalidUrl() {
        LOGGER.warn("getContainerFromInternet(): Error during service call. Urls might be all wrong");
        // Shows the same no-connection dialog as onConnectionProblem. Only the log text tells the
        // two cases apart.
        TestableJOptionPane.showMessageDialog(BUNDLE.getString("AbstractEBikeConfigTab.download.noconnection.text"),
                BUNDLE.getString("AbstractEBikeConfigTab.download.noconnection.title"), JOptionPane.ERROR_MESSAGE);
        ebikeApplication.showStatusError(BUNDLE.getString(CFF_DOWNLOAD_FAILED), 0);
        containerSelectionPanelController.setTransferDirectlyToBike(false);
    }

    @Override
    public void onConnectionProblem() {
        LOGGER.warn("getContainerFromInternet(): Returned 1 -> Unable to connect to internet.");
        TestableJOptionPane.showMessageDialog(BUNDLE.getString("AbstractEBikeConfigTab.download.noconnection.text"),
                BUNDLE.getString("AbstractEBikeConfigTab.download.noconnection.title"), JOptionPane.ERROR_MESSAGE);
        ebikeApplication.showStatusError(BUNDLE.getString(CFF_DOWNLOAD_FAILED), 0);
        containerSelectionPanelController.setTransferDirectlyToBike(false);
    }

}
