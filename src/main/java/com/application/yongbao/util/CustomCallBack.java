/*
 * Two listener slots shared between the network layer and the screen: ApiManager fills the network
 * slot with itself and turns each raw result into an ApiCallback call. Each setter replaces the
 * previous listener, and getters return null until set.
 */
package com.application.yongbao.util;

import com.application.yongbao.object.ApiResult;

// Callbacks between the network layer (NetworkCallback) and the screen (ApiCallback)
public class CustomCallBack {

    private ApiCallback mApiCallback;
    private NetworkCallback mNetworkCallback;

    public interface ApiCallback {
        void onApiResult(boolean isSuccess, String requestName, String message);
    }

    public interface NetworkCallback {
        void onNetworkResult(ApiResult apiResult);
    }

    public void setApiCallback(ApiCallback apiCallback) {
        mApiCallback = apiCallback;
    }

    public ApiCallback getApiCallback() {
        return mApiCallback;
    }

    public void setNetworkCallback(NetworkCallback networkCallback) {
        mNetworkCallback = networkCallback;
    }

    public NetworkCallback getNetworkCallback() {
        return mNetworkCallback;
    }
}
