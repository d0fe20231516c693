/*
 * Starts the login activity the way a launcher does, from the manifest's launch intent, and checks
 * what a first start sets up. That means the version line, the default notification channel and a
 * dialog asking for permissions. The dialog's positive button must request the missing permissions
 * from the system. After the permission settings are reset and the activity is launched again, its
 * negative button must postpone the dialog, so a further launch shows none.
 */
package cz.brirotix.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import org.robolectric.RuntimeEnvironment;

import cz.brirotix.mobile.activities.LoadingAndLoginActivity;
import cz.brirotix.mobile.managers.PermissionsManager;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The launcher activity from the manifest, its version text and the permission dialog. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * getLaunchIntentForPackage resolves the MAIN/LAUNCHER activity from the manifest, so this
     * breaks if the launcher activity changes. setup() runs the activity through create, start and
     * resume.
     */
    private LoadingAndLoginActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<LoadingAndLoginActivity> controller =
                Robolectric.buildActivity(LoadingAndLoginActivity.class, launcher).setup();
        return controller.get();
    }

    /**
     * Returns the first shown AlertDialog that is still showing, or null. Other dialog classes are
     * skipped, so the permission dialog must be the only showing AlertDialog.
     */
    private AlertDialog permissionDialog() {
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    @Test
    public void firstStartShowsVersionPermissionDialogAndItsTwoButtonsWork() {
        LoadingAndLoginActivity activity = launch();
        TextView version = activity.findViewById(R.id.appVersionTextView);
        // This is an exact match, so it breaks whenever the app's version name or code changes.
        assertEquals("Version 2.2.0 (82)", version.getText().toString());
        NotificationManager notifications = activity.getSystemService(NotificationManager.class);
        assertNotNull(notifications.getNotificationChannel(activity.getString(R.string.default_notification_channel_id)));

        AlertDialog dialog = permissionDialog();
        ViewGroup custom = dialog.findViewById(androidx.appcompat.R.id.custom);
        // The message is the TextView inside a ScrollView in AlertDialog's custom frame. The casts
        // fail if that layout changes.
        String message = ((TextView) ((ScrollView) custom.getChildAt(0)).getChildAt(0)).getText().toString();
        assertTrue(message, message.contains("fotoaparát, mikrofon, nastavení zvuku"));
        assertTrue(message, message.contains("zápis do kalendáře, čtení kalendáře"));

        // "Udělit oprávnění" asks the system for the missing permissions
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so the click's work, including the permission request, runs before
        // the request is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric records the last permission request; only CAMERA and WRITE_CALENDAR are
        // checked in it.
        List<String> requested = Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertTrue(requested.contains(Manifest.permission.CAMERA));
        assertTrue(requested.contains(Manifest.permission.WRITE_CALENDAR));

        // "Později" postpones the dialog for 24 h
        PermissionsManager.resetPermissionsSettings(activity);
        // Clears the shown-dialog list so the next lookup sees only the dialogs of the new launch.
        ShadowDialog.reset();
        launch();
        permissionDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.reset();
        // This launch comes right after the negative button with no clock change, so it falls
        // inside the postponement and no dialog shows.
        launch();
        assertNull(permissionDialog());
    }
}
