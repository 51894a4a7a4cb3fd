/*
 * Drives the web view client's error hooks and the back key on the launched activity. A load error
 * hides the web view, an SSL error asks the user through a dialog, and back walks the web history.
 */
package com.application.yongbao;

import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;

import java.time.Duration;

// Page errors and back
public class PageTest extends AppRun {

    @Test
    public void loadErrorHidesTheWebViewUntilAGoodPage() throws Exception {
        connect();
        WebView webView = Start.webView(activity);
        WebViewClient client = web().getWebViewClient();
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "lookup", "http://localhost:18138/x");
        assertEquals(View.INVISIBLE, webView.getVisibility());
        // Finishing the URL that failed does not show the web view; only a different page
        // finishing makes it visible.
        client.onPageFinished(webView, "http://localhost:18138/x");
        assertEquals(View.INVISIBLE, webView.getVisibility());
        client.onPageFinished(webView, "http://localhost:18138/");
        assertEquals(View.VISIBLE, webView.getVisibility());
    }

    @Test
    public void sslDialogCancelsTheLoadEitherWay() throws Exception {
        launch();
        StringBuilder calls = new StringBuilder();
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void proceed() {
                calls.append("proceed ");
            }

            @Override
            public void cancel() {
                calls.append("cancel ");
            }
        };
        // Both the positive and the negative button must end in cancel and never in proceed.
        for (int button : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            web().getWebViewClient().onReceivedSslError(Start.webView(activity), handler, null);
            assertEquals(activity.getString(R.string.ssl_error_message), org.robolectric.Shadows.shadowOf(dialog()).getMessage());
            dialog().getButton(button).performClick();
            // Runs the click's queued work before the next round opens a new dialog.
            idle(Duration.ZERO);
        }
        assertEquals("cancel cancel ", calls.toString());
    }

    @Test
    public void backGoesBackInTheWebHistoryElseLeaves() throws Exception {
        launch();
        // With history, back calls goBack once and keeps the activity; without history, back
        // finishes the activity.
        web().setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, web().getGoBackInvocations());
        assertFalse(activity.isFinishing());
        web().setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
