/*
 * Checks the WebView's download listener. A data: URL is decoded and written to the public
 * Downloads folder with a toast, plus a notification only when POST_NOTIFICATIONS is granted. An
 * http URL is queued with DownloadManager instead.
 */
package com.application.yongbao;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.os.Environment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

// Downloads
public class DownloadTest extends AppRun {

    private File[] downloads() {
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).listFiles();
        // listFiles gives null when the folder does not exist, so an empty array keeps the length
        // checks working.
        return files == null ? new File[0] : files;
    }

    private int notifications() {
        return shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications().size();
    }

    @Test
    public void dataUrlIsSavedInDownloadsWithToastAndNotification() throws Exception {
        launch();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        web().getDownloadListener().onDownloadStart("data:text/plain;base64,aGVsbG8=", "", "", "text/plain", 5);
        assertEquals(1, downloads().length);
        // The extension comes from the mime subtype, so text/plain gives .plain and image/png
        // gives .png.
        assertTrue(downloads()[0].getName().endsWith(".plain"));
        assertEquals("hello", new String(Files.readAllBytes(downloads()[0].toPath())));
        assertEquals(activity.getString(R.string.file_download_message), ShadowToast.getTextOfLatestToast());
        assertEquals(1, notifications());
    }

    @Test
    public void withoutNotificationPermissionNoNotificationAndHttpUrlIsQueued() throws Exception {
        launch();
        web().getDownloadListener().onDownloadStart("data:image/png;base64,iVBORw==", "", "", "image/png", 4);
        assertTrue(downloads()[0].getName().endsWith(".png"));
        // No notification permission was granted here, so the file is saved but nothing is posted.
        assertEquals(0, notifications());

        web().getDownloadListener().onDownloadStart("http://localhost:18138/file.zip", "", "", "application/zip", 1);
        DownloadManager downloadManager = activity.getSystemService(DownloadManager.class);
        // A single http download adds exactly one DownloadManager request.
        assertEquals(1, shadowOf(downloadManager).getRequestCount());
    }
}
