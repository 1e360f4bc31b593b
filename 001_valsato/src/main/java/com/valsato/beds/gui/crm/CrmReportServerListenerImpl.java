/*
 * Receives the CRM upload callbacks for a service case and turns them into GUI updates. On a
 * successful upload it records the returned case number, starts the attachment upload with the
 * same progress dialog and re-checks the send button, all on the event queue. Errors and failures
 * show a popup through the tab controller and then re-check the send button. The progress
 * callbacks drive one shared bar: the upload phase fills 0 to 90 and the download phase fills 90
 * to 100. The bar is only updated while the dialog exists and is visible.
 */
package com.valsato.beds.gui.crm;

import com.valsato.beds.service.crmclient.report.api.CrmReportServerListener;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The listener gets invoked on progress, success or failure of the service case upload
 */
class CrmReportServerListenerImpl implements CrmReportServerListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(CrmReportServerListenerImpl.class);
    private static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();

    private final CrmMainMaskPanelController crmMainMaskPanelController;
    private final CrmProgressDialog progressDialog;
    private final CrmMainTabPanelController crmMainTabPanelController;
    private final CrmAttachmentController crmAttachmentController;

    public CrmReportServerListenerImpl(CrmMainMaskPanelController crmMainMaskPanelController,
                                       CrmAttachmentController crmAttachmentController,
                                       CrmProgressDialog progressDialog,
                                       CrmMainTabPanelController crmMainTabPanelController) {
        this.crmMainMaskPanelController = crmMainMaskPanelController;
        this.progressDialog = progressDialog;
        this.crmMainTabPanelController = crmMainTabPanelController;
        this.crmAttachmentController = crmAttachmentController;
    }

    @Override
    public void onUploadSuccess(String caseNumber, boolean existingCase) {
        LOGGER.debug("Got an Upload success with caseNumber: {} and existingCase: {}", caseNumber, existingCase);
        // The case number is stored before the attachment upload starts, and all three steps run
        // on the event queue because they touch Swing components.
        CrmHelper.delegateToEventQueue(() -> {
            crmMainMaskPanelController.setCaseNumberAndAddToHistory(caseNumber, true);
            crmAttachmentController.startUploadAttachments(crmMainTabPanelController, progressDialog, crmMainMaskPanelController);
            crmMainMaskPanelController.validateBtnSend();
        }, true);
    }

    @Override
    public void onError(String errorCode, String errorMessage) {
        LOGGER.debug("Got Error with errorCode: {} and error message: {}", errorCode, errorMessage);
        // The popup is raised from the calling thread; only the send-button check is moved to the
        // event queue.
        crmMainTabPanelController.uploadFailed(errorMessage, CrmMainTabPanelController.CRM_POPUP_TITLE);
        CrmHelper.delegateToEventQueue(crmMainMaskPanelController::validateBtnSend, true);
    }

    @Override
    public void onUploadProgress(long bytesWritten, long contentLength, boolean done) {
        LOGGER.debug("Got upload progress with bytesWritten: {}; contentLength: {} and done:{} ",
                bytesWritten, contentLength, done);
        // A content length of zero or below skips the update, which also keeps the division below
        // from dividing by zero. Progress is dropped while the dialog is hidden or absent.
        if (progressDialog != null && progressDialog.isVisible() && contentLength > 0) {
            // The upload phase maps onto 0..90. For example, 50 of 200 bytes gives 50*90/200 =
            // 22.5, which is truncated to 22. When done is true the value jumps straight to 90.
            int value = done ? 90 : (int) ((bytesWritten * 90) / (double) contentLength);
            CrmHelper.delegateToEventQueue(() -> progressDialog.setUploadProgress(value), false);
        }
    }

    @Override
    public void onDownloadProgress(long bytesRead, long contentLength, boolean done) {
        LOGGER.debug("Got download progress with bytesRead: {}; contentLength: {} and done:{} ",
                bytesRead, contentLength, done);
        if (progressDialog != null && progressDialog.isVisible() && contentLength > 0) {
            // The download phase fills the last tenth. For example, 100 of 400 bytes gives
            // 100*10/400 = 2.5, which is truncated to 2 before adding 90, giving 92. When done is
            // true the value is set to 100.
            int value = done ? 100 : (int) ((bytesRead * 10) / (double) contentLength) + 90;
            CrmHelper.delegateToEventQueue(() -> progressDialog.setUploadProgress(value), false);
        }
    }

    @Override
    public void onUploadFailure() {
        LOGGER.debug("Got upload failed");
        // Two bundle texts are joined with a newline, so the popup shows the transfer error and
        // the retry hint on separate lines.
        String message = BUNDLE.getString("Crm.ErrorOnTransferData") + "\n" + BUNDLE.getString("Crm.RetryTransferData");
        crmMainTabPanelController.uploadFailed(message, CrmMainTabPanelController.CRM_POPUP_TITLE);
        // As in onError, the send button state is re-checked after the popup has been requested.
        CrmHelper.delegateToEventQueue(crmMainMaskPanelController::validateBtnSend, true);
    }
}
