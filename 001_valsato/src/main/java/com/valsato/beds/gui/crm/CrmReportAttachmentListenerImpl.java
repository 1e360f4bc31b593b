package com.valsato.beds.gui.crm;

import com.valsato.beds.service.crmclient.report.api.CrmReportAttachmentController;
import com.valsato.beds.service.crmclient.report.api.CrmReportAttachmentListener;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;

import java.awt.EventQueue;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class implements the callback when the uploading of an attachment has finished.
 */
class CrmReportAttachmentListenerImpl implements CrmReportAttachmentListener{
	
	private static final Logger LOGGER = LoggerFactory.getLogger(CrmReportAttachmentListenerImpl.class);
	
	private static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();
	private static final String TEXT_UPLOAD_ABORTED = BUNDLE.getString("Crm.uploadAbort");
	private static final String TEXT_UPLOAD_ABORTED_TITLE = BUNDLE.getString("Crm.uploadAbort.title");
			
	/**
	 * Format text for the upload progress of the files.
	 */
	private static final String TEXT_UPLOAD_FILES = BUNDLE.getString("Crm.FileUpload");
	
	private static final String TEXT_ASSIGNED_SERVICE_CASE = BUNDLE.getString("Crm.ReportAssignedToServicecase");
	
	/**
	 * Attachments which are already uploaded.
	 */
	private ArrayList<File> uploadedAttachments;
	/**
	 * Holds every attachment which is available to display and upload.
	 */
	private ArrayList<File> allNotReadOnlyAttachments;

	/**
	 * means the main hmi. 
	 */
	private final CrmMainMaskPanelController crmMainMaskPanelController;
	
	/**
	 * handover main controller.
	 */
	private final CrmMainTabPanelController crmMainTabPanelController;
	
	/**
	 * The count of files to be uploaded. 
	 */
	private int maxUploadFiles = 0;
	
	/**
	 * This dialog shows the progress of the upload and of the currently uploading element.
	 */
	private CrmProgressDialog crmProgressDialog = null;

	/**
	 * This controller is the starting point to transfer a crm attachment to the crm server.
	 */
	private CrmReportAttachmentController crmReportAttachmentController;
	
	/**
	 * Prepares for the start of uploading attachments to the crm server.
	 * @param crmMainGui To display the essential information without a controller.
	 * @param crmMainTabpanelController handover main controller.
	 */
	CrmReportAttachmentListenerImpl(final CrmMainMaskPanelController crmMainGui,
	        final CrmMainTabPanelController crmMainTabpanelController){
		this.crmMainMaskPanelController = crmMainGui;
		this.crmMainTabPanelController = crmMainTabpanelController;
	}
	
	/**
	 * prepares progress dialog in order to upload attachments.
	 * @param crmProgressDialog And associated controller to handle the cancel event.
	 * @param crmReportAttachmentController controller to upload the crm attachment
	 */
	void prepareUploadStart(final CrmProgressDialog crmProgressDialog,
			final CrmReportAttachmentController crmReportAttachmentController) {
		// Read-only attachments count as already uploaded, so progress starts at their count. For
		// example, 2 read-only and 3 new attachments give a maximum of 5, starting at "2 of 5".
		uploadedAttachments = crmMainMaskPanelController.getAllReadOnlyAttachments();
		allNotReadOnlyAttachments = crmMainMaskPanelController.getAllNotReadOnlyAttachments();
		this.crmProgressDialog = crmProgressDialog;
		this.crmReportAttachmentController = crmReportAttachmentController;
		maxUploadFiles = uploadedAttachments.size() + allNotReadOnlyAttachments.size();
		initializeProgressDialog();
		LOGGER.debug("prepare upload from attachment listener is done");
	}
	
	/**
	 * Prepares the initial values for the progress dialog and makes this dialog visible.
	 */
	private void initializeProgressDialog(){
		if (crmProgressDialog != null) {
			// The same dialog can be prepared again. Removing the old listeners keeps exactly one
			// cancel handler on the button.
			for (ActionListener listener : crmProgressDialog.getCancelButton().getActionListeners()) {
				crmProgressDialog.getCancelButton().removeActionListener(listener);
			}
			crmProgressDialog.getCancelButton().addActionListener(e-> buttonSendingAttachmentCancelPress());
			crmProgressDialog.getCancelButton().setVisible(true);
			updateProgressDialog();
			crmProgressDialog.setUploadMaxProgress(maxUploadFiles);
			// -1 forces the file bar to indeterminate. The empty string, unlike null, clears the
			// previous file name.
			crmProgressDialog.setFileProgress(-1);
			crmProgressDialog.setFileText("");
			// The file row is shown only when there is at least one file to count.
			crmProgressDialog.setFileElementsVisible(maxUploadFiles > 0);
			if (!crmProgressDialog.isVisible()) {
				// The dialog is modal, so it is shown through invokeLater to avoid blocking the
				// caller.
				EventQueue.invokeLater(()-> crmProgressDialog.setVisible(true));
			}
		}
	}
	
	/**
	 * Cancel action for transferring the attachments. The button will be
	 * hidden and the progress dialog will be updated.
	 * Requests the controller to cancel the attachment upload.
	 */
	private void buttonSendingAttachmentCancelPress() {
		LOGGER.debug("user pressed the cancel upload files button");
		// The button is hidden so cancel cannot be requested twice. The upload bar goes
		// indeterminate until the controller reports back.
		crmProgressDialog.getCancelButton().setVisible(false);
		crmProgressDialog.setUploadText(BUNDLE.getString("Crm.uploadWillBeAborted"));
		crmProgressDialog.setUploadProgress(-1);
		crmReportAttachmentController.cancelAttachmentUpload();
	}

	/**
	 * Updates the crm attachment upload progress dialog with the number of total uploads
	 * that have to be sent and the number of successfully completed uploads up to now.
	 * Additionally the upload progress bar will also be updated.
	 */
	private void updateProgressDialog() {
		// Includes the read-only attachments counted as uploaded at the start.
		final int actualFile = uploadedAttachments.size();
		crmProgressDialog.setUploadText(String.format(TEXT_UPLOAD_FILES, actualFile, maxUploadFiles));
		crmProgressDialog.setUploadProgress(actualFile);
	}
	
	/**
	 * Handles a successfully transferred attachment: adds it to the uploaded attachments,
	 * updates the progress dialog and marks the attachment as read only.
	 * When all files are uploaded, the upload result is handed to the {@link CrmMainTabPanelController}.
	 * @param file which has been sent successfully.
	 */
	private void handleAttachmentSuccess(final File file) {
		uploadedAttachments.add(file);
		updateProgressDialog();
		crmMainMaskPanelController.setAttachmentReadOnly(file);
		// The result panel is built only once every counted file, read-only ones included, has
		// been added.
		if (uploadedAttachments.size() == maxUploadFiles) {
			String message = String.format(BUNDLE.getString("Crm.ReportSuccessfulTransferedAndAssignedToServicecase"),
					crmMainMaskPanelController.getCaseNumber());
			CrmUploadResultPanel panel = CrmHelper.createUploadResultPanelWithAttachments(uploadedAttachments, allNotReadOnlyAttachments);
			panel.setResultText(message);
			crmMainTabPanelController.uploadSuccess(panel);
		}
	}

	/**
	 * Builds the failure result panel with the uploaded and remaining attachments and the case
	 * number. A null or empty message falls back to the abort text.
	 */
	private void handleAttachmentFailed(String errorMessage) {
		if(StringUtils.isEmpty(errorMessage)) {
			errorMessage = TEXT_UPLOAD_ABORTED;
		}
		CrmUploadResultPanel panel = CrmHelper.createUploadResultPanelWithAttachments(uploadedAttachments, allNotReadOnlyAttachments);
		String text = String.format(TEXT_ASSIGNED_SERVICE_CASE, crmMainMaskPanelController.getCaseNumber());
		// HTML lets the label show the error and the case text on two lines.
		String errorHtml = String.format("<html>%s<br>%s</html>",errorMessage,text);
		panel.setResultText(errorHtml);
		crmMainTabPanelController.uploadFailed(panel, TEXT_UPLOAD_ABORTED_TITLE);
	}
	
	private void handleAttachmentUploadProgress(long bytesUploaded, long contentLength, File file) {
		crmProgressDialog.setFileText(file.getName());
		// The maximum is set before the progress, because setProgress checks the value against the
		// current maximum. An upload at 0 bytes shows as indeterminate.
		crmProgressDialog.setFileMaxProgress((int) contentLength);
		crmProgressDialog.setFileProgress((int) bytesUploaded);
		
	}

	/**
	 * Handles a successful attachment upload on the event queue.
	 */
	public void onUploadAttachmentSuccess(File file) {
		LOGGER.debug("success upload of file '{}', switch to eventQueue to handle it.",file.getName());
		// Upload callbacks arrive off the EDT, so all dialog updates are delegated to the event
		// queue.
		CrmHelper.delegateToEventQueue(() -> handleAttachmentSuccess(file), true);
	}

	public void onUploadAttachmentError(String errorCode, String errorMessage, File file) {
		LOGGER.debug("failed upload of file '{}', switch to eventQueue to handle it.",file.getName());
		CrmHelper.delegateToEventQueue(() -> handleAttachmentFailed(errorMessage), true);
	}

	public void onUploadFailure() {
		LOGGER.debug("failed upload, switch to eventQueue to handle it.");
		CrmHelper.delegateToEventQueue(() -> handleAttachmentFailed(null), true);
	}
	
	public void onUploadProgress(long bytesUploaded, long contentLength, File file) {
		LOGGER.debug("Attachment upload progress bytesUploaded: {}, contentLength: {}, file: {}", bytesUploaded, contentLength, file.getName());
		CrmHelper.delegateToEventQueue(() -> handleAttachmentUploadProgress(bytesUploaded, contentLength, file), true);
	}

	public void onCancelSuccess() {
		LOGGER.info("onCancelSuccess not implemented");
		// Cancel ends in the same failed-result panel, with the abort text as the message.
		CrmHelper.delegateToEventQueue(() -> handleAttachmentFailed(TEXT_UPLOAD_ABORTED), true);
	}

}
