/*
 * Follows one reservation link through the app twice. First, the manifest must route a browsable
 * VIEW intent for it to the login activity, which, while signed out, loads the link in its own web
 * container. A sign-in is then driven from that page. A second launch with the same link, now
 * signed in, starts the main activity. The test builds that activity from the started intent, and
 * it must load the exact URL, query included, in the reservations section.
 */
package cz.brirotix.mobile;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import cz.brirotix.mobile.activities.LoadingAndLoginActivity;
import cz.brirotix.mobile.activities.MainAndMenuActivity;
import cz.brirotix.mobile.fragments.webViewFragments.WebViewFragment;
import cz.brirotix.mobile.menu.VOs.UserStateData;
import cz.brirotix.mobile.menu.dataHolders.UserStateDataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A link opened in the app goes through the login screen when signed out, to its section when signed in. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    /**
     * Also used by DeepLinkRulesTest. CATEGORY_BROWSABLE matches intent filters that accept links
     * opened from a browser.
     */
    static Intent link(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE);
    }

    @Test
    public void linkGoesThroughLoginWhenSignedOutAndToItsSectionWhenSignedIn() throws Exception {
        String target = PortalRun.server.url() + "/rezervace/5/?tab=termin";
        // Asks the package manager, which Robolectric builds from the app's manifest, which
        // activity would handle the link.
        ResolveInfo handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link(target), 0);
        assertEquals(LoadingAndLoginActivity.class.getName(), handler.activityInfo.name);

        PortalRun.storeStubEndpoint();
        ActivityController<LoadingAndLoginActivity> login = Robolectric.buildActivity(LoadingAndLoginActivity.class, link(target)).setup();
        // the login screen opens the link itself, which sends a signed-out user to sign in (SSO)
        PortalRun.await(() -> PortalRun.lastLoadedUrl(PortalRun.webSection(login.get(), R.id.fragmentContainer)) != null);
        assertEquals(target, PortalRun.lastLoadedUrl(PortalRun.webSection(login.get(), R.id.fragmentContainer)));

        WebViewFragment page = PortalRun.webSection(login.get(), R.id.fragmentContainer);
        // Holds the state object from before the login page loads. The wait below compares by
        // reference, so it holds until the manager has a new instance.
        UserStateData before = UserStateDataManager.getInstance().getUserStateData();
        PortalRun.openLink(page, PortalRun.server.url() + "/prihlaseni/");
        PortalRun.await(() -> UserStateDataManager.getInstance().getUserStateData() != before);
        SignInTest.signIn(login);

        Robolectric.buildActivity(LoadingAndLoginActivity.class, link(target)).setup();
        // The intent the second login activity started is used to build the main activity, as the
        // system would do.
        MainAndMenuActivity main = Robolectric.buildActivity(MainAndMenuActivity.class, PortalRun.awaitStartedActivity(null)).setup().get();
        PortalRun.await(() -> target.equals(PortalRun.lastLoadedUrl(PortalRun.webSection(main, R.id.sectionContainer))));
        // The query ?tab=termin stays in the loaded URL, while the section is matched by the
        // /rezervace/ path alone.
        assertEquals("/rezervace/", PortalRun.webSection(main, R.id.sectionContainer).menuItem.uid);
    }
}
