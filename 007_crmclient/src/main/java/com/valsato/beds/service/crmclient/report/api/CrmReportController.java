package com.valsato.beds.service.crmclient.report.api;

import com.valsato.beds.service.crmclient.xml.EBikeCRMType;

/**
 * Allows to send reports to the CRM. If an upload is running it needs to be cancelable.
 * Before sending the report it should be asked if the server is available
 **/
public interface CrmReportController {

    /**
     * Takes both listeners so the reachability result and the upload result reach the caller
     * separately. Per the interface comment, check availability before calling this.
     */
    void sendReport(EBikeCRMType eBikeCRMType,
                    String licenseKey,
                    String licenseSecret,
                    CrmReportAliveServerListener crmReportAliveServerListener,
                    CrmReportServerListener attachmentListener);

    boolean isCrmServerAvailable(CrmReportAliveServerListener crmReportAliveServerListener);

    void cancelUpload();
}
