/*
 * Maps page URLs and menu selections to configured analytics sections, and reports each match as a
 * screen-view event to both Firebase Analytics and AppsFlyer. The config arrives through
 * onAnalyticsConfig. It is stored as JSON in shared preferences keyed by the selected endpoint
 * name, and it is restored when the singleton is first created. Both log overloads take the first
 * configured domain that accepts the input, build a slash-separated UID from it, then take the
 * first section matching that UID. A matched section must pass a three-second duplicate check. It
 * may then emit a transition event from the previously logged section before the screen view
 * itself; lastSectionUID and its timestamp carry that state between calls.
 */
package cz.brirotix.mobile.managers.analyticsManager;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;

import cz.brirotix.mobile.application.App;
import cz.brirotix.mobile.endpoindSelector.dataManagers.EndpointsDataManager;
import cz.brirotix.mobile.managers.AppData;
import cz.brirotix.mobile.menu.VOs.analyticsConfig.ADomain;
import cz.brirotix.mobile.menu.VOs.analyticsConfig.AInteraction;
import cz.brirotix.mobile.menu.VOs.analyticsConfig.ASection;
import cz.brirotix.mobile.menu.VOs.analyticsConfig.AnalyticsConfig;
import cz.brirotix.mobile.menu.VOs.menuItem.ItemType;
import cz.brirotix.mobile.menu.VOs.menuItem.MenuItem;
import cz.brirotix.mobile.utils.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnalyticsManager {
    /**
     * Only gates some of the ignore and error log lines; matched events are sent and logged either
     * way.
     */
    private Boolean debug = true;
    private static AnalyticsManager singleton;
    SharedPreferences prefs;
    Gson gson;

    private AnalyticsConfig analyticsConfig;
    /**
     * Uid of the last logged section, taken from ASection.getUid. It is null until the first match
     * and is read by both the duplicate check and the interaction lookup.
     */
    private String lastSectionUID;
    /**
     * Whole seconds since the epoch, truncated to int, recorded when lastSectionUID was last set.
     */
    private int lastSectionUIDtimestamp = 0;
    private String lastSectionUIDparameters;

    /**
     * Both keys embed the selected endpoint name, so each endpoint keeps its own config. This key
     * is read only in the constructor, so the preferences file stays fixed for the life of the
     * singleton. getKeyData, by contrast, is recomputed on every read, save and clear.
     */
    private static String getKeyPreferences() {
        return EndpointsDataManager.getInstance().endpointsDataHolder.getSelectedEndpointName()+"_ANALYTICS_PREFERENCES";
    }

    private static String getKeyData() {
        return EndpointsDataManager.getInstance().endpointsDataHolder.getSelectedEndpointName()+"_ANALYTICS_CONFIG_DATA_KEY";
    }

    public AnalyticsManager() {
        prefs = App.getInstance().getApplicationContext().getSharedPreferences(getKeyPreferences(), Context.MODE_PRIVATE);
        gson = new Gson();

        //initiate local data
        initData();
    }

    /**
     * Created lazily on the first call. Construction reads preferences, so the App instance and
     * the endpoint selection must already be available by then.
     */
    public static AnalyticsManager getInstance() {
        if (singleton == null) {
            singleton = new AnalyticsManager();
        }
        return singleton;
    }

    /**
     * A null config clears both memory and storage. After that, every log call finds no accepting
     * domain and ignores its input.
     */
    public void onAnalyticsConfig(AnalyticsConfig data) {
        if (data == null) {
            Log.d(this.getClass().getSimpleName(), "[AnalyticsManager] Analytics config is null... now be cleared data holder for future use AnalyticsConfig.");
            cleardData();
        } else {
            analyticsConfig = data;
            Log.d(this.getClass().getSimpleName(), "[AnalyticsManager] MenuConfigData contains AnalyticsConfig for save data.");
            saveData(data);
        }
    }


    private void initData() {
        try {
            // With no stored entry, getString returns null and Gson yields null, so toString
            // throws. The catch then logs an error while the config stays null. JSON that no
            // longer parses takes the same path.
            this.analyticsConfig = gson.fromJson(prefs.getString(getKeyData(), null), AnalyticsConfig.class);
            Log.d(this.getClass().getSimpleName(), "[AnalyticsManager] object AnalyticsConfig was restored from UserDefaults ... " + analyticsConfig.toString());
        } catch (Exception e) {
            Log.e(this.getClass().getSimpleName(), "[AnalyticsManager] [ERROR] object AnalyticsConfig cant be restored from UserDefaults. Error : " + e.toString());
            e.printStackTrace();
        }
    }

    private void saveData(AnalyticsConfig data) {
        try {
            analyticsConfig = data;
            // commit writes synchronously, so the JSON is stored before the method returns.
            prefs.edit().putString(getKeyData(), gson.toJson(analyticsConfig)).commit();
            Log.d(this.getClass().getSimpleName(), "[AnalyticsManager] [DONE] AnalyticsConfig saved to local store " + analyticsConfig.toString());
        } catch (Exception e) {
            Log.e(this.getClass().getSimpleName(), "[AnalyticsManager] [ERROR] Unable to Encode analyticsConfig " + e.toString());
        }

    }

    private void cleardData() {
        analyticsConfig = null;
        prefs.edit().remove(getKeyData()).commit();
    }

    public void log(String url) {
        if (url != null && !url.isEmpty()) {
            // URLs from these two hosts are dropped before any domain matching.
            if (url.contains("cookiebot.com") || url.contains("hotjar.com")) {
                Log.d(this.getClass().getSimpleName(), "[AnalyticsManager] [IGNORE] nelze nacist url z navigationResponse pro log do analytics");
                return;
            }

            ADomain akceptujiciDomena = null;
            ASection sectionRequeste = null;
            try {
                // The first matching domain wins, so config order decides between overlapping
                // domains. If the config or its domain list is null, the exception is caught and
                // no domain is found, which ends the call just below.
                for (ADomain domain : analyticsConfig.domains) {
                    if (domain.getADomain(url)) {
                        akceptujiciDomena = domain;
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (akceptujiciDomena == null) {
                if (debug)
                Log.e(this.getClass().getSimpleName(), "[AnalyticsManager] [IGNORE] [A] url "+url+" pro log do analytics neni v akceptovanych domenach");
                return;
            }

            Log.d(this.getClass().getSimpleName(), "URI TEST url : "+ url);
            Uri uri = Uri.parse(url);
            Log.d(this.getClass().getSimpleName(), "URI TEST url : "+ uri.toString());
            // Dropping the query makes the same page with different query strings map to one UID.
            Uri uri2 =  uri.buildUpon().clearQuery().build();
            Log.d(this.getClass().getSimpleName(), "URI TEST url without query : "+ uri2.toString());
            Log.d(this.getClass().getSimpleName(), "URI TEST url authority : "+ uri2.getAuthority().toString());

            String urlUID = AnalyticsManagerHelper.removeURLScheme(uri2.toString()).replace(AnalyticsManagerHelper.removeURLScheme(akceptujiciDomena.getDomain()), akceptujiciDomena.getName());
            urlUID = AnalyticsManagerHelper.cleanUpUID(urlUID);

            try {
                for (ASection section : analyticsConfig.sections) {
                    if (section.isASectionForUID(urlUID)) {
                        sectionRequeste = section;
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (sectionRequeste != null) {
                // The duplicate check must run before logScreenViewInteraction, because that call
                // overwrites lastSectionUID and its timestamp.
                if (isDuplicityLog(urlUID)) {
                    Log.e(this.getClass().getSimpleName(), "[AnalyticsManager] [SKIP] Duplicity log record for uid : " + urlUID);
                    return;
                }
                logScreenViewInteraction(sectionRequeste.getUid());
                // The section derives its parameters from the UID; a null or empty result is sent
                // as an empty string.
                final String parameters = sectionRequeste.getParameters(urlUID);
                if (parameters!=null && !parameters.isEmpty()) {
                    Log.d(this.getClass().getSimpleName(), "[AnalyticsManager] [OK] ["+sectionRequeste.getName()+"] [PARAMETERS:"+parameters+"] ... navigationResponse url : " + url + " will be loggend like a event : " + sectionRequeste.getName());
                    logScreenView(sectionRequeste.getName(), parameters);
                } else {
                    Log.d(this.getClass().getSimpleName(), "[AnalyticsManager] [OK] ["+sectionRequeste.getName()+"] [PARAMETERS:] ... navigationResponse url : " + url + " will be loggend like a event : " + sectionRequeste.getName());
                    logScreenView(sectionRequeste.getName(), ""); //log bez parametru resp s prazdnymi parametry
                }
            } else {
                if (debug) {
                    Log.d(this.getClass().getSimpleName(), "[AnalyticsManager] [IGNORE] [1] pro uid " + urlUID + " neni v mape dohledan pozadavek k zalogovani");

                    // The config is non-null here, because a domain was matched from it above.
                    List<ADomain> d = analyticsConfig.domains;
                    if (d != null) {
                        for (ADomain a : d) {
                            Log.d(this.getClass().getSimpleName(), "[AnalyticsManager] [IGNORE] [DEBUG domains] " + urlUID + " ||| "+a.getDomain()+" >> " + a.getName());
                        }
                    }

                    List<ASection> as = analyticsConfig.sections;
                    if (as != null) {
                        for (ASection a : as) {
                            Log.d(this.getClass().getSimpleName(), "[AnalyticsManager] [IGNORE] [DEBUG sections] " + urlUID + " ||| section name : "+a.getName()+" | section uid : "+ a.getUid());
                        }
                    }
                }
            }
        } else {
            if (debug)
                Log.e(this.getClass().getSimpleName(), "[AnalyticsManager] [ERROR] nelze nacist url z navigationResponse pro log do analytics");
        }
    }

    public void log(MenuItem menuItem) {
        if (menuItem != null && menuItem.uid != null) {
            // Items of any other type are skipped without a log line.
            if (menuItem.type == ItemType.NATIVE || menuItem.type == ItemType.ITEMGROUP) {
                String urlUID = menuItem.uid;
                if (urlUID == null) {
                    if (debug)
                        Log.d(this.getClass().getSimpleName(), "[AnalyticsManager] [ERROR] nelze nacist menuItem uid pro log do analytics");
                    return;
                } else {

                    ADomain akceptujiciDomena = null;
                    ASection sectionRequeste = null;

                    try {
                        for (ADomain domain : analyticsConfig.domains) {
                            // Menu items carry no URL, so the domain is matched against the
                            // current endpoint domain, and that domain's name prefixes every item
                            // UID.
                            if (domain.getADomain(EndpointsDataManager.getInstance().getEndpointDomain())) {
                                akceptujiciDomena = domain;
                                break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (akceptujiciDomena == null) {
                        if (debug)
                            Log.e(this.getClass().getSimpleName(), "[AnalyticsManager] [IGNORE] [B] url "+EndpointsDataManager.getInstance().getEndpointDomain()+" pro log do analytics neni v akceptovanych domenach");
                        return;
                    }

                    // Example: name "shop" and uid "/settings/" give "shop//settings/". cleanUpUID
                    // trims the trailing slash and collapses the double slash, leaving
                    // "shop/settings".
                    urlUID = akceptujiciDomena.getName() + "/" + urlUID;
                    urlUID = AnalyticsManagerHelper.cleanUpUID(urlUID);



                    try {
                        for (ASection section : analyticsConfig.sections) {
                            if (section.isASectionForUID(urlUID)) {
                                sectionRequeste = section;
                                break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (sectionRequeste != null) {

                        if (isDuplicityLog(urlUID)) {
                            Log.e(this.getClass().getSimpleName(), "[AnalyticsManager] [SKIP] Duplicity log record for uid : " + urlUID);
                            return;
                        }
                        logScreenViewInteraction(sectionRequeste.getUid());
                        final String parameters = sectionRequeste.getParameters(urlUID);
                        if (parameters!=null && !parameters.isEmpty()) {
                            Log.d(this.getClass().getSimpleName(), "[AnalyticsManager] [OK] ["+sectionRequeste.getName()+"] [PARAMETERS:"+parameters+"] ... menuItem uid : " + menuItem.uid + " will be loggend like a event : " + sectionRequeste.getName());
                            logScreenView(sectionRequeste.getName(), parameters);
                        } else {
                            Log.d(this.getClass().getSimpleName(), "[AnalyticsManager] [OK] ["+sectionRequeste.getName()+"] [PARAMETERS:] ... menuItem uid : " + menuItem.uid + " will be loggend like a event : " + sectionRequeste.getName());
                            logScreenView(sectionRequeste.getName(), ""); //log bez parametru resp s prazdnymi parametry
                        }
                    } else {
                        if (debug)
                            Log.d(this.getClass().getSimpleName(), "[AnalyticsManager] [IGNORE] [2] pro uid " + urlUID + " neni v mape dohledan pozadavek k zalogovani");
                    }
                }
            }
        }
    }

    private boolean isDuplicityLog(String urlUID) {
        Boolean returnTrue = false;

        // Example: last logged at second 1000 gives 1003. A call at second 1002 counts as a
        // duplicate, while a call at second 1003 does not.
        int timestampfuture = lastSectionUIDtimestamp + 3;
        int currentTS = (int) (System.currentTimeMillis() / 1000);

        try {
            // Before the first match lastSectionUID is null, so equals throws, the catch keeps
            // false, and the first event is never skipped. The stored value is a section uid from
            // logScreenViewInteraction, compared here with the UID built from the URL or menu
            // item.
            returnTrue = lastSectionUID.equals(urlUID) && timestampfuture > currentTS;
        } catch (Exception ignored) {}

        Log.i(this.getClass().getSimpleName(), "[AnalyticsManager] [DUPLICITY CHECK] last uid : " + lastSectionUID+" | current uid : "+urlUID+" | lastTS + interval : "+timestampfuture+" vs current TS : "+currentTS+" ||| result : "+ returnTrue);

        return returnTrue;
    }

    /**
     * The same five keys go into a Bundle for Firebase and a Map for AppsFlyer. Both services
     * receive Firebase's SCREEN_VIEW constant as the event name, and any failure is printed and
     * swallowed.
     */
    private void logScreenView(String eventName, String parameters) {
        try {
            Bundle params = new Bundle();
            Map<String, Object> eventValues = new HashMap<>();

            params.putString("sectionName", eventName);
            eventValues.put("sectionName", eventName);

            params.putString("sectionParams", parameters);
            eventValues.put("sectionParams", parameters);

            params.putString("deviceUID", AppData.getInstance().getDeviceUID());
            eventValues.put("deviceUID", AppData.getInstance().getDeviceUID());

            params.putString("platform", AppData.getInstance().getPlatform());
            eventValues.put("platform", AppData.getInstance().getPlatform());

            params.putString("appVersionCode", AppData.getInstance().getAppVersionCode());
            eventValues.put("appVersionCode", AppData.getInstance().getAppVersionCode());

            FirebaseAnalytics.getInstance(App.getInstance().getApplicationContext()).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
            AppsFlyerLib.getInstance().logEvent(App.getInstance().getApplicationContext(), FirebaseAnalytics.Event.SCREEN_VIEW,  eventValues);

            Log.d(this.getClass().getSimpleName(), "[AnalyticsManager] [LOG] ["+eventName+"] [PARAMETERS:"+parameters+"]");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void logScreenViewInteraction(String currentSectionUID) {
        AInteraction foundinteraction = null;
        try {
            for (AInteraction interaction : analyticsConfig.interactions) {
                // There is no break, so the last matching interaction in the list wins. The match
                // uses the previous section, which must be read before it is replaced below; on
                // the first call it is null, so no interaction matches.
                if (interaction.fromUID.equals(lastSectionUID) && interaction.toUID.equals(currentSectionUID)) {
                    foundinteraction = interaction;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Updated even when no interaction matched or the lookup threw, so the next call measures
        // its transition and its duplicate window from this section.
        lastSectionUID = currentSectionUID;
        lastSectionUIDtimestamp = (int) (System.currentTimeMillis() / 1000);


        if (foundinteraction != null) {
            try {
                Bundle params = new Bundle();
                Map<String, Object> eventValues = new HashMap<>();

                params.putString("fromSection", foundinteraction.fromUID);
                eventValues.put("fromSection", foundinteraction.fromUID);
                params.putString("toSection", foundinteraction.toUID);
                eventValues.put("toSection", foundinteraction.toUID);


                params.putString("deviceUID", AppData.getInstance().getDeviceUID());
                eventValues.put("deviceUID", AppData.getInstance().getDeviceUID());

                params.putString("platform", AppData.getInstance().getPlatform());
                eventValues.put("platform", AppData.getInstance().getPlatform());

                params.putString("appVersionCode", AppData.getInstance().getAppVersionCode());
                eventValues.put("appVersionCode", AppData.getInstance().getAppVersionCode());

                // The transition event uses the same custom name and the same device fields for
                // both services.
                FirebaseAnalytics.getInstance(App.getInstance().getApplicationContext()).logEvent("screen_view_interaction", params);
                AppsFlyerLib.getInstance().logEvent(App.getInstance().getApplicationContext(), "screen_view_interaction", eventValues);

                Log.d(this.getClass().getSimpleName(), "[AnalyticsManager] [INTERACTION LOG] from "+foundinteraction.fromUID+" to "+foundinteraction.toUID);
            }  catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
