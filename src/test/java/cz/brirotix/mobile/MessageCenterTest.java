/*
 * Opens the fourth tab (the message center), waits for the stub's two messages and checks their
 * title colors: euc_purple for the unread one, black for the read one. Tapping the unread message
 * opens its action URL in a web section, and the server's copy is expected to become isRead. After
 * going back, both messages are deleted with the close button until the server session holds none
 * and the empty view is visible.
 */
package cz.brirotix.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import cz.brirotix.mobile.activities.MainAndMenuActivity;
import cz.brirotix.mobile.fragments.webViewFragments.WebViewFragment;
import cz.brirotix.mobile.menu.dataHolders.UserStateDataManager;
import cz.brirotix.mobile.messageCenter.fragments.MessageCenterFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubportal.StubPortalServer;

/** The message list, reading a message opens its action URL, deleting, and the empty view. */
@RunWith(RobolectricTestRunner.class)
public class MessageCenterTest {

    /**
     * Looks the container up on every call, because each navigation replaces the fragment in it.
     */
    private static Fragment section(MainAndMenuActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.sectionContainer);
    }

    @Test
    public void listsReadsOpensAndDeletesMessages() throws Exception {
        MainAndMenuActivity main = PortalRun.mainScreen();
        main.onNavigationItemSelected(((BottomNavigationView) main.findViewById(R.id.bottomNavigationView)).getMenu().getItem(3));
        // The view must exist before the list can be looked up in it.
        PortalRun.await(() -> section(main) instanceof MessageCenterFragment && section(main).getView() != null);
        ListView list = section(main).getView().findViewById(R.id.messageCenterListView);
        // The adapter fills once the message request completes.
        PortalRun.await(() -> list.getAdapter().getCount() == 2);
        // Rows are built straight from the adapter, outside the ListView, so the clicks below
        // reach the listeners that the adapter sets on each row.
        View unread = list.getAdapter().getView(0, null, list);
        TextView title = unread.findViewById(R.id.messageNameTextView);
        assertEquals("Výsledky vyšetření", title.getText().toString());
        assertEquals(ContextCompat.getColor(main, R.color.euc_purple), title.getCurrentTextColor());
        assertEquals(ContextCompat.getColor(main, R.color.black),
                ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.messageNameTextView)).getCurrentTextColor());

        unread.findViewById(R.id.roundedContainer).performClick();
        PortalRun.await(() -> section(main) instanceof WebViewFragment);
        assertEquals(PortalRun.server.url() + "/dokumenty/", PortalRun.lastLoadedUrl((WebViewFragment) section(main)));
        // The session is found by the current user's sid, which gives direct access to the
        // server-side message list.
        StubPortalServer.Session session = PortalRun.server.session(UserStateDataManager.getInstance().getUserStateData().sid);
        // the first message came without isRead (shown as unread above); reading it sets it on the server
        PortalRun.await(() -> "true".equals(String.valueOf(session.messages.get(0).get("isRead"))));

        main.onBackPressed();
        PortalRun.await(() -> section(main) instanceof MessageCenterFragment);
        // Deletes row 0 twice and waits for the count to drop to 1 and then to 0. The loop value
        // is copied into a final local so the lambda can use it.
        for (int left = 1; left >= 0; left--) {
            list.getAdapter().getView(0, null, list).findViewById(R.id.btnCloseImageView).performClick();
            final int expected = left;
            PortalRun.await(() -> list.getAdapter().getCount() == expected);
        }
        assertTrue(session.messages.isEmpty());
        // With no messages left, the empty view is shown.
        assertEquals(View.VISIBLE, section(main).getView().findViewById(R.id.empty).getVisibility());
    }
}
