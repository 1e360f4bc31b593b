/*
 * Callbacks reporting server reachability; failure carries error code, message and retry flag.
 */
package com.valsato.beds.service.crmclient.report.api;

public interface CrmReportAliveServerListener {
    void onServerReachable();

    void onServerNotReachable(String errorCode, String errorMessage, boolean retryable);
}
