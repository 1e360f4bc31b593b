/*
 * Drives the tab's workflow. On activation it resets the GUI, registers for hardware and
 * process-state events, and checks server availability in a SwingWorker, with a factory-made
 * listener receiving the result. Factory-made listeners call back into serverNotReachable,
 * setXmlForSending, switchGuiToCard, uploadFailed and uploadSuccess, so the prepared XML and the
 * dialog flags are shared state across these callbacks. A hardware change sets a flag and resets
 * the GUI. The next process-state event, once service data reading has stopped, clears the flag
 * and runs the server check again. Sending either uploads attachments only or finalizes the XML
 * and sends a report.
 */
package com.valsato.beds.gui.crm;

import com.valsato.beds.service.configuration.api.HardwareConnectionChangesListener;
import com.valsato.beds.service.configuration.event.HardwareConnectionChangedEvent;
import com.valsato.beds.service.crmclient.report.api.CrmReportController;
import com.valsato.dart2.bosch.applicationprocess.ApplicationProcessManager;
import com.valsato.dart2.bosch.applicationprocess.ApplicationProcessStateChangedEvent;
import com.valsato.dart2.bosch.applicationprocess.ApplicationProcessStateChangesListener;
import com.valsato.dart2.bosch.service.internationalization.I18NUtil;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.ebike.common.configuration.Constants;
import com.valsato.ebike.gui.testinterface.TestableJOptionPane;

import java.io.File;
import java.io.IOException;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingWorker;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class CrmMainTabPanelController implements HardwareConnectionChangesListener, ApplicationProcessStateChangesListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(CrmMainTabPanelController.class);
    private static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();
    /**
     * Title used for the success popup and the server-unreachable popup.
     */
    static final String CRM_POPUP_TITLE = BUNDLE.getString("Crm.ProvideReport");

    private final CrmMainTabPanel crmMainTabPanel;
    private final ApplicationProcessManager applicationProcessManager;
    private CrmMainMaskPanelController crmMainMaskPanelController;
    private final CrmInternalFactory crmFactory;
    /**
     * Stays null until setXmlForSending is called; the report path of buttonSendPress reads it, so
     * it must be set before that path runs.
     */
    private CrmXmlData xmlForSending = null;
    private final AtomicBoolean isTabActive = new AtomicBoolean(false);
    /**
     * Set by a qualifying hardware event and cleared with compareAndSet, so each hardware change
     * leads to at most one server recheck.
     */
    private final AtomicBoolean restartGuiOnNewHardware = new AtomicBoolean(false);
    /**
     * True while hideProgressShowErrorPopupAndThenTheInputMaskAgain has an error popup open, so a
     * second failure shows no second popup; the worker's done() clears it.
     */
    private boolean errorDialogOnScreen = false;


    public CrmMainTabPanelController(CrmInternalFactory crmFactory, CrmMainTabPanel crmMainTabPanel, ApplicationProcessManager applicationProcessManager) {
        this.crmFactory = crmFactory;
        this.crmMainTabPanel = crmMainTabPanel;
        this.applicationProcessManager = applicationProcessManager;
        // Each construction registers the compressed-video directory for deletion at JVM exit.
        deleteVideoCompressionFilesOnExit();
    }

    boolean isCrmTabActive() {
        return isTabActive.get();
    }

    /**
     * Set after construction because the mask controller is created from this controller;
     * resetGuiToStart, and therefore onTabGetActive, needs it.
     */
    void setCrmMainMaskPanelController(CrmMainMaskPanelController crmMainMaskPanelController) {
        this.crmMainMaskPanelController = crmMainMaskPanelController;
    }

    private void addListeners() {
        crmFactory.getConfigurationManager().addListener(this);
        applicationProcessManager.addListener(this);
    }

    private void removeListeners() {
        crmFactory.getConfigurationManager().removeListener(this);
        applicationProcessManager.removeListener(this);
    }

    /**
     * The flag is set and the GUI reset before listeners are added, then the availability check
     * starts with the mask already back at its initial values.
     */
    void onTabGetActive() {
        LOGGER.info("Crm Tab got active");
        isTabActive.set(true);
        resetGuiToStart();
        addListeners();

        checkCrmServerAliveAndCreateXml();
    }

    void onTabGetInactive() {
        // Only an active tab removes its listeners, so a repeated deactivation changes nothing.
        if (isTabActive.get()) {
            LOGGER.info("CRM Tab got inactive");
            isTabActive.set(false);
            removeListeners();
        }
    }

    private void checkCrmServerAliveAndCreateXml() {
        final CrmReportController crmSendingController = crmFactory.createCrmReportController();
        final CrmReportAliveServerListenerOnStartImpl crmAliveServerListenerOnStart = crmFactory.createCrmReportAliveServerListenerOnActivation(this);

        // Runs on the calling thread before the worker starts; only the availability request
        // itself runs in the background, and its result goes to the listener.
        crmAliveServerListenerOnStart.prepareStart();

        SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {

            @Override
            protected Void doInBackground() {
                crmSendingController.isCrmServerAvailable(crmAliveServerListenerOnStart);
                return null;
            }
        };
        worker.execute();
    }

    /**
     * Shows the server-unavailable card with empty text, which hides the gray message box. It also
     * cancels all running video compressions and resets the form fields.
     */
    void resetGuiToStart() {
        switchGuiToCard(CrmMainTabPanel.Cards.CARD_SERVER_UNAVAILABLE, "", null);
        crmFactory.getCrmMovieCompressor().cancelAllCompressions();
        crmMainMaskPanelController.resetFormularToInitValues();
    }

    void buttonSendPress(CrmMainMaskPanel dialog, Optional<CrmManualConfigurationDialogModel> optionalCrmManualConfigurationDialogModel, String contactEmail, CrmAttachmentController crmAttachmentController,
        CrmReportController crmReportController) {
        // When every field except the attachments is disabled, only the attachment upload starts,
        // using the shared progress dialog.
        if (crmMainMaskPanelController.isAllFieldsDisabledIgnoreAttachments()) {
            crmAttachmentController.startUploadAttachments(this, crmFactory.getCrmProgressDialog(), crmMainMaskPanelController);
        } else {
            setupCrmProgressDialog();

            // Otherwise the progress dialog is prepared and the XML completed from the mask panel,
            // contact email and optional manual configuration. The report is then sent with the
            // XML's type, the UI language code (e.g. "de"), the case number and two callback
            // listeners.
            xmlForSending.finalizeXmlForSending(dialog, contactEmail, optionalCrmManualConfigurationDialogModel);

            CrmReportAliveServerListenerOnReportSendingImpl crmReportAliveServerListenerOnReportSending = crmFactory.createCrmReportAliveServerListenerOnReportSending(this);
            CrmReportServerListenerImpl crmReportServerListener = crmFactory.createCrmReportServerListener(crmMainMaskPanelController, crmAttachmentController, this);

            String serviceCase = crmMainMaskPanelController.getCaseNumber();

            crmReportController.sendReport(xmlForSending.getEbikeCrmType(), I18NUtil.getLocale().getLanguage(),
                serviceCase, crmReportAliveServerListenerOnReportSending, crmReportServerListener);
        }
    }

    @Override
    public void onHardwareConnectionChanged(HardwareConnectionChangedEvent event) {
        LOGGER.debug("HardwareChanged event received {}", event.toString());
        // ECU_CONNECTED counts only for the BCT component and then falls through to the break.
        // SYSTEM_CONNECTED and SYSTEM_RECONNECTED count as well, and every other action returns.
        // For example, ECU_CONNECTED for another ECU leaves the flag and the GUI unchanged.
        switch (event.getAction()) {
            case ECU_CONNECTED:
                if (event.getComponent() != Constants.EcuType.BCT) {
                    return;
                }
            case SYSTEM_CONNECTED:
            case SYSTEM_RECONNECTED:
                break;
            default:
                return;
        }

        // The flag is raised before the reset is queued, so the next process-state event can
        // trigger the server recheck.
        restartGuiOnNewHardware.set(true);
        CrmHelper.delegateToEventQueue(() -> resetGuiToStart(), true);
    }

    @Override
    public void onApplicationProcessStateChanged(ApplicationProcessStateChangedEvent event) {
        LOGGER.debug("ApplicationProcessStateChanged event received (restart? {}): {}",  restartGuiOnNewHardware.get(), event.toString());
        // After a hardware change, check the server again once service data reading has finished
        if ((!event.getApplicationProcessManager().isReadingServiceDataActive()) && restartGuiOnNewHardware.compareAndSet(true, false)) {
            // compareAndSet lets only the first qualifying event after a hardware change run the
            // recheck; later events find the flag already false.
            CrmHelper.delegateToEventQueue(() -> checkCrmServerAliveAndCreateXml(), true);
        }
    }

    private void deleteVideoCompressionFilesOnExit() {
        // FileUtils.forceDeleteOnExit registers the directory for removal when the JVM exits; an
        // IOException is only logged, and construction continues.
        try {
            FileUtils.forceDeleteOnExit(new File(CrmAttachmentPanelController.COMPRESSED_VIDEO_DIR));
        } catch (IOException e) {
            LOGGER.warn("Error scheduling videos directory for cleaning: {}.", CrmAttachmentPanelController.COMPRESSED_VIDEO_DIR);
        }
    }

    void setXmlForSending(CrmXmlData xmlForSending) {
        this.xmlForSending = xmlForSending;
    }

    CrmXmlData getXmlForSending() {
        return xmlForSending;
    }

    void serverNotReachable(String timeAvailableAgain, boolean aliveServiceResponsed, boolean showAsPopup) {
        // The progress dialog is closed before the message is built and shown.
        CrmHelper.closePopup(crmFactory.getCrmProgressDialog());

        String message = BUNDLE.getString("Crm.ServerNotReachable");

        // Without a response from the alive service, a hotline line is appended. With one, an
        // optional "available again" line filled from the bundle pattern comes first, then a
        // send-by-mail line. For example, a response carrying "14:00" gives three lines.
        if (!aliveServiceResponsed) {
            message += "\n" + BUNDLE.getString("Crm.ServerNotReachable.contactHotline");
        } else {
            if (StringUtils.isNotBlank(timeAvailableAgain)) {
                message += "\n" + String.format(BUNDLE.getString("Updateserver.accessible.again.date.text"), timeAvailableAgain);
            }

            message += "\n" + BUNDLE.getString("Crm.ServerNotReachable.sendReportViaMail");
        }

        // showAsPopup chooses between an error dialog and the server-unavailable card.
        if (showAsPopup) {
            TestableJOptionPane.showMessageDialog(message, CRM_POPUP_TITLE, JOptionPane.ERROR_MESSAGE);
        } else {
            switchGuiToCard(CrmMainTabPanel.Cards.CARD_SERVER_UNAVAILABLE, message, null);
        }
    }

    void switchGuiToCard(CrmMainTabPanel.Cards card, String message, JPanel successPanel) {
        // The message is used only by the two message cards; the main mask card takes no text.
        if (null != card) {
            switch (card) {
                case CARD_SERVER_UNAVAILABLE:
                    crmMainTabPanel.setServerNotAvailableText(message);
                    break;

                case CARD_BCT_HAS_WRONG_STATE:
                    crmMainTabPanel.setBctHasWrongStateText(message);
                    break;

                case CARD_MAINMASK:
                default:
                    break;
            }
        }
        crmMainTabPanel.switchToCard(card);
    }

    private void setupCrmProgressDialog() {
        CrmProgressDialog crmProgressDialog = crmFactory.getCrmProgressDialog();

        // The cancel button cancels the upload on the most recently created report controller and
        // closes the dialog.
        crmProgressDialog.getCancelButton().addActionListener(e -> buttonXmlSendingCancelPress());

        // Hides the per-file progress elements and sets the file progress to 0 of a maximum of 1.
        crmProgressDialog.setUploadProgress(-1);
        crmProgressDialog.setUploadText(BUNDLE.getString("Crm.SendingReport"));
        crmProgressDialog.setFileText("");
        crmProgressDialog.setFileProgress(0);
        crmProgressDialog.setFileMaxProgress(1);
        crmProgressDialog.setFileElementsVisible(false);
    }

    private void buttonXmlSendingCancelPress() {
        // Does nothing with the upload when the factory has created no report controller yet, but
        // the progress dialog is still closed.
        crmFactory.getLatestCreatedCrmReportController().ifPresent(CrmReportController::cancelUpload);
        CrmHelper.closePopup(crmFactory.getCrmProgressDialog());
    }

    /**
     * Both upload results are handed to CrmHelper.delegateToEventQueue rather than handled on the
     * calling thread.
     */
    void uploadFailed(Object message, String title) {
        CrmHelper.delegateToEventQueue(() -> hideProgressShowErrorPopupAndThenTheInputMaskAgain(message, title), true);
    }

    void uploadSuccess(Object message) {
        CrmHelper.delegateToEventQueue(() -> showSuccessPopupAndChangeToTabDiagnostic(message), true);
    }

    public boolean isErrorDialogOnScreen() {
        return errorDialogOnScreen;
    }

    private void hideProgressShowErrorPopupAndThenTheInputMaskAgain(Object message, String title) {
        // Both progress dialogs are closed first, then the error popup is shown from a
        // SwingWorker; errorDialogOnScreen keeps a second failure from opening another popup.
        CrmHelper.closePopup(crmFactory.getCrmProgressDialog());
        CrmHelper.closePopup(crmFactory.getReceiveXmlDataProgressDialog());

        SwingWorker<Void, Void> errorWorker = new SwingWorker<Void, Void>() {

            @Override
            protected Void doInBackground() {
                synchronized (this) {
                    if (Boolean.FALSE.equals(errorDialogOnScreen)) {
                        errorDialogOnScreen = true;
                        TestableJOptionPane.showMessageDialog(message, title, JOptionPane.ERROR_MESSAGE);
                    }
                }
                return null;
            }

            @Override
            protected void done() {
                synchronized (this) {
                    errorDialogOnScreen = false;
                }
            }
        };
        errorWorker.execute();
    }

    /**
     * Closes the progress dialog, shows the plain success popup and then switches the main window
     * to the diagnostic tab.
     */
    private void showSuccessPopupAndChangeToTabDiagnostic(Object message) {
        CrmHelper.closePopup(crmFactory.getCrmProgressDialog());
        TestableJOptionPane.showMessageDialog(message, CRM_POPUP_TITLE, JOptionPane.PLAIN_MESSAGE);
        crmFactory.getMainTabbedController().switchToDiagnosticTab();
    }

}
