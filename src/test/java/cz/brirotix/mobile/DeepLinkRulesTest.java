/*
 * Covers the rules under deep links without a full sign-in. It puts a Branch session in Branch's
 * shared preferences and launches the login screen with a different link in the intent. Branch's
 * target_url must win over both the intent URL and Branch's final_url. The test then feeds URLs to
 * the SSODeepLinkManager and SectionDeepLinkManager singletons and checks which menu item each
 * registers. It also checks that the SSO holder can be taken only once, and that a newly built
 * section manager reads back the link registered last.
 */
package cz.brirotix.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cz.brirotix.mobile.activities.LoadingAndLoginActivity;
import cz.brirotix.mobile.managers.deeplinkManagers.SSODeepLinkManager;
import cz.brirotix.mobile.managers.deeplinkManagers.SectionDeepLinkManager;
import cz.brirotix.mobile.menu.VOs.menuItem.ItemType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The rules under the deep links: what the two managers register, and Branch's link before the intent's. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkRulesTest {

    @Test
    public void branchLinkComesBeforeTheIntentLinkAndManagersRegisterWhatRepresentsIt() {
        String endpoint = PortalRun.server.url();
        // Branch has resolved a clicked link: target_url comes before final_url
        RuntimeEnvironment.getApplication().getSharedPreferences("branch_referral_shared_pref", 0).edit()
                .putString("bnc_session_params", "{\"+clicked_branch_link\":true,\"target_url\":\"" + endpoint
                        + "/rezervace/7/\",\"final_url\":\"" + endpoint + "/dokumenty/2/\"}").commit();
        // The Branch session is written with a synchronous commit(), and the endpoint is stored,
        // both before the activity is built, because setup() runs its launch at once.
        PortalRun.storeStubEndpoint();
        ActivityController<LoadingAndLoginActivity> login = Robolectric.buildActivity(LoadingAndLoginActivity.class,
                DeepLinkTest.link(endpoint + "/kalendar/")).setup();
        PortalRun.await(() -> PortalRun.lastLoadedUrl(PortalRun.webSection(login.get(), R.id.fragmentContainer)) != null);
        // Three URLs are in play: /kalendar/ from the intent, /dokumenty/2/ as final_url and
        // /rezervace/7/ as target_url. Only the last one is loaded.
        assertEquals(endpoint + "/rezervace/7/", PortalRun.lastLoadedUrl(PortalRun.webSection(login.get(), R.id.fragmentContainer)));

        SSODeepLinkManager sso = SSODeepLinkManager.getInstance();
        sso.registerDeepLink(endpoint + "/dokumenty/5/");
        // The registered item carries the section's uid, /dokumenty/, while the holder keeps the
        // full URL including 5/.
        assertEquals("/dokumenty/", sso.getRegisteredDeepLinkMenuItem().uid);
        assertEquals(endpoint + "/dokumenty/5/", sso.getAndCleanDeeplinkHolder().targetUrl);
        // getAndCleanDeeplinkHolder empties the holder as it returns it, so a second call gives
        // null.
        assertNull("one-shot", sso.getAndCleanDeeplinkHolder());
        // An unknown path on the portal's host becomes a URL item, and a different host becomes an
        // EXTLINK item.
        sso.registerDeepLink(endpoint + "/neznama/");
        assertEquals(ItemType.URL, sso.getRegisteredDeepLinkMenuItem().type);
        sso.registerDeepLink("https://other.example/a");
        assertEquals(ItemType.EXTLINK, sso.getRegisteredDeepLinkMenuItem().type);

        // This link on another host is reported as one to handle while signed out.
        SectionDeepLinkManager.getInstance().registerDeepLink("https://login.vendor.example/sso");
        assertTrue(SectionDeepLinkManager.getInstance().hasRegisteredDeepLinkForLogedOutState());
        SectionDeepLinkManager.getInstance().registerDeepLink(endpoint + "/euc-karta/");
        // A new instance, not getInstance, reads what the earlier registration stored, as after a
        // restart. It sees the later /euc-karta/ link, a NATIVE item not flagged for the
        // signed-out state.
        SectionDeepLinkManager restored = new SectionDeepLinkManager();
        assertEquals("kept across a restart", ItemType.NATIVE, restored.getRegisteredDeepLinkMenuItem().type);
        assertFalse(restored.hasRegisteredDeepLinkForLogedOutState());
    }
}
