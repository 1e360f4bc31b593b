package com.valsato.beds.service.crmclient.report.impl;

import com.valsato.beds.service.crmclient.api.internal.ApiCallback;
import com.valsato.beds.service.crmclient.exception.ApiException;
import com.valsato.beds.service.crmclient.model.ModelApiResponse;
import com.valsato.beds.service.crmclient.model.ModelErrorResponse;
import com.valsato.beds.service.crmclient.report.api.CrmReportServerListener;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Passes the answer of the report upload to the GUI listener: a new case number, the number of the
 * existing case the report was added to, the error code and message of the server, or a failure.
 */
class ReportCallback implements ApiCallback<ModelApiResponse, ModelErrorResponse> {

  private static final Logger LOGGER = LoggerFactory.getLogger(ReportCallback.class);

  private final CrmReportServerListener listener;

  ReportCallback(CrmReportServerListener listener) {
    this.listener = listener;
  }

  @Override
  public void onFailure(ApiException e, int statusCode, Map<String, List<String>> responseHeaders) {
    LOGGER.error("Sending the report failed, status code {}", statusCode, e);
    listener.onUploadFailure();
  }

  @Override
  public void onError(ModelErrorResponse result, int statusCode, Map<String, List<String>> responseHeaders) {
    LOGGER.error("Server refused the report with status code {}: {}", statusCode, result);
    if (result == null) {
      listener.onUploadFailure();
    } else {
      listener.onError(result.getErrorCode().getValue(), result.getErrorMessage());
    }
  }

  @Override
  public void onSuccess(ModelApiResponse result, int statusCode, Map<String, List<String>> responseHeaders) {
    if (result != null && StringUtils.isNotBlank(result.getCaseNumber())) {
      LOGGER.info("Report sent, new case {}", result.getCaseNumber());
      listener.onUploadSuccess(result.getCaseNumber(), false);
    } else if (result != null && StringUtils.isNotBlank(result.getExistingCase())) {
      LOGGER.info("Report sent to existing case {}", result.getExistingCase());
      listener.onUploadSuccess(result.getExistingCase(), true);
    } else {
      LOGGER.error("Server answered the report without a case number");
      listener.onUploadFailure();
    }
  }

  @Override
  public void onUploadProgress(long bytesWritten, long contentLength, boolean done) {
    listener.onUploadProgress(bytesWritten, contentLength, done);
  }

  @Override
  public void onDownloadProgress(long bytesRead, long contentLength, boolean done) {
    listener.onDownloadProgress(bytesRead, contentLength, done);
  }
}
