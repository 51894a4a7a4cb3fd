/*
 * Exercises the DNS-over-HTTPS check that the app starts when every domain fails. launchFailing
 * points the only domain at a port with nothing listening and empties the ip list. It then takes
 * the WebView the app added last to its main layout and feeds it page source through
 * HTMLOUT.showSource, as that page's script would. A "Checking..." cell makes the app poll again.
 * A resolved Yes removes the check view with no dialog, and a resolved No removes it and shows the
 * set-up dialog.
 */
package com.application.yongbao;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.application.yongbao.util.Utility;

import org.junit.Test;

import java.time.Duration;
import java.util.List;

// The DNS-over-HTTPS check and the set-up dialog
public class DohTest extends AppRun {

    private static final String CHECKING = "<td data-ref=\"isDoh\">Checking...</td>";
    private static final String YES = "<td data-ref=\"isDoh\" class=\"resolved\">Yes</td>";
    private static final String NO = "<td data-ref=\"isDoh\" class=\"resolved\">No</td>";

    private ViewGroup layout;
    private WebView dohWebView;

    // Launches with every domain failing; the DoH page then shows the given result
    private void launchFailing(String dohHtml) throws Exception {
        server.domainList = List.of("http://localhost:18139");
        server.ipList = List.of();
        activity = Start.launch(null).get();
        Start.waitFor(() -> log().contains("18139 996"));
        layout = activity.findViewById(R.id.layout);
        // Relies on the check WebView being the layout's last child when the failure line is
        // logged.
        dohWebView = (WebView) layout.getChildAt(layout.getChildCount() - 1);
        Start.callJs(dohWebView, "HTMLOUT", "showSource", dohHtml);
        // 500 ms lets the app act on the source before the asserts run.
        idle(Duration.ofMillis(500));
    }

    @Test
    public void checkingPollsAgainAndYesEndsTheCheckWithoutSetUp() throws Exception {
        launchFailing(CHECKING);
        // Polling again means loading a javascript: URL that calls showSource once more.
        assertTrue(shadowOf(dohWebView).getLastLoadedUrl().startsWith("javascript:window.HTMLOUT.showSource("));
        assertNull(dialog());

        Start.callJs(dohWebView, "HTMLOUT", "showSource", YES);
        idle(Duration.ofSeconds(1));
        // indexOfChild returns -1 once the check view has been removed from the layout.
        assertEquals(-1, layout.indexOfChild(dohWebView));
        assertNull(dialog());
    }

    @Test
    public void noWithDomainsFailingShowsSetUpWhichOpensDownloadAndCloses() throws Exception {
        launchFailing(NO);
        assertEquals(-1, layout.indexOfChild(dohWebView));
        AlertDialog dialog = dialog();
        assertEquals(activity.getString(R.string.set_up_message), shadowOf(dialog).getMessage());

        // The positive button opens the download and finishes the activity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(Duration.ZERO);
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("/download/bs.apk"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void skipClosesSetUpAndNeverRemindIsRemembered() throws Exception {
        launchFailing(NO);
        // The negative button only dismisses the dialog.
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(Duration.ZERO);
        assertFalse(dialog().isShowing());

        launchFailing(NO);
        // The neutral button stores the never-remind flag. On the next failing launch the latest
        // dialog is still this one, so no new set-up dialog is shown.
        dialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle(Duration.ZERO);
        assertTrue(Utility.getNeverReminderStatus(activity));
        AlertDialog shown = dialog();

        launchFailing(NO);
        assertSame(shown, dialog());
    }
}
