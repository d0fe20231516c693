/*
 * Checks that a text/calendar download from the home web section ends as a calendar insert intent
 * whose fields match the event in the data file. The download starts by calling the web view's
 * download listener directly, the way the web engine would. The session cookie is kept first, so
 * the calendar path is fetched signed in. The expected values come from the event object in
 * StubPortalServer.DATA_FILE rather than being written into the test.
 */
package cz.brirotix.mobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.CalendarContract;

import cz.brirotix.mobile.activities.MainAndMenuActivity;
import cz.brirotix.mobile.fragments.webViewFragments.WebViewFragment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubportal.StubPortalServer;

/** A calendar download is fetched with the session, parsed and offered as a calendar insert. */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

    @Test
    public void calendarFileBecomesAnInsertIntent() throws Exception {
        MainAndMenuActivity main = PortalRun.mainScreen();
        WebViewFragment home = PortalRun.webSection(main, R.id.sectionContainer);
        PortalRun.keepSessionCookie();
        // The arguments follow WebView's DownloadListener order: URL, user agent, content
        // disposition, MIME type and content length.
        shadowOf(home.webView).getDownloadListener().onDownloadStart(PortalRun.server.url() + StubPortalServer.CALENDAR_PATH,
                "agent", "attachment; filename=\"udalost.ics\"", "text/calendar", 300);

        // The test waits for an ACTION_INSERT start instead of checking at once, since the file
        // must first be fetched and parsed.
        Intent insert = PortalRun.awaitStartedActivity(Intent.ACTION_INSERT);
        assertEquals(CalendarContract.Events.CONTENT_URI, insert.getData());
        JsonObject event = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(StubPortalServer.DATA_FILE)),
                StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("event");
        assertEquals(event.get("summary").getAsString(), insert.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals(event.get("description").getAsString(), insert.getStringExtra(CalendarContract.Events.DESCRIPTION));
        assertEquals(event.get("location").getAsString(), insert.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
        // Start and end are ISO-8601 instants in the data file, while the extras hold epoch
        // milliseconds. With the 0 default, a missing extra fails unless the instant is the epoch
        // itself.
        assertEquals(Instant.parse(event.get("start").getAsString()).toEpochMilli(), insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals(Instant.parse(event.get("end").getAsString()).toEpochMilli(), insert.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
    }
}
