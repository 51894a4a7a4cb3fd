/*
 * Checks two start-time behaviours of the activity. One is a toast on each connectivity broadcast,
 * chosen from the mobile and wifi states. The other is the notification permission request, whose
 * second denial is remembered. Each launch runs the checks again with the shadow state set just
 * before it.
 */
package com.application.yongbao;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.application.yongbao.util.Utility;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

// Network change toasts, the notification permission
public class StartChecksTest extends AppRun {

    /**
     * Builds network info in the connected or disconnected state for one type, with subtype 0 and
     * marked available.
     */
    private static NetworkInfo network(int type, boolean connected) {
        return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    /**
     * A null mobile value removes that network info, like a device without a mobile network.
     */
    private String toastFor(Boolean mobile, boolean wifi) {
        ConnectivityManager connectivityManager = activity.getSystemService(ConnectivityManager.class);
        shadowOf(connectivityManager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile == null ? null : network(ConnectivityManager.TYPE_MOBILE, mobile));
        shadowOf(connectivityManager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, wifi));
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Runs the broadcast receiver on the main looper so the toast exists before it is read.
        idle(Duration.ZERO);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void connectivityChangesAreToasted() throws Exception {
        launch();
        assertEquals(activity.getString(R.string.network_disconnected), toastFor(false, false));
        assertEquals(activity.getString(R.string.mobile_connected), toastFor(true, false));
        assertEquals(activity.getString(R.string.wifi_connected), toastFor(false, true));
        // Connected wifi gives the wifi toast whether mobile is off or missing; both off gives the
        // disconnected toast.
        assertEquals(activity.getString(R.string.wifi_connected), toastFor(null, true));
    }

    @Test
    public void notificationPermissionIsAskedUntilDeniedTwiceAndClearedWhenGranted() throws Exception {
        launch();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(Utility.isNotificationSecondDeny(activity));

        // When the rationale shows, the user has already denied once, so this launch asks again
        // and records the second denial.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS, true);
        launch();
        assertNotNull(shadowOf(activity).getLastRequestedPermission());
        assertTrue(Utility.isNotificationSecondDeny(activity));

        // With the rationale off after that denial, no request is made at all.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS, false);
        launch();
        assertNull(shadowOf(activity).getLastRequestedPermission());

        // A granted permission clears the second-denial flag on the next launch.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        launch();
        assertFalse(Utility.isNotificationSecondDeny(activity));
    }
}
