package com.application.yongbao;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.application.yongbao.stub.OperatorServer;
import com.application.yongbao.util.Utility;
import com.facebook.internal.FacebookInitProvider;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The start: runs the app under Robolectric (the Android host here) against the operator stand-in on loopback.
 * It does the host's part (the manifest's providers, the install-time permissions, the launcher intent), plays the
 * page's part that Robolectric's WebView can't (onPageFinished, then HTMLOUT.showHTML with the page the site serves),
 * and prints what the screen shows at each step.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /**
     * Runs the test class without a test runner. It prints each failure's trace and exits with 1
     * if any test failed, else 0.
     */
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) System.out.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // Same port as AppRun uses. The server stops in finally, so a failed step doesn't leave
        // the port bound for the next run.
        OperatorServer server = new OperatorServer(18138);
        try {
            MainActivity activity = launch(null).get();
            print(activity, "started");
            // The WebView gets a URL only after the app has chosen a site from network answers.
            // waitFor gives up silently, so later lines may then read null.
            waitFor(() -> webView(activity).getUrl() != null);
            ShadowWebView shadow = shadowOf(webView(activity));
            System.out.println("WebView loads " + shadow.getLastLoadedUrl() + " with " + shadow.getLastAdditionalHttpHeaders());
            // Robolectric's WebView fetches nothing, so the page's part is played here.
            playPage(activity);
            // The launch screen is hidden once the page's html has reached the app.
            waitFor(() -> !activity.findViewById(R.id.launch_layout).isShown());
            print(activity, "connected");
            System.out.println("site server received: " + server.received);
        } finally {
            server.stop();
        }
    }

    // The host's part: what Android does before the activity runs with the intent (null: the launcher's)
    public static ActivityController<MainActivity> launch(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        // Set up before the activity is built, so the Facebook SDK is initialised by the time
        // MainActivity starts.
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.application.yongbao.bs.FacebookInitProvider");
        // These permissions are granted at install, before any code runs, so they are granted
        // before setup too.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.WAKE_LOCK, Manifest.permission.RECEIVE_BOOT_COMPLETED);
        // A null intent means the launcher's: the package's launch intent, as a tap on the icon
        // sends.
        if (intent == null) intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() runs create, start, resume and the first layout, so the activity is on screen
        // when this returns.
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    public static WebView webView(MainActivity activity) {
        return activity.findViewById(R.id.web_view);
    }

    // The page's part: the page loaded by the app finishes, and its script hands its html to HTMLOUT
    public static void playPage(MainActivity activity) throws Exception {
        ShadowWebView shadow = shadowOf(webView(activity));
        String url = shadow.getLastLoadedUrl();
        // The page is fetched with the headers the app passed to loadUrl, so the server sees the
        // request the app asked for.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        for (Map.Entry<String, String> header : shadow.getLastAdditionalHttpHeaders().entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        String html;
        // getInputStream throws on an error status. The body is always read as UTF-8, whatever
        // charset the response names.
        try (InputStream in = connection.getInputStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Same order as on a device: the load finishes, then the page's script reports its html.
        shadow.getWebViewClient().onPageFinished(webView(activity), url);
        callJs(webView(activity), "HTMLOUT", "showHTML", html);
        // Runs what the bridge call posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Calls a method of a JavaScript interface the app added, as the page's script would: on the bridge thread
    public static void callJs(WebView webView, String name, String method, String argument) throws Exception {
        // If the app added no interface under this name, this is null and the next line throws.
        Object javascriptInterface = shadowOf(webView).getJavascriptInterface(name);
        Method javascriptMethod = javascriptInterface.getClass().getMethod(method, String.class);
        // Needed when the interface class isn't public: invoking its public method from another
        // package would otherwise be refused.
        javascriptMethod.setAccessible(true);
        Throwable[] thrown = new Throwable[1];
        // The method runs off the main thread, as on a device, so any view work in it has to be
        // posted to the main looper.
        Thread bridge = new Thread(() -> {
            try {
                javascriptMethod.invoke(javascriptInterface, argument);
            } catch (Throwable t) {
                // Kept and rethrown after join, so a failure in the app fails the test instead of
                // only ending this thread.
                thrown[0] = t;
            }
        }, "JavaBridge");
        bridge.start();
        bridge.join();
        if (thrown[0] != null) throw new Exception(thrown[0]);
    }

    // Runs the main looper until the condition holds: network answers come back from other threads
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of at least 20 ms, about 10 s. It returns without failing when time
        // runs out, so callers assert afterwards.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static void print(MainActivity activity, String step) {
        System.out.println("== " + step);
        // isShown is false when the view or any ancestor is hidden.
        System.out.println("launch screen shown: " + activity.findViewById(R.id.launch_layout).isShown()
                + ", version text: " + ((TextView) activity.findViewById(R.id.version_text)).getText());
        System.out.println("floating button shown: " + (activity.findViewById(R.id.fab).getVisibility() == View.VISIBLE));
        System.out.println("api server remembered: " + Utility.getApiServer(activity));
        System.out.println("log panel:\n" + ((TextView) activity.findViewById(R.id.log_view)).getText());
    }
}
