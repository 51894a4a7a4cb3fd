/*
 * Sends page messages through the app's JavaScript bridge and checks their effects. These are
 * clipboard copies, answers written back into the page, the stored language, user and biometric
 * values, and where directUrl navigates.
 */
package com.application.yongbao;

import static org.junit.Assert.*;

import android.content.ClipboardManager;

import com.application.yongbao.util.Utility;

import org.junit.Test;

// Messages from the page to the app
public class MessagesTest extends AppRun {

    @Test
    public void copiesAnswersVersionAndPushTokenAndIgnoresBadJson() throws Exception {
        connect();
        // copyToNative takes plain text, not JSON, and puts it on the clipboard as the first clip
        // item.
        Start.callJs(Start.webView(activity), "JsToNative", "copyToNative", "code 42");
        assertEquals("code 42", activity.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());

        send("{\"versionId\":\"ver\"}");
        // The version answer is a javascript: URL that appends the app version to the element the
        // message names.
        assertEquals("javascript:jQuery('#ver').append('1.38');", web().getLastLoadedUrl());

        Utility.setPushyToken(activity, "ptok");
        // The token answer goes through evaluateJavascript instead, wrapped as a
        // pushyDeviceTokenResponse event.
        send("{\"pushyDeviceTokenGet\":\"1\",\"payload\":{}}");
        String answer = "javascript:window.NativeToJs.sendToJs('{\"event\":\"pushyDeviceTokenResponse\",\"payload\":{\"deviceToken\":\"ptok\"}}')";
        assertEquals(answer, web().getLastEvaluatedJavascript());
        // Broken JSON is dropped, so the last evaluated script is still the earlier token answer.
        send("{\"versionId\":");
        assertEquals(answer, web().getLastEvaluatedJavascript());
    }

    @Test
    public void firstLanguageIsStoredAndAChangeRecreatesTheScreenInIt() throws Exception {
        connect();
        send("{\"lang\":\"cn\"}");
        assertEquals("cn", Utility.getLanguage(activity));
        // The first language is only stored; the same activity instance shows that nothing was
        // recreated.
        assertSame(activity, controller.get());

        // Each change recreates the activity with the skip string in the new language, so the held
        // activity is replaced every round.
        String[][] changes = {{"vn", "Bỏ qua"}, {"cn", "跳过"}, {"en", "Skip"}};
        for (String[] change : changes) {
            send("{\"lang\":\"" + change[0] + "\"}");
            assertNotSame(activity, controller.get());
            activity = controller.get();
            assertEquals(change[0], Utility.getLanguage(activity));
            assertEquals(change[1], activity.getString(R.string.skip));
        }
    }

    @Test
    public void directUrlLoadsHomeOrTheUrlAndWithoutSiteFetchesVersion() throws Exception {
        launch();
        send("{\"directUrl\":\"home\"}");
        // the second domain test has been sent, so its lists were cleared, and it has answered
        Start.waitFor(() -> server.received.stream().filter("GET /"::equals).count() == 2 && Utility.getUrlInfoList().size() == 1);
        // Two version requests show that the home request, with no site chosen, fetched the
        // version again.
        assertEquals(2, server.received.stream().filter("GET /api/version"::equals).count());

        Start.playPage(activity);
        // Once a page plays, a directUrl is loaded as given, with the App-Name header
        // Android-bs-1.38.
        send("{\"directUrl\":\"http://localhost:18138/promo\"}");
        assertEquals("http://localhost:18138/promo", web().getLastLoadedUrl());
        assertEquals("Android-bs-1.38", web().getLastAdditionalHttpHeaders().get("App-Name"));
        send("{\"directUrl\":\"home\"}");
        assertEquals("http://localhost:18138", web().getLastLoadedUrl());
    }

    @Test
    public void aNewUserClearsTheBiometricTokenAndDontAsk() throws Exception {
        launch();
        send("{\"userId\":\"u1\"}");
        Utility.setBiometricToken(activity, "bt");
        Utility.setNeverShowBiometricStatus(activity, true);
        // Repeating the same userId keeps the token; only a different user clears it and sets the
        // never-show flag back to false.
        send("{\"userId\":\"u1\"}");
        assertEquals("bt", Utility.getBiometricToken(activity));

        send("{\"userId\":\"u2\"}");
        assertEquals("u2", Utility.getUserId(activity));
        assertEquals("", Utility.getBiometricToken(activity));
        assertFalse(Utility.getNeverShowBiometricStatus(activity));
    }
}
