/*
 * Turns each request call into an ApiInfo holding the API name, URL, HTTP method, optional body
 * with a JSON flag, optional version and session headers, and the shared callback, then starts a
 * new NetworkAsyncTask with it on the thread pool executor. The callback given to the constructor
 * is reused by every request, and each public method returns at once without waiting for the
 * response.
 */
package com.application.yongbao.util;

import android.content.Context;
import android.os.AsyncTask;

import com.application.yongbao.object.ApiInfo;

import java.net.URL;

public class NetworkManager {

    private final String TAG = getClass().getSimpleName();

    private CustomCallBack mCustomCallBack;
    /**
     * Holds only the most recent request; every call replaces it, while tasks already started keep
     * the ApiInfo that was passed to them.
     */
    private ApiInfo mApiInfo;

    //constructor 建構子
    public NetworkManager(CustomCallBack callback) {
        mCustomCallBack = callback;
    }

    //GET
    public void getRestful(String apiName, URL url){
        // Variants without headers pass null for the version and an empty string for the session
        // id.
        mApiInfo = new ApiInfo(apiName, url, "GET", false, null, null, "", mCustomCallBack);
        // THREAD_POOL_EXECUTOR lets requests run in parallel, so responses may reach the shared
        // callback in any order.
        new NetworkAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mApiInfo);
    }
    public void getRestfulWithData(String apiName, URL url, boolean isJsonData, String data){
        mApiInfo = new ApiInfo(apiName, url, "GET", isJsonData, data, null, "", mCustomCallBack);
        new NetworkAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mApiInfo);
    }
    public void getRestfulWithHeader(String apiName, URL url, Context context){

        // Header values are read from the context at call time, so each request carries the
        // session id current when it was made.
        String version = Utility.getFullVersionName(context);
        String sessionId = Utility.getSessionId(context);

        mApiInfo = new ApiInfo(apiName, url, "GET", false, null, version, sessionId, mCustomCallBack);
        new NetworkAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mApiInfo);
    }

    //POST
    public void postRestful(String apiName, URL url){
        mApiInfo = new ApiInfo(apiName, url, "POST", false, null,null, "",mCustomCallBack);
        new NetworkAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mApiInfo);
    }
    public void postRestfulWithData(String apiName, URL url, boolean isJsonData, String data){
        mApiInfo = new ApiInfo(apiName, url, "POST", isJsonData, data, null, "",mCustomCallBack);
        new NetworkAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mApiInfo);
    }
    public void postRestfulWithHeader(String apiName, URL url, Context context){

        String version = Utility.getFullVersionName(context);
        String sessionId = Utility.getSessionId(context);

        mApiInfo = new ApiInfo(apiName, url, "POST", false, null,version, sessionId,mCustomCallBack);
        new NetworkAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mApiInfo);
    }

    public void postRestfulWithDataHeader(String apiName, URL url, boolean isJsonData, String data, Context context){

        String version = Utility.getFullVersionName(context);
        String sessionId = Utility.getSessionId(context);

        mApiInfo = new ApiInfo(apiName, url, "POST", isJsonData, data, version, sessionId,mCustomCallBack);
        new NetworkAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mApiInfo);

    }

}
