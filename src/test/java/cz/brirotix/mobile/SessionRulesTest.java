/*
 * Tests the rules that UserStateData and UserStateDataManager apply under the session, with no
 * activity lifecycle run. The locker test builds two activities without creating them. Gson parses
 * the user states and menu items from JSON strings into the app's own classes, so the field names
 * in the strings must match those classes. The manager is a singleton that keeps its state between
 * calls and tests, so each test first sets the values it depends on.
 */
package cz.brirotix.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.Gson;

import cz.brirotix.mobile.activities.LoadingAndLoginActivity;
import cz.brirotix.mobile.activities.MainAndMenuActivity;
import cz.brirotix.mobile.endpoindSelector.dataManagers.EndpointsDataManager;
import cz.brirotix.mobile.menu.VOs.UserStateData;
import cz.brirotix.mobile.menu.VOs.menuItem.MenuItem;
import cz.brirotix.mobile.menu.dataHolders.MenuConfigDataManager;
import cz.brirotix.mobile.menu.dataHolders.UserStateDataManager;
import cz.brirotix.mobile.menu.dataHolders.events.OnUserStateDataGroupsChangedEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rules under the session: menu filtering by groups, the groups-changed check, unsigned-state URLs and the locker. */
@RunWith(RobolectricTestRunner.class)
public class SessionRulesTest {

    /**
     * Fields missing from the JSON are left as Gson leaves them, so "{}" stands for a state
     * without groups.
     */
    private static UserStateData state(String json) {
        return new Gson().fromJson(json, UserStateData.class);
    }

    private static MenuItem item(String json) {
        return new Gson().fromJson(json, MenuItem.class);
    }

    @Test
    public void menuItemsAreFilteredByAnyOfAllOfAndNotAnyOf() {
        // Example: anyOf [x, euc-plus] passes for plus because euc-plus is among its groups, and
        // fails for signedIn, which has only prihlasen.
        UserStateData plus = state("{\"groups\":[\"prihlasen\",\"euc-plus\"]}");
        UserStateData signedIn = state("{\"groups\":[\"prihlasen\"]}");
        UserStateData noGroups = state("{}");

        // An item with no conditions passes even for a state with no groups.
        assertTrue(noGroups.userStateCompliance(item("{\"uid\":\"/uvod/\"}")));
        assertTrue(plus.userStateCompliance(item("{\"anyOf\":[\"x\",\"euc-plus\"]}")));
        assertFalse(signedIn.userStateCompliance(item("{\"anyOf\":[\"x\",\"euc-plus\"]}")));
        assertTrue(plus.userStateCompliance(item("{\"allOf\":[\"prihlasen\",\"euc-plus\"]}")));
        assertFalse(signedIn.userStateCompliance(item("{\"allOf\":[\"prihlasen\",\"euc-plus\"]}")));
        assertFalse(noGroups.userStateCompliance(item("{\"allOf\":[\"prihlasen\"]}")));
        // When both anyOf and allOf are set, both must hold: plus meets anyOf prihlasen but lacks
        // x.
        assertFalse(plus.userStateCompliance(item("{\"anyOf\":[\"prihlasen\"],\"allOf\":[\"x\"]}")));
        // notAnyOf excludes in every branch
        assertFalse(plus.userStateCompliance(item("{\"notAnyOf\":[\"euc-plus\"]}")));
        assertFalse(plus.userStateCompliance(item("{\"anyOf\":[\"prihlasen\"],\"notAnyOf\":[\"euc-plus\"]}")));
        // signedIn meets anyOf and holds none of the notAnyOf groups, so it passes the same item
        // that plus fails.
        assertTrue(signedIn.userStateCompliance(item("{\"anyOf\":[\"prihlasen\"],\"notAnyOf\":[\"euc-plus\"]}")));
    }

    /**
     * Gathers the events delivered to onEvent while this instance is registered on the default
     * bus.
     */
    private final List<Object> groupEvents = new ArrayList<>();

    /**
     * EventBus finds this method by the annotation and the event parameter type, and it needs the
     * method to be public.
     */
    @Subscribe
    public void onEvent(OnUserStateDataGroupsChangedEvent event) {
        groupEvents.add(event);
    }

    @Test
    public void groupsChangedEventOnlyWhenTheSetOfGroupsDiffers() {
        // The stored fingerprint equals the menuFingerprint inside every state below, so only the
        // groups differ between calls.
        MenuConfigDataManager.getInstance().menuFingerprint = "fp";
        EventBus.getDefault().register(this);
        // The same closing fields go into every state JSON, so the groups are the only part that
        // varies.
        String rest = ",\"counters\":[],\"menuFingerprint\":\"fp\",\"messageCenter\":{\"lastUpdate\":\"0\",\"count\":0}}";
        UserStateDataManager.getInstance().onUserStateData(state("{\"groups\":[\"a\",\"b\"]" + rest));
        // The first state only sets the baseline, so any event it caused is cleared.
        groupEvents.clear();

        // The groups are compared as sets: {b, a} equals {a, b}, so no event is sent.
        UserStateDataManager.getInstance().onUserStateData(state("{\"groups\":[\"b\",\"a\"]" + rest));
        assertEquals("same groups in another order", 0, groupEvents.size());
        // {a, c} differs from {a, b}, which makes one event; then {a}, a subset of {a, c}, makes a
        // second, so dropping a group counts as a change too.
        UserStateDataManager.getInstance().onUserStateData(state("{\"groups\":[\"a\",\"c\"]" + rest));
        assertEquals(1, groupEvents.size());
        UserStateDataManager.getInstance().onUserStateData(state("{\"groups\":[\"a\"]" + rest));
        assertEquals(2, groupEvents.size());
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void unsignedStateUrlsAndTheLockerOfTheLoginScreen() {
        UserStateDataManager users = UserStateDataManager.getInstance();
        String endpoint = EndpointsDataManager.getInstance().getEndpointUrl();
        // Unsigned-state URLs include the endpoint root, the root with a query, /sso/login, and a
        // page on an outside login host; /uvod/ under the endpoint is not one.
        assertTrue(users.isUrlForUnsignedState(endpoint + "/"));
        assertTrue(users.isUrlForUnsignedState(endpoint + "/?backlink=x"));
        assertTrue(users.isUrlForUnsignedState(endpoint + "/sso/login"));
        assertTrue(users.isUrlForUnsignedState("https://login.example/Account"));
        assertFalse(users.isUrlForUnsignedState(endpoint + "/uvod/"));

        Activity login = Robolectric.buildActivity(LoadingAndLoginActivity.class).get();
        Activity main = Robolectric.buildActivity(MainAndMenuActivity.class).get();
        // The flag is reset first because the singleton may still hold it from an earlier test.
        users.lockedForUnsignedState = false;
        // From the main screen even a login URL leaves the flag false, as only the login screen
        // sets it.
        users.updateUnsignedStateLocker(main, endpoint + "/sso/login", "test");
        assertFalse("only the login screen locks", users.lockedForUnsignedState);
        users.updateUnsignedStateLocker(login, endpoint + "/sso/login", "test");
        assertTrue(users.lockedForUnsignedState);
        // Once locked, a page on some other host keeps the lock; the page at /uvod/ on another
        // host releases it.
        users.updateUnsignedStateLocker(login, "https://other.example/page", "test");
        assertTrue(users.lockedForUnsignedState);
        users.updateUnsignedStateLocker(login, "https://app.example/uvod/", "test");
        assertFalse(users.lockedForUnsignedState);
    }
}
