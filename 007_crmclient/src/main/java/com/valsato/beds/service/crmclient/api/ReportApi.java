package com.valsato.beds.service.crmclient.api;

import com.valsato.beds.service.crmclient.ProgressRequestBody;
import com.valsato.beds.service.crmclient.ProgressResponseBody;
import com.valsato.beds.service.crmclient.api.internal.ApiCallback;
import com.valsato.beds.service.crmclient.api.internal.ApiClient;
import com.valsato.beds.service.crmclient.model.ModelApiResponse;
import com.valsato.beds.service.crmclient.model.ModelErrorResponse;
import com.valsato.beds.service.crmclient.xml.EBikeCRMType;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Response;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends report data to the report endpoint as a multipart form.
 */
public class ReportApi {

    private final ApiClient apiClient;

    public ReportApi(ApiClient apiClient) {
        this.apiClient = apiClient;
    }

    /**
     * Upload a new Report
     * @param pcToolLanguage The pcToollanguage that represents the local setting of the language of the tool that was used to generate the report. (optional)
     * @param reportFile The report file to upload (optional)
     * @param caseNumber The caseNumber a report will attach to. (optional)
     * @param progressListener Progress listener
     * @param progressRequestListener Progress request listener
     * @return Call to execute
     */
    private com.squareup.okhttp.Call reportPostCall(String pcToolLanguage, EBikeCRMType data, File reportFile, String caseNumber, final ProgressResponseBody.ProgressListener progressListener, final ProgressRequestBody.ProgressRequestListener progressRequestListener) {
        // No request body: every value travels as a form field.
        Object localVarPostBody = null;

        // create path and map variables
        String localVarPath = "/report";

        Map<String, String> localVarHeaderParams = new HashMap<>();
        Map<String, Object> localVarFormParams = new HashMap<>();

        // The field is named "pc-toolLanguage" with a hyphen, unlike the "pcToolLanguage" query
        // parameter used by the other calls.
        if (pcToolLanguage != null) {
            localVarFormParams.put("pc-toolLanguage", pcToolLanguage);
        }
        // data, data.getIbd() and data.getCaseInfo() must be non-null or this throws
        // NullPointerException; only their individual null fields are skipped.
        if(data.getPcToolVersion() != null) {
            localVarFormParams.put("pcToolVersion", data.getPcToolVersion());
        }
        if(data.getIbd().getDongleId() != null) {
            localVarFormParams.put("dongleId", data.getIbd().getDongleId());
        }
        if (reportFile != null) {
            // The file goes into the form map as a File object, next to the String fields.
            localVarFormParams.put("reportFile", reportFile);
        }
        if (data.getIbd().getCountry() != null) {
            localVarFormParams.put("accountCountry", data.getIbd().getCountry());
        }
        if (data.getIbd().getCustomerNumber() != null) {
            localVarFormParams.put("accountNumber", data.getIbd().getCustomerNumber());
        }
        if (data.getIbd().getContactName() != null) {
            localVarFormParams.put("contactName", data.getIbd().getContactName());
        }
        if (data.getIbd().getContactEmail() != null) {
            localVarFormParams.put("contactEmail", data.getIbd().getContactEmail());
        }
        if (data.getCaseInfo().getDateOfPurchase() != null) {
            localVarFormParams.put("purchaseDate", data.getCaseInfo().getDateOfPurchase());
        }
        if (data.getCaseInfo().getProductFamily() != null) {
            localVarFormParams.put("productFamily", data.getCaseInfo().getProductFamily());
        }
        if (caseNumber != null) {
            localVarFormParams.put("caseNumber", caseNumber);
        }

        final String[] localVarAccepts = {
                "application/json"
        };
        // Accept is only set when selectHeaderAccept returns a value.
        final String localVarAccept = apiClient.selectHeaderAccept(localVarAccepts);
        if (localVarAccept != null) localVarHeaderParams.put("Accept", localVarAccept);

        // Content-Type is fixed to multipart/form-data even when no report file is given.
        localVarHeaderParams.put("Content-Type", "multipart/form-data");

        if(progressListener != null) {
            apiClient.getHttpClient().networkInterceptors().add((Interceptor) chain -> {
                Response originalResponse = chain.proceed(chain.request());
                return originalResponse.newBuilder()
                        .body(new ProgressResponseBody(originalResponse.body(), progressListener))
                        .build();
            });
        }

        // This buildCall overload takes no query parameters; everything is in the form.
        return apiClient.buildCall(localVarPath, "POST", localVarPostBody, localVarHeaderParams, localVarFormParams, progressRequestListener);
    }

    /**
     * Upload a new Report (asynchronously)
     * @param pcToolLanguage The pcToollanguage that represents the local setting of the language of the tool that was used to generate the report. (optional)
     * @param reportFile The report file to upload (optional)
     * @param caseNumber The caseNumber a report will attach to. (optional)
     * @param callback The callback to be executed when the API call finishes
     * @return The request call
     */
    public com.squareup.okhttp.Call reportPostAsync(String pcToolLanguage, EBikeCRMType data, File reportFile, String caseNumber, final ApiCallback callback) {
        // Both listeners stay null without a callback, so no progress interceptor is added.
        ProgressResponseBody.ProgressListener progressListener = null;
        ProgressRequestBody.ProgressRequestListener progressRequestListener = null;

        if (callback != null) {
            progressListener = (bytesRead, contentLength, done) -> callback.onDownloadProgress(bytesRead, contentLength, done);

            progressRequestListener = (bytesWritten, contentLength, done) -> callback.onUploadProgress(bytesWritten, contentLength, done);
        }

        com.squareup.okhttp.Call call = reportPostCall(pcToolLanguage, data, reportFile, caseNumber, progressListener, progressRequestListener);
        // Sends the call in the background; the returned Call can still be cancelled by the
        // caller.
        apiClient.executeAsync(call, callback, ModelApiResponse.class, ModelErrorResponse.class);
        return call;
    }
}
