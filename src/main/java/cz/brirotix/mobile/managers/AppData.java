/*
 * Holds device and app details gathered once when the lazily created singleton is built, plus a
 * push token persisted in shared preferences. getHeaders bundles these values with the current
 * session id into a map of request headers, and two cookie helpers pick session cookies out of the
 * WebView cookie store. The preferences file name and the token key are both prefixed with the
 * selected endpoint name, so each endpoint keeps its own stored token and cache flag, and
 * switching endpoint changes which values are read.
 */
package cz.brirotix.mobile.managers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.webkit.CookieManager;

import androidx.core.app.NotificationManagerCompat;

import cz.brirotix.mobile.application.App;
import cz.brirotix.mobile.endpoindSelector.dataManagers.EndpointsDataManager;
import cz.brirotix.mobile.menu.dataHolders.UserStateDataManager;
import cz.brirotix.mobile.messageCenter.dataHolders.MessageCenterDataManager;
import cz.brirotix.mobile.utils.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppData {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static AppData mInstance;

    // application data
    private String codeVersion;
    private String platform;
    private String deviceUID;
    private String deviceType;
    private String deviceLocale;
    private String deviceOsVersion;
    private String appVersion;
    private String pnToken;
    private String userAgent;
    private String lastRequiredUrlForLoad;

    /**
     * Both keys are rebuilt on each call from the currently selected endpoint, so they follow
     * endpoint changes without recreating this object.
     */
    private static String getKeyPreferences() { return EndpointsDataManager.getInstance().endpointsDataHolder.getSelectedEndpointName()+"_APPDATA_PREFERENCES"; }
    private static String getKeyDeviceTokenData() { return EndpointsDataManager.getInstance().endpointsDataHolder.getSelectedEndpointName()+"_APPDATA_DEVICE_TOKEN_DATA_KEY"; }

    private static SharedPreferences.Editor getEditor() { return AppData.getPrefs().edit(); }
    /**
     * A preferences handle is fetched per call rather than cached, for the same endpoint reason.
     */
    private static SharedPreferences getPrefs()	{ return App.getInstance().getApplicationContext().getSharedPreferences(AppData.getKeyPreferences(), Context.MODE_PRIVATE); }

    public AppData() {
        this.initData();
    }

    public static AppData getInstance() {
        if(mInstance == null) {
            mInstance = new AppData();
        }

        return mInstance;
    }

    private void initData() {
        Context appCxt = App.getInstance().getApplicationContext();

        // načíst push token z prefs
        try {
            // The token stays null when nothing is stored or the read fails, which makes
            // hasPnToken return false.
            this.pnToken = AppData.getPrefs().getString(AppData.getKeyDeviceTokenData(), null);
        } catch(Exception e) {
            e.printStackTrace();
        }

        try {
            PackageManager manager =  appCxt.getPackageManager();
            PackageInfo info = manager.getPackageInfo(appCxt.getPackageName(), 0);
            this.appVersion = info.versionName;
            // The version code comes from a second package lookup and is kept as a decimal string;
            // on any failure both version fields stay null.
            this.codeVersion = String.valueOf(manager.getPackageInfo(appCxt.getPackageName(), 0).versionCode);
        } catch(PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch(Exception e) {
            e.printStackTrace();
        }

        this.platform = "Android";
        this.deviceUID = Settings.Secure.getString(appCxt.getContentResolver(), Settings.Secure.ANDROID_ID);
        this.deviceType = Build.MANUFACTURER + " " + Build.MODEL;
        // Uses the first locale in the configuration's list, in Locale.toString form such as
        // en_US.
        this.deviceLocale = App.getInstance().getApplicationContext().getResources().getConfiguration().getLocales().get(0).toString();
        this.deviceOsVersion = "Android API " + Build.VERSION.SDK_INT;

        MessageCenterDataManager.getInstance().debugPrint();
    }

    public void storeData() {
        // commit writes synchronously, so the token is on disk when this returns; a null token
        // removes the key, since SharedPreferences treats a null string as removal.
        AppData.getEditor().putString(AppData.getKeyDeviceTokenData(), this.pnToken).commit();
    }

    /**
     * Same effect as removeDeviceToken: the stored key and the in-memory token are both cleared.
     */
    public void clearData() {
        AppData.getEditor().remove(AppData.getKeyDeviceTokenData()).commit();
        this.pnToken = null;
    }

    public void setPnToken(String token) {
        this.pnToken = token;
        this.storeData();
    }

    public void removeDeviceToken() {
        this.pnToken = null;
        AppData.getEditor().remove(AppData.getKeyDeviceTokenData()).commit();
    }

    public String getPnToken() { return this.pnToken; }
    public String getPlatform() { return this.platform; }
    public String getDeviceType() { return this.deviceType; }
    public String getDeviceLocale() { return this.deviceLocale; }
    public String getDeviceOsVersion() { return this.deviceOsVersion; }
    public String getDeviceUID() { return deviceUID; }
    public String getAppVersion() { return appVersion; }
    public String getAppVersionCode() { return codeVersion; }
    public String getUserAgent() { return userAgent; }
    public void setUserAgent(String ua) {
        Log.d(this.getClass().getSimpleName(), "USERAGENT : " + ua);
        this.userAgent = ua;
    }
    public boolean hasPnToken() { return this.pnToken != null; }

    public void setClearCacheRequired(boolean isRequired) {
        AppData.getEditor().putBoolean("CLEAR_CACHE_REQUIRED", isRequired).commit();
    }

    public boolean getClearCacheRequired() {
        // Defaults to true, so a fresh install or a newly selected endpoint reports that a cache
        // clear is needed.
        return AppData.getPrefs().getBoolean("CLEAR_CACHE_REQUIRED", true);
    }

    public Map<String,String> getHeaders() {
        Map<String,String> result = new HashMap<>();
        // pnToken may be null; HashMap keeps null values, so the key is present without a value.
        result.put("pnToken", getPnToken());
        result.put("pnState", getNotificationEnabledState() ? "enabled" : "disabled");
        result.put("platform", getPlatform());
        result.put("deviceType", getDeviceType());
        result.put("deviceLocale", getDeviceLocale());
        result.put("osVersion", getDeviceOsVersion());
        result.put("deviceUID", getDeviceUID());
        result.put("appVersion", getAppVersion());
        result.put("codeVersion", getAppVersionCode());

        // The sid entry is added only when the user state lookup succeeds; otherwise the key is
        // left out and the exception is ignored.
        try {
            result.put("sid", UserStateDataManager.getInstance().getUserStateData().sid);
        } catch(Exception e) {}
        // Only header names are logged, not their values.
        Log.d(this.getClass().getSimpleName(), "getHeaders() vraci " + result.keySet().toString());

        return result;
    }

    public boolean getNotificationEnabledState() {
        Context appCxt = App.getInstance().getApplicationContext();
        // From API 26 notifications count as disabled when the app-wide switch is off or any
        // single channel has IMPORTANCE_NONE; with three channels and one blocked the result is
        // false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationManager notificationManager = (NotificationManager) appCxt.getSystemService(Context.NOTIFICATION_SERVICE);

            if(!notificationManager.areNotificationsEnabled()) return false;

            List<NotificationChannel> list = notificationManager.getNotificationChannels();

            for (NotificationChannel channel : list) {
                if (channel.getImportance() == NotificationManager.IMPORTANCE_NONE){
                    return false;
                }
            }
            return true;
        }
        // Before API 26 there are no channels, so only the app-wide setting decides.
        return NotificationManagerCompat.from(appCxt).areNotificationsEnabled();
    }

    public String getCookiesString(String fromUrl) {
        Log.d(this.getClass().getSimpleName(), "CookieManager debug print ::: cookies " + (CookieManager.getInstance().getCookie(fromUrl) != null ? "present" : "missing"));
        String cks = "";
        try {
            // A null cookie string makes split throw, and the catch then returns an empty string.
            // Entries containing either session marker are kept and joined with "; " without a
            // leading separator: "a=1; PHPSESSID=x; nette-samesite=y" yields "PHPSESSID=x;
            // nette-samesite=y".
            String[] cksArr = CookieManager.getInstance().getCookie(fromUrl).split("; ");

            for (String cii : cksArr) {
                if (cii.contains("nette-samesite") || cii.contains("PHPSESSID")) {
                    cks += cks.equals("") ? cii : "; " + cii;
                }
            }
            Log.d(this.getClass().getSimpleName(), "getCookiesString() vraci " + (cks.equals("") ? "empty" : "session cookies"));
        }
        catch (Exception e){
            Log.e(this.getClass().getSimpleName(), "CookieManager debug print ::: Cookies is NULL");
            e.printStackTrace();
        }

        return cks;
    }

    public void setLastRequiredUrlForLoad(String url) {
        Log.i(this.getClass().getSimpleName(), "AppData setLastRequiredUrlForLoad add url " + url);
        this.lastRequiredUrlForLoad = url;
    }

    public boolean reguredShowAlertForUrl(String url) {
        Log.i(this.getClass().getSimpleName(), "AppData COMPARE " + this.lastRequiredUrlForLoad + " : " + url);
        // True when no URL has been recorded yet or the recorded URL equals the given one exactly.
        return lastRequiredUrlForLoad == null ? true : lastRequiredUrlForLoad.equals(url);
    }

    public String getSID() {
        try {
            return UserStateDataManager.getInstance().getUserStateData().sid;
        }catch (Exception e){
            // An empty string is returned only when reading the user state throws; a null sid is
            // still returned as null.
            return "";
        }
    }

    public String getCookie() {
        String cookies = "";
        try {
            // Same filtering as getCookiesString, but always against the selected endpoint's URL.
            String[] cksArr = CookieManager.getInstance().getCookie(EndpointsDataManager.getInstance().getEndpointUrl()).split("; ");
            for (String cii : cksArr) {
                if (cii.contains("nette-samesite") || cii.contains("PHPSESSID")) {
                    cookies += cookies.equals("") ? cii : "; " + cii;
                }
            }
            Log.i(this.getClass().getSimpleName(), "[DEBUG PRINT] cookies:" + (cookies.equals("") ? "none" : "set"));
        } catch (Exception e){
            e.printStackTrace();
        }
        return cookies;
    }
}
