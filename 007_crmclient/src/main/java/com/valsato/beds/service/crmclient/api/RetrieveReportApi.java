/*
 * Fetches a stored case report as XML with a GET on /case/{caseNumber}. createRetrieveCall builds
 * the request and retrieveReportAndWait runs it synchronously. retrieveReportAsync builds the
 * call, starts it and returns the Call in one step. Synchronous errors decode as
 * ModelErrorResponse, asynchronous ones as String.
 */
package com.valsato.beds.service.crmclient.api;

import com.valsato.beds.service.crmclient.Pair;
import com.valsato.beds.service.crmclient.api.internal.ApiCallback;
import com.valsato.beds.service.crmclient.api.internal.ApiClient;
import com.valsato.beds.service.crmclient.exception.ApiException;
import com.valsato.beds.service.crmclient.model.ModelErrorResponse;
import com.squareup.okhttp.Call;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RetrieveReportApi {
    private ApiClient apiClient;
    private static final Logger LOGGER = LoggerFactory.getLogger(RetrieveReportApi.class);
    private static final String PARAM_PCTOOL_LANGUAGE = "pcToolLanguage";
    private static final String PARAM_ACCOUNT_NUMBER = "accountNumber";

    public RetrieveReportApi(ApiClient apiClient) {
        this.apiClient = apiClient;
    }


    public Call createRetrieveCall(String customerNumber, String caseNumber, String pcToolLanguage) {

        List<Pair> localVarQueryParams = new ArrayList<>();

        // Both query parameters depend on pcToolLanguage. With a null language, accountNumber is
        // not sent even when customerNumber is set; with a language, accountNumber is added even
        // if customerNumber is null.
        if (pcToolLanguage != null) {
            localVarQueryParams.add(apiClient.parameterToPair(PARAM_ACCOUNT_NUMBER, customerNumber));
            localVarQueryParams.add(apiClient.parameterToPair(PARAM_PCTOOL_LANGUAGE, pcToolLanguage));
        }

        // The escaped case number replaces the placeholder, so caseNumber 12345 gives /case/12345.
        String localVarPath = "/case/{caseNumber}".replaceAll("\\{caseNumber\\}", ApiClient.escapeString(caseNumber));

        LOGGER.info("Creating report retrievecall. URL: {} ", localVarPath);

        // Get an Accept Header Parameter
        String[] localVarAccepts = {
                "application/xml"
        };
        // Only application/xml is offered, so the reply is expected as XML text.
        final String localVarAccept = apiClient.selectHeaderAccept(localVarAccepts);

        final Map<String, String> localVarHeaderParams = new HashMap<>();
        localVarHeaderParams.put("Accept", localVarAccept);

        return apiClient.buildCall(localVarPath, "GET", null, localVarHeaderParams, localVarQueryParams);
    }

    /**
     * @param call the call that should be executed and the resulting body should return
     * @throws ApiException Thrown if the execution fails
     */
    public Object retrieveReportAndWait(Call call) throws ApiException {
        return executeAndWait(call);
    }

    /**
     * The success body is returned as a raw String; no XML parsing happens here.
     */
    private Object executeAndWait(Call call) throws ApiException {
        return apiClient.executeAndWait(call, String.class, ModelErrorResponse.class);
    }

    public Call retrieveReportAsync(String customerNumber, String caseNumber, String pcToolLanguage, ApiCallback callback) {
        Call call = createRetrieveCall(customerNumber, caseNumber, pcToolLanguage);
        LOGGER.info("Executing report retrieve call async ...");
        // The callback receives both success and error bodies as String, and no progress listeners
        // are attached.
        apiClient.executeAsync(call, callback, String.class, String.class);
        return call;
    }
}
