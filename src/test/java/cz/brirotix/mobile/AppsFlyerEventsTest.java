/*
 * Checks AppsFlyerEventsManager against the stub portal. The signed-in user state's events are
 * logged in order and all marked read on the server. Then, with the server stopped, one event
 * fails its read report twice but is logged only once.
 */
package cz.brirotix.mobile;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import cz.brirotix.mobile.menu.VOs.UserStateData;
import cz.brirotix.mobile.menu.dataHolders.AppsFlyerEventsManager;
import cz.brirotix.mobile.menu.dataHolders.UserStateDataManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubportal.StubPortalServer;

/** The user state's AppsFlyer events are logged once and reported read; a failed report is left for later. */
@RunWith(RobolectricTestRunner.class)
public class AppsFlyerEventsTest {

    @Test
    public void eventsAreLoggedOnceAndReadOneAfterAnother() throws Exception {
        PortalRun.mainScreen();
        StubPortalServer.Session session = PortalRun.server.session(UserStateDataManager.getInstance().getUserStateData().sid);
        // Waits until the session has no unread events, meaning every read report reached the
        // server.
        PortalRun.await(session.unreadAppsFlyerEvents::isEmpty);
        assertEquals(List.of("af_purchase : {af_revenue=490, af_currency=CZK}", "af_complete_registration : {method=sso}"),
                AnalyticsTest.logged("[APPSFLYER EVENT] log"));

        // With the server stopped, the read report for af3 fails and takes the onApiReadError
        // path.
        PortalRun.server.stop();
        UserStateData later = new Gson().fromJson(
                "{\"appsFlyerEvents\":[{\"eventId\":\"af3\",\"eventType\":\"af_login\",\"eventData\":{}}]}", UserStateData.class);
        AppsFlyerEventsManager.getInstance().onUserStateData(later);
        PortalRun.await(() -> AnalyticsTest.logged("[APPSFLYER EVENT] read failed for af3").size() == 1);
        // The same user state queues af3 again because the failure emptied the queue; its id is
        // already in loggedEventIds, so only the read report is repeated.
        AppsFlyerEventsManager.getInstance().onUserStateData(later);
        PortalRun.await(() -> AnalyticsTest.logged("[APPSFLYER EVENT] read failed for af3").size() == 2);
        // Two events from the first user state plus af3 once make three log entries.
        assertEquals("logged once, read again", 3, AnalyticsTest.logged("[APPSFLYER EVENT] log").size());
    }
}
