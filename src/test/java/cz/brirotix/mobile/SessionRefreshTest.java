/*
 * Checks the refresh screen that the login screen starts when there is no active session. With the
 * stub server running, the refresh screen finishes with an active session. With the server
 * stopped, it still finishes, and the session ends up active from stored user state. Robolectric
 * records started activities without running them, so each refresh screen is built by hand from
 * the recorded intent. The second part relies on the first part's successful refresh, so the steps
 * must stay in this order.
 */
package cz.brirotix.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cz.brirotix.mobile.activities.LoadingAndLoginActivity;
import cz.brirotix.mobile.activities.RefreshSessionActivity;
import cz.brirotix.mobile.menu.dataHolders.UserStateDataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** An activity starting without an active session opens the refresh screen. */
@RunWith(RobolectricTestRunner.class)
public class SessionRefreshTest {

    /**
     * Removes and returns the oldest intent recorded by the shadow application, or null when none
     * is left, so each call consumes one intent.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void refreshScreenClosesOnActiveSessionAndFallsBackToStoredStateWhenServerIsAway() {
        PortalRun.storeStubEndpoint();
        // The package's launch intent makes the login screen start as it would from the launcher.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup drives the activity through create, start, post-create, resume and visible.
        ActivityController<LoadingAndLoginActivity> login = Robolectric.buildActivity(LoadingAndLoginActivity.class, launcher).setup();

        // the first start has no session yet
        Intent refresh = nextStarted();
        assertEquals(RefreshSessionActivity.class.getName(), refresh.getComponent().getClassName());
        ActivityController<RefreshSessionActivity> screen = Robolectric.buildActivity(RefreshSessionActivity.class, refresh).setup();
        // The refresh screen closes itself once its work is done, so isFinishing is the signal to
        // wait for.
        PortalRun.await(() -> screen.get().isFinishing());
        assertTrue(UserStateDataManager.getInstance().isSessionActive());
        screen.pause().stop().destroy();

        // the login screen stops without a signed-in user, which drops the session; the server goes away
        login.pause().stop();
        assertFalse(UserStateDataManager.getInstance().isSessionActive());
        // The server is stopped before the restart, so the new refresh screen cannot reach it.
        PortalRun.server.stop();
        // onRestart finds no active session, so the login screen starts a refresh screen again,
        // which is read from the recorded intents.
        login.restart();
        RefreshSessionActivity offline = Robolectric.buildActivity(RefreshSessionActivity.class, nextStarted()).setup().get();
        PortalRun.await(offline::isFinishing);
        assertTrue("continues on the stored user state", UserStateDataManager.getInstance().isSessionActive());
    }
}
