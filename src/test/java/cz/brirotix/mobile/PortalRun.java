package cz.brirotix.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import cz.brirotix.mobile.activities.LoadingAndLoginActivity;
import cz.brirotix.mobile.activities.MainAndMenuActivity;
import cz.brirotix.mobile.endpoindSelector.dataManagers.EndpointsDataManager;
import cz.brirotix.mobile.endpoindSelector.dataManagers.VOs.Endpoint;
import cz.brirotix.mobile.fragments.webViewFragments.WebViewFragment;
import cz.brirotix.mobile.menu.dataHolders.UserStateDataManager;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubportal.StubPortalServer;

/** The host's part in the tests: the stub server, the app's start and the web engine's posts. */
public final class PortalRun {

    public static final StubPortalServer server;

    static {
        try {
            server = StubPortalServer.start(0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The stub as the endpoint already stored in the app's preferences. */
    public static void storeStubEndpoint() {
        EndpointsDataManager endpoints = EndpointsDataManager.getInstance();
        endpoints.addEndpoint("Stub", server.url());
        endpoints.switchToEndpoint(new Endpoint("Stub", server.url(), Endpoint.EndpointType.CUSTOM));
    }

    public static ActivityController<LoadingAndLoginActivity> start() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return Robolectric.buildActivity(LoadingAndLoginActivity.class, launcher).setup();
    }

    public static LoadingAndLoginActivity launch() {
        return start().get();
    }

    /** Lets background requests finish and the main looper run, until the condition holds (10 s at most). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    public static WebViewFragment webSection(AppCompatActivity activity, int containerId) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(containerId);
        return fragment instanceof WebViewFragment ? (WebViewFragment) fragment : null;
    }

    public static String lastLoadedUrl(WebViewFragment fragment) {
        return fragment == null ? null : shadowOf(fragment.webView).getLastLoadedUrl();
    }

    /** The main screen of the signed-in stub user. */
    public static MainAndMenuActivity mainScreen() throws Exception {
        Intent main = SignInTest.signIn();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return Robolectric.buildActivity(MainAndMenuActivity.class, main).setup().get();
    }

    /** The session cookie that the engine keeps from the portal's pages. */
    public static void keepSessionCookie() {
        CookieManager.getInstance().setCookie(server.url(),
                "PHPSESSID=" + UserStateDataManager.getInstance().getUserStateData().sid + "; Path=/");
    }

    public static Intent nextStartedActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits for the app to start an activity for the action (null: an explicit one), passing over the others it started. */
    public static Intent awaitStartedActivity(String action) {
        Intent[] found = new Intent[1];
        await(() -> {
            for (Intent next = nextStartedActivity(); next != null; next = nextStartedActivity()) {
                if (action == null ? next.getComponent() != null : action.equals(next.getAction())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** The engine's part for a tapped link: asks the app, and loads the page the app asked it to load. */
    public static void openLink(WebViewFragment fragment, String url) {
        WebViewClient engine = shadowOf(fragment.webView).getWebViewClient();
        if (!engine.shouldOverrideUrlLoading(fragment.webView, url)) {
            fragment.webView.loadUrl(url);
        }
        String loaded = lastLoadedUrl(fragment);
        engine.onPageStarted(fragment.webView, loaded, null);
        engine.onPageFinished(fragment.webView, loaded);
    }

    /** A request as the page would make it, with the headers the app gave the web view; returns the status. */
    public static int request(String method, String url, Map<String, String> headers, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setInstanceFollowRedirects(false);
        connection.setRequestMethod(method);
        headers.forEach((name, value) -> { if (value != null) connection.setRequestProperty(name, value); });
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = connection.getResponseCode();
        connection.disconnect();
        return status;
    }

    private PortalRun() {
    }
}
