/*
 * Contract for uploading a list of files under a SAS token and ticket number, with a way to
 * cancel.
 */
package com.valsato.beds.service.crmclient.report.api;

import java.io.File;
import java.util.List;

public interface CrmReportAttachmentController {
    boolean uploadAttachments(List<File> attachments, String sasToken, String ticketNumber, CrmReportAttachmentListener crmReportAttachmentListener);

    void cancelAttachmentUpload();
}
