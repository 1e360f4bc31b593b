/*
 * Requests an access token for an attachment by key with a GET on
 * /attachment/{attachmentKey}/getToken. Build the call with createGetTokenForAttachmentKeyCall,
 * then run it with executeAndWait, which decodes a success as ModelTokenResponse and an error as
 * ModelErrorResponse.
 */
package com.valsato.beds.service.crmclient.api;

import com.valsato.beds.service.crmclient.Pair;
import com.valsato.beds.service.crmclient.api.internal.ApiClient;
import com.valsato.beds.service.crmclient.exception.ApiException;
import com.valsato.beds.service.crmclient.model.ModelErrorResponse;
import com.valsato.beds.service.crmclient.model.ModelTokenResponse;
import com.squareup.okhttp.Call;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TokenApi {
    private final ApiClient apiClient;

    private static final Logger LOGGER = LoggerFactory.getLogger(TokenApi.class);

    public TokenApi(ApiClient apiClient) {
        this.apiClient = apiClient;
    }

    public Object executeAndWait(Call call) throws ApiException {
        return apiClient.executeAndWait(call, ModelTokenResponse.class, ModelErrorResponse.class);
    }


    /**
     * The key is escaped before it is substituted, so key abc gives /attachment/abc/getToken.
     */
    public Call createGetTokenForAttachmentKeyCall(String attachmentKey, String pcToolLanguage) {
        // create path and map variables
        String localVarPath = "/attachment/{attachmentKey}/getToken"
                .replaceAll("\\{attachmentKey\\}", ApiClient.escapeString(attachmentKey));

        // query params
        List<Pair> localVarQueryParams = new ArrayList<>();

        // The language query parameter is added only when it is non-null.
        if (pcToolLanguage != null) {
            localVarQueryParams.add(apiClient.parameterToPair("pcToolLanguage", pcToolLanguage));
        }


        Map<String, String> localVarHeaderParams = apiClient.getHeaderParameter();

        // Uses the buildCall form without a body argument and passes the client's header map as it
        // is.
        return apiClient.buildCall(localVarPath, "GET", localVarHeaderParams, localVarQueryParams);
    }

}
