/*
 * Signs in to the stub portal and checks the bottom navigation built from the menu config: five
 * tabs with their titles, a bitmap icon on each tab except the middle one, whose icon is placed on
 * a separate round button, and a toolbar title built as "EUC Plus · " plus the section's name. It
 * then switches sections through onNavigationItemSelected and the middle button, and checks that
 * the section container and the highlighted tab follow.
 */
package cz.brirotix.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.Menu;
import android.widget.ImageView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import cz.brirotix.mobile.activities.MainAndMenuActivity;
import cz.brirotix.mobile.fragments.menuFragments.TableViewMenuFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** One tab per allowed menu item with its iconset icon, the middle one on the round button. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

    @Test
    public void tabsFollowTheGroupsAndSwitchSections() throws Exception {
        MainAndMenuActivity main = PortalRun.mainScreen();
        // A condition that is already true only runs the main looper until idle, letting posted
        // work such as icon loading finish before the views are read.
        PortalRun.await(() -> true);
        MaterialToolbar topAppBar = main.findViewById(R.id.topAppBar);
        assertEquals("the first section's title", "EUC Plus · Úvod", topAppBar.getTitle().toString());
        Menu tabs = ((BottomNavigationView) main.findViewById(R.id.bottomNavigationView)).getMenu();
        assertEquals(5, tabs.size());
        assertEquals("Úvod", tabs.getItem(0).getTitle().toString());
        assertEquals("Karta", tabs.getItem(2).getTitle().toString());
        assertNotNull(((BitmapDrawable) tabs.getItem(0).getIcon()).getBitmap());
        // The middle slot has no icon of its own; its bitmap is checked on middleButton on the
        // next line.
        assertNull("the middle tab's icon is on the round button", tabs.getItem(2).getIcon());
        assertNotNull(((BitmapDrawable) ((ImageView) main.findViewById(R.id.middleButton)).getDrawable()).getBitmap());

        // Calls the selection listener directly, as a tap on the fifth tab would.
        main.onNavigationItemSelected(tabs.getItem(4));
        PortalRun.await(() -> main.getSupportFragmentManager().findFragmentById(R.id.sectionContainer) instanceof TableViewMenuFragment);
        assertEquals("EUC Plus · Více", topAppBar.getTitle().toString());
        // As the assertion message says, a hidden menu item comes before this tab, so the
        // highlight has to follow the tapped item rather than its position among all the
        // configured items.
        assertTrue("the tapped tab is highlighted, though a hidden item stands before it", tabs.getItem(4).isChecked());
        // The round button opens the card section and highlights tab 2, although that tab has no
        // icon.
        main.findViewById(R.id.middleButton).performClick();
        PortalRun.await(() -> main.getSupportFragmentManager().findFragmentById(R.id.sectionContainer)
                instanceof cz.brirotix.mobile.fragments.nativeSections.eucCard.EucCardFragment);
        assertTrue(tabs.getItem(2).isChecked());
    }
}
