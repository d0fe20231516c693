package cz.brirotix.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.webkit.CookieManager;

import com.google.gson.Gson;

import cz.brirotix.mobile.endpoindSelector.dataManagers.EndpointsDataManager;
import cz.brirotix.mobile.fragments.webViewFragments.WebViewFragment;
import cz.brirotix.mobile.managers.AppData;
import cz.brirotix.mobile.menu.VOs.UserStateData;
import cz.brirotix.mobile.menu.VOs.menuItem.ItemType;
import cz.brirotix.mobile.menu.VOs.menuItem.MenuItem;
import cz.brirotix.mobile.menu.dataHolders.UserStateDataManager;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules under the web sections: a section's base URL, and the cookies and headers the app sends. */
@RunWith(RobolectricTestRunner.class)
public class WebRulesTest {

    @Test
    public void sectionBaseUrlByItemType() {
        String endpoint = EndpointsDataManager.getInstance().getEndpointUrl();
        assertEquals(endpoint + "/uvod/", WebViewFragment.newInstance(new MenuItem("a", "/uvod/", ItemType.URL)).getSectionBaseUrl());
        assertEquals("https://other.example/x", WebViewFragment.newInstance(new MenuItem("a", "https://other.example/x", ItemType.URL)).getSectionBaseUrl());
        assertEquals("https://other.example/y", WebViewFragment.newInstance(new MenuItem("a", "https://other.example/y", ItemType.EXTLINK)).getSectionBaseUrl());
        assertNull(WebViewFragment.newInstance(new MenuItem("a", "/euc-karta/", ItemType.NATIVE)).getSectionBaseUrl());
    }

    @Test
    public void onlySessionCookiesAndTheSidGoToThePortal() {
        String endpoint = EndpointsDataManager.getInstance().getEndpointUrl();
        CookieManager.getInstance().setCookie(endpoint, "tracking=1");
        CookieManager.getInstance().setCookie(endpoint, "PHPSESSID=abc");
        CookieManager.getInstance().setCookie(endpoint, "nette-samesite=1");
        assertEquals("PHPSESSID=abc; nette-samesite=1", AppData.getInstance().getCookie());
        assertEquals("PHPSESSID=abc; nette-samesite=1", AppData.getInstance().getCookiesString(endpoint + "/page"));
        assertEquals("", AppData.getInstance().getCookiesString("https://no-cookies.example/"));

        UserStateDataManager.getInstance().userStateData = null;
        assertFalse("no sid without a user state", AppData.getInstance().getHeaders().containsKey("sid"));
        UserStateDataManager.getInstance().userStateData = new Gson().fromJson("{\"sid\":\"s1\"}", UserStateData.class);
        Map<String, String> headers = AppData.getInstance().getHeaders();
        assertEquals("s1", headers.get("sid"));
        assertEquals("Android", headers.get("platform"));
        assertEquals("enabled", headers.get("pnState"));
    }
}
