/*
 * Starts the upload of a CRM report's attachments for a service case, or reports success at once
 * when there is nothing to upload. The mask panel controller supplies the files and the case
 * number, and the tab panel controller receives the outcome. The listener created here links the
 * progress dialog and both controllers to the upload, which CrmReportAttachmentController runs.
 */
package com.valsato.beds.gui.crm;

import com.valsato.beds.service.crmclient.report.api.CrmReportAttachmentController;
import com.valsato.dart2.bosch.service.internationalization.I18NUtil;
import com.valsato.dart2.bosch.service.internationalization.ResourceBundleFactory;
import com.valsato.dart2.bosch.service.internationalization.Utf8ResourceBundleFormatted;

import java.io.File;
import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class CrmAttachmentController {
	private static final Logger LOGGER = LoggerFactory.getLogger(CrmAttachmentController.class);
	private static final Utf8ResourceBundleFormatted BUNDLE = ResourceBundleFactory.newDefaultResourceBundle();

	private final CrmReportAttachmentController crmReportAttachmentController;

	public CrmAttachmentController(CrmReportAttachmentController crmReportAttachmentController) {
		super();
		this.crmReportAttachmentController = crmReportAttachmentController;
	}

	/**
	 * Upload all attachments. Only the attachments which are not read-only will
	 * be uploaded.
	 *
	 * @param crmMainTabPanelController
	 *
	 * @param crmProgressDialog
	 *
	 * @param crmMainMaskPanelController
	 */
	void startUploadAttachments(CrmMainTabPanelController crmMainTabPanelController, CrmProgressDialog crmProgressDialog,
			CrmMainMaskPanelController crmMainMaskPanelController) {
		// The other fields are disabled before the branch, so they are disabled on both the empty
		// path and the upload path.
		crmMainMaskPanelController.setNotAttachmentFieldsToEnabled(false);
		ArrayList<File> allNotReadOnlyAttachments = crmMainMaskPanelController.getAllNotReadOnlyAttachments();
		// With no files, the attachment service is not called; an empty result panel carrying the
		// success text for the case number is passed to uploadSuccess.
		if (allNotReadOnlyAttachments.isEmpty()) {
			LOGGER.debug("CRM GUI: No Attachments selected -> show success screen");
			ArrayList<File> emptyFileList = new ArrayList<>();
			CrmUploadResultPanel uploadResultPanel = CrmHelper.createUploadResultPanelWithAttachments(emptyFileList,
					emptyFileList);

			uploadResultPanel.setResultText(
					String.format(BUNDLE.getString("Crm.ReportSuccessfulTransferedAndAssignedToServicecase"),
							crmMainMaskPanelController.getCaseNumber()));
			crmMainTabPanelController.uploadSuccess(uploadResultPanel);
			return;
		}

		// -> ok start the upload with progress dialog
		LOGGER.debug("CRM GUI: Start Attachment upload");
		CrmReportAttachmentListenerImpl crmReportAttachmentListener = new CrmReportAttachmentListenerImpl(
				crmMainMaskPanelController, crmMainTabPanelController);
		// The listener is prepared with the progress dialog before the upload starts, so it is
		// ready for the upload's callbacks.
		crmReportAttachmentListener.prepareUploadStart(crmProgressDialog, crmReportAttachmentController);
		// Passes the language code of the current locale, such as 'de', along with the files and
		// the case number.
		crmReportAttachmentController.uploadAttachments(allNotReadOnlyAttachments,
				crmMainMaskPanelController.getCaseNumber(), I18NUtil.getLocale().getLanguage(),
				crmReportAttachmentListener);
	}
}
