/*
 * Turns an incoming push broadcast into a system notification that opens MainActivity. Title,
 * message and url come from the intent extras, with fixed fallbacks for the title and message, and
 * the url is forwarded to MainActivity as the notificationUrl extra.
 */
package com.application.yongbao.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.application.yongbao.MainActivity;

import me.pushy.sdk.Pushy;

public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        String notificationTitle = "";
        String notificationMessage = "";
        String notificationUrl = "";

        //get title
        if(intent.getStringExtra("title") != null) {
            notificationTitle = intent.getStringExtra("title");
        }
        else {
            notificationTitle = "bs";
        }

        //get message
        if(intent.getStringExtra("message") != null) {
            notificationMessage = intent.getStringExtra("message");
        }
        else {
            notificationMessage = "No Message!";
        }

        //get url
        if(intent.getStringExtra("url") != null) {
            // When no url extra arrives, the empty string is kept and still put into the launch
            // intent.
            notificationUrl = intent.getStringExtra("url");
        }

        //build main Intent
        Intent mainIntent = new Intent(context, MainActivity.class);
        // NEW_TASK is needed to start an activity from a receiver's context, and CLEAR_TASK clears
        // the existing task so MainActivity starts fresh.
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        //pass url to main activity
        mainIntent.putExtra("notificationUrl", notificationUrl);

        //build intent pendingIntent
        int notificationId = (int) (Math.random() * 100000);
        // The random id, from 0 to 99999, is both the PendingIntent request code and the
        // notification id. With FLAG_UPDATE_CURRENT, distinct codes keep each notification's url
        // extra from overwriting another's, and FLAG_IMMUTABLE stops holders of the PendingIntent
        // from altering the intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        //build small icon by resource
        int small_icon = context.getResources().getIdentifier("ic_launcher_bs", "mipmap", "com.application.yongbao.bs");

        //build Notification
        NotificationCompat.Builder notification = new NotificationCompat.Builder(context, "com.application.yongbao.bs")
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setSmallIcon(small_icon)
                .setContentTitle(notificationTitle)
                .setContentText(notificationMessage)
                .setContentIntent(pendingIntent);

        // Applies a notification channel to the builder through the Pushy SDK before the
        // notification is built.
        Pushy.setNotificationChannel(notification, context);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting with an id that is already shown replaces that notification instead of adding a
        // new one.
        notificationManager.notify(notificationId, notification.build());
    }

}
