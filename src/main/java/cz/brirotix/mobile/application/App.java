/*
 * Sets up process-wide services on start: it clears sticky EventBus events, registers itself for
 * every activity's lifecycle callbacks, and initializes Firebase messaging, AppsFlyer and Branch.
 * Most callbacks only log, but onActivityStarted and onActivityStopped form a session guard. When
 * an activity other than RefreshSessionActivity starts while UserStateDataManager reports no
 * active session, RefreshSessionActivity is launched in a new task. The refreshingSessionStarted
 * flag links the two callbacks: it blocks a second launch and is cleared when the refresh screen
 * stops.
 */
package cz.brirotix.mobile.application;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.appsflyer.AFLogger;
import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.appcheck.FirebaseAppCheck;
import com.google.firebase.appcheck.debug.DebugAppCheckProviderFactory;
import com.google.firebase.messaging.FirebaseMessaging;

import cz.brirotix.mobile.R;
import cz.brirotix.mobile.activities.LoadingAndLoginActivity;
import cz.brirotix.mobile.activities.MainAndMenuActivity;
import cz.brirotix.mobile.activities.RefreshSessionActivity;
import cz.brirotix.mobile.events.OnPnTokenEvent;
import cz.brirotix.mobile.managers.AppData;
import cz.brirotix.mobile.menu.dataHolders.UserStateDataManager;
import cz.brirotix.mobile.utils.Log;

import io.branch.referral.Branch;

import org.greenrobot.eventbus.EventBus;

/**
 * Custom Application class for Android
 */


public class App extends Application implements Application.ActivityLifecycleCallbacks {

    /**
     * Assigned in onCreate, so getInstance returns null if it is called before
     * Application.onCreate has run.
     */
    private static App singleton;


    public static App getInstance() {
        return singleton;
    }

    private static final String AF_DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";

    /**
     * Read and written only from lifecycle callbacks, which Android delivers on the main thread.
     */
    boolean refreshingSessionStarted = false;

    @Override
    public void onCreate() {
        super.onCreate();
        singleton = this;

        Log.d(this.getClass().getSimpleName(),"[APP SESSION | active : "+
                UserStateDataManager.getInstance().isSessionActive()+"] App onCreate()");

        //removing all sticky events from eventbus
        EventBus.getDefault().removeAllStickyEvents();


        // After this call, the callbacks below run for every activity in the process, including
        // RefreshSessionActivity.
        registerActivityLifecycleCallbacks(this);
        initFCM();
        initAppsFlyers();
        initBranchIo();

    }

    @Override
    public ComponentName startForegroundService(Intent service) {
        Log.d(this.getClass().getSimpleName(),"[APP SESSION | active : "+
                UserStateDataManager.getInstance().isSessionActive()+"] App startForegroundService()");
        return super.startForegroundService(service);
    }

    private void initAppsFlyers(){
        // init is given a null conversion listener and must come before start. The logging
        // settings are applied in between.
        AppsFlyerLib.getInstance().init(AF_DEV_KEY, null, this);
        AppsFlyerLib.getInstance().setDebugLog(true);
        AppsFlyerLib.getInstance().setLogLevel(AFLogger.LogLevel.VERBOSE);
        AppsFlyerLib.getInstance().start(this);
    }

    private void initBranchIo(){
        // Branch is told that session initialization will be triggered later rather than
        // automatically, and getAutoInstance creates its shared instance.
        Branch.expectDelayedSessionInitialization(true);
        Branch.getAutoInstance(getApplicationContext());
    }

    public void initFCM(){
        // Firebase must be initialized before App Check and Messaging are used below. App Check is
        // installed with the debug provider factory.
        FirebaseApp.initializeApp(this);
        FirebaseAppCheck.getInstance().installAppCheckProviderFactory(
                DebugAppCheckProviderFactory.getInstance());

        //auto init is ENABLED by default
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);



        // The token arrives asynchronously on the main thread, so ApiRequest headers built before
        // this completes carry whatever pnToken AppData held earlier.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (!task.isSuccessful()) {
                    Log.d("FCM", "Fetching FCM registration token failed"+task.getException().toString());
                    return;
                }

                // Get new FCM registration token
                String token = task.getResult();
                Log.d("FCM", "PnToken : "+token);
                AppData.getInstance().setPnToken(token);
                // Here this refers to the anonymous listener, so the log tag is that class's name,
                // not App.
                Log.d(this.getClass().getSimpleName(),"PnToken : "+AppData.getInstance().getPnToken());

                // notify listeners about the new token
                EventBus.getDefault().post(new OnPnTokenEvent(token));

            }
        });

    // [START] add notification channel
        // Create channel to show notifications.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Notification channels exist only from API 26, and the id and name come from string
            // resources.
            String channelId  = getString(R.string.default_notification_channel_id);
            String channelName= getString(R.string.default_notification_channel_name);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                    channelName, NotificationManager.IMPORTANCE_HIGH));
        }
    // [END]

    }


    /**
     * The created, destroyed, resumed and save-state callbacks only log the session flag and
     * change no state.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Log.d(this.getClass().getSimpleName(),"[APP SESSION | active : "+
                UserStateDataManager.getInstance().isSessionActive()+"] [ACTIVITY] created : "+activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Log.d(this.getClass().getSimpleName(),"[APP SESSION | active : "+
                UserStateDataManager.getInstance().isSessionActive()+"] [ACTIVITY] Destroyed()");
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityPreResumed(Activity activity) {
        ActivityLifecycleCallbacks.super.onActivityPreResumed(activity);
    }

    @Override
    public void onActivityPostResumed(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        Log.d(this.getClass().getSimpleName(),"[APP SESSION | active : "+
                UserStateDataManager.getInstance().isSessionActive()+"] [ACTIVITY] onResume : "+activity.getClass().getSimpleName());
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        Log.d(this.getClass().getSimpleName(),"[APP SESSION | active : "+
                UserStateDataManager.getInstance().isSessionActive()+"] [ACTIVITY] SaveInstanceState() : "+activity.getClass().getSimpleName());

    }

    @Override
    public void onActivityStarted(Activity activity) {

        // The session state is read once here to choose the branch, and the inner check reads it
        // again just before launching.
        Boolean sessionWasActive = UserStateDataManager.getInstance().isSessionActive();


            Log.i(this.getClass().getSimpleName(), "[APP SESSION | active : " +
                    UserStateDataManager.getInstance().isSessionActive() + "] [ACTIVITY] started : " + activity.getClass().getSimpleName());


        // With an active session, starting an activity does nothing beyond the log line.
        if (!sessionWasActive){
            //session become inactive
            if (activity != null && !(activity instanceof RefreshSessionActivity)) {

                // Worked case: MainAndMenuActivity starts with no session, so the flag becomes
                // true and the refresh screen launches. Any other activity started before that
                // screen stops only logs in the else branch.
                if (!refreshingSessionStarted && !UserStateDataManager.getInstance().isSessionActive()) {
                    refreshingSessionStarted = true;

                    Intent intent = new Intent(getApplicationContext(), RefreshSessionActivity.class);
                    // NEW_TASK is required because the start comes from the application context,
                    // not from an activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    Log.e(this.getClass().getSimpleName(), "[APP SESSION | active : " +
                            UserStateDataManager.getInstance().isSessionActive() + "] [ACTIVITY] started ... neni validni session... spousti se aktivita pro refresh session");
                    startActivity(intent);
                } else {
                    Log.e(this.getClass().getSimpleName(), "[APP SESSION | active : " +
                            UserStateDataManager.getInstance().isSessionActive() + "] [ACTIVITY] started ... neni validni session... je spustena refresh session.. ignorujeme spusteni refresh session");
                }
            } else {
                // This is reached for a null activity or RefreshSessionActivity, and only the null
                // case logs.
                if (!(activity instanceof RefreshSessionActivity)) {
                    Log.e(this.getClass().getSimpleName(), "[APP SESSION | active : " +
                            UserStateDataManager.getInstance().isSessionActive() + "] [ACTIVITY] started ... neni validni session... je zadouci nejdrive provest refresh session");
                }
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Log.d(this.getClass().getSimpleName(),"[APP SESSION | active : "+
                UserStateDataManager.getInstance().isSessionActive()+"] [ACTIVITY] Stopped() : "+activity.getClass().getSimpleName());

        // invalidate the session when the login screen stops without a signed-in user,
        // or the main screen stops with a signed-in user while no refresh is running
        if ( (activity instanceof LoadingAndLoginActivity && !UserStateDataManager.getInstance().isUserSignedIn()) ||
                ( (activity instanceof MainAndMenuActivity) &&
                        (UserStateDataManager.getInstance().isUserSignedIn()) &&
                        (!refreshingSessionStarted) )){
            Log.d(this.getClass().getSimpleName(),"[APP SESSION | active : "+
                    UserStateDataManager.getInstance().isSessionActive()+"] [ACTIVITY] Stopped() INVALIDATION SESSION ... "+activity.getClass().getSimpleName());
            UserStateDataManager.getInstance().inactivateSession();
        }
        // The flag is cleared whenever the refresh screen stops, whether it finished or was only
        // backgrounded, so the next start without a session can launch it again.
        if (activity instanceof RefreshSessionActivity){
            refreshingSessionStarted = false;
        }
    }
}
