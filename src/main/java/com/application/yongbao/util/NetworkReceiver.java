/*
 * Shows a toast on each connectivity change, naming which of mobile data and Wi-Fi are connected,
 * or saying the network is down when neither is.
 */
package com.application.yongbao.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.application.yongbao.MainActivity;
import com.application.yongbao.R;

public class NetworkReceiver extends BroadcastReceiver {

    private MainActivity mMainActivity;

    /**
     * The caller must pass a MainActivity, because any other Activity fails this cast.
     */
    public NetworkReceiver(Activity mainActivity){
        mMainActivity = (MainActivity) mainActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent){

        // Skipping the sticky broadcast replayed at registration means toasts appear only for
        // changes made after the receiver is registered.
        if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION) && !isInitialStickyBroadcast()){

            ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mobile = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifi = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            boolean isMobileConnected = mobile != null && mobile.isConnected();   // no info: not connected
            boolean isWifiConnected = wifi != null && wifi.isConnected();

            // Mobile data and Wi-Fi can both be connected, which gives two toasts in a row.
            if (!isMobileConnected && !isWifiConnected) {
                showToast(context, context.getResources().getString(R.string.network_disconnected));
            } else {
                if(isMobileConnected){
                    showToast(context, context.getResources().getString(R.string.mobile_connected));
                }
                if(isWifiConnected){
                    showToast(context, context.getResources().getString(R.string.wifi_connected));
                }
            }
        }
    }

    private void showToast(Context context, String msg){
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

}
