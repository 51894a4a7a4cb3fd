package com.application.yongbao;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.TextView;

import com.application.yongbao.stub.OperatorServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

// Runs the app as Start does, against the operator stand-in at the version_url setting's port
@RunWith(RobolectricTestRunner.class)
public abstract class AppRun {

    protected OperatorServer server;
    protected MainActivity activity;
    protected ActivityController<MainActivity> controller;

    @Before
    public void startServer() throws Exception {
        // A new server for each test on the same port. Tests change its fields (page, domainList,
        // version) before launching.
        server = new OperatorServer(18138);
    }

    // Requests still on their way answer inside this test, not in the next one
    @After
    public void stopServer() throws Exception {
        // Waits, up to about 10 s, for the AsyncTask pool to drain, then runs what those tasks
        // posted. Their answers land in this test, and the port is free for the next test's
        // server.
        Start.waitFor(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
        idle(Duration.ZERO);
        server.stop();
    }

    // Launches the app and waits until it loads a site (or 10 s pass)
    protected MainActivity launch() throws Exception {
        // The controller is kept for tests that change the configuration.
        controller = Start.launch(null);
        activity = controller.get();
        Start.waitFor(() -> Start.webView(activity).getUrl() != null);
        return activity;
    }

    // Launches the app and plays the page that it loads
    protected MainActivity connect() throws Exception {
        launch();
        Start.playPage(activity);
        return activity;
    }

    protected ShadowWebView web() {
        return shadowOf(Start.webView(activity));
    }

    // The page sends a message to the app
    protected void send(String json) throws Exception {
        // Takes the page script's path: JsToNative.sendToNative on the bridge thread, then the
        // main looper runs what it posted.
        Start.callJs(Start.webView(activity), "JsToNative", "sendToNative", json);
        idle(Duration.ZERO);
    }

    protected static void idle(Duration duration) {
        // idleFor moves the clock on, so posts delayed up to the duration run; ZERO runs only what
        // is due now.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    protected static AlertDialog dialog() {
        // Null when no dialog was ever shown. Otherwise it is the latest one, even after it has
        // been dismissed.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    protected String log() {
        return ((TextView) activity.findViewById(R.id.log_view)).getText().toString();
    }
}
