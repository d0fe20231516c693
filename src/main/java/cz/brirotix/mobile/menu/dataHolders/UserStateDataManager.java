/*
 * Keeps one shared copy of the user state data, saved as JSON in shared preferences named after
 * the selected endpoint and restored when the singleton is first built. onUserStateData takes in
 * fresh data: it stores and saves it, marks the session active, hands it to the other managers,
 * fires a one-time registration event and posts events on the default EventBus. Beside this it
 * keeps a lock flag for login pages. isUrlForUnsignedState matches a url against the endpoint root
 * and a fixed list of login and identity urls, and updateUnsignedStateLocker sets the flag from
 * that result. Reads such as isUserSignedIn return false until data exists.
 */
package cz.brirotix.mobile.menu.dataHolders;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;

import cz.brirotix.mobile.MyFirebaseMessagingService;
import cz.brirotix.mobile.R;
import cz.brirotix.mobile.activities.LoadingAndLoginActivity;
import cz.brirotix.mobile.apiServiceClasses.EUCApi;
import cz.brirotix.mobile.application.App;
import cz.brirotix.mobile.endpoindSelector.dataManagers.EndpointsDataManager;
import cz.brirotix.mobile.managers.AppData;
import cz.brirotix.mobile.managers.deviceEventsManager.DeviceEventsManager;
import cz.brirotix.mobile.managers.eucCardManager.EucCardManager;
import cz.brirotix.mobile.menu.VOs.Counter;
import cz.brirotix.mobile.menu.VOs.UserStateData;
import cz.brirotix.mobile.menu.VOs.menuItem.MenuItem;
import cz.brirotix.mobile.menu.dataHolders.events.OnUserStateDataGroupsChangedEvent;
import cz.brirotix.mobile.messageCenter.dataHolders.MessageCenterDataManager;
import cz.brirotix.mobile.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class UserStateDataManager {

    /**
     * Created on the first getInstance call, and every read of the lock flag in
     * updateUnsignedStateLocker goes through it.
     */
    private static UserStateDataManager singleton;
    public final String API_UserStateData = "/mobile-api/v1/user-state-data";

    public UserStateData userStateData;

    /**
     * Set true when LoadingAndLoginActivity reaches a login-style url, and cleared when a later
     * app url is not one; see updateUnsignedStateLocker.
     */
    public boolean lockedForUnsignedState = false;

    /**
     * Built from the endpoint url at construction, so a later endpoint change does not alter them;
     * isUrlForUnsignedState matches them as substrings.
     */
    private ArrayList<String> unsignedStateURLs;
    /**
     * False until the first valid, non-null user state data arrives; inactivateSession sets it
     * back to false.
     */
    private boolean sessionActive = false;
    /**
     * Only acts for LoadingAndLoginActivity. It unlocks when locked and the url is on an app host
     * or the selected endpoint and is not an unsigned-state url, and locks when the url is an
     * unsigned-state url. Otherwise the state stays as it is. url must be non-null.
     */
    public void updateUnsignedStateLocker(Activity activity, String url, String actor){


        if(activity instanceof LoadingAndLoginActivity){
            // Unlocking needs all three: the flag is locked, the url is on an app host or the
            // selected endpoint, and the url is not an unsigned-state url. For example, while
            // locked, an app host url with a /home path unlocks it.
            if(UserStateDataManager.getInstance().lockedForUnsignedState &&
                    (url.contains("https://app.example") || url.contains("https://app-uat.example") || url.contains(EndpointsDataManager.getInstance().getEndpointUrl())) && !UserStateDataManager.getInstance().isUrlForUnsignedState(url)){
                Log.d("AMA", "[UNSIGNED LOCKER] locker OPENDED from actor : " + actor + " - url : " + url);
                UserStateDataManager.getInstance().lockedForUnsignedState = false;
            }else if(UserStateDataManager.getInstance().isUrlForUnsignedState(url) && !UserStateDataManager.getInstance().lockedForUnsignedState){
                Log.d("AMA", "[UNSIGNED LOCKER] locker LOCKED from actor : " + actor + " - url : " + url);
                UserStateDataManager.getInstance().lockedForUnsignedState = true;
            }else{
                Log.d("AMA", "[UNSIGNED LOCKER] locker stay at "+(UserStateDataManager.getInstance().lockedForUnsignedState ? "LOCKED" : "UNLOCKED")+" from actor : " + actor + " for url : " + url);
            }
        }


    }

    /**
     * Field initializers run before the constructor body, so prefs and gson are ready when the
     * constructor reads stored data; the file name uses the endpoint selected at that moment.
     */
    SharedPreferences prefs = App.getInstance().getApplicationContext().getSharedPreferences(getKeyPreferences(), Context.MODE_PRIVATE);
    Gson gson = new Gson();

    private static String getKeyPreferences(){
        // One preferences file per endpoint name keeps data from different endpoints apart.
        return EndpointsDataManager.getInstance().endpointsDataHolder.getSelectedEndpointName()+"_USERSTATEDATA_PREFERENCES";
    }

    private static String getKeyData(){
        // Worked out on each call, so saveData and clearData use the endpoint selected at that
        // moment, while prefs stays on the file chosen at construction.
        return EndpointsDataManager.getInstance().endpointsDataHolder.getSelectedEndpointName()+"_USERSTATEDATA_DATA_KEY";
    }

    public UserStateDataManager() {
        unsignedStateURLs = new ArrayList<>();
        unsignedStateURLs.add(EndpointsDataManager.getInstance().getEndpointUrl() + "/sso");
        unsignedStateURLs.add(EndpointsDataManager.getInstance().getEndpointUrl() + "/context-access");
        unsignedStateURLs.add("https://login.example");
        unsignedStateURLs.add("https://login-uat.example");
        unsignedStateURLs.add("https://api.onfido.com");
        // Restores the last saved data; when nothing is saved, userStateData stays null until
        // onUserStateData runs.
        String userStateDataJSON = prefs.getString(getKeyData(), null);
        if(userStateDataJSON != null){
            userStateData = gson.fromJson(userStateDataJSON, UserStateData.class);
        }
    }

    public static UserStateDataManager getInstance() {
        if (singleton == null) {
            singleton = new UserStateDataManager();
        }
        return singleton;
    }

    /**
     *
     * @return Value of attribute isSignedIn from user-state-data API
     */
    public boolean isUserSignedIn() {
        // With no data yet, userStateData is null, and the resulting exception is caught, logged
        // and reported as not signed in.
        try {
            return userStateData.isSignedIn();
        } catch (Exception e) {
            Log.e(this.getClass().getSimpleName(), e.toString());
            e.printStackTrace();
        }
        return false;
    }

    /**
     *
     * @return Value of attribute isEucPlusMember from user-state-data API
     */
    public boolean isEucPlusMember(){
        // Same null handling as isUserSignedIn: no data means false.
        try {
            return userStateData.isEucPlusMember();
        } catch (Exception e) {
            Log.e(this.getClass().getSimpleName(), e.toString());
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Handles user state data received from the API: stores it, activates the session,
     * notifies dependent managers and dispatches events.
     * @param usd
     */
    public void onUserStateData(UserStateData usd){
        // Null data is not stored; the previous data stays and a fresh request goes to the
        // user-state-data service.
        if(usd == null){
            Log.e(this.getClass().getSimpleName(), "[UserStateDataManager] userStateData is null !!!");
            EUCApi.services().userStateData.getUserStateData("UserStateDataManager:afterLastCallUserStateDataNull");
        } else {
            // With an invalid menu config the data is still kept and saved and an app config
            // request goes out, but the method returns before session activation, manager updates
            // or any event.
            if(!usd.isMenuConfigDataValid()){
                Log.d(this.getClass().getSimpleName(), "[UserStateDataManager] [INVALID MENU CONFIG] App saving this UserStateData and make requst to API for new AppConfig and new MenuConfigData "+usd.debugPrint());
                userStateData = usd;
                saveData();
                EUCApi.services().menuConfig.getAppConfig();
                return;
            }
            // Must run before the assignment below, because it compares against the data currently
            // held.
            Boolean isUserStateChanged = isUserStateChanged(usd);
            this.userStateData = usd;//must be set before any other subcalls

            saveData();
            // Logged only on the change from inactive to active.
            if(!sessionActive) {
                sessionActive = true;
                Log.d(this.getClass().getSimpleName(), "[UserStateDataManager] [SESSION] Changing session to ACTIVE !!!");

            }

            // The managers are updated in this fixed order after the data is saved, and queued
            // device events are uploaded in between.
            AppsFlyerEventsManager.getInstance().onUserStateData(usd);

            //Ensure (re)enabled when should be
            MessageCenterDataManager.getInstance().onUserStateData(usd);
            //Prepare userinfo data
            UserInfoDataManager.getInstance().onUserStateData(usd);
            //Upload queued events
            DeviceEventsManager.getInstance().uploadEvents();
            //Ensure EucCard manager
            EucCardManager.getInstance().onUserStateData(usd);
            // Reads the field, not usd, so the assignment above must come first.
            checkRegistrationFinishEvent();

            //Dispatch info
            if (isUserStateChanged){
                // Posted only when group membership differs; the data object itself is posted
                // every time, right after it.
                EventBus.getDefault().post(new OnUserStateDataGroupsChangedEvent());
            }
            EventBus.getDefault().post(usd);
            updateAppBadge(usd);
        }
    }

    private  void saveData() {
        // commit writes synchronously before it returns, so the stored JSON matches the field by
        // the time onUserStateData continues.
        prefs.edit().putString(getKeyData(), gson.toJson(userStateData)).commit();
    }

    private void clearData() {
        // Removes only the data key for the current endpoint and leaves the in-memory field as it
        // is.
        prefs.edit().remove(getKeyData()).commit();
    }

    private void checkRegistrationFinishEvent() {
        Log.i("AMA", "REGISTARACE CHECK");
        SharedPreferences registration_prefs = App.getInstance().getApplicationContext().getSharedPreferences("registration_events", Context.MODE_PRIVATE);
        // Acts only when the user is signed in and a pending flag was left in the
        // registration_events preferences.
        if(userStateData.isSignedIn() && registration_prefs.getBoolean("required_registration_finish", false)){
            try {
                // The flag is cleared before logging, so the event is sent at most once per flag,
                // even if logging then throws.
                registration_prefs.edit().putBoolean("required_registration_finish", false).commit();
                Log.i("AMA", "REGISTARACE FINISH");
                    Log.d(this.getClass().getSimpleName(), "[REGISTRATION EVENT] ... registration_finish");
                    Bundle bundle = new Bundle();
                    // The same five device fields go into a Bundle for Firebase and a Map for
                    // AppsFlyer.
                    Map<String, Object> eventDataMap = new HashMap<String, Object>();

                    bundle.putString("deviceUID", AppData.getInstance().getDeviceUID());
                    eventDataMap.put("deviceUID", AppData.getInstance().getDeviceUID());
                    bundle.putString("platform", AppData.getInstance().getPlatform());
                    eventDataMap.put("platform", AppData.getInstance().getPlatform());
                    bundle.putString("deviceOsVersion", AppData.getInstance().getDeviceOsVersion());
                    eventDataMap.put("deviceOsVersion", AppData.getInstance().getDeviceOsVersion());
                    bundle.putString("appVersion", AppData.getInstance().getAppVersion());
                    eventDataMap.put("appVersion", AppData.getInstance().getAppVersion());
                    bundle.putString("appVersionCode", AppData.getInstance().getAppVersionCode());
                    eventDataMap.put("appVersionCode", AppData.getInstance().getAppVersionCode());

                    //Logging FIREBASE EVENT
                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(App.getInstance().getApplicationContext());
                    mFirebaseAnalytics.logEvent("registration_finish", bundle);

                    //logging APPSFLYER EVENT
                    AppsFlyerLib.getInstance().logEvent(App.getInstance().getApplicationContext(),"registration_finish",eventDataMap);

            }catch (Exception e){
                // Any failure is swallowed, so onUserStateData goes on to post its events.
                e.printStackTrace();
            }
        }
    }

    private void updateAppBadge(UserStateData usd) {
        // Reads usd.messageCenter.count for the log and for the builder text and number, so
        // messageCenter must be set on data reaching this point.
        Log.d(this.getClass().getSimpleName(), "TEST BADGE : "+usd.messageCenter.count);

        new NotificationCompat.Builder(App.getInstance().getApplicationContext(), MyFirebaseMessagingService.NOTIFICATION_CHANNEL_ID)
                .setContentTitle("New Messages")
                .setContentText("You've received "+usd.messageCenter.count+" unreaded messages.")
                .setSmallIcon(R.mipmap.ic_stat_euc)
                .setNumber(usd.messageCenter.count)
                .build();

    }

    public String getMenuFingerPrint(){
        // Null when no data is held or the data carries no fingerprint.
        if(userStateData == null || userStateData.menuFingerprint  == null){
            return null;
        }else {
            return userStateData.menuFingerprint;
        }
    }

    private boolean isUserStateChanged(UserStateData newUserStateData) {
        //Missing data or different group count means a change
        if(userStateData == null || newUserStateData == null || newUserStateData.groups.size() != userStateData.groups.size()){
            return true;
        }
        //Check if every new group is contained in the current groups
        for(String item : newUserStateData.groups){
            if(!userStateData.groups.contains(item)){
                return true;
            }
        }
        return false;
    }

    public UserStateData getUserStateData() {
        return userStateData;
    }

    public int getCount(MenuItem item) {
        // Returns the count of the first counter whose uid equals the item's uid, or 0 when none
        // matches; userStateData must be set.
        for (Counter counter : userStateData.counters) {
            if (counter.uid.equals(item.uid)) {
                return counter.count;
            }
        }
        return 0;
    }

    public void inactivateSession() {
        Log.d(this.getClass().getSimpleName(), "[APP SESSION | active : "+getInstance().isSessionActive()+"] INACTIOVATION SESSION !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!! ");
        // Only the flag changes; stored data stays, and the next valid onUserStateData makes the
        // session active again.
        sessionActive = false;
    }

    public boolean isSessionActive(){
        return sessionActive;
    }


    public boolean isUrlForUnsignedState(String url){
        // The endpoint root matches exactly with a trailing slash, or anywhere in the url when
        // followed by /?. With endpoint E, E/ and E/?lang=cs match but E/home does not.
        if((url.equals(EndpointsDataManager.getInstance().getEndpointUrl()+"/") || url.contains(EndpointsDataManager.getInstance().getEndpointUrl()+"/?")) ){
            Log.d(this.getClass().getSimpleName(), "[APP START] ... test zda je url : " + url + " pro neprihlaseny stav .. shoda s login screen url kdy je to jen app.example ci s parametrem ? : | ignored : true");
            return true;
        }

        // Otherwise any substring match against the list counts, so E/sso/callback matches through
        // E/sso.
        for(String ignore_url:unsignedStateURLs){
            if(url.contains(ignore_url)){
                Log.d(this.getClass().getSimpleName(), "[APP START] ... test zda je url : "+url+" pro neprihlaseny stav .. shoda s url : "+ignore_url+" | ignored : true");
                return true;
            }
        }
        Log.d(this.getClass().getSimpleName(), "[APP START] ... test zda je url : "+url+" pro neprihlaseny stav .. nenalezena schoda s zadnou s urls v ignorovanych | ignored : false");
        return false;
    }
}
