/*
 * Exercises MyFirebaseMessagingService with data pushes built from Bundles. A push with id "abc"
 * and a notification-only push ("gcm.n.e") post nothing. A push with id 7 posts notification 7,
 * and its NOTIFICATION_RECEIVED device event is expected to reach the server session, as is a new
 * token. Tapping a notification restarts LoadingAndLoginActivity from the saved PendingIntent and
 * then builds the explicit activity it starts, whose section opens the action URL or the first
 * tab.
 */
package cz.brirotix.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonElement;

import cz.brirotix.mobile.activities.LoadingAndLoginActivity;
import cz.brirotix.mobile.activities.MainAndMenuActivity;
import cz.brirotix.mobile.fragments.menuFragments.SectionFragment;
import cz.brirotix.mobile.managers.deviceEventsManager.DeviceEventsManager;
import cz.brirotix.mobile.menu.dataHolders.UserStateDataManager;
import cz.brirotix.mobile.messageCenter.fragments.MessageCenterFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubportal.StubPortalServer;

/** A data push, its notification and its tap; pushes without an id or data; a new token. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Takes keys and values in pairs; an odd number of arguments makes the last key read past the
     * end and throw.
     */
    private static RemoteMessage push(String... keysAndValues) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        return new RemoteMessage(bundle);
    }

    /**
     * Scans the device events uploaded to the session for one with the given eventType.
     */
    private static boolean uploaded(StubPortalServer.Session session, String type) {
        for (JsonElement event : session.deviceEvents) {
            if (event.getAsJsonObject().get("eventType").getAsString().equals(type)) {
                return true;
            }
        }
        return false;
    }

    /** The system starts the notification's intent when it is tapped; the app goes on to its main screen. */
    private static MainAndMenuActivity tap(Notification notification) {
        // Clears earlier started activities, so the lookup below finds the one this tap causes.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Robolectric.buildActivity(LoadingAndLoginActivity.class, shadowOf(notification.contentIntent).getSavedIntent()).setup();
        // A null action matches the first started intent that has a component set, that is, the
        // explicit start of the main screen.
        return Robolectric.buildActivity(MainAndMenuActivity.class, PortalRun.awaitStartedActivity(null)).setup().get();
    }

    private static Fragment section(MainAndMenuActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.sectionContainer);
    }

    @Test
    public void pushPostsNotificationWhoseTapOpensItsUrl() throws Exception {
        PortalRun.mainScreen();
        StubPortalServer.Session session = PortalRun.server.session(UserStateDataManager.getInstance().getUserStateData().sid);
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);

        service.onMessageReceived(push("id", "abc", "title", "Bez id", "message", "x"));
        service.onMessageReceived(push("gcm.n.e", "1", "gcm.n.title", "Jen oznámení"));
        assertEquals("no id and notification-only pushes are skipped", 0, shadowOf(notifications).size());

        service.onNewToken("token-1");
        String actionUrl = PortalRun.server.url() + "/dokumenty/";
        service.onMessageReceived(push("id", "7", "title", "Nová zpráva", "message", "Výsledky jsou hotové.", "actionUrl", actionUrl));
        // The notification's id is the push's id, 7.
        Notification notification = shadowOf(notifications).getNotification(7);
        assertEquals("Nová zpráva", notification.extras.getString(Notification.EXTRA_TITLE));
        // Waits until the event is on the server and the local event queue is drained.
        PortalRun.await(() -> uploaded(session, "NOTIFICATION_RECEIVED") && DeviceEventsManager.getInstance().deviceEventsHolder.deviceEvents.isEmpty());
        assertEquals("the new token reaches the server", "token-1", session.pnToken);

        MainAndMenuActivity mainScreen = tap(notification);
        PortalRun.await(() -> actionUrl.equals(PortalRun.lastLoadedUrl(PortalRun.webSection(mainScreen, R.id.sectionContainer))));
        PortalRun.await(() -> uploaded(session, "NOTIFICATION_INTERACTION") && DeviceEventsManager.getInstance().deviceEventsHolder.deviceEvents.isEmpty());
        // Handling the upload's answer must not start another activity.
        assertNull("the upload's answer starts no second main screen", PortalRun.nextStartedActivity());
        assertTrue(session.deviceEvents.toString().contains(actionUrl));

        // a native section is shown once: a later start from a notification without a URL opens the first tab
        service.onMessageReceived(push("id", "8", "title", "Zprávy", "message", "Máte novou zprávu.", "actionUrl", PortalRun.server.url() + "/MessageCenterVC"));
        MainAndMenuActivity messages = tap(shadowOf(notifications).getNotification(8));
        PortalRun.await(() -> section(messages) instanceof MessageCenterFragment);
        // This push has no actionUrl; per the comment above, the next start opens the first tab,
        // whose uid is "/uvod/".
        service.onMessageReceived(push("id", "9", "title", "Připomínka", "message", "Bez odkazu."));
        MainAndMenuActivity later = tap(shadowOf(notifications).getNotification(9));
        PortalRun.await(() -> section(later) != null);
        assertEquals("/uvod/", ((SectionFragment) section(later)).menuItem.uid);
    }
}
