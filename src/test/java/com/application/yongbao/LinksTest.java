/*
 * Feeds outside links to the page client's URL override and checks which intent is started. The
 * shadow package manager makes each target app installed, disabled or absent. A true return means
 * the web view does not load the link itself, and the next started intent shows where the link
 * went instead.
 */
package com.application.yongbao;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

// Links that leave the site
public class LinksTest extends AppRun {

    /**
     * True means the app took the link and the web view will not load it.
     */
    private boolean open(String url) {
        return web().getWebViewClient().shouldOverrideUrlLoading(Start.webView(activity), url);
    }

    /**
     * Takes the next started intent off the shadow queue, so each assertion uses up one and null
     * means none was started.
     */
    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Registers a package with the shadow package manager; enabled false keeps it installed but
     * disabled.
     */
    private void install(String packageName, boolean enabled) {
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = packageName;
        packageInfo.applicationInfo.enabled = enabled;
        shadowOf(activity.getPackageManager()).installPackage(packageInfo);
    }

    @Test
    public void mailOpenUrlAndFacebookLeaveTheWebView() throws Exception {
        launch();
        assertTrue(open("mailto:help@example.com"));
        assertEquals(Intent.ACTION_SENDTO, started().getAction());
        assertTrue(open("https://hall.example/go?op=openurl&to=x"));
        assertEquals("https://hall.example/go?op=openurl&to=x", started().getDataString());
        assertTrue(open("https://www.facebook.com/bs"));
        assertEquals("https://www.facebook.com/bs", started().getDataString());
    }

    @Test
    public void appLinksOpenTheAppWhenInstalledAndEnabledElseItsStorePage() throws Exception {
        launch();
        String[][] links = {
                {"tg:resolve?domain=bs", "org.telegram.messenger"},
                {"https://t.me/bs", "org.telegram.messenger"},
                {"whatsapp://send?text=hi", "com.whatsapp"},
                {"gcash://pay", "com.globe.gcash.android"},
                {"paytmmp://pay", "net.one97.paytm"},
                {"gpay://upi/pay", "com.google.android.apps.nbu.paisa.user"},
                {"phonepe://pay", "com.phonepe.app"}};
        for (String[] link : links) {
            assertTrue(open(link[0]));
            assertEquals("market://details?id=" + link[1], started().getDataString());
        }
        // A disabled app still gets its store page, so an app must be both present and enabled.
        install("com.whatsapp", false);
        assertTrue(open("whatsapp://send?text=hi"));
        assertEquals("market://details?id=com.whatsapp", started().getDataString());
        // Once its package is installed, each link goes out unchanged as the intent data.
        for (String[] link : links) {
            install(link[1], true);
            assertTrue(open(link[0]));
            assertEquals(link[0], started().getDataString());
        }
    }

    @Test
    public void upiWithoutAppToastsItmsIsSwallowedOthersStay() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        launch();
        // With activity checking on, an intent that nothing resolves cannot start. The upi: link
        // therefore ends in the toast, and the missing app's link ends at the https store address,
        // which is given a resolver first.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(open("upi://pay?pa=bs@bank"));
        assertEquals("No UPI app found. Please install one to proceed.", ShadowToast.getTextOfLatestToast());
        String store = "https://play.google.com/store/apps/details?id=org.telegram.messenger";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(store)), new ResolveInfo());
        assertTrue(open("tg:resolve?domain=bs"));
        assertEquals(store, started().getDataString());
        // itms-services links are claimed but start nothing, and a site address returns false so
        // the web view loads it; the null afterwards shows that neither started an intent.
        assertTrue(open("itms-services://?action=download"));
        assertFalse(open("http://localhost:18138/lobby"));
        assertNull(started());
    }
}
