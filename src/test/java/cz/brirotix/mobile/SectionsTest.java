/*
 * Drives the main screen through its sections under Robolectric, checking which fragment holds the
 * section container after each tab, list-row tap or back press. The single test starts on the home
 * web section and switches to the message center, then to the menu list. It checks the list's rows
 * and footer, then opens the sub-item rows one by one. Each step acts on a view and then reads the
 * container's fragment through section. Order matters: after back, the list is looked up again,
 * and the later taps use that new list.
 */
package cz.brirotix.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cz.brirotix.mobile.activities.MainAndMenuActivity;
import cz.brirotix.mobile.fragments.floatingWindowFragments.FloatingWebView;
import cz.brirotix.mobile.fragments.menuFragments.TableViewMenuFragment;
import cz.brirotix.mobile.fragments.menuFragments.UnknownSectionFragment;
import cz.brirotix.mobile.fragments.webViewFragments.WebViewFragment;
import cz.brirotix.mobile.messageCenter.fragments.MessageCenterFragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Each item type opens its section; the group lists its allowed sub-items. */
@RunWith(RobolectricTestRunner.class)
public class SectionsTest {

    /**
     * Returns the fragment now in the section container, or null when the container holds none, as
     * FragmentManager does.
     */
    private static Fragment section(MainAndMenuActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.sectionContainer);
    }

    /**
     * Builds the row's view from the adapter and clicks it, passing the position as both position
     * and id. It then awaits a condition that is always true, so the wait ends at its first check
     * before callers read the new section.
     */
    private static void tapRow(ListView rows, int position) {
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
        PortalRun.await(() -> true);
    }

    @Test
    public void itemTypesOpenTheirSections() throws Exception {
        MainAndMenuActivity main = PortalRun.mainScreen();
        PortalRun.await(() -> true);
        // The cast fails the test with a ClassCastException if the first section of the main
        // screen is not a web section.
        WebViewFragment home = (WebViewFragment) section(main);
        assertEquals(PortalRun.server.url() + "/uvod/", PortalRun.lastLoadedUrl(home));
        // The header is read from the extra HTTP headers that the shadowed WebView received with
        // its last load.
        assertEquals("2.2.0", shadowOf(home.webView).getLastAdditionalHttpHeaders().get("appVersion"));

        BottomNavigationView tabs = main.findViewById(R.id.bottomNavigationView);
        // Tabs are picked by menu position, index 3 and then index 4, so reordering the bottom
        // menu breaks these steps.
        main.onNavigationItemSelected(tabs.getMenu().getItem(3));
        PortalRun.await(() -> section(main) instanceof MessageCenterFragment);

        main.onNavigationItemSelected(tabs.getMenu().getItem(4));
        PortalRun.await(() -> section(main) instanceof TableViewMenuFragment);
        ListView rows = section(main).getView().findViewById(R.id.menuListView);
        // The count is the sub-items left after filtering plus one footer row: four sub-items give
        // 5.
        assertEquals("four allowed sub-items and the support footer", 5, rows.getAdapter().getCount());
        View documents = rows.getAdapter().getView(0, null, rows);
        assertEquals("Dokumenty", ((TextView) documents.findViewById(R.id.menuItemName)).getText().toString());
        assertEquals("Zprávy a výsledky", ((TextView) documents.findViewById(R.id.menuItemDescription)).getText().toString());
        assertEquals(View.VISIBLE, documents.findViewById(R.id.bottomDivider).getVisibility());
        assertEquals(View.VISIBLE, rows.getAdapter().getView(1, null, rows).findViewById(R.id.roundedBackground).getVisibility());
        // The footer is at position 4, the last index of the five rows.
        TextView footer = rows.getAdapter().getView(4, null, rows).findViewById(R.id.appVersionTextView);
        assertEquals("mojeEUC 2.2.0 vc 82", footer.getText().toString());

        // the support text opens mail on a tap, not on the touch that starts a scroll
        View footerRow = rows.getChildAt(4 - rows.getFirstVisiblePosition());
        View support = footerRow.findViewById(R.id.messageTextView);
        // A down followed by a cancel stands for a touch that a scroll takes over, so no activity
        // may start from it.
        support.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        support.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 1, 1, 0));
        // getNextStartedActivity also removes the intent it returns, so the check after the click
        // sees only the click's intent.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        support.performClick();
        assertEquals(Intent.ACTION_SENDTO, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        // a tap on the footer row itself opens nothing
        View version = footerRow.findViewById(R.id.appVersionTextView);
        // The tap point is the centre of the version text in list coordinates: the row's top, plus
        // the text's top inside the row, plus half the text's height.
        float footerY = footerRow.getTop() + version.getTop() + version.getHeight() / 2f;
        rows.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, footerY, 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, footerY, 0));
        // Idling the main looper for a second lets any delayed click handling run before the
        // container is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(section(main) instanceof TableViewMenuFragment);

        tapRow(rows, 2);
        assertTrue(section(main) instanceof UnknownSectionFragment);
        // the stacked section paints over the list and takes a tap on its empty area itself
        assertEquals(PixelFormat.OPAQUE, section(main).getView().getBackground().getOpacity());
        ViewGroup container = main.findViewById(R.id.sectionContainer);
        // The point is half a row's height below the container's top, where the first list row
        // would lie under the stacked section.
        float x = container.getWidth() / 2f, y = rows.getChildAt(0).getHeight() / 2f;
        container.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        container.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue("the list row below did not open", section(main) instanceof UnknownSectionFragment);
        section(main).getView().findViewById(R.id.playStoreBtn).performClick();
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=cz.brirotix.mobile", store.getDataString());
        // without a store app the tap tells so instead of failing
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        section(main).getView().findViewById(R.id.playStoreBtn).performClick();
        assertEquals("Nepodařilo se otevřít obchod s aplikacemi.", ShadowToast.getTextOfLatestToast());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        // Back pops the stacked section. The list is then looked up again rather than reusing the
        // old rows reference.
        main.onBackPressed();
        PortalRun.await(() -> section(main) instanceof TableViewMenuFragment);
        rows = section(main).getView().findViewById(R.id.menuListView);
        tapRow(rows, 3);
        // The fragment opened by row 3 is looked up by the tag floating_web_view, not in the
        // section container.
        FloatingWebView floating = (FloatingWebView) main.getSupportFragmentManager().findFragmentByTag("floating_web_view");
        assertEquals("Články", ((TextView) floating.getView().findViewById(R.id.floatingWindowTitleTextView)).getText().toString());

        tapRow(rows, 0);
        PortalRun.await(() -> section(main) instanceof WebViewFragment);
        // The row at position 0, Dokumenty, leads to a web section that loads /dokumenty/ from the
        // stub server.
        assertEquals(PortalRun.server.url() + "/dokumenty/", PortalRun.lastLoadedUrl((WebViewFragment) section(main)));
    }
}
