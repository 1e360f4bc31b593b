package com.valsato.beds.service.crmclient.report.impl;

import com.valsato.beds.service.crmclient.api.RetrieveReportApi;
import com.valsato.beds.service.crmclient.api.internal.ApiClient;
import com.valsato.beds.service.crmclient.report.api.CrmRetrieveReportController;
import com.valsato.beds.service.crmclient.report.api.CrmRetrieveReportListener;
import com.squareup.okhttp.Call;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Class CrmRetrieveReportControllerImpl implements interface CrmRetrieveReportController to receive report data
 * from a report stored in eBike CRM server using retrieve-report services.
 */
public class CrmRetrieveReportControllerImpl implements CrmRetrieveReportController {

  /** The Constant LOGGER. */
  private static final Logger LOGGER = LoggerFactory.getLogger(CrmRetrieveReportControllerImpl.class);

  /** The crm report api. */
  private final RetrieveReportApi crmReportApi;

  /** The data extractor for parsing server response. */
  private ReceivedReportDataExtractor dataExtractor;

  /**
   * The current report receiver call is used to be able to cancel on user interaction.
   */
  private Call currentReportReceiverCall;

  /**
   * Instantiates a new retrieve report controller implementation.
   *
   * @param apiClient
   *          the api client
   */
  public CrmRetrieveReportControllerImpl(ApiClient apiClient) {

    crmReportApi = new RetrieveReportApi(apiClient);
    dataExtractor = new ReceivedReportDataExtractor();
  }

  /**
   * Instantiates a new retrieve report controller implementation.
   */
  public CrmRetrieveReportControllerImpl() {

    // Uses the current ApiClient instance without resetting it first.
    crmReportApi = new RetrieveReportApi(ApiClient.getInstance());
    dataExtractor = new ReceivedReportDataExtractor();
  }

  /**
   * calls asynchronous the retrieve-report service, creates its own callback to create error listener calls.
   *
   * @param customerNumber
   *          the customer number
   * @param caseNumber
   *          the case number
   * @param pcToolLanguage
   *          the pc tool language
   * @param crmRetrieveReportListener
   *          the crm retrieve report listener
   */
  @Override
  public void retrieveReportAsync(String customerNumber, String caseNumber, String pcToolLanguage,
      CrmRetrieveReportListener crmRetrieveReportListener) {

    // Returns right away; the result and any error reach the listener only through the callback.
    // Each request replaces the stored call, so only the latest one can be cancelled, and earlier
    // requests still report to their own callbacks.
    currentReportReceiverCall = crmReportApi.retrieveReportAsync(customerNumber, caseNumber, pcToolLanguage,
        new RetrieveReportCallback(crmRetrieveReportListener));
  }

  /**
   * cancels the retrieve-report request if it has been already started.
   */
  @Override
  public void cancelReceiveRequest() {

    // Null until the first retrieve request, in which case cancelling does nothing.
    if (currentReportReceiverCall != null) {
      currentReportReceiverCall.cancel();
    }
  }
}
