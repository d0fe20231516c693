/*
 * Edits the stub server's menu config in place, then fires onPageFinished on the home section. The
 * app is expected to see a new menu fingerprint in the refreshed user state, refetch the config
 * and rebuild the bottom navigation with four tabs.
 */
package cz.brirotix.mobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonArray;

import cz.brirotix.mobile.activities.MainAndMenuActivity;
import cz.brirotix.mobile.fragments.webViewFragments.WebViewFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A new menu fingerprint in the user state refetches the config and rebuilds the tabs. */
@RunWith(RobolectricTestRunner.class)
public class MenuRefreshTest {

    @Test
    public void newFingerprintRebuildsTheTabs() throws Exception {
        MainAndMenuActivity main = PortalRun.mainScreen();
        Menu tabs = ((BottomNavigationView) main.findViewById(R.id.bottomNavigationView)).getMenu();
        assertEquals(5, tabs.size());

        JsonArray items = PortalRun.server.menuConfig().getAsJsonArray("items");
        // Removes a config item, relying on the stub to serve the same JsonArray that menuConfig()
        // returns. Afterwards "Karta" moves from tab 2 to tab 1, so the removed item came before
        // it.
        items.remove(2);
        WebViewFragment home = PortalRun.webSection(main, R.id.sectionContainer);
        shadowOf(home.webView).getWebViewClient().onPageFinished(home.webView, PortalRun.server.url() + "/uvod/");
        // The rebuild is asynchronous, so the tab count is polled.
        PortalRun.await(() -> tabs.size() == 4);
        assertEquals("Karta", tabs.getItem(1).getTitle().toString());
    }
}
