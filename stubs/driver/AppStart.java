/*
 * The app's start command under Robolectric, its host here: starts the stub portal server
 * (stubs/server), launches the manifest's launcher activity and plays the host's part only: it
 * picks the stub in the app's endpoint selector (adding https://localhost:PORT there), lets the
 * app sync, and prints what each screen shows. The port is the setting stub.port (0: a free one).
 */
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cz.brirotix.mobile.R;
import cz.brirotix.mobile.activities.LoadingAndLoginActivity;
import cz.brirotix.mobile.fragments.webViewFragments.WebViewFragment;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubportal.StubPortalServer;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        StubPortalServer server = StubPortalServer.start(Integer.getInteger("stub.port", 0));
        System.out.println("[stub server] " + server.url());
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        LoadingAndLoginActivity activity = Robolectric.buildActivity(LoadingAndLoginActivity.class, launcher).setup().get();
        System.out.println("[loading screen] " + ((TextView) activity.findViewById(R.id.appVersionTextView)).getText());

        Fragment selector = activity.getSupportFragmentManager().findFragmentByTag("floating_endpoint_selector");
        ListView rows = selector.getView().findViewById(R.id.endpointsListView);
        printRows(rows.getAdapter());
        ((EditText) selector.getView().findViewById(R.id.endpointNameEditText)).setText("Stub");
        ((EditText) selector.getView().findViewById(R.id.endpointUrlEditText)).setText(server.url());
        selector.getView().findViewById(R.id.btnAddEndpoint).performClick();
        printRows(rows.getAdapter());
        int last = rows.getAdapter().getCount() - 1;
        rows.getAdapter().getView(last, null, rows).findViewById(R.id.roundedContainer).performClick();

        String loginUrl = null;
        for (int i = 0; i < 500 && loginUrl == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
            if (page instanceof WebViewFragment) {
                loginUrl = shadowOf(((WebViewFragment) page).webView).getLastLoadedUrl();
            }
        }
        System.out.println("[login web view] " + loginUrl);
        server.stop();
    }

    private static void printRows(ListAdapter rows) {
        System.out.println("[endpoint selector] " + rows.getCount() + " endpoints");
        for (int i = 0; i < rows.getCount(); i++) {
            TextView name = rows.getView(i, null, null).findViewById(R.id.endpointNameTextView);
            TextView url = rows.getView(i, null, null).findViewById(R.id.endpointUrlTextView);
            System.out.println("  " + name.getText() + "  " + url.getText());
        }
    }
}
