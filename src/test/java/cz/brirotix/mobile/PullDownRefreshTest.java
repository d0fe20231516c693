/*
 * Pulls a web section down as the user would, by reading SwipeRefreshLayout's private mListener
 * through reflection and calling onRefresh on it. A reload is detected when the web view's last
 * additional-headers map becomes a different object, since the app reloads with headers. The login
 * screen does not reload, an endpoint page does, and pages with rf=1 or under /sso/ do not.
 */
package cz.brirotix.mobile;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cz.brirotix.mobile.activities.LoadingAndLoginActivity;
import cz.brirotix.mobile.activities.MainAndMenuActivity;
import cz.brirotix.mobile.fragments.webViewFragments.WebViewFragment;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Pulling a web section down reloads its page, except rf=1 and /sso/ pages and the login screen. */
@RunWith(RobolectricTestRunner.class)
public class PullDownRefreshTest {

    /** Pulls the section's page down as the user would; true when the page was loaded again. */
    private static boolean pullDown(WebViewFragment section) throws Exception {
        // The section's root view is the SwipeRefreshLayout itself.
        SwipeRefreshLayout layout = (SwipeRefreshLayout) section.getView();
        // mListener is a private field of the library, so this lookup breaks if the library
        // renames it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        assertSame("the section listens to its layout", section, listener.get(layout));
        Map<String, String> before = shadowOf(section.webView).getLastAdditionalHttpHeaders();
        // The indicator is set first, so the assertion after onRefresh shows that the section
        // itself turned it off.
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        assertFalse("the indicator ends", layout.isRefreshing());
        // The check compares references, not contents: any new load with headers replaces the map,
        // even when its contents are equal.
        return before != shadowOf(section.webView).getLastAdditionalHttpHeaders();
    }

    @Test
    public void pullDownReloadsTheSectionPageUnlessExcluded() throws Exception {
        ActivityController<LoadingAndLoginActivity> login = SignInTest.loginScreen();
        // In the login screen the web section sits in fragmentContainer rather than in
        // sectionContainer.
        assertFalse("not in the login screen", pullDown(PortalRun.webSection(login.get(), R.id.fragmentContainer)));
        // Continues sign-in in the same login activity, then builds the main screen from the
        // intent it returns.
        Intent mainIntent = SignInTest.signIn(login);
        MainAndMenuActivity main = Robolectric.buildActivity(MainAndMenuActivity.class, mainIntent).setup().get();
        WebViewFragment home = PortalRun.webSection(main, R.id.sectionContainer);
        String endpoint = PortalRun.server.url();

        // openLink also fires onPageStarted and onPageFinished, so the section records which page
        // is current before each pull.
        PortalRun.openLink(home, endpoint + "/uvod/novinky/");
        assertTrue(pullDown(home));
        PortalRun.openLink(home, endpoint + "/uvod/novinky/?rf=1");
        assertFalse(pullDown(home));
        PortalRun.openLink(home, endpoint + "/sso/obnova/");
        assertFalse(pullDown(home));
    }
}
