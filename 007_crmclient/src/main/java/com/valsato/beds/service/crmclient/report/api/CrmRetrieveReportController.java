package com.valsato.beds.service.crmclient.report.api;

/**
 * Allows to receive a report from the CRM, async. If a request is running it needs to be cancelable.
 **/
public interface CrmRetrieveReportController {

    /**
     * Asynchronous: the result arrives at clientToNotify, and cancelReceiveRequest stops a running
     * request.
     */
    void retrieveReportAsync(String reportID,
                             String accessKey,
                             String userName,
                             CrmRetrieveReportListener clientToNotify);

    void cancelReceiveRequest();
}
