/*
 * Drives the web chrome client's file chooser and checks what reaches the page's callback. When
 * the camera is granted, a chooser starts whose initial intents are photo and video capture, and
 * its result decides the URIs handed back. When the camera is denied, null is handed back. After a
 * denial with rationale, the next choose also shows a dialog that leads to the app settings.
 */
package com.application.yongbao;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

// File upload
public class UploadTest extends AppRun {

    /**
     * Every value the page callback receives, in order; null entries are kept too, so the size
     * counts the rounds.
     */
    private final List<Uri[]> handedBack = new ArrayList<>();

    // Android keeps the public folders in the external storage, which the FileProvider's paths name
    @Before
    public void publicFoldersInExternalStorage() {
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
    }

    private void choose() {
        // handedBack::add serves as the page's callback, so each value the app returns lands in
        // the list.
        web().getWebChromeClient().onShowFileChooser(Start.webView(activity), handedBack::add, null);
        idle(Duration.ZERO);
    }

    // The host's part: the permission screen answers that the camera is denied
    private void deny() {
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{Manifest.permission.CAMERA})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_DENIED});
        // Feeds the answer through activity-result dispatch under the platform's
        // permission-request key, so the activity's permission callback sees the camera denied.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", 9999, Activity.RESULT_OK, answer);
    }

    @Test
    public void grantedOpensChooserAndHandsPickedUrisBack() throws Exception {
        launch();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        choose();
        // The chooser wraps a GET_CONTENT picker and offers photo capture and then video capture
        // as initial intents.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        Intent camera = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        Intent video = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[1];
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, video.getAction());
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The photo's output URI uses an authority equal to the app's package name, as the
        // settings intent below also shows.
        assertEquals("com.application.yongbao.bs", photo.getAuthority());

        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://files/1")));
        assertArrayEquals(new Uri[]{Uri.parse("content://files/1")}, handedBack.get(0));

        choose();
        // Several picked files come back as clip data and are handed back in clip order.
        ClipData clip = ClipData.newRawUri("", Uri.parse("content://files/2"));
        clip.addItem(new ClipData.Item(Uri.parse("content://files/3")));
        Intent picked = new Intent();
        picked.setClipData(clip);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
        assertArrayEquals(new Uri[]{Uri.parse("content://files/2"), Uri.parse("content://files/3")}, handedBack.get(1));

        choose();
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri captured = ((Intent) capture.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0]).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Null result data means the camera wrote to its output URI, and that URI is handed back.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{captured}, handedBack.get(2));
    }

    @Test
    public void deniedGivesNullAndDeniedForGoodOffersTheAppSettings() throws Exception {
        // Notifications are granted first, so the launch requests nothing and the next requested
        // permission is the camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        launch();
        choose();
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        deny();
        // A plain denial hands null back.
        assertNull(handedBack.get(0));

        // A denial with rationale, followed by the rationale turning off, means the next choose
        // hands back null at once and shows the settings dialog.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        choose();
        deny();
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        choose();
        assertEquals(3, handedBack.size());
        assertNull(handedBack.get(2));
        assertEquals(activity.getString(R.string.permission_message), shadowOf(dialog()).getMessage());
        // The positive button opens this app's page in the system settings.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(Duration.ZERO);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.application.yongbao.bs", settings.getDataString());
    }
}
