package com.valsato.beds.service.crmclient.report.impl;

import com.valsato.beds.service.crmclient.api.internal.ApiCallback;
import com.valsato.beds.service.crmclient.exception.ApiException;
import com.valsato.beds.service.crmclient.report.api.CrmRetrieveReportListener;
import com.valsato.beds.service.crmclient.xmlErrorResponse.ErrorResponse;

import java.io.StringReader;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Passes the answer of the retrieve-report call to the listener: the extracted report data, the
 * error of the server (an XML ErrorResponse) or a failure.
 */
class RetrieveReportCallback implements ApiCallback<String, String> {

  private static final Logger LOGGER = LoggerFactory.getLogger(RetrieveReportCallback.class);

  private final CrmRetrieveReportListener listener;

  private final ReceivedReportDataExtractor dataExtractor = new ReceivedReportDataExtractor();

  RetrieveReportCallback(CrmRetrieveReportListener listener) {
    this.listener = listener;
  }

  @Override
  public void onFailure(ApiException e, int statusCode, Map<String, List<String>> responseHeaders) {
    LOGGER.error("Retrieving the report failed, status code {}", statusCode, e);
    listener.onRetrieveFailure();
  }

  @Override
  public void onError(String result, int statusCode, Map<String, List<String>> responseHeaders) {
    LOGGER.error("Server refused to send the report, status code {}: {}", statusCode, result);
    try {
      ErrorResponse error = (ErrorResponse) JAXBContext.newInstance(ErrorResponse.class).createUnmarshaller()
          .unmarshal(new StringReader(result));
      listener.onRetrieveError(error.getErrorCode(), error.getErrorMessage());
    } catch (JAXBException | RuntimeException ex) {
      LOGGER.error("Could not read the error response", ex);
      listener.onRetrieveFailure();
    }
  }

  @Override
  public void onSuccess(String result, int statusCode, Map<String, List<String>> responseHeaders) {
    try {
      listener.onRetrieveSuccess(dataExtractor.extract(result));
    } catch (JAXBException | RuntimeException ex) {
      LOGGER.error("Could not read the received report", ex);
      listener.onRetrieveFailure();
    }
  }

  @Override
  public void onUploadProgress(long bytesWritten, long contentLength, boolean done) {
    // nothing to show, the request has no body
  }

  @Override
  public void onDownloadProgress(long bytesRead, long contentLength, boolean done) {
    // the listener shows no download progress
  }
}
