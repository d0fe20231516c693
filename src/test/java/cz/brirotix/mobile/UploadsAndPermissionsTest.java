/*
 * Checks how the home web section's chrome client handles uploads and page permissions, and the
 * camera dialog on eRecept pages. The file chooser declines and asks for permissions until camera
 * and microphone are granted. Once they are, it starts a chooser that combines file picking with a
 * camera capture saved through the app's provider. A cancelled chooser still answers the page.
 * Permission requests from pages are granted only for the portal's origin, and pages from any
 * other host are denied.
 */
package cz.brirotix.mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;

import cz.brirotix.mobile.activities.MainAndMenuActivity;
import cz.brirotix.mobile.fragments.webViewFragments.WebViewFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The file chooser offers camera and files; camera and microphone only for the portal's origin; the QR dialog. */
@RunWith(RobolectricTestRunner.class)
public class UploadsAndPermissionsTest {

    /**
     * A hand-made PermissionRequest that always asks for video and audio capture and records the
     * answer: grant keeps the granted array, and deny sets the flag.
     */
    private static class PageRequest extends PermissionRequest {
        final Uri origin;
        String[] granted;
        boolean denied;

        PageRequest(String origin) {
            this.origin = Uri.parse(origin);
        }

        public Uri getOrigin() { return origin; }
        public String[] getResources() { return new String[]{RESOURCE_VIDEO_CAPTURE, RESOURCE_AUDIO_CAPTURE}; }
        public void grant(String[] resources) { granted = resources; }
        public void deny() { denied = true; }
    }

    @Test
    public void fileChooserWebPermissionsAndQrDialog() throws Exception {
        MainAndMenuActivity main = PortalRun.mainScreen();
        WebViewFragment home = PortalRun.webSection(main, R.id.sectionContainer);
        WebChromeClient chrome = shadowOf(home.webView).getWebChromeClient();

        // eRecept pages explain why the camera is needed, then ask for it
        shadowOf(home.webView).getWebViewClient().onPageFinished(home.webView, PortalRun.server.url() + "/erecepty/");
        AlertDialog qr = ShadowAlertDialog.getLatestAlertDialog();
        qr.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadowOf(main).getLastRequestedPermission().requestedPermissions);

        // Returning false means the client did not take the request, so the empty callback is
        // never called.
        assertFalse("without camera and microphone it asks for them", chrome.onShowFileChooser(home.webView, uris -> { }, null));
        assertTrue(Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.RECORD_AUDIO));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "CameraActivity";
        // Registering an activity for image capture lets the chooser offer the camera alongside
        // files.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        List<Uri[]> answers = new ArrayList<>();
        assertTrue(chrome.onShowFileChooser(home.webView, answers::add, null));
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent files = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, files.getAction());
        // The camera intent is the first of the chooser's initial intents, and its output URI uses
        // the app's file provider authority.
        Intent photo = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, photo.getAction());
        Uri output = photo.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("cz.brirotix.mobile.provider", output.getAuthority());
        // a cancelled chooser answers the page, so its file input can open again
        shadowOf(main).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, answers.size());
        assertNull(answers.get(0));

        PageRequest portal = new PageRequest(PortalRun.server.url() + "/");
        chrome.onPermissionRequest(portal);
        // A request from the server's own root origin gets both resources granted.
        assertEquals(2, portal.granted.length);
        PageRequest other = new PageRequest("https://other.example/");
        chrome.onPermissionRequest(other);
        assertTrue(other.denied);
    }
}
