/*
 * Checks the launch path. The app gets the version and domain lists from the local operator server
 * and tests the domains. It loads a working one in the WebView with an App-Name header, and leaves
 * the launch screen only when the played page has the site's marker. Failures go to the log panel,
 * and the set-up dialog appears when nothing works. The forced and optional update dialogs and the
 * log panel's close button are covered as well. Server fields are set before launching because the
 * app reads them during launch.
 */
package com.application.yongbao;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.application.yongbao.util.Utility;

import org.junit.Test;

import java.time.Duration;
import java.util.List;

// Launch and connect, the update prompt, the log panel
public class ConnectTest extends AppRun {

    @Test
    public void loadsTheWorkingDomainAndConnectsOnTheMarker() throws Exception {
        // Nothing listens on 18139, so that domain fails and 18138 is loaded. Its failure line
        // reaches the log later, so the test waits for it.
        server.domainList = List.of("http://localhost:18139", "http://localhost:18138");
        launch();
        assertTrue(activity.findViewById(R.id.launch_layout).isShown());
        assertEquals("http://localhost:18138", web().getLastLoadedUrl());
        assertEquals("Android-bs-1.38", web().getLastAdditionalHttpHeaders().get("App-Name"));

        // The default page has the marker, so playing it hides the launch screen, shows the
        // floating button and remembers the site as the api server.
        Start.playPage(activity);
        assertFalse(activity.findViewById(R.id.launch_layout).isShown());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fab).getVisibility());
        assertEquals("http://localhost:18138", Utility.getApiServer(activity));
        Start.waitFor(() -> log().contains("test_domain fail: http://localhost:18139 996"));
        assertTrue(log().contains("test_domain fail: http://localhost:18139 996"));
        assertNull(dialog());
    }

    @Test
    public void pageWithoutMarkerLoadsNextDomainThenTestsIpListAndSetUp() throws Exception {
        // Both domains pass the test but the served page has no marker, so playing it makes the
        // app load the second UrlInfo entry. Playing that one too sends the app to the ip list,
        // whose only entry has nothing listening. The launch screen stays, no api server is kept,
        // and the set-up dialog appears.
        server.page = "<html><body>hijacked</body></html>";
        server.domainList = List.of("http://localhost:18138", "http://127.0.0.1:18138");
        server.ipList = List.of("http://localhost:18140");
        launch();
        Start.waitFor(() -> Utility.getUrlInfoList().size() == 2);
        Start.playPage(activity);
        assertEquals(Utility.getUrlInfoList().get(1).getUrl(), web().getLastLoadedUrl());

        Start.playPage(activity);
        Start.waitFor(() -> log().contains("http://localhost:18140 996"));
        assertTrue(log().contains("Hijack fail test ip"));
        assertTrue(activity.findViewById(R.id.launch_layout).isShown());
        assertNull(Utility.getApiServer(activity));
        assertEquals(activity.getString(R.string.set_up_message), shadowOf(dialog()).getMessage());
    }

    @Test
    public void everyDomainFailingTestsIpList() throws Exception {
        // Both domains fail, so the ip list entry is what the WebView loads, even before any page
        // is played.
        server.domainList = List.of("http://localhost:18139", "http://localhost:18140");
        server.ipList = List.of("http://127.0.0.1:18138");
        launch();
        assertEquals("http://127.0.0.1:18138", web().getLastLoadedUrl());
    }

    @Test
    public void versionApiFailingShowsInLogAndKeepsLaunchScreen() throws Exception {
        // With the server stopped the version request fails. Start.launch is used directly because
        // launch() would wait for a URL that never loads.
        server.stop();
        activity = Start.launch(null).get();
        Start.waitFor(() -> log().contains("get_version fail"));
        assertTrue(log().contains("get_version fail: http://localhost:18138 996"));
        assertTrue(activity.findViewById(R.id.launch_layout).isShown());
    }

    @Test
    public void forcedUpdateOffersOnlyUpdateWhichOpensDownloadOnSiteAndCloses() throws Exception {
        // Version 1.39 is above the app's 1.38 and force is 1, so the positive button is hidden.
        // The negative button opens the download path on the loaded site and finishes the
        // activity.
        server.version = "1.39";
        server.force = "1";
        connect();
        AlertDialog dialog = dialog();
        assertEquals(activity.getString(R.string.update_message), shadowOf(dialog).getMessage());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(Duration.ZERO);
        assertEquals("http://localhost:18138/download/bs.apk", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void optionalUpdateOffersCancelAndOpensDownloadDomain() throws Exception {
        // 1.38.1 is also newer but not forced, so the positive button stays. With
        // downloadAppDomain set, the download address uses that domain instead of the site.
        server.version = "1.38.1";
        server.downloadAppDomain = "https://download.example";
        connect();
        AlertDialog dialog = dialog();
        assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(Duration.ZERO);
        assertEquals("https://download.example/download/bs.apk", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void logPanelShowsLinesUntilItsButtonClosesIt() throws Exception {
        server.domainList = List.of("http://localhost:18139", "http://localhost:18138");
        launch();
        Start.waitFor(() -> log().contains("test_domain fail"));
        assertTrue(log().contains("test_domain fail"));

        // Once the panel is closed with its button, lines logged afterwards, such as the connect
        // success on the next play, are no longer added to it.
        activity.findViewById(R.id.log_btn).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.log_layout).getVisibility());
        Start.playPage(activity);
        assertFalse(log().contains("Hijack success"));
    }
}
