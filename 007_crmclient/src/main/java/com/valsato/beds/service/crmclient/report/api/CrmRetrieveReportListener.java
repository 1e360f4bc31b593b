/*
 * Callbacks for report retrieval: success yields the data, error gives reason and JSON.
 */
package com.valsato.beds.service.crmclient.report.api;

public interface CrmRetrieveReportListener {
    void onRetrieveSuccess(RetrievedReportData retrievedReportData);

    void onRetrieveError(String reason, String json);

    void onRetrieveFailure();

}
