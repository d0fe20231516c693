/*
 * Drives the app end to end under Robolectric against the stub portal: the login screen, a
 * sign-in, then the main screen's web section and bottom navigation. Results are read from
 * ShadowLog lines written by the app's log. logged collects the text after a marker, so each
 * assertion compares the exact order of log entries for registration events, screen views with
 * parameters, a repeated uid, a foreign domain and a configured interaction.
 */
package cz.brirotix.mobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebViewClient;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import cz.brirotix.mobile.activities.LoadingAndLoginActivity;
import cz.brirotix.mobile.activities.MainAndMenuActivity;
import cz.brirotix.mobile.fragments.webViewFragments.WebViewFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Screen views by the analytics config, interactions, duplicates, and the registration events. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    /** The analytics events the app handed to Firebase Analytics and AppsFlyer, read from its log. */
    static List<String> logged(String marker) {
        // Keeps log order and returns the trimmed text after the marker; for example, "x
        // [AnalyticsManager] [LOG] [home] [PARAMETERS:]" gives "[home] [PARAMETERS:]", and lines
        // without the marker are skipped.
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            int at = item.msg.indexOf(marker);
            if (at >= 0) {
                events.add(item.msg.substring(at + marker.length()).trim());
            }
        }
        return events;
    }

    @Test
    public void screenViewsInteractionsDuplicatesAndRegistration() throws Exception {
        ActivityController<LoadingAndLoginActivity> login = SignInTest.loginScreen();
        WebViewFragment loginPage = PortalRun.webSection(login.get(), R.id.fragmentContainer);
        String endpoint = PortalRun.server.url();
        // Calling the client directly with the SSO register URL acts as the login page navigating
        // there, which must log one registration event.
        shadowOf(loginPage.webView).getWebViewClient().shouldOverrideUrlLoading(loginPage.webView, endpoint + "/prihlaseni/?do=introBlock-sso-register");
        assertEquals(1, logged("[REGISTRATION EVENT] ...").size());
        Intent mainIntent = SignInTest.signIn(login);
        // Index 1 is the second registration entry, the one logged when sign-in reaches the
        // signed-in state.
        assertEquals("registration_finish at the signed-in state", "registration_finish", logged("[REGISTRATION EVENT] ...").get(1));

        MainAndMenuActivity main = Robolectric.buildActivity(MainAndMenuActivity.class, mainIntent).setup().get();
        WebViewFragment home = PortalRun.webSection(main, R.id.sectionContainer);
        WebViewClient engine = shadowOf(home.webView).getWebViewClient();
        // The log is cleared so that only the main screen's events are counted below.
        ShadowLog.clear();
        // A page on a domain missing from the config gives no screen view, so it adds nothing to
        // the three expected entries.
        engine.onPageFinished(home.webView, "https://other.example/uvod/");
        PortalRun.openLink(home, endpoint + "/rezervace/42/detail?x=1");
        engine.onPageFinished(home.webView, endpoint + "/uvod/");
        // The second identical home page is the duplicate that is logged as SKIP for web/uvod.
        engine.onPageFinished(home.webView, endpoint + "/uvod/");
        // Item 3 of the bottom navigation gives the third screen view, message_center.
        main.onNavigationItemSelected(((BottomNavigationView) main.findViewById(R.id.bottomNavigationView)).getMenu().getItem(3));
        // Waits until three screen views are logged before asserting on them.
        PortalRun.await(() -> logged("[AnalyticsManager] [LOG]").size() == 3);

        // the sign-in's last page was home, so home to reservation is the configured interaction
        assertEquals(List.of("[reservation] [PARAMETERS:42/detail]", "[home] [PARAMETERS:]", "[message_center] [PARAMETERS:]"),
                logged("[AnalyticsManager] [LOG]"));
        assertEquals(List.of("web/uvod"), logged("[AnalyticsManager] [SKIP] Duplicity log record for uid :"));
        assertEquals(List.of("from web/uvod to web/rezervace/*"), logged("[AnalyticsManager] [INTERACTION LOG]"));
    }
}
