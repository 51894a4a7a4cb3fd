/*
 * Bundles everything one outgoing request needs into a value fixed at construction: where it goes,
 * how it is sent, what it carries, and who hears the outcome. Only getters follow, so no field
 * changes after creation.
 */
package com.application.yongbao.object;

import com.application.yongbao.util.CustomCallBack;

import java.net.URL;

// One request for NetworkAsyncTask
public class ApiInfo {

    private String mApiName;
    private URL mUrl;
    private String mMethod;
    /**
     * Marks whether mData is a JSON body; nothing here checks that the string really is JSON.
     */
    private boolean mIsJsonData;
    private String mData;
    private String mVersion;
    private String mSessionId;
    private CustomCallBack mCustomCallBack;

    /**
     * Stores every argument as given, nulls included.
     */
    public ApiInfo(String apiName, URL url, String method, boolean isJsonData, String data, String version, String sessionId, CustomCallBack callBack) {
        mApiName = apiName;
        mUrl = url;
        mMethod = method;
        mIsJsonData = isJsonData;
        mData = data;
        mVersion = version;
        mSessionId = sessionId;
        mCustomCallBack = callBack;
    }

    public String getApiName() {
        return mApiName;
    }

    public URL getUrl() {
        return mUrl;
    }

    public String getMethod() {
        return mMethod;
    }

    public boolean isJsonData() {
        return mIsJsonData;
    }

    public String getData() {
        return mData;
    }

    public String getVersion() {
        return mVersion;
    }

    public String getSessionId() {
        return mSessionId;
    }

    public CustomCallBack getCustomCallBack() {
        return mCustomCallBack;
    }
}
