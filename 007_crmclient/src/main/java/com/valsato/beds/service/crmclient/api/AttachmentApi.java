/*
 * Builds and runs the HTTP calls that create and update an attachment at /attachment. Each build
 * method collects an optional pcToolLanguage query parameter, the client's header map and an empty
 * form map, and can hook download progress into the HTTP client. It then hands these to
 * ApiClient.buildCall. The returned Call goes to the matching AndWait method, which runs it and
 * decodes the reply: create uses POST and expects a ModelAttachment, update uses PATCH and expects
 * a String.
 */
package com.valsato.beds.service.crmclient.api;

import com.valsato.beds.service.crmclient.Pair;
import com.valsato.beds.service.crmclient.ProgressRequestBody;
import com.valsato.beds.service.crmclient.ProgressResponseBody;
import com.valsato.beds.service.crmclient.api.internal.ApiClient;
import com.valsato.beds.service.crmclient.exception.ApiException;
import com.valsato.beds.service.crmclient.model.ModelAttachment;
import com.valsato.beds.service.crmclient.model.ModelErrorResponse;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AttachmentApi {

    /**
     * Builds, runs and decodes every call; all methods here delegate to it.
     */
    private final ApiClient apiClient;

    private static final String QUERY_PARAMETER_TOOL_LANGUAGE = "pcToolLanguage";

    private static final Logger LOGGER = LoggerFactory.getLogger(AttachmentApi.class);

    public AttachmentApi(ApiClient apiClient) {
        this.apiClient = apiClient;
    }


    /**
     * Create and update share this path and differ only in their HTTP method.
     */
    public static final String ATTACHMENT_SUBPATH = "/attachment";

    public Call createAttachmentCall(ModelAttachment body, final ProgressResponseBody.ProgressListener progressListener, ProgressRequestBody.ProgressRequestListener progressRequestListener, String pcToolLanguage) {
        // create path and map variables
        String localVarPath = ATTACHMENT_SUBPATH;

        // query params
        List<Pair> localVarQueryParams = new ArrayList<>();

        // The language parameter is sent only when given; a null language leaves the query list
        // empty.
        if (pcToolLanguage != null) {
            localVarQueryParams.add(apiClient.parameterToPair(QUERY_PARAMETER_TOOL_LANGUAGE, pcToolLanguage));
        }

        Map<String, String> localVarHeaderParams = apiClient.getHeaderParameter();
        Map<String, Object> localVarFormParams = new HashMap<>();

        // With a listener, a network interceptor is added to the client returned by getHttpClient.
        // It lets the request proceed, then swaps the response body for a ProgressResponseBody
        // that reports bytes read to the listener. Upload progress goes separately, through
        // progressRequestListener to buildCall.
        if (progressListener != null) {
            apiClient.getHttpClient().networkInterceptors().add((Interceptor) chain -> {
                Response originalResponse = chain.proceed(chain.request());
                return originalResponse.newBuilder()
                        .body(new ProgressResponseBody(originalResponse.body(), progressListener))
                        .build();
            });
        }

        return apiClient.buildCall(localVarPath, "POST", body, localVarHeaderParams, localVarFormParams, progressRequestListener, localVarQueryParams);
    }



    /**
     * Runs a Call from createAttachmentCall, decoding success as ModelAttachment and errors as
     * ModelErrorResponse, so callers must check the returned Object's type.
     */
    public Object postAttachmentAndWait(Call call) throws ApiException {
        return apiClient.executeAndWait(call, ModelAttachment.class, ModelErrorResponse.class);
    }

    /**
     * Pairs with createUpdateAttachmentCall; the success body is decoded as a plain String, not a
     * ModelAttachment.
     */
    public Object updateAttachmentAndWait(Call call) throws ApiException {
        return apiClient.executeAndWait(call, String.class, ModelErrorResponse.class);
    }

    public Call createUpdateAttachmentCall(ModelAttachment body, final ProgressResponseBody.ProgressListener progressListener, ProgressRequestBody.ProgressRequestListener progressRequestListener, String pcToolLanguage) throws ApiException {
        Object localVarPostBody = body;

        // create path and map variables
        String localVarPath = ATTACHMENT_SUBPATH;

        // query params
        List<Pair> localVarQueryParams = new ArrayList<>();

        if (pcToolLanguage != null) {
            localVarQueryParams.add(apiClient.parameterToPair(QUERY_PARAMETER_TOOL_LANGUAGE, pcToolLanguage));
        }

        Map<String, String> localVarHeaderParams = apiClient.getHeaderParameter();
        Map<String, Object> localVarFormParams = new HashMap<>();

        if (progressListener != null) {
            apiClient.getHttpClient().networkInterceptors().add((Interceptor) chain -> {
                Response originalResponse = chain.proceed(chain.request());
                return originalResponse.newBuilder()
                        .body(new ProgressResponseBody(originalResponse.body(), progressListener))
                        .build();
            });
        }

        // Same request as createAttachmentCall except for the PATCH method.
        return apiClient.buildCall(localVarPath, "PATCH", localVarPostBody, localVarHeaderParams, localVarFormParams, progressRequestListener, localVarQueryParams);
    }

}
