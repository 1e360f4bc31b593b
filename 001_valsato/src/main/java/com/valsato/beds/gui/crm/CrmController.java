/*
 * Runs one CRM report session in the Swing GUI. start registers for rights changes and runs a
 * server alive check on a SwingWorker, handing the check a listener that holds this controller;
 * firstAliveServiceCheckWasSuccessfull is the entry point once the check succeeds. The send button
 * then either sends the report XML or, if the report was already sent, uploads only attachments.
 * The server-unreachable, upload-failure and success callbacks hide the progress dialog, show a
 * popup and reopen the input mask where the user can retry. finish hides both dialogs, deregisters
 * the rights listener and schedules the compressed-video directory for deletion; a rights change
 * to OEM level also triggers it.
 */
package com.valsato.beds.gui.crm;

import com.valsato.beds.diagnosticdatapool.api.ServiceParameterDatapool;
import com.valsato.beds.service.configuration.ConfigurationManager;
import com.valsato.beds.service.crmclient.report.api.CrmReportController;
import com.valsato.beds.service.crmclient.report.impl.CrmReportControllerImpl;
import com.valsato.beds.service.rightsmanager.api.RightsChangedEvent;
import com.valsato.beds.service.rightsmanager.api.RightsChangedEventListener;
import com.valsato.beds.service.rightsmanager.api.RightsManager;
import com.valsato.beds.service.rightsmanager.api.UserLevel;
import com.valsato.bosch.plugin.tokenproxy.TokenPluginProxy;
import com.valsato.dart2.bosch.service.internationalization.I18NUtil;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;
import com.valsato.ebike.gui.testinterface.TestableJOptionPane;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CrmController implements RightsChangedEventListener {
    private final static Logger LOGGER = LoggerFactory.getLogger(CrmController.class);

    private final static Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();


    /**
     * Resolved once when the class loads from the default bundle, and used as the title of the
     * server-unreachable and success popups.
     */
    final static String CRM_POPUP_TITLE = BUNDLE.getString("Crm.ProvideReport");

    private final RightsManager rightsManagerImpl;

    private CrmInputMaskDialogController crmDialogController;

    private CrmProgressDialog progressDialog;

    /**
     * Stays null until the first successful alive check, and buttonSendPress dereferences it, so
     * sending is only valid after that callback.
     */
    private CrmXmlData xmlForSending = null;

    /**
     * Created lazily in start and replaced with a new instance after a cancel, so the next send
     * does not use the cancelled controller.
     */
    private CrmReportController crmSendingController;

    private SwingWorker<Void, Void> worker;

    private final CrmReportAliveServerListenerOnStartImpl crmAliveServerListenerOnStart;
    final static String LOGGER_PREFIX = "CRM GUI: ";


    public CrmController(TokenPluginProxy tokenPluginProxy,
                         ConfigurationManager configurationManager,
                         RightsManager rightsManagerImpl,
                         ServiceParameterDatapool diagnosticDataPool) {
        this.rightsManagerImpl = rightsManagerImpl;
        this.crmAliveServerListenerOnStart = new CrmReportAliveServerListenerOnStartImpl(this, tokenPluginProxy, configurationManager, diagnosticDataPool);
    }


    public void start() {
        // The null check keeps an existing sending controller when start is called again.
        if (crmSendingController == null) {
            crmSendingController = new CrmReportControllerImpl();
        }
        // Registered before the check so an OEM rights change can end the session at any point;
        // finish removes the registration.
        this.rightsManagerImpl.addListener(this);
        this.crmAliveServerListenerOnStart.prepareStart();
        // The alive check runs off the event dispatch thread, and its result reaches this class
        // through the listener rather than through the worker's return value.
        worker = new SwingWorker<Void, Void>() {
            @Override
            protected Void doInBackground() {
                crmSendingController.isCrmServerAvailable(crmAliveServerListenerOnStart);
                return null;
            }
        };
        worker.execute();
    }

    /**
     * called if the service alive check was successful
     */
    void firstAliveServiceCheckWasSuccessfull(CrmXmlData xmlForSending, CrmInputMaskDialogController crmMainDialogController) {
        this.xmlForSending = xmlForSending;
        // With YES_NO_OPTION, Yes returns 0, the same value as OK_OPTION, so only Yes continues;
        // No, or closing the popup (-1), ends the session.
        if (xmlForSending.hasNegativResponses()) {
            String title = BUNDLE.getString("EBikeReport.incompleteData.title");
            String message = BUNDLE.getString("Message.IncompleteComponentDiagnosisData") + "\n"
                    + BUNDLE.getString("Message.TransferDataAnyway");
            int result = TestableJOptionPane.showConfirmDialog(message, title, JOptionPane.YES_NO_OPTION);
            if (result != JOptionPane.OK_OPTION) {
                finish();
                return;
            }
        }
        // The mask controller is stored only when the session continues, so the later null checks
        // cover a session that ended here.
        this.crmDialogController = crmMainDialogController;
        crmDialogController.showDialog();
    }

    void buttonSendPress(CrmInputMaskDialog dialog, String contactEmail, CrmAttachmentController crmAttachmentController) {
        // createXmlSendingProgressDialog runs before the dialog is hidden, so progressDialog is
        // non-null for both listeners built below.
        if (crmDialogController.isFieldsEnabledExceptAttachments()) {
            // ServiceCase-Id wurde noch nicht in dieser Crm session vergeben
            createXmlSendingProgressDialog();
            xmlForSending.addDialogInfoToXml(dialog, contactEmail);
            // Eingabemaske erst verstecken, wenn progress dialog erzeugt ist
            crmDialogController.hideDialog();


            // Fresh listeners are built for each send so they hold the current progress dialog and
            // mask controller.
            CrmReportAliveServerListenerOnReportSendingImpl crmAliveServerListenerOnReportSending = new CrmReportAliveServerListenerOnReportSendingImpl(progressDialog, this);
            CrmReportServerListenerImpl crmReportServerListener = new CrmReportServerListenerImpl(crmDialogController, crmAttachmentController, progressDialog, this);

            // senden ohne attachments

            crmSendingController.sendReport(xmlForSending.getEbikeCrmType(),
                    I18NUtil.getLocale().getLanguage(),
                    dialog.getTxtCasenumber().getText(),
                    crmAliveServerListenerOnReportSending,
                    crmReportServerListener);
        }
        else {
            /*
             * bereits versendet - nur attachments senden
             */
            crmAttachmentController.startUploadAttachments(this, progressDialog, this.crmDialogController);
        }
    }

    void serverNotReachable(String timeAvailableAgain, boolean aliveServiceResponsed) {
        // The progress dialog may not exist yet if the failure comes before any send.
        if (progressDialog != null && progressDialog.isVisible()) {
            progressDialog.setVisible(false);
        }

        String message = BUNDLE.getString("Crm.ServerNotReachable");

        // With no alive response the user gets the hotline hint; otherwise an optional date line
        // (skipped when timeAvailableAgain is null, empty or whitespace) and then the mail hint
        // are appended.
        if (!aliveServiceResponsed) {
            message = message + "\n" + BUNDLE.getString("Crm.ServerNotReachable.contactHotline");
        }
        else {
            // zugriff auf server perspektivisch möglich -> Auch Mail hinweis in popup

            if (StringUtils.isNotBlank(timeAvailableAgain)) {
                // hinweis zu zeitpunkt des zugriffs im popup einfügen
                message += "\n" +  String.format(BUNDLE.getString("Updateserver.accessible.again.date.text"), timeAvailableAgain);
            }
            message += "\n" + BUNDLE.getString("Crm.ServerNotReachable.sendReportViaMail");
        }

        TestableJOptionPane.showMessageDialog(message, CRM_POPUP_TITLE, JOptionPane.ERROR_MESSAGE);
        // Null when the server is unreachable before the first successful check, so in that case
        // no mask is reopened.
        if (crmDialogController != null) {
            crmDialogController.showDialog();
        }
    }

    private void createXmlSendingProgressDialog() {
        // The dialog is built once per controller and reused; on later sends only its progress is
        // reset to -1.
        if (this.progressDialog == null) {
            JFrame frame = TestableJOptionPane.getDefaultParentFrame();
            this.progressDialog = new CrmProgressDialog(frame);
            progressDialog.setLocationRelativeTo(frame);
            // Closing the window clicks the cancel button, so closing and cancelling run the same
            // handler.
            progressDialog.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent e) {
                    progressDialog.getCancelButton().doClick();
                }
            });
            // bei press -> cancel senden
            progressDialog.getCancelButton().addActionListener(e -> buttonXmlSendingCancelPress());
        }
        else {
            progressDialog.setProgress(-1);
        }
    }

    /**
     * Every step is guarded or repeatable, so finish can be reached from several callbacks.
     */
    void finish() {
        if (crmDialogController != null) {
            crmDialogController.hideDialog();
        }

        if (progressDialog != null && progressDialog.isVisible()) {
            progressDialog.setVisible(false);
        }
        rightsManagerImpl.removeListener(this);
        deleteVideoCompressionFilesOnExit();
    }

    private void deleteVideoCompressionFilesOnExit() {
        try {
            // The directory is only scheduled for deletion when the JVM exits, not deleted now; a
            // failure to schedule is only logged.
            FileUtils.forceDeleteOnExit(new File(CrmAttachmentPanelController.COMPRESSED_VIDEO_DIR));
        }
        catch (IOException e) {
            LOGGER.warn("Error scheduling videos directory for cleaning: {}.", CrmAttachmentPanelController.COMPRESSED_VIDEO_DIR);
        }
    }

    /**
     * Reachable only from the progress dialog's cancel button, which exists only after a send, so
     * progressDialog and crmDialogController are already set.
     */
    void buttonXmlSendingCancelPress() {
        crmSendingController.cancelUpload();
        crmSendingController = new CrmReportControllerImpl();
        progressDialog.setVisible(false);
        crmDialogController.showDialog();
    }

    void uploadAttachmentsSuccess() {
        // finish only hides the mask, so crmDialogController can still supply the case number for
        // the message.
        finish();
        String message = String.format(BUNDLE.getString("Crm.ReportSuccessfulTransferedAndAssignedToServicecase"), crmDialogController.getCaseNumber());
        TestableJOptionPane.showMessageDialog(message, CRM_POPUP_TITLE, JOptionPane.INFORMATION_MESSAGE);
    }

    void uploadFailed(Object message, String title) {
        // Upload callbacks may arrive off the event dispatch thread, so the dialog work is handed
        // to the event queue.
        CrmHelper.delegateToEventQueue(() ->{
            hideProgressShowErrorPopupAndThenTheInputMaskAgain(message, title);
        }, true);
    }

    private void hideProgressShowErrorPopupAndThenTheInputMaskAgain(Object message, String title) {
        if (progressDialog != null && progressDialog.isVisible()) {
            progressDialog.setVisible(false);
        }
        TestableJOptionPane.showMessageDialog(message, title, JOptionPane.ERROR_MESSAGE);

        if (crmDialogController != null) {
            crmDialogController.showDialog();
        }
    }

    @Override
    public void onRightsChanged(RightsChangedEvent event) {
        CrmHelper.delegateToEventQueue(() -> {
            LOGGER.debug("{}Received rights changed event '{}'", LOGGER_PREFIX, event);
            // Only the OEM level ends the session; every other event is just logged.
            if (event.getUserLevel() == UserLevel.OEM) {
                finish();
            }
        }, true);
    }
}
