/*
 * A bound service that, from onBind on, requests the stored API server's /keepSession every five
 * minutes, scheduled on the main looper. The first non-200 reply cancels the loop, keepSession
 * through the binder restarts it, and onDestroy cancels it; isKeepSession mirrors whether the loop
 * is running.
 */
package com.application.yongbao.util;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.application.yongbao.object.ApiResult;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

// 綁定後每隔一段時間帶 session cookie 連回網站, 讓 session 不過期
public class KeepSessionService extends Service implements CustomCallBack.NetworkCallback {

    private static final int KEEP_SESSION_TIME = 5 * 60 * 1000;   // 5 分鐘

    private final IBinder mBinder = new KeepSessionBinder();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private NetworkManager mNetworkManager;

    public boolean isKeepSession;

    public class KeepSessionBinder extends Binder {
        public KeepSessionService getService() {
            return KeepSessionService.this;
        }
    }

    private final Runnable mKeepSessionRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                URL url = new URL(Utility.getApiServer(KeepSessionService.this) + "/keepSession");
                mNetworkManager.getRestfulWithHeader("keep_session", url, KeepSessionService.this);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            // Reschedules even when the URL fails, so the loop only ends through stopKeepSession;
            // with no stored server the address is "null/keepSession", which is rejected and just
            // printed.
            mHandler.postDelayed(this, KEEP_SESSION_TIME);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        CustomCallBack callBack = new CustomCallBack();
        callBack.setNetworkCallback(this);
        mNetworkManager = new NetworkManager(callBack);
    }

    @Override
    public IBinder onBind(Intent intent) {
        keepSession();
        return mBinder;
    }

    @Override
    public void onDestroy() {
        stopKeepSession();
        super.onDestroy();
    }

    public void keepSession() {
        isKeepSession = true;
        // Removing first leaves a single pending run, so repeated calls or rebinds do not stack
        // loops; post sends the first request right away.
        mHandler.removeCallbacks(mKeepSessionRunnable);
        mHandler.post(mKeepSessionRunnable);
    }

    private void stopKeepSession() {
        isKeepSession = false;
        mHandler.removeCallbacks(mKeepSessionRunnable);
    }

    // 網站不再接受這個 session: 停止, 等網頁送來新的 sessionId
    @Override
    public void onNetworkResult(ApiResult apiResult) {
        if (apiResult.getResponseCode() != HttpURLConnection.HTTP_OK) {
            // No retry follows; the session stays lapsed until keepSession is called again.
            stopKeepSession();
        }
    }
}
