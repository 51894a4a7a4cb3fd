/*
 * Covers the AppsFlyer deep link and push notifications. The push helper finds the receiver the
 * manifest declares for the broadcast, builds it by reflection, calls onReceive and returns the
 * first notification posted. The deep-link test stores the link's code and keyword with no site
 * reachable, then checks that the next site load and appInit carry them. The push tests launch the
 * app with a notification's tap intent.
 */
package com.application.yongbao;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.application.yongbao.stub.OperatorServer;
import com.application.yongbao.util.Utility;
import com.appsflyer.AppsFlyerLib;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;


// The AppsFlyer deep link, push notifications
public class DeepLinkPushTest extends AppRun {

    // Pushy's and the host's part: the broadcast reaches the receiver that the manifest declares for it
    private Notification push(Intent intent) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // setPackage limits the query to this app's receivers. get(0) takes the first match and
        // throws if none is declared.
        String receiver = app.getPackageManager().queryBroadcastReceivers(intent.setPackage(app.getPackageName()), 0).get(0).activityInfo.name;
        ((BroadcastReceiver) Class.forName(receiver).getDeclaredConstructor().newInstance()).onReceive(app, intent);
        // Returns the first notification posted, so a later push in the same test does not change
        // what the caller already holds.
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
    }

    @Test
    public void deepLinkIsStoredAddedToTheNextSiteAndSentOnAppInit() throws Exception {
        // The server is stopped so the launch reaches no site and the deep link is handled on its
        // own. deep_link_value becomes the stored code and deep_link_sub1 the keyword.
        server.stop();
        activity = Start.launch(null).get();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("bs://open?deep_link_value=code1&deep_link_sub1=kw1"));
        AppsFlyerLib.getInstance().performOnDeepLinking(link, activity);
        Start.waitFor(() -> Utility.getAfKeyword(activity).equals("kw1"));
        assertEquals("code1", Utility.getAfCode(activity));

        // A new server on the same port lets directUrl home load a site, and the app appends
        // /af/code1/kw1 to its address.
        server = new OperatorServer(18138);
        send("{\"directUrl\":\"home\"}");
        Start.waitFor(() -> Start.webView(activity).getUrl() != null);
        assertEquals("http://localhost:18138/af/code1/kw1", web().getLastLoadedUrl());
        // appInit then passes the code and keyword, in that order, to the page's affiliate
        // handler.
        send("{\"webState\":\"appInit\"}");
        assertEquals("javascript:FE.AffiliateHandler.handleAffiliate(\"code1\", \"kw1\")", web().getLastEvaluatedJavascript());
    }

    @Test
    public void pushShowsANotificationWhoseTapOpensTheAppAtItsOwnUrlOnce() throws Exception {
        Notification notification = push(new Intent("pushy.me").putExtra("title", "Win")
                .putExtra("message", "Bonus").putExtra("url", "http://localhost:18138/promo"));
        assertEquals("Win", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Bonus", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.mipmap.ic_launcher_bs, notification.getSmallIcon().getResId());
        // This second push, for /later, does not replace the first notification's url: its tap
        // intent still opens /promo.
        push(new Intent("pushy.me").putExtra("url", "http://localhost:18138/later"));

        controller = Start.launch(shadowOf(notification.contentIntent).getSavedIntent());
        activity = controller.get();
        Start.waitFor(() -> Start.webView(activity).getUrl() != null);
        Start.playPage(activity);
        // The first appInit loads the push's url. After the page moves to /lobby, another appInit
        // leaves it there, so the url is used once.
        send("{\"webState\":\"appInit\"}");
        assertEquals("http://localhost:18138/promo", web().getLastLoadedUrl());
        Start.webView(activity).loadUrl("http://localhost:18138/lobby");
        send("{\"webState\":\"appInit\"}");
        assertEquals("http://localhost:18138/lobby", web().getLastLoadedUrl());
    }

    @Test
    public void pushWithoutTextsUsesTheDefaults() throws Exception {
        // With no extras, the title falls back to "bs" and the text to "No Message!".
        Notification notification = push(new Intent("pushy.me"));
        assertEquals("bs", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("No Message!", notification.extras.getString(Notification.EXTRA_TEXT));
    }
}
