/*
 * Reacts to the outcome of a container download for a non-ECU configuration tab, with one
 * overridden callback per outcome. Each of the five failure callbacks logs the problem and shows a
 * message to the user: a plain dialog, or paged error dialogs for CFF errors. Each then sets the
 * shared download-failed status text and passes true to the tab's setImgBtnFlashEnabled. The
 * success callback does none of this: it stores the reply dataset in the container controller
 * handed to the superclass, copies the reply file into the temp directory and shows a success
 * status.
 */
package com.valsato.beds.gui.panels.bct.bcs.configuration;

import com.valsato.beds.service.flashcontainer.api.BoschContainerController;
import com.valsato.beds.service.flashcontainer.download.AbstractContainerDownloadStateHandler;
import com.valsato.beds.service.flashcontainer.impl.ContainerDownloadDataset;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.ebike.gui.EBikeApplication;
import com.valsato.ebike.gui.EBikeESLosErrorDialog;
import com.valsato.ebike.gui.testinterface.TestableJOptionPane;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NonEcuContainerDownloadController extends AbstractContainerDownloadStateHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(NonEcuContainerDownloadController.class);
    private static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();
    /**
     * Resource key used by every failure callback, so all five put the same text in the status
     * bar.
     */
    private static final String STATUS_DOWNLOAD_FAILED = "EBikeStatus.CFF_DOWNLOAD_FAILED";

    private final EBikeApplication eBikeApplication;
    private final AbstractNonEcuConfigurationTabController bctAndBcsConfiguration;

    /**
     * The container controller goes to the superclass, and onDownloadSuccessful later uses the
     * inherited cffController to store and copy the reply.
     */
    public NonEcuContainerDownloadController(EBikeApplication eBikeApplication, AbstractNonEcuConfigurationTabController config, BoschContainerController cffController) {
        super(cffController);
        this.eBikeApplication = eBikeApplication;
        this.bctAndBcsConfiguration = config;
    }

    @Override
    public void onInvalidUrl() {
        LOGGER.warn("getContainerFromInternet(): Error during service call. Urls might be all wrong");
        // Uses the same no-connection dialog keys as onConnectionProblem, so an invalid URL and a
        // missing connection look the same to the user.
        TestableJOptionPane.showMessageDialog(BUNDLE.getString("AbstractEBikeConfigTab.download.noconnection.text"),
                BUNDLE.getString("AbstractEBikeConfigTab.download.noconnection.title"), JOptionPane.ERROR_MESSAGE);
        eBikeApplication.showStatusError(BUNDLE.getString(STATUS_DOWNLOAD_FAILED), 0);
        // Each failure path ends the same way: the failed status text is shown, then true is
        // passed to setImgBtnFlashEnabled.
        bctAndBcsConfiguration.setImgBtnFlashEnabled(true);
    }

    @Override
    public void onCffError(List<String[]> errors) {
        LOGGER.error("getContainerFromInternet(): Returned 2 -> Error message CFF obtained.");

        // Display error messages
        final int numberOfMessages = errors.size();
        // Divide error messages over dialogs of ten rows each
        final int numberOfErrorDialogs = (int) Math.ceil(numberOfMessages / 10.0);
        // The dialog count is rounded up: 23 messages give ceil(2.3) = 3 dialogs, 10 give 1, and
        // an empty list gives 0. The full list and the count both go to showESLosError.
        final EBikeESLosErrorDialog eBikeErrorDialog = new EBikeESLosErrorDialog(TestableJOptionPane.getDefaultParentFrame());
        EBikeESLosErrorDialog.showESLosError(errors, numberOfErrorDialogs, eBikeErrorDialog);
        eBikeApplication.showStatusError(BUNDLE.getString(STATUS_DOWNLOAD_FAILED), 0);
        bctAndBcsConfiguration.setImgBtnFlashEnabled(true);
    }

    @Override
    public void onConnectionProblem() {
        LOGGER.warn("Unable to connect to internet.");
        TestableJOptionPane.showMessageDialog(BUNDLE.getString("AbstractEBikeConfigTab.download.noconnection.text"),
                BUNDLE.getString("AbstractEBikeConfigTab.download.noconnection.title"), JOptionPane.ERROR_MESSAGE);
        eBikeApplication.showStatusError(BUNDLE.getString(STATUS_DOWNLOAD_FAILED), 0);
        bctAndBcsConfiguration.setImgBtnFlashEnabled(true);
    }

    @Override
    public void onDownloadError(ContainerDownloadDataset resultData) {
        LOGGER.error("Reply container is corrupt");
        // Shows the texts stored under the return4 keys. This differs from the return0 keys that
        // onRequestError uses, so the user can tell a corrupt reply from a request that could not
        // be built.
        TestableJOptionPane.showMessageDialog(
                BUNDLE.getString("EBikeConfigurationTab.ContainerFromInternet.return4.optionPane.message"),
                BUNDLE.getString("EBikeConfigurationTab.ContainerFromInternet.return4.optionPane.title"),
                JOptionPane.ERROR_MESSAGE);
        eBikeApplication.showStatusError(BUNDLE.getString(STATUS_DOWNLOAD_FAILED), 0);
        bctAndBcsConfiguration.setImgBtnFlashEnabled(true);
    }

    @Override
    public void onRequestError() {
        LOGGER.error("getContainerFromInternet(): Returned 0 -> Could not generate request CFF.");
        TestableJOptionPane.showMessageDialog(
                BUNDLE.getString("EBikeConfigurationTab.ContainerFromInternet.return0.optionPane.message"),
                BUNDLE.getString("EBikeConfigurationTab.ContainerFromInternet.return0.optionPane.title"),
                JOptionPane.ERROR_MESSAGE);
        eBikeApplication.showStatusError(BUNDLE.getString(STATUS_DOWNLOAD_FAILED), 0);
        bctAndBcsConfiguration.setImgBtnFlashEnabled(true);
    }

    @Override
    public void onDownloadSuccessful(ContainerDownloadDataset resultData) {
        LOGGER.info("Response CFF obtained.");

        // keep the reply container in the container controller
        cffController.setCff2Container(resultData);

        // The copy is named reply_ plus the current date as eight digits (year, month, day) and
        // the .cff2 suffix, so two downloads on the same day target the same path.
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        final String fileName = "reply_" + dateFormat.format(new Date()) + ".cff2";
        // File(parent, child) joins the name to the java.io.tmpdir directory with the platform
        // separator, whether or not that property already ends in one.
        final String fileNameWithPath = new File(System.getProperty("java.io.tmpdir"), fileName).getPath();
        // Copies from the reply path that the dataset reports. This happens after
        // setCff2Container, so the controller already holds the dataset when the copy starts.
        cffController.copyContainerFile(resultData.getReplyCffPath(), fileNameWithPath);

        eBikeApplication.showStatusInfo(BUNDLE.getString("EBikeStatus.CFF_DOWNLOAD_SUCCESSFUL"), 0);
    }
}
