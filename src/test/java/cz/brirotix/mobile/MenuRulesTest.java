/*
 * Checks the singletons behind the main screen, using a menu config read straight from the stub
 * server's JSON file instead of fetched. Before each test the config.menuDataJson element is
 * parsed into MenuConfigData, validateExtLinks is run on it, and the result is installed into
 * MenuConfigDataManager's singleton, so every test starts from the same menu. The tests cover
 * mapping URLs to menu items, counters taken from UserStateData, and WebViewHistoryManager's
 * ordering and going-back rules.
 */
package cz.brirotix.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

import cz.brirotix.mobile.endpoindSelector.dataManagers.EndpointsDataManager;
import cz.brirotix.mobile.managers.WebViewHistoryManager;
import cz.brirotix.mobile.menu.VOs.MenuConfigData;
import cz.brirotix.mobile.menu.VOs.UserStateData;
import cz.brirotix.mobile.menu.VOs.menuItem.ItemType;
import cz.brirotix.mobile.menu.VOs.menuItem.MenuItem;
import cz.brirotix.mobile.menu.dataHolders.MenuConfigDataManager;
import cz.brirotix.mobile.menu.dataHolders.UserStateDataManager;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules under the main screen: URL to menu item, counters, web history. */
@RunWith(RobolectricTestRunner.class)
public class MenuRulesTest {

    /**
     * The stored endpoint URL; every in-portal URL in these tests is built on it.
     */
    private String endpoint;
    private MenuConfigData menu;

    @Before
    public void loadTheStubMenu() throws Exception {
        endpoint = EndpointsDataManager.getInstance().getEndpointUrl();
        // The path is resolved against the test run's working directory.
        String data = new String(Files.readAllBytes(Paths.get("stubs/server/portal-data.json")), "UTF-8");
        menu = new Gson().fromJson(JsonParser.parseString(data).getAsJsonObject().getAsJsonObject("config").get("menuDataJson"), MenuConfigData.class);
        menu.validateExtLinks();
        // Assigning the field directly replaces any config a previous test left in the singleton.
        MenuConfigDataManager.getInstance().menuConfigData = menu;
    }

    @Test
    public void urlsMapToTheItemsThatRepresentThem() {
        MenuConfigDataManager manager = MenuConfigDataManager.getInstance();
        // An external link marked floatingRequired maps to an EXTLINK item whose uid is the whole
        // URL.
        MenuConfigDataManager.RepresentedResult floating = manager.getMenuItemRepresentedWithUrl("https://other.example/a?floatingRequired=1");
        assertEquals(ItemType.EXTLINK, floating.getRepresentedMenuItem().type);
        assertEquals("https://other.example/a?floatingRequired=1", floating.getRepresentedMenuItem().uid);

        // A deeper path with a query, such as /rezervace/42/?x=1, maps to the item whose uid is
        // its prefix "/rezervace/".
        assertEquals("/rezervace/", manager.getMenuItemRepresentedWithUrl(endpoint + "/rezervace/42/?x=1").getRepresentedMenuItem().uid);
        // For an item nested in a group, mainMenuItem is the top-level "menu" item and the
        // represented item is the nested one.
        MenuConfigDataManager.RepresentedResult inGroup = manager.getMenuItemRepresentedWithUrl(endpoint + "/dokumenty/zprava");
        assertEquals("menu", inGroup.mainMenuItem.uid);
        assertEquals("/dokumenty/", inGroup.getRepresentedMenuItem().uid);
        assertEquals(ItemType.NATIVE, manager.getMenuItemRepresentedWithUrl(endpoint + "/euc-karta/").getRepresentedMenuItem().type);
        // Some items use the full endpoint URL as their uid and still match.
        assertEquals(endpoint + "/clanky/", manager.getMenuItemRepresentedWithUrl(endpoint + "/clanky/").getRepresentedMenuItem().uid);
        // A URL that no item represents gives null rather than an empty result.
        assertNull(manager.getMenuItemRepresentedWithUrl("https://other.example/nothing"));
    }

    @Test
    public void countersOfItemsAndNavItems() {
        MenuConfigDataManager manager = MenuConfigDataManager.getInstance();
        // Only MessageCenterVC has a counter (150). navItems[0] and items[4] read it, while
        // navItems[1] finds none and gets 0.
        UserStateDataManager.getInstance().userStateData = new Gson().fromJson(
                "{\"counters\":[{\"uid\":\"MessageCenterVC\",\"count\":150}]}", UserStateData.class);
        assertEquals(150, UserStateDataManager.getInstance().getCount(menu.navItems.get(0)));
        assertEquals(0, UserStateDataManager.getInstance().getCount(menu.navItems.get(1)));
        assertEquals(150, (int) manager.getCountForMenuItem(menu.items.get(4)));
        // An item missing from the counters gives 0 rather than null; the int cast would throw on
        // null.
        assertEquals(0, (int) manager.getCountForMenuItem(new MenuItem("x", "/x/", ItemType.URL)));
    }

    @Test
    public void webHistoryKeepsUniqueUrlsAndGoesBackToEndpointPages() {
        WebViewHistoryManager history = new WebViewHistoryManager("test");
        // A string with no host is not stored, so the history stays empty.
        history.addHistoryUrl("no-host", "test");
        assertNull(history.getHistoryUrl());
        history.addHistoryUrl(endpoint + "/a/", "test");
        // With a single entry there is nothing to go back to.
        assertFalse(history.isAvailableHistoryUrl("test"));
        history.addHistoryUrl(endpoint + "/b/", "test");
        // The history now holds /b/ and then /a/, because revisiting /a/ moves it to the end
        // rather than adding a second copy.
        history.addHistoryUrl(endpoint + "/a/", "test");
        assertEquals("a revisited URL moves to the end", endpoint + "/a/", history.getHistoryUrl());
        // A foreign URL is stored and makes going back available, but going back skips it.
        history.addHistoryUrl("https://other.example/x", "test");
        assertTrue(history.isAvailableHistoryUrl("test"));
        assertEquals("back skips pages of other sites", endpoint + "/a/", history.getAndClearHistoryUrl());
        assertEquals(endpoint + "/b/", history.getAndClearHistoryUrl());
        // The last remaining entry is returned without being removed.
        assertEquals("the last entry stays", endpoint + "/b/", history.getAndClearHistoryUrl());
        // Removing the matching last URL empties the history, so the next read is null.
        history.removeLast(endpoint + "/b/");
        assertNull(history.getHistoryUrl());
    }
}
