/*
 * Callbacks for report upload: success carries the JSON response and whether attachments must
 * follow, plus error, failure, and upload and download progress.
 */
package com.valsato.beds.service.crmclient.report.api;

public interface CrmReportServerListener {
    void onUploadSuccess(String jsonResponse, boolean attachmentUploadNecessary);

    void onError(String reason, String json);

    void onUploadFailure();

    void onUploadProgress(long uploadBytes, long totalBytes, boolean attachmentUploadNecessary);

    void onDownloadProgress(long uploadBytes, long totalBytes, boolean attachmentUploadNecessary);
}
