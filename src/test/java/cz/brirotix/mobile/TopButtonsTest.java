/*
 * Checks the top buttons of the main screen. The first button belongs to the message center and
 * its badge shows 1. The second shows an icon and hides its badge. Tapping the second button
 * stacks a web section that loads /profil/.
 */
package cz.brirotix.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cz.brirotix.mobile.activities.MainAndMenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** One top button per allowed nav item, with the counter's badge; a tap stacks its section. */
@RunWith(RobolectricTestRunner.class)
public class TopButtonsTest {

    @Test
    public void topButtonsShowBadgesAndStackTheirSection() throws Exception {
        MainAndMenuActivity main = PortalRun.mainScreen();
        // Waits for the first button to exist, so the exact count is checked only once they are
        // built.
        PortalRun.await(() -> main.navActionViews.size() > 0);
        assertEquals(2, main.navActionViews.size());
        assertEquals("MessageCenterVC", main.navMenuItems.get(0).uid);
        TextView messagesBadge = main.navActionViews.get(0).findViewById(R.id.navBarBadgeTextView);
        assertEquals(View.VISIBLE, messagesBadge.getVisibility());
        assertEquals("1", messagesBadge.getText().toString());
        // The badge is expected to be GONE, not INVISIBLE, on the button without a count.
        assertEquals(View.GONE, main.navActionViews.get(1).findViewById(R.id.navBarBadgeTextView).getVisibility());
        assertNotNull(((ImageView) main.navActionViews.get(1).findViewById(R.id.navBarIconImageView)).getDrawable());

        main.navActionViews.get(1).performClick();
        // The null check comes first because the container may not hold a web section yet; the uid
        // then tells the profile section apart from the home section.
        PortalRun.await(() -> PortalRun.webSection(main, R.id.sectionContainer) != null
                && "/profil/".equals(PortalRun.webSection(main, R.id.sectionContainer).menuItem.uid));
        assertEquals(PortalRun.server.url() + "/profil/", PortalRun.lastLoadedUrl(PortalRun.webSection(main, R.id.sectionContainer)));
    }
}
