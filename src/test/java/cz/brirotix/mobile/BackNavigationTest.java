/*
 * Drives the main screen in Robolectric to check back navigation. A link opened in the home web
 * section adds web history, and switching to another section stacks it over home. Two back presses
 * then first bring home back with the opened page, and then step that page back to the section
 * start. After each step the toolbar's navigation arrow is read through its drawable's tint to see
 * whether back is offered.
 */
package cz.brirotix.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.res.ColorStateList;
import android.graphics.Color;

import com.google.android.material.appbar.MaterialToolbar;

import cz.brirotix.mobile.activities.MainAndMenuActivity;
import cz.brirotix.mobile.fragments.webViewFragments.WebViewFragment;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Back goes through the section's web history first, then through the stacked sections. */
@RunWith(RobolectricTestRunner.class)
public class BackNavigationTest {

    /** The arrow is tinted black when back is possible and transparent otherwise. */
    private static boolean arrowShown(MaterialToolbar bar) throws Exception {
        // Reads the private mTint field of the icon's constant state by reflection, because the
        // tint is what tells the shown arrow from the hidden one. If that field is not there,
        // getDeclaredField throws NoSuchFieldException and the test fails.
        Object state = bar.getNavigationIcon().getConstantState();
        Field tint = state.getClass().getDeclaredField("mTint");
        tint.setAccessible(true);
        return ((ColorStateList) tint.get(state)).getDefaultColor() == Color.BLACK;
    }

    @Test
    public void backUsesWebHistoryThenStackedSectionsAndTheArrowShowsOnlyWhenPossible() throws Exception {
        MainAndMenuActivity main = PortalRun.mainScreen();
        // Waits for the navigation action views to exist, so the later get(1) has a second section
        // to click.
        PortalRun.await(() -> main.navActionViews.size() > 0);
        MaterialToolbar bar = main.findViewById(R.id.topAppBar);
        assertFalse(arrowShown(bar));

        WebViewFragment home = PortalRun.webSection(main, R.id.sectionContainer);
        String detail = PortalRun.server.url() + "/uvod/novinky/";
        PortalRun.openLink(home, detail);
        assertEquals(detail, PortalRun.lastLoadedUrl(home));
        assertTrue(arrowShown(bar));

        // Index 1 is the second navigation view. The wait that follows needs a different fragment
        // in the container before back is pressed.
        main.navActionViews.get(1).performClick();
        PortalRun.await(() -> PortalRun.webSection(main, R.id.sectionContainer) != home);

        main.onBackPressed();
        PortalRun.await(() -> PortalRun.webSection(main, R.id.sectionContainer) == home);
        assertEquals(detail, PortalRun.lastLoadedUrl(home));
        // This second back stays in home and goes one step back in its web history, from the
        // detail page to /uvod/. Nothing is then left to go back to, so the arrow hides.
        main.onBackPressed();
        assertEquals(PortalRun.server.url() + "/uvod/", PortalRun.lastLoadedUrl(home));
        assertFalse(arrowShown(bar));
    }
}
