package com.valsato.beds.service.crmclient.api.internal;

import com.valsato.beds.service.crmclient.exception.ApiException;

import java.util.List;
import java.util.Map;

/**
 * Callback for asynchronous API call.
 *
 * @param <SuccessModel>
 *            The type of the Model.
 * @param <ErrorModel>
 *            The type of the ErrorModel.
 */
public interface ApiCallback<SuccessModel, ErrorModel> {
    /**
     * This is called when the API call fails.
     * 
     * @param e
     *            The exception causing the failure
     * @param statusCode
     *            Status code of the response if available, otherwise it would be 0
     * @param responseHeaders
     *            Headers of the response if available, otherwise it would be null
     */
    void onFailure(ApiException e, int statusCode, Map<String, List<String>> responseHeaders);

    /**
     * This is called when the API call is explicitly declared to return an error response.
     * 
     * The data and headers contained in the error response are passed on to this ApiCallback.
     * 
     * @param result
     *            The result deserialized from the response of the HTTP call.
     * @param statusCode
     *            Status code of the response.
     * @param responseHeaders
     *            Headers of the response.
     */
    void onError(ErrorModel result, int statusCode, Map<String, List<String>> responseHeaders);

    /**
     * This is called when the API call is successfully executed and reaches the server.
     * 
     * The data and headers contained in the response are passed on to this ApiCallback.
     * 
     * @param result
     *            The result deserialized from the response of the HTTP call, or possibly null for void-type endpoints.
     * @param statusCode
     *            Status code of the response.
     * @param responseHeaders
     *            Headers of the response.
     */
    void onSuccess(SuccessModel result, int statusCode, Map<String, List<String>> responseHeaders);

    /**
     * This is called periodically as data is being uploaded to the server.
     * 
     * @param bytesWritten
     *            Number of bytes that were uploaded so far.
     * @param contentLength
     *            The Content-Length of the data being uploaded.
     * @param done
     *            Flag indicating whether the upload has finished. If true, this should be the last call for current upload.
     */
    void onUploadProgress(long bytesWritten, long contentLength, boolean done);

    /**
     * This is called periodically as data is being downloaded from the server.
     * 
     * @param bytesRead
     *            Number of bytes that were downloaded so far.
     * @param contentLength
     *            The Content-Length of the data being downloaded.
     * @param done
     *            Flag indicating whether the download has finished. If true, this should be the last call for current donwload.
     */
    void onDownloadProgress(long bytesRead, long contentLength, boolean done);

}
