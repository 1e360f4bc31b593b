package com.valsato.beds.service.crmclient.api.internal;

import com.valsato.beds.service.crmclient.Pair;
import com.valsato.beds.service.crmclient.ProgressRequestBody;
import com.valsato.beds.service.crmclient.exception.ApiException;
import com.valsato.beds.settings.SettingsProxy;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shared HTTP client of the eBike CRM APIs: builds the OkHttp calls against the CRM base URL taken
 * from the global settings, executes them and converts the answers (JSON via Gson, or raw text).
 */
public class ApiClient {

    private static final Logger LOGGER = LoggerFactory.getLogger(ApiClient.class);

    /** The global settings property holding the base URL of the CRM service. */
    public static final String CRM_SERVER_PROPERTY = "crm_server";

    /** Used when the setting is missing or no valid URL. */
    public static final String DEFAULT_CRM_BASEPATH = "https://crm.example/pctool";

    private static final String CONTENT_TYPE = "Content-Type";
    private static final String JSON_CONTENT_TYPE = "application/json";
    private static final String MULTIPART_CONTENT_TYPE = "multipart/form-data";
    private static final String FORM_CONTENT_TYPE = "application/x-www-form-urlencoded";

    private static ApiClient instance;

    private final String basePath;
    private final OkHttpClient httpClient = new OkHttpClient();
    private final Gson gson = new Gson();
    /** Default headers, sent with the calls that use this map; callers may add to it. */
    private final Map<String, String> headerParameter = new HashMap<>();

    private ApiClient() {
        basePath = parseServerUrl(CRM_SERVER_PROPERTY, DEFAULT_CRM_BASEPATH);
        LOGGER.info("CRM base path is {}", basePath);
    }

    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    /**
     * Drops the current instance, so the next getInstance reads the settings again and starts with a
     * fresh HTTP client.
     */
    public static synchronized void reset() {
        instance = null;
    }

    /**
     * Escapes a string for use in a URL path or query (spaces as %20).
     */
    public static String escapeString(String str) {
        try {
            return URLEncoder.encode(str, StandardCharsets.UTF_8.name()).replaceAll("\\+", "%20");
        } catch (UnsupportedEncodingException e) {
            return str;
        }
    }

    /**
     * Reads a server URL from the global settings; a missing or malformed value gives the default.
     */
    public String parseServerUrl(String settingKey, String defaultUrl) {
        String url = SettingsProxy.getInstance().getGlobalSettingsNoException().getProperty(settingKey, defaultUrl);
        try {
            new URL(url.trim());
            return url.trim();
        } catch (MalformedURLException ex) {
            LOGGER.error("Setting {} holds no valid URL: '{}', using {}", settingKey, url, defaultUrl, ex);
            return defaultUrl;
        }
    }

    public Pair parameterToPair(String name, String value) {
        return new Pair(name, value);
    }

    public Map<String, String> getHeaderParameter() {
        return headerParameter;
    }

    public OkHttpClient getHttpClient() {
        return httpClient;
    }

    /**
     * Returns JSON if it is among the accepted types, otherwise all of them joined; null for none.
     */
    public String selectHeaderAccept(String[] accepts) {
        if (accepts.length == 0) {
            return null;
        }
        for (String accept : accepts) {
            if (accept.toLowerCase().startsWith(JSON_CONTENT_TYPE)) {
                return accept;
            }
        }
        return StringUtils.join(accepts, ",");
    }

    /**
     * Executes the call and waits: a 2xx answer is returned as successClass, any other as errorClass
     * (String gives the raw body).
     *
     * @throws ApiException if the call fails to execute or the body cannot be read as the type
     */
    public Object executeAndWait(Call call, Class<?> successClass, Class<?> errorClass) throws ApiException {
        try {
            Response response = call.execute();
            return deserialize(response, response.isSuccessful() ? successClass : errorClass);
        } catch (IOException ex) {
            throw new ApiException(ex.getMessage(), ex);
        }
    }

    /**
     * Executes the call in the background; the result goes to the callback (onSuccess for 2xx,
     * onError otherwise, onFailure when there is no readable answer).
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void executeAsync(Call call, final ApiCallback callback, final Class<?> successClass, final Class<?> errorClass) {
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException ex) {
                LOGGER.error("Call to {} failed", request.urlString(), ex);
                if (callback != null) {
                    callback.onFailure(new ApiException(ex.getMessage(), ex), 0, null);
                }
            }

            @Override
            public void onResponse(Response response) {
                if (callback == null) {
                    return;
                }
                Map<String, List<String>> headers = response.headers().toMultimap();
                Object result;
                try {
                    result = deserialize(response, response.isSuccessful() ? successClass : errorClass);
                } catch (ApiException ex) {
                    callback.onFailure(ex, response.code(), headers);
                    return;
                }
                if (response.isSuccessful()) {
                    callback.onSuccess(result, response.code(), headers);
                } else {
                    callback.onError(result, response.code(), headers);
                }
            }
        });
    }

    public Call buildCall(String path, String method, Map<String, String> headerParams, List<Pair> queryParams) {
        return buildCall(path, method, null, headerParams, null, null, queryParams);
    }

    public Call buildCall(String path, String method, Object body, Map<String, String> headerParams, List<Pair> queryParams) {
        return buildCall(path, method, body, headerParams, null, null, queryParams);
    }

    public Call buildCall(String path, String method, Object body, Map<String, String> headerParams,
                          Map<String, Object> formParams, ProgressRequestBody.ProgressRequestListener progressRequestListener) {
        return buildCall(path, method, body, headerParams, formParams, progressRequestListener, null);
    }

    /**
     * Builds the request: URL from base path, path and query; the headers; a body by Content-Type
     * (multipart or url-encoded form from formParams, otherwise body as JSON); none for GET.
     */
    public Call buildCall(String path, String method, Object body, Map<String, String> headerParams,
                          Map<String, Object> formParams, ProgressRequestBody.ProgressRequestListener progressRequestListener,
                          List<Pair> queryParams) {
        Request.Builder builder = new Request.Builder().url(buildUrl(path, queryParams));
        String contentType = JSON_CONTENT_TYPE;
        if (headerParams != null) {
            for (Map.Entry<String, String> header : headerParams.entrySet()) {
                if (CONTENT_TYPE.equalsIgnoreCase(header.getKey())) {
                    // the body brings its own type (with the multipart boundary)
                    contentType = header.getValue();
                } else if (header.getValue() != null) {
                    builder.header(header.getKey(), header.getValue());
                }
            }
        }

        RequestBody requestBody = null;
        if (!"GET".equals(method) && !"HEAD".equals(method)) {
            if (contentType.startsWith(MULTIPART_CONTENT_TYPE)) {
                requestBody = buildMultipartBody(formParams);
            } else if (contentType.startsWith(FORM_CONTENT_TYPE)) {
                requestBody = buildFormBody(formParams);
            } else {
                requestBody = RequestBody.create(MediaType.parse(contentType), body == null ? "" : serialize(body));
            }
            if (progressRequestListener != null) {
                requestBody = new ProgressRequestBody(requestBody, progressRequestListener);
            }
        }
        Request request = builder.method(method, requestBody).build();
        return httpClient.newCall(request);
    }

    private String buildUrl(String path, List<Pair> queryParams) {
        StringBuilder url = new StringBuilder(basePath).append(path);
        if (queryParams != null) {
            String separator = "?";
            for (Pair param : queryParams) {
                if (param.getValue() != null) {
                    url.append(separator).append(escapeString(param.getName())).append('=').append(escapeString(param.getValue()));
                    separator = "&";
                }
            }
        }
        return url.toString();
    }

    private RequestBody buildMultipartBody(Map<String, Object> formParams) {
        MultipartBuilder multipart = new MultipartBuilder().type(MultipartBuilder.FORM);
        for (Map.Entry<String, Object> param : formParams.entrySet()) {
            if (param.getValue() instanceof File) {
                File file = (File) param.getValue();
                Headers partHeaders = Headers.of("Content-Disposition",
                        "form-data; name=\"" + param.getKey() + "\"; filename=\"" + file.getName() + "\"");
                multipart.addPart(partHeaders, RequestBody.create(MediaType.parse(guessContentType(file)), file));
            } else {
                multipart.addFormDataPart(param.getKey(), parameterToString(param.getValue()));
            }
        }
        return multipart.build();
    }

    private RequestBody buildFormBody(Map<String, Object> formParams) {
        FormEncodingBuilder form = new FormEncodingBuilder();
        for (Map.Entry<String, Object> param : formParams.entrySet()) {
            form.add(param.getKey(), parameterToString(param.getValue()));
        }
        return form.build();
    }

    private static String guessContentType(File file) {
        String contentType = URLConnection.guessContentTypeFromName(file.getName());
        return contentType == null ? "application/octet-stream" : contentType;
    }

    private static String parameterToString(Object param) {
        return param == null ? "" : String.valueOf(param);
    }

    private String serialize(Object body) {
        return body instanceof String ? (String) body : gson.toJson(body);
    }

    private Object deserialize(Response response, Class<?> type) throws ApiException {
        String body;
        try {
            body = response.body() == null ? null : response.body().string();
        } catch (IOException ex) {
            throw new ApiException("Could not read the response body", ex);
        }
        if (type == String.class) {
            return body;
        }
        if (StringUtils.isBlank(body)) {
            return null;
        }
        try {
            return gson.fromJson(body, type);
        } catch (JsonParseException ex) {
            throw new ApiException("Could not parse the response (HTTP " + response.code() + "): " + body, ex);
        }
    }
}
