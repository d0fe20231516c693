/*
 * Drives the home web section's engine callbacks directly, as the WebView would, and checks where
 * each kind of link ends up: an external app, the external browser, an in-app reload with the
 * session header, the engine's own load, the floating web view or a native section. Started
 * activities are read one at a time from the Robolectric application shadow, so each check
 * consumes the intent its own link produced, and a change in order shifts every later check. The
 * test sets EngineWebView.focusedLink before firing onCreateWindow and then expects the floating
 * view to load that URL.
 */
package cz.brirotix.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import cz.brirotix.mobile.activities.MainAndMenuActivity;
import cz.brirotix.mobile.fragments.floatingWindowFragments.FloatingWebView;
import cz.brirotix.mobile.fragments.nativeSections.eucCard.EucCardFragment;
import cz.brirotix.mobile.fragments.webViewFragments.WebViewFragment;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Where each kind of link in a web section goes. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EngineWebView.class)
public class LinkRoutingTest {

    /**
     * Builds a main-frame GET request for the URL, with a user gesture and no headers.
     * PageFinishTest reuses it for onReceivedError, so changing these flags affects both tests.
     */
    static WebResourceRequest mainFrameGet(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    @Test
    public void linksAreRoutedByKind() throws Exception {
        MainAndMenuActivity main = PortalRun.mainScreen();
        WebViewFragment home = PortalRun.webSection(main, R.id.sectionContainer);
        WebViewClient engine = shadowOf(home.webView).getWebViewClient();
        String endpoint = PortalRun.server.url();

        // The started intent carries the ACTION_SENDTO intent in its EXTRA_INTENT extra, as a
        // chooser does, so the check reads the inner action rather than the outer one.
        engine.shouldOverrideUrlLoading(home.webView, "mailto:support@company.example");
        Intent mail = PortalRun.nextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, ((Intent) mail.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // A tel link opens the dialer directly, with no wrapping intent.
        engine.shouldOverrideUrlLoading(home.webView, "tel:+420123456789");
        assertEquals(Intent.ACTION_DIAL, PortalRun.nextStartedActivity().getAction());
        // Store links go to ACTION_VIEW, and the override returns true so the web view does not
        // load them itself.
        assertTrue(engine.shouldOverrideUrlLoading(home.webView, "https://play.google.com/store/apps/details?id=x"));
        assertEquals(Intent.ACTION_VIEW, PortalRun.nextStartedActivity().getAction());
        // The openInExtBrowser query parameter sends the whole URL, parameter included, to an
        // external viewer.
        assertTrue(engine.shouldOverrideUrlLoading(home.webView, "https://other.example/a?openInExtBrowser=1"));
        assertEquals("https://other.example/a?openInExtBrowser=1", PortalRun.nextStartedActivity().getDataString());
        // The page's bridge call passes JSON whose extUrlString is the address to open.
        home.openInExtBrowser("{\"extUrlString\":\"https://other.example/b\"}");
        assertEquals("https://other.example/b", PortalRun.nextStartedActivity().getDataString());
        home.openInExtBrowser("{\"extUrlString\":\"sms:+420123456789\"}");
        // A non-web scheme starts nothing, so the next started activity is null.
        assertNull("a page opens web addresses only", PortalRun.nextStartedActivity());

        // An endpoint URL is taken over and loaded by the app itself, and the load carries a "sid"
        // header in its additional headers.
        assertTrue(engine.shouldOverrideUrlLoading(home.webView, endpoint + "/uvod/novinky/"));
        assertEquals(endpoint + "/uvod/novinky/", PortalRun.lastLoadedUrl(home));
        assertTrue(shadowOf(home.webView).getLastAdditionalHttpHeaders().containsKey("sid"));
        assertFalse("other sites load as they are", engine.shouldOverrideUrlLoading(home.webView, "https://other.example/c"));

        // a new window opens the floating web view
        EngineWebView.focusedLink = "https://other.example/okno";
        // The arguments are isDialog false, isUserGesture true and no result message.
        shadowOf(home.webView).getWebChromeClient().onCreateWindow(home.webView, false, true, null);
        // The floating fragment and its child web section are added asynchronously, so each lookup
        // is polled.
        PortalRun.await(() -> main.getSupportFragmentManager().findFragmentByTag("floating_web_view") != null);
        FloatingWebView floating = (FloatingWebView) main.getSupportFragmentManager().findFragmentByTag("floating_web_view");
        PortalRun.await(() -> floating.getChildFragmentManager().findFragmentById(R.id.fragmentContainer) != null);
        assertEquals("https://other.example/okno",
                PortalRun.lastLoadedUrl((WebViewFragment) floating.getChildFragmentManager().findFragmentById(R.id.fragmentContainer)));
        // Closes the floating view before the native-section check.
        floating.dismiss();

        // a URL that a native item represents opens that section
        engine.shouldInterceptRequest(home.webView, mainFrameGet(endpoint + "/euc-karta/"));
        PortalRun.await(() -> {
            Fragment section = main.getSupportFragmentManager().findFragmentById(R.id.sectionContainer);
            return section instanceof EucCardFragment;
        });
    }
}
