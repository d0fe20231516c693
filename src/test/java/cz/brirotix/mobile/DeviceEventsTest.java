/*
 * Checks the device events upload against the server's record for the session. With the main
 * screen up and the startup queue drained, one queued event is uploaded. It must arrive with its
 * notification id while the local queue empties. Then the server is stopped, and a second event
 * must stay in the queue after the upload fails.
 */
package cz.brirotix.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cz.brirotix.mobile.apiServiceClasses.EUCApi;
import cz.brirotix.mobile.managers.AppData;
import cz.brirotix.mobile.managers.deviceEventsManager.DeviceEventsManager;
import cz.brirotix.mobile.managers.deviceEventsManager.model.DeviceEvent;
import cz.brirotix.mobile.managers.deviceEventsManager.model.EventData;
import cz.brirotix.mobile.managers.deviceEventsManager.model.EventType;
import cz.brirotix.mobile.menu.dataHolders.UserStateDataManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubportal.StubPortalServer;

/** Queued device events are posted to the server and cleared only after its response. */
@RunWith(RobolectricTestRunner.class)
public class DeviceEventsTest {

    @Test
    public void eventsArePostedThenClearedAndKeptWhenTheServerFails() throws Exception {
        PortalRun.mainScreen();
        // The server's record for the current session id is where posted events land.
        StubPortalServer.Session session = PortalRun.server.session(UserStateDataManager.getInstance().getUserStateData().sid);
        List<DeviceEvent> queue = DeviceEventsManager.getInstance().deviceEventsHolder.deviceEvents;
        // The count is taken only after the startup queue empties, so before is a fixed baseline
        // for the new event.
        PortalRun.await(queue::isEmpty);
        int before = session.deviceEvents.size();

        DeviceEventsManager.getInstance().addDeviceEvent(new DeviceEvent(null, AppData.getInstance().getDeviceUID(), 1700000000,
                EventType.NOTIFICATION_INTERACTION, new EventData(12, "https://localhost/x")));
        EUCApi.services().deviceEvents.uploadDeviceEvents();
        // Both conditions must hold together: the server has one more event and the queue is
        // empty, which shows that clearing comes with the successful post.
        PortalRun.await(() -> session.deviceEvents.size() == before + 1 && queue.isEmpty());
        assertEquals(12, session.deviceEvents.get(before).getAsJsonObject().getAsJsonObject("eventData").get("notificationId").getAsInt());

        PortalRun.server.stop();
        DeviceEventsManager.getInstance().addDeviceEvent(new DeviceEvent(null, AppData.getInstance().getDeviceUID(), 1700000001,
                EventType.NOTIFICATION_RECEIVED, new EventData(13, null)));
        EUCApi.services().deviceEvents.uploadDeviceEvents();
        // With the server down there is no success to wait for. The fixed sleep gives the failing
        // request time to end, and the await on true gives queued callbacks a turn before the
        // queue is checked.
        Thread.sleep(500);
        PortalRun.await(() -> true);
        assertTrue("kept for the next upload", queue.size() == 1);
    }
}
