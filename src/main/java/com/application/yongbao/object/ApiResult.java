/*
 * Carries the outcome of one request, set once in the constructor and read through getters.
 * ApiManager reads the status, message, exception, JSON body, name and base URL to log and route
 * replies, while KeepSessionService looks only at the status code.
 */
package com.application.yongbao.object;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;

// What NetworkAsyncTask got back for one request
public class ApiResult {

    private int mResponseCode;
    private String mResponseMsg;
    private Map<String, List<String>> mHeaderMap;
    private Exception mException;
    private JSONObject mJsonObj;
    private String mApiName;
    private String mErrorBaseUrl;   // protocol://host[:port] of the request
    private String mElapsedTime;

    /**
     * Nothing is checked here, so consumers must gate on the code: ApiManager reads the JSON
     * object only when the code is 200.
     */
    public ApiResult(int responseCode, String responseMsg, Map<String, List<String>> headerMap, Exception exception,
                     JSONObject jsonObj, String apiName, String errorBaseUrl, String elapsedTime) {
        mResponseCode = responseCode;
        mResponseMsg = responseMsg;
        mHeaderMap = headerMap;
        mException = exception;
        mJsonObj = jsonObj;
        mApiName = apiName;
        mErrorBaseUrl = errorBaseUrl;
        mElapsedTime = elapsedTime;
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    public String getResponseMsg() {
        return mResponseMsg;
    }

    public Exception getException() {
        return mException;
    }

    public JSONObject getJsonObj() {
        return mJsonObj;
    }

    public String getApiName() {
        return mApiName;
    }

    public String getErrorBaseUrl() {
        return mErrorBaseUrl;
    }
}
