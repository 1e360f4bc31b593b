/*
 * Checks whether the report service answers, with a GET on /alive that asks for JSON.
 * getAliveAndWait builds the call and runs it at once, decoding a success as ModelAliveResponse.
 */
package com.valsato.beds.service.crmclient.api;

import com.valsato.beds.service.crmclient.api.internal.ApiClient;
import com.valsato.beds.service.crmclient.exception.ApiException;
import com.valsato.beds.service.crmclient.model.ModelAliveResponse;
import com.squareup.okhttp.Call;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReportAreYouAliveApi {
    private final ApiClient apiClient;

    private static final Logger LOGGER = LoggerFactory.getLogger(ReportAreYouAliveApi.class);

    public ReportAreYouAliveApi(ApiClient apiClient) {
        this.apiClient = apiClient;
    }

    /**
     * Build call for getAlive.
     * @return The call to execute
     */
    Call createGetAliveCall() throws ApiException {
        Object localVarPostBody = null;

        String localVarPath = "/alive";

        Map<String, String> localVarHeaderParams = new HashMap<>();

        String[] localVarAccepts = {"application/json"};
        String localVarAccept = apiClient.selectHeaderAccept(localVarAccepts);
        // The Accept header is set only when selectHeaderAccept returns a value.
        if (localVarAccept != null) {
            localVarHeaderParams.put("Accept", localVarAccept);
        }

        // No form parameters and no upload progress listener are passed.
        return apiClient.buildCall(localVarPath, "GET", localVarPostBody, localVarHeaderParams, null, null);
    }

    public Object getAliveAndWait() throws ApiException {
        com.squareup.okhttp.Call call = createGetAliveCall();

        // Unlike the other APIs here, an error body is decoded as a plain String.
        return apiClient.executeAndWait(call, ModelAliveResponse.class, String.class);
    }
}
