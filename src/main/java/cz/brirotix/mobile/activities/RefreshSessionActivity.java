/*
 * Shows a portrait screen while the session is being refreshed. Each time it resumes, it registers
 * with the event bus and calls fetchUserStateData. That method closes the screen one second after
 * UserStateDataManager reports an active session, or else sends another user-state request. Every
 * delivered UserStateData or OnUserStateDataErrrorEvent calls fetchUserStateData again, so the
 * request, event, fetch cycle repeats until the session is active or MAX_RETRIES requests have
 * been sent. After that, the stored UserStateData, if present, is handed back to the manager.
 */
package cz.brirotix.mobile.activities;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import cz.brirotix.mobile.R;
import cz.brirotix.mobile.apiServiceClasses.EUCApi;
import cz.brirotix.mobile.events.OnUserStateDataErrrorEvent;
import cz.brirotix.mobile.menu.VOs.UserStateData;
import cz.brirotix.mobile.menu.dataHolders.UserStateDataManager;
import cz.brirotix.mobile.utils.Log;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RefreshSessionActivity extends Activity {

    /**
     * Counts requests sent by this instance and is never reset here, so once it reaches
     * MAX_RETRIES a later onResume sends no further request.
     */
    private int retryCount = 0;
    private final int MAX_RETRIES = 3;

    /**
     * Created with the activity on the main thread, so the delayed close below runs on the UI
     * thread.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // From API 30, setDecorFitsSystemWindows(true) keeps the layout inside the system bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            getWindow().setDecorFitsSystemWindows(true);
        }


        Log.d(this.getClass().getSimpleName(),"[LIFECYCLE] [APP SESSION | active : "+
                UserStateDataManager.getInstance().isSessionActive()+"] onCreate");
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.refresh_session_activity);
    }
    @Override
    protected void onResume() {
        super.onResume();
        Log.d(this.getClass().getSimpleName(),"[LIFECYCLE] [APP SESSION | active : "+
                UserStateDataManager.getInstance().isSessionActive()+"] onResume");
        // Paired with the unregister in onPause, so each resume registers exactly once, and events
        // are only received while the activity is resumed.
        EventBus.getDefault().register(this);

        fetchUserStateData();
    }

    /**
     * The payload is ignored, and fetchUserStateData re-reads the state from UserStateDataManager.
     * With ThreadMode.MAIN this already runs on the main thread, where runOnUiThread executes the
     * Runnable at once.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UserStateData userStateData) {
        Log.d(this.getClass().getSimpleName(),"[APP SESSION | active : "+
                UserStateDataManager.getInstance().isSessionActive()+"] delivered event userStateData");

        //deliver back to UI thread
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                fetchUserStateData();
            }
        });
    }

    /**
     * A failed request takes the same path as a success, so each error uses up one retry before
     * the next attempt or the fallback to stored data.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(OnUserStateDataErrrorEvent userStateDataError) {
        Log.d(this.getClass().getSimpleName(),"[APP SESSION | active : "+
                UserStateDataManager.getInstance().isSessionActive()+"] delivered event userStateData");

        //deliver back to UI thread
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                fetchUserStateData();
            }
        });
    }

    public void fetchUserStateData(){

        Log.d(this.getClass().getSimpleName(),"[APP SESSION | active : "+
                UserStateDataManager.getInstance().isSessionActive()+"] fetchUserStateData ... " +
                "session active : "+UserStateDataManager.getInstance().isSessionActive());
        // Returning here means an active session sends no request, and the screen closes 1000 ms
        // later through the handler.
        if (UserStateDataManager.getInstance().isSessionActive()) {
            handler.postDelayed(new Runnable() {
                public void run() {
                    closeActivity();
                }
            },1000);
            return;
        }

        // Worked case: calls with retryCount 0, 1 and 2 each send a request and raise it to 3. The
        // fourth call skips this branch and falls through to the stored data.
        if (retryCount != MAX_RETRIES) {
            retryCount++;
            EUCApi.services().userStateData.getUserStateData("RefreshSession::fetchUserStateData()");
            return;
        }
        // If nothing is stored, the method ends without closing, and the screen stays until a
        // later event or resume.
        UserStateData userStateData = UserStateDataManager.getInstance().getUserStateData();
        if (userStateData != null){
            Log.e(this.getClass().getSimpleName(),"[APP SESSION | active : "+
                    UserStateDataManager.getInstance().isSessionActive()+"] fetchUserStateData error.. " +
                    "now we add old UserStateData for continue offline");
            UserStateDataManager.getInstance().onUserStateData(userStateData);
        }
    }

    /**
     * Any exception from finish() is caught and ignored, so the delayed runnable cannot throw on
     * the main thread.
     */
    private void closeActivity(){
        Log.d(this.getClass().getSimpleName(),"[APP SESSION | active : "+
                UserStateDataManager.getInstance().isSessionActive()+"] closing refresh activity after refresh session");

        try{
            finish();
        }catch (Exception e){

        }
    }

    @Override
    protected void onPause() {
        // Unregistering before super.onPause stops bus events while paused. A close already posted
        // to the handler still runs.
        EventBus.getDefault().unregister(this);
        super.onPause();
    }


}
