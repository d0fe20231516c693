/*
 * Opens an external link from the menu tab in the floating web view and checks its controls. The
 * back button appears only after a link adds history, goes back one page when tapped and then
 * hides again. The close button removes the floating fragment from the activity.
 */
package cz.brirotix.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.ListView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import cz.brirotix.mobile.activities.MainAndMenuActivity;
import cz.brirotix.mobile.fragments.floatingWindowFragments.FloatingWebView;
import cz.brirotix.mobile.fragments.webViewFragments.WebViewFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The floating web view of an external link, its back button only with history, and close. */
@RunWith(RobolectricTestRunner.class)
public class FloatingWebViewTest {

    @Test
    public void backButtonFollowsHistoryAndCloseDismisses() throws Exception {
        MainAndMenuActivity main = PortalRun.mainScreen();
        BottomNavigationView tabs = main.findViewById(R.id.bottomNavigationView);
        // Index 4 is the fifth bottom item, the one whose section shows the menu list used below.
        // It is chosen through the listener method instead of a click.
        main.onNavigationItemSelected(tabs.getMenu().getItem(4));
        PortalRun.await(() -> main.getSupportFragmentManager().findFragmentById(R.id.sectionContainer).getView() != null);
        ListView rows = main.getSupportFragmentManager().findFragmentById(R.id.sectionContainer).getView().findViewById(R.id.menuListView);
        // Position and id 3 pick the fourth menu row, and the listener gets a null view. This row
        // opens /clanky/ in the floating view.
        rows.performItemClick(null, 3, 3);
        PortalRun.await(() -> main.getSupportFragmentManager().findFragmentByTag("floating_web_view") != null);
        FloatingWebView floating = (FloatingWebView) main.getSupportFragmentManager().findFragmentByTag("floating_web_view");
        View back = floating.getView().findViewById(R.id.btnHistoryImageView);
        // The page lives in the floating fragment's child fragment manager, not the activity's, so
        // it is looked up there.
        PortalRun.await(() -> floating.getChildFragmentManager().findFragmentById(R.id.fragmentContainer) != null);
        WebViewFragment page = (WebViewFragment) floating.getChildFragmentManager().findFragmentById(R.id.fragmentContainer);
        String articles = PortalRun.server.url() + "/clanky/";
        assertEquals(articles, PortalRun.lastLoadedUrl(page));
        assertEquals(View.GONE, back.getVisibility());

        PortalRun.openLink(page, articles + "zdravi/");
        // No wait comes before this check, so the button must already follow the history when
        // openLink returns.
        assertEquals(View.VISIBLE, back.getVisibility());
        back.performClick();
        assertEquals(articles, PortalRun.lastLoadedUrl(page));
        assertEquals(View.GONE, back.getVisibility());

        floating.getView().findViewById(R.id.btnCloseImageView).performClick();
        // The await on true gives the pending dismissal a turn before the tag lookup.
        PortalRun.await(() -> true);
        assertNull(main.getSupportFragmentManager().findFragmentByTag("floating_web_view"));
    }
}
