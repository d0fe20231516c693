/*
 * Checks the first start of the login screen against the stub. Once the login fragment has loaded
 * its first URL, the test checks the session, the config in memory and its stored copy. It also
 * checks that the login page was loaded with the app's identifying headers, including the sid the
 * server issued.
 */
package cz.brirotix.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import cz.brirotix.mobile.activities.LoadingAndLoginActivity;
import cz.brirotix.mobile.fragments.webViewFragments.WebViewFragment;
import cz.brirotix.mobile.menu.dataHolders.MenuConfigDataManager;
import cz.brirotix.mobile.menu.dataHolders.UserStateDataManager;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** User state, then the config stored per endpoint, then the login page with the app's headers. */
@RunWith(RobolectricTestRunner.class)
public class StartupSyncTest {

    @Test
    public void syncsUserStateAndConfigThenLoadsTheLoginPageWithAppHeaders() {
        PortalRun.storeStubEndpoint();
        LoadingAndLoginActivity activity = PortalRun.launch();
        PortalRun.await(() -> PortalRun.lastLoadedUrl(PortalRun.webSection(activity, R.id.fragmentContainer)) != null);

        assertTrue(UserStateDataManager.getInstance().isSessionActive());
        assertEquals("/prihlaseni/", MenuConfigDataManager.getInstance().menuConfigData.loginUrl);
        String storedConfig = RuntimeEnvironment.getApplication()
                .getSharedPreferences("Stub_MENUCONFIGDATA_PREFERENCES", 0).getString("Stub_MENUCONFIGDATA_DATA_KEY", null);
        assertNotNull("config stored under the stub endpoint's name", storedConfig);

        WebViewFragment login = PortalRun.webSection(activity, R.id.fragmentContainer);
        // The config's loginUrl is a path, and the login page loads it joined to the server's base
        // URL.
        assertEquals(PortalRun.server.url() + "/prihlaseni/", PortalRun.lastLoadedUrl(login));
        Map<String, String> headers = shadowOf(login.webView).getLastAdditionalHttpHeaders();
        String sid = UserStateDataManager.getInstance().getUserStateData().sid;
        // The sid in the user state must be a session the stub server knows, and the same value
        // goes out as the sid header.
        assertNotNull(PortalRun.server.session(sid));
        assertEquals(sid, headers.get("sid"));
        assertEquals("2.2.0", headers.get("appVersion"));
        assertEquals("82", headers.get("codeVersion"));
        assertEquals("Android", headers.get("platform"));
    }
}
