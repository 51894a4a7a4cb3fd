/*
 * Registers the device with Pushy on a background thread and saves the resulting token through
 * Utility. doInBackground returns either the token string or the caught exception, so its Object
 * result has to be checked by type.
 */
package com.application.yongbao.util;

import android.app.Activity;
import android.os.AsyncTask;

import me.pushy.sdk.Pushy;

public class PushyAsyncTask extends AsyncTask<Void, Void, Object> {

    private final String TAG = getClass().getSimpleName();

    private Activity mActivity;
    private CustomCallBack mCustomCallBack;

    public PushyAsyncTask(Activity activity){
        mActivity = activity;
    }

    @Override
    protected Object doInBackground(Void... v) {

        // A failure from registering or from saving is caught below and returned instead of
        // thrown.
        try {

            // Assign a unique token to this device
            String deviceToken = Pushy.register(mActivity);

            // Save the token locally
            Utility.setPushyToken(mActivity, deviceToken);

            // Success
            return deviceToken;

        } catch (Exception exc) {

            // Error
            return exc;

        }

    }

    @Override
    protected void onPostExecute(Object result) {


    }
}
