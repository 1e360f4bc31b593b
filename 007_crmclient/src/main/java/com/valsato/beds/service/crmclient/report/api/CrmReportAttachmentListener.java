/*
 * Callbacks for per-file attachment upload: success, error with JSON and reason, byte progress,
 * general failure and cancel confirmation.
 */
package com.valsato.beds.service.crmclient.report.api;

import java.io.File;

public interface CrmReportAttachmentListener {
    void onUploadAttachmentSuccess(File file);

    void onUploadAttachmentError(String json, String reason, File fileInProgress);

    void onUploadProgress(long bytesSent, long totalBytesToSend, File fileInProgress);

    void onUploadFailure();

    void onCancelSuccess();
}
