/*
 * Drives the home section's WebViewClient through a redirect and through load errors. After a
 * redirect, the history holds the redirected URL, and onPageFinished is expected to replace the
 * user state object with a fresh one. A main-frame error on an endpoint URL loads an offline page
 * into the web view, with a retry link to the section's start page and, only while EucCardManager
 * holds card data, a link to the card section. Errors on other sites leave the page as it is.
 */
package cz.brirotix.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.util.Base64;
import android.webkit.WebResourceError;
import android.webkit.WebViewClient;

import cz.brirotix.mobile.activities.MainAndMenuActivity;
import cz.brirotix.mobile.fragments.webViewFragments.WebViewFragment;
import cz.brirotix.mobile.managers.eucCardManager.EucCardManager;
import cz.brirotix.mobile.menu.VOs.UserStateData;
import cz.brirotix.mobile.menu.dataHolders.UserStateDataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** History and redirect bookkeeping, the user state refresh, and the offline page on load errors. */
@RunWith(RobolectricTestRunner.class)
public class PageFinishTest {

    /**
     * The error used for every offline case: a host-lookup failure code.
     */
    private static final WebResourceError OFFLINE = new WebResourceError() {
        public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
        public CharSequence getDescription() { return "net::ERR_INTERNET_DISCONNECTED"; }
    };

    /**
     * Decodes the last loadData payload as Base64. It returns "" when nothing has been loaded, so
     * the contains checks then fail rather than throw.
     */
    private static String offlinePage(WebViewFragment page) {
        ShadowWebView.LoadData data = shadowOf(page.webView).getLastLoadData();
        return data == null ? "" : new String(Base64.decode(data.data, Base64.DEFAULT));
    }

    @Test
    public void finishedPagesKeepHistoryRefreshUserStateAndErrorsShowTheOfflinePage() throws Exception {
        MainAndMenuActivity main = PortalRun.mainScreen();
        WebViewFragment home = PortalRun.webSection(main, R.id.sectionContainer);
        WebViewClient engine = shadowOf(home.webView).getWebViewClient();
        String endpoint = PortalRun.server.url();
        // The card link on the offline page depends on card data, so the test waits for it to
        // arrive first.
        PortalRun.await(() -> EucCardManager.getInstance().eucCardData != null);

        // /uvod/a/ redirects to /uvod/b/: the redirected page replaces it in the history
        engine.shouldOverrideUrlLoading(home.webView, endpoint + "/uvod/a/");
        UserStateData before = UserStateDataManager.getInstance().getUserStateData();
        // The page finishes at /uvod/b/ after the app was asked about /uvod/a/; this difference is
        // what counts as the redirect.
        engine.onPageFinished(home.webView, endpoint + "/uvod/b/");
        assertEquals(endpoint + "/uvod/b/", home.webViewHistoryManager.getHistoryUrl());
        // The check compares identity, because the refresh is expected to install a new object.
        PortalRun.await(() -> UserStateDataManager.getInstance().getUserStateData() != before);
        assertNotSame(before, UserStateDataManager.getInstance().getUserStateData());
        // Going back from /uvod/b/ gives /uvod/, because the redirected page replaced /uvod/a/ in
        // the history.
        assertEquals(endpoint + "/uvod/", home.webViewHistoryManager.getAndClearHistoryUrl());

        engine.onReceivedError(home.webView, LinkRoutingTest.mainFrameGet("https://other.example/x"), OFFLINE);
        assertFalse("errors of other sites are left to the page", offlinePage(home).contains("Zkusit znovu"));
        engine.onReceivedError(home.webView, LinkRoutingTest.mainFrameGet(endpoint + "/uvod/c/"), OFFLINE);
        String page = offlinePage(home);
        // The retry link points to the section's start page, /uvod/, rather than to the failed
        // /uvod/c/.
        assertTrue(page.contains("href=\"" + endpoint + "/uvod/\">Zkusit znovu"));
        assertTrue("card link for a card holder", page.contains(endpoint + "/euc-karta/"));

        // Clearing the card data drops the card link from the next offline page.
        EucCardManager.getInstance().onEucCardData(null);
        engine.onReceivedError(home.webView, LinkRoutingTest.mainFrameGet(endpoint + "/uvod/c/"), OFFLINE);
        assertFalse(offlinePage(home).contains("/euc-karta/"));
    }
}
