/*
 * Sends the version request and domain tests through one NetworkManager and handles both replies
 * in onNetworkResult, which the constructor registers as the shared callback's network listener. A
 * successful get_version stores a VersionInfo in Utility and, after getVersion(true), starts one
 * domain test round; each test_domain reply lands in Utility's pass or fail list and is forwarded
 * to the ApiCallback. setHandler must be called before anything is logged, since showLog posts to
 * that handler.
 */
package com.application.yongbao.util;

import android.content.Context;
import android.os.Handler;

import com.application.yongbao.R;
import com.application.yongbao.object.ApiResult;
import com.application.yongbao.object.UrlInfo;
import com.application.yongbao.object.VersionInfo;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

// 版本資訊與網域測試: 經 NetworkManager 送出, 結果交給 ApiCallback
public class ApiManager implements CustomCallBack.NetworkCallback {

    private Context mContext;
    private CustomCallBack mCustomCallBack;
    private NetworkManager mNetworkManager;
    private Handler mHandler;
    /**
     * Set by getVersion(true) and cleared by the next successful version reply; a failed reply
     * leaves it set, so a later getVersion still triggers the round.
     */
    private boolean isNeedTestDomain;

    public ApiManager(Context context, CustomCallBack callBack) {
        mContext = context;
        mCustomCallBack = callBack;
        // Replaces any network listener already set on this shared CustomCallBack.
        mCustomCallBack.setNetworkCallback(this);
        mNetworkManager = new NetworkManager(callBack);
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    // 取得版本資訊; isCreate 時接著測試網域
    public void getVersion(boolean isCreate) {
        if (isCreate) {
            isNeedTestDomain = true;
        }
        try {
            mNetworkManager.getRestful("get_version", new URL(mContext.getString(R.string.version_url)));
        } catch (MalformedURLException e) {
            Utility.showLog(mHandler, "get_version " + e);
        }
    }

    // 測試一個網址
    public void testDomain(String address) {
        try {
            mNetworkManager.getRestful("test_domain", new URL(address));
        } catch (MalformedURLException e) {
            Utility.showLog(mHandler, "test_domain " + e);
        }
    }

    @Override
    public void onNetworkResult(ApiResult apiResult) {
        boolean isSuccess = apiResult.getResponseCode() == HttpURLConnection.HTTP_OK;
        // Shared by the log and the ApiCallback: base URL, status code and status message.
        String message = apiResult.getErrorBaseUrl() + " " + apiResult.getResponseCode() + " " + apiResult.getResponseMsg();
        if (!isSuccess) {
            Utility.showLog(mHandler, apiResult.getApiName() + " fail: " + message
                    + (apiResult.getException() == null ? "" : " " + apiResult.getException()));
        }

        switch (apiResult.getApiName()) {
            case "get_version":
                if (isSuccess) {
                    Utility.setVersionInfo(new VersionInfo(apiResult.getJsonObj()));
                    if (isNeedTestDomain) {
                        isNeedTestDomain = false;
                        Utility.testApiServer(this, true);
                    }
                }
                break;
            case "test_domain":
                // Records the base URL rather than the tested address, so two addresses on one
                // host give equal entries.
                UrlInfo urlInfo = new UrlInfo(apiResult.getErrorBaseUrl());
                if (isSuccess) {
                    Utility.getUrlInfoList().add(urlInfo);
                } else {
                    Utility.getFailUrlInfoList().add(urlInfo);
                }
                // Needs an ApiCallback already set, or this call fails; it fires for passes and
                // failures alike.
                mCustomCallBack.getApiCallback().onApiResult(isSuccess, "test_domain", message);
                break;
        }
    }
}
