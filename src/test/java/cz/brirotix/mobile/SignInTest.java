/*
 * Walks sign-in and sign-out against the stub portal. The login form is posted to the server
 * directly with the WebView's headers, and the WebView client's callbacks are called by hand with
 * the URLs a real engine would report. loginScreen and signIn are public static so other tests can
 * reach a signed-in state. signIn tears down the login screen it is given and returns the intent
 * that screen started. The test signs out twice: first by landing on an unsigned-state page, then
 * through the logout page itself. Each time it ends on the login screen.
 */
package cz.brirotix.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebViewClient;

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

import stubportal.StubPortalServer;

/** The posted login form leads to the main screen; signing out leads back to the login screen. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    public static final String LOGIN_FORM = "email=jana.novakova%40example.com&password=heslo123";

    /** The login screen of a first start against the stub, with its login page loaded. */
    public static ActivityController<LoadingAndLoginActivity> loginScreen() {
        // The stub endpoint is stored before the start, so the app syncs with the stub server.
        PortalRun.storeStubEndpoint();
        ActivityController<LoadingAndLoginActivity> controller = PortalRun.start();
        // Waits until the login fragment has loaded some URL, so callers can read the login page's
        // address.
        PortalRun.await(() -> PortalRun.lastLoadedUrl(PortalRun.webSection(controller.get(), R.id.fragmentContainer)) != null);
        return controller;
    }

    /** Signs in through the login page of the login screen and returns the main screen's intent. */
    public static Intent signIn(ActivityController<LoadingAndLoginActivity> controller) throws Exception {
        LoadingAndLoginActivity login = controller.get();
        WebViewFragment loginPage = PortalRun.webSection(login, R.id.fragmentContainer);
        String loginUrl = PortalRun.lastLoadedUrl(loginPage);
        // The POST reuses the headers the WebView last loaded with, so it carries the same sid as
        // the page. A 302 is the status expected when the stub accepts the form.
        assertEquals(302, PortalRun.request("POST", loginUrl, shadowOf(loginPage.webView).getLastAdditionalHttpHeaders(), LOGIN_FORM));

        // the engine follows the redirect and finishes the page
        WebViewClient engine = shadowOf(loginPage.webView).getWebViewClient();
        // The redirect is reported first and the finished page second, in the order an engine
        // reports them after a redirect to /uvod/.
        engine.shouldOverrideUrlLoading(loginPage.webView, PortalRun.server.url() + "/uvod/");
        engine.onPageFinished(loginPage.webView, PortalRun.server.url() + "/uvod/");
        PortalRun.await(login::isFinishing);
        Intent main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The login screen is destroyed here, so callers get only the intent and must build the
        // main screen from it.
        controller.pause().stop().destroy();
        return main;
    }

    public static Intent signIn() throws Exception {
        return signIn(loginScreen());
    }

    @Test
    public void signInOpensMainScreenAndSignOutReturnsToLogin() throws Exception {
        Intent main = signIn();
        assertTrue(UserStateDataManager.getInstance().getUserStateData().groups.contains("prihlasen"));
        assertEquals(MainAndMenuActivity.class.getName(), main.getComponent().getClassName());

        // signed out, the portal lands on a page of the unsigned state (the endpoint's root with a query),
        // and the login screen opens it
        ActivityController<MainAndMenuActivity> mainScreen = Robolectric.buildActivity(MainAndMenuActivity.class, main).setup();
        WebViewFragment section = PortalRun.webSection(mainScreen.get(), R.id.sectionContainer);
        String logout = PortalRun.server.url() + StubPortalServer.LOGOUT_PATH;
        String signedOut = PortalRun.server.url() + "/?odhlaseno=1";
        PortalRun.request("GET", logout, shadowOf(section.webView).getLastAdditionalHttpHeaders(), null);
        // Only the page start is fired for the root URL with a query, and that alone must close
        // the main screen.
        shadowOf(section.webView).getWebViewClient().onPageStarted(section.webView, signedOut, null);
        PortalRun.await(mainScreen.get()::isFinishing);
        mainScreen.pause().stop().destroy();
        // The login screen is built from the intent the closing main screen started.
        ActivityController<LoadingAndLoginActivity> login = Robolectric.buildActivity(LoadingAndLoginActivity.class,
                PortalRun.awaitStartedActivity(null)).setup();
        PortalRun.await(() -> signedOut.equals(PortalRun.lastLoadedUrl(PortalRun.webSection(login.get(), R.id.fragmentContainer))));
        WebViewFragment page = PortalRun.webSection(login.get(), R.id.fragmentContainer);
        // The later wait compares by identity, so the manager must replace its state object, not
        // change it in place.
        UserStateData before = UserStateDataManager.getInstance().getUserStateData();
        shadowOf(page.webView).getWebViewClient().onPageStarted(page.webView, signedOut, null);
        shadowOf(page.webView).getWebViewClient().onPageFinished(page.webView, signedOut);
        PortalRun.await(() -> UserStateDataManager.getInstance().getUserStateData() != before);

        // signing in again opens the main screen
        UserStateData signedOutState = UserStateDataManager.getInstance().getUserStateData();
        // The login page's path comes from the stub's menu config and is joined to the server's
        // base URL.
        PortalRun.openLink(page, PortalRun.server.url() + PortalRun.server.menuConfig().get("loginUrl").getAsString());
        PortalRun.await(() -> UserStateDataManager.getInstance().getUserStateData() != signedOutState);
        // Leftover intents are cleared so that signIn reads the main screen's intent and not an
        // older one.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        main = signIn(login);
        assertEquals(MainAndMenuActivity.class.getName(), main.getComponent().getClassName());

        // the logout page takes prihlasen from the groups: back to the login screen
        mainScreen = Robolectric.buildActivity(MainAndMenuActivity.class, main).setup();
        section = PortalRun.webSection(mainScreen.get(), R.id.sectionContainer);
        PortalRun.request("GET", logout, shadowOf(section.webView).getLastAdditionalHttpHeaders(), null);
        // Here only the finished-page callback fires for the logout URL itself, not a landing on
        // the unsigned-state page.
        shadowOf(section.webView).getWebViewClient().onPageFinished(section.webView, logout);
        PortalRun.await(mainScreen.get()::isFinishing);
        Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoadingAndLoginActivity.class.getName(), back.getComponent().getClassName());
    }
}
