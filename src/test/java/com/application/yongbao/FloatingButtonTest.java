/*
 * Drives the draggable floating button with synthetic touch events and checks its position against
 * the parent's size. Each touch idles the main looper 400 ms so the button's animations finish
 * first. Dragging keeps the finger's offset and stays inside the parent. The button fades after
 * three idle seconds, snaps to the nearest side on release and goes to the bottom-right corner on
 * a configuration change. A tap opens the dialog whose buttons close it or reload the site.
 */
package com.application.yongbao;

import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;

import java.time.Duration;

// The floating button
public class FloatingButtonTest extends AppRun {

    private View fab;
    private int width, height, size;

    /**
     * Sizes are read after connect, because the button is shown only once the page has connected.
     */
    private void connectAndMeasure() throws Exception {
        connect();
        fab = activity.findViewById(R.id.fab);
        View parent = (View) fab.getParent();
        width = parent.getWidth();
        height = parent.getHeight();
        size = fab.getWidth();
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        fab.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        idle(Duration.ofMillis(400));
    }

    private void assertAt(float x, float y) {
        // The 0.5 px tolerance allows for float rounding of the animated position.
        assertEquals(x, fab.getX(), 0.5f);
        assertEquals(y, fab.getY(), 0.5f);
    }

    @Test
    public void followsTheFingerInsideTheParentAndFades() throws Exception {
        connectAndMeasure();
        float startX = fab.getX(), startY = fab.getY();
        // Pressing 5 px inside the button keeps that offset: a move to (50, 60) puts its corner at
        // (45, 55).
        touch(MotionEvent.ACTION_DOWN, startX + 5, startY + 5);
        touch(MotionEvent.ACTION_MOVE, 50, 60);
        assertAt(45, 55);
        // A finger outside the parent is clamped, so x becomes 0 and y becomes height - size.
        touch(MotionEvent.ACTION_MOVE, -100, height + 100);
        assertAt(0, height - size);
        assertEquals(activity.getColor(R.color.mfab_bg_color), fab.getBackgroundTintList().getDefaultColor());

        // After three idle seconds the tint changes from the full colour to the faded one.
        idle(Duration.ofSeconds(3));
        assertEquals(activity.getColor(R.color.mfab_alpha_bg_color), fab.getBackgroundTintList().getDefaultColor());
    }

    @Test
    public void releaseSnapsToTheNearestSideAndConfigurationChangePutsItBack() throws Exception {
        connectAndMeasure();
        // Each row is the release x and y, then the expected x and y. For example, releasing at x
        // 5 snaps to x 0 with y at height/2 - size/2.
        float[][] releases = {
                {5, height / 2f, 0, height / 2f - size / 2},
                {width / 2f, 5, width / 2f - size / 2, 0},
                {width - 5, height / 2f, width - size, height / 2f - size / 2},
                {width / 2f, height - 5, width / 2f - size / 2, height - size}};
        ((View) fab.getParent()).setTranslationY(40);
        for (float[] release : releases) {
            touch(MotionEvent.ACTION_DOWN, width / 2f, height / 2f);
            // The parent is moved down 40 px and each release y gets the same 40 added, while the
            // expected positions stay the same.
            touch(MotionEvent.ACTION_UP, release[0], release[1] + 40);
            assertAt(release[2], release[3]);
        }

        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        idle(Duration.ofMillis(400));
        // The same activity instance remains after the change, so the activity handles it itself,
        // and the button ends at (width - size, height - size).
        assertSame(activity, controller.get());
        assertAt(width - size, height - size);
    }

    @Test
    public void tapOpensGameHallDialogWhoseOkReloadsHomeAndCancelCloses() throws Exception {
        connectAndMeasure();
        touch(MotionEvent.ACTION_DOWN, fab.getX() + 5, fab.getY() + 5);
        // Down and up 3 px apart count as a tap, which opens the dialog whose message ends with
        // the version line.
        touch(MotionEvent.ACTION_UP, fab.getX() + 8, fab.getY() + 8);
        assertTrue(org.robolectric.Shadows.shadowOf(dialog()).getMessage().toString().endsWith("\nv1.38"));
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(Duration.ZERO);
        assertFalse(dialog().isShowing());
        // Cancel closes the dialog and leaves a javascript: URL as the last load.
        assertTrue(web().getLastLoadedUrl().startsWith("javascript:"));

        fab.performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(Duration.ZERO);
        // OK reloads the remembered site.
        assertEquals("http://localhost:18138", web().getLastLoadedUrl());
    }

    @Test
    public void okWithoutRememberedSiteFetchesTheVersionAgain() throws Exception {
        // With an empty domain list no site is remembered, and the version request is the only one
        // received.
        server.domainList = java.util.List.of();
        activity = Start.launch(null).get();
        Start.waitFor(() -> server.received.size() == 1);
        activity.findViewById(R.id.fab).performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Start.waitFor(() -> server.received.size() == 2);
        // OK then repeats the version request as the server's second request.
        assertEquals("GET /api/version", server.received.get(1));
    }
}
