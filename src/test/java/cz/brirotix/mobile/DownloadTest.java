/*
 * Calls the home web section's download listener directly and checks what the app hands to
 * DownloadManager. A PDF is queued with the session id both as a sid header and as a PHPSESSID
 * cookie, and those headers are sent back to the server to show they fetch the file. A completion
 * broadcast must then open the file through the app's content provider. A .docx sent as
 * octet-stream is queued with its Office type and a zip is refused. A PDF from another host is
 * queued without the sid, Cookie or deviceUID headers.
 */
package cz.brirotix.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;
import android.util.Pair;
import android.webkit.DownloadListener;

import cz.brirotix.mobile.activities.MainAndMenuActivity;
import cz.brirotix.mobile.fragments.webViewFragments.WebViewFragment;
import cz.brirotix.mobile.menu.dataHolders.UserStateDataManager;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import stubportal.StubPortalServer;

/** Documents and images go to DownloadManager with the session; the finished file opens. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /**
     * Flattens the request's header pairs into a map. If a header name repeats, only its last
     * value is kept.
     */
    private static Map<String, String> headers(ShadowDownloadManager.ShadowRequest request) {
        Map<String, String> headers = new HashMap<>();
        for (Pair<String, String> header : request.getRequestHeaders()) {
            headers.put(header.first, header.second);
        }
        return headers;
    }

    @Test
    public void supportedTypesAreDownloadedWithTheSessionAndOpenedWhenComplete() throws Exception {
        MainAndMenuActivity main = PortalRun.mainScreen();
        WebViewFragment home = PortalRun.webSection(main, R.id.sectionContainer);
        PortalRun.keepSessionCookie();
        DownloadListener engine = shadowOf(home.webView).getDownloadListener();
        // Robolectric's shadow records each enqueued request, so the counts and indices below
        // follow the order of the onDownloadStart calls.
        ShadowDownloadManager downloads = shadowOf(main.getSystemService(DownloadManager.class));
        String pdfUrl = PortalRun.server.url() + StubPortalServer.PDF_PATH;

        engine.onDownloadStart(pdfUrl, "agent", "attachment; filename=\"zprava.pdf\"", "application/pdf", 300);
        assertEquals(1, downloads.getRequestCount());
        ShadowDownloadManager.ShadowRequest pdf = shadowOf(downloads.getRequest(0));
        assertEquals("application/pdf", pdf.getMimeType().toString());
        Map<String, String> sent = headers(pdf);
        String sid = UserStateDataManager.getInstance().getUserStateData().sid;
        assertEquals(sid, sent.get("sid"));
        assertEquals("PHPSESSID=" + sid, sent.get("Cookie"));
        // A 200 status for the request's URL, sent with just these headers, shows that they carry
        // a valid session.
        assertEquals("the session's headers fetch the file", 200, PortalRun.request("GET", pdf.getUri().toString(), sent, null));

        // Sends the system's completion broadcast for download id 0. The app must map that id back
        // to the PDF it queued.
        Intent complete = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L);
        RuntimeEnvironment.getApplication().sendBroadcast(complete);
        PortalRun.await(() -> true);
        Intent open = PortalRun.nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/pdf", open.getType());
        assertTrue(open.getDataString(), open.getDataString().startsWith("content://cz.brirotix.mobile.provider/downloads/zprava.pdf"));

        // The server sends only application/octet-stream, so the Office type below must come from
        // the .docx extension.
        engine.onDownloadStart(PortalRun.server.url() + "/dokumenty/smlouva.docx", "agent", "attachment", "application/octet-stream", 300);
        assertEquals(2, downloads.getRequestCount());
        assertEquals("application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                shadowOf(downloads.getRequest(1)).getMimeType().toString());
        engine.onDownloadStart(PortalRun.server.url() + "/dokumenty/archiv.zip", "agent", "attachment", "application/zip", 300);
        // The count stays at 2, which shows the zip was not queued.
        assertEquals("other types are refused", 2, downloads.getRequestCount());

        // a file from another site gets neither the app's identifiers nor the portal's session
        engine.onDownloadStart("https://other.example/letak.pdf", "agent", "attachment", "application/pdf", 300);
        // Index 2 is the third queued request, so the foreign PDF was accepted like the portal's,
        // only without the identifiers.
        Map<String, String> foreign = headers(shadowOf(downloads.getRequest(2)));
        assertTrue(foreign.toString(), !foreign.containsKey("sid") && !foreign.containsKey("Cookie") && !foreign.containsKey("deviceUID"));
    }
}
